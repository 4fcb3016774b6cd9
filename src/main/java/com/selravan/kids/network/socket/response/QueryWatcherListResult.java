package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Users who follow a watch. phone.phonename holds the relation (e.g. "爸爸"), phone.phonenumber the
 * number; username must not be null.
 */
public class QueryWatcherListResult extends BasicResult {
	public List<Data> result;

	public static class Data {
		public Phone phone;
		public String username;
		/**
		 * Calling code without "+", e.g. "86".
		 */
		public String areacode;
		/**
		 * 1 for the admin, 0 for the others.
		 */
		public int isowner;
	}
}
