/*
 * Feeds a RecyclerView with one heart-rate reading per row. setData replaces the list and redraws.
 * onCreateViewHolder inflates the item layout into a holder, and onBindViewHolder writes the
 * reading's time and its rate, formatted through a string resource.
 */
package com.selravan.kids.mvp.heartrate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a day's heart rate measurements under the chart, in the order of the results (the
 * chart's point index equals the row position): the time and the rate in BPM.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.RateHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before the first setData. After that it holds the list
     * given to setData.
     */
    private List<HeartRateQueryResult.Result> data = new ArrayList<>();

    public MyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows results; null shows no rows.
     */
    public void setData(List<HeartRateQueryResult.Result> results) {
        data = results != null ? results : new ArrayList<HeartRateQueryResult.Result>();
        // Redraws every row, since the new list may differ in length and at any position.
        notifyDataSetChanged();
    }

    @Override
    public RateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RateHolder(LayoutInflater.from(context).inflate(R.layout.item_heart_rate, parent, false));
    }

    @Override
    public void onBindViewHolder(RateHolder holder, int position) {
        // position is below getItemCount, which is data.size().
        HeartRateQueryResult.Result result = data.get(position);
        holder.heart_rate_time_tv.setText(result.time);
        // heartrate fills the format argument of the resource.
        holder.heart_rate_value_tv.setText(context.getString(R.string.heart_rate_bpm, result.heartrate));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class RateHolder extends RecyclerView.ViewHolder {
        final TextView heart_rate_time_tv;
        final TextView heart_rate_value_tv;

        RateHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, not on each bind.
            heart_rate_time_tv = (TextView) itemView.findViewById(R.id.heart_rate_time_tv);
            heart_rate_value_tv = (TextView) itemView.findViewById(R.id.heart_rate_value_tv);
        }
    }
}
