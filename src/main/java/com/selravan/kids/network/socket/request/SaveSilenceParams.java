package com.selravan.kids.network.socket.request;

/**
 * Request for "savesilence". Adds a silence (class time) period. Times are "HH:mm"; week is a bit
 * mask, bit 0 Sunday to bit 6 Saturday.
 */
public class SaveSilenceParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String begintime;
	private String endtime;
	private int isopen;
	private int week;
	private String channel = "一米阳光";

	public SaveSilenceParams(String userkey, String userid, String terminalid, String begintime,
			String endtime, int isopen, int week) {
		super("savesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
	}

}
