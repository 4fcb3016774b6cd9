package com.selravan.kids.config;

import android.text.TextUtils;

public class TerminalConfig extends com.selravan.kids.network.socket.response.TerminalConfigResult.Data {

	/**
	 * Returns true for an empty work mode or one of the modes 2@1, 1@1, 0@0.
	 * @param mode
	 * @return
	 */
	public static boolean isAutoLocationMode(String mode){
		return TextUtils.isEmpty(mode) || "2@1".equals(mode) || "1@1".equals(mode) || "0@0".equals(mode);
	}
}
