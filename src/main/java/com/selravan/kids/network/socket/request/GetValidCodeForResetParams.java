/*
 * Holds a "getvalidcodeforreset" socket request built from a phone number and country. It has the
 * same fields as GetValidCodeParams but a different command.
 */
package com.selravan.kids.network.socket.request;

public class GetValidCodeForResetParams extends BasicParams {
	private String phone;
	private String channel = "一米阳光";
	private String country;

	public GetValidCodeForResetParams(String phone, String country) {
		super("getvalidcodeforreset");
		this.phone = phone;
		this.country = country;
	}

}
