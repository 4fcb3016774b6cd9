/*
 * Holds a "kickterminaluser" socket request carrying a username, the user key and id, the terminal
 * id and a time string. The caller supplies the time instead of it being stamped here.
 */
package com.selravan.kids.network.socket.request;

public class KickTermimalUserParams extends BasicParams{
	private String username;
	private String userkey;
	private String userid;
	private String terminalid;
	private String time;
	private String channel = "一米阳光";
	
	public KickTermimalUserParams(String username, String userkey,
			String userid, String terminalid, String time) {
		super("kickterminaluser");
		this.username = username;
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.time = time;
	}
	
}
