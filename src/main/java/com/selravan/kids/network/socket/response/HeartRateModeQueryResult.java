package com.selravan.kids.network.socket.response;

/**
 * Automatic heart-rate measuring settings of one watch. Every value is a string, as
 * HeartRateModeUpdateParams sends them back.
 */
public class HeartRateModeQueryResult extends BasicResult {
	public Result result;

	public static class Result {
		/**
		 * Start and end of the measuring window, "HH:mm".
		 */
		public String btime;
		public String etime;
		/**
		 * Interval in minutes, e.g. "15".
		 */
		public String mode;
		/**
		 * "1" on, "0" off.
		 */
		public String heartrateopen;
	}
}
