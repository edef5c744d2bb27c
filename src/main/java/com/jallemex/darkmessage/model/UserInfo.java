/*
 * Serializable holder for one user's profile: avatar and cover photo codes, status, color,
 * follower and following counts, post and like counts, crew name and rank, degree and signature.
 * All twelve fields are boxed or String, so each may be null, and the no-argument constructor
 * leaves them all null for filling by the setters. Getters and setters pass values straight
 * through, and toString prints every field.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

// User's information blob
public final class UserInfo implements Serializable {
    private Integer avatar;
    private Integer cover_photo;
    private Integer user_status;
    private Integer user_color;
    /**
     * follower and following are separate counts held as Integer; they are not derived from one
     * another here.
     */
    private Integer follower;
    private Integer following;
    private Integer post_size;
    /**
     * crew_name and crew_rank are stored independently, so a rank may be set while the name is
     * null or the other way round.
     */
    private String crew_name;
    private Integer crew_rank;
    private Integer like_size;
    private Integer user_degree;
    private String signature;

    /**
     * Twelve arguments in field order; several neighbours share the Integer type, so swapping,
     * say, follower and following compiles but stores the counts reversed.
     */
    public UserInfo(Integer avatar, Integer cover_photo, Integer user_status, Integer user_color, Integer follower, Integer following, Integer post_size, String crew_name, Integer crew_rank, Integer like_size, Integer user_degree, String signature) {
        this.avatar = avatar;
        this.cover_photo = cover_photo;
        this.user_status = user_status;
        this.user_color = user_color;
        this.follower = follower;
        this.following = following;
        this.post_size = post_size;
        this.crew_name = crew_name;
        this.crew_rank = crew_rank;
        this.like_size = like_size;
        this.user_degree = user_degree;
        this.signature = signature;
    }

    /**
     * Leaves all twelve fields null; reading a count and unboxing it to int before it is set
     * throws a NullPointerException.
     */
    public UserInfo() {
    }

    public final Integer getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(Integer avatar) {
        this.avatar = avatar;
    }

    public final Integer getCover_photo() {
        return this.cover_photo;
    }

    public final void setCover_photo(Integer cover_photo) {
        this.cover_photo = cover_photo;
    }

    public final Integer getUser_status() {
        return this.user_status;
    }

    public final void setUser_status(Integer user_status) {
        this.user_status = user_status;
    }

    public final Integer getUser_color() {
        return this.user_color;
    }

    public final void setUser_color(Integer user_color) {
        this.user_color = user_color;
    }

    public final Integer getFollower() {
        return this.follower;
    }

    /**
     * Counts are stored as given; nothing here stops a negative value or keeps it in step with the
     * data it counts.
     */
    public final void setFollower(Integer follower) {
        this.follower = follower;
    }

    public final Integer getFollowing() {
        return this.following;
    }

    public final void setFollowing(Integer following) {
        this.following = following;
    }

    public final Integer getPost_size() {
        return this.post_size;
    }

    public final void setPost_size(Integer post_size) {
        this.post_size = post_size;
    }

    public final String getCrew_name() {
        return this.crew_name;
    }

    public final void setCrew_name(String crew_name) {
        this.crew_name = crew_name;
    }

    public final Integer getCrew_rank() {
        return this.crew_rank;
    }

    public final void setCrew_rank(Integer crew_rank) {
        this.crew_rank = crew_rank;
    }

    public final Integer getLike_size() {
        return this.like_size;
    }

    public final void setLike_size(Integer like_size) {
        this.like_size = like_size;
    }

    public final Integer getUser_degree() {
        return this.user_degree;
    }

    public final void setUser_degree(Integer user_degree) {
        this.user_degree = user_degree;
    }

    public final String getSignature() {
        return this.signature;
    }

    /**
     * Stored as given, including null or an empty string.
     */
    public final void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order; null fields appear as "null".
        return "UserInfo(avatar=" + this.avatar + ", cover_photo=" + this.cover_photo + ", user_status=" + this.user_status + ", user_color=" + this.user_color + ", follower=" + this.follower + ", following=" + this.following + ", post_size=" + this.post_size + ", crew_name=" + this.crew_name + ", crew_rank=" + this.crew_rank + ", like_size=" + this.like_size + ", user_degree=" + this.user_degree + ", signature=" + this.signature + ")";
    }
}
