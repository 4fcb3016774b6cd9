package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LocationResult;

import java.lang.reflect.Type;

/**
 * Request for "location". Asks for the last known position of one watch; the reply is
 * LocationResult.
 */
public class LocationParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public LocationParams(String userkey, String terminalid) {
		super("location");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return LocationResult.class;
	}

}
