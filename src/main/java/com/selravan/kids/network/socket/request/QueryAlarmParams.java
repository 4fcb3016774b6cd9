package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryAlarmResult;

import java.lang.reflect.Type;

/**
 * Request for "queryalarm". Asks for the alarms of one watch; the reply is QueryAlarmResult. Same
 * form as QuerySilenceParams.
 */
public class QueryAlarmParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public QueryAlarmParams(String userkey, String terminalid) {
		super("queryalarm");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return QueryAlarmResult.class;
	}

}
