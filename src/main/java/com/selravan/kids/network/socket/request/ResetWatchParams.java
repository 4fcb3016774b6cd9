package com.selravan.kids.network.socket.request;

/**
 * Request for "resetwatch". Remote reboot of a watch (owner only).
 */
public class ResetWatchParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String channel = "一米阳光";

	public ResetWatchParams(String userkey, String userid, String terminalid) {
		super("resetwatch");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

}
