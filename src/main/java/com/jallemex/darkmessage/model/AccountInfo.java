/*
 * Holds one account's record as a mutable serializable bean: identity and login fields,
 * verification and approval flags, ban and penalty data, the last seen network, SIM and system
 * details, activity timestamps and an account type code. Callers either pass all twenty-two values
 * to the full constructor in declaration order, or start from the empty constructor and use the
 * setters. The class runs no validation and applies no defaults, so any field can stay null.
 * toString writes every field, in declaration order, as name=value pairs.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * Account_Info Class
 */
public final class AccountInfo implements Serializable {

    private String user_id;
    private String nickname;
    private String email;
    private String password;
    private String phone_number;
    /**
     * The Boolean flags from here down to banned are null, not false, in an instance built with
     * the empty constructor, so a test like if (info.getBanned()) throws NullPointerException when
     * the flag was never set; check for null before unboxing.
     */
    private Boolean verified_number;
    private Boolean verified_email;
    private Boolean approved_account;
    private Boolean banned;
    private String ban_reason;
    /**
     * ban_count has no bounds and no increment method here, so changing it means a get followed by
     * a set, and that pair of calls is not synchronized.
     */
    private Integer ban_count;
    private String last_ip;
    private String last_sim_serial;
    private String last_sim_operator;
    private String penalty_reason;
    /**
     * penalty_time and penalty_duration are stored independently as Integer, with the range of
     * int; the class never relates one to the other or checks that either is positive.
     */
    private Integer penalty_time;
    private Integer penalty_duration;
    private String last_system;
    /**
     * last_active and last_interaction are plain Long values with no unit fixed here; the class
     * only stores and returns them and compares nothing.
     */
    private Long last_active;
    private Long last_interaction;
    private Boolean online_status;
    private Integer account_type;

    /**
     * Leaves all twenty-two fields null, so a caller or a bean-style mapper can build the record
     * step by step through the setters.
     */
    public AccountInfo() {}

    /**
     * Arguments are taken by position in field declaration order and stored without checks.
     * Several neighbours share a type, such as nickname, email, password and phone_number, which
     * are consecutive Strings. Swapping two of them therefore still compiles, for example passing
     * email where nickname is expected.
     */
    public AccountInfo(String user_id, String nickname, String email, String password, String phone_number, Boolean verified_number, Boolean verified_email, Boolean approved_account, Boolean banned, String ban_reason, Integer ban_count, String last_ip, String last_sim_serial, String last_sim_operator, String penalty_reason, Integer penalty_time, Integer penalty_duration, String last_system, Long last_active, Long last_interaction, Boolean online_status, Integer account_type) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.email = email;
        this.password = password;
        this.phone_number = phone_number;
        this.verified_number = verified_number;
        this.verified_email = verified_email;
        this.approved_account = approved_account;
        this.banned = banned;
        this.ban_reason = ban_reason;
        this.ban_count = ban_count;
        this.last_ip = last_ip;
        this.last_sim_serial = last_sim_serial;
        this.last_sim_operator = last_sim_operator;
        this.penalty_reason = penalty_reason;
        this.penalty_time = penalty_time;
        this.penalty_duration = penalty_duration;
        this.last_system = last_system;
        this.last_active = last_active;
        this.last_interaction = last_interaction;
        this.online_status = online_status;
        this.account_type = account_type;
    }

    /**
     * Accessors follow JavaBeans get/set naming with the underscored field name after the prefix.
     * getUser_id and setUser_id therefore describe a property named user_id, matching the field
     * name, and the same holds for every pair below.
     */
    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getPhone_number() {
        return phone_number;
    }

    public final void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public final Boolean getVerified_number() {
        return verified_number;
    }

    public final void setVerified_number(Boolean verified_number) {
        this.verified_number = verified_number;
    }

    public final Boolean getVerified_email() {
        return verified_email;
    }

    public final void setVerified_email(Boolean verified_email) {
        this.verified_email = verified_email;
    }


    public final Boolean getApproved_account() {
        return approved_account;
    }

    public final void setApproved_account(Boolean approved_account) {
        this.approved_account = approved_account;
    }

    public final Boolean getBanned() {
        return banned;
    }

    public final void setBanned(Boolean banned) {
        this.banned = banned;
    }

    public final String getBan_reason() {
        return ban_reason;
    }

    public final void setBan_reason(String ban_reason) {
        this.ban_reason = ban_reason;
    }

    public final Integer getBan_count() {
        return ban_count;
    }

    public final void setBan_count(Integer ban_count) {
        this.ban_count = ban_count;
    }

    public final String getLast_ip() {
        return last_ip;
    }

    public final void setLast_ip(String last_ip) {
        this.last_ip = last_ip;
    }

    public final String getLast_sim_serial() {
        return last_sim_serial;
    }

    public final void setLast_sim_serial(String last_sim_serial) {
        this.last_sim_serial = last_sim_serial;
    }

    public final String getLast_sim_operator() {
        return last_sim_operator;
    }

    public final void setLast_sim_operator(String last_sim_operator) {
        this.last_sim_operator = last_sim_operator;
    }

    public final String getPenalty_reason() {
        return penalty_reason;
    }

    public final void setPenalty_reason(String penalty_reason) {
        this.penalty_reason = penalty_reason;
    }

    public final Integer getPenalty_time() {
        return penalty_time;
    }

    public final void setPenalty_time(Integer penalty_time) {
        this.penalty_time = penalty_time;
    }

    public final Integer getPenalty_duration() {
        return penalty_duration;
    }

    public final void setPenalty_duration(Integer penalty_duration) {
        this.penalty_duration = penalty_duration;
    }

    public final String getLast_system() {
        return last_system;
    }

    public final void setLast_system(String last_system) {
        this.last_system = last_system;
    }


    public final Long getLast_active() {
        return last_active;
    }

    public final void setLast_active(Long last_active) {
        this.last_active = last_active;
    }

    public final Long getLast_interaction() {
        return last_interaction;
    }

    public final void setLast_interaction(Long last_interaction) {
        this.last_interaction = last_interaction;
    }

    public final Boolean getOnline_status() {
        return online_status;
    }

    public final void setOnline_status(Boolean online_status) {
        this.online_status = online_status;
    }

    public final Integer getAccount_type() {
        return account_type;
    }

    public final void setAccount_type(Integer account_type) {
        this.account_type = account_type;
    }

    /**
     * Produces one line listing all fields, for example AccountInfo(user_id=a1, nickname=null,
     * ...). A null field appears as the text null because string concatenation converts it.
     */
    @Override
    public String toString() {
        return "AccountInfo(user_id=" + user_id + ", nickname=" + nickname + ", email=" + email + ", password=" + password + ", phone_number=" + phone_number + ", verified_number=" + verified_number + ", verified_email=" + verified_email + ", approved_account=" + approved_account + ", banned=" + banned + ", ban_reason=" + ban_reason + ", ban_count=" + ban_count + ", last_ip=" + last_ip + ", last_sim_serial=" + last_sim_serial + ", last_sim_operator=" + last_sim_operator + ", penalty_reason=" + penalty_reason + ", penalty_time=" + penalty_time + ", penalty_duration=" + penalty_duration + ", last_system=" + last_system + ", last_active=" + last_active + ", last_interaction=" + last_interaction + ", online_status=" + online_status + ", account_type=" + account_type + ")";
    }
}
