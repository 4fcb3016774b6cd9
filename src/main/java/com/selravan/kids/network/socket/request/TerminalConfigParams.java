package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.TerminalConfigResult;

import java.lang.reflect.Type;

/**
 * Request for "terminalconfig". Asks for the settings of one watch; the reply is
 * TerminalConfigResult.
 */
public class TerminalConfigParams extends BasicParams {
	private String userkey;
	private String terminalid;
	private String channel = "一米阳光";

	public TerminalConfigParams(String userkey, String terminalid) {
		super("terminalconfig");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return TerminalConfigResult.class;
	}

}
