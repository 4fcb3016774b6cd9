/*
 * Holds the fields of an "addterminal" socket request and returns AddTerminalResult as its reply
 * type. The full constructor sets every field passed in, while the short one sets only the ids and
 * key and blanks mobile and name.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.AddTerminalResult;

import java.lang.reflect.Type;

public class AddTerminalParams extends BasicParams {
	private String imei;
	private String cid;
	private String userid;
	private String userkey;
	private String mobile;
	private String terminalname;
	private String relation;
	private int height;
	private int weight;
	private int gender;
	private String time;
	private int pettype;
	// 国家代码 例 ：86
	String areacode;
	/**
	 * channel and authtype are fixed when the object is built and are never taken from a
	 * constructor argument.
	 */
	private String channel = "一米阳光";
	private String authtype = "99";

	public AddTerminalParams(String imei, String cid, String userid,
			String userkey, String mobile, String terminalname,
			String relation, int height, int weight, int gender, String time,
			int pettype, String areacode) {
		super("addterminal");
		this.imei = imei;
		this.cid = cid;
		this.userid = userid;
		this.userkey = userkey;
		this.mobile = mobile;
		this.terminalname = terminalname;
		this.relation = relation;
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.time = time;
		this.pettype = pettype;
		this.areacode = areacode;
	}

	public AddTerminalParams(String imei, String cid, String userid,
			String userkey) {
		super("addterminal");
		this.imei = imei;
		this.cid = cid;
		this.userid = userid;
		this.userkey = userkey;
		// mobile and terminalname get empty strings, not null. relation, time and areacode stay
		// null, and height, weight and gender stay 0.
		this.mobile = "";
		this.terminalname = "";
		this.pettype = pettype;
	}

	@Override
	public Type getResponsePojo() {
		return AddTerminalResult.class;
	}

}
