package com.selravan.kids.mvp.location;

import com.selravan.kids.network.socket.response.LocationResult;

/**
 * Time budget and outcome of one locate-now or clock-sync stream. The sending thread counts the
 * budget down once a second through checkTimeout and closes the stream when it runs out; the
 * receiving thread reads while it is positive. invalidate ends the budget at once, so both threads
 * stop.
 *
 * States delivered to onReceiveLocation: 101 the watch got the command (content is the phone-side
 * report with curdatetime; more follows), 200 the watch's answer (content is its position, or
 * null when it is off), 102 the watch is offline, 1 the stream broke, 2 the budget ran out.
 */
public abstract class LocationCallBack {

    /**
     * Seconds to wait for the watch to take the command.
     */
    static final int INIT_TIMEOUT = 30;
    /**
     * Seconds added once the watch took it, for it to find its position.
     */
    static final int HOLD_ON_TIMEOUT = 90;

    /**
     * Set by the sending thread before it closes the socket on timeout, so the receiving thread
     * reports a timeout rather than a broken stream.
     */
    public volatile boolean closeSocketBySelf;

    private volatile int timeout;
    private volatile int currentState;

    /**
     * Starts a fresh budget for a new stream.
     */
    public void init() {
        timeout = INIT_TIMEOUT;
        currentState = 0;
        closeSocketBySelf = false;
    }

    /**
     * Gives the watch more time after it acknowledged the command.
     */
    public void holdOn() {
        if (timeout > 0) {
            timeout += HOLD_ON_TIMEOUT;
        }
    }

    /**
     * Counts one second off the budget; true once nothing is left.
     */
    public synchronized boolean checkTimeout() {
        if (timeout > 0) {
            timeout--;
        }
        return timeout <= 0;
    }

    public int getTimeout() {
        return timeout;
    }

    public void invalidate() {
        timeout = 0;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public abstract void onReceiveLocation(int state, LocationResult.Data content);
}
