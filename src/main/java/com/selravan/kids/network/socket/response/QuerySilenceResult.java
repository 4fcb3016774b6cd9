package com.selravan.kids.network.socket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Silence (class time) periods of a watch. Each Data travels to the silence editor as a
 * Parcelable Intent extra.
 */
public class QuerySilenceResult extends BasicResult {
	public List<Data> result;

	/**
	 * A Data with silenceid null is a new period that the editor saves instead of updating.
	 */
	public static class Data implements Parcelable {
		public String silenceid;
		/**
		 * "HH:mm".
		 */
		public String begintime;
		public String endtime;
		/**
		 * 1 on, 0 off.
		 */
		public int isopen;
		/**
		 * Bit mask of weekdays: bit 0 Sunday ... bit 6 Saturday; 127 every day.
		 */
		public int week;

		public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
			// Reads in the order writeToParcel writes.
			public Data createFromParcel(Parcel in) {
				Data d = new Data();
				d.silenceid = in.readString();
				d.begintime = in.readString();
				d.endtime = in.readString();
				d.isopen = in.readInt();
				d.week = in.readInt();
				return d;
			}

			public Data[] newArray(int size) {
				return new Data[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(silenceid);
			dest.writeString(begintime);
			dest.writeString(endtime);
			dest.writeInt(isopen);
			dest.writeInt(week);
		}
	}
}
