package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryFriendResult;

import java.lang.reflect.Type;

/**
 * Request for "queryfriend". Asks for the friends of the watch; the reply is QueryFriendResult.
 * Takes userid first.
 */
public class QueryFriendParams extends BasicParams {
	private String userid;
	private String userkey;
	private String terminalid;
	private String imei;
	private String channel = "一米阳光";

	public QueryFriendParams(String userid, String userkey, String terminalid, String imei) {
		super("queryfriend");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.imei = imei;
	}

	@Override
	public Type getResponsePojo() {
		return QueryFriendResult.class;
	}

}
