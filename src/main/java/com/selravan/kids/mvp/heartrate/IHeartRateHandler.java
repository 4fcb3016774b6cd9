package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

/**
 * Replies of the heart-rate requests. error carries the server's non-zero code and its text.
 */
public interface IHeartRateHandler {
    void getHeartRateSttingsSuccess(HeartRateModeQueryResult.Result result);

    void setHeartRateSttingsSuccess();

    void queryHeartRateSuccess(List<HeartRateQueryResult.Result> results);

    void error(int code, String desc);
}
