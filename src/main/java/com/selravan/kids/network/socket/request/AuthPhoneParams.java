/*
 * Holds an "authphone" socket request whose time field is stamped when the object is built, not
 * when it is sent.
 */
package com.selravan.kids.network.socket.request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthPhoneParams extends BasicParams{
	private String userkey;
	private String userid;
	private String phone;
	private String imei;
	private String time;
	private int ispass;
	private String logid;
	private String channel = "一米阳光";
	public AuthPhoneParams(String userkey, String userid, String phone,
			String imei, int ispass, String logid) {
		super("authphone");
		// The pattern "yyyy-MM-dd HH:mm:ss" uses the default time zone and locale, so the stamp is
		// the device's local time at construction.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		this.userkey = userkey;
		this.userid = userid;
		this.phone = phone;
		this.imei = imei;
		this.ispass = ispass;
		this.logid = logid;
		this.time = format.format(new Date());
	}
	
}
