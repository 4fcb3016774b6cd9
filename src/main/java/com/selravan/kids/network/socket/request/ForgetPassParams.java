/*
 * Holds a "forgetpass" socket request carrying a phone number, a country value and the fixed
 * channel.
 */
package com.selravan.kids.network.socket.request;

public class ForgetPassParams extends BasicParams {
	private String phone;
	private String channel = "一米阳光";
	private String country;

	public ForgetPassParams(String phone,String country) {
		super("forgetpass");
		this.phone = phone;
		this.country = country;
	}

}
