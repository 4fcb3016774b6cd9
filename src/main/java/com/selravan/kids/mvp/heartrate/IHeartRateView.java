package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

/**
 * The heart-rate screen: one day's readings, a reading measured on request, and failures.
 */
public interface IHeartRateView {
    void updateHeartRate(List<HeartRateQueryResult.Result> results);

    /**
     * result is null when the watch could not measure.
     */
    void updateAutoHeartRate(HeartRateQueryResult.Result autoHeartRateResult);

    void error();
}
