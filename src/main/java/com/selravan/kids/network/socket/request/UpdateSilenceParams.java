package com.selravan.kids.network.socket.request;

/**
 * Request for "updatesilence". Changes an existing silence period, named by silenceid. Same fields
 * as SaveSilenceParams plus silenceid.
 */
public class UpdateSilenceParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String begintime;
	private String endtime;
	private int isopen;
	private int week;
	private String silenceid;
	private String channel = "一米阳光";

	public UpdateSilenceParams(String userkey, String userid, String terminalid, String begintime,
			String endtime, int isopen, int week, String silenceid) {
		super("updatesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
		this.silenceid = silenceid;
	}

}
