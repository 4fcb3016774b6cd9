package com.selravan.kids.network.socket.response;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Last known position of a watch; callers use the first Data of result.
 */
public class LocationResult extends BasicResult {
	public List<Data> result;

	public static class Data {
		public String terminalid;
		/**
		 * Time of the fix as "yyyyMMddHHmmss".
		 */
		public String datetime;
		/**
		 * Server time of an active-location frame; see LocationActiveResult.
		 */
		public String curdatetime;
		/**
		 * Raw coordinates in micro-degrees, as sent by the server.
		 */
		public int origilat;
		public int origilng;
		/**
		 * Map coordinates in micro-degrees; the client copies origilat/origilng here.
		 */
		public int googleLat;
		public int googleLng;
		/**
		 * Battery in percent.
		 */
		public int battery;
		/**
		 * Battery bars 1-4, 5 or more full, 0 when only the percentage is known.
		 */
		public int batteryBar;
		/**
		 * 2 means the watch is powered off.
		 */
		public int status;

		// Filled on the client.
		public String address;
		public LatLng latlng;

		/**
		 * Two Data are equal when they describe the same report of the same watch: terminalid,
		 * datetime, raw coordinates, battery and status. The client-side fields are ignored, so a
		 * repeated report is recognised whatever address was looked up for it.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Data)) {
				return false;
			}
			Data d = (Data) o;
			return origilat == d.origilat && origilng == d.origilng && battery == d.battery
					&& batteryBar == d.batteryBar && status == d.status
					&& same(terminalid, d.terminalid) && same(datetime, d.datetime);
		}

		@Override
		public int hashCode() {
			int h = terminalid == null ? 0 : terminalid.hashCode();
			h = 31 * h + (datetime == null ? 0 : datetime.hashCode());
			h = 31 * h + origilat;
			h = 31 * h + origilng;
			return h;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}
}
