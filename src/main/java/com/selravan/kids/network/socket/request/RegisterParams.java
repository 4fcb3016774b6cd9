/*
 * Holds a "register" socket request. It can be filled all at once by the four-argument
 * constructor, or piece by piece through setters after the no-argument one.
 */
package com.selravan.kids.network.socket.request;

public class RegisterParams extends BasicParams {

	private String username;
	private String userpwd;
	private String validcode;
	private String channel = "一米阳光";
	private String country;


	/**
	 * Leaves username, userpwd, validcode and country null until their setters are called; only
	 * channel is preset.
	 */
	public RegisterParams() {
		super("register");
	}

	public RegisterParams(String username, String userpwd, String validcode,String country) {
		super("register");
		this.username = username;
		this.userpwd = userpwd;
		this.validcode = validcode;
		this.country = country;
	}

	public String getUsername() {
		return username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
