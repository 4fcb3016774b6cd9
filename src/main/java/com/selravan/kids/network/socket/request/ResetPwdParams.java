/*
 * Holds an "updateuserbyvalidcodehandler" socket request, built either by the four-argument
 * constructor or through setters. Its accessors keep the username/userpwd naming of RegisterParams
 * but read and write the phone and newpwd fields.
 */
package com.selravan.kids.network.socket.request;

public class ResetPwdParams extends BasicParams {

	private String phone;
	private String newpwd;
	private String validcode;
	private String country;
	private String channel = "一米阳光";


	public ResetPwdParams() {
		super("updateuserbyvalidcodehandler");
	}

	public ResetPwdParams(String username, String userpwd,String validcode,String country) {
		super("updateuserbyvalidcodehandler");
		// The username argument is stored as phone and userpwd as newpwd, and getUsername and
		// getUserpwd read them back from those fields.
		this.phone = username;
		this.newpwd = userpwd;
		this.validcode = validcode;
		this.country = country;
	}

	public String getUsername() {
		return phone;
	}

	public String getUserpwd() {
		return newpwd;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setUsername(String username) {
		this.phone = username;
	}

	public void setUserpwd(String userpwd) {
		this.newpwd = userpwd;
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
