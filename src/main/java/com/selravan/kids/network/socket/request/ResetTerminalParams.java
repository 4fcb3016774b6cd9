package com.selravan.kids.network.socket.request;

/**
 * Request for "resetterminal". One-key clean of a watch (owner only).
 */
public class ResetTerminalParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String channel = "一米阳光";

	public ResetTerminalParams(String userkey, String userid, String terminalid) {
		super("resetterminal");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

}
