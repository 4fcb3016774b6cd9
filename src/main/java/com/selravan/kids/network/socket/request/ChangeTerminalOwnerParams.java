/*
 * Holds a "changeterminalowner" socket request. Unlike AuthPhoneParams, the caller supplies the
 * time value instead of it being stamped here, and no reply type is overridden.
 */
package com.selravan.kids.network.socket.request;

public class ChangeTerminalOwnerParams extends BasicParams {
	private String username;
	private String userkey;
	private String userid;
	private String terminalid;
	private String imei;
	private String time;
	private String channel = "一米阳光";

	public ChangeTerminalOwnerParams(String userkey, String userid,
			String terminalid, String imei, String username, String time) {
		super("changeterminalowner");
		this.imei = imei;
		this.username = username;
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.time = time;
	}

}
