package com.selravan.kids.bean;

/**
 * One row of the family list: a watcher (admin or other member) or a white-list number.
 * category: 1 admin, 2 other member, 3 white list, 4 friend.
 */
public class FamilyMember {
    public int category;
    public String relation;
    public String phonename;
    public String phonenumber;
    public String username;
    public String areacode;
    public String phoneid;
    public String displayName;
}
