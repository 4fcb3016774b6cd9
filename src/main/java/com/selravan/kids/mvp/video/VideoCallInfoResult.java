package com.selravan.kids.mvp.video;

import com.selravan.kids.network.socket.response.BasicResult;

/**
 * Reply to "videocallinfo". result must be present when code is 0.
 */
public class VideoCallInfoResult extends BasicResult {
    public Result result;

    public static class Result {
        /**
         * "1" bought; anything else not bought. Never null in a code-0 reply.
         */
        public String ifbuy;

        @Override
        public String toString() {
            return "ifbuy=" + ifbuy;
        }
    }

    @Override
    public String toString() {
        return "code=" + code + " desc=" + desc + " " + result;
    }
}
