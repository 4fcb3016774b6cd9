/*
 * Holds a "getvalidcode" socket request with a phone number, a country value and the fixed
 * channel.
 */
package com.selravan.kids.network.socket.request;

public class GetValidCodeParams extends BasicParams {
	private String phone;
	private String channel = "一米阳光";
	private String country;

	public GetValidCodeParams(String phone, String country) {
		super("getvalidcode");
		this.phone = phone;
		this.country = country;
	}

}
