/*
 * Reply to a video call request: the base result fields plus a Result holding state and iflogin.
 */
package com.selravan.kids.mvp.video;

import com.selravan.kids.network.socket.response.BasicResult;

public class VideoCallResult extends BasicResult {
    public Result result;
    public static class Result{
        public Result(){
            // Both fields start at -1, so a missing value in a parsed reply stays -1.
            state=-1;
            iflogin=-1;
        }
        public int state;
        public int iflogin;
    }
}
