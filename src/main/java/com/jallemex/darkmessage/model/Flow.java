/*
 * Holds one flow post with its author and own ids, category, title, content, a privacy code, a
 * password, attached media, share date, comment count and last interaction time. Media sits in two
 * nested serializable holders: PhotoList with five photo slots and VideoList with one video slot.
 * The full constructor replaces a null privacy with -1 and a null password with an empty string.
 * The empty constructor and the setters store values unchanged, so those defaults apply only
 * through the full constructor. PhotoList.getPhotoArray turns the photo slots into a list of the
 * non-empty ones.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Flow class
 */
public final class Flow implements Serializable {

    private String user_id;
    private String flow_id;

    private String category;
    private String title;
    private String content;
    /**
     * privacy is an integer code whose values are not interpreted here; -1 is the value the full
     * constructor substitutes when none is given.
     */
    private Integer privacy;
    private String password;
    /**
     * photo_list and video_list get no default, so either may be null even after the full
     * constructor.
     */
    private PhotoList photo_list;
    private VideoList video_list;
    private Long shared_date;
    private Integer comment_count;

    private Long last_interaction;

    public Flow() {}

    public Flow(String user_id, String flow_id, String category, String title, String content, Integer privacy, String password, PhotoList photo_list, VideoList video_list, Long shared_date, Integer comment_count, Long last_interaction) {
        this.user_id = user_id;
        this.flow_id = flow_id;
        this.category = category;
        this.title = title;
        this.content = content;
        // With this defaulting, getPrivacy and getPassword on a fully constructed Flow return
        // non-null values until a setter stores null. For example, passing null for both gives
        // privacy -1 and password "".
        if (privacy == null) this.privacy = -1;
        else this.privacy = privacy;
        if (password == null) this.password = "";
        else this.password = password;
        this.photo_list = photo_list;
        this.video_list = video_list;
        this.shared_date = shared_date;
        this.comment_count = comment_count;
        this.last_interaction = last_interaction;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getFlow_id() {
        return flow_id;
    }

    public final void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }


    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final Integer getPrivacy() {
        return privacy;
    }

    public final void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final PhotoList getPhoto_list() {
        return photo_list;
    }

    public final void setPhoto_list(PhotoList photo_list) {
        this.photo_list = photo_list;
    }

    public final VideoList getVideo_list() {
        return video_list;
    }

    public final void setVideo_list(VideoList video_list) {
        this.video_list = video_list;
    }

    public final Long getShared_date() {
        return shared_date;
    }

    public final void setShared_date(Long shared_date) {
        this.shared_date = shared_date;
    }

    public final Integer getComment_count() {
        return comment_count;
    }

    public final void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public final Long getLast_interaction() {
        return last_interaction;
    }

    public final void setLast_interaction(Long last_interaction) {
        this.last_interaction = last_interaction;
    }

    /**
     * Holds up to five photo strings in the fixed slots photo1 to photo5. getPhotoArray treats an
     * empty string in a slot as unused.
     */
    public static final class PhotoList implements Serializable {

        private String photo1;
        private String photo2;
        private String photo3;
        private String photo4;
        private String photo5;

        public PhotoList() {}

        public PhotoList(String photo1, String photo2, String photo3, String photo4, String photo5) {
            this.photo1 = photo1;
            this.photo2 = photo2;
            this.photo3 = photo3;
            this.photo4 = photo4;
            this.photo5 = photo5;
        }

        public final String getPhoto1() {
            return photo1;
        }

        public final void setPhoto1(String photo1) {
            this.photo1 = photo1;
        }

        public final String getPhoto2() {
            return photo2;
        }

        public final void setPhoto2(String photo2) {
            this.photo2 = photo2;
        }

        public final String getPhoto3() {
            return photo3;
        }

        public final void setPhoto3(String photo3) {
            this.photo3 = photo3;
        }

        public final String getPhoto4() {
            return photo4;
        }

        public final void setPhoto4(String photo4) {
            this.photo4 = photo4;
        }

        public final String getPhoto5() {
            return photo5;
        }

        public final void setPhoto5(String photo5) {
            this.photo5 = photo5;
        }

        /**
         * Builds a new list on each call, keeping slot order and dropping empty strings. For
         * example, slots "a", "", "b", "", "" give [a, b]. Each slot must be non-null because
         * isEmpty is called on it directly. The returned ArrayList is separate from the slots, so
         * adding to or removing from it leaves the PhotoList unchanged.
         */
        public final ArrayList<String> getPhotoArray() {

            ArrayList<String> photos = new ArrayList<>();

            if (!photo1.isEmpty()) photos.add(photo1);
            if (!photo2.isEmpty()) photos.add(photo2);
            if (!photo3.isEmpty()) photos.add(photo3);
            if (!photo4.isEmpty()) photos.add(photo4);
            if (!photo5.isEmpty()) photos.add(photo5);

            return photos;
        }

    }

    /**
     * Has a single slot, video1, and no list helper like getPhotoArray, so callers read the slot
     * directly.
     */
    public static final class VideoList implements Serializable {

        private String video1;

        public VideoList() {}

        public VideoList(String video1) {
            this.video1 = video1;
        }

        public final String getVideo1() {
            return video1;
        }

        public final void setVideo1(String video1) {
            this.video1 = video1;
        }

    }

}
