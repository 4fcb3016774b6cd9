/*
 * One reply per position request: either the position, or an error without detail.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;

/**
 * Reply of one position request.
 */
public interface LocationEventHandler {
    void onLocationSyncSuccess(LocationResult.Data locationResult);

    void onLocationError();
}
