package com.selravan.kids.network.socket.request;

/**
 * Request for "heartbeat". Heartbeat frame for the long-lived sockets (HeartRateClient,
 * CallUpWatchClient). It carries the same "heartbeat" command and keys as HeartCommand builds by
 * hand, and no channel.
 */
public class HeartParams extends BasicParams {
	private String userid;
	private String userkey;

	/**
	 * Takes userkey before userid.
	 */
	public HeartParams(String userkey, String userid) {
		super("heartbeat");
		this.userkey = userkey;
		this.userid = userid;
	}

}
