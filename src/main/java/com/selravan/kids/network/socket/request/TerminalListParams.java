/*
 * Holds a "terminallist" socket request keyed only by user key and user id, and returns
 * TerminallistResult as its reply type.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.TerminallistResult;

import java.lang.reflect.Type;

public class TerminalListParams extends BasicParams {
	private String userkey;
	private String userid;
	private String channel = "一米阳光";

	public TerminalListParams(String userkey, String userid) {
		super("terminallist");
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public Type getResponsePojo() {
		return TerminallistResult.class;
	}

}
