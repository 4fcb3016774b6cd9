package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.FencingListResult;

import java.lang.reflect.Type;

/**
 * Request for "fencinglist". Asks for the fences of one watch; the reply is FencingListResult.
 */
public class FencingListParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public FencingListParams(String userkey, String terminalid) {
		super("fencinglist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return FencingListResult.class;
	}

}
