// Stand-in for the Justalk cloud SDK: MtcCli (a stand-in for the video-call client). It only reports its
// login state, which stays STATE_NOT_LOGGED_IN unless a run or a test sets another with setState.
package com.justalk.cloud.lemon;

public final class MtcCli {
    public static final int STATE_NOT_LOGGED_IN = 0;
    public static final int STATE_LOGGING_IN = 1;
    /** The state the app requires before a call. */
    public static final int STATE_LOGGED_IN = 2;

    private static volatile int state = STATE_NOT_LOGGED_IN;

    private MtcCli() {
    }

    public static int Mtc_CliGetState() {
        return state;
    }

    /** Hand-in: sets the reported state. */
    public static void setState(int newState) {
        state = newState;
    }
}
