package com.selravan.kids.network.socket.request;

/**
 * Request for "updateconfirmstate". Switches whether others may follow the watch: confirmstate 1
 * on, 0 off (the TerminalConfigResult field of the same name).
 */
public class UpdateConfirmStateParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private int confirmstate;
	private String channel = "一米阳光";

	public UpdateConfirmStateParams(String userkey, String userid, String terminalid,
			int confirmstate) {
		super("updateconfirmstate");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.confirmstate = confirmstate;
	}

}
