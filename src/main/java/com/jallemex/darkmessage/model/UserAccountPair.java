/*
 * Bundles one AccountInfo with one UserInfo in a serializable pair. The constructor and setters
 * store the given references directly, so changes made through either object show through the
 * pair, and either side may be null.
 */
package com.jallemex.darkmessage.model;

import java.io.Serializable;

/**
 * User_Account_Pair Class
 */
public final class UserAccountPair implements Serializable {

    private AccountInfo account_info;
    private UserInfo user_info;

    public UserAccountPair() {}

    public UserAccountPair(AccountInfo account_info, UserInfo user_info) {
        this.account_info = account_info;
        this.user_info = user_info;
    }

    public final AccountInfo getAccount_info() {
        return account_info;
    }

    public final void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
    }

    public final UserInfo getUser_info() {
        return user_info;
    }

    public final void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

}
