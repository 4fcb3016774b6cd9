/*
 * Shows one terminal's heart-rate readings for a chosen day as a line chart over a 24-hour axis,
 * with a list of the same readings below it. Setup binds a Presenter to the terminal id, fills in
 * today's date, draws an empty chart and asks for the day's readings. The presenter answers
 * through updateHeartRate, which replaces the whole list, or updateAutoHeartRate, which appends
 * one pushed reading. The selected date fields are shared by the calendar popup, the query string
 * and the push filter, and they hold a 1-based month. The view is detached in onStop and
 * re-attached in onResume.
 */
package com.selravan.kids.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.heartrate.IHeartRateView;
import com.selravan.kids.mvp.heartrate.MyAdapter;
import com.selravan.kids.mvp.heartrate.Presenter;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.chatline.MyLineChartView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_heart_rate)
public class HeartRateActivity extends BaseActivity implements IHeartRateView{
    @Extra("terminal")
    TerminallistResult.Terminal terminal;

    Presenter presenter;

    @AfterViews
    void setupViews(){
        // The terminal comes from the "terminal" intent extra and must be present, because its id
        // fixes which device every query targets.
        presenter = new Presenter(terminal.terminalid);
        presenter.attachView(this);

        // initView must run before updateChartView because it creates the adapter and sets the
        // selected date that the query below uses.
        initView();

        // Starts with an empty list so the first chart draw, and a pushed reading that arrives
        // before the query answers, both have a list to work on.
        results = new ArrayList<>();

        updateChartView();

        // The date is sent without zero padding: year, then a 1-based month and the day joined by
        // dashes, so the fifth day of the third month ends in "-3-5".
        presenter.queryHeartRate(selectedYear + "-" + selectedMonth + "-" +selectedDay);
    }

    @Click(R.id.rate_title_remote)
    void remoteQueryHeartRate(){
        // Returns right after the toast; nothing here waits for the reading to arrive.
        presenter.remoteQueryHeartRate();
        PromptUtil.toast(this, R.string.auto_heart_rate_notice);
    }

    @Click(R.id.title_bar_right_iv)
    void goFinish(){
        finish();
    }

    @Click(R.id.rate_title_setting)
    void goSettings(){
        startActivityWithTerminal(HeartRateSettingActivity_.class, terminal);
    }

    @ViewById(R.id.rate_title_setting)
    ImageView rate_title_setting;

    @ViewById(R.id.chart)
    MyLineChartView chart;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewById(R.id.locus_date_rl)
    RelativeLayout locus_date_rl;

    @ViewById(R.id.locus_today_btn)
    TextView locus_today_btn;

    /**
     * Built lazily on the first tap of the date search button and reused on every later tap.
     */
    PopupWindow popupWindow;

    /*** 今天的日期 */
    String todayDateStr;
    /**
     * Fixed once in initView; used only to bound the calendar and to recognise when the user picks
     * today again.
     */
    int todayYear;
    int todayMonth;
    int todayDay;

    /***被选中的日期 */
    int selectedYear;
    /**
     * The month is 1-based, unlike Calendar and CalendarDay, which are 0-based; this is why every
     * conversion adds or subtracts 1.
     */
    int selectedMonth;
    int selectedDay;

