package com.selravan.kids.network.socket.request;

/**
 * Request for "deletefriend". Removes a friend of the watch. Unlike the white-list requests it
 * takes userid first and carries the watch imei.
 */
public class DeleteFriendParams extends BasicParams {
	private String userid;
	private String userkey;
	private String terminalid;
	private String imei;
	private String friendid;
	private String channel = "一米阳光";

	public DeleteFriendParams(String userid, String userkey, String terminalid, String imei,
			String friendid) {
		super("deletefriend");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.imei = imei;
		this.friendid = friendid;
	}

}
