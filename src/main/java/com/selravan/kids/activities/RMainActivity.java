/*
 * Runs the main screen for the user's registered terminals: a Google map with the selected
 * terminal's latest position, its step count, an unread badge, and buttons that open chat,
 * dialing, settings, family and heart-rate screens. bindData reads the terminal list from stored
 * user defaults and builds parallel TerminalDefault and UserTerminalDefault arrays. changeTerminal
 * then makes one index the current selection and re-subscribes to LocationFencingModel for that
 * terminal. Position and address updates arrive through Rx subscriptions, step counts through
 * PedometerPresenter, and server events through EventBus StringMessage codes handled in
 * onEventMainThread. Monitor results come back through monitorHandler into handleMessage, onStart
 * and onStop start and stop the background models, and onDestroy releases subscriptions and stops
 * HeartService.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.component.DBUtils;
import com.selravan.kids.component.HeartService;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.Presenter;
import com.selravan.kids.mvp.authphone.AuthPhoneDelegate;
import com.selravan.kids.mvp.authphone.AuthPhoneDelegateImpl;
import com.selravan.kids.mvp.delterminal.DeleteTerminalDelegate;
import com.selravan.kids.mvp.delterminal.DeleteTerminalDelegateImpl;
import com.selravan.kids.mvp.map.BitmapHolder;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapPresenter;
import com.selravan.kids.mvp.pedometer.IPedometerView;
import com.selravan.kids.mvp.pedometer.PedometerPresenter;
import com.selravan.kids.mvp.reai.LocationFencingModel;
import com.selravan.kids.mvp.reai.TerminalHeaderAdapter;
import com.selravan.kids.mvp.reai.TerminalListView;
import com.selravan.kids.mvp.silent.DefaultSilentDelegate;
import com.selravan.kids.mvp.silent.SilentDelegate;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SetMonitorRunnable;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.request.UpdateUserTerminalInfoParams;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.Phone;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.UserReadResult;
import com.selravan.kids.view.CurrentInfoView;
import com.selravan.kids.view.FreshView;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.RecyclerItemClickListener;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.DialPhoneDialog;
import com.selravan.kids.view.dialog.DialPhoneNumberCallBack;
import com.selravan.kids.view.dialog.MonitorDialog;
import com.selravan.kids.view.dialog.MyPromptDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import common.utils.LanguageUtil;
import common.utils.NetUtil;
import common.utils.PermissionUtils;
import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@EActivity(R.layout.activity_main)
public class RMainActivity extends BaseActivity implements OnMapReadyCallback, IPedometerView
{
    /**
     * Runs once the annotated views are injected. The order matters: the presenters, delegates and
     * models must exist before bindData, because bindData and changeTerminal call into them
     * straight away.
     */
    @AfterViews
    void setupViews() {

        // The map arrives later in onMapReady. Until then googleMap is null, and every map call in
        // this class checks for that.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // Creates an empty marker file named PushFlag in the app's private files directory if it
        // is missing. A failed create is only printed and does not stop startup.
        File file = new File(getApplicationContext().getFilesDir(),"PushFlag");
        if(!file.exists())
        {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        checkPermission();

        PushManager.getInstance().initialize(getApplicationContext(), null);
        // Starts HeartService with the action "start". onDestroy stops the same service.
        Intent it = new Intent(this, HeartService.class);
        it.setAction("start");
        startService(it);
        // pedometerPresenter must be created before bindData, which passes the terminal list to
        // startPedo.
        networkModel = new NetworkModel();
        pedometerPresenter = new PedometerPresenter(this);
        pedometerPresenter.attachView(this);
        deleteTerminalDelegate = new DeleteTerminalDelegateImpl(this);
        silentDelegate = new DefaultSilentDelegate();
        locationFencingModel = new LocationFencingModel();
        // Listens for position updates from every terminal. The handler below drops any update
        // whose terminalid differs from the selected terminal, so only the terminal on screen
        // moves the map.
        locationAddressSubscription = locationFencingModel.addressChange().subscribe(new Action1 <LocationResult.Data>()
        {
            @Override
            public void call(LocationResult.Data location) {
                if(selectedTerminal!=null && selectedTerminal.terminalid.equals(location.terminalid))
                {
                    // Takes the four characters at indexes 8 to 11 of the datetime, for example
                    // "0930". It inserts the hour label at index 2 and the minute label at index
                    // 5, so with one-character labels the result reads "09", label, "30", label.
                    String time = new StringBuilder(location.datetime.substring(8,12)).insert(2,getString(R.string.main_hour)).insert(5,getString(R.string.main_minute)).toString();
                    current_info_view.showTime_batteryinfo(time,location.battery,location.batteryBar);
                    // Coordinates arrive as integers scaled by one million; for example 22543100 /
                    // 1e6 gives 22.5431 degrees.
                    showLocation(new LatLng(location.googleLat/1e6,location.googleLng/1e6));
                }
            }
        });

        // Loads a bundled font from assets just for the step counter.
        Typeface mTypeface=Typeface.createFromAsset(getAssets(),"fonts/123.ttf");
        pedometer_tv.setTypeface(mTypeface);

        bindData();
        // The isRegistered check avoids registering this activity twice with the default EventBus,
        // which would otherwise deliver each StringMessage more than once.
        EventBus eventBus = EventBus.getDefault();
		if(!eventBus.isRegistered(this)){
			eventBus.register(this);
		}

        // Collects the geocoding subscriptions made in getAddress so that onDestroy can cancel any
        // lookup still pending.
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * Rebuilds all terminal state from AppDefault and UserDefault. It runs at startup, after a
     * successful refresh and on event "21".
     */
    private void bindData() {
        appDefault = new AppDefault();
        userDefault = new UserDefault(appDefault.getUserid());
        mTerminals = userDefault.getTerminals();
        pedometerPresenter.startPedo(mTerminals);
        // init must run before initTerminalHeaders, because getImages reads the per-terminal
        // arrays that init fills.
        if (mTerminals != null && !mTerminals.isEmpty()) {
            init();
            initTerminalHeaders();
            deleteTerminalDelegate.setTerminals(mTerminals);
        }else {
            // No terminals are stored: the code clears the selection, step count, map and header
            // list, shows the default header icon, and opens the add-terminal flow.
            selectedTerminal = null;
            pedometer_tv.setText("0");
            if (mTerminals != null)mTerminals.clear();
            if(googleMap!=null) {
                googleMap.clear();
                current_info_view.hideAllMessage();
            }
            addTerminal();
            if (adapter != null) {
                pedometer_ll.setVisibility(View.INVISIBLE);
                terminal_name_tv.setText("");
                adapter.changeImages(null);
                adapter.notifyDataSetChanged();
            }
            header_iv.setImageURI(ImageUriFactory.getResUri(R.drawable.reai_terminal_icon));

            if(locationFencingsubscription!=null && !locationFencingsubscription.isUnsubscribed())
            {
                locationFencingsubscription.unsubscribe();
            }
            if(locationAddressSubscription!=null && locationAddressSubscription.isUnsubscribed())
            {
                locationAddressSubscription.unsubscribe();
            }

        }
    }

	/**
	 * Fills mTerminalDefaults and mUserTerminalDefaults in the same order as mTerminals, so one
	 * index addresses the same terminal in all three. changeTerminal and getImages depend on that
	 * alignment.
	 */
	private void init() {
		int size = mTerminals.size();
		mTerminalDefaults = new TerminalDefault[size];
		mUserTerminalDefaults = new UserTerminalDefault[size];
		for (int i = 0; i < size; i++) {
			TerminallistResult.Terminal terminal = mTerminals.get(i);

			mTerminalDefaults[i] = new TerminalDefault(terminal.terminalid);
			mUserTerminalDefaults[i] = new UserTerminalDefault(terminal.userterminalid);
            // Refreshes this terminal's unread counts, which setupRedPoint later sums for the
            // badge.
            DBUtils.queryMsgCount(this,terminal);
		}
	}

	/**
	 * Rebuilds the header icon list and selects a terminal, then asks MapPresenter to sync time
	 * for it. The adapter and its listeners are created only on the first call; later calls reuse
	 * them.
	 */
	private void initTerminalHeaders() {
        imageList = getImages();
		if(adapter ==null) {
            adapter = new TerminalHeaderAdapter(getLayoutInflater(), imageList);
            terminal_list.setItemCount(imageList.size());
            terminal_list.setAdapter(adapter);

            // The all-terminals button is hidden while the list is open, and it comes back when
            // the list hides itself.
            terminal_list.setTerminalListHideListener(new TerminalListView.TerminalListHideListener() {
                public void hide() {
                    all_terminals_btn.setVisibility(View.VISIBLE);
                }
            });

            terminal_list.setOnItemClickListener(new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    terminal_list.hide();
                    // the list leaves out the selected terminal
                    if(position>=selectedPosition)
                    {
                        // For example, with three terminals and selectedPosition 1, the list shows
                        // terminals 0 and 2. Tapping row 1 becomes position 2, while row 0 stays
                        // 0.
                        position++;
                    }
                    changeTerminal(position);

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });

            terminal_list.setOnAddTerminalListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the list's add control closes the list and starts the same add flow
                    // that the add_iv button uses.
                    terminal_list.hide(); addTerminal();
                }
            });

            // On first setup the first terminal is always selected.
            changeTerminal(0);
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(0).terminalid);
        }else {
            // On later calls the current selection is kept while it still fits. For example, with
            // selectedPosition 2 and a list shrunk to two icons, 2 - 1 = 1 < 2, so the first
            // terminal is selected instead.
            terminal_list.setItemCount(imageList.size());
            adapter.changeImages(imageList);
            if(imageList.size()-1<selectedPosition) {
                changeTerminal(0);
                MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(0).terminalid);
            }
            else {
                changeTerminal(selectedPosition);
                MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(selectedPosition).terminalid);
            }
        }
    }

	/**
	 * Makes the terminal at position the current one. It resets the map and info panel, loads that
	 * terminal's config, switches between the pet layout and the other layout, and re-subscribes
	 * to its location stream.
	 */
	private void changeTerminal(int position) {
		// Positions outside the terminal list are ignored silently, so callers such as event "19"
		// can pass a stale index without crashing.
		if (position < 0 || position >= mTerminals.size()) return;
        if(googleMap!=null)googleMap.clear();
        current_info_view.hideAllMessage();
        adapter.setSelectedItem(position);
        selectedPosition = position;
		// These reads rely on the arrays from init having the same indexes as mTerminals.
		mCurrentTerminalDefault = mTerminalDefaults[position];
		mCurrentUserTerminalDefault = mUserTerminalDefaults[position];
        selectedTerminal = mTerminals.get(position);
		TerminalConfigResult.Data config = mCurrentTerminalDefault.getConfig();
        // The heart-rate button shows only when the config's heart_rate flag is 1.
        heart_rate_btn_iv.setVisibility(config.heart_rate==1? View.VISIBLE:View.INVISIBLE);
        // Sets the running mode from the terminal's imei. The isPetMode check right after depends
        // on this call having run first.
        appDefault.setRunningMode(mCurrentTerminalDefault.getConfig().imei);
		if(appDefault.isPetMode()) {
            pet_mode_ll.setVisibility(View.VISIBLE);
            old_child_mode_ll.setVisibility(View.GONE);
            // In the pet layout the dial button appears only when the config's make_call flag is
            // 1.
            if(config.make_call==1)
            {
                pet_dial_btn.setVisibility(View.VISIBLE);
            }else {
                pet_dial_btn.setVisibility(View.GONE);
            }
        }
		else {
            pet_mode_ll.setVisibility(View.GONE);
            old_child_mode_ll.setVisibility(View.VISIBLE);
        }

        String terminalName = imageList.get(position).terminalName;
		terminal_name_tv.setText(terminalName);
		header_iv.setImageURI(ImageUriFactory.getFileUri(imageList.get(position).imagePath));

        // The silent delegate follows the selected terminal by its id.
        silentDelegate.changeTerminal(selectedTerminal.terminalid);

        boolean audoLocationMode = TerminalConfig.isAutoLocationMode(config.workmode);
        setupRedPoint();

		// Drops the previous terminal's location stream before subscribing for the new one, so
		// updates from a deselected terminal cannot change the panel.
		if(locationFencingsubscription!=null && !locationFencingsubscription.isUnsubscribed())
		{
			locationFencingsubscription.unsubscribe();
		}

		// Steps show only when the pedometer flag is 1 and the work mode counts as auto location.
		// The cached count for today is used, or "0" when none is stored.
		if(config.pedometer==1 && audoLocationMode)
        {
            pedometer_ll.setVisibility(View.VISIBLE);
            String stepsToday = mCurrentTerminalDefault.getStepsToday();
            if(stepsToday!=null) {
                pedometer_tv.setText(stepsToday);
            }else {
                pedometer_tv.setText("0");
            }
        }
        else {
            pedometer_ll.setVisibility(View.INVISIBLE);
        }

		// In manual work mode the map is cleared and the info panel shows the manual-mode state
		// without waiting for a location event.
		if (!audoLocationMode) {
            if (googleMap != null) googleMap.clear();
            current_info_view.showManualMode();
        }

		// Each emitted mode string decides the panel state. The manual-mode string clears the map;
		// the powered-off string, also a key in the mode maps below, shows power off and hides
		// steps. Any other non-null string is shown as the mode text in place of the address, and
		// null shows the address again.
		locationFencingsubscription = locationFencingModel.locationChange(mCurrentTerminalDefault.getTerminalid()).subscribe(new Action1 <String>()
        {
            @Override
            public void call(String mode) {
                if("手动模式".equals(mode) && selectedTerminal!=null)
                {
                    if(googleMap!=null)googleMap.clear();
                    current_info_view.showManualMode();
                }else if(mode!=null && selectedTerminal!=null){
                    if("已关机".equals(mode)){
                        if(googleMap!=null) googleMap.clear();
                        current_info_view.showPowerOff();
                        pedometer_ll.setVisibility(View.INVISIBLE);
                    }else {
                        current_info_view.showAllinfo();
                        pedometer_ll.setVisibility(config.pedometer==1? View.VISIBLE:View.INVISIBLE);
                        current_info_view.setAddressVisiblity(false);
                        current_info_view.reFreshModeOrAddress(mode);
                    }
                }else {
                    current_info_view.setAddressVisiblity(true);
                }
            }
        });
	}

    /**
     * Each time the screen returns, the selected terminal's time is synced again with
     * MapPresenter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(selectedTerminal!=null) {
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), selectedTerminal.terminalid);
        }
    }

    /**
     * A long press on the name deletes the selected terminal. It goes ahead only when a terminal
     * is selected and the READ_CONTACTS check passes, and it passes the shown name and the
     * config's imei to the delete delegate.
     */
    @LongClick(R.id.terminal_name_tv)
    public void deleteTerminal() {
        if (selectedTerminal != null && PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, DELETE_TERMINAL)) {
            deleteTerminalDelegate.doDelete(selectedTerminal,terminal_name_tv.getText().toString(), mCurrentTerminalDefault.getConfig().imei);
        }
    }

    /**
     * A tap on the name opens terminal info after a CAMERA check. With no terminals it opens the
     * add flow.
     */
    @Click(R.id.terminal_name_tv)
    public void startTerminalInfoActivity() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.CAMERA, TERMINAL_INFO)) {
                startActivityWithTerminal(TerminalInfoActivity_.class, selectedTerminal);
            }
        } else {
            addTerminal();
        }
    }

    /**
     * The settings screen opens either way; it receives the selected terminal only when one
     * exists.
     */
    @Click(R.id.app_setting_btn)
    void startAppSettingActivity() {
        if (selectedTerminal != null) {
            startActivityWithTerminal(AppSettingActivity_.class, selectedTerminal);
        } else
            startActivity(AppSettingActivity_.class);
    }

    @Click(R.id.pedometer_ll)
    void startPedometerActivity() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            startActivityWithTerminal(RPedometerActivity_.class, selectedTerminal);
        } else
            addTerminal();
    }

    /**
     * Both the normal and the pet dial buttons dial the selected terminal's stored number. With no
     * terminals they open the add flow.
     */
    @Click({R.id.dial_btn, R.id.pet_dial_btn})
    void dial() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            QueryUserTerminalInfoResult.Data info = mCurrentUserTerminalDefault.getInfo();
            dial(info);
        } else
            addTerminal();
    }

    @Click({R.id.chat_btn,R.id.pet_chat_btn})
    public void startChatActivity() {
        // The three checks short-circuit, so the storage checks run only after RECORD_AUDIO
        // passes. The action proceeds only when all three pass.
        if (PermissionUtils.CheckPermission(this, Manifest.permission.RECORD_AUDIO, CHAT) && PermissionUtils.CheckPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE) && PermissionUtils.CheckPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE)) {
            if (mTerminals != null && !mTerminals.isEmpty())
                startActivityWithTerminal(ChatActivity.class, selectedTerminal);
            else
                addTerminal();
        }
    }

    @Click({R.id.control_btn, R.id.pet_control_btn})
    public void startTerminalSettingActivity() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, TERMINAL_MANAGE))
                startActivityWithTerminal(TerminalSettingActivity_.class, selectedTerminal);
        } else
            addTerminal();
    }

    @Click(R.id.all_terminals_btn)
    void showAllTerminals() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            all_terminals_btn.setVisibility(View.INVISIBLE);
            terminal_list.show(terminal_name_tv);
        } else
            addTerminal();
    }

    @Click({R.id.all_manage_btn, R.id.pet_manage_btn})
    public void startFamily() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, TERMINAL_MANAGE)) {
                startActivityWithTerminal(FamilyActivity.class, selectedTerminal);
            }
        } else
            addTerminal();
    }

    @Click(R.id.add_iv)
    public void addTerminal() {
        // Every "no terminal" path in this class ends here. The add screen opens only after the
        // CAMERA check passes.
        if (PermissionUtils.CheckPermission(this, Manifest.permission.CAMERA, ADD_TERMINAL)) {
            appDefault.getProducts();
            startActivity(AddWatchCidActivity_.class);
        }
    }

    @Click(R.id.heart_rate_btn_iv)
    void showHeartRate() {
        if (mTerminals != null && !mTerminals.isEmpty())
            startActivityWithTerminal(HeartRateActivity_.class, selectedTerminal);
        else
            addTerminal();
    }


    /**
     * Does nothing unless the stored info has a non-empty mobile number. When the config's monitor
     * flag is 1, a DialPhoneDialog offers a choice first; otherwise the number is dialed directly.
     */
    private void dial(QueryUserTerminalInfoResult.Data info) {
        if (info != null && info.mobile != null && !"".equals(info.mobile)) {
            if (mCurrentTerminalDefault.getConfig().monitor == 1) {
                final String mobile = info.mobile;
                dialPhoneDialog = new DialPhoneDialog(this, mobile, new DialPhoneNumberCallBack() {
                    @Override
                    public void okNumber(String number, boolean isMonitor) {
                        if (isMonitor) {
                            RMainActivity.this.dialPhone(info.areacode, info.mobile);
                            if (dialPhoneDialog != null) {
                                dialPhoneDialog.dismiss();
                            }
                        } else {
                        	RMainActivity.this.dialPhone(info.areacode,info.mobile);
                        }



                    }

                    @Override
                    public void videoCall() {

                    }

                    @Override
                    public void cancle() {
                        if (dialPhoneDialog != null) {
                            dialPhoneDialog.dismiss();
                        }
                    }
                }
                          , 0);
                dialPhoneDialog.show();
            } else {
            	RMainActivity.this.dialPhone(info.areacode,info.mobile);
            }
        }
    }

    /**
     * Builds a tel: URI. A mobile starting with "00" loses those two digits and takes the area
     * code in front, so area code "86" with "00123" gives "tel:+86123". Otherwise a non-empty area
     * code gives "tel:+" plus area code plus mobile, and an empty one gives "tel:" plus mobile.
     */
    private void dialPhone(String areacode, String mobile){
        Uri callUri;
            if (mobile.startsWith("00")){
                String fullNumber = areacode + mobile.substring(2, mobile.length());
                callUri = Uri.parse("tel:+" + fullNumber);
            }else {
                if(areacode.length()>0){
                    callUri = Uri.parse("tel:+" + areacode + mobile);
                }
                else {
                    callUri = Uri.parse("tel:" + mobile);
                }
            }

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
        // failure to start it, for example when no dialer exists, is only printed.
        Intent mIntent = new Intent(Intent.ACTION_DIAL, callUri);

            try{

                startActivity(mIntent);
            }catch(Exception e){
                e.printStackTrace();
            }

    }

    /**
     * Asks the server to set the monitor for the selected terminal on a NetUtil worker. A
     * MonitorDialog shows while it runs, and results come back through monitorHandler into
     * handleMessage. Without a network only a toast is shown.
     */
    void startMonitor(String areaCode, String phoneNum) {
        SetMonitorParams setMonitorParams = new SetMonitorParams(appDefault.getUserkey(), appDefault.getUserid(), selectedTerminal.terminalid, appDefault.getUsername());
        if (NetUtil.checkNet(this)) {
            monitorDialog = new MonitorDialog(this);
            monitorDialog.show();
            NetUtil.execute(new SetMonitorRunnable(monitorHandler, setMonitorParams, new Phone(areaCode,phoneNum)));
        } else {
            PromptUtil.toast(this, R.string.app_no_connection);
        }
    }

    /**
     * Expects msg.obj to be a Phone. Its phonename field is used as the area code, matching
     * startMonitor, which builds the Phone from (areaCode, phoneNum).
     */
    public void monitorOk(Message msg) {
        if (monitorDialog != null) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
        Phone phone = ((Phone) msg.obj);
        dialPhone(phone.phonename,phone.phonenumber);
    }

    public void monitorPowerOff() {
        if (monitorDialog != null) {
            monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
            // Keeps the error text visible for 2000 ms, then message 100 reaches monitorErrorCode,
            // which closes the dialog.
            monitorHandler.sendEmptyMessageDelayed(100, 2000);
        }
    }

    public void monitorError() {
        if (monitorDialog != null) {
            monitorDialog.setErrorMsg(R.string.monitor_failure);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);
        }
    }

    public void monitorErrorCode() {
        if (monitorDialog != null) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
    }

    /**
     * Message codes: 1 means the monitor was set, 2 a failure, 3 the terminal is powered off, and
     * 100 the delayed close after an error. Any other code only reaches the dial-dialog dismissal
     * below.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                monitorOk(msg);
                break;
            case 2:
                monitorError();
                break;
            case 3:
                monitorPowerOff();
                break;
            case 100:
                monitorErrorCode();
                break;
        }
        // After every monitor message, an open DialPhoneDialog is closed.
        if(dialPhoneDialog!=null){
            if(dialPhoneDialog.isShowing()){
                dialPhoneDialog.dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results with the request codes used above (ADD_TERMINAL, CHAT, STORAGE
        // and the rest) to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * On Android 6.0 and later, asks for coarse and fine location at startup. The grant result is
     * ignored here.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean v) {
                        }
                    });

        }
    }


    /**
     * Reloads user context in InitContextIntentService. The result comes back through
     * MyResultReceiver to onReceiveResult, which hides the progress shown here.
     */
    private void refresh() {
        showProgress();
        Intent it = new Intent(this, InitContextIntentService.class);
        it.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
        startService(it);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgress();
        // Only result code 200 counts as success and rebinds every terminal; any other code shows
        // the no-connection toast.
        if (resultCode == 200) {
            bindData();
        } else {
            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
        }
    }

    /**
     * EventBus delivers StringMessage on the main thread. Each msg code selects one action, and
     * codes not listed are ignored.
     */
    public void onEventMainThread(StringMessage message) {
        switch (message.msg) {
            case "1":
                refresh();
                break;
            case "2":
                // Code "2" logs out by clearing the stored user id and key, then replaces this
                // screen with the login screen.
                appDefault.setUserid(null);
                appDefault.setUserkey(null);
                startActivity(LoginActivity.class);
                finish();
                break;
            case "3":
                initTerminalHeaders();
                break;
            case "4":
                initTerminalHeaders();
                break;
            case "6":
            // Codes "5" and "6" recount unread messages for every terminal and refresh the badge.
            case "5": {
                if(mTerminals!=null) {
                    for (TerminallistResult.Terminal terminal : mTerminals) {
                        DBUtils.queryMsgCount(this,terminal);
                    }
                    setupRedPoint();
                }
            }
                break;
            // Code "7" handles an ownership change. It acts only when the OWNERCHANGE table holds
            // messages for this user and terminal; it then shows the transfer dialog, marks the
            // terminal as owned (isowner = 1) and reloads its watchers.
            case "7": {
                TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
                if (terminal != null) {
                    String userid = appDefault.getUserid();
                    int msgCount = DBUtils.getMsgCount(this, userid, terminal.terminalid, MyContentProvider.OWNERCHANGE_URI);
                    if(msgCount>0)
                    {
                        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
                        String name = info.name;
                        showChangeOwnerDialog(name);
                        terminal.isowner = 1;
                        deleteTerminalDelegate.getWatchers(terminal.terminalid);
                    }
                }
            }
            break;
            case "16":
            {
                deleteTerminalDelegate.getWatchers(message.terminalid);
            }
            break;
            // Code "8" shows the first stored kick record for this user and terminal, if any, in a
            // dialog.
            case "8": {

                TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
                if(terminal!=null)
                {
                    ContentResolver contentResolver = getContentResolver();
                    String userid = appDefault.getUserid();
                    QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
                    String name = info.name;
                    List<UserReadResult.KickUser> kickUserList = DBUtils.getKickUserData(contentResolver, userid, terminal.terminalid);
                    showKickUserDialog(kickUserList, name);
                }


            }
            break;
            case "9":
            {
                TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
                if(terminal!=null)
                {
                    // Code "9" marks the terminal as not owned.
                    terminal.isowner = 0;
                }
            }
            break;
            case "11":
                deleteTerminalDelegate.getAllWatchers();
                break;
            // Code "15" clears the pending authorisation for that terminal, if a delegate was ever
            // created.
            case "15": {
                if (authPhoneDelegates != null) {
                    AuthPhoneDelegate apd = authPhoneDelegates.get(message.terminalid);
                    if (apd != null) {
                        apd.clear();
                    }
                }
            }
            break;
            case "14":
                TerminallistResult.Terminal watch = findMyWatch(message.terminalid);
                if(watch!=null)
                {
                    String terminalName = new UserTerminalDefault(watch.userterminalid).getInfo().name;
                    // The delegate map is made lazily, and each terminal id keeps one
                    // AuthPhoneDelegate that is attached once and reused by later "14" and "15"
                    // events. onDestroy detaches all of them.
                    if (authPhoneDelegates == null) {
                        authPhoneDelegates = new SimpleArrayMap<String, AuthPhoneDelegate>();
                    }
                    AuthPhoneDelegate authPhoneDelegate = authPhoneDelegates.get(message.terminalid);
                    if (authPhoneDelegate == null) {
                        authPhoneDelegate = new AuthPhoneDelegateImpl(message.terminalid);
                        authPhoneDelegate.attach(this);
                        authPhoneDelegates.put(message.terminalid, authPhoneDelegate);
                    }
                    authPhoneDelegate.onApplyMessage(appDefault.getUserid(), terminalName);
                }

                break;
            // Codes "12" and "13" report an accepted or a rejected request to follow a terminal.
            case "12":
                showApplyResultDialog(message.terminalid, true);
                break;
            case "13":
                showApplyResultDialog(message.terminalid, false);
                break;
            case "17":
                // Code "17" restarts the location model, but only when the event is for the
                // terminal on screen.
                if(mCurrentTerminalDefault!=null && mCurrentTerminalDefault.getTerminalid().equals(message.terminalid))
                {
                    locationFencingModel.reStart();
                }
                break;
            // Code "19" re-applies the current selection, for example after its config changed.
            case "19":
                changeTerminal(selectedPosition);
                break;
            case "21":
                bindData();
                break;

        }
    }

    /**
     * Linear search by terminal id that returns the first match. It returns null when there are no
     * terminals or none match.
     */
    private TerminallistResult.Terminal findMyWatch(String terminalid){
        if (mTerminals!=null){
            for (TerminallistResult.Terminal terminal : mTerminals) {
                if(terminalid.equals(terminal.terminalid))
                {
                    return terminal;
                }
            }
        }
        return null;
    }

    /**
     * Shows only the first kick record, using its time as the dialog title. An empty list shows
     * nothing. Confirming runs refresh, and the dialog cannot be dismissed with back.
     */
    private void showKickUserDialog(List<UserReadResult.KickUser> kickUserList, String terminalName) {
        if (!kickUserList.isEmpty()) {
            UserReadResult.KickUser kickUser = kickUserList.get(0);
            MyPromptDialog myPromptDialog = new MyPromptDialog(this,
                    kickUser.time,
                    terminalName + " " + getString(R.string.kick_from_memberlist),
                    new CommitDialogCallBack() {

                        @Override
                        public void onCommit() {
                            refresh();
                        }

                        @Override
                        public void onCancel() {}
                    });
            myPromptDialog.setCancelable(false);
            myPromptDialog.show();
        }
    }

    /**
     * A non-cancelable notice about a transfer, with fixed title and text. Neither button has any
     * effect beyond closing it.
     */
    private void showChangeOwnerDialog(String terminalName) {
        MyPromptDialog myPromptDialog = new MyPromptDialog(this,
                getString(R.string.main_Transfer),
                getString(R.string.main_Transfer_info),
                new CommitDialogCallBack() {

                    @Override
                    public void onCommit() {
                    }

                    @Override
                    public void onCancel() {}
                });
        myPromptDialog.setCancelable(false);
        myPromptDialog.show();
    }

    /**
     * Tells the user whether a request to follow terminalid was approved or refused. It then marks
     * the matching unread AUTHPASS rows as read and recounts the badges.
     */
    private void showApplyResultDialog(String terminalid, final boolean pass) {
        String message;
        // Pet terminals in Simplified or Traditional Chinese get inline text. Every other case
        // uses the allow or refuse string resources.
        if(AppDefault.isPetCid(terminalid))
        {
            if(LanguageUtil.isSimpleChineseLanuage()){
                if (pass) {
                    message = "管理员已同意您关注设备";
                } else {
                    message = "管理员已拒绝您关注设备";
                }
            }else if(LanguageUtil.isTraditionalChineseLanuage()){
                if (pass) {
                    message = "管理員已經同意您關注設備";
                } else {
                    message = "管理員已經拒絕您關注設備";
                }
            }else {
                if (pass) {
                    message = getString(R.string.allow_add_watch);
                } else {
                    message = getString(R.string.refused_add_watch);
                }
            }
        }else {
            if (pass) {
                message = getString(R.string.allow_add_watch);
            } else {
                message = getString(R.string.refused_add_watch);
            }
        }

        MyPromptDialog myPromptDialog = new MyPromptDialog(this, getString(R.string.apply_result), message + " " + terminalid, new CommitDialogCallBack() {

            @Override
            public void onCommit() {
                if (pass) {
                    // Confirming refreshes only on approval, so that the newly followed terminal
                    // gets loaded.
                    refresh();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        myPromptDialog.setCancelable(false);
        myPromptDialog.show();
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // Only rows for this imei and user that are still unread (isread = 0) are set to 1.
        getContentResolver().update(MyContentProvider.AUTHPASS_URI, values, "imei = ? and userid = ? and isread = 0", new String[]{terminalid, appDefault.getUserid()});
        if (mTerminals != null) {
            for (TerminallistResult.Terminal terminal : mTerminals) {
                DBUtils.queryMsgCount(this,terminal);
            }
            setupRedPoint();
        }
    }

    /**
     * The badge shows the selected terminal's chat count plus its message count. For example, 80 +
     * 25 = 105, which is shown as "99+"; a total of 0 hides the badge.
     */
    private void setupRedPoint() {
        if (selectedTerminal == null) return;
        int count = selectedTerminal.chatCount + selectedTerminal.msgCount;
        if (count > 0) {
            chat_red_point.setText(count > 99 ? "99+" : String.valueOf(count));
            chat_red_point.setVisibility(View.VISIBLE);
        } else
            chat_red_point.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Undoes what setupViews and the event handlers set up: the EventBus registration, the
     * presenter view, the geocode and location subscriptions, the auth delegates and HeartService.
     * CacheEntry is cleared as well.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        CacheEntry.clear();
        pedometerPresenter.detachView();
        compositeSubscription.unsubscribe();
        stopService(new Intent(this, HeartService.class));
        if (authPhoneDelegates != null) {
            for (int i = 0, size = authPhoneDelegates.size(); i < size; i++) {
                authPhoneDelegates.valueAt(i).detach();
            }
        }

        if(locationFencingsubscription!=null && !locationFencingsubscription.isUnsubscribed())
        {
            locationFencingsubscription.unsubscribe();
        }
        if(locationAddressSubscription!=null && !locationAddressSubscription.isUnsubscribed())
        {
            locationAddressSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Paired with onStop. The pedometer starts only if it is not already running, since bindData
     * may already have started it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        silentDelegate.onStart();
        locationFencingModel.start();
        if(!pedometerPresenter.isRunning())
        pedometerPresenter.startPedo(mTerminals);
    }

    /**
     * Stops the models started in onStart. If the current terminal is not in auto location mode,
     * its config is fetched again so the cached copy stays current.
     */
    @Override
    protected void onStop() {
        pedometerPresenter.onStop();
        deleteTerminalDelegate.onStop();
        silentDelegate.onStop();
        locationFencingModel.stop();
        networkModel.onStop();
        if (mCurrentTerminalDefault != null) {
            String workmode = mCurrentTerminalDefault.getConfig().workmode;
            if (!TerminalConfig.isAutoLocationMode(workmode)) {
                syncConfig(mCurrentTerminalDefault);
            }
        }

        super.onStop();
    }

    /**
     * Requests the terminal config. Only a response with code 0 replaces the cached config; errors
     * and other codes leave it unchanged.
     */
    private void syncConfig(final TerminalDefault terminalDefault) {
        networkModel.loadDataFromServer(new SocketRequest(new TerminalConfigParams(appDefault.getUserkey(), terminalDefault.getTerminalid()), new NetworkListener<TerminalConfigResult>() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(TerminalConfigResult response) {
                if (response.code == 0) {
                    terminalDefault.setConfig(response.result);
                }
            }
        }));
    }

    @Override
    @UiThread
    public void updateStepCount(int count, String imei) {
        if(selectedTerminal==null) return;
        if(selectedTerminal.terminalid.equals(imei))
            pedometer_tv.setText(String.valueOf(count));
    }

    /**
     * Back must be pressed twice within 2000 ms of elapsedRealtime to finish. For example, a press
     * at 10000 ms shows the toast and stores 10000, and a second press at 11500 ms (a gap of 1500)
     * finishes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = SystemClock.elapsedRealtime();
            if ((currentTime - exitTime) > 2000) {
                PromptUtil.toast(getApplicationContext(), R.string.press_to_exit);
                exitTime = currentTime;
            } else {
                finish();
            }
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Detaches every presenter in the array. A null array does nothing.
     */
    private void release(Presenter[] ps) {
        if (ps != null) {
            for (Presenter p : ps) {
                p.detachView();
            }
        }
    }

    /**
     * Sends every field of info for the selected terminal's user-terminal id. The null listener
     * means the response is not handled.
     */
    private void updateTerminalInfo(QueryUserTerminalInfoResult.Data info) {
        UpdateUserTerminalInfoParams params = new UpdateUserTerminalInfoParams(appDefault.getUserkey(), selectedTerminal.userterminalid, info.birthday, info.grade, info.mobile, info.name, info.relation, info.height, info.weight, info.gender, info.pettype, info.areacode);
        networkModel.loadDataFromServer(new SocketRequest(params, null));
    }

    /**
     * Builds one TerminalIcon per terminal, in array order, so list positions match mTerminals.
     * Each header image is chosen from the terminal ids plus the info's gender and pettype.
     */
    private List<TerminalIcon> getImages() {
        List<TerminalIcon> images = new ArrayList<>();
        for (int i = 0; i < mUserTerminalDefaults.length; i++) {
            QueryUserTerminalInfoResult.Data info = mUserTerminalDefaults[i].getInfo();
            String header = ImageUtils.getHeader(this, mTerminalDefaults[i].getTerminalid(), mUserTerminalDefaults[i].getUserterminalid(), info.gender, info.pettype);
            images.add(new TerminalIcon(header, info.name));
        }
        return images;
    }

    /**
     * Keeps the map for later calls and turns off tilt and rotate gestures. A tap on the map opens
     * the full map for the selected terminal, or the add flow when none is selected.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedTerminal != null) {
                    startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
                } else {
                    addTerminal();
                }
            }
        });
    }

    private void showLocation(LatLng latLng) {
        // A position with either coordinate exactly 0.0 is skipped, and the old marker stays in
        // place.
        if (googleMap != null && latLng.longitude != 0.0 && latLng.latitude != 0.0) {
            googleMap.clear();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            getAddress(latLng);
            MarkerOptions markerOptions = new MarkerOptions();
            // The anchor (0.5, 1.0) puts the bottom centre of the icon on the position.
            markerOptions.position(latLng).anchor(0.5f, 1.0f).icon(BitmapHolder.getPetTrackPoint());
            googleMap.addMarker(markerOptions);
        }
    }

    public void getAddress(LatLng latLng) {
        // only the latest lookup may update the address
        final int id = ++addressRequestId;
        Subscription subscription = geocodeModel.getAddress(latLng.latitude, latLng.longitude).subscribe(new Action1<String>() {
            @Override
            public void call(String address) {
                // Example: lookups 3 and 4 are running and 3 answers last. Its address is dropped
                // because addressRequestId is already 4.
                if (id == addressRequestId) {
                    current_info_view.reFreshAddress(address);
                }
            }
        });
        // Adding the subscription here lets onDestroy cancel lookups that have not yet answered.
        compositeSubscription.add(subscription);
    }

    @Click(R.id.terminal_list_mask)
    void hideTerminallist() {
        terminal_list.hide();
    }

    /**
     * Null until onMapReady runs.
     */
    GoogleMap googleMap;
    MapFragment mapFragment;
    @ViewById(R.id.terminal_name_tv) TextView terminal_name_tv;
    @ViewById(R.id.header_iv) SimpleDraweeView header_iv;
    @ViewById(R.id.pedometer_tv) TextView pedometer_tv;
    @ViewById(R.id.all_terminals_btn) View all_terminals_btn;
    @ViewById(R.id.chat_red_point) TextView chat_red_point;
    @ViewById(R.id.terminal_list) TerminalListView terminal_list;
    @ViewById(R.id.chat_tv) TextView chat_tv;
    @ViewById(R.id.dial_tv) TextView dial_tv;
    @ViewById(R.id.control_tv) TextView control_tv;
    @ViewById(R.id.chat_btn) View chat_btn;
    @ViewById(R.id.dial_btn) View dial_btn;
    @ViewById(R.id.control_btn) View control_btn;
    @ViewById(R.id.pet_dial_btn) View pet_dial_btn;
    @ViewById(R.id.old_child_mode_ll) View old_child_mode_ll;
    @ViewById(R.id.heart_rate_btn_iv) FreshView heart_rate_btn_iv;
    @ViewById(R.id.root) View rootView;
    @ViewById(R.id.main_bottom_iv) ImageView main_bottom_iv;
    @ViewById(R.id.main_circle_iv) ImageView main_circle_iv;
    @ViewById(R.id.pedometer_ll) View pedometer_ll;
    @ViewById(R.id.pet_mode_ll) View pet_mode_ll;
    @ViewById(R.id.current_info_view) CurrentInfoView current_info_view;
    @ViewById(R.id.app_setting_btn) View app_setting_btn;

    TerminalHeaderAdapter adapter;
    SilentDelegate silentDelegate;
    DeleteTerminalDelegate deleteTerminalDelegate;
    List<TerminalIcon> imageList;

    /**
     * mTerminals, mTerminalDefaults and mUserTerminalDefaults share indexes. The two mCurrent
     * fields point into the arrays at selectedPosition.
     */
    List<TerminallistResult.Terminal> mTerminals;
    TerminalDefault mCurrentTerminalDefault;

    UserTerminalDefault mCurrentUserTerminalDefault;
    TerminalDefault[] mTerminalDefaults;
    UserTerminalDefault[] mUserTerminalDefaults;

    SimpleArrayMap<String, AuthPhoneDelegate> authPhoneDelegates;
    boolean show_all_terminal = false;
    boolean isOldManMode;

    private MonitorDialog monitorDialog;

    private NetworkModel networkModel;

    /**
     * Handed to SetMonitorRunnable and also used for the delayed message 100. Its messages are
     * handled in handleMessage.
     */
    MyHandler monitorHandler = new MyHandler(this);

    /**
     * Request codes passed to PermissionUtils.CheckPermission that identify which action asked for
     * a permission.
     */
    private static final int ADD_TERMINAL = 0;
    private static final int DELETE_TERMINAL = 1;
    private static final int CHAT = 2;
    private static final int STORAGE = 3;
    private static final int READ_CONTACTS = 4;
    private static final int TERMINAL_INFO = 5;
    private static final int TERMINAL_MANAGE = 6;
    /**
     * Time of the last back press that showed the exit toast, in elapsedRealtime milliseconds.
     */
    private long exitTime = 0;
    UserDefault userDefault;
    AppDefault appDefault;

    private CompositeSubscription compositeSubscription;

    /**
     * locationFencingsubscription follows only the selected terminal and is replaced in
     * changeTerminal; locationAddressSubscription is made once in setupViews.
     */
    Subscription locationFencingsubscription;
    LocationFencingModel locationFencingModel;
    Subscription locationAddressSubscription;

    GMapGeocodeModel geocodeModel = new GMapGeocodeModel();
    /**
     * Raised by each getAddress call so that only the newest answer updates the address.
     */
    int addressRequestId;
    TerminallistResult.Terminal selectedTerminal;
    PedometerPresenter pedometerPresenter;
    /**
     * Index of the current terminal in mTerminals. The terminal list uses it to skip that entry.
     */
    int selectedPosition;

    public RMainActivity() {

    }

    DialPhoneDialog dialPhoneDialog;

    /**
     * Maps location mode strings to background drawables. The powered-off string is one of the
     * keys.
     */
    HashMap<String, Integer> locationModeMap = new HashMap<String, Integer>() {
        {
            put("在坐车", R.drawable.bg_reai_book1_non);
            put("在坐地铁", R.drawable.bg_reai_book1_non);
            put("在室内", R.drawable.bg_reai_book1_non);
            put("在走路", R.drawable.bg_reai_book1_non);
            put("学校", R.drawable.bg_reai_book1_school);
            put("家里", R.drawable.bg_reai_book1_home);
            put("静止", R.drawable.bg_reai_book1_non);
            put("已关机", R.drawable.bg_reai_book1_non);
        }
    };

    /**
     * Maps the same mode strings to display string resources.
     */
    HashMap<String, Integer> locationModeName = new HashMap<String, Integer>() {
        {
            put("在坐车", R.string.by_car);
            put("在坐地铁", R.string.metro);
            put("在室内", R.string.indoor);
            put("在走路", R.string.walk);
            put("学校", R.string.school);
            put("家里", R.string.home);
            put("静止", R.string.sstatic);
            put("已关机", R.string.main_power_off);
        }
    };
}
