package com.selravan.kids.network.socket.request;

/**
 * Request for "getchatimagemsg". Asks the watch to take a picture (remote capture). username is
 * the account name of the user asking.
 */
public class GetChatImageMsgParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String username;
	private String channel = "一米阳光";

	public GetChatImageMsgParams(String userkey, String userid, String terminalid,
			String username) {
		super("getchatimagemsg");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.username = username;
	}

}
