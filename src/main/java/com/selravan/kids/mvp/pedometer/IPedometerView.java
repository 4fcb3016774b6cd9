package com.selravan.kids.mvp.pedometer;

/**
 * Shows today's step count of a watch. It may be called from a background thread.
 */
public interface IPedometerView {
    void updateStepCount(int stepCount, String terminalId);
}
