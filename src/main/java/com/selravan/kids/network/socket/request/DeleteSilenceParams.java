package com.selravan.kids.network.socket.request;

/**
 * Request for "deletesilence". Deletes one silence (class time) period by its silenceid.
 */
public class DeleteSilenceParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String silenceid;
	private String channel = "一米阳光";

	public DeleteSilenceParams(String userkey, String userid, String terminalid, String silenceid) {
		super("deletesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.silenceid = silenceid;
	}

}
