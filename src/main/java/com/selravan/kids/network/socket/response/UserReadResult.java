package com.selravan.kids.network.socket.response;

/**
 * Holder of the pending-message types. KickUser is one "removed from the member list" notice.
 */
public class UserReadResult extends BasicResult {

	public static class KickUser {
		/**
		 * When the user was removed, shown as the notice's title.
		 */
		public String time;
	}
}
