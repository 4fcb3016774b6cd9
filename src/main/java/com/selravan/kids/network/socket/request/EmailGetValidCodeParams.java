/*
 * Holds a "getmailvalidcode" socket request carrying the mail address and the fixed channel.
 */
package com.selravan.kids.network.socket.request;

public class EmailGetValidCodeParams extends BasicParams{
	private String mail;
	private String channel = "一米阳光";
	public EmailGetValidCodeParams(String mail) {
		super("getmailvalidcode");
		this.mail = mail;
	}
	
	
}
