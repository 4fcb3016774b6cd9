package com.selravan.kids.network.socket.response;

/**
 * Reply to "getaskuserterminal" (GetTerminalAskData). No caller reads more than the code.
 */
public class TerminalAskDataResult extends BasicResult {
}
