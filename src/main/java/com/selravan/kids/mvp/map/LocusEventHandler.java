/*
 * One reply per track request: the day's points, or an error without detail.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocusResult;

import java.util.List;

/**
 * Reply of one track request.
 */
public interface LocusEventHandler {
    void onLocusSuccess(List<LocusResult.Data> locusResult);

    void onLocusError();
}
