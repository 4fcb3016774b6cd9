package com.selravan.kids.network.socket.response;

import java.io.Serializable;
import java.util.List;

/**
 * Fences of one watch. Each Data travels to the fence editor as an Intent extra, so it is
 * Serializable.
 */
public class FencingListResult extends BasicResult {
	public List<Data> result;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String fencingid;
		public String fencingname;
		/**
		 * 1 circle, 2 rectangle, anything else a polygon.
		 */
		public int fencingtype;
		/**
		 * Circle: "lat,lng,radius"; other types: "lat,lng;lat,lng;...". Coordinates in
		 * micro-degrees.
		 */
		public String fencingdesc;
		/**
		 * 1 school, 2 home, anything else a plain fence.
		 */
		public int fencingcode;
		/**
		 * The id DeleteFencingParams deletes the fence by.
		 */
		public String relationId;

		// The fields below are filled on the client, not sent by the server.
		public double centerLat;
		public double centerLng;
		/**
		 * Circle radius in metres.
		 */
		public int radius;
		/**
		 * Rectangle sides in metres.
		 */
		public int width;
		public int height;
		public String address;
		/**
		 * A placeholder row (school or home not set yet), not a server fence.
		 */
		public boolean semiFinished;
		/**
		 * School silence periods: begin1, end1, begin2, end2, silenceid1, silenceid2.
		 */
		public String[] silenceTimes;
	}
}
