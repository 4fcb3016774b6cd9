package com.selravan.kids.network.socket.request;

/**
 * Request for "updatefriend". Renames a friend of the watch (relation is the new name). Takes
 * userid first.
 */
public class UpdateFriendParams extends BasicParams {
	private String userid;
	private String userkey;
	private String terminalid;
	private String imei;
	private String friendid;
	private String relation;
	private String channel = "一米阳光";

	public UpdateFriendParams(String userid, String userkey, String terminalid, String imei,
			String friendid, String relation) {
		super("updatefriend");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.imei = imei;
		this.friendid = friendid;
		this.relation = relation;
	}

}
