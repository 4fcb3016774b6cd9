/*
 * Builds one card view by hand in init; show then fills it from a position reply or a track point
 * and places it. To place it, the point is projected to screen pixels, and the card is set centred
 * above the point and kept within the map's width. The address comes from the data when present;
 * otherwise the field is cleared and the activity is asked to fill it. update repositions the card
 * while it is showing, and hide removes it at once or fades it out. init must run before show,
 * which writes to the views init creates.
 */
package com.selravan.kids.mvp.map;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.activities.GMapActivity;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * The card shown above a watch position or a track point on the full map: the watch's name, the
 * time of the point, its battery and its address, and a button that starts navigation to it. It
 * lives in the screen's info-window container and follows its point when the camera moves.
 */
public class InfoWindow {

    private final GMapActivity activity;
    private final String name;

    private FrameLayout container;
    private LinearLayout window;
    private TextView timeTv;
    private TextView batteryTv;
    private TextView addressTv;
    /**
     * Set by fill. The navigation button hands it to the activity, so it is null until the card is
     * first shown.
     */
    private LatLng position;
    /**
     * True from place until hide; update and the fade's end action read it.
     */
    private boolean showing;

    public InfoWindow(GMapActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    /**
     * Builds the card, hidden, inside the screen's container.
     */
    public void init() {
        // May be null; the card is then built but never added to the screen.
        container = activity.getInfowindowContener();
        window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(10);
        window.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        background.setStroke(1, Color.parseColor("#FFCCCCCC"));
        window.setBackground(background);
        window.setVisibility(View.INVISIBLE);

        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView nameTv = text(16, Color.parseColor("#FF333333"));
        nameTv.setTypeface(Typeface.DEFAULT_BOLD);
        nameTv.setText(name);
        // Weight 1 with zero width gives the name all the row's space left over by the navigation
        // button, which stays at the right end.
        titleRow.addView(nameTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView navigateTv = text(20, Color.parseColor("#FF3385FF"));
        // This arrow glyph is the navigation button.
        navigateTv.setText("\u27A4");
        navigateTv.setPadding(dp(12), 0, 0, 0);
        navigateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is read at click time, so it is the point shown last.
                activity.startNavigation(position, name);
            }
        });
        titleRow.addView(navigateTv);
        window.addView(titleRow);

        timeTv = text(13, Color.parseColor("#FF999999"));
        window.addView(timeTv);
        batteryTv = text(13, Color.parseColor("#FF999999"));
        window.addView(batteryTv);
        addressTv = text(14, Color.parseColor("#FF333333"));
        // Long addresses wrap instead of widening the card.
        addressTv.setMaxWidth(dp(240));
        window.addView(addressTv);

        if (container != null) {
            container.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show(LocationResult.Data location, GoogleMap googleMap, View mapView) {
        // The map position is derived once and kept on the data, e.g. googleLat 22543096 becomes
        // 22.543096.
        if (location.latlng == null) {
            location.latlng = MapUtil.toLatLng(location.googleLat, location.googleLng);
        }
        fill(location.latlng, location.datetime, location.battery);
        if (location.address != null) {
            addressTv.setText(location.address);
        } else {
            addressTv.setText("");
            // The activity fills the field later; it is cleared first so that the previous point's
            // address does not stay.
            activity.getAddress(location, addressTv);
        }
        place(googleMap, mapView);
    }

    public void show(LocusResult.Data locus, GoogleMap googleMap, View mapView) {
        if (locus.latlng == null) {
            locus.latlng = MapUtil.toLatLng(locus.googleLat, locus.googleLng);
        }
        fill(locus.latlng, locus.dateTime, locus.battery);
        if (locus.address != null) {
            addressTv.setText(locus.address);
        } else {
            addressTv.setText("");
            activity.getAddress(locus, addressTv);
        }
        place(googleMap, mapView);
    }

    /**
     * Moves the card back over its point, e.g. after the camera moved.
     */
    public void update(GoogleMap googleMap, View mapView) {
        if (showing) {
            place(googleMap, mapView);
        }
    }

    public void updateTimeStr(String dateStr) {
        if (timeTv != null) {
            timeTv.setText(formatTime(dateStr));
        }
    }

    /**
     * byUser is true when the user tapped the map away from any point; the card then fades out
     * instead of vanishing.
     */
    public void hide(boolean byUser) {
        showing = false;
        if (window == null) {
            return;
        }
        if (byUser) {
            // Fades out over 150 ms. The end action hides the card only if no show came in the
            // meantime, and it restores alpha for the next show.
            window.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!showing) {
                        window.setVisibility(View.INVISIBLE);
                    }
                    window.setAlpha(1f);
                }
            }).start();
        } else {
            // Cancelling a running fade keeps its end action from running.
            window.animate().cancel();
            window.setAlpha(1f);
            window.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private void fill(LatLng latLng, String time, int battery) {
        position = latLng;
        timeTv.setText(formatTime(time));
        // A battery of 0 or below counts as unknown, and its line is removed from the layout.
        batteryTv.setText(battery > 0 ? battery + "%" : "");
        batteryTv.setVisibility(battery > 0 ? View.VISIBLE : View.GONE);
    }

    private void place(GoogleMap googleMap, View mapView) {
        showing = true;
        // Cancels a fade still running from hide, so it cannot hide the card just shown.
        window.animate().cancel();
        window.setAlpha(1f);
        window.setVisibility(View.VISIBLE);
        // Without a map or a position, the card stays at the place where it was last put.
        if (googleMap == null || position == null) {
            return;
        }
        Point point = googleMap.getProjection().toScreenLocation(position);
        // UNSPECIFIED lets the card take its natural size before it is positioned.
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = window.getMeasuredWidth();
        int height = window.getMeasuredHeight();
        float x = point.x - width / 2f;
        // Example: the point is at (300, 500), the card is 200 by 120 px, and 40 dp is 80 px; then
        // x = 200 and y = 500 - 120 - 80 = 300.
        float y = point.y - height - dp(40);
        if (mapView != null && mapView.getWidth() > 0) {
            // Keeps the card inside the map's width, e.g. with a map 360 px wide and x = 250, x
            // becomes 360 - 200 = 160.
            x = Math.max(0, Math.min(x, mapView.getWidth() - width));
        }
        window.setX(x);
        // The top is clamped to 0, so for a point near the top edge the card may cover the point.
        window.setY(Math.max(0, y));
    }

    /**
     * "yyyyMMddHHmmss" (or any string with those digits) is shown as "yyyy-MM-dd HH:mm:ss".
     */
    static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        // Only the digits count, so "2016-03-05 08:09" and "201603050809" both give "2016-03-05
        // 08:09".
        String d = MapUtil.digits(time);
        if (d.length() < 12) {
            // Fewer than 12 digits cannot fill the date and the minutes, so the text is shown as
            // it is.
            return time;
        }
        StringBuilder sb = new StringBuilder()
                .append(d, 0, 4).append('-').append(d, 4, 6).append('-').append(d, 6, 8)
                .append(' ').append(d, 8, 10).append(':').append(d, 10, 12);
        // Seconds are added only when their digits are present.
        if (d.length() >= 14) {
            sb.append(':').append(d, 12, 14);
        }
        return sb.toString();
    }

    private TextView text(int sp, int color) {
        TextView tv = new TextView(activity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private int dp(int value) {
        // Converts dp to pixels by the screen density, truncating the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
