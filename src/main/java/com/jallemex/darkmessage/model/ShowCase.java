/*
 * Holds one showcase entry, with a numeric type code, a user id, a flow id, an event hashtag and a
 * date. It is a serializable bean with a five-argument constructor, an empty one and a toString of
 * all fields.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * ShowCase class
 */
public final class ShowCase implements Serializable {

    /**
     * sc_type is an integer code not interpreted here. Nothing enforces which of user_id, flow_id
     * and event_hashtag apply for a given code, so any combination of them may be set or null.
     */
    private Integer sc_type;
    private String user_id;
    private String flow_id;
    private String event_hashtag;
    private Long date;

    public ShowCase() {}

    public ShowCase(Integer sc_type, String user_id, String flow_id, String event_hashtag, Long date) {
        this.sc_type = sc_type;
        this.user_id = user_id;
        this.flow_id = flow_id;
        this.event_hashtag = event_hashtag;
        this.date = date;
    }

    public final Integer getSc_type() {
        return sc_type;
    }

    public final void setSc_type(Integer sc_type) {
        this.sc_type = sc_type;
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

    public final String getEvent_hashtag() {
        return event_hashtag;
    }

    public final void setEvent_hashtag(String event_hashtag) {
        this.event_hashtag = event_hashtag;
    }

    public final Long getDate() {
        return date;
    }

    public final void setDate(Long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "ShowCase(sc_type=" + sc_type + ", user_id=" + user_id + ", flow_id=" + flow_id + ", event_hashtag=" + event_hashtag + ", date=" + date + ")";
    }

}
