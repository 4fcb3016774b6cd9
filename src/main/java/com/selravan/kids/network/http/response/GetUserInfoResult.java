package com.selravan.kids.network.http.response;

/**
 * The user's profile, flat beside code. sex: 1 male, 2 female; age -1 when not set.
 */
public class GetUserInfoResult extends BasicResult {
    public String name;
    public String pictureid;
    public int sex;
    public int age = -1;
    public String area;
}
