/*
 * Holds one notification: a numeric type code, a user id, optional item and main item ids, a
 * viewed flag and a date. Three constructors cover no item, one item, and an item with its main
 * item. Each shorter form leaves the omitted ids null, and toString lists all six fields.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Notification class
 */
public final class Notification implements Serializable {

    private Integer notification_type;
    private String user_id;
    private String item_id;
    private String main_item_id;
    private Boolean viewed;
    private Long date;

    public Notification() {}

    /**
     * Leaves item_id and main_item_id null. The parameter order is type, user, viewed, date, which
     * differs from the field declaration order.
     */
    public Notification(Integer notification_type, String user_id, Boolean viewed, Long date) {
        this.notification_type = notification_type;
        this.user_id = user_id;
        this.viewed = viewed;
        this.date = date;
    }

    /**
     * The item id comes last, after date, so the extra argument is appended to the shorter form
     * rather than placed where item_id sits among the fields; main_item_id stays null.
     */
    public Notification(Integer notification_type, String user_id, Boolean viewed, Long date, String item_id) {
        this.notification_type = notification_type;
        this.user_id = user_id;
        this.item_id = item_id;
        this.viewed = viewed;
        this.date = date;
    }

    /**
     * Sets all six fields. item_id must come before main_item_id in the call, and because both are
     * Strings, swapping them still compiles.
     */
    public Notification(Integer notification_type, String user_id, Boolean viewed, Long date, String item_id, String main_item_id) {
        this.notification_type = notification_type;
        this.user_id = user_id;
        this.item_id = item_id;
        this.main_item_id = main_item_id;
        this.viewed = viewed;
        this.date = date;
    }

    public final Integer getNotification_type() {
        return notification_type;
    }

    public final void setNotification_type(Integer notification_type) {
        this.notification_type = notification_type;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getItem_id() {
        return item_id;
    }

    public final void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public final String getMain_item_id() {
        return main_item_id;
    }

    public final void setMain_item_id(String main_item_id) {
        this.main_item_id = main_item_id;
    }

    public final Boolean getViewed() {
        return viewed;
    }

    public final void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public final Long getDate() {
        return date;
    }

    public final void setDate(Long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "Notification(notification_type=" + notification_type + ", user_id=" + user_id + ", item_id=" + item_id + ", main_item_id=" + main_item_id + ", viewed=" + viewed + ", date=" + date + ")";
    }

}
