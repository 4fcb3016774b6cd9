package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Heart-rate readings of one day, one Result per reading.
 */
public class HeartRateQueryResult extends BasicResult {
	public List<Result> result;

	public static class Result {
		/**
		 * Time of day as "H:m:s".
		 */
		public String time;
		/**
		 * Beats per minute as a numeric string.
		 */
		public String heartrate;
		/**
		 * Date and time as "y-M-d H:m:s"; the part before the space names the day.
		 */
		public String datetime;
	}
}
