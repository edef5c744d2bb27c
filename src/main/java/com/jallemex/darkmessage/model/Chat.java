/*
 * Holds one chat summary, with the last message text, its time, a viewed flag and a user id, as a
 * serializable bean. The three-argument constructor covers only the message fields, so userId must
 * be set separately through setUserId.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Chat class
 */
public final class Chat implements Serializable {

    private String last_message;
    private Long time;
    private Boolean viewed;

    /**
     * userId stays null after either constructor until setUserId is called, and toString then
     * prints it as null.
     */
    private String userId;

    public Chat() {}

    public Chat(String last_message, Long time, Boolean viewed) {
        this.last_message = last_message;
        this.time = time;
        this.viewed = viewed;
    }

    public final String getLast_message() {
        return last_message;
    }

    public final void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public final Long getTime() {
        return time;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

    public final Boolean getViewed() {
        return viewed;
    }

    public final void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "Chat(last_message=" + last_message + ", time=" + time + ", viewed=" + viewed + ", userId=" + userId + ")";
    }

}
