package com.selravan.kids.network.socket.request;

/**
 * Request for "updatealarm". Changes an existing alarm, named by alarmid. Same fields as
 * SaveAlarmParams plus alarmid.
 */
public class UpdateAlarmParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String alarmid;
	private String time;
	private int isopen;
	private int ringid;
	private int week;
	private String name;
	private String channel = "一米阳光";

	public UpdateAlarmParams(String userkey, String userid, String terminalid, String alarmid,
			String time, int isopen, int ringid, int week, String name) {
		super("updatealarm");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.alarmid = alarmid;
		this.time = time;
		this.isopen = isopen;
		this.ringid = ringid;
		this.week = week;
		this.name = name;
	}

}
