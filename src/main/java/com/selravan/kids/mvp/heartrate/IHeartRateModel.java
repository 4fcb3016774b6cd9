package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;

/**
 * Heart-rate requests of one terminal. strdate is "y-M-d" without zero padding.
 */
public interface IHeartRateModel {
    void getHeartRateSettings(String userKey, String terminalid, IHeartRateHandler handler);

    void updateHeartRateSettings(String userKey, String terminalid, HeartRateModeQueryResult.Result info, IHeartRateHandler handler);

    void queryHeartRate(String userKey, String terminalid, String strdate, IHeartRateHandler handler);
}
