package com.selravan.kids.network.socket.request;

/**
 * Request for "shutdown". Shuts the watch down (owner only).
 */
public class ShutDownParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String time;
	private String channel = "一米阳光";

	/**
	 * Immediate shutdown: time stays null and is left out of the request.
	 */
	public ShutDownParams(String userkey, String userid, String terminalid) {
		super("shutdown");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	/**
	 * Scheduled form: time is the automatic power-on time as ShutDownDialog shows it,
	 * "yyyy-MM-dd HH:mm", sent as given.
	 */
	public ShutDownParams(String userkey, String userid, String terminalid, String time) {
		super("shutdown");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.time = time;
	}

}
