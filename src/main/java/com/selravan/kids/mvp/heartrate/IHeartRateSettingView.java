package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;

/**
 * The automatic heart-rate measuring settings screen.
 */
public interface IHeartRateSettingView {
    void updateSettings(HeartRateModeQueryResult.Result modeResult);

    /**
     * The settings were saved on the server.
     */
    void success();

    void error();
}
