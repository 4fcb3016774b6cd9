package com.selravan.kids.network.socket.response;

/**
 * Reply to "querystepcount": the steps the watch counted on the requested day.
 */
public class QueryStepCountResult extends BasicResult {
	public Data result;

	public static class Data {
		public int stepcount;
	}
}
