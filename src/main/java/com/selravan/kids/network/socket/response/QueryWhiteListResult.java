package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * White-list numbers of a watch (numbers allowed to call it without following it).
 */
public class QueryWhiteListResult extends BasicResult {
	public List<Data> result;

	public static class Data {
		public Phone phone;
		/**
		 * The id UpdateWhiteListParams and DeleteWhiteListParams name the entry by.
		 */
		public String phoneid;
		public String username;
	}
}
