/*
 * Holds the server's reply to adding a terminal: the terminal and user-terminal ids, the owner
 * phone, the confirm state and the owner flag.
 */
package com.selravan.kids.network.socket.response;

public class AddTerminalResult extends BasicResult{
	public Result result;
	public static class Result{
		public String terminalid;
		public String userterminalid;
		public String ownerphone;
		/**
		 * 1-孩子确认
		 * 2-家人确认
		 */
		public int confirmstate;
		/**
		 * 是否是管理员
		 * 1-管理员
		 * 0-非管理员
		 */
		public int isOwner;
	}
}
