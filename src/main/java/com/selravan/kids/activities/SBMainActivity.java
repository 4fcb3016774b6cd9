/*
 * Runs the main screen for a signed-in user's tracked watches. It shows a swipeable header of
 * watch icons, a map with the selected watch's last position, and buttons that open chat,
 * settings, pedometer, heart-rate and calling screens. setupViews starts the map, push, heartbeat
 * service and models, then bindData loads the saved watch list. init builds per-watch
 * TerminalDefault and UserTerminalDefault arrays indexed like mTerminals, and changeTerminal moves
 * every view and subscription to one index. Location, address and step updates come in through Rx
 * subscriptions and the pedometer presenter, and they are applied only when they concern
 * selectedTerminal. EventBus StringMessage codes drive refreshes, dialogs and logout, and
 * monitor-call replies come back as handler messages.
 */
package com.selravan.kids.activities;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selravan.kids.mvp.reai.HeaderAdapter;
import com.selravan.kids.mvp.reai.LocationFencingModel;
import com.selravan.kids.mvp.reai.ShadowTransformer;
import com.selravan.kids.mvp.silent.DefaultSilentDelegate;
import com.selravan.kids.mvp.silent.SilentDelegate;
import com.selravan.kids.mvp.video.CallUpWatchClient;
import com.selravan.kids.mvp.video.VideoCallResult;
import com.selravan.kids.mvp.video.JustalkDelegate;
import com.selravan.kids.mvp.video.Logger;
import com.selravan.kids.mvp.video.MyConstants;
import com.selravan.kids.mvp.video.VideoCallInfoParams;
import com.selravan.kids.mvp.video.VideoCallInfoResult;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SetMonitorRunnable;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.Phone;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.UserReadResult;
import com.selravan.kids.view.HeaderViewPager;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.DialPhoneDialog;
import com.selravan.kids.view.dialog.DialPhoneNumberCallBack;
import com.selravan.kids.view.dialog.MonitorDialog;
import com.selravan.kids.view.dialog.MyPromptDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.igexin.sdk.PushManager;
import com.justalk.cloud.lemon.MtcCli;
import com.tbruyelle.rxpermissions.RxPermissions;

import common.utils.LanguageUtil;
import common.utils.NetUtil;
import common.utils.PermissionUtils;
import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@EActivity(R.layout.activity_sb_main)
public class SBMainActivity extends BaseActivity implements OnMapReadyCallback,IPedometerView {


	@ViewById(R.id.dial_btn)
	View dial_btn;

	@ViewById(R.id.app_setting_btn)
	View app_setting_btn;

	@ViewById(R.id.dial_tv)
	TextView dial_tv;

	@ViewById(R.id.chat_tv)
	TextView chat_tv;

	@ViewById(R.id.control_tv)
	TextView control_tv;

	@ViewById(R.id.chat_btn)
	View chat_btn;

	@ViewById(R.id.control_btn)
	View control_btn;

	@ViewById(R.id.watch_time_tv)
	TextView watch_time_tv;

	@ViewById(R.id.address_tv)
	TextView address_tv;

	@ViewById(R.id.battery_iv)
	ImageView battery_iv;

	@ViewById(R.id.battery_tv)
	TextView battery_tv;

	@ViewById(R.id.viewPager)
	HeaderViewPager viewPager;

	@ViewById(R.id.terminal_name_tv)
	TextView terminal_name_tv;

	@ViewById(R.id.chat_red_point)
	TextView chat_red_point;

	@ViewById(R.id.heart_rate_btn_iv)
	ImageView heart_rate_btn_iv;

	@ViewById(R.id.loc_mode_tv)
	TextView loc_mode_tv;

	@ViewById(R.id.power_off_ll)
	LinearLayout power_off_ll;

	@ViewById(R.id.manual_tv)
	TextView manual_tv;

	@ViewById(R.id.pedometer_ll)
	View pedometer_ll;

	@ViewById(R.id.pedometer_tv)
	TextView pedometer_tv;

	@ViewById(R.id.pet_mode_ll)
	View pet_mode_ll;

	@ViewById(R.id.old_child_mode_ll)
	View old_child_mode_ll;

	@ViewById(R.id.pet_call_btn_rl)
	View pet_call_btn_rl;

	/**
	 * Request codes handed to PermissionUtils.CheckPermission so each permission prompt can be
	 * told apart. ADD_TERMINAL and TERMINAL_INFO ask for CAMERA, DELETE_TERMINAL and
	 * TERMINAL_MANAGE ask for READ_CONTACTS, and CHAT and STORAGE cover the audio and storage
	 * checks of the chat button.
	 */
	private final static int ADD_TERMINAL = 0;
	private final static int DELETE_TERMINAL = 1;
	private final static int CHAT = 2;
	private final static int STORAGE = 3;
	private final static int READ_CONTACTS = 4;
	private final static int TERMINAL_INFO = 5;
	private final static int TERMINAL_MANAGE = 6;

	boolean show_all_terminal = false;

	/**
	 * Watch list read from UserDefault by bindData. When it is null or empty, most click handlers
	 * call addTerminal instead of opening the watch screen.
	 */
	List<TerminallistResult.Terminal> mTerminals;
	/**
	 * The watch currently shown. It is null while no watch is bound, and every async callback
	 * compares incoming terminal ids against it before touching the views.
	 */
	TerminallistResult.Terminal selectedTerminal;

	UserDefault userDefault;
	/**
	 * Index into mTerminals, mTerminalDefaults and mUserTerminalDefaults. It survives bindData, so
	 * a rebuilt header reselects the same index while it is still in range.
	 */
	int selectedPosition;

	private MonitorDialog monitorDialog;

	@ViewById(R.id.root)
	View rootView;

	ProgressDialog dialog;

	MapFragment mapFragment;
	/**
	 * Subscription to locationChange for the selected watch only; changeTerminal replaces it on
	 * every switch.
	 */
	Subscription locationFencingsubscription;
	/**
	 * Subscription to addressChange, opened once in setupViews. It filters on selectedTerminal
	 * itself, so it is not replaced per watch.
	 */
	Subscription locationAddressSubscription;
	HeaderAdapter headerAdapter;
	/**
	 * Reverse-geocodes the watch position into the address_tv text in getAddress.
	 */
	GMapGeocodeModel geocodeModel = new GMapGeocodeModel();

	List<TerminalIcon> imageList;

	private ShadowTransformer shadowTransformer;
	boolean isOldManMode;
	// 守护终端的操作交给Delegate去做
	DeleteTerminalDelegate deleteTerminalDelegate;
	// 静默消息Delegate
	SilentDelegate silentDelegate;
	// 电子围栏model
	LocationFencingModel locationFencingModel;
	AppDefault appDefault;

	// 刷新线程的id号
	int addressRequestId;

