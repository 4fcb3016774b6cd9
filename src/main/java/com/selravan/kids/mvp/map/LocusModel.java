package com.selravan.kids.mvp.map;

import com.android.volley.VolleyError;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.LocusParams;
import com.selravan.kids.network.socket.response.LocusResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Loads the track of one day. The asked interval is kept inside the day that beginTime falls on:
 * it starts at that day's 00:00:00 and ends at the asked end, at the latest 23:59:59, and for
 * today at the latest now, since the watch cannot have reported later points. Times are either
 * "yyyy-MM-dd HH:mm:ss" or "yyyyMMddHHmmss"; the answer keeps the form it was given.
 */
public class LocusModel extends NetworkModel implements ILocusModel {

    @Override
    public void locus(String terminalid, String beginTime, String endTime, int positiontype, final LocusEventHandler handler) {
        String[] range = dayRange(beginTime, endTime, System.currentTimeMillis());
        LocusParams params = new LocusParams(new AppDefault().getUserkey(), terminalid, range[0], range[1], positiontype);
        loadDataFromServer(new SocketRequest<>(params, new NetworkListener<LocusResult>() {
            @Override
            public void onError(VolleyError error) {
                handler.onLocusError();
            }

            @Override
            public void onSuccess(LocusResult response) {
                if (response.code != 0) {
                    handler.onLocusError();
                    return;
                }
                if (response.result == null) {
                    response.result = new ArrayList<>();
                }
                for (LocusResult.Data data : response.result) {
                    // Like the position replies, the map coordinates are the raw ones unless the
                    // server sent its own.
                    if (data.googleLat == 0 && data.googleLng == 0) {
                        data.googleLat = data.origilat;
                        data.googleLng = data.origilng;
                    }
                }
                handler.onLocusSuccess(response.result);
            }
        }));
    }

    /**
     * Returns {start, end} of the asked day. A beginTime that cannot be read is sent unchanged,
     * with endTime.
     */
    static String[] dayRange(String beginTime, String endTime, long now) {
        if (beginTime == null) {
            return new String[]{beginTime, endTime};
        }
        SimpleDateFormat format = new SimpleDateFormat(beginTime.indexOf('-') >= 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss", Locale.US);
        format.setLenient(false);
        Date begin;
        try {
            begin = format.parse(beginTime.trim());
        } catch (ParseException e) {
            return new String[]{beginTime, endTime};
        }
        Calendar day = Calendar.getInstance();
        day.setTime(begin);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long last = day.getTimeInMillis() - 1000;

        long end = last;
        if (endTime != null) {
            try {
                long asked = format.parse(endTime.trim()).getTime();
                if (asked >= start && asked < last) {
                    end = asked;
                }
            } catch (ParseException e) {
                // The whole day is asked for.
            }
        }
        if (now >= start && now < end) {
            end = now;
        }
        return new String[]{format.format(new Date(start)), format.format(new Date(end))};
    }
}
