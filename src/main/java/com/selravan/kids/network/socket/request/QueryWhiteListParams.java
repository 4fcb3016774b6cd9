package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryWhiteListResult;

import java.lang.reflect.Type;

/**
 * Request for "querywhitelist". Asks for the white-list numbers of one watch; the reply is
 * QueryWhiteListResult.
 */
public class QueryWhiteListParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public QueryWhiteListParams(String userkey, String terminalid) {
		super("querywhitelist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return QueryWhiteListResult.class;
	}

}