	/**
	 * Shared static video state. It is 0 when video_jf is 0 or the service is not bought, and 2
	 * after getVideoCallInfo sees ifbuy "1". Its value is passed into DialPhoneDialog.
	 */
	public static int videoStatus = 0; // 视频通话服务状态
	/**
	 * Set from the selected watch in changeTerminal and used as the peer id by
	 * justalkDelegate.call.
	 */
	public static String videoterminalid = "";
	public static String displayName = "";
	public static String peerDisplayName = "";
	/**
	 * Copied from the selected watch config's video_jf in changeTerminal; 0 also forces
	 * videoStatus to 0.
	 */
	public static int video_jf = 0;
	/**
	 * Sends socket requests for syncConfig and getVideoCallInfo; onStop calls its onStop.
	 */
	private NetworkModel networkModel;
	
	/**
	 * Runs once after view injection and sets up everything the screen needs before the watch data
	 * is bound. Order matters: pedometerPresenter, deleteTerminalDelegate and locationFencingModel
	 * must exist before bindData, because bindData and changeTerminal call into them.
	 */
	@AfterViews
	void setupViews() {
		// 先得到地图
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.map);
		// The map arrives asynchronously in onMapReady. Until then googleMap is null, which is why
		// every map use below checks it first.
		mapFragment.getMapAsync(this);

		// Justalk初始化
		if (MyConstants.VideoCallEnabled) {
			// Video calling is only set up when the MyConstants.VideoCallEnabled switch is on;
			// loginJustTalkCloud and changeTerminal check the same switch.
			JustalkDelegate.initJustTalk(getApplication());
		}

