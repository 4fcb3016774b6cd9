/*
 * Shows one device's safe zones. It loads the fence list and the silence periods from the server,
 * turns them into display rows, and lets the user open, add or delete entries. initData sends both
 * requests. The fence reply goes through processData, which computes centres and sizes, puts
 * school and home entries first (adding placeholders where a group is empty), updates the
 * remaining-slot counter and starts one reverse-geocode per entry to fill in addresses. safeZones,
 * silence and silenceStr are shared by the loaders, the adapter and the click handlers. Edits run
 * in FencingEditActivity_ under request code 10086, and a 10087 result reloads the list.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.DeleteFencingParams;
import com.selravan.kids.network.socket.request.DeleteSilenceParams;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.request.QuerySilenceParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.QuerySilenceResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.PullRefreshListView;
import com.google.android.gms.maps.model.LatLng;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as its own click, item-click and long-click listener, so the back button, the add button
 * and both list item events all end up in this class.
 */
public class FencingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    View add_fengcing_btn;
    TextView fencing_count_tv;

    private AppDefault appDefault;

    PullRefreshListView safety_listview;

    private CompositeSubscription compositeSubscription;
    private GMapGeocodeModel gMapGeocodeModel;
    private TerminallistResult.Terminal terminal;

    /**
     * Set only by the pull-to-refresh callback, so the next successful fence load closes the pull
     * header instead of only updating the time label.
     */
    boolean isUserRefresh;

    /**
     * Null until the first successful fence load. After that it is the server's list itself,
     * reordered and padded with placeholders by processData, and the adapter indexes it directly.
     */
    List<FencingListResult.Data> safeZones;
    private NetworkModel networkModel;
    SafeListViewAdapter safeListViewAdapter;
    private String userid;
    private String userkey;
    /**
     * Summary label for school rows. Each successful silence reply resets it to empty, and it is
     * filled only when the reply has code 0 and at least one period.
     */
    String silenceStr;
    /**
     * The same list object as the last silence reply's result, so the in-place reorder in
     * getSilenceTime also applies here. Null until a reply arrives.
     */
    List<QuerySilenceResult.Data> silence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fencing);
        terminal = getTerminal();
        appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        // Old man and pet modes get a different description text, and processData also skips the
        // school entry in these modes.
        if (appDefault.isOldManMode()||appDefault.isPetMode()){
            TextView fencing_jjww_tv=(TextView)findViewById(R.id.fencing_jjww_tv);
            fencing_jjww_tv.setText(getString(R.string.fence_old_describe));
        }
        // The models and the subscription container must exist before initView and initData,
        // because initData sends requests at once and processData adds geocode subscriptions.
        networkModel = new NetworkModel();
        gMapGeocodeModel = new GMapGeocodeModel();
        compositeSubscription = new CompositeSubscription();
        initView();
        initData();

    }

    /**
     * Fetches the device's silence periods, keeps the first two ordered by start time and builds
     * silenceStr from them, then redraws the list so school rows pick up the new label. Errors are
     * ignored, which leaves silence and silenceStr unchanged.
     */
    private void getSilenceTime(){
        networkModel.loadDataFromServer(new SocketRequest(new QuerySilenceParams(userkey, terminal.terminalid), new NetworkListener<QuerySilenceResult>() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(QuerySilenceResult response) {
                silence = response.result;
                silenceStr = "";
                if (response.code == 0 && response.result.size() > 0) {
                    if (response.result.size() > 1) {
                        QuerySilenceResult.Data first = response.result.get(0);
                        QuerySilenceResult.Data last = response.result.get(1);
                        // Keep the two periods ordered by start time
                        if (Integer.parseInt(first.begintime.replace(":", "")) > Integer.parseInt(last.begintime.replace(":", ""))) {

                            // Removing index 0 twice drops both periods, then inserting first and
                            // then last at index 0 leaves [last, first, ...]. Example: begin times
                            // 13:00 and 08:00 compare as 1300 and 800, so they are swapped to
                            // 08:00 then 13:00.
                            silence.remove(0);
                            silence.remove(0);
                            silence.add(0, first);
                            silence.add(0, last);
                        }
                    }
                    // Only the first two periods are appended, each as " begin~end"; the break at
                    // i == 1 stops after the second. Because silence and response.result are the
                    // same list, this reads the reordered order.
                    StringBuilder stringBuilder = new StringBuilder(getString(R.string.fence_sblw_time) + " ");
                    for (int i = 0; i < response.result.size(); i++) {
                        QuerySilenceResult.Data data = response.result.get(i);
                        stringBuilder.append(" ").append(data.begintime).append("~").append(data.endtime);
                        if (i == 1) {
                            break;
                        }
                    }
                    silenceStr = stringBuilder.toString();
                }

                // Called even when the reply has no periods, so school rows redraw with the now
                // empty silenceStr.
                safeListViewAdapter.notifyDataSetChanged();
            }
        }));

    }

    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        add_fengcing_btn = findViewById(R.id.add_fengcing_btn);
        add_fengcing_btn.setOnClickListener(this);
        // The title icon uses terminal info cached locally under this user-terminal id, not a
        // network request.
        QueryUserTerminalInfoResult.Data data = new UserTerminalDefault(terminal.userterminalid).getInfo();
        setupTitleIcon(data, terminal.terminalid, terminal.userterminalid, getString(R.string.security_area));
        safety_listview = (PullRefreshListView) findViewById(R.id.safety_listview);
        safety_listview.setCanRefresh(true);
        // A pull only flags the refresh and reloads. Loading more does nothing, since the list has
        // no paging.
        safety_listview.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                isUserRefresh = true;
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        fencing_count_tv = (TextView) findViewById(R.id.fencing_count_tv);
        safeListViewAdapter = new SafeListViewAdapter(this);
        safety_listview.setAdapter(safeListViewAdapter);
        safety_listview.setOnItemClickListener(this);
        safety_listview.setOnItemLongClickListener(this);
    }

    private void initData() {
        // The progress indicator covers only the fence request. getSilenceTime runs alongside it
        // and updates the list on its own.
        showProgress();
        getSilenceTime();
        networkModel.loadDataFromServer(new SocketRequest(new FencingListParams(userkey, terminal.terminalid), new NetworkListener<FencingListResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(FencingListResult response) {
                hideProgress();
                // The refresh time is stamped locally when the reply arrives, formatted as
                // month-day and hours, minutes and seconds.
                String timeStr = getString(R.string.refresh_time) + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
                if (isUserRefresh) {
                    isUserRefresh = false;
                    safety_listview.onRefreshComplete(timeStr);
                } else {
                    safety_listview.setRefreshTime(timeStr);
                }
                // A non-zero code keeps the previous safeZones, so the list keeps showing its
                // earlier content.
                if (response.code == 0) {
                    safeZones = response.result;
                    processData();
                }
            }
        }));
    }

    /**
     * Rebuilds safeZones in place. It fills the centre and size of each entry, moves code 1
     * (school) entries first and code 2 (home) entries after them, and adds a placeholder when
     * either group is empty. Example: server [A, H] with H of code 2 becomes [H, A], then [school
     * placeholder, H, A].
     */
    private void processData() {
        ArrayList<FencingListResult.Data> schoolFences = new ArrayList<>();
        ArrayList<FencingListResult.Data> homeFences = new ArrayList<>();
        for (int i = 0; i < safeZones.size(); i++) {
            FencingListResult.Data data = safeZones.get(i);
            // Circles store "lat,lng,radius" with coordinates as integer micro-degrees; dividing
            // by 1e6 gives degrees, so 22543000 becomes 22.543. The radius is truncated to an int.
            if (data.fencingtype == 1) {
                String[] split = data.fencingdesc.split(",");
                data.centerLat = Double.valueOf(split[0]) / 1e6;
                data.centerLng = Double.valueOf(split[1]) / 1e6;
                data.radius = Double.valueOf(split[2]).intValue();
            } else {
                // Every other type is read as ";"-separated points parsed by MapUtil and needs at
                // least three of them. Only points 0, 1 and 2 are used, as the left-bottom,
                // left-top and right-top corners.
                String[] split = data.fencingdesc.split(";");
                List<LatLng> latLngList = new ArrayList<>();
                for (int j = 0; j < split.length; j++) {
                    LatLng latLng = MapUtil.LatLng(split[j]);
                    latLngList.add(latLng);
                }
                // The centre longitude is the midpoint of the top edge, and the centre latitude is
                // the midpoint of the left edge. For example, longitudes 114.00 and 114.02 give
                // 114.01.
                double lng = (latLngList.get(1).longitude - latLngList.get(2).longitude) / 2;
                data.centerLng = latLngList.get(2).longitude + lng;
                double lat = (latLngList.get(0).latitude - latLngList.get(1).latitude) / 2;
                data.centerLat = latLngList.get(1).latitude + lat;
                LatLng left_top = latLngList.get(1);
                LatLng right_top = latLngList.get(2);

                // Side lengths are rounded to the nearest 10 by dividing by 10, adding 0.5 and
                // truncating: 1234 gives 123.9, so 1230; 1236 gives 124.1, so 1240.
                data.width = (int) (MapUtil.calculateLineDistance(left_top.latitude, left_top.longitude, right_top.latitude, right_top.longitude) / 10 + 0.5) * 10;
                LatLng left_bottom = latLngList.get(0);
                data.height = (int) (MapUtil.calculateLineDistance(left_top.latitude, left_top.longitude, left_bottom.latitude, left_bottom.longitude) / 10 + 0.5) * 10;
                // Both sides are then capped at 2000 for display.
                data.width = data.width > 2000 ? 2000 : data.width;
                data.height = data.height > 2000 ? 2000 : data.height;
            }
            // Entries with any other code are left in place, so they end up after the school and
            // home groups.
            if (data.fencingcode == 1) {
                schoolFences.add(data);
            } else if (data.fencingcode == 2) {
                homeFences.add(data);
            }
        }
        // The placeholder is marked semiFinished, so the adapter shows a prompt instead of an
        // address and a long press will not offer to delete it. No description is set, and tapping
        // it opens the editor with a 500 radius circle.
        if (homeFences.size() == 0) {
            FencingListResult.Data homePlaceholder = new FencingListResult.Data();
            homePlaceholder.fencingname = getString(R.string.fence_home);
            homePlaceholder.semiFinished = true;
            homePlaceholder.fencingtype = 1;
            homePlaceholder.radius = 500;
            homePlaceholder.fencingcode = 2;
            safeZones.add(0, homePlaceholder);
        } else {
            // Home entries move to the front first, so the later school step can put school
            // entries ahead of them.
            safeZones.removeAll(homeFences);
            safeZones.addAll(0, homeFences);
        }
        // In old man and pet modes no school entry or placeholder is moved or added.
        if (appDefault.isOldManMode()||appDefault.isPetMode()){


        }else{
            if (schoolFences.size() == 0) {
            FencingListResult.Data schoolPlaceholder = new FencingListResult.Data();
            schoolPlaceholder.fencingname = getString(R.string.fence_school);
            schoolPlaceholder.semiFinished = true;
            schoolPlaceholder.fencingtype = 1;
            schoolPlaceholder.radius = 500;
            schoolPlaceholder.fencingcode = 1;
            safeZones.add(0, schoolPlaceholder);
        } else {
            safeZones.removeAll(schoolFences);
            safeZones.addAll(0, schoolFences);
        }

        }

        // Product-specific fence limit
        int count;
        // The counter is a fixed limit minus all rows, placeholders included. With the limit of 5,
        // a school placeholder, one home fence and one other fence leave 2.
        if (!"ACME-ALPHA".equals("") && !"ACME-BETA".equals("") && !"ACME-GAMMA".equals("") && !"ACME-DELTA".equals("") && !"ACME-EPSILON".equals("")) {
            count = 5 - safeZones.size();
        } else {
            count = 10 - safeZones.size();
        }


        // At zero or below, the add button is hidden but keeps its space, and the counter shows 0
        // rather than a negative number.
        if (count > 0) {
            add_fengcing_btn.setVisibility(View.VISIBLE);
            fencing_count_tv.setText(count + "");
        } else {
            add_fengcing_btn.setVisibility(View.INVISIBLE);
            fencing_count_tv.setText("0");
        }
        safeListViewAdapter.notifyDataSetChanged();
        // Runs one reverse-geocode per entry, placeholders included; each one fills its row's
        // address when it completes.
        for (final FencingListResult.Data data : safeZones) {
            getAddressResult(data);
        }
    }

    /**
     * Looks up the address for the entry's computed centre and stores it on the entry, so the
     * redraw shows it in that row. Each subscription is kept for onDestroy.
     */
    private void getAddressResult(final FencingListResult.Data data) {
        Subscription subscription = gMapGeocodeModel.getAddress(data.centerLat, data.centerLng).subscribe(new Action1<String>() {
            @Override
            public void call(String address) {
                data.address = address;
                safeListViewAdapter.notifyDataSetChanged();
            }
        });
        compositeSubscription.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Dropping all geocode subscriptions stops late callbacks from touching the adapter of a
        // destroyed screen.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.add_fengcing_btn:
                // A new fence starts as a 500 radius circle with a default name; no fencingcode is
                // set here.
                FencingListResult.Data data = new FencingListResult.Data();
                data.fencingname = getString(R.string.fence_area);

                data.fencingtype = 1;
                data.radius = 500;
                Intent intent = new Intent(this, FencingEditActivity_.class);
                intent.putExtra("terminalid", terminal.terminalid);
                intent.putExtra("userterminalid", terminal.userterminalid);
                intent.putExtra("fencing", data);
                // Request code 10086 pairs with the 10087 result checked in onActivityResult,
                // which triggers a reload.
                startActivityForResult(intent, 10086);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item positions are one ahead of safeZones indices, so position 1 opens the first entry.
        FencingListResult.Data data = safeZones.get(position - 1);
        Intent intent = new Intent(this, FencingEditActivity_.class);
        intent.putExtra("terminalid", terminal.terminalid);
        intent.putExtra("userterminalid", terminal.userterminalid);
        // School entries get silenceTimes filled once, laid out as [begin1, end1, begin2, end2,
        // id1, id2]. When the server has no periods, a default pair of times is used and both ids
        // stay null.
        if (data.fencingcode == 1 && data.silenceTimes == null) {
            if (silence == null || silence.size() == 0) {
                if ("ACME-ZETA".equals("")) {
                    data.silenceTimes = new String[]{"00:00", "00:00", "00:00", "00:00", null, null};
                } else {
                    data.silenceTimes = new String[]{"08:00", "12:00", "13:00", "17:00", null, null};
                }
            } else {
                // With only one period, slots 0, 1 and 4 are filled and the second pair stays
                // null.
                data.silenceTimes = new String[6];
                if (silence.size() > 0) {
                    QuerySilenceResult.Data first = silence.get(0);
                    data.silenceTimes[0] = first.begintime;
                    data.silenceTimes[1] = first.endtime;
                    data.silenceTimes[4] = first.silenceid;
                }
                if (silence.size() > 1) {
                    QuerySilenceResult.Data last = silence.get(1);
                    data.silenceTimes[2] = last.begintime;
                    data.silenceTimes[3] = last.endtime;
                    data.silenceTimes[5] = last.silenceid;
                }
            }


        }

        intent.putExtra("fencing", data);
        startActivityForResult(intent, 10086);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FencingListResult.Data data = safeZones.get(position - 1);
        // Placeholders cannot be deleted. A long press on them is still consumed by returning
        // true, so no item click follows.
        if (data.semiFinished == false) {
            // Deleting a school fence also removes its silence periods.
            boolean deleteSilence = data.fencingcode == 1;
            new DeleteFencingDialog(this, data.relationId, deleteSilence).show();
        }
        return true;
    }

    /**
     * Sends one delete per stored silence period with no listener, so the results are not checked
     * and the fence delete is sent without waiting for them.
     */
    private void deleteSilence() {
        if (silence == null) {
            return;
        }
        for (int i = 0; i < silence.size(); i++) {
            QuerySilenceResult.Data data = silence.get(i);
            networkModel.loadDataFromServer(new SocketRequest(new DeleteSilenceParams(userkey, userid, terminal.terminalid, data.silenceid), null));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 10087 result from the editor reloads; other results, such as backing out, leave
        // the list as it is.
        if (requestCode == 10086 && resultCode == 10087) {
            initData();
        }
    }

    /**
     * Confirm dialog for one fence. It holds the server relationId to delete and whether the
     * device's silence periods are deleted with it.
     */
    private class DeleteFencingDialog extends Dialog {
        String relationId;
        boolean deleteSilence;

        public DeleteFencingDialog(Context context, String relationId, boolean deleteSilence) {
            super(context);
            this.relationId = relationId;
            this.deleteSilence = deleteSilence;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_cancelterminal);
            setDialogAttributes();
            initDialogView();
        }

        /**
         * Centres the dialog at the screen width minus 30 dp, with a transparent window
         * background.
         */
        public void setDialogAttributes() {
            Window dialogWindow = this.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            //取得窗口属性
            dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //窗口的宽度
            lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        public void initDialogView() {

            TextView myTerminal = (TextView) this.findViewById(R.id.myTerminal);
            myTerminal.setText(getString(R.string.delete));
            TextView dialog_msg_tv = (TextView) this.findViewById(R.id.dialog_msg_tv);
            dialog_msg_tv.setText(getString(R.string.confirm_delete));

            // Both buttons act on touch release. Returning false lets the touch carry on to the
            // view's normal handling.
            findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The dialog closes before the requests go out. The progress shown here is
                        // hidden by the reload on success, or directly on failure.
                        dismiss();
                        showProgress();
                        if (deleteSilence) {
                            deleteSilence();
                        }
                        DeleteFencingParams deleteFencingParams = new DeleteFencingParams(userkey, relationId);
                        networkModel.loadDataFromServer(new SocketRequest(deleteFencingParams, new NetworkListener<BasicResult>() {
                            @Override
                            public void onError(VolleyError error) {
                                hideProgress();
                                PromptUtil.toast(getContext(), R.string.app_no_connection);
                            }

                            @Override
                            public void onSuccess(BasicResult response) {
                                // On success, initData shows progress again and reloads the whole
                                // list, which drops the deleted entry.
                                if (response.code == 0) {
                                    PromptUtil.toast(getContext(), R.string.delete_success);
                                    initData();
                                } else {
                                    hideProgress();
                                }
                            }
                        }));

                    }
                    return false;
                }
            });
            findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                DeleteFencingDialog.this.dismiss();
                            }
                            return false;
                        }
                    }

            );

        }
    }

    /**
     * Binds safeZones rows. Each bind sets the icon, margin, visibility and texts again, because
     * recycled rows keep values from earlier entries.
     */
    public class SafeListViewAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private final int dp30;
        private final int dp40;

        public SafeListViewAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
            // Pixel sizes are computed once for the info line's top margin: 30 dp for school rows
            // and 40 dp for all others.
            dp30 = DensityUtil.dip2px(context, 30);
            dp40 = DensityUtil.dip2px(context, 40);
        }

        @Override
        public int getCount() {
            // Zero rows until the first successful load sets safeZones.
            return safeZones == null ? 0 : safeZones.size();

        }

        @Override
        public Object getItem(int position) {
            return safeZones.get(position);

        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.safetylist_item, null);
                holder.safetylist_item_title = (TextView) convertView.findViewById(R.id.safetylist_item_title);
                holder.safetylist_item_info = (TextView) convertView.findViewById(R.id.safetylist_item_info);
                holder.safetylist_item_rect = (TextView) convertView.findViewById(R.id.safetylist_item_rect);
                holder.safetylist_item_imageview = convertView.findViewById(R.id.safetylist_item_imageview);
                holder.silent_time_tv = (TextView) convertView.findViewById(R.id.silent_time_tv);
                holder.edit_button = (Button) convertView.findViewById(R.id.right_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FencingListResult.Data fence = safeZones.get(position);

            holder.safetylist_item_title.setText(fence.fencingname);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.safetylist_item_info.getLayoutParams();
            // School rows show the silence summary and place the info line higher to make room for
            // it. When silenceStr is still null, the text view keeps whatever it had.
            if (fence.fencingcode == 1) {
                holder.safetylist_item_imageview.setBackgroundResource(R.drawable.fencing_default_school);
                layoutParams.topMargin = dp30;
                if (silenceStr != null) {
                    holder.silent_time_tv.setText(silenceStr);
                }
                holder.silent_time_tv.setVisibility(View.VISIBLE);
            } else if (fence.fencingcode == 2) {
                holder.safetylist_item_imageview.setBackgroundResource(R.drawable.fencing_default_home);
                layoutParams.topMargin = dp40;
                holder.silent_time_tv.setVisibility(View.INVISIBLE);
            } else {
                holder.safetylist_item_imageview.setBackgroundResource(R.drawable.safezoom_icon);
                layoutParams.topMargin = dp40;
                holder.silent_time_tv.setVisibility(View.INVISIBLE);
            }
            // Setting the params back requests a layout, so the changed margin takes effect.
            holder.safetylist_item_info.setLayoutParams(layoutParams);
            // Placeholders show a prompt built around their name instead of an address and a size.
            if (fence.semiFinished == true) {
                String source = getString(R.string.set_pre_content) + " " + fence.fencingname + " " + getString(R.string.set_last_content);
                holder.safetylist_item_info.setText(source);
                holder.safetylist_item_rect.setText("");
            } else {
                holder.safetylist_item_info.setText(fence.address);
                // Circles show the diameter, so a radius of 500 gives 1000m. Rectangles show width
                // and height, and any other type shows a polygon label.
                if (fence.fencingtype == 1) {
                    String source = getString(R.string.diameter) + fence.radius * 2 + "m";
                    holder.safetylist_item_rect.setText(source);
                } else if (fence.fencingtype == 2) {
                    String source = getString(R.string.length) + fence.width + "m," + getString(R.string.width) + fence.height + "m";
                    holder.safetylist_item_rect.setText(source);
                } else {
                    holder.safetylist_item_rect.setText(getString(R.string.polygon));
                }
            }
            // The listener is replaced on every bind, so a recycled button always opens the entry
            // for the current position. Unlike item clicks, adapter positions need no offset.
            holder.edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FencingListResult.Data data = safeZones.get(position);
                    Intent intent = new Intent(FencingActivity.this, FencingEditActivity_.class);
                    intent.putExtra("terminalid", terminal.terminalid);
                    intent.putExtra("userterminalid", terminal.userterminalid);
                    // Fills silenceTimes the same way as onItemClick. The result is stored on the
                    // entry, so it is computed once per loaded list.
                    if (data.fencingcode == 1 && data.silenceTimes == null) {
                        if (silence == null || silence.size() == 0) {
                            if ("ACME-ZETA".equals("")) {
                                data.silenceTimes = new String[]{"00:00", "00:00", "00:00", "00:00", null, null};
                            } else {
                                data.silenceTimes = new String[]{"08:00", "12:00", "13:00", "17:00", null, null};
                            }
                        } else {
                            data.silenceTimes = new String[6];
                            if (silence.size() > 0) {
                                QuerySilenceResult.Data first = silence.get(0);
                                data.silenceTimes[0] = first.begintime;
                                data.silenceTimes[1] = first.endtime;
                                data.silenceTimes[4] = first.silenceid;
                            }
                            if (silence.size() > 1) {
                                QuerySilenceResult.Data last = silence.get(1);
                                data.silenceTimes[2] = last.begintime;
                                data.silenceTimes[3] = last.endtime;
                                data.silenceTimes[5] = last.silenceid;
                            }
                        }
                    }
                    intent.putExtra("fencing", data);
                    startActivityForResult(intent, 10086);
                }
            });

            return convertView;

        }

        /**
         * Caches the row's views in the tag, so recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {

            public TextView safetylist_item_title;
            public TextView safetylist_item_info;
            public TextView silent_time_tv;
            public TextView safetylist_item_rect;
            public View safetylist_item_imageview;

            public Button edit_button;

        }

    }
}
