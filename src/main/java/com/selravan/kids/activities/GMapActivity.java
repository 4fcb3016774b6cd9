/*
 * Shows a tracked terminal on a Google map in two modes: live location and a replay of one day's
 * track. Button clicks ask MapPresenter for data, and its IMapView callbacks draw the results.
 * Replay runs a PlayLocusRunnable on a worker thread that posts points back through mHandler to
 * handleMessage. The marker-to-data maps, the seekbar and the info window all follow that stream,
 * and clearMap resets them together. Lifecycle hooks start and stop tracking, cancel subscriptions
 * and save the camera centre, which onMapReady restores on the next launch.
 */
package com.selravan.kids.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.fencing.FencingModel;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.IMapView;
import com.selravan.kids.mvp.map.InfoWindow;
import com.selravan.kids.mvp.map.MapPresenter;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.mvp.map.Navigate;
import com.selravan.kids.mvp.map.PlayLocusRunnable;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MapUiSettingsDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import common.utils.DensityUtil;
import common.utils.NetUtil;
import common.utils.PromptUtil;
import common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Google地图界面
 */
@EActivity(R.layout.activity_gmap)
public class GMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener, IMapView {

    @ViewById(R.id.locus_date_rl)
    View locus_date_rl;
    @ViewById(R.id.locus_today_btn)
    TextView locus_today_btn;
    @ViewById(R.id.locus_next_btn)
    View locus_next_btn;
    @ViewById(R.id.locus_play_control_ll)
    View locus_play_control_ll;
    @ViewById(R.id.locus_play_contol_seekbar)
    SeekBar locus_play_contol_seekbar;
    @ViewById(R.id.locus_play_contol_play_iv)
    ImageView locus_play_contol_play_iv;
    @ViewById(R.id.location_btn)
    Button location_btn;
    @ViewById(R.id.locus_btn)
    Button locus_btn;
    @ViewById(R.id.map_uisettings_btn)
    View map_uisettings_btn;

    @ViewById(R.id.phone_location_btn)
    RadioButton phone_location_btn;

    /**
     * Message code posted 3000 ms after a manual locate; handleMessage acts on it only when no
     * replay runnable exists.
     */
    private static final int TURN_ON_LOCATION_BUTTON = 10086;

    MapFragment mapFragment;
    GoogleMap googleMap;
    MapPresenter mapPresenter;
    /**
     * Most recent live fix; updatePhoneLocation includes it in the camera bounds, and
     * updateLastLocation redraws it.
     */
    private LocationResult.Data lastLocation;

    int polyLineWidth;
    private CompositeSubscription compositeSubscription;
    /**
     * Counter incremented by each getAddress call, so only the newest geocode result writes to the
     * shared TextView.
     */
    int addressRequestId;
    private GMapGeocodeModel geocodeModel;

    /**
     * Non-null only while a replay is active or paused; handleMessage uses this to decide which
     * message codes it handles.
     */
    PlayLocusRunnable locusRunnable;
    /**
     * Points of the replayed day, indexed by playPre, play and seekTo; doLocus requires the list
     * to be non-empty because it reads element 0.
     */
    List<LocusResult.Data> locusData;

    /**
     * Selected replay date, with a 1-based month; Calendar and CalendarDay take 0-based months, so
     * every conversion adds or subtracts 1.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    PopupWindow popupWindow;
    MaterialCalendarView calendarView;

    int todayYear;
    int todayMonth;
    int todayDay;
    /**
     * Today's date built in the same format as the per-day strings, so a plain equals tells
     * nextDay and the calendar when the selection is today.
     */
    String todayDateStr;

    TerminallistResult.Terminal terminal;
    private AppDefault appDefault;
    InfoWindow infoWindow;

    Subscription locusSubscription;

    /**
     * Last marker clicked or drawn; onMarkerClick compares against it so that a second click on
     * the same marker toggles the info window.
     */
    Marker selectedMarker;

