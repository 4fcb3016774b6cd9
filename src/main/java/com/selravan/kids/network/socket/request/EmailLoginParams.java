/*
 * Holds a "login" socket request built from a user name and password, with no country field, and
 * returns LoginResult as its reply type, as LoginParams does.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LoginResult;

import java.lang.reflect.Type;

public class EmailLoginParams extends BasicParams{
	private String username;
	private String userpwd;
	private String channel = "一米阳光";
	public EmailLoginParams(String username, String userpwd) {
		super("login");
		this.username = username;
		this.userpwd = userpwd;
	}
	@Override
	public Type getResponsePojo() {
		return LoginResult.class;
	}
}
