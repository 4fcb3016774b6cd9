/*
 * Runs a password reset as a pager of steps, by email or by phone. The first two pages hold each
 * flow's first step. When the server accepts a code request, addSecondPage puts the flow's
 * code-entry page at index 2 and starts a 120-second countdown that handleMessage drives.
 * addThirdPage adds the new-password page at index 3, and a successful reset request adds a done
 * page at index 4. nextPage advances the flow by step number, while resetPwdParams collects the
 * username, country, code and password across the steps and is sent at step 3.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep1Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep2Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep3Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep4Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep1Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep2Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep3Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep4Pager;
import com.selravan.kids.mvp.register.RegisterPagerAdapter;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetValidCodeForResetParams;
import com.selravan.kids.network.socket.request.ResetPwdParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.view.BasePager;
import com.selravan.kids.view.MyViewPager2;

import common.utils.MyLogger;
import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

public class NewGetPassword extends BaseActivity implements View.OnClickListener{
	private View root_view;
	private LinearLayout choose_phone_email_ll;
	private TextView phone_regist_tv,email_regist_tv;
	NetworkModel networkModel;
	private TextView title_bar_name;
	private MyViewPager2 mViewPager;
	/**
	 * Pagers by index: 0 is the email first step and 1 the phone first step, then the chosen
	 * flow's code, new-password and done pages sit at 2, 3 and 4.
	 */
	private List<BasePager> pages;
	private RegisterPagerAdapter adapter;
	private String countryName;
	private String countryCode;
	/**
	 * Built at step 1, given the code at step 2 and the password at step 3, then sent as the reset
	 * request.
	 */
	private ResetPwdParams resetPwdParams;
	/**
	 * -1 when no request is pending; otherwise 1 or 3, the step whose request is in flight, so
	 * nextPage ignores a repeat of that step.
	 */
	private int loadingPage;
	private Button title_next_iv;
	/**
	 * Seconds left on the code countdown; starts at 120 and goes back to 120 when a countdown runs
	 * out or the flow is reset.
	 */
	int lasttime;
	private boolean isResetByPhone = false; // 是否通过电话注册
	/**
	 * Always the opposite of isResetByPhone, since both are set together whenever a tab is tapped.
	 */
	private boolean isResetByEmail = true;
	public static final int PHONE_START_COUNT = 1;
	public static final int EMAIL_START_COUNT = 2;
	/**
	 * Code request built at step 1, kept so getValidCodeAgain can send it again unchanged.
	 */
	GetValidCodeForResetParams params;
	boolean isShowSoftInput;
	public static String ADD_ACT;
	public String MAIN_ACT;
	/**
	 * Carries the countdown ticks; each tick's what value names the flow whose code page at index
	 * 2 is refreshed.
	 */
	MyHandler validcodeHandler = new MyHandler(this);

	@Override
	protected void handleMessage(Message msg) {
		// Each tick lowers lasttime, shows it on the code page at index 2 and schedules the next
		// tick a second later. From 120 the first tick shows 119 and the 120th shows 0; the 121st
		// finds -1, which ends the chain and restores 120.
		switch (msg.what) {
		case PHONE_START_COUNT:
			if (--lasttime >= 0) {
				((NewResetPwdStep2Pager) pages.get(2)).refreshLasttime(lasttime);
				validcodeHandler.sendEmptyMessageDelayed(PHONE_START_COUNT, 1000);
			} else { //到时间了，重置状态
				lasttime = 120;
			}
			break;
		case EMAIL_START_COUNT:
			if (--lasttime >= 0) {
				((NewResetPwdEmailStep2Pager) pages.get(2)).refreshLasttime(lasttime);
				validcodeHandler.sendEmptyMessageDelayed(EMAIL_START_COUNT, 1000);
			} else {
				lasttime = 120;
			}
			break;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_reset_password);
		networkModel = new NetworkModel();
		initView();
		// No request is pending and a full countdown is ready before any step runs.
		loadingPage = -1;
		lasttime = 120;
		MAIN_ACT=getString(R.string.open_app_prefix) + getString(R.string.app_name);
		ADD_ACT=getString(R.string.add_watch);
	}
	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name =  (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.reset_new_pwd));
		phone_regist_tv = (TextView) findViewById(R.id.phone_regist_tv);
		email_regist_tv = (TextView) findViewById(R.id.email_regist_tv);
		title_next_iv = (Button) findViewById(R.id.title_next_iv);
		choose_phone_email_ll = (LinearLayout) findViewById(R.id.choose_phone_email_ll);
		title_next_iv.setOnClickListener(this);
		phone_regist_tv.setOnClickListener(this);
		email_regist_tv.setOnClickListener(this);
		// The email tab starts selected, matching isResetByEmail being true and page 0 being
		// shown.
		phone_regist_tv.setSelected(false);
		email_regist_tv.setSelected(true);

		mViewPager = (MyViewPager2) findViewById(R.id.pager);
		pages = new ArrayList<BasePager>();
		// Only the two first-step pages exist at first; later steps are appended as the flow moves
		// on.
		pages.add(new NewResetPwdEmailStep1Pager(this));
		pages.add(new NewResetPwdStep1Pager(this));
		
		adapter = new RegisterPagerAdapter(pages);
		mViewPager.setAdapter(adapter);
	}
	@Override
	protected void onStop() {
		super.onStop();
		networkModel.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so that no tick refreshes a pager after the screen is gone.
		validcodeHandler.removeMessages(PHONE_START_COUNT);
		validcodeHandler.removeMessages(EMAIL_START_COUNT);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			int currentPage = mViewPager.getCurrentItem();
			// Back from the current flow's first step leaves the screen. From index 3 it opens
			// LoginActivity. Any other page clears all pagers and returns to the current flow's
			// first step, but only when no request is pending.
			if ((isResetByEmail && currentPage == 0)
					|| (isResetByPhone && currentPage == 1)) {
				finish();
			} else
			if (currentPage==3) {
				startActivity(new Intent(this,LoginActivity.class));
				finish();
			}
			else {
				if (loadingPage == -1) {
					validcodeHandler.removeMessages(PHONE_START_COUNT);
					validcodeHandler.removeMessages(EMAIL_START_COUNT);
					lasttime = 120;
					for (int i = 0; i < pages.size(); i++) {
						pages.get(i).clear();
					}
					mViewPager.setCurrentItem(isResetByPhone ? 1 : 0);
					choose_phone_email_ll.setVisibility(View.VISIBLE);
					title_bar_name.setText(getString(R.string.reset_new_pwd));
				}
			}

			break;
		case R.id.email_regist_tv:
			// Switching flows jumps to that flow's first step and clears every pager's input;
			// pages from index 2 on stay until addSecondPage replaces them for the new flow.
			mViewPager.setCurrentItem(0);
			isResetByPhone = false;
			isResetByEmail = true;
			phone_regist_tv.setSelected(false);
			email_regist_tv.setSelected(true);
			for (int i = 0; i < pages.size(); i++) {
				pages.get(i).clear();
			}
			break;
		case R.id.phone_regist_tv:
			mViewPager.setCurrentItem(1);
			isResetByPhone = true;
			isResetByEmail = false;
			phone_regist_tv.setSelected(true);
			email_regist_tv.setSelected(false);
			for (int i = 0; i < pages.size(); i++) {
				pages.get(i).clear();
			}
			break;
		}
	}
	
	public void nextPage(int nextPage,String inputStr) {
		// A repeat call for the step whose request is still in flight is dropped; only steps 1 and
		// 3 ever set loadingPage, so steps 2 and 4 are never blocked.
		if (loadingPage == nextPage)
			return;
		switch (nextPage) {
		case 1:
			if(isResetByPhone){
				// Phone input holds the username and country joined by a colon, and parts 0 and 1
				// fill both requests; the email flow sends an empty country instead.
				String[] split = inputStr.split(":");
				 resetPwdParams = new ResetPwdParams();
				resetPwdParams.setUsername(split[0]);
				resetPwdParams.setCountry(split[1]);
				 params = new GetValidCodeForResetParams(split[0], split[1]);
			}else {
				resetPwdParams = new ResetPwdParams();
				resetPwdParams.setUsername(inputStr);
				params = new GetValidCodeForResetParams(inputStr,"");
			}
			loadingPage = 1;
			networkModel.loadDataFromServer(new SocketRequest(
					params,
					new NetworkListener<BasicResult>() {
						@Override
						public void onError(VolleyError error) {
							// A failed request frees the step and re-enables the current flow's
							// first-step button so the user can try again.
							loadingPage = -1;
							PromptUtil.toast(getApplicationContext(),
									R.string.app_no_connection);
							if(isResetByPhone){
								((NewResetPwdStep1Pager)pages.get(1)).setBtnEnable(true);
							}else {
								((NewResetPwdEmailStep1Pager)pages.get(0)).setBtnEnable(true);
							}
						}

						@Override
						public void onSuccess(BasicResult response) {
							loadingPage = -1;
							// addSecondPage reads the response code to decide between moving on
							// and reporting an unknown account.
							addSecondPage(response);

						}
					}));
			break;
		case 2:
			addThirdPage(inputStr);
			break;
		case 3:
			// The password joins the username, country and code already held in resetPwdParams,
			// and the whole set goes out as the reset request.
			resetPwdParams.setUserpwd(inputStr);
			loadingPage = 3;
			networkModel.loadDataFromServer(new SocketRequest(resetPwdParams,
					new NetworkListener<BasicResult>() {
						@Override
						public void onError(VolleyError error) {
							loadingPage = -1;
							PromptUtil.toast(getApplicationContext(),
									R.string.app_no_connection);
							if(isResetByPhone){
								((NewResetPwdStep3Pager) pages.get(3)).setBtnEnable(true);
							}else {
								((NewResetPwdEmailStep3Pager) pages.get(3)).setBtnEnable(true);
							}
						}

						@Override
						public void onSuccess(BasicResult response) {
							loadingPage = -1;
							if (response.code == 0) {
								// Code 0 means the reset went through; the username, password and
								// country are then set on an AppDefault instance.
								AppDefault appDefault = new AppDefault();
								appDefault.setUsername(resetPwdParams
										.getUsername());
								appDefault.setPassword(resetPwdParams
										.getUserpwd());
								appDefault.setCountry(resetPwdParams.getCountry());
								// A done page of an earlier reset makes way, so index 4 is this one.
								pages.subList(4, pages.size()).clear();
								if(isResetByPhone){
									NewResetPwdStep4Pager donePager = new NewResetPwdStep4Pager(
											NewGetPassword.this);
									donePager.setData(null, resetPwdParams.getUsername(), resetPwdParams.getUserpwd());
									NewGetPassword.this.pages.add(donePager);
								}else {
									NewResetPwdEmailStep4Pager donePager = new NewResetPwdEmailStep4Pager(NewGetPassword.this);
									donePager.setData(null, resetPwdParams.getUsername(), resetPwdParams.getUserpwd());
									NewGetPassword.this.pages.add(donePager);
								}
								
								// The adapter has to learn of the new page before the pager can
								// move to index 4.
								adapter.notifyDataSetChanged();
								mViewPager.setCurrentItem(4);
								title_bar_name.setText(getString(R.string.reset_pwd_success));
							} else { // 6 is a wrong code; any other code failed too, and the step can be sent again
								PromptUtil.toast(getApplicationContext(),
										response.code == 6 ? R.string.validcode_wrong : R.string.try_again_later);
								if(isResetByPhone){
									((NewResetPwdStep3Pager) pages.get(3)).setBtnEnable(true);
								}else {
									((NewResetPwdEmailStep3Pager) pages.get(3)).setBtnEnable(true);
								}
							}
						}
					}));
			break;
		case 4:
			// Step 4 closes the screen and returns result 100 to the caller.
			this.setResult(100);
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result pair 10000 and 10001 is handled; its number and name extras are kept and
		// handed to the phone first-step pager at index 1.
		if (requestCode == 10000 && resultCode == 10001) {
			countryCode = data.getStringExtra("number");
			countryName = data.getStringExtra("name");
			((NewResetPwdStep1Pager) pages.get(1)).onCountryChooded(
					countryName, countryCode);
		}
	}
	/**
	 * 添加第二页 
	 */
	void addSecondPage(BasicResult response){
		// Repeats the reset of loadingPage that the caller already made.
		loadingPage = -1;
		// A non-zero code is reported as the account not existing, and the user stays on the first
		// step, whose button takes taps again.
		if (response.code == 0) {
			MyLogger.kLog().i("手机号码找回密码");
			if(isResetByPhone){
				// A retry reuses the pager already at index 2 instead of adding another. The other
				// flow's pagers from index 2 on, and its countdown, make way for this flow's.
				if (pages.size() < 3 || !(pages.get(2) instanceof NewResetPwdStep2Pager)) {
					validcodeHandler.removeMessages(EMAIL_START_COUNT);
					pages.subList(2, pages.size()).clear();
					pages.add(new NewResetPwdStep2Pager(NewGetPassword.this));
					adapter.notifyDataSetChanged();
				}
				 ((NewResetPwdStep2Pager)pages.get(2)).setUsername(resetPwdParams.getUsername());
				mViewPager.setCurrentItem(2);
				title_bar_name.setText(getString(R.string.input_validcode_title));
				// Starts the countdown at once; with lasttime at 120, the first tick shows 119.
				validcodeHandler.sendEmptyMessage(PHONE_START_COUNT);
			}else{
				MyLogger.kLog().i("邮箱找回密码");
				if (pages.size() < 3 || !(pages.get(2) instanceof NewResetPwdEmailStep2Pager)) {
					validcodeHandler.removeMessages(PHONE_START_COUNT);
					pages.subList(2, pages.size()).clear();
					pages.add(new NewResetPwdEmailStep2Pager(NewGetPassword.this));
					adapter.notifyDataSetChanged();
				}
				 ((NewResetPwdEmailStep2Pager)pages.get(2)).setUsername(resetPwdParams.getUsername());
				mViewPager.setCurrentItem(2);
				title_bar_name.setText(getString(R.string.input_validcode_title));
				validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
			}
		} else {
			PromptUtil.toast(getApplicationContext(),
					R.string.phonenumber_not_exist);
			if(isResetByPhone){
				((NewResetPwdStep1Pager)pages.get(1)).setBtnEnable(true);
			}else {
				((NewResetPwdEmailStep1Pager)pages.get(0)).setBtnEnable(true);
			}
		}
	}
	/**
	 * 添加第三页
	 */
	void addThirdPage(String inputStr){
		if(isResetByPhone){
			// Entering step 3 stops the code countdown, since the code has now been typed in, and
			// the code is stored in resetPwdParams for the reset request.
			validcodeHandler.removeMessages(PHONE_START_COUNT);
			resetPwdParams.setValidcode(inputStr);
			// Index 3 is added only when missing, and later passes of the same flow reuse it.
			if (pages.size() < 4) {
				pages.add(new NewResetPwdStep3Pager(NewGetPassword.this));
				adapter.notifyDataSetChanged();
			}
			mViewPager.setCurrentItem(3);
			title_bar_name.setText(getString(R.string.reset_new_pwd));
		}else {
			validcodeHandler.removeMessages(EMAIL_START_COUNT);
			resetPwdParams.setValidcode(inputStr);
			if (pages.size() < 4) {
				pages.add(new NewResetPwdEmailStep3Pager(NewGetPassword.this));
				adapter.notifyDataSetChanged();
			}
			mViewPager.setCurrentItem(3);
			title_bar_name.setText(getString(R.string.reset_new_pwd));
		}
	}
	/**
	 * Sends the saved step 1 request again; only a success starts a new countdown, and errors are
	 * dropped without a message.
	 */
	public void getValidCodeAgain() {
		if(isResetByPhone){
			networkModel.loadDataFromServer(new SocketRequest(params,
					new NetworkListener<BasicResult>() {

						@Override
						public void onError(VolleyError error) {
						}
						@Override
						public void onSuccess(BasicResult response) {
							validcodeHandler.sendEmptyMessage(PHONE_START_COUNT);
						}

					}));
		} else if (isResetByEmail) {
			networkModel.loadDataFromServer(new SocketRequest(params,
					new NetworkListener<BasicResult>() {

						@Override
						public void onError(VolleyError error) {
						}

						@Override
						public void onSuccess(BasicResult response) {
							validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
						}

					}));
		}
	}
}
