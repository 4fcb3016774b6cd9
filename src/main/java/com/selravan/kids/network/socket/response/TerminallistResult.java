/*
 * Holds the terminal list reply; each Terminal can travel through a Parcel, written by
 * writeToParcel and rebuilt by CREATOR in the same field order.
 */
package com.selravan.kids.network.socket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TerminallistResult extends BasicResult {
	public List<Terminal> result;

	public static class Icon {
		public int fencing;
		public int alarm;
		public int silence;
	}

	public static class Terminal implements Parcelable {
		public int isowner;
		public String terminalid;
		public String userterminalid;
		public int msgCount;
		public int chatCount;
		public String videoterminalid;
		public Icon icon;

		public static final Parcelable.Creator<Terminal> CREATOR = new Parcelable.Creator<Terminal>() {
			// Reads the fields in exactly the order writeToParcel writes them (isowner,
			// terminalid, userterminalid, msgCount, chatCount, videoterminalid), so a change on
			// one side must be made on the other. The icon is not written, so it is null on the
			// rebuilt object.
			public Terminal createFromParcel(Parcel in) {
				Terminal t = new Terminal();
				t.isowner = in.readInt();
				t.terminalid = in.readString();
				t.userterminalid = in.readString();
				t.msgCount = in.readInt();
				t.chatCount = in.readInt();
				t.videoterminalid = in.readString();
				return t;
			}

			public Terminal[] newArray(int size) {
				return null;
			}
		};
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(isowner);
			dest.writeString(terminalid);
			dest.writeString(userterminalid);
			dest.writeInt(msgCount);
			dest.writeInt(chatCount);
			dest.writeString(videoterminalid);
		}
	};
}
