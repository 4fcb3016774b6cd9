/*
 * Holds a "savewhitelist" socket request that wraps the number and name into a new Phone object
 * instead of keeping them as flat fields.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.Phone;

public class SaveWhiteListParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private Phone phone;
	private String channel = "一米阳光";

	public SaveWhiteListParams(String userkey, String userid,
			String terminalid, String phonenumber, String phonename
			) {
		super("savewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		// Each request builds its own Phone, so no two requests share one.
		phone = new Phone();
		phone.phonename = phonename;
		phone.phonenumber = phonenumber;
	}

}
