/*
 * Holds a "heartratemodeupdate" socket request whose btime, etime, mode and heartrateopen values
 * are all strings stored unchanged, so any formatting is up to the caller. It does not override
 * getResponsePojo.
 */
package com.selravan.kids.network.socket.request;

public class HeartRateModeUpdateParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String btime;
	private String etime;
	private String mode;
	private String heartrateopen;
	private String channel = "一米阳光";

	public HeartRateModeUpdateParams(String userkey, String terminalid,
			String btime, String etime, String mode, String heartrateopen) {
		super("heartratemodeupdate");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.btime = btime;
		this.etime = etime;
		this.mode = mode;
		this.heartrateopen = heartrateopen;
	}

}
