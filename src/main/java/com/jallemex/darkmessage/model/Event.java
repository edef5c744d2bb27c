/*
 * Holds one hashtag-keyed event summary, with the hashtag, an idea count, a last interaction time
 * and a last_written string. It is a serializable bean with a full constructor, an empty one and a
 * toString listing all four fields.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Event class
 */
public final class Event implements Serializable {

    private String hashtag;
    /**
     * idea_count is only stored; this class does not update it when ideas are created, so keeping
     * it in step with the ideas under the hashtag falls to its callers.
     */
    private Integer idea_count;
    private Long last_interaction;
    private String last_written;

    public Event() {}

    public Event(String hashtag, Integer idea_count, Long last_interaction, String last_written) {
        this.hashtag = hashtag;
        this.idea_count = idea_count;
        this.last_interaction = last_interaction;
        this.last_written = last_written;
    }

    public final String getHashtag() {
        return hashtag;
    }

    public final void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public final Integer getIdea_count() {
        return idea_count;
    }

    public final void setIdea_count(Integer idea_count) {
        this.idea_count = idea_count;
    }

    public final Long getLast_interaction() {
        return last_interaction;
    }

    public final void setLast_interaction(Long last_interaction) {
        this.last_interaction = last_interaction;
    }

    public final String getLast_written() {
        return last_written;
    }

    public final void setLast_written(String last_written) {
        this.last_written = last_written;
    }

    @Override
    public String toString() {
        return "Event(hashtag=" + hashtag + ", idea_count=" + idea_count + ", last_interaction=" + last_interaction + ", last_written=" + last_written + ")";
    }

}
