package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.GetNewAppResult;

import java.lang.reflect.Type;

/**
 * Request for "getnewapp". Update check. system is 1 for Android, like
 * UpdatePushNotificationParams; version is the app version code as a string; channel_id is sent as
 * given (the callers pass "").
 */
public class GetNewAppParams extends BasicParams {
	private int system;
	private String version;
	private String channel_id;
	private String channel = "一米阳光";

	public GetNewAppParams(int system, String version, String channel_id) {
		super("getnewapp");
		this.system = system;
		this.version = version;
		this.channel_id = channel_id;
	}

	@Override
	public Type getResponsePojo() {
		return GetNewAppResult.class;
	}

}
