package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.DeleteTerminalResult;

import java.lang.reflect.Type;

/**
 * Request for "deleteterminal". Unbinds a watch from this user. The reply is DeleteTerminalResult,
 * whose ownerstatus 2 means the admin must hand over first; callers that only need the code read
 * it as BasicResult.
 */
public class DeleteTerminalParams extends BasicParams {
	private String userkey;
	private String userid;
	private String terminalid;
	private String channel = "一米阳光";

	public DeleteTerminalParams(String userkey, String userid, String terminalid) {
		super("deleteterminal");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return DeleteTerminalResult.class;
	}

}
