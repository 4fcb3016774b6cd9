/*
 * Holds an "askversion" socket request carrying only the user id and key plus the fixed channel,
 * and returns AiZhiShiVersionResult as its reply type.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.AiZhiShiVersionResult;

import java.lang.reflect.Type;

public class CheckAiZhiShiVersionParams extends BasicParams{
	private String userid;
	private String userkey;
	private String channel = "一米阳光";
	
	public CheckAiZhiShiVersionParams(String userid, String userkey) {
		super("askversion");
		this.userid = userid;
		this.userkey = userkey;
	}

	@Override
	public Type getResponsePojo() {
		return AiZhiShiVersionResult.class;
	}
}
