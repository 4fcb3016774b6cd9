package com.selravan.kids.network.socket.request;

/**
 * Request for "savealarm". Adds an alarm to the watch. time is "HH:mm"; week is a bit mask, bit 0
 * Sunday to bit 6 Saturday.
 */
public class SaveAlarmParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String time;
	private int isopen;
	private int ringid;
	private int week;
	private String name;
	private String channel = "一米阳光";

	public SaveAlarmParams(String userkey, String userid, String terminalid, String time,
			int isopen, int ringid, int week, String name) {
		super("savealarm");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.time = time;
		this.isopen = isopen;
		this.ringid = ringid;
		this.week = week;
		this.name = name;
	}

}
