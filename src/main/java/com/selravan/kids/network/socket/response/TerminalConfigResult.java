/*
 * Holds a terminal's configuration as the server sends it, mostly int settings plus strings such
 * as imei, mobile, name, language and QR code. ImageUtils in this program reads the imei field to
 * tell pet devices apart when it picks an avatar.
 */
package com.selravan.kids.network.socket.response;

public class TerminalConfigResult extends BasicResult {
	public Data result;

	public static class Data{
		public int gps;
		public int alarm;
		public int silent;
		public String qrcode;
		public int check_bill;
		public int smsopen;
		public String language;
		public int machinetype;
		public int confirmstate;
		public int time_set;
		public int video_jf;
		public int whitenum;
		public String imei;
		public String mobile;
		public String terminalname;
		public String camera;
		public int schpower;
		public int make_call;
		public int end_call;
		public int monitor;
		public int antioff;
		public int keynum;
		public int volume;
		public int ring_vol;
		public int shake;
		public int call_vol;
		public int monitornum;
		public int emergencynum;
		public String workmode;
		public int pedometer;
		public int heart_rate;
		public int behavior_mode;
		public int wechat;
		public int search_terminal;
		public int interval;
		public int wifi;
		public int reboot;
	}
}
