package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;

/**
 * The watch's last reported position. location blocks the calling thread; locationSync answers
 * through the handler.
 */
public interface ILocationModel {
    LocationResult.Data location(String sn);

    void locationSync(String sn, LocationEventHandler handler);

    void onStop();
}
