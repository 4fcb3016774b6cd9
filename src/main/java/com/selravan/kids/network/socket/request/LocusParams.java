package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LocusResult;

import java.lang.reflect.Type;

/**
 * Request for "locus". Asks for the track of one watch between begintime and endtime (strings as
 * formatted by the caller); the reply is LocusResult.
 */
public class LocusParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;
	private int positiontype;
	private String channel = "一米阳光";

	public LocusParams(String userkey, String terminalid, String begintime, String endtime,
			int positiontype) {
		super("locus");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.positiontype = positiontype;
	}

	@Override
	public Type getResponsePojo() {
		return LocusResult.class;
	}

}
