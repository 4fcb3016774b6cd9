package com.selravan.kids.network.socket.response;

/**
 * Reply to "askversion" (CheckAiZhiShiVersionParams). No caller reads more than the code.
 */
public class AiZhiShiVersionResult extends BasicResult {
}
