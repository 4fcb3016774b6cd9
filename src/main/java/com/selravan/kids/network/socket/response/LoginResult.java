/*
 * Holds the login reply: the user id, products, the video user id and the user key.
 */
package com.selravan.kids.network.socket.response;

public class LoginResult extends BasicResult {
	public Data result;
	public static class Data{
		public String userid;
		public String products;
		public String videouserid;
		public String userkey;
	}
}
