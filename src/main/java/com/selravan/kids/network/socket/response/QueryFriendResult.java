package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Friends of a watch (watches it has been paired with by shaking).
 */
public class QueryFriendResult extends BasicResult {
	public Result result;

	public static class Result {
		public List<Friend> friends;
	}

	public static class Friend {
		public String friendid;
		/**
		 * The name the user gave the friend.
		 */
		public String relation;
		public String phonenumber;
	}
}
