package com.selravan.kids.network.socket.request;

/**
 * Request for "setwatchvolume". Sets the ring and call volume of the watch, under the same names
 * as TerminalConfigResult.
 */
public class SetWatchVolumeParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private int ring_vol;
	private int call_vol;
	private String channel = "一米阳光";

	public SetWatchVolumeParams(String userkey, String userid, String terminalid, int ring_vol,
			int call_vol) {
		super("setwatchvolume");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.ring_vol = ring_vol;
		this.call_vol = call_vol;
	}

}
