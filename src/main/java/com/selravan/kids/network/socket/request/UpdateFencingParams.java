/*
 * Holds the arguments of one updatefencing request: the constructor passes the action name to
 * BasicParams and copies each argument once into a private field, with no userid among them.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "updatefencing". Changes an existing fence, named by fencingid. Same fields as
 * SaveFencingParams, without fencingcode.
 */
public class UpdateFencingParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String fencingdesc;
	private String fencingname;
	private int fencingtype;
	private int deletestatu;
	private String fencingid;
	private int status;
	private String channel = "一米阳光";

	/**
	 * Arguments are positional and several share a type (three Strings, three ints after
	 * terminalid), so swapping two still compiles.
	 */
	public UpdateFencingParams(String userkey, String terminalid, String fencingdesc,
			String fencingname, int fencingtype, int deletestatu, String fencingid, int status) {
		super("updatefencing");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingdesc = fencingdesc;
		this.fencingname = fencingname;
		this.fencingtype = fencingtype;
		this.deletestatu = deletestatu;
		this.fencingid = fencingid;
		this.status = status;
	}

}
