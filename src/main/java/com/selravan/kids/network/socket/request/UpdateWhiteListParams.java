/*
 * Holds an "updatewhitelist" socket request that, like SaveWhiteListParams, wraps the number and
 * name in a new Phone, and adds the phoneid string.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.Phone;

public class UpdateWhiteListParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private Phone phone;
	private String channel = "一米阳光";
	private String phoneid;

	public UpdateWhiteListParams(String userkey, String userid,
			String terminalid, String phonenumber, String phonename,String phoneid) {
		super("updatewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		// phone is a new object for each request, filled in field by field.
		phone = new Phone();
		phone.phonename = phonename;
		phone.phonenumber = phonenumber;
		this.phoneid=phoneid;
	}

}
