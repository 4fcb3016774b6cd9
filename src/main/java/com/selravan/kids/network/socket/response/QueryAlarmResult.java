package com.selravan.kids.network.socket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Alarms of a watch. Each Data travels to the alarm editor as a Parcelable Intent extra.
 */
public class QueryAlarmResult extends BasicResult {
	public List<Data> result;

	/**
	 * A Data with alarmid null is a new alarm that the editor saves instead of updating.
	 */
	public static class Data implements Parcelable {
		public String alarmid;
		public String name;
		/**
		 * "HH:mm".
		 */
		public String time;
		/**
		 * 1 on, 0 off.
		 */
		public int isopen;
		public int ringid;
		/**
		 * Bit mask of weekdays: bit 0 Sunday ... bit 6 Saturday; 127 every day.
		 */
		public int week;

		public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
			// Reads in the order writeToParcel writes.
			public Data createFromParcel(Parcel in) {
				Data d = new Data();
				d.alarmid = in.readString();
				d.name = in.readString();
				d.time = in.readString();
				d.isopen = in.readInt();
				d.ringid = in.readInt();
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
			dest.writeString(alarmid);
			dest.writeString(name);
			dest.writeString(time);
			dest.writeInt(isopen);
			dest.writeInt(ringid);
			dest.writeInt(week);
		}
	}
}