		// Creates an empty PushFlag file in the app's private files directory if it is missing. A
		// failure to create it is only printed and setup continues.
		File pushFlagFile = new File(getApplicationContext().getFilesDir(), "PushFlag");
		if(!pushFlagFile.exists()) {
			try {
				pushFlagFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		//android版本大于等于android 6的话 动态获取权限
		checkPermission();


		// 推送启动
		PushManager.getInstance().initialize(getApplicationContext(), null);

		//心跳服务
		Intent intent = new Intent(this,HeartService.class);
		// The "start" action is what HeartService receives here; onDestroy stops the same service.
		intent.setAction("start");
		startService(intent);

		networkModel = new NetworkModel();
		// 计步功能初始化
		pedometerPresenter = new PedometerPresenter(this);
		// The presenter reports steps back through updateStepCount, which is why this activity
		// implements IPedometerView.
		pedometerPresenter.attachView(this);
		deleteTerminalDelegate = new DeleteTerminalDelegateImpl(this);
		silentDelegate = new DefaultSilentDelegate();

		locationFencingModel = new LocationFencingModel();
		// Every location push for any watch arrives here. Only pushes for selectedTerminal update
		// the time, battery and map, and nothing happens when no watch is selected.
		locationAddressSubscription = locationFencingModel.addressChange()
				.subscribe(new Action1<LocationResult.Data>() {
					@Override
					public void call(LocationResult.Data locationData) {
						if(selectedTerminal==null){
							return ;
						}
                        // datetime characters 8 to 11 are read as four digits. The hour label is
                        // inserted after two digits, then the minute label at index 5. With "0930"
                        // and a one-character hour label "H", this gives "09H30" plus the minute
                        // label. A longer hour label changes where the minute label lands, and a
                        // datetime shorter than 12 characters makes substring throw.
                        if (selectedTerminal.terminalid.equals(locationData.terminalid)) {
                            // 这里接收最新的地址
                            String time = new StringBuilder(locationData.datetime.substring(8, 12))
                                    .insert(2, getString(R.string.main_hour))
                                    .insert(5, getString(R.string.main_minute)).toString();
                            // batteryBar is the step grade and battery is the percentage;
                            // updateCurrentInfo uses the grade first and the percentage only when
                            // the grade is 0 or less.
                            int power = locationData.batteryBar;

                            if(null == mTerminals || mTerminals.size() == 0)
                                return;

                            // 实时更新当前手表的电量
                            updateCurrentInfo(time, locationData.battery,power);
                            // Coordinates arrive as integer millionths of a degree, so 22543100
                            // becomes 22.5431. showLocation ignores a position where either
                            // coordinate is 0.
                            showLocation(new LatLng(locationData.googleLat / 1e6,locationData.googleLng / 1e6));
                        }
					}
				});

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/123.ttf");
        // Only the step counter uses this font, which is loaded from the app's assets.
        pedometer_tv.setTypeface(typeface);

		// Binding happens after the address subscription exists, so a location push that follows
		// the first changeTerminal can already be applied.
		bindData();

		EventBus bus = EventBus.getDefault();
        // Registration is guarded so a second setup never registers twice; onDestroy unregisters.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }

		// getAddress adds every geocode subscription here, and onDestroy unsubscribes them all
		// together.
		compositeSubscription = new CompositeSubscription();
	}

	/**
	 * Reloads the account and watch list from the stored defaults, then either resets the screen
	 * for zero watches or rebuilds the per-watch state and header. The refresh result, event "21",
	 * and setupViews all call it.
	 */
	private void bindData(){
		appDefault = new AppDefault();
		userDefault = new UserDefault(appDefault.getUserid());
		mTerminals = userDefault.getTerminals();

		// The presenter gets the list even when it is null or empty.
		pedometerPresenter.startPedo(mTerminals);

        // Video login is attempted whenever the list is non-null, including an empty list.
        if (mTerminals != null && MyConstants.VideoCallEnabled) {
			loginJustTalkCloud();
		}


		// No watch is bound. This branch clears the selection, map and texts, then sends the user
		// to addTerminal.
		if (mTerminals == null || mTerminals.isEmpty()) {
			selectedTerminal = null;
			pedometer_tv.setText("0");
			if (mTerminals != null)
			mTerminals.clear();
			if (googleMap != null){
				googleMap.clear();
				hideViews();
			}

			hideViews();
			// 没有手表，直接跳转到添加手表界面
			addTerminal();
			// headerAdapter is only non-null if headers were built earlier. A list that has since
			// become empty gets an empty adapter, so the old icons disappear.
			if (headerAdapter != null) {
				pedometer_tv.setVisibility(View.INVISIBLE);
				viewPager.setAdapter(new HeaderAdapter(null));
			}
				
			// The per-watch fencing subscription is dropped so a previous watch's mode updates no
			// longer reach the views.
			if(locationFencingsubscription!=null&&!locationFencingsubscription.isUnsubscribed()){
				locationFencingsubscription.unsubscribe();
			}
			if(locationAddressSubscription!=null&&locationAddressSubscription.isUnsubscribed()){
				locationAddressSubscription.unsubscribe();
			}
			
		}else{
			// init must run before initTerminalHeaders, because getImages and changeTerminal read
			// the arrays that init fills.
			init();
			initTerminalHeaders();
			deleteTerminalDelegate.setTerminals(mTerminals);
		}
	}

	/**
	 * Builds two arrays aligned index for index with mTerminals: config and step data keyed by
	 * terminalid, and user-side info keyed by userterminalid. changeTerminal and getImages depend
	 * on this alignment, so the arrays must be rebuilt whenever mTerminals changes.
	 */
	private void init() {
		int size = mTerminals.size();
		mTerminalDefaults = new TerminalDefault[size];
		mUserTerminalDefaults = new UserTerminalDefault[size];
		for(int i=0;i<size;i++){
			TerminallistResult.Terminal terminal = mTerminals.get(i);
			mTerminalDefaults[i] = new TerminalDefault(terminal.terminalid);
			mUserTerminalDefaults[i] = new UserTerminalDefault(
					terminal.userterminalid);
					// The stored message count is queried for each watch while the arrays are
					// built, before setupRedPoint reads chatCount plus msgCount.
					DBUtils.queryMsgCount(SBMainActivity.this, terminal);
		}
	}

	/**
	 * Rebuilds the header pager from the current arrays, selects a watch and asks the server to
	 * sync time for it. The listener then turns swipes into changeTerminal, taps into the watch
	 * info screen, and long presses into deleteTerminal.
	 */
	private void initTerminalHeaders(){
		imageList = getImages();
		headerAdapter = new HeaderAdapter(imageList);
		shadowTransformer = new ShadowTransformer(viewPager, headerAdapter);
		viewPager.setAdapter(headerAdapter);
		viewPager.setPageTransformer(false, shadowTransformer);
				
		// Falls back to index 0 when the list shrank below the saved selection. With three
		// watches, selectedPosition 2 and one watch deleted, size - 1 is 1, and 1 < 2 selects
		// watch 0.
		if (imageList.size() - 1 < selectedPosition) {
			changeTerminal(0);
			MapPresenter.syncTime(appDefault.getUserkey(),
					appDefault.getUserid(), mTerminals.get(0).terminalid);
			viewPager.setCurrentItem(0);
		} else {
			changeTerminal(selectedPosition);
			MapPresenter.syncTime(appDefault.getUserkey(),
					appDefault.getUserid(),
					mTerminals.get(selectedPosition).terminalid);
			viewPager.setCurrentItem(selectedPosition);
		}
		shadowTransformer
				.setListener(new ShadowTransformer.SelectedTerminalChangeListener() {
					@Override
					public void onChange(int position) {
						changeTerminal(position);
					}

					@Override
					public void onClick(int position) {
						if(selectedTerminal!=null){
							startActivityWithTerminal(
									TerminalInfoActivity_.class, selectedTerminal);
						}
					}

					@Override
					public void onLongClick(int position) {
						deleteTerminal();
					}
				});
	}
	
	/**
	 * Switches the whole screen to the watch at position; positions outside mTerminals are
	 * ignored. It clears the map and info views first, then reads that watch's config to decide
	 * which layout, buttons and step counter to show. Finally it resubscribes to location mode
	 * changes for that watch only.
	 */
	private void changeTerminal(int position){
		if(position<0||position>=mTerminals.size()){
			return ;
		}
		if(googleMap!=null){
			googleMap.clear();
		}
		
		hideViews();
		selectedPosition = position;
		// Both current defaults come from the same index as selectedTerminal, so the three always
		// describe the same watch.
		mCurrentTerminalDefault = mTerminalDefaults[position];
		mCurrentUserTerminalDefault = mUserTerminalDefaults[position];		
		selectedTerminal = mTerminals.get(position);
		// This config drives the heart-rate button, the pet/child layout, the call button and the
		// step counter below.
		TerminalConfigResult.Data config = mCurrentTerminalDefault.getConfig();

		if (MyConstants.VideoCallEnabled) {
			videoterminalid = mTerminals.get(position).videoterminalid;
			video_jf = mCurrentTerminalDefault.getConfig().video_jf;

			if (video_jf == 0){
				videoStatus = 0;
			}
			// The display names are replaced only when both already hold non-empty text; while
			// either is empty they are left unchanged.
			if (!displayName.equals("") && !peerDisplayName.equals("")) {
				displayName = mCurrentUserTerminalDefault.getInfo().relation;
				peerDisplayName = mCurrentUserTerminalDefault.getInfo().name;
			}
		}

		//显示or隐藏心率按钮
		heart_rate_btn_iv.setVisibility(config.heart_rate==1?View.VISIBLE:View.GONE);

		String workmode = config.workmode;

		// The running mode is set from this watch's imei before isPetMode is read, so the layout
		// choice follows the newly selected watch.
		appDefault.setRunningMode(mCurrentTerminalDefault.getConfig().imei);
		if (appDefault.isPetMode()) {
			pet_mode_ll.setVisibility(View.VISIBLE);
			old_child_mode_ll.setVisibility(View.GONE);
			if (config.make_call == 1) {
				pet_call_btn_rl.setVisibility(View.VISIBLE);
			} else {
				pet_call_btn_rl.setVisibility(View.GONE);
			}
		} else {
			pet_mode_ll.setVisibility(View.GONE);
			old_child_mode_ll.setVisibility(View.VISIBLE);
		}

		// The name comes from imageList at the same index, so imageList must stay aligned with
		// mTerminals.
		String name = imageList.get(position).terminalName;

		terminal_name_tv.setText(name);

		silentDelegate.changeTerminal(selectedTerminal.terminalid);
		boolean isAutoMode = TerminalConfig.isAutoLocationMode(workmode);
		setupRedPoint();
		// The previous watch's subscription is dropped first so its mode strings cannot overwrite
		// this watch's views.
		if(locationFencingsubscription!=null&&!locationFencingsubscription.isUnsubscribed()){
			locationFencingsubscription.unsubscribe();
		}
		
		// Steps are shown only when the watch has the pedometer feature (1) and is in auto
		// location mode. Otherwise the counter is hidden, and the cached count, or "0" when none
		// is stored, is shown otherwise.
		if(config.pedometer!=1 || !isAutoMode){
			pedometer_ll.setVisibility(View.GONE);
		}
		else{
			pedometer_ll.setVisibility(View.VISIBLE);
			String step = mCurrentTerminalDefault.getStepsToday();
			if (step != null) {
				pedometer_tv.setText(step);
			}else{
				pedometer_tv.setText("0");
			}
		}

		if(!isAutoMode){
			if(googleMap!=null){
				googleMap.clear();
			}
			// Type 2 shows manual_tv; type 1, for a watch that is off, shows power_off_ll instead.
			hideAllViews(2);
		}
		
		// Subscribes to location mode changes for this watch's terminal id. The callback reads
		// config captured at switch time, so a later config change reaches it only through another
		// changeTerminal, for example event "19".
		locationFencingsubscription = locationFencingModel.locationChange(
		mCurrentTerminalDefault.getTerminalid()).subscribe(new Action1<String>() {
			@Override
			public void call(String mode) {
				// The string tested here switches to the manual_tv layout. A null, or no selected
				// watch, restores all views. The power-off string switches to the power_off_ll
				// layout, and any other value is shown as the address.
				if("手动模式".equals(mode) && selectedTerminal!=null){
					if(googleMap!=null){
						googleMap.clear();
					}
					hideAllViews(2);
				}else  if(mode == null || selectedTerminal==null){
					showAllViews();
					return ;
				}else if("已关机".equals(mode)){
					if(googleMap!=null){
						googleMap.clear();
					}
					hideAllViews(1);
					pedometer_ll.setVisibility(View.GONE);
				}else{
					// Any other string is treated as an address: the info views return, and the
					// step counter follows the captured config.
					showAllViews();
					pedometer_ll
							.setVisibility(config.pedometer == 1 ? View.VISIBLE
									: View.GONE);
                    address_tv.setText(mode);
				}
			}
		});
	}

	
	/**
	 * Current entries taken from the two arrays below at selectedPosition; they are null until the
	 * first changeTerminal.
	 */
	TerminalDefault mCurrentTerminalDefault;
	UserTerminalDefault mCurrentUserTerminalDefault;
	TerminalDefault[] mTerminalDefaults;
	UserTerminalDefault[] mUserTerminalDefaults;

	/**
	 * Each return to the screen asks the server to sync time for the shown watch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(selectedTerminal!=null){
			MapPresenter.syncTime(appDefault.getUserkey(),
					     appDefault.getUserid(),
					     selectedTerminal.terminalid);
		}
		
	}

	/**
	 * Long press on the address starts deletion of the shown watch. It needs READ_CONTACTS; when
	 * CheckPermission returns false nothing more happens here, and the permission result is
	 * forwarded by onRequestPermissionsResult.
	 */
	@LongClick(R.id.address_tv)
	public void deleteTerminal(){
		if(selectedTerminal!=null){
			if(PermissionUtils.CheckPermission(
					this, 
					"android.permission.READ_CONTACTS", 
					DELETE_TERMINAL)){
				deleteTerminalDelegate.doDelete(selectedTerminal,
					terminal_name_tv.getText().toString(),
					mCurrentTerminalDefault.getConfig().imei);
			}
		}
	}
	
	/**
	 * Tapping the address opens the watch info screen after the CAMERA check, or the add-watch
	 * flow when no watch is bound.
	 */
	@Click(R.id.address_tv)
	public void startTerminalInfoActivity() {
		if (mTerminals == null || mTerminals.isEmpty()) {
			addTerminal();
		} else {
			if(PermissionUtils.CheckPermission(
					this, 
					"android.permission.CAMERA", 
					TERMINAL_INFO)){
				startActivityWithTerminal(TerminalInfoActivity_.class, selectedTerminal);
			}
		}
	}

	@Click(R.id.app_setting_btn)
	void startAppSettingActivity() {
		if (selectedTerminal != null) {
			startActivityWithTerminal(AppSettingActivity_.class, selectedTerminal);
		} else {
			startActivity(AppSettingActivity_.class);
		}
	}

	@Click(R.id.pedometer_ll)
	void startPedometerActivity() {
		if (mTerminals == null || mTerminals.isEmpty()) {
			// 没有手表，直接跳转到添加手表界面
			addTerminal();
		} else {
			startActivityWithTerminal(RPedometerActivity_.class, selectedTerminal);
		}
	}
	
	/**
	 * The child-mode dial button and the pet-mode call button share this handler and both dial the
	 * selected watch's stored mobile.
	 */
	@Click({R.id.dial_btn,R.id.pet_call_btn_rl})
	void dial() {
		if (mTerminals == null || mTerminals.isEmpty()) {
			addTerminal();
		} else {
			QueryUserTerminalInfoResult.Data info = mCurrentUserTerminalDefault.getInfo();
			dial(info);
		}
	}

	/**
	 * Opening chat needs all three permissions. The && short-circuits, so the first check that
	 * returns false stops the rest and nothing opens. The empty-list check comes only after the
	 * permissions pass.
	 */
	@Click({R.id.chat_btn,R.id.chat_tv})
	public void startChatActivity() {
		if(PermissionUtils.CheckPermission(
				this, 
				"android.permission.RECORD_AUDIO",
				CHAT)
				&& PermissionUtils.CheckPermission(
						    this, 
							"android.permission.READ_EXTERNAL_STORAGE", 
							STORAGE)
						&& PermissionUtils.CheckPermission(
								this, 
								"android.permission.WRITE_EXTERNAL_STORAGE", 
								STORAGE)){
			if (mTerminals == null || mTerminals.isEmpty()) {
				addTerminal();
			} else {
				startActivityWithTerminal(ChatActivity.class, selectedTerminal);
			}
		}
	}

	@Click({R.id.control_btn,R.id.control_tv})
	public void startTerminalSettingActivity() {
		if (mTerminals == null || mTerminals.isEmpty()) {
			addTerminal();
		} else {
			if(PermissionUtils.CheckPermission(
					     this, 
					     "android.permission.READ_CONTACTS", 
					     TERMINAL_MANAGE)){
				startActivityWithTerminal(TerminalSettingActivity_.class, selectedTerminal);
			}
		}
	}

	@Click({R.id.family_btn,R.id.family_tv})
	public void startFamily() {
		if (mTerminals == null || mTerminals.isEmpty()) {
			addTerminal();
		} else {
			if(PermissionUtils.CheckPermission(
				     this, 
				     "android.permission.READ_CONTACTS", 
				     TERMINAL_MANAGE)){
				startActivityWithTerminal(FamilyActivity.class, selectedTerminal);
			}
		}
	}
	
	/**
	 * Adding a watch requires CAMERA. getProducts is called on appDefault before
	 * AddWatchCidActivity_ starts.
	 */
	@Click(R.id.add_terminal)
	public void addTerminal() {
        if (PermissionUtils.CheckPermission(
                this,
                "android.permission.CAMERA",
                ADD_TERMINAL)) {
            appDefault.getProducts();
            startActivity(AddWatchCidActivity_.class);
        }
	}
	
	@Click(R.id.heart_rate_btn_iv)
	void showHeartRate(){
		if (mTerminals == null || mTerminals.isEmpty()) {
			addTerminal();
		} else {
			startActivityWithTerminal(HeartRateActivity_.class, selectedTerminal);
		}
	}

	/**
	 * Does nothing when the watch has no mobile number. When the watch config's monitor is 1, it
	 * takes the video path (a server lookup, then the dialog) when video is enabled, or the choice
	 * dialog directly. Otherwise it goes straight to the phone dialer.
	 */
	private void dial(QueryUserTerminalInfoResult.Data info) {
		if (info != null && info.mobile != null && !"".equals(info.mobile)) {
			if (mCurrentTerminalDefault.getConfig().monitor == 1) {
				if(MyConstants.VideoCallEnabled){
					getVideoCallInfo(info);
				}else{
					showDialPhoneDialog(info);
				}
			} else {
				dialPhone(info.areacode, info.mobile);
			}
		}
	}

	/**
	 * 弹出拨号、监听或视频通话的选择对话框
	 */
	private void showDialPhoneDialog(final QueryUserTerminalInfoResult.Data info) {
		// With isDial true, the dialog dials and closes at once. With isDial false, monitoring
		// starts and the dialog stays open until handleMessage closes it on the monitor reply. The
		// video choice closes it before startVideoCall runs.
		dialPhoneDialog = new DialPhoneDialog(this, info.mobile, new DialPhoneNumberCallBack() {

						@Override
						public void okNumber(String number,boolean isDial) {
							if (isDial) {
								dialPhone(info.areacode, info.mobile);
								if (dialPhoneDialog != null) {
									dialPhoneDialog.dismiss();
								}
							} else {
								startMonitor(info.areacode, info.mobile);
							}
						}

						@Override
						public void videoCall() {
							if (dialPhoneDialog != null) {
								dialPhoneDialog.dismiss();
							}
							startVideoCall();
						}

						@Override
						public void cancle() {
							if (dialPhoneDialog != null) {
								dialPhoneDialog.dismiss();
							}
						}
					}, videoStatus);
		
		dialPhoneDialog.show();
	}
	
	/**
	 * Kept as a field so the callbacks and handleMessage can dismiss the dialog that is currently
	 * open.
	 */
	DialPhoneDialog dialPhoneDialog;

	/**
	 * 直接拨打的电话
	 */
	private void dialPhone(String areacode, String mobile) {
		// Builds a tel: Uri. A mobile starting with "00" loses those two digits and gets the area
		// code and "+" in front. Otherwise any non-empty area code gives "+"+areacode+mobile,
		// since both inner branches build the same Uri. Only an empty area code leaves a plain
		// number. Example: areacode "1" and mobile "12345678" give "tel:+112345678". A null
		// areacode or mobile throws.
		Uri uri = null;
		if (mobile.startsWith("00")) {
			String fullNumber = areacode
					+ mobile.substring(2, mobile.length());
			uri = Uri.parse("tel:+" + fullNumber);
		} else {
			if (mobile.length() > 5 && areacode.length() > 0) {
				uri = Uri.parse("tel:+" + areacode + mobile);
			} else {
				if (areacode.length() > 0) {
					uri = Uri.parse("tel:+" + areacode + mobile);
				} else {
					uri = Uri.parse("tel:" + mobile);
				}
			}
		}
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed. A
		// failure to start it, such as no dialer app, is only printed.
		Intent tellPhone = new Intent("android.intent.action.DIAL", uri);
		try {
			startActivity(tellPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听
	 */
	void startMonitor(String areaCode,String mobile){
		// Asks the server to set up monitoring for the selected watch and shows MonitorDialog
		// while waiting. SetMonitorRunnable reports to monitorHandler, and the outcome codes are
		// handled in handleMessage. Without a network, only a toast is shown.
		SetMonitorParams params = new SetMonitorParams(appDefault.getUserkey(),
				appDefault.getUserid(), selectedTerminal.terminalid,appDefault.getUsername());
		if (NetUtil.checkNet(this)) {
			monitorDialog = new MonitorDialog(this);
			monitorDialog.show();
			NetUtil.execute(new SetMonitorRunnable(monitorHandler, params,new Phone(areaCode,mobile)));
		} else {
			PromptUtil.toast(this, R.string.app_no_connection);
		}
	}
	
	MyHandler monitorHandler = new MyHandler(SBMainActivity.this);

	/**
	 * Success path (message 1): the Phone in msg.obj carries the area code in phonename and the
	 * number in phonenumber, which go to dialPhone in that order.
	 */
	public void monitorOk(Message msg) {
		if(monitorDialog!=null){
			monitorDialog.dismiss();
			monitorDialog = null;
		}
		Phone phone = (Phone)msg.obj;
		dialPhone(phone.phonename,phone.phonenumber);
	}

	/**
	 * Power-off path (message 3): shows the error in the still-open dialog, then message 100 two
	 * seconds later closes it through monitorErrorCode.
	 */
	public void monitorPowerOff() {
		if(monitorDialog!=null){
			monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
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
		if(monitorDialog!=null){
			monitorDialog.dismiss();
			monitorDialog = null;
		}
	}

	/**
	 * Routes monitor outcomes by what: 1 dial, 2 error, 3 power off, 100 close the monitor dialog.
	 * Whatever the code, an open DialPhoneDialog is closed afterwards.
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
		default:
			break;
		}

		if (dialPhoneDialog != null && dialPhoneDialog.isShowing()) {
			dialPhoneDialog.dismiss();
		}
	}

	/**
	 * 回调了
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Requests the location permissions on Android 6 and later; the result is not acted on here.
	 */
	private void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			RxPermissions.getInstance(this).request("android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION")
					.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
					}
				});
		}
	}

