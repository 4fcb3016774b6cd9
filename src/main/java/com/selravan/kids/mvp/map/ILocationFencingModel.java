package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;

import rx.Observable;

/**
 * Follows the selected watch on the home screen: its latest position (for address, time and
 * battery) and its status text (powered off, manual mode, or the fence it is in).
 */
public interface ILocationFencingModel {
    Observable<String> locationChange(String terminalid);

    Observable<LocationResult.Data> addressChange();

    void start();

    void stop();

    void reStart();
}
