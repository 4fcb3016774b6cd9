/*
 * Holds a "heartratemodequery" socket request that sends only the user key, terminal id and
 * channel, with no user id, and returns HeartRateModeQueryResult as its reply type.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;

import java.lang.reflect.Type;

public class HeartRateModeQueryParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public HeartRateModeQueryParams(String userkey, String terminalid) {
		super("heartratemodequery");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return HeartRateModeQueryResult.class;
	}

}
