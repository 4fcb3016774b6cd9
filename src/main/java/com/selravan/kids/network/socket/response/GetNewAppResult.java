package com.selravan.kids.network.socket.response;

/**
 * Update-check reply. With code 0, result must be present; a null url means there is no newer
 * version, otherwise url is where the new APK is downloaded from.
 */
public class GetNewAppResult extends BasicResult {
	public Data result;

	public static class Data {
		public String url;
	}
}
