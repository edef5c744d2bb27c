/*
 * Holds one comment: its author id, its flow id, its own id, its text, like and unlike counts, and
 * its date, as a serializable bean with no logic beyond getters and setters.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Comment class
 */
public final class Comment implements Serializable {

    private String user_id;
    /**
     * flow_id is the one field the six-argument constructor does not take, so it stays null until
     * setFlow_id is called after construction.
     */
    private String flow_id;

    private String comment_id;
    private String comment_content;
    /**
     * like_count and unlike_count are separate boxed counters. Nothing here keeps them
     * non-negative or derives one from the other, and both are null after the empty constructor.
     */
    private Integer like_count;
    private Integer unlike_count;
    private Long comment_date;

    /**
     * The class defines no toString, so printing an instance shows the default Object form of
     * class name and hash code, not the field values.
     */
    public Comment() {}

    public Comment(String user_id, String comment_id, String comment_content, Integer like_count, Integer unlike_count, Long comment_date) {
        this.user_id = user_id;
        this.comment_id = comment_id;
        this.comment_content = comment_content;
        this.like_count = like_count;
        this.unlike_count = unlike_count;
        this.comment_date = comment_date;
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

    public final String getComment_id() {
        return comment_id;
    }

    public final void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public final String getComment_content() {
        return comment_content;
    }

    public final void setComment_content(String comment_content) {
        this.comment_content = comment_content;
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

    public final Long getComment_date() {
        return comment_date;
    }

    public final void setComment_date(Long comment_date) {
        this.comment_date = comment_date;
    }

}
