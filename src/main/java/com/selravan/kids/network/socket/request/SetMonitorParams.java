package com.selravan.kids.network.socket.request;

/**
 * Request for "setmonitor". Asks the watch to call back for remote listening. username is the
 * account name of the user asking.
 */
public class SetMonitorParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String username;
	private String channel = "一米阳光";

	public SetMonitorParams(String userkey, String userid, String terminalid, String username) {
		super("setmonitor");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.username = username;
	}

}
