/*
 * Holds a "getaskuserterminal" socket request for one terminal and returns TerminalAskDataResult
 * as the reply type. The int type is passed through unchanged, and every field except channel is
 * package-private.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.TerminalAskDataResult;

import java.lang.reflect.Type;

public class GetTerminalAskData extends BasicParams {
	String userid;
	String userkey;
	String terminalid;
	int type;
	private String channel = "一米阳光";

	public GetTerminalAskData(String userid, String userkey, String terminalid,
			int type) {
		super("getaskuserterminal");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.type = type;
	}

	@Override
	public Type getResponsePojo() {
		return TerminalAskDataResult.class;
	}

}
