/*
 * Holds a "login" socket request built from user name, password and country. It shares its command
 * and LoginResult reply type with EmailLoginParams, which differs only by having no country field.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LoginResult;

import java.lang.reflect.Type;

public class LoginParams extends BasicParams{
	private String username;
	private String userpwd;
	private String channel = "一米阳光";
	private String country;
	public LoginParams(String username, String userpwd,String country) {
		super("login");
		this.username = username;
		this.userpwd = userpwd;
		this.country = country;
	}
	@Override
	public Type getResponsePojo() {
		return LoginResult.class;
	}
}
