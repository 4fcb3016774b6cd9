/*
 * Holds a "heartrateactive" socket request for one terminal, identified by user key, user id and
 * terminal id, and returns HeartRateActiveResult as its reply type.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.HeartRateActiveResult;

import java.lang.reflect.Type;

public class HeartRateActiveParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String channel = "一米阳光";

	public HeartRateActiveParams(String userkey, String userid,
			String terminalid) {
		super("heartrateactive");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return HeartRateActiveResult.class;
	}

}
