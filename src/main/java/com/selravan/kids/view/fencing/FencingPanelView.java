package com.selravan.kids.view.fencing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.FencingListResult;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Panel under the fence editor's map: the zone's name, the address of the map's centre and, for a
 * school zone (fencingcode 1) that carries class times, its two class periods. Tapping the name
 * or a time emits its TextView (fencingNameEvents, silenceTimeEvents), so the screen can open an
 * editor and write the new text back into it. Each time view's tag is the title of that editor
 * ("Start time" or "End time").
 */
public class FencingPanelView extends LinearLayout {
    private static final int SILENCE_TIME_COUNT = 4;

    private final TextView nameView;
    private final TextView addressView;
    private final LinearLayout silenceRow;
    private final TextView[] timeViews = new TextView[SILENCE_TIME_COUNT];
    private final PublishSubject<TextView> nameClicks = PublishSubject.create();
    private final PublishSubject<TextView> timeClicks = PublishSubject.create();
    private FencingListResult.Data data;

    public FencingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = dp(12);
        setPadding(padding, dp(8), padding, dp(8));

        LinearLayout nameRow = row(context);
        nameRow.addView(text(context, context.getString(R.string.name), 0xFF333333));
        nameView = text(context, null, 0xFF1565C0);
        nameView.setPadding(dp(12), dp(8), dp(12), dp(8));
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameClicks.onNext(nameView);
            }
        });
        nameRow.addView(nameView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(nameRow);

        addressView = text(context, null, 0xFF999999);
        addressView.setPadding(0, dp(4), 0, dp(4));
        addView(addressView);

        silenceRow = row(context);
        silenceRow.addView(text(context, context.getString(R.string.fence_sblw_time), 0xFF333333));
        OnClickListener timeClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeClicks.onNext((TextView) v);
            }
        };
        for (int i = 0; i < SILENCE_TIME_COUNT; i++) {
            TextView time = text(context, null, 0xFF1565C0);
            time.setPadding(dp(6), dp(8), dp(6), dp(8));
            time.setTag(context.getString(i % 2 == 0 ? R.string.layout_begin_time : R.string.layout_end_time));
            time.setOnClickListener(timeClick);
            timeViews[i] = time;
            silenceRow.addView(time);
            if (i % 2 == 0) {
                silenceRow.addView(text(context, "~", 0xFF333333));
            }
        }
        silenceRow.setVisibility(GONE);
        addView(silenceRow);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(15);
        return view;
    }

    /**
     * Shows the zone's name, address and, for a school zone with class times, the times.
     */
    public void bindData(FencingListResult.Data data) {
        this.data = data;
        nameView.setText(data.fencingname);
        addressView.setText(data.address);
        if (data.fencingcode == 1 && data.silenceTimes != null) {
            for (int i = 0; i < SILENCE_TIME_COUNT; i++) {
                timeViews[i].setText(i < data.silenceTimes.length ? data.silenceTimes[i] : null);
            }
            silenceRow.setVisibility(VISIBLE);
        } else {
            silenceRow.setVisibility(GONE);
        }
    }

    /**
     * Taps on the name, as its TextView.
     */
    public Observable<TextView> fencingNameEvents() {
        return nameClicks.asObservable();
    }

    /**
     * Taps on a class time, as its TextView.
     */
    public Observable<TextView> silenceTimeEvents() {
        return timeClicks.asObservable();
    }

    public String getFencingName() {
        return nameView.getText().toString().trim();
    }

    public void setAddress(String address) {
        addressView.setText(address);
    }

    /**
     * Writes the class times shown back into the bound zone's silenceTimes (the ids in slots 4
     * and 5 stay) and returns that array; null when the zone has no class times.
     */
    public String[] getSilenceTime() {
        if (data == null || data.silenceTimes == null || silenceRow.getVisibility() != VISIBLE) {
            return null;
        }
        for (int i = 0; i < SILENCE_TIME_COUNT && i < data.silenceTimes.length; i++) {
            String shown = timeViews[i].getText().toString();
            data.silenceTimes[i] = shown.isEmpty() ? null : shown;
        }
        return data.silenceTimes;
    }
}