	/**
	 * Reloads the account data through InitContextIntentService. Its result comes back to
	 * onReceiveResult via MyResultReceiver, and the progress shown here is hidden there.
	 */
	private void refresh() {
		showProgress();
		Intent intent = new Intent(this, InitContextIntentService.class);
		intent.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
		startService(intent);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		hideProgress();
		if (resultCode == 200) {
			bindData();
		}else {
			PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
		}
	}
	
	/**
	 * Handles app-wide string codes posted on EventBus, on the main thread. For example, "1"
	 * refreshes, "2" clears the session and returns to login, "3" and "4" rebuild headers, "5" and
	 * "6" recount unread messages, and "7" to "9" handle owner changes and kicks. "12" to "15"
	 * handle join requests and results, "17" restarts fencing, "19" reapplies the current watch,
	 * and "21" rebinds. Codes not listed are ignored.
	 */
	public void onEventMainThread(StringMessage message){
        switch (message.msg){
			case "1":
				refresh();
				break;
			case "2":
				// User id and key are cleared before LoginActivity starts and this screen
				// finishes, so stored data no longer points at the signed-out account.
				appDefault.setUserid(null);
				appDefault.setUserkey(null);
				// 账号被T了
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
			case "5":
				if (mTerminals != null) {
					for (TerminallistResult.Terminal terminal : mTerminals) {
						DBUtils.queryMsgCount(SBMainActivity.this, terminal);
					}
					setupRedPoint();
				}
				break;
			case "7":{
				// An owner change is shown only if stored owner-change rows exist for this user
				// and watch. The local terminal is then marked as owned (isowner 1) and its
				// watchers are reloaded.
				TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
				if(terminal!=null){
					int count = DBUtils.getMsgCount(SBMainActivity.this,
							appDefault.getUserid(), 
							terminal.terminalid, 
							MyContentProvider.OWNERCHANGE_URI);
					if(count>0){
						UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
						String name = userTerminalDefault.getInfo().name;
						showChangeOwnerDialog(name);
						terminal.isowner = 1;
						deleteTerminalDelegate.getWatchers(terminal.terminalid);
					}
				}
				break;
			}
			case "16":
				deleteTerminalDelegate.getWatchers(message.terminalid);
				break;
			case "8":{
				// Shows a kick notice for this watch built from the stored kick rows;
				// showKickUserDialog uses only the first row.
				TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
				if(terminal!=null){
					ContentResolver contentResolver = getContentResolver();
					String userId = appDefault.getUserid();
					UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
					String name = userTerminalDefault.getInfo().name;
					List<UserReadResult.KickUser> kickUsers = DBUtils.getKickUserData(contentResolver,
							userId,
							terminal.terminalid);
					showKickUserDialog(kickUsers,name);
				}
			break;	
			}
			case "9":{
				TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
				if(terminal!=null){
					terminal.isowner = 0;
				}
				break;
			}
			case "11":
				deleteTerminalDelegate.getAllWatchers();
				break;
			case "15":
				if(authPhoneDelegates!=null){
					AuthPhoneDelegate delegate = authPhoneDelegates.get(message.terminalid);
					if(delegate!=null){
						delegate.clear();
					}
				}
				break;
			case "14":{
				TerminallistResult.Terminal terminal = findMyWatch(message.terminalid);
				if(terminal!=null){
					UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
					String name = userTerminalDefault.getInfo().name;
					// One AuthPhoneDelegate is created lazily per terminal id and reused for later
					// join requests. Code "15" clears it, and onDestroy detaches every delegate.
					if(authPhoneDelegates==null){
						authPhoneDelegates = new SimpleArrayMap<String,AuthPhoneDelegate>();
					}
					AuthPhoneDelegate delegate = authPhoneDelegates.get(message.terminalid);
					if(delegate==null){
						delegate = new AuthPhoneDelegateImpl(message.terminalid);
						delegate.attach(this);
						authPhoneDelegates.put(message.terminalid, delegate);
					}
					delegate.onApplyMessage(appDefault.getUserid(), name);
				}
				break;
			}
			case "12":
				// 同意添加成功
				showApplyResultDialog(message.terminalid,true);
				break;
			case "13":
				// 添加申请被拒绝
				showApplyResultDialog(message.terminalid,false);
				break;
			case "17":
					// Fencing restarts only when the event is for the watch currently shown.
					if(mCurrentTerminalDefault!=null){
						if(mCurrentTerminalDefault.getTerminalid().equals(message.terminalid)){
							// 通知电子围栏开始工作
							locationFencingModel.reStart();
						}
					}
					break;
                case "19":
                    changeTerminal(selectedPosition);
                    break;
				case "21":
                    bindData();
                    break;
			case "22":
				break;
		}
	}

