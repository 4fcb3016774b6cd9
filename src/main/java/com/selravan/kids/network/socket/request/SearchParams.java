package com.selravan.kids.network.socket.request;

/**
 * Request for "search". Makes the watch ring so it can be found.
 */
public class SearchParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String channel = "一米阳光";

	public SearchParams(String userkey, String userid, String terminalid) {
		super("search");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

}
