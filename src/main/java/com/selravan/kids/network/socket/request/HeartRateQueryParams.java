/*
 * Holds a "heartratequery" socket request for one terminal and returns HeartRateQueryResult as its
 * reply type. The strdate string is stored as passed, with no parsing or formatting here.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.lang.reflect.Type;

public class HeartRateQueryParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String strdate;
	private String channel = "一米阳光";

	public HeartRateQueryParams(String userkey, String terminalid, String strdate) {
		super("heartratequery");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.strdate = strdate;
	}

	@Override
	public Type getResponsePojo() {
		return HeartRateQueryResult.class;
	}

}