	/**
	 * Linear search of mTerminals by terminal id. It returns null when the list is null or has no
	 * match; a null terminalId throws.
	 */
	private TerminallistResult.Terminal findMyWatch(String terminalId){
		if(mTerminals!=null){
			for(TerminallistResult.Terminal terminal:mTerminals){
				if(terminalId.equals(terminal.terminalid)){
					return terminal;
				}
			}
		}
		return null;
	}

	/**
	 * Shows a non-cancelable notice for the first kick row only, using its time as the title.
	 * Confirming refreshes the account data so the kicked watch drops out of the list.
	 */
	private void showKickUserDialog(List<UserReadResult.KickUser> kickUsers,String name){
		if (!kickUsers.isEmpty()) {
			UserReadResult.KickUser kickUser = kickUsers.get(0);
			MyPromptDialog dialog = new MyPromptDialog(SBMainActivity.this, 
					kickUser.time,
					name+" "+
					getString(R.string.kick_from_memberlist),
					new CommitDialogCallBack() {
						@Override
						public void onCommit() {
							refresh();
						}
						@Override
						public void onCancel() {
						}
					});
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * Non-cancelable notice with both buttons doing nothing beyond closing it; the name argument
	 * is not shown in the text.
	 */
	private void showChangeOwnerDialog(String name){
		MyPromptDialog dialog = new MyPromptDialog(SBMainActivity.this, 
				getString(R.string.main_Transfer),
				getString(R.string.main_Transfer_info),
				new CommitDialogCallBack() {
					@Override
					public void onCommit() {
					}
					@Override
					public void onCancel() {
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Tells the user whether a request to follow a watch was accepted. Pet ids in Simplified or
	 * Traditional Chinese get fixed texts; everything else uses string resources. Only an accepted
	 * request refreshes on confirm. The stored AUTHPASS rows for this imei and user are marked
	 * read, and the unread badge is recounted.
	 */
	private void showApplyResultDialog(final String imei,
			                          final boolean pass){
		String message;
		if(AppDefault.isPetCid(imei)){
			if(LanguageUtil.isSimpleChineseLanuage()){
				if(pass){
					message = "管理员已同意您关注设备";
				}else{
					message = "管理员已拒绝您关注设备";
				}
			}else if(LanguageUtil.isTraditionalChineseLanuage()){
				if(pass){
					message = "管理員已經同意您關注設備";
				}else{
					message = "管理員已經拒絕您關注設備";
				}
			}else{
				if (pass) {
					message = getString(R.string.allow_add_watch);
				} else {
					message = getString(R.string.refused_add_watch);
				}
			}
		}else{
			if(pass){
				message = getString(R.string.allow_add_watch);
			}else{
				message = getString(R.string.refused_add_watch);
			}
		}
		MyPromptDialog dialog = new MyPromptDialog(
				SBMainActivity.this, 
				getString(R.string.apply_result),
				message+" "+imei,
				new CommitDialogCallBack() {

					@Override
					public void onCommit() {
						if(pass){
							refresh();
						}
					}

					@Override
					public void onCancel() {

					}
				});
		dialog.setCancelable(false);
		dialog.show();
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		// The update only touches rows still unread (isread = 0), so repeat calls change nothing
		// further.
		getContentResolver().update(
				MyContentProvider.AUTHPASS_URI,
				values,
				"imei = ? and userid = ? and isread = 0",
				new String[]{
				  imei,
				  appDefault.getUserid()});
		
		if (mTerminals != null) {
			for (TerminallistResult.Terminal terminal : mTerminals) {
				DBUtils.queryMsgCount(this, terminal);
			}
			setupRedPoint();
		}
	}
	
	/**
	 * Badge total is chatCount plus msgCount of the shown watch. For example, 60 + 45 = 105 shows
	 * "99+", 7 shows "7", and 0 hides the badge while keeping its space (INVISIBLE).
	 */
	private void setupRedPoint() {
		if (selectedTerminal == null) {
			return;
		}
		int count = selectedTerminal.chatCount + selectedTerminal.msgCount;
		if (count > 0) {
			chat_red_point.setText(count > 99 ? "99+" : String.valueOf(count));
			chat_red_point.setVisibility(View.VISIBLE);
		} else {
			chat_red_point.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Teardown undoes setupViews: bus, cache, presenter, subscriptions, the heartbeat service and
	 * auth delegates. super.onDestroy runs last, after everything this screen started has been
	 * released.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		CacheEntry.clear();
		pedometerPresenter.detachView();
		compositeSubscription.unsubscribe();
		stopService(new Intent(this, HeartService.class));

		if(authPhoneDelegates!=null){
			int size = authPhoneDelegates.size();
			for(int i=0;i<size;i++){
				authPhoneDelegates.valueAt(i).detach();
			}
		}

		if(locationFencingsubscription!=null && !locationFencingsubscription.isUnsubscribed()){
			locationFencingsubscription.unsubscribe();
		}
		if(locationAddressSubscription!=null && !locationAddressSubscription.isUnsubscribed()){
			locationAddressSubscription.unsubscribe();
		}

		super.onDestroy();
	}
	
	SimpleArrayMap<String, AuthPhoneDelegate> authPhoneDelegates;

	@Override
	protected void onStart() {
		super.onStart();
		silentDelegate.onStart();
		// Fencing and silent-message handling run only between onStart and onStop. The pedometer
		// restarts only if onStop halted it.
		locationFencingModel.start();
		if (!pedometerPresenter.isRunning()) {
			pedometerPresenter.startPedo(mTerminals);
		}
	}

	/**
	 * Stops the background models. For a watch that is not in auto location mode, it also
	 * re-fetches its config so the cached TerminalDefault reflects any change made elsewhere.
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
	 * Fetches the watch config and stores it in terminalDefault only when the response code is 0.
	 * Errors and other codes leave the cached config unchanged.
	 */
	private void syncConfig(final TerminalDefault terminalDefault) {
		networkModel.loadDataFromServer(new SocketRequest(
						new TerminalConfigParams(appDefault.getUserkey(),
								terminalDefault.getTerminalid()),
						new NetworkListener<TerminalConfigResult>() {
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
	public void updateStepCount(int stepCount,String terminalId) {
		if(selectedTerminal!=null&&selectedTerminal.terminalid.equals(terminalId)){
			pedometer_tv.setText(String.valueOf(stepCount));
		}
	}

	/**
	 * Time of the last back press, on the elapsedRealtime clock, so it is not affected by
	 * wall-clock changes.
	 */
	private long exitTime = 0;

	PedometerPresenter pedometerPresenter;

	/**
	 * Back must be pressed twice within 2000 ms to finish. A press at 10000 ms shows the toast; a
	 * second at 11500 ms finishes, while one at 12500 ms shows the toast again. Back is always
	 * consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now =  SystemClock.elapsedRealtime();
			if (( now - exitTime) > 2000) {
				PromptUtil.toast(getApplicationContext(), R.string.press_to_exit);
				exitTime = now;
			} else {
				finish();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void release(Presenter[] presenters) {
		if (presenters != null) {
			for (Presenter presenter : presenters) {
				presenter.detachView();
			}
		}
	}

	/**
	 * Builds one icon per watch, index for index with the Default arrays. Each header image comes
	 * from the terminal and user-terminal ids plus gender and pet type, and each name from the
	 * user-side info.
	 */
	private List<TerminalIcon> getImages(){
		List<TerminalIcon> terminalIcons = new ArrayList<>();
		for(int i=0;i<mUserTerminalDefaults.length;i++){
			QueryUserTerminalInfoResult.Data info = mUserTerminalDefaults[i].getInfo();
			String header = ImageUtils.getHeader(this, 
					mTerminalDefaults[i].getTerminalid(), 
					mUserTerminalDefaults[i].getUserterminalid(), 
					info.gender, 
					info.pettype);
			terminalIcons.add(new TerminalIcon(header, info.name));
		}
		return terminalIcons;
	}
	
	GoogleMap googleMap;
	
	/**
	 * Stores the map for showLocation and the clear calls, and turns off tilt and rotate gestures.
	 * Map and marker taps both open the full map for the selected watch, or the add-watch flow
	 * when there is none.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		UiSettings uiSettings = googleMap.getUiSettings();
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if(selectedTerminal!=null){
					startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
				}else{
					addTerminal();
				}
			}
		});
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if(selectedTerminal!=null){
					startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
				}else{
					addTerminal();
				}
				// Returning true consumes the marker tap, so the map's default marker behaviour
				// does not run as well.
				return true;
			}
		});
	}
	
	@Click(R.id.map)
	void goMap(){
		if(selectedTerminal!=null){
			startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
		}else{
			addTerminal();
		}
	}

	/**
	 * Moves the map to the watch at zoom 15 with a single marker, then starts the address lookup.
	 * A position with either coordinate exactly 0 is skipped, so the map keeps its previous state.
	 */
	private void showLocation(LatLng latLng){
		if (googleMap!= null) {
			if (latLng.longitude != 0 && latLng.latitude != 0) {
				googleMap.clear();
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

				getAddress(latLng);

				MarkerOptions markerOptions = new MarkerOptions();
				// Anchor (0.5, 1) puts the bottom centre of the icon on the position.
				markerOptions.position(latLng) // 设置marker的位置
						.anchor(0.5f, 1)
						.icon(BitmapHolder.getPetTrackPoint());

				googleMap.addMarker(markerOptions);
			}
		}
	}

	/**
	 * Each lookup takes the next id, and only the reply whose id is still the latest writes
	 * address_tv. If lookups 4 and 5 are in flight and 4 answers last, its text is dropped. The
	 * subscription joins compositeSubscription so onDestroy can cancel it.
	 */
	public void getAddress(LatLng latLng) {
		final int id = ++addressRequestId;
		Subscription subscription =	geocodeModel.getAddress(latLng.latitude,
				latLng.longitude)
				.subscribe(new Action1<String>() {
					@Override
					public void call(String address) {
						if(id==addressRequestId){
							address_tv.setText(address);
						}
					}
				});
		compositeSubscription.add(subscription);
	}

	private CompositeSubscription compositeSubscription;

	/**
	 * Shows the time, the percentage and a battery icon, and does nothing while no watch is bound.
	 * Grades 1 to 4 pick icons 0 to 3, and any grade above 4 picks icon 4. A grade of 0 or less
	 * falls back to percent thresholds 79, 56, 42 and 35: 60% picks new_battery_3, and 20% picks
	 * new_battery_0.
	 */
	void updateCurrentInfo(String time, int percent,int powerGrade) {
		if( null == mTerminals || mTerminals.isEmpty())
			return ;
		watch_time_tv.setText(time);
		battery_tv.setText(percent + "%");
		battery_tv.setTag(percent+"%");
		battery_iv.setVisibility(View.VISIBLE);
		if( powerGrade > 0 ) {
			switch (powerGrade) {
				case 1:
					battery_iv.setBackgroundResource(R.drawable.new_battery_0);
					break;
				case 2:
					battery_iv.setBackgroundResource(R.drawable.new_battery_1);
					break;
				case 3:
					battery_iv.setBackgroundResource(R.drawable.new_battery_2);
					break;
				case 4:
					battery_iv.setBackgroundResource(R.drawable.new_battery_3);
					break;
				default:
					battery_iv.setBackgroundResource(R.drawable.new_battery_4);
					break;
			}
		}else{

            if (percent >= 79) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_4);
            } else if (percent >= 56) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_3);
            } else if (percent >= 42) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_2);
            } else if ( percent >= 35) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_1);
            } else {
                battery_iv.setBackgroundResource(R.drawable.new_battery_0);
			}
		}

	}
	
	/**
	 * Hides the info views and shows one replacement. Type 1 shows power_off_ll, and any other
	 * value shows manual_tv.
	 */
	void hideAllViews(int type){
	    watch_time_tv.setVisibility(View.GONE);
	    address_tv.setVisibility(View.GONE);
		battery_iv.setVisibility(View.GONE);
		battery_tv.setVisibility(View.GONE);
		loc_mode_tv.setVisibility(View.GONE);
		if (1 == type) {
		    power_off_ll.setVisibility(View.VISIBLE);
		    manual_tv.setVisibility(View.GONE);
		} else {
		    power_off_ll.setVisibility(View.GONE);
		    manual_tv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the same info views as hideAllViews but leaves power_off_ll and manual_tv as they
	 * were, and blanks the watch name.
	 */
	void hideViews() {
		watch_time_tv.setVisibility(View.GONE);
		address_tv.setVisibility(View.GONE);
		battery_iv.setVisibility(View.GONE);
		battery_tv.setVisibility(View.GONE);
		loc_mode_tv.setVisibility(View.GONE);
		terminal_name_tv.setText("");
	}

	void clearWatchInforData(){
		watch_time_tv.setText("");
		address_tv.setText("");
		battery_tv.setText("");
		battery_iv.setVisibility(View.GONE);
	}
	
	/**
	 * Undoes hideAllViews: shows the info views again and hides both replacement layouts, but only
	 * while at least one watch is bound.
	 */
	void showAllViews(){
		if (mTerminals != null && !mTerminals.isEmpty()) {
			watch_time_tv.setVisibility(View.VISIBLE);
			address_tv.setVisibility(View.VISIBLE);
			battery_iv.setVisibility(View.VISIBLE);
			battery_tv.setVisibility(View.VISIBLE);
			loc_mode_tv.setVisibility(View.VISIBLE);
			power_off_ll.setVisibility(View.GONE);
			manual_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * justalk 相关内容
	 */

	private JustalkDelegate justalkDelegate;

	/**
	 * Builds the progress dialog that callUpWatch shows and its callbacks dismiss. It creates the
	 * delegate on the first call only, then logs in.
	 */
	public void loginJustTalkCloud() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.video_calling));
		dialog.setCanceledOnTouchOutside(false);

		if (null == justalkDelegate) {
			justalkDelegate = new JustalkDelegate(justalkLoginCallback, listener);
		}
		
		justalkLogin();
	}
	
	/**
	 * Login is skipped while no video user id is stored; startVideoCall calls this again after a
	 * logout.
	 */
	private void justalkLogin() {
		String userId = appDefault.getVideouserid();
		if (userId != null){
			Logger.i("Justalk 开始登录");
			justalkDelegate.startLogin(userId, "JUSTALK_PASSWORD_PLACEHOLDER", "http:router.justalkcloud.com:8080");
		}
	}
	
	/**
	 * All login callbacks only write to the log, and the auth-required callback does nothing.
	 */
	JustalkDelegate.JustalkLoginCallback justalkLoginCallback = new JustalkDelegate.JustalkLoginCallback() {

		@Override
		public void onLoginSuccess() {
			Logger.i("Justalk 登录成功");
		}

		@Override
		public void onLoginFailed() {
			Logger.i("Justalk 登录失败");
		}

		@Override
		public void onLoginOutOk() {
			Logger.i("Justalk 登出成功");
		}

		@Override
		public void beLoginouted() {
			Logger.i("Justalk 帐号被登出");
		}

		@Override
		public void onLoginAuthRequire(String useId, String password) {

		}

	};

	JustalkDelegate.VideoCallListener listener = new JustalkDelegate.VideoCallListener() {
		@Override
		public void onCallinComing() {
			Logger.i("Justalk 视频呼入");
		}

		@Override
		public void onCallconnected() {
			Logger.i("Justalk 视频接通");
		}

		@Override
		public void onCallFinished() {
			Logger.i("Justalk 视频结束");
		}
	};

	/**
	 * 判断网络，网络登录状态，视频状态等，是否进行视频监听
	 */
	public void startVideoCall() {
		if (!NetUtil.checkNet(this)) {
			Toast.makeText(this, getString(R.string.app_no_connection), Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (MtcCli.Mtc_CliGetState() != 2) {
				Toast.makeText(this, getString(R.string.video_disconnect), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, getString(R.string.video_connect_again), Toast.LENGTH_LONG).show();
				JustalkDelegate.logout();
				justalkLogin();
			} else if (PermissionUtils.checkPermissionAlwaysRequest(this,
					new String[]{ "android.permission.CAMERA",
							"android.permission.RECORD_AUDIO" }, 10)) {
				callUpWatch();
			}
		}
	}

	/**
	 * 视频
	 */
	private void callUpWatch() {
		// Asks the server to wake the selected watch for video, with the progress dialog open
		// until a reply, error or completion.
		dialog.show();
		AppDefault appDefault = new AppDefault();
		String userkey  = appDefault.getUserkey();
		String userid   = appDefault.getUserid();
		String terminalid = selectedTerminal.terminalid;

		CallUpWatchClient client = new CallUpWatchClient(userkey,
				userid,
				terminalid);

		client.callUp()
				.subscribe(new Subscriber<VideoCallResult.Result>() {
							   // Set once the watch has answered; only an end without an answer
							   // is a timeout.
							   private boolean answered;

							   @Override
							   public void onCompleted() {
								   dialog.dismiss();
								   Logger.i("callUpWatch() onCompleted: ");
								   // Completion without any onNext means the watch never replied,
								   // which is shown as a timeout. After a reply, completion only
								   // closes the dialog.
								   if (!answered) {
									   Toast.makeText(SBMainActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
								   }
							   }

							   @Override
							   public void onError(Throwable e) {
								   dialog.dismiss();
								   Toast.makeText(SBMainActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
							   }

							   @Override
							   public void onNext(VideoCallResult.Result result) {
								   answered = true;
								   dialog.dismiss();
								   Logger.i(result.toString());
								   Logger.i("callUpWatch() onNext: ");
								   // An iflogin of 1 starts the video call with the names set in
								   // changeTerminal. Otherwise a state of 2 shows the power-off
								   // toast, and any other result shows nothing.
								   if (result.iflogin == 1) {
									   justalkDelegate.call(videoterminalid, displayName, peerDisplayName, true, null);
								   } else if(result.state == 2){
									   Toast.makeText(SBMainActivity.this, getString(R.string.watch_power_off), Toast.LENGTH_SHORT).show();
								   }
							   }
					})
		;
	}



	/**
	 * Asks the server whether video calling is bought for the selected watch before offering the
	 * choice dialog. ifbuy "1" sets videoStatus to 2, any other value sets 0, and the dialog then
	 * opens with that status. A non-zero code shows the server's desc and code, and the dialog is
	 * not opened.
	 */
	private void getVideoCallInfo(final QueryUserTerminalInfoResult.Data info){
		
		showProgress();
		
		AppDefault appDefault = new AppDefault();
		String userkey  = appDefault.getUserkey();
		String userid   = appDefault.getUserid();
		String terminalid = selectedTerminal.terminalid;
		
		VideoCallInfoParams params = new VideoCallInfoParams(userkey, userid, terminalid);
		networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<VideoCallInfoResult>() {
			@Override
			public void onSuccess(VideoCallInfoResult response) {
				hideProgress();
				Logger.i(response.toString());
				if (response.code != 0) {
					Toast.makeText(SBMainActivity.this, response.desc + " " + response.code, Toast.LENGTH_SHORT).show();
				} else {
					Logger.i("ifbuy = " + response.result.ifbuy);
					if(response.result.ifbuy.equals("1")){
						videoStatus = 2; //已购买
					}else{
						videoStatus = 0; //未购买
					}
					Logger.i("videoStatus = " + videoStatus);
					showDialPhoneDialog(info);
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				Toast.makeText(SBMainActivity.this, "onErrow", Toast.LENGTH_SHORT).show();
				
			}
        }));
	}
}
