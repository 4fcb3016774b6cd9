/*
 * Builds the "getuserinfo" request, version "1.0", for the HTTP layer: the constructor stores the
 * user id and key, the overrides report the command and version, and getResponsePojo returns
 * GetUserInfoResult as the reply type.
 */
package com.selravan.kids.network.http.request;

import com.selravan.kids.network.http.response.GetUserInfoResult;

import java.lang.reflect.Type;

public class GetUserInfoParams extends BasicParams {
	private static final String VERSION = "1.0";
	private static final String CMD = "getuserinfo";
	public String userid;
	public String userkey;
	public String syschannel = "一米阳光-Kidsafe+-海外环境";

	public GetUserInfoParams(String userid, String userkey) {
		super();
		this.userid = userid;
		this.userkey = userkey;
	}

	@Override
	public String getCmd() {
		return CMD;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public Type getResponsePojo() {
		return GetUserInfoResult.class;
	}

}
