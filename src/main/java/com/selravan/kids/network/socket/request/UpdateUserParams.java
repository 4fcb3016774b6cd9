/*
 * Holds an "updateuser" socket request carrying the user key, id and name together with both
 * userpwd and newpwd, stored as passed.
 */
package com.selravan.kids.network.socket.request;

public class UpdateUserParams extends BasicParams{
	private String userkey;
	private String userid;
	private String username;
	private String userpwd;
	private String newpwd;
	private String channel = "一米阳光";
	
	public UpdateUserParams(String userkey, String userid, String username,
			String userpwd,String newpwd
			) {
		super("updateuser");
		this.userkey = userkey;
		this.userid = userid;
		this.username = username;
		this.userpwd = userpwd;
		this.newpwd=newpwd;
	}

}
