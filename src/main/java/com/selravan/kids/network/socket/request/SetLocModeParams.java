package com.selravan.kids.network.socket.request;

/**
 * Request for "setlocmode". Sets the location work mode of the watch, one of the
 * TerminalConfigResult workmode strings such as "2@1", "4@0" or "3@10".
 */
public class SetLocModeParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String workmode;
	private String channel = "一米阳光";

	public SetLocModeParams(String userkey, String userid, String terminalid, String workmode) {
		super("setlocmode");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.workmode = workmode;
	}

}
