/*
 * Holds an "askuserterminal" socket request for one terminal. It stores type, currentnum and
 * reward exactly as passed, keeps its fields package-private, and does not override
 * getResponsePojo.
 */
package com.selravan.kids.network.socket.request;

public class SetAiZhiShiBlackboardDataParam extends BasicParams {
	String userid;
	String userkey;
	String terminalid;
	int type;
	String reward;
	int currentnum;
	String channel = "一米阳光";
	
	public SetAiZhiShiBlackboardDataParam(String userid, String userkey,
			String terminalid, int type, int currentnum, String reward) {
		super("askuserterminal");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.type = type;
		this.currentnum = currentnum;
		this.reward = reward;
	}

}
