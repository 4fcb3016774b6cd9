package com.selravan.kids.mvp.map;

/**
 * The track a watch reported between two times of one day.
 */
public interface ILocusModel {
    void locus(String terminalid, String beginTime, String endTime, int positiontype, LocusEventHandler handler);

    void onStop();
}
