/*
 * Edits one geofence for a terminal on a Google map and saves it through the socket network layer.
 * The fence is drawn by FencingView over the map, and its geographic position is read from the map
 * camera and projection when saving. setupViews reads the extras and asks for the map. onMapReady
 * then either centers on the fence's stored center or first fetches the device location. Each
 * camera move updates the stored center, the pixels-per-meter scale and the geocoded address.
 * Saving turns the on-screen shape into coordinate text and sends the fence plus any class-period
 * silence times; then the screen either finishes or, when finishIntent is set, opens the next
 * screen in a chain that ends at FamilyActivity.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.location.LocationService;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.mvp.terminalinfo.MyEditDialog;
import com.selravan.kids.mvp.terminalinfo.TerminalInfoCallBack;
import com.selravan.kids.mvp.video.Logger;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.SaveFencingParams;
import com.selravan.kids.network.socket.request.SaveSilenceParams;
import com.selravan.kids.network.socket.request.UpdateFencingParams;
import com.selravan.kids.network.socket.request.UpdateSilenceParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MapUiSettingsDialog;
import com.selravan.kids.view.dialog.MyDateTimePickerDialog3;
import com.selravan.kids.view.fencing.FencingPanelView;
import com.selravan.kids.view.fencing.FencingTypeView;
import com.selravan.kids.view.fencing.FencingView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import common.utils.PermissionUtils;
import common.utils.PromptUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.functions.Action1;

@EActivity(R.layout.activity_fencing_edit)
public class FencingEditActivity extends BaseActivity implements OnMapReadyCallback,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener {

    public static final int INT = 48;
    private static final int REQUEST_CHECK_SETTINGS = 2;

    @ViewById(R.id.root)
    View rootView;

    @ViewById(R.id.fencing)
    FencingView fencingView;
    @ViewById(R.id.fencing_type)
    FencingTypeView fencingTypeView;
    @ViewById(R.id.fencing_panel_view)
    FencingPanelView fencing_panel_view;
    /**
     * Both ids identify the terminal whose fence is edited. terminalid goes into every fence and
     * silence request; userterminalid keys the cached terminal info and is passed on to the next
     * screen.
     */
    @Extra("terminalid")
    String terminalid;
    @Extra("userterminalid")
    String userterminalid;
    /**
     * Non-null puts the screen in chained mode: the right button reads as next, back is ignored,
     * the help popup shows, and a successful save opens the next step instead of returning a
     * result. Only null-ness is tested, never the value.
     */
    @Extra("finishIntent")
    String finishIntent;
    /**
     * The fence being edited. A null fencingid means a new fence, saved rather than updated. A
     * zero centerLat or centerLng means there is no stored position. fencingcode 2 marks the home
     * fence, the code this screen gives to the home fence it creates itself.
     */
    @Extra("fencing")
    FencingListResult.Data  fencing;

    GoogleMap googleMap;
    MapFragment mapFragment;
    NetworkModel networkModel;
    private GMapGeocodeModel gMapGeocodeModel;
    /**
     * Pending reverse-geocode lookup; replaced on each camera change and cancelled in onDestroy.
     */
    Subscription subscription;

    /**
     * Last camera zoom and target, written on every camera change; centerLatLng is also the circle
     * center sent on save.
     */
    float zoom;
    LatLng centerLatLng;
    /**
     * Screen width in pixels, the span over which findBestZoom measures the map scale.
     */
    int windowWidth;

    String userid;
    String userkey;

    /**
     * Guards showTips so the help popup appears only at the first focus gain of this instance.
     */
    private boolean isShow;
    PopupWindow popupWindow;

    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient googleApiClient;

    @SystemService
    LocationManager locationManager;


    private LocationService locationService;

    private Location mLastLocation;

    private boolean mLocationUpdateState;

    /**
     * Stream of fixes from locationService, created together with it and cancelled in onDestroy.
     */
    private Subscription locationSubscription;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        MapUtil.setupMap(googleMap);
        // Either coordinate being exactly zero counts as no position, e.g. a stored center of 0.0,
        // 45.2 still triggers a location lookup; that lookup then sets the center and builds the
        // fence views itself.
        if (fencing.centerLat == 0 || fencing.centerLng == 0) {
            getLocationFromAmap();
        } else {
            // initView is queued on the fence view to run 50 ms later rather than being called
            // directly from this callback.
            fencingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            }, 50);
        }
    }

    @AfterViews
    void setupViews() {
        // With cached terminal info the title shows the terminal's icon; otherwise only a plain
        // title text is set.
        UserTerminalDefault uDefault = new UserTerminalDefault(userterminalid);
        QueryUserTerminalInfoResult.Data terminalInfo = uDefault.getInfo();
        if (terminalInfo != null) {
            setupTitleIcon(terminalInfo, terminalid, userterminalid, getString(R.string
                    .security_area_edit));
        }else {
            ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.security_area_edit_title);
        }
        final AppDefault appDefault = new AppDefault();
        obtainStyledAttributes(new int[]{
                R.attr.bg_next_btn,
                R.attr.bg_save_btn,
        });

        Button title_bar_right_iv = (Button) findViewById(R.id.title_bar_right_iv);
        title_bar_right_iv.setVisibility(View.VISIBLE);
        title_bar_right_iv.setText(getString(R.string.button_complite));
        // Both branches give the right button the same look. Chained mode also relabels it, hides
        // the title and blanks the back icon, which fits onBackPressed and clickLeftBtn ignoring
        // back in that mode.
        if (finishIntent != null) {
            // "完成"改为"下一步"
            title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
            title_bar_right_iv.setText(getString(R.string.button_regist_next));
            title_bar_right_iv.setTextColor(0xFFFFFFFF);
            title_bar_right_iv.setTextSize(17);

            ImageView leftBtn = (ImageView) findViewById(R.id.title_back_iv);
            (findViewById(R.id.title_bar_title_tv)).setVisibility(View.GONE);
            leftBtn.setImageResource(R.color.transparent);


        } else {
            title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
            title_bar_right_iv.setText(getString(R.string.button_complite));
            title_bar_right_iv.setTextColor(0xFFFFFFFF);
            title_bar_right_iv.setTextSize(17);
        }

        // Map loading starts here; the camera, fence views and listeners are set up only once
        // onMapReady delivers the map.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        gMapGeocodeModel = new GMapGeocodeModel();
        networkModel = new NetworkModel();
        // The user key and id set here are sent with every fence and silence request.
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        // The panel shows the fence's name, silence times and address; the name and silence times
        // are read back from it when saving.
        fencing_panel_view.bindData(fencing);

    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain, when rootView is attached to a window, which
        // showAtLocation needs to anchor the popup.
        if (!isShow) {
            isShow = true;
            showTips();
        }
    }

    private void showTips() {
        // The help popup is shown only in chained mode; its picture depends on whether this is the
        // home fence (code 2) or any other fence.
        if(finishIntent!=null) {
            View contentview = View.inflate(this, R.layout.reai_fencing_help_pop, null);
            ImageView fencing_jjww_iv = (ImageView) contentview.findViewById(R.id.fencing_jjww_iv);
            if (fencing.fencingcode == 2) {
                fencing_jjww_iv.setImageResource(R.drawable.fencing_edit_home);
            } else {
                fencing_jjww_iv.setImageResource(R.drawable.fencing_edit_school);
            }
            contentview.findViewById(R.id.i_get_it_iv).setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Full-screen and not focusable; it stays until its own button dismisses it.
            popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
            popupWindow.showAtLocation(rootView, Gravity.LEFT | Gravity
                    .TOP, 0, 0);
        }
    }

    @UiThread
    void initView() {

        // Runs on the UI thread: builds the fence views and listeners, then centers the camera on
        // the stored center at zoom 15. That camera move fires the camera listener and so the
        // first scale and address update.
        initFencingViews();
        centerLatLng = new LatLng(fencing.centerLat, fencing.centerLng);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                (centerLatLng, 15));

    }

    /**
     * Draws the fence shape from the stored data and wires the panel, type and map events. A
     * circle of radius 250 is drawn with size 500, its diameter; a rectangle uses width and height
     * as given. It is called from initView and from each location result.
     */
    private void initFencingViews() {
        fencingView.setFencingName(fencing.fencingname);
        if (fencing.fencingtype == 1) {
            fencingTypeView.setType(1);
            fencingView.setIsCircle(true);
            fencingView.update(fencing.radius * 2);
        } else {
            fencingTypeView.setType(2);
            fencingView.setIsCircle(false);
            fencingView.update(fencing.width,fencing.height);
        }
        fencingView.showTextviews();
        fencing_panel_view.fencingNameEvents().subscribe(new Action1<TextView>() {
            @Override
            public void call(TextView textView) {
                showSetFencingNameDialog(textView);
            }
        });
        fencing_panel_view.silenceTimeEvents().subscribe(new Action1<TextView>() {
            @Override
            public void call(TextView textView) {
                showSetSilenceTimeDialog(textView);
            }
        });
        // Switching type keeps the current size, because calculateSize serves as both the diameter
        // and the square side, e.g. a 300-wide square becomes a circle of size 300.
        fencingTypeView.getType().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer type) {
                int sideLength = (int) fencingView.calculateSize();
                if (type == 1) {
                    fencingView.setIsCircle(true);
                    fencingView.update(sideLength);
                } else {
                    fencingView.setIsCircle(false);
                    fencingView.update(sideLength, sideLength);
                }
                fencingView.showTextviews();
            }
        });

        // Labels are hidden while a marker is dragged and shown again when it is dropped.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                fencingView.hideTextViews();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                fencingView.showTextviews();
            }
        });

        windowWidth = new AppDefault().getWindowWidth();
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The camera target is the fence's geographic center, so it is stored on every
                // move for getFencingParams.
                zoom = cameraPosition.zoom;
                centerLatLng = cameraPosition.target;
                // findBestZoom refreshes the fence view's pixels-per-meter scale; the camera is
                // moved again only when it returns a zoom different from the current one.
                float bestZoom = findBestZoom();
                if (bestZoom != zoom) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng,
                            bestZoom));
                }
                // Only the newest lookup may write the address: an earlier one still running is
                // cancelled, so a slow reply for an old position cannot overwrite a newer one.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                subscription = gMapGeocodeModel.getAddress(cameraPosition.target.latitude,
                        cameraPosition.target.longitude)
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String address) {
                                fencing_panel_view.setAddress(address);
                            }
                        });
            }
        });
    }

    /**
     * Builds the request for the fence as drawn. Coordinates are degrees times 1E6 truncated to
     * int, e.g. 31.2304567 becomes 31230456. A circle is "lat,lng,radius" using the camera center
     * and half the drawn diameter; a rectangle is four "lat,lng" corners joined by ";".
     * deletestatu and status are fixed at 3 and 1. A null fencingid gives a save that carries
     * fencingcode; otherwise an update that carries the id.
     */
    private BasicParams getFencingParams() {
        String fencingName = fencing_panel_view.getFencingName();
        int fencingtype;
        String fencingdesc;
        int deletestatu = 3;
        int status = 1;
        if (fencingView.isCircle()) {
            fencingtype = 1;

            StringBuilder sb = new StringBuilder();
            sb.append((int) (centerLatLng.latitude * 1E6))
                    .append(",")
                    .append((int) (centerLatLng.longitude * 1E6))
                    .append(",")
                    .append(fencingView.getFencingDiameter() / 2);
            fencingdesc = sb.toString();

        } else {
            fencingtype = 2;

            // The rectangle's screen corners are turned into map coordinates through the current
            // projection, so the saved corners match what is shown at this zoom; they are sent in
            // the order top-right, bottom-right, bottom-left, top-left.
            Rect fencingRect = fencingView.getFencingRect();
            LatLng topRight = googleMap.getProjection().fromScreenLocation(new Point(fencingRect
                    .right, fencingRect.top));
            LatLng bottomRight = googleMap.getProjection().fromScreenLocation(new Point(fencingRect
                    .right, fencingRect.bottom));
            LatLng bottomLeft = googleMap.getProjection().fromScreenLocation(new Point(fencingRect.left,
                    fencingRect.bottom));
            LatLng topLeft = googleMap.getProjection().fromScreenLocation(new Point(fencingRect.left,
                    fencingRect.top));

            StringBuilder sb = new StringBuilder();
            sb.append((int) (topRight.latitude * 1E6)).append(",")
                    .append((int) (topRight.longitude * 1E6)).append(";")
                    .append((int) (bottomRight.latitude * 1E6)).append(",")
                    .append((int) (bottomRight.longitude * 1E6)).append(";")
                    .append((int) (bottomLeft.latitude * 1E6)).append(",")
                    .append((int) (bottomLeft.longitude * 1E6)).append(";")
                    .append((int) (topLeft.latitude * 1E6)).append(",")
                    .append((int) (topLeft.longitude * 1E6));
            fencingdesc = sb.toString();

        }

        BasicParams params;
        if (fencing.fencingid == null) {

            params = new SaveFencingParams(userkey, terminalid, fencingdesc, fencingName
                    , fencingtype, deletestatu, status, fencing.fencingcode);

        } else {

            params = new UpdateFencingParams(userkey, terminalid, fencingdesc, fencingName
                    , fencingtype, deletestatu, fencing.fencingid, status);

        }
        return params;
    }

    @Click(R.id.title_bar_right_iv)
    void clickRightBtn() {
        showProgress();

        // Silence periods are sent first, without waiting for their replies; the progress
        // indicator and the outcome below follow only the fence request.
        saveSilence(fencing_panel_view.getSilenceTime());

        BasicParams params = getFencingParams();
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>
                () {

            @Override
            public void onError(VolleyError error) {
                // A network error only hides the progress and shows a no-connection toast; the
                // screen stays open so the save can be tried again.
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);

            }

            @Override
            public void onSuccess(BasicResult result) {
                hideProgress();
                // In chained mode the home fence (code 2) leads on to FamilyActivity with a
                // terminal carrying both ids. Any other fence is followed by this screen again,
                // now editing a new home fence.
                if (finishIntent != null) {
                    if (fencing.fencingcode == 2) {
                        TerminallistResult.Terminal terminal = new TerminallistResult.Terminal();
                        terminal.terminalid = terminalid;
                        terminal.userterminalid = userterminalid;

                        Intent intent=new Intent(FencingEditActivity.this,FamilyActivity.class);
                        intent.putExtra("finishIntent","setFamily");
                        intent.putExtra("terminal",terminal);
                        startActivity(intent);
                        finish();

                    } else {

                        // New home fence: a circle of radius 500 named with the home string,
                        // centered where the camera now points. Because that center is non-zero,
                        // the reopened screen skips the location lookup.
                        FencingListResult.Data  fencing=new FencingListResult.Data();
                        fencing.fencingname=getString(R.string.fence_home);
                        fencing.fencingtype=1;
                        fencing.radius=500;
                        LatLng cameraLatlng=googleMap.getCameraPosition().target;
                        fencing.centerLat=cameraLatlng.latitude;
                        fencing.centerLng=cameraLatlng.longitude;
                        fencing.fencingcode=2;

                        // reopen this screen without animation to edit the home fence next
                        Intent intent = new Intent(FencingEditActivity.this, FencingEditActivity_.class);
                        intent.putExtra("terminalid", terminalid);
                        intent.putExtra("userterminalid", userterminalid);
                        intent.putExtra("fencing", fencing);
                        intent.putExtra("finishIntent", "setFamily");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        overridePendingTransition(0, 0);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);

                    }
                } else {
                    // Outside chained mode the caller receives result code 10087 and this screen
                    // closes.
                    setResult(10087);
                    finish();
                }
            }
        }));
    }

    /**
     * Sends the school fence's two class periods (times from getSilenceTime, ids in slots 4 and 5):
     * a period with an id is updated, one without is saved; both as on, Monday to Friday. A
     * period without both times is skipped. Like the list's deletions, these go without a listener.
     */
    private void saveSilence(String[] times) {
        // Times layout: indices 0,1 and 2,3 are the start and end of the two periods, e.g. for i =
        // 1 the times are times[2] and times[3] and the id is times[5]. A null array sends
        // nothing.
        for (int i = 0; times != null && i < 2; i++) {
            if (times[2 * i] == null || times[2 * i + 1] == null) {
                continue;
            }
            BasicParams params = times[4 + i] == null
                    ? new SaveSilenceParams(userkey, userid, terminalid, times[2 * i], times[2 * i + 1], 1, 0x3e)
                    : new UpdateSilenceParams(userkey, userid, terminalid, times[2 * i], times[2 * i + 1], 1, 0x3e, times[4 + i]);
            networkModel.loadDataFromServer(new SocketRequest(params, null));
        }
    }

    @Override
    public void onBackPressed() {
        // Back, like the title back icon below, closes the screen only outside chained mode; in
        // chained mode nothing happens, since super is not called.
        if (finishIntent == null) {
            finish();

        }
    }

    @Click(value = R.id.title_back_iv)
    void clickLeftBtn() {
        if (finishIntent == null) {
            finish();

        }
    }

    /**
     * Measures the ground distance across the screen width along the row at y = 400 px and gives
     * the fence view the scale in pixels per meter, e.g. a 1080 px screen spanning 2160 m gives
     * 0.5. Returns the current zoom unchanged.
     */
    private float findBestZoom() {
        LatLng latlng1 = googleMap.getProjection().fromScreenLocation(new Point(0, 400));
        LatLng latlng2 = googleMap.getProjection().fromScreenLocation(new Point(windowWidth, 400));
        float distance = MapUtil.calculateLineDistance(latlng1.latitude, latlng1.longitude, latlng2
                .latitude, latlng2.longitude);
        float meterPx = windowWidth / distance;
        fencingView.setMeterPx(meterPx);
        return zoom;
    }

    /**
     * Opens the edit dialog with the label's current text. A name equal to the school or home
     * fence string is ignored, so the label keeps its old text.
     */
    private void showSetFencingNameDialog(final TextView tv) {
        MyEditDialog dialog = new MyEditDialog(this, 5, tv.getText()
                .toString(), new TerminalInfoCallBack() {

            @Override
            public void inputOver(String string) {
                if (!getString(R.string.fence_school).equals(string) &&
                        !getString(R.string.fence_home).equals(string)) {
                    tv.setText(string);
                }
            }

        });
        dialog.show();
    }

    private void showSetSilenceTimeDialog(final TextView textView) {
        // The tag of the tapped label goes to the picker together with its current text; the
        // chosen time string replaces the label text.
        String tag = (String) textView.getTag();
        new MyDateTimePickerDialog3(this, new MyDateTimePickerDialog3.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(String time) {
                textView.setText(time);
            }
        }, textView.getText().toString(),tag).show();
    }

    @Click(value = R.id.map_nettype_rl)
    void changeMapType() {
        // Preselects the radio button from the user's stored map setting, defaulting to 2D for
        // anything other than "3D" or "SATELLITE". Each new choice is mapped back to one of those
        // strings and applied to the map at once.
        UserDefault userDefault = new UserDefault(new AppDefault().getUserid());
        String mapType = userDefault.getMapUISettings();
        int id = R.id.uisettings_2d_btn;
        if ("3D".equals(mapType)) {
            id = R.id.uisettings_3d_btn;
        } else if ("SATELLITE".equals(mapType)) {
            id = R.id.uisettings_satellite_btn;
        }
        MapUiSettingsDialog dialog = new MapUiSettingsDialog(this, id, new RadioGroup
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedid) {
                String type = "2D";
                switch (checkedid) {
                    case R.id.uisettings_satellite_btn:
                        type = "SATELLITE";
                        break;
                    case R.id.uisettings_3d_btn:
                        type = "3D";
                        break;
                    default:
                        break;
                }
                MapUtil.changeMapType(googleMap, type);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Both streams are cancelled so geocode results and location fixes no longer reach the
        // panel, the fence view or the map once the activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if(locationSubscription!=null&&!locationSubscription.isUnsubscribed()){
            locationSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false leaves the map's default marker click handling in place.
        return false;
    }

    private void getLocationFromAmap() {

        // Both fine and coarse permission are needed here. Without them, permissions are requested
        // with code 7 and the location is fetched once they are granted.
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) ==PackageManager.PERMISSION_GRANTED) {
            // The service and its subscription are created once; later calls, such as the one
            // after permissions are granted, only ask it for another fix.
            if(locationService==null) {

                locationService = new LocationService(this);
                locationSubscription = locationService.onLocationChanged().subscribe(new Action1<double[]>() {
                    @Override
                    public void call(double[] doubles) {

                        // Each fix is read as latitude, then longitude; it rebuilds the fence
                        // views and centers the map there at zoom 15.
                        centerLatLng = new LatLng(doubles[0],doubles[1]);
                        Logger.i("doubles[0]=" + doubles[0]);
                        Logger.i("doubles[1]=" + doubles[1]);
                        initFencingViews();

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                                (centerLatLng, 15));
                    }
                });
            }

            locationService.requestLocation();

        } else {
            PermissionUtils.CheckPermission(this, new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 7);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once both location permissions asked for with code 7 are granted, the location that
        // getLocationFromAmap could not fetch is fetched now.
        if (requestCode == 7 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getLocationFromAmap();
        }
    }




    @Override
    public void onLocationChanged(Location location) {
        // With either location permission held, further updates stop after this first fix. A null
        // location falls back to fixed coordinates; then the fence views are built and the map is
        // centered at zoom 15.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
            if (location == null) {
                centerLatLng = new LatLng(39.908156, 116.3974);
            } else {
                centerLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
            }
            initFencingViews();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 15));
        }
    }

    /**
     * Required by LocationListener; provider status changes need no action here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Required by the Google API client callbacks; connection events need no action here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
