/*
 * Holds one chat message, with a user id, its content, a viewed flag, its time and a type string.
 * It is a serializable bean whose toString lists all five fields.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Message class
 */
public final class Message implements Serializable {

    private String user_id;
    private String content;
    /**
     * viewed is a boxed Boolean that is null after the empty constructor, so callers that test it
     * in a condition must handle null before unboxing.
     */
    private Boolean viewed;
    private Long time;
    /**
     * type is a free-form String with no set of allowed values enforced here, so any string,
     * including null, is accepted.
     */
    private String type;

    public Message() {}

    public Message(String user_id, String content, Boolean viewed, Long time, String type) {
        this.user_id = user_id;
        this.content = content;
        this.viewed = viewed;
        this.time = time;
        this.type = type;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final Boolean getViewed() {
        return viewed;
    }

    public final void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public final Long getTime() {
        return time;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Message(user_id=" + user_id + ", content=" + content + ", viewed=" + viewed + ", time=" + time + ", type=" + type + ")";
    }

}
