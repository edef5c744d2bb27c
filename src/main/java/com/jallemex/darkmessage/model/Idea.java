/*
 * Holds one idea posted under a hashtag, with its author id, hashtag, idea id, content, comment,
 * like and unlike counts, and share date, as a serializable bean.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Idea class
 */
public final class Idea implements Serializable {

    private String user_id;

    private String hashtag;
    private String idea_id;
    private String content;
    /**
     * The three counters are independent boxed integers. This class never changes them itself, so
     * any increment must read the value with the getter and write it back with the setter.
     */
    private Integer comment_count;
    private Integer like_count;
    private Integer unlike_count;
    private Long shared_date;

    /**
     * The class defines no toString, so logging an instance prints only the class name and hash
     * code.
     */
    public Idea() {}

    /**
     * All eight values are stored as given, in declaration order, with no defaulting, so a null
     * count passed here stays null rather than becoming zero.
     */
    public Idea(String user_id, String hashtag, String idea_id, String content, Integer comment_count, Integer like_count, Integer unlike_count, Long shared_date) {
        this.user_id = user_id;
        this.hashtag = hashtag;
        this.idea_id = idea_id;
        this.content = content;
        this.comment_count = comment_count;
        this.like_count = like_count;
        this.unlike_count = unlike_count;
        this.shared_date = shared_date;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getIdea_id() {
        return idea_id;
    }

    public final void setIdea_id(String idea_id) {
        this.idea_id = idea_id;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getHashtag() {
        return hashtag;
    }

    public final void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public final Integer getComment_count() {
        return comment_count;
    }

    public final void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public final Integer getLike_count() {
        return like_count;
    }

    public final void setLike_count(Integer like_count) {
        this.like_count = like_count;
    }

    public final Integer getUnlike_count() {
        return unlike_count;
    }

    public final void setUnlike_count(Integer unlike_count) {
        this.unlike_count = unlike_count;
    }

    public final Long getShared_date() {
        return shared_date;
    }

    public final void setShared_date(Long shared_date) {
        this.shared_date = shared_date;
    }

}
