package com.selravan.kids.network.socket.response;

/**
 * One frame of the "heartrateactive" stream. state 0 or 1 carries the measured reading in content
 * and ends the stream, 2 asks the client to wait longer, 3 ends it without a reading.
 */
public class HeartRateActiveResult extends BasicResult {
	public Result result;

	public static class Result {
		public int state;
		public HeartRateQueryResult.Result content;
	}
}
