package com.selravan.kids.bean;

/**
 * An account that has logged in on this phone, kept in the app's list of users.
 */
public class User {
    public String userid;
    public String username;
}
