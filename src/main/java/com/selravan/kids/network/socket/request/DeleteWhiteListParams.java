/*
 * Gson writes these private fields beside cmd; with no getResponsePojo override the reply is read
 * as BasicResult, so only its code tells whether the call succeeded.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "deletewhitelist". Deletes one white-list number by its phoneid.
 */
public class DeleteWhiteListParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phoneid;
	private String channel = "一米阳光";

	public DeleteWhiteListParams(String userkey, String userid, String terminalid, String phoneid) {
		super("deletewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phoneid = phoneid;
	}

}