    Subscription fencingSubscription;
    List<FencingListResult.Data> fencings;
    /**
     * Maps each drawn marker to its data so onMarkerClick can find what to show; clearMap empties
     * both maps with the map itself.
     */
    SimpleArrayMap<Marker, LocationResult.Data> locationPoints = new SimpleArrayMap<>();
    SimpleArrayMap<Marker, LocusResult.Data> locusPoints = new SimpleArrayMap<>();// 定位点和更新点
    /**
     * Replay points for which MapUtil.showLocus returned no marker, kept so a repeat of the same
     * point is recognised.
     */
    ArrayList<LocusResult.Data> dummyPoints = new ArrayList<>();
    /**
     * Every point played so far, removed again when replay steps back over it; its size drives the
     * seekbar progress.
     */
    ArrayList<LocusResult.Data> locusPoints_Copy = new ArrayList<>();// 定位点拷贝
    /**
     * True while the phone marker is off, which is the starting state.
     */
    boolean phoneLocationHidden = true;
    Marker phoneMarker;
    boolean isLine = true;
    Bundle savedInstanceState;
    MyHandler mHandler = new MyHandler(this);

    /**
     * Runs once the map is ready. It wires this activity as the marker, click and camera listener
     * and restores the camera saved by onDestroy, stored as "lat,lng". For example "22.5,113.9"
     * becomes LatLng(22.5, 113.9) at zoom 15.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraChangeListener(this);
        MapUtil.setupMap(googleMap);
        String latLngStr = new AppDefault().getLatLng();
        if (latLngStr != null) {
            String[] latLngParts = latLngStr.split(",");
            double lat = Double.parseDouble(latLngParts[0]);
            double lng = Double.parseDouble(latLngParts[1]);
            LatLng latLng = new LatLng(lat, lng);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Runs after view injection. It starts the async map load, reads the cached terminal info and
     * config, and creates the presenter from the terminal's work mode. It also creates the
     * geocoder and the subscription holder, then loads fences.
     */
    @AfterViews
    void setupViews() {
        // Keeps the screen on while the map is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        appDefault = new AppDefault();
        polyLineWidth = DensityUtil.dip2px(this, 7f);
        terminal = getTerminal();

        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.location_title));
        if ("".equals("ExampleBrand-Demo")) {
            location_btn.setBackgroundResource(R.drawable.selector_amap_location_btn2);
            locus_btn.setBackgroundResource(R.drawable.selector_amap_locus_btn2);
        }
        locus_play_contol_seekbar.setOnSeekBarChangeListener(this);
        infoWindow = new InfoWindow(this, info.name);
        infoWindow.init();

        // Whether the terminal's work mode counts as auto location decides if track replay is
        // offered at all.
        TerminalConfigResult.Data config = new TerminalDefault(terminal.terminalid).getConfig();
        boolean isAutoLocationMode = TerminalConfig.isAutoLocationMode(config.workmode);
        mapPresenter = new MapPresenter(terminal.terminalid, isAutoLocationMode);
        // The presenter holds this activity as its view until onDestroy calls detachView.
        mapPresenter.attachView(this);
        geocodeModel = new GMapGeocodeModel();
        compositeSubscription = new CompositeSubscription();

        // Only a result code of 0 stores the fences; keeping them in the field lets clearMap and
        // play redraw them after googleMap.clear wipes every overlay.
        fencingSubscription = new FencingModel().getFencings(new AppDefault().getUserkey(), terminal.terminalid, this)
                .subscribe(new Action1<FencingListResult>() {
                    @Override
                    public void call(FencingListResult fencingListResult) {
                        if (fencingListResult.code == 0) {
                            fencings = fencingListResult.result;
                            MapUtil.showFencings(googleMap, fencings);
                        }
                    }
                });

        // Without auto location there is no track to replay, so the track button is hidden and the
        // locate button is centred in its place.
        if (!isAutoLocationMode) {
            locus_btn.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) location_btn.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            location_btn.setLayoutParams(layoutParams);
        }
    }

    /**
     * Manual locate: ends any replay and hides its controls, clears the map and asks the presenter
     * for an active fix. It also schedules the delayed re-enable and hides the date bar.
     */
    @Click(R.id.location_btn)
    void location() {
        // 隐藏轨迹播放控制
        stopPlayLocus(true);
        clearMap();
        mapPresenter.locationActive();
        // The message is handled only when locusRunnable is null, which the stopPlayLocus(true)
        // call above guarantees unless a replay starts in the meantime; showLocus removes it.
        mHandler.sendEmptyMessageDelayed(TURN_ON_LOCATION_BUTTON, 3000);
        locus_btn.setEnabled(true);
        locus_date_rl.setVisibility(View.INVISIBLE);
    }

    @Override
    @UiThread
    public void setLocationEnable(boolean isEnable) {
        location_btn.setEnabled(isEnable);
    }

    /**
     * Opens track replay. An empty date label marks the first use, so today's date fields are set
     * only then, and later clicks replay whatever date is selected.
     */
    @Click(R.id.locus_btn)
    void locus() {
        if (TextUtils.isEmpty(locus_today_btn.getText())) {
            Calendar calendar = Calendar.getInstance();
            selectedYear = todayYear = calendar.get(Calendar.YEAR);
            selectedMonth = todayMonth = calendar.get(Calendar.MONTH) + 1;
            selectedDay = todayDay = calendar.get(Calendar.DAY_OF_MONTH);
            todayDateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay
                    + getString(R.string.location_day);
            locus_today_btn.setText(getString(R.string.today));
            // Today is the upper limit of the date range, so stepping forward is disabled.
            locus_next_btn.setEnabled(false);
        }
        stopPlayLocus(false);
        // The selected day is turned into start and end time strings, and the presenter is asked
        // for the track in that range; the result arrives in showLocus.
        String[] timeStrings = TimeUtil.getDayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
        mapPresenter.locus(timeStrings[0], timeStrings[1], 0);
        // The track button stays disabled until message 1 in handleMessage reports that replay
        // finished.
        locus_btn.setEnabled(false);
        locus_date_rl.setVisibility(View.VISIBLE);
    }

    /**
     * Steps the selected date back one day, letting Calendar roll months and years. For example,
     * day 1 of month 1 becomes day 31 of month 12 of the year before. It then pauses the current
     * replay and requests the new day's track.
     */
    @Click(R.id.locus_previous_btn)
    void previousDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based while selectedMonth is 1-based, hence the -1 here and the +1
        // when reading back.
        calendar.set(selectedYear, selectedMonth - 1, selectedDay);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay
                + getString(R.string.location_day);
        locus_today_btn.setText(dateStr);
        // Any earlier day has a later one, so forward stepping is always allowed after going back.
        locus_next_btn.setEnabled(true);
        stopPlayLocus(false);
        String[] timeStrings = TimeUtil.getDayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
        mapPresenter.locus(timeStrings[0], timeStrings[1], 0);
    }

    /**
     * Steps the selected date forward one day, with the same month conversion as previousDay. When
     * the result matches todayDateStr, the label shows "today" and forward stepping is disabled
     * again.
     */
    @Click(R.id.locus_next_btn)
    void nextDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(selectedYear, selectedMonth - 1, selectedDay);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay
                + getString(R.string.location_day);
        if (dateStr.equals(todayDateStr)) {
            locus_today_btn.setText(getString(R.string.today));
            locus_next_btn.setEnabled(false);
        } else {
            locus_today_btn.setText(dateStr);
            locus_next_btn.setEnabled(true);
        }
        stopPlayLocus(false);
        String[] timeStrings = TimeUtil.getDayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
        mapPresenter.locus(timeStrings[0], timeStrings[1], 0);
    }

    /**
     * Shows a date picker under the date bar. The popup and calendar are built on the first click
     * only and reused afterwards, with the current selection marked each time it opens.
     */
    @Click(R.id.locus_today_btn)
    void showCalendarView() {
        if (popupWindow == null) {
            View popupView = View.inflate(this, R.layout.pop_locus_date, null);
            calendarView = (MaterialCalendarView) popupView.findViewById(R.id.calendarView);
            calendarView.setTopbarVisible(false);
            calendarView.setDynamicHeightEnabled(true);
            calendarView.setWeekDayLabels(new CharSequence[]{getString(R.string.short_week_sunday), getString(R.string.short_week_monday),
                    getString(R.string.short_week_tuesday), getString(R.string.short_week_wednesday), getString(R.string.short_week_thursday),
                    getString(R.string.short_week_firday), getString(R.string.short_week_saturday)});

            // The lower limit is three months before today. It is built from the today fields,
            // which locus sets before this button can be visible.
            Calendar calendar = Calendar.getInstance();
            calendar.set(todayYear, todayMonth - 1, todayDay);
            calendar.add(Calendar.MONTH, -3);
            calendarView.state().edit().setMinimumDate(calendar).commit();// 设置可选日期起点：3个月前
            // CalendarDay takes a 0-based month here as well, so todayMonth - 1 gives today's real
            // date.
            calendarView.state().edit().setMaximumDate(new CalendarDay(todayYear, todayMonth - 1, todayDay)).commit();// 设置可选日期终点：今天
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay calendarDay, boolean selected) {
                    // Picking a date closes the popup, pauses replay, stores the date with its
                    // month made 1-based, updates the label and next button as nextDay does, and
                    // requests that day's track.
                    popupWindow.dismiss();
                    stopPlayLocus(false);
                    selectedYear = calendarDay.getYear();
                    selectedMonth = calendarDay.getMonth() + 1;
                    selectedDay = calendarDay.getDay();
                    String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month)
                            + selectedDay + getString(R.string.location_day);
                    if (dateStr.equals(todayDateStr)) {
                        locus_today_btn.setText(getString(R.string.today));
                        locus_next_btn.setEnabled(false);
                    } else {
                        locus_today_btn.setText(dateStr);
                        locus_next_btn.setEnabled(true);
                    }
                    String[] timeStrings = TimeUtil.getDayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
                    mapPresenter.locus(timeStrings[0], timeStrings[1], 0);
                }
            });
            // The popup is focusable, and a transparent background drawable is set so that it
            // dismisses on an outside touch.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        calendarView.setSelectedDate(new CalendarDay(selectedYear, selectedMonth - 1, selectedDay));
        popupWindow.showAsDropDown(locus_date_rl);
    }

    /**
     * Opens the map type dialog with the saved choice pre-checked: "3D" and "SATELLITE" map to
     * their buttons, and any other value to 2D. The dialog is placed using the settings button's
     * top margin.
     */
    @Click(R.id.display_ui_settings_btn)
    void changeMapType() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) map_uisettings_btn
                .getLayoutParams();
        String ui_settings = new UserDefault(new AppDefault().getUserid()).getMapUISettings();
        int checkedId = R.id.uisettings_2d_btn;
        if ("3D".equals(ui_settings)) {
            checkedId = R.id.uisettings_3d_btn;
        } else if ("SATELLITE".equals(ui_settings)) {
            checkedId = R.id.uisettings_satellite_btn;
        }
        new MapUiSettingsDialog(this, checkedId, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                String settings = "2D";
                switch (checkedId) {
                case R.id.uisettings_satellite_btn:
                    settings = "SATELLITE";
                    break;
                case R.id.uisettings_3d_btn:
                    settings = "3D";
                default:
                    break;
                }
                MapUtil.changeMapType(googleMap, settings);
            }
        }, layoutParams.topMargin).show();
    }

    /**
     * Toggles the phone marker. Turning it on reads the saved phone position ("lat,lng", split
     * like the camera position) and shows it through updatePhoneLocation. Turning it off only
     * hides an existing marker.
     */
    @Click(R.id.phone_location_btn)
    void showPhoneLocation() {
        // True means the phone location is currently hidden, and this click turns it on.
        if (phoneLocationHidden) {
            phoneLocationHidden = false;
            phone_location_btn.setChecked(true);
            PromptUtil.toast(this, getString(R.string.open_phone_position));

            String phoneLatLngStr = new AppDefault().getPhoneLatLng();
            if (phoneLatLngStr != null) {
                String[] latLngParts = phoneLatLngStr.split(",");
                double lat = Double.parseDouble(latLngParts[0]);
                double lng = Double.parseDouble(latLngParts[1]);
                LatLng phoneLatLng = new LatLng(lat, lng);
                updatePhoneLocation(phoneLatLng);
            }
        } else {
            phoneLocationHidden = true;
            phone_location_btn.setChecked(false);
            PromptUtil.toast(this, R.string.hide_phone_location);
        }
        // Runs after either branch, so the marker's visibility always matches the flag.
        if (phoneMarker != null) {
            phoneMarker.setVisible(phoneLocationHidden ? false : true);
        }
    }

    /**
     * Does nothing while the phone marker is off. Otherwise it creates or moves the marker, then
     * frames the camera around the phone, every location and replay marker, and the last fix, with
     * 100 px padding.
     */
    @Override
    public void updatePhoneLocation(LatLng phoneLatLng) {
        if (!phoneLocationHidden) {
            if (phoneMarker == null) {
                phoneMarker = MapUtil.showPhoneLocation(googleMap, phoneLatLng);
            } else {
                phoneMarker.setPosition(phoneLatLng);
                phoneMarker.setVisible(true);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(phoneLatLng);
            int size = locationPoints.size();
            for (int i = 0; i < size; i++) {
                builder.include(locationPoints.valueAt(i).latlng);
            }
            size = locusPoints.size();
            for (int i = 0; i < size; i++) {
                builder.include(locusPoints.valueAt(i).latlng);
            }
            if (lastLocation != null) {
                builder.include(lastLocation.latlng);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    @Click(R.id.finish_iv)
    void finishActivity() {
        finish();
    }

    /**
     * Live tracking runs only while the activity is in the foreground, and resuming also asks the
     * presenter to sync time for this user and terminal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapPresenter.startTrack();
        MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapPresenter.stopTrack();
    }

    /**
     * Stopping cancels an outstanding track request, lets the presenter stop, and pauses replay
     * without discarding it, so play can continue later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (locusSubscription != null && !locusSubscription.isUnsubscribed()) {
            locusSubscription.unsubscribe();
        }
        mapPresenter.onStop();
        stopPlayLocus(false);
    }

    /**
     * Cancels every geocode subscription and the fence load, then saves the camera centre as
     * "lat,lng" for onMapReady. The presenter is detached before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        compositeSubscription.unsubscribe();
        if (fencingSubscription != null && !fencingSubscription.isUnsubscribed()) {
            fencingSubscription.unsubscribe();
        }
        LatLng latLng = googleMap.getCameraPosition().target;
        new AppDefault().setLatLng(latLng.latitude + "," + latLng.longitude);
        mapPresenter.detachView();
        super.onDestroy();
    }

    /**
     * Draws a live fix, skipping coordinates where latitude or longitude is 0 and calls after
     * destroy. The boolean passed to MapUtil.showLocation is false only when the datetime equals
     * the previous fix and at least one coordinate matches. The new marker is recorded, selected
     * and given the info window.
     */
    @Override
    @UiThread
    public void showLocation(LocationResult.Data location) {
        if (!isDestroyed && location.googleLat != 0 && location.googleLng != 0) {
            clearMap();
            Marker marker;
            if (lastLocation != null && lastLocation.datetime.equals(location.datetime) && (lastLocation.googleLat == location.googleLat || lastLocation.googleLng == location.googleLng)) {
                marker = MapUtil.showLocation(googleMap, location, false);
            } else {
                marker = MapUtil.showLocation(googleMap, location, true);
            }
            locationPoints.put(marker, location);
            lastLocation = location;
            infoWindow.show(location, googleMap, mapFragment.getView());
            selectedMarker = marker;
        }
    }

    /**
     * Presenter callback with a day's track. It cancels the pending locate re-enable and active
     * location, drops any earlier track request, lets MapUtil process the points in place, then
     * starts replay.
     */
    @Override
    public void showLocus(final List<LocusResult.Data> datas) {
        mHandler.removeMessages(TURN_ON_LOCATION_BUTTON);
        mapPresenter.stopLocationActive();
        if (locusSubscription != null && !locusSubscription.isUnsubscribed()) {
            locusSubscription.unsubscribe();
        }
        MapUtil.processLocusData(datas);
        doLocus(datas);
    }

    /**
     * Resets the map and starts a new replay from the first point on a fresh thread. The seekbar
     * maximum is the number of points, and the icon shows the playing state.
     */
    private void doLocus(List<LocusResult.Data> datas) {
        stopPlayLocus(false);
        locusData = datas;
        clearMap();
        locusRunnable = new PlayLocusRunnable(mHandler, locusData.get(0));
        locus_play_control_ll.setVisibility(View.VISIBLE);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        locus_play_contol_seekbar.setMax(locusData.size());
        locus_play_contol_play_iv.setBackgroundResource(R.drawable.stop_select);

        new Thread(locusRunnable).start();
    }

    /**
     * Redraws stored fences; nothing happens until the fence request has succeeded.
     */
    private void showFencings() {
        if (fencings != null) {
            MapUtil.showFencings(googleMap, fencings);
        }
    }

    /**
     * Handles messages from the replay runnable while one exists. Code 0 carries a
     * LocusResult.Data to draw or revisit, and code 1 marks the end of replay. With no runnable,
     * only the delayed locate message is handled.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (locusRunnable != null) {
            switch (msg.what) {
            case 0:
                // index stays -1 for a point not yet shown; it becomes the map position of an
                // existing marker, or -2 for a dummy point already recorded.
                int index = -1;
                LocusResult.Data data = (LocusResult.Data) msg.obj;

                if (!data.isDummy) {
                    int size = locusPoints.size();
                    for (int i = 0; i < size; i++) {
                        if (locusPoints.valueAt(i).equals(data)) {
                            index = i;
                            break;
                        }
                    }
                } else {
                    if (dummyPoints.contains(data)) {
                        index = -2;
                    }
                }
                // New point: draw it and record it under its marker, or among dummies when no
                // marker comes back, and count it as played.
                if (index == -1) {
                    Marker marker = MapUtil.showLocus(googleMap, data, isLine, mapFragment.getView(), polyLineWidth);
                    if (marker != null) {
                        locusPoints.put(marker, data);
                    } else {
                        dummyPoints.add(data);
                    }
                    locusPoints_Copy.add(data);
                } else {
                    if (data.pre != null) {
                        float zoom = googleMap.getCameraPosition().zoom;
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(data.pre.latlng, zoom));
                        if (!data.pre.isDummy) {
                            infoWindow.show(data.pre, googleMap, mapFragment.getView());
                        }
                    } else {
                        infoWindow.hide(false);
                    }

                    if (locusPoints_Copy.contains(data)) {
                        locusPoints_Copy.remove(data);
                    } else {
                        locusPoints_Copy.add(data);
                    }
                }
                // Progress equals the count of played points, so a track of 10 points halfway
                // through shows 5 of 10.
                locus_play_contol_seekbar.setProgress(locusPoints_Copy.size());
                break;
            case 1:
                // End of replay: show the play icon, fit the camera to every replay marker, and
                // let the user request another track.
                locus_play_contol_play_iv.setBackgroundResource(R.drawable.play_select);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int size = locusPoints.size();
                for (int i = 0; i < size; i++) {
                    LocusResult.Data locusData = locusPoints.valueAt(i);
                    builder.include(locusData.latlng);
                }
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                locus_btn.setEnabled(true);
                break;
            }
        } else {
            // Re-enables the locate button and redraws the last known fix with its info window.
            if(msg.what == TURN_ON_LOCATION_BUTTON) {
                setLocationEnable(true);
                updateLastLocation(null, true);
            }
        }
    }

    /**
     * Passes the day's last point to the runnable's playPre.
     */
    @Click(R.id.locus_play_contol_pre)
    void playPre() {
        locusRunnable.playPre(locusData.get(locusData.size() - 1));
    }

    @Click(R.id.locus_play_contol_next)
    void playNext() {
        locusRunnable.playNext();
    }

    /**
     * Toggles pause and resume. When reStart reports it cannot continue, the replay starts over
     * from the first point on a cleared map, with progress 0 and fences redrawn.
     */
    @Click(R.id.locus_play_contol_play_iv)
    void play() {
        if (locusRunnable.isPlaying()) {
            locus_play_contol_play_iv.setBackgroundResource(R.drawable.play_select);
            locusRunnable.pause();
        } else {
            locus_play_contol_play_iv.setBackgroundResource(R.drawable.stop_select);
            boolean isContinue = locusRunnable.reStart();
            if (!isContinue) {
                clearMap();
                locusRunnable = new PlayLocusRunnable(mHandler, locusData.get(0));
                locus_play_contol_seekbar.setProgress(0);
                NetUtil.execute(locusRunnable);

                showFencings();
            }
        }
    }

    /**
     * Converts seekbar progress, a count of played points, into 1-based positions in locusData and
     * hands both to the runnable. For example, 5 played and progress 2 passes elements 4 and 1
     * with isForward false. A count of 0 becomes 1 with redraw set, and progress 0 becomes 1 with
     * clear set.
     */
    private void seekTo(int progress) {
        int index = locusPoints_Copy.size();
        if (index != progress) {
            boolean redraw = false;
            if (index == 0) {
                redraw = true;
                index = 1;
            }
            boolean clear = false;
            if (progress == 0) {
                clear = true;
                progress = 1;
            }
            boolean isForward = index < progress;
            locusRunnable.seekTo(locusData.get(index - 1), locusData.get(progress - 1), redraw, clear, isForward);
        }
    }

    /**
     * Empties the map and every marker collection together so they stay in step. It resets the
     * static z-index in MapUtil to 2, then restores the phone marker and fences that
     * googleMap.clear removed.
     */
    private void clearMap() {
        infoWindow.hide(false);
        googleMap.clear();
        locationPoints.clear();
        locusPoints.clear();
        dummyPoints.clear();
        locusPoints_Copy.clear();
        MapUtil.OTHER_POINT_Z_INDEX = 2;
        // phoneLocationHidden being true means the phone marker is off. When the marker is on, it was
        // removed by clear(), so it is re-added at its previous position.
        if (!phoneLocationHidden) {
            if (phoneMarker != null) {
                phoneMarker = MapUtil.showPhoneLocation(googleMap, phoneMarker.getPosition());
            }
        } else {
            phoneMarker = null;
        }
        showFencings();
    }

    /**
     * Clicking the selected marker while its info window is open closes it. Any other marker
     * becomes selected and shows its live or replay data; markers in neither map, such as the
     * phone marker, only change the selection. Returning false keeps the map's default marker
     * click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (selectedMarker == marker && infoWindow.isShowing()) {
            infoWindow.hide(false);
        } else {
            selectedMarker = marker;
            LocationResult.Data location = locationPoints.get(marker);
            if (location != null) {
                infoWindow.show(location, googleMap, mapFragment.getView());
            } else {
                LocusResult.Data locus = locusPoints.get(marker);
                if (locus != null) {
                    infoWindow.show(locus, googleMap, mapFragment.getView());
                }
            }
        }

        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        infoWindow.hide(true);
    }

    /**
     * With true, it ends replay for good: the controls are hidden and the runnable is stopped and
     * dropped. With false, it only pauses and shows the play icon, keeping the runnable for a
     * later resume.
     */
    private void stopPlayLocus(boolean isCloseBtn) {
        if (isCloseBtn) {
            locus_play_control_ll.setVisibility(View.INVISIBLE);
            if (locusRunnable != null) {
                locusRunnable.stopPlay();
                locusRunnable = null;
            }
        } else {
            if (locusRunnable != null) {
                locus_play_contol_play_iv.setBackgroundResource(R.drawable.play_select);
                locusRunnable.pause();
            }
        }
    }

    @Override
    @UiThread
    public void showToast(int msgId) {
        PromptUtil.toast(getApplicationContext(), msgId);
    }

    /**
     * Called by the presenter. With isNeedRenew it redraws the last fix, replacing its time when
     * dateStr is non-null. Otherwise it writes dateStr into the first recorded location and the
     * open info window without redrawing.
     */
    @Override
    @UiThread
    public void updateLastLocation(String dateStr, boolean isNeedRenew) {
        if (isNeedRenew) {
            if (!isDestroyed && lastLocation != null) {
                if (dateStr != null) {
                    lastLocation.datetime = dateStr;
                }
                MapUtil.showLocation(googleMap, lastLocation, true);
                infoWindow.show(lastLocation, googleMap, mapFragment.getView());
            }
        } else {
            if (!isDestroyed && !locationPoints.isEmpty()) {
                LocationResult.Data data = locationPoints.valueAt(0);
                data.datetime = dateStr;
                infoWindow.updateTimeStr(dateStr);
            }
        }
    }

    /**
     * Reverse-geocodes a live fix. Every result is cached on the data object, but only the newest
     * request updates the text. For example, if request 1 answers after request 2, id 1 differs
     * from counter 2 and the text is kept.
     */
    public void getAddress(final LocationResult.Data location, final TextView address_tv) {
        final int id = ++addressRequestId;
        Subscription subscription = geocodeModel.getAddress(location.latlng.latitude, location.latlng.longitude).subscribe(new Action1<String>() {
            @Override
            public void call(String address) {
                location.address = address;
                if (id == addressRequestId) {
                    address_tv.setText(address);
                }
            }
        });
        // Keeping the subscription in the composite lets onDestroy cancel any still pending.
        compositeSubscription.add(subscription);
    }

    /**
     * Same as the overload above, for a replay point.
     */
    public void getAddress(final LocusResult.Data location, final TextView address_tv) {
        final int id = ++addressRequestId;
        Subscription subscription = geocodeModel.getAddress(location.latlng.latitude, location.latlng.longitude).subscribe(new Action1<String>() {
            @Override
            public void call(String address) {
                location.address = address;
                if (id == addressRequestId) {
                    address_tv.setText(address);
                }
            }
        });
        compositeSubscription.add(subscription);
    }

    /**
     * Any camera move repositions the custom info window over its marker.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        infoWindow.update(googleMap, mapFragment.getView());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Starts navigation to latLng through Navigate.
     */
    public void startNavigation(LatLng latLng, String name) {
        Navigate navigate = new Navigate(this);
        navigate.start(latLng);
    }

    /**
     * The layout frame that holds the custom info window view.
     */
    public FrameLayout getInfowindowContener() {
        return (FrameLayout) findViewById(R.id.infowindow_contener);
    }
}
