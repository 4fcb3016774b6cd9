package com.selravan.kids.network.socket.response;

/**
 * Reply to "deleteterminal". ownerstatus sits at the top level, next to code: 2 means the admin
 * must hand the watch over to another watcher before it can be removed.
 */
public class DeleteTerminalResult extends BasicResult {
	public int ownerstatus;
}
