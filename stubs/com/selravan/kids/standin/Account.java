// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): a user account as the stand-in keeps it in memory.
package com.selravan.kids.standin;

public final class Account {
    public final String userid;
    /** The session key that login hands out (32 characters, as the file port expects). */
    public final String userkey;
    public final String videouserid;
    /** An e-mail address or a phone number. */
    public final String username;
    public String password;
    /** Calling code of a phone account without "+", e.g. "86"; null for an e-mail account. */
    public String country;
    /** The push client id the app registered (updatepushnotificationforgetui status 1). */
    public String pushId;
    /** The profile of getuserinfo / updateuserinfo. */
    public String name;
    public String pictureid;
    public byte[] picture;
    public int sex;
    public int age = -1;
    public String area = "";

    Account(String userid, String username, String password, String country) {
        this.userid = userid;
        this.userkey = Wire.randomHex(32);
        this.videouserid = "v" + userid;
        this.username = username;
        this.password = password;
        this.country = country;
    }

    /** Messages waiting for this user's next "userread" (PushMessageResult.Message fields). */
    final java.util.List<com.google.gson.JsonObject> messages = new java.util.ArrayList<>();
    /** Voice messages and photos from watches, waiting on the file port under their msgid. */
    final java.util.Map<String, byte[]> files = new java.util.HashMap<>();
    /** addterminal tries with an id that no watch has. */
    public int failedAdds;
}
