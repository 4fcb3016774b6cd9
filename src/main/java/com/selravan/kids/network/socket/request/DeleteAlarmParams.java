package com.selravan.kids.network.socket.request;

/**
 * Request for "deletealarm". Deletes one alarm of the watch by its alarmid. Same form as
 * DeleteSilenceParams.
 */
public class DeleteAlarmParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String alarmid;
	private String channel = "一米阳光";

	public DeleteAlarmParams(String userkey, String userid, String terminalid, String alarmid) {
		super("deletealarm");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.alarmid = alarmid;
	}

}
