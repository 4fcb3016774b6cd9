/*
 * Holds a push-notification update socket request that carries a status int plus both userid and a
 * separate user_id argument.
 */
package com.selravan.kids.network.socket.request;

public class UpdatePushNotificationParams extends BasicParams {

	/**
	 * system is always 1 and channel_id is always empty, since no constructor or setter changes
	 * them.
	 */
	private int system = 1;
	private String channel_id = "";
	private int status;
	private String userkey;
	private String userid;
	private String user_id;
	private String channel = "一米阳光";
	
	
	public UpdatePushNotificationParams(String userkey, String userid,
			String user_id, int status) {
		super("updatepushnotificationforgetui");
		this.userkey = userkey;
		this.userid = userid;
		this.user_id = user_id;
		this.status = status;
	}
}
