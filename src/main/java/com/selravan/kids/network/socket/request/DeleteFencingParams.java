package com.selravan.kids.network.socket.request;

/**
 * Request for "deletefencing". Deletes one fence, named by the relationId that the fence list
 * returned for it.
 */
public class DeleteFencingParams extends BasicParams {
	private String userkey;
	private String relationId;
	private String channel = "一米阳光";

	public DeleteFencingParams(String userkey, String relationId) {
		super("deletefencing");
		this.userkey = userkey;
		this.relationId = relationId;
	}

}
