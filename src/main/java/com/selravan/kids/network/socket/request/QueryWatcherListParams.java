package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryWatcherListResult;

import java.lang.reflect.Type;

/**
 * Request for "querywatcherlist". Asks for the users who follow one watch; the reply is
 * QueryWatcherListResult.
 */
public class QueryWatcherListParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public QueryWatcherListParams(String userkey, String terminalid) {
		super("querywatcherlist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return QueryWatcherListResult.class;
	}

}
