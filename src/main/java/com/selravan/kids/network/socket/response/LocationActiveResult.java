package com.selravan.kids.network.socket.response;

/**
 * One frame of the locate-now stream. state 0 (watch position) or 1 (watch off) is final; 2
 * carries the phone's position and more frames follow; 3, 4 and 5 mean the watch is offline.
 */
public class LocationActiveResult extends BasicResult {
	public Result result;

	public static class Result {
		public int state;
		/**
		 * The position; with state 2 it must also carry curdatetime.
		 */
		public LocationResult.Data content;
	}
}
