/*
 * Shows one push notification on a map: the alert text and terminal header come from Intent
 * extras, and map content is drawn only after the asynchronous map is ready. onCreate builds the
 * views and reads the message type before requesting the map, so onMapReady can call initData with
 * type, terminalid and the fence id already in place. Every message type with a map drops a marker
 * at the reported position and looks up its address. Types 61 and 62 also fetch the terminal's
 * fence list over the socket, pick the fence whose id matches the message, and draw it as a circle
 * or polygon.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.map.BitmapHolder;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.MapUiSettingsDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PushMsgDetailActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Message kind from the "type" extra, defaulting to 0: 7, 9, 61 and 62 each get their own
     * title and icon, and any other value leaves the default title and draws nothing on the map.
     */
    private int type;

    private NetworkModel networkModel;
    private QueryUserTerminalInfoResult.Data info;
    private String terminalid;
    private String fencingid;
    /**
     * Reported position, built from integer microdegree extras in initData.
     */
    private LatLng mWatchPositon;
    /**
     * Pending reverse-geocode lookup for the address line; kept so it can be cancelled when
     * replaced or when the activity is destroyed.
     */
    private Subscription subscription;
    private GMapGeocodeModel gMapGeocodeModel;
    private TextView pushmsg_detail_address_tv;

    MapFragment mapFragment;
    GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_detail);
        networkModel = new NetworkModel();
        gMapGeocodeModel = new GMapGeocodeModel();
        initView();
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // initData runs from the callback instead of here, because googleMap stays null until the
        // map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        MapUtil.setupMap(googleMap);
        // Runs only after initView has set type and terminalid, because onCreate calls initView
        // before requesting the map.
        initData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_bar_title_tv);
        View pushmsg_detail_desc_iv = findViewById(R.id.pushmsg_detail_desc_iv);
        TextView pushmsg_detail_desc_tv = (TextView) findViewById(R.id.pushmsg_detail_desc_tv);
        type = getIntent().getIntExtra("type", 0);
        String desc = getIntent().getStringExtra("desc");
        // The "time" extra must hold a space followed by a token that contains a colon. A second
        // token of "12:34:56" becomes "12:34" plus two spaces of padding before the description.
        String time = getIntent().getStringExtra("time").split(" ")[1];
        time = time.substring(0, time.lastIndexOf(":")) + "  ";
        if (type == 7) {
            title.setText(R.string.sos_notice);
            pushmsg_detail_desc_iv.setBackgroundResource(R.drawable.sosmsg);
        } else if (type == 61) {
            title.setText(R.string.arrived_notice);
            pushmsg_detail_desc_iv.setBackgroundResource(R.drawable.pushfencing_come);
        } else if (type == 62) {
            title.setText(R.string.leave_notice);
            pushmsg_detail_desc_iv.setBackgroundResource(R.drawable.pushfencing_gone);
        } else if (type == 9) {
            title.setText(R.string.detach_notice_title);
            pushmsg_detail_desc_iv.setBackgroundResource(R.drawable.push_antioff);
        }
        pushmsg_detail_desc_tv.setText(time + desc);

        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        terminalid = getIntent().getStringExtra("terminalid");
        String userterminalid = getIntent().getStringExtra("userterminalid");
        // Terminal name, gender and pettype come from the locally stored info for this
        // userterminalid, not from the message itself.
        info = new UserTerminalDefault(userterminalid).getInfo();
        ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
        icon_iv.setVisibility(View.VISIBLE);
        Bitmap imageBitmap = ImageUtils.getImageBitmap(this, terminalid, userterminalid, info.gender, info.pettype);
        icon_iv.setImageBitmap(imageBitmap);

        TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
        name_tv.setVisibility(View.VISIBLE);
        name_tv.setText(info.name);


        pushmsg_detail_address_tv = (TextView) findViewById(R.id.pushmsg_detail_address_tv);

        findViewById(R.id.map_uisettings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMapUiSettingsDialog();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        int origilng = intent.getIntExtra("origilng", 0);
        int origilat = intent.getIntExtra("origilat", 0);
        // The extras are degrees times one million. For example, 39908000 becomes 39.908. Missing
        // extras default to 0, which puts the marker at latitude 0, longitude 0.
        mWatchPositon = new LatLng(origilat / 1e6, origilng / 1e6);

        // Types 7 and 9 need only the position, while fence alerts also need the fence outline.
        // For any other type the map stays empty.
        if (type == 7 || type == 9) {
            showLocation(mWatchPositon);
        } else if (type == 61 || type == 62) {
            fencingid = intent.getStringExtra("fencingid");
            showLocation(mWatchPositon);
            // This request is sent after the marker and camera are placed, so the fence is drawn
            // over the map once the response arrives.
            getFencingList();
        }
    }

    private void getFencingList() {
        showProgress();
        AppDefault appDefault = new AppDefault();
        FencingListParams fencingListParams = new FencingListParams(appDefault.getUserkey(), terminalid);
        SocketRequest<FencingListResult> request = new SocketRequest<>(fencingListParams,
                new NetworkListener<FencingListResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }

                    @Override
                    public void onSuccess(FencingListResult response) {
                        hideProgress();
                        // A non-zero code hides the progress indicator but shows no message and
                        // draws no fence.
                        if (response.code == 0) {
                            processData(response.result);
                        }
                    }
                }
        );
        networkModel.loadDataFromServer(request);
    }

    /**
     * Scans the list in order and keeps the first fence whose id equals the one from the Intent.
     * If nothing matches, including when the extra was missing, the user is told the fence was
     * deleted.
     */
    private void processData(List<FencingListResult.Data> result) {
        FencingListResult.Data target = null;
        for (FencingListResult.Data item : result) {
            if (item.fencingid.equals(fencingid)) {
                target = item;
                break;
            }
        }
        if (target != null)
            showFencing(target);
        else
            PromptUtil.toast(getApplicationContext(), R.string.fencing_deleted);
    }

    private void showFencing(FencingListResult.Data target) {
        // The format of fencingdesc depends on fencingtype. Type 1 is "lat,lng,radius" with
        // coordinates in microdegrees. Every other type is a list of "lat,lng" points separated by
        // semicolons.
        if (target.fencingtype == 1) {
            //circle fencing
            String[] circleParts = target.fencingdesc.split(",");
            // A circle string without exactly three parts is skipped silently and no fence is
            // drawn.
            if (circleParts.length == 3) {

                double lat = Double.valueOf(circleParts[0]) / 1e6;
                double lng = Double.valueOf(circleParts[1]) / 1e6;
                // The radius is truncated to whole units and passed to CircleOptions.radius, which
                // the Maps API treats as meters. For example, "120.7" becomes 120.
                int radius = Double.valueOf(circleParts[2]).intValue();
                addCircle(new LatLng(lat, lng), radius);
            }
        } else {
            List<LatLng> polygonLatlngs = new ArrayList<>();
            String[] descs = target.fencingdesc.split(";");
            for (String s : descs) {
                String[] pointParts = s.split(",");
                //precision 1e6
                double lat = Double.parseDouble(pointParts[0]) / 1e6;
                double lng = Double.parseDouble(pointParts[1]) / 1e6;
                polygonLatlngs.add(new LatLng(lat, lng));
            }
            // The points are passed in string order, so the polygon's edges follow the order of
            // the stored vertices.
            addPolygon(polygonLatlngs);
        }
    }

    private void addPolygon(List<LatLng> polygonLatlngs) {
        googleMap.addPolygon(new PolygonOptions()
                .addAll(polygonLatlngs)
                .fillColor(getResources().getColor(R.color.circle_fill_color))
                .strokeWidth(2)
                .strokeColor(getResources().getColor(R.color.safe_overlay_bg)));
    }

    private void addCircle(LatLng center, int radius) {
        googleMap.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .fillColor(getResources().getColor(R.color.circle_fill_color))
                .strokeWidth(2)
                .strokeColor(getResources().getColor(R.color.safe_overlay_bg)));
    }

    /**
     * Adds a marker whose bottom centre sits on the point, then zooms the camera to level 15 on
     * it. Any address lookup still running is cancelled before a new one starts, so a late result
     * cannot overwrite the newer address.
     */
    private void showLocation(LatLng mWatchPositon) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(mWatchPositon).anchor(0.5f, 1).icon(BitmapHolder.getTrackPoint());
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mWatchPositon, 15));
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        subscription = gMapGeocodeModel.getAddress(mWatchPositon.latitude, mWatchPositon.longitude)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String addr) {
                        // The address string is set as delivered, and this subscription handles no
                        // error case.
                        pushmsg_detail_address_tv.setText(addr);
                    }
                });
    }

    //-------------------------------------------------------------------------------------
    //show map ui settings
    private void showMapUiSettingsDialog() {
        // Reads the saved map style only to preselect the matching radio button, using the 2D
        // button unless the stored value is "3D" or "SATELLITE".
        AppDefault appDefault = new AppDefault();
        UserDefault userDefault = new UserDefault(appDefault.getUserid());
        String mapType = userDefault.getMapUISettings();
        int uiId = R.id.uisettings_2d_btn;
        if ("3D".equals(mapType)) {
            uiId = R.id.uisettings_3d_btn;
        } else if ("SATELLITE".equals(mapType)) {
            uiId = R.id.uisettings_satellite_btn;
        }
        MapUiSettingsDialog mapUiSettingsDialog = new MapUiSettingsDialog(PushMsgDetailActivity.this, uiId, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Checked ids other than the satellite and 3D buttons fall back to "2D", the same
                // strings that are read back from the saved settings.
                String maptype = "2D";
                switch (checkedId) {
                    case R.id.uisettings_satellite_btn:
                        maptype = "SATELLITE";//satellite
                        break;
                    case R.id.uisettings_3d_btn:
                        maptype = "3D";//3D
                        break;
                    default:
                        break;
                }
                MapUtil.changeMapType(googleMap, maptype);
            }
        });
        mapUiSettingsDialog.show();
    }
    //-------------------------------------------------------------------------------------

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the stop to the network model, which handles whatever request it still has
        // pending.
        networkModel.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels any address lookup still pending so its callback cannot run after the activity
        // is destroyed.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroy();
    }
}
