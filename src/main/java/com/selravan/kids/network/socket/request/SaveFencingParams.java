package com.selravan.kids.network.socket.request;

/**
 * Request for "savefencing". Adds a fence. fencingdesc is "lat,lng,radius" for a circle
 * (fencingtype 1) or "lat,lng;lat,lng;..." otherwise, in micro-degrees. fencingcode 1 is school, 2
 * home.
 */
public class SaveFencingParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String fencingdesc;
	private String fencingname;
	private int fencingtype;
	private int deletestatu;
	private int status;
	private int fencingcode;
	private String channel = "一米阳光";

	public SaveFencingParams(String userkey, String terminalid, String fencingdesc,
			String fencingname, int fencingtype, int deletestatu, int status, int fencingcode) {
		super("savefencing");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingdesc = fencingdesc;
		this.fencingname = fencingname;
		this.fencingtype = fencingtype;
		this.deletestatu = deletestatu;
		this.status = status;
		this.fencingcode = fencingcode;
	}

}
