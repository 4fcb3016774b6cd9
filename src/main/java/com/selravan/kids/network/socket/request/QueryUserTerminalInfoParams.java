package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

import java.lang.reflect.Type;

/**
 * Request for "queryuserterminalinfo". Asks for the watch profiles; the reply is
 * QueryUserTerminalInfoResult, one entry per id in the order given.
 */
public class QueryUserTerminalInfoParams extends BasicParams {
	private String userkey;
	/**
	 * One userterminalid, or several joined by commas (the login sequence asks for all at once).
	 */
	private String userterminalid;
	private String channel = "一米阳光";

	public QueryUserTerminalInfoParams(String userkey, String userterminalid) {
		super("queryuserterminalinfo");
		this.userkey = userkey;
		this.userterminalid = userterminalid;
	}

	@Override
	public Type getResponsePojo() {
		return QueryUserTerminalInfoResult.class;
	}

}
