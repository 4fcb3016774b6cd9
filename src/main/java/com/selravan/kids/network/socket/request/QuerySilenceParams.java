package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QuerySilenceResult;

import java.lang.reflect.Type;

/**
 * Request for "querysilence". Asks for the silence (class time) periods of one watch; the reply is
 * QuerySilenceResult.
 */
public class QuerySilenceParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public QuerySilenceParams(String userkey, String terminalid) {
		super("querysilence");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return QuerySilenceResult.class;
	}

}