    /**
     * 选择日期查询心率
     */
    @Click(R.id.locus_search_btn)
    void queryHeartRate() {
        // Only the first call builds the calendar and popup; later calls just reselect the date
        // and show it again.
        if (popupWindow == null) {
            View locusView = View.inflate(this, R.layout.pop_locus_date, null);
            calendarView = (MaterialCalendarView)locusView.findViewById(R.id.calendarView);
            calendarView.setTopbarVisible(false);
            calendarView.setDynamicHeightEnabled(true);
            calendarView.setWeekDayLabels(new CharSequence[]{getString(R.string.short_week_sunday),
                    getString(R.string.short_week_monday), getString(R.string.short_week_tuesday),
                    getString(R.string.short_week_wednesday), getString(R.string.short_week_thursday),
                    getString(R.string.short_week_firday), getString(R.string.short_week_saturday)});
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, so todayMonth-1 is needed; going back three months from
            // today sets the earliest day that can be picked.
            calendar.set(todayYear, todayMonth-1, todayDay);
            calendar.add(Calendar.MONTH, -3);
            calendarView.state().edit().setMinimumDate(calendar).commit();
            // Days after today cannot be selected.
            calendarView.state().edit().setMaximumDate(new CalendarDay(todayYear, todayMonth-1, todayDay)).commit();
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    popupWindow.dismiss();

                    selectedYear = date.getYear();
                    // CalendarDay months are 0-based, so 1 is added to keep selectedMonth in the
                    // same form as today's fields.
                    selectedMonth = date.getMonth()+1;
                    selectedDay = date.getDay();

                    String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay + getString(R.string.location_day);
                    // The label is built in the same format as todayDateStr, so picking today
                    // again shows the "today" text rather than the full date.
                    if (dateStr.equals(todayDateStr)) {
                        locus_today_btn.setText(getString(R.string.today));
                    } else {
                        locus_today_btn.setText(dateStr);
                    }

                    // The answer arrives through updateHeartRate and replaces the list shown for
                    // the previous day.
                    presenter.queryHeartRate(selectedYear + "-" + selectedMonth + "-" +selectedDay);
                }
            });
            popupWindow = new PopupWindow(locusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A transparent background is set, and the focusable flag is passed above, so that a
            // touch outside the popup dismisses it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Reopening preselects the current choice; the 1-based month is converted back to 0-based
        // for CalendarDay.
        calendarView.setSelectedDate(new CalendarDay(selectedYear, selectedMonth-1, selectedDay));
        popupWindow.showAsDropDown(locus_date_rl);
    }

    MyAdapter adapter;

    private void initView() {
        /**设置顶部title */
        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid, terminal.userterminalid, getString(R.string.heart_rate_title));
        rate_title_setting.setBackgroundResource(R.drawable.heartrate_setting);

        /** 日期显示*/
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DATE);

        todayYear = selectedYear;
        todayMonth = selectedMonth;
        todayDay = selectedDay;

        todayDateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay + getString(R.string.location_day);
        locus_today_btn.setText(getString(R.string.today));

        /**设置坐标轴*/
        chart.setZoomEnabled(false);
        chart.setValueSelectionEnabled(true);
        // The viewport runs left 0, top 200, right 23, bottom 0: the x axis spans hours 0 to 23
        // and the y axis spans 0 to 200 BPM.
        chart.setMaximumViewport(new Viewport(0f, 200f, 23f, 0));

        // The adapter and the chart points are both built from the results list in the same order,
        // so list positions match point indices.
        adapter = new MyAdapter(this);

        /**初始化recyclerView*/
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    MaterialCalendarView calendarView;

    /**
     * Readings for the selected day; updateHeartRate replaces the list and updateAutoHeartRate
     * appends to it.
     */
    List<HeartRateQueryResult.Result> results;

    /**
     * Rebuilds the list data and the whole chart from results on every call, so it is used both
     * for a full reload and for a single appended reading.
     */
    private void updateChartView() {

        adapter.setData(results);

        ArrayList<PointValue> pointValues = new ArrayList<>();
        for (HeartRateQueryResult.Result result : results) {
            // The time is expected as hours, minutes and seconds separated by colons; for example
            // 13:30:00 gives 48600 seconds, which is plotted at x = 13.5. Fewer than three parts
            // or non-numeric text throws.
            String[] timeParts = result.time.split(":");
            float seconds = Integer.parseInt(timeParts[0])*3600 + Integer.parseInt(timeParts[1])*60 + Integer.parseInt(timeParts[2]);
            float rate = Float.parseFloat(result.heartrate);
            pointValues.add(new PointValue(seconds/3600.0f, rate));
        }

        Line line = new Line(pointValues).setColor(Color.parseColor("#FF4444")).setStrokeWidth(1).setHasLines(true).setHasPoints(true).setPointRadius(1);
        ArrayList<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);

        // Fixed y labels from 20 to 200 BPM in steps of 20, matching the viewport height.
        ArrayList<AxisValue> axisValuesLeft = new ArrayList<>();
        axisValuesLeft.add(new AxisValue(20f));
        axisValuesLeft.add(new AxisValue(40f));
        axisValuesLeft.add(new AxisValue(60f));
        axisValuesLeft.add(new AxisValue(80f));
        axisValuesLeft.add(new AxisValue(100f));
        axisValuesLeft.add(new AxisValue(120f));
        axisValuesLeft.add(new AxisValue(140f));
        axisValuesLeft.add(new AxisValue(160f));
        axisValuesLeft.add(new AxisValue(180f));
        axisValuesLeft.add(new AxisValue(200f));
        Axis axisLeft = new Axis();
        axisLeft.setValues(axisValuesLeft);
        axisLeft.setHasLines(true);
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setName("(BPM)");
        data.setAxisYLeft(axisLeft);

        // X labels every two hours, from 2 to 22.
        ArrayList<AxisValue> axisValuesBottom = new ArrayList<>();
        axisValuesBottom.add(new AxisValue(2f));
        axisValuesBottom.add(new AxisValue(4f));
        axisValuesBottom.add(new AxisValue(6f));
        axisValuesBottom.add(new AxisValue(8f));
        axisValuesBottom.add(new AxisValue(10f));
        axisValuesBottom.add(new AxisValue(12f));
        axisValuesBottom.add(new AxisValue(14f));
        axisValuesBottom.add(new AxisValue(16f));
        axisValuesBottom.add(new AxisValue(18f));
        axisValuesBottom.add(new AxisValue(20f));
        axisValuesBottom.add(new AxisValue(22f));
        Axis axisBottom = new Axis();
        axisBottom.setValues(axisValuesBottom);
        axisBottom.setHasLines(true);
        axisBottom.setTextColor(Color.BLACK);
        axisBottom.setName("(t)");
        data.setAxisXBottom(axisBottom);

        chart.setLineChartData(data); //显示图形
        // Resetting the viewport after the data is set keeps the full day in view whatever range
        // the points cover.
        chart.setCurrentViewport(new Viewport(0, 200, 23, 0));
        chart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // pointIndex doubles as the list position because the adapter and the points come
                // from the same list in the same order.
                recyclerView.scrollToPosition(pointIndex);
            }

            @Override
            public void onValueDeselected() {

            }
        });
    }

    @Override
    public void updateHeartRate(List<HeartRateQueryResult.Result> results) {
        // A null response leaves the previous readings on screen.
        if (results != null) {
            this.results = results;

            updateChartView();
        }
    }

    @Override
    public void updateAutoHeartRate(HeartRateQueryResult.Result autoHeartRateResult) {
        // isSelectedDay checks against the selected date. A pushed reading is appended
        // only while that day is on screen, and it goes to the end of the list.
        if (autoHeartRateResult != null && isSelectedDay(autoHeartRateResult.datetime)){
            results.add(autoHeartRateResult);
            updateChartView();
        }
    }

    private boolean isSelectedDay(String datetime){
        String[] dateParts = datetime.split(" ")[0].split("-");
        // The datetime is expected as "year-month-day time"; the parts are compared as integers,
        // so a zero-padded "05" still matches a selected month of 5.
        return Integer.parseInt(dateParts[0]) == selectedYear && Integer.parseInt(dateParts[1]) == selectedMonth && Integer.parseInt(dateParts[2]) == selectedDay;
    }

    @Override
    public void error() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null){
            presenter.attachView(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is detached on stop and re-attached in onResume, so presenter callbacks are not
        // delivered while the activity is stopped.
        presenter.disAttachView();
    }
}
