/*
 * Serializable record that joins one user's fields (id, nickname, banned flag, avatar, cover
 * photo, degree) with one flow's fields (id, category, title, privacy, password, shared date,
 * comment count, last interaction). Every field is a boxed type, so any of them may be null; an
 * instance made by the no-argument constructor starts with all fourteen null and is filled through
 * the setters. Getters and setters pass values straight through with no checks, and toString
 * prints every field but the password.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

// User played in following flows
public final class UserFlows implements Serializable {
    private String user_id;
    private String nickname;
    /**
     * Boxed Boolean: unboxing a null value into a boolean throws a NullPointerException, so
     * callers must check for null first.
     */
    private Boolean banned;

    private Integer avatar;
    private Integer cover_photo;
    private Integer user_degree;

    private String flow_id;
    private String category;
    private String title;
    private Integer privacy;
    /**
     * Held as a plain String; it is kept out of toString so logging an instance does not print it.
     */
    private String password;
    /**
     * Both timestamps are Long and may be null until set; unboxing a null one throws.
     */
    private Long shared_date;
    private Integer comment_total;
    private Long last_interaction;

    /**
     * Fourteen arguments in the same order as the fields above; a swap between two same-typed
     * arguments, such as avatar and cover_photo, compiles but stores wrong values. Null is
     * accepted for every one.
     */
    public UserFlows(String user_id, String nickname, Boolean banned, Integer avatar, Integer cover_photo, Integer user_degree, String flow_id, String category, String title, Integer privacy, String password, Long shared_date, Integer comment_total, Long last_interaction) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.banned = banned;
        this.avatar = avatar;
        this.cover_photo = cover_photo;
        this.user_degree = user_degree;
        this.flow_id = flow_id;
        this.category = category;
        this.title = title;
        this.privacy = privacy;
        this.password = password;
        this.shared_date = shared_date;
        this.comment_total = comment_total;
        this.last_interaction = last_interaction;
    }
    /**
     * Leaves every field null so a caller or mapper can build the object first and fill it by
     * setters.
     */
    public UserFlows(){}
    public final String getUser_id() {
        return this.user_id;
    }

    /**
     * Setters store the value as given, with no validation or null check.
     */
    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final Boolean getBanned() {
        return this.banned;
    }

    public final void setBanned(Boolean banned) {
        this.banned = banned;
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

    public final Integer getUser_degree() {
        return this.user_degree;
    }

    public final void setUser_degree(Integer user_degree) {
        this.user_degree = user_degree;
    }

    public final String getFlow_id() {
        return this.flow_id;
    }

    public final void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Integer getPrivacy() {
        return this.privacy;
    }

    public final void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final Long getShared_date() {
        return this.shared_date;
    }

    public final void setShared_date(Long shared_date) {
        this.shared_date = shared_date;
    }

    public final Integer getComment_total() {
        return this.comment_total;
    }

    public final void setComment_total(Integer comment_total) {
        this.comment_total = comment_total;
    }

    public final Long getLast_interaction() {
        return this.last_interaction;
    }

    public final void setLast_interaction(Long last_interaction) {
        this.last_interaction = last_interaction;
    }


    @Override
    public String toString() {
        // Concatenation prints null fields as "null", e.g. a fresh no-argument instance gives
        // "UserFlows(user_id=null, ...)"; password is left out on purpose of not exposing it.
        return "UserFlows(user_id=" + this.user_id + ", nickname=" + this.nickname + ", banned=" + this.banned + ", avatar=" + this.avatar + ", cover_photo=" + this.cover_photo + ", user_degree=" + this.user_degree + ", flow_id=" + this.flow_id + ", category=" + this.category + ", title=" + this.title + ", privacy=" + this.privacy + ", shared_date=" + this.shared_date + ", comment_total=" + this.comment_total + ", last_interaction=" + this.last_interaction + ")";
    }



}
