/*
 * Runs a password-reset flow in a pager whose pages are added only as they are reached: step 1
 * (phone and country) at creation, step 2 (verification code) once the server accepts a code
 * request, step 3 (new password) after a code is entered, and step 4 (done) after the reset
 * request succeeds. Each pager calls nextPage with its target index and input, and loadingPage
 * holds the index of any request still in flight. A handler runs a 120-second resend countdown by
 * re-posting START_COUNT to itself every second. Back leaves on step 1, returns the new
 * credentials from step 4, and otherwise resets everything to step 1.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.register.RegisterPagerAdapter;
import com.selravan.kids.mvp.resetpassword.ResetPwdStep1Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdStep2Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdStep3Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdStep4Pager;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetValidCodeForResetParams;
import com.selravan.kids.network.socket.request.ResetPwdParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.view.BasePager;
import com.selravan.kids.view.MyViewPager2;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

public class GetMessageActivity extends BaseActivity implements View.OnClickListener {
	public static final int START_COUNT = 1;

	private TextView title_bar_name;
	private MyViewPager2 mViewPager;
	private List<BasePager> pages;
	private RegisterPagerAdapter adapter;
	private String countryName, countryCode;
	NetworkModel networkModel;
	private View root_view;
	int secondsLeft; // 重新获取验证码
	/**
	 * Holds the target page index of the pending server request; callbacks set it back to -1 on
	 * both error and success.
	 */
	private int loadingPage; // -1表示没有页面在异步请求
	private ResetPwdParams resetPwdParams;

	MyHandler validcodeHandler = new MyHandler(this);
	boolean isShowSoftInput;

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case START_COUNT:
			secondsLeft--;
			if (secondsLeft >= 0) {
				((ResetPwdStep2Pager) pages.get(1)).refreshLasttime(secondsLeft);
				validcodeHandler.sendEmptyMessageDelayed(START_COUNT, 1000);
			} else {
				secondsLeft = 120;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_message);
		networkModel = new NetworkModel();
		// initView must run first because initData reads the step-1 page from pages.
		initView();
		initData();
		loadingPage = -1;
		secondsLeft = 120;
	}

	private void initData() {
		ResetPwdStep1Pager pager = (ResetPwdStep1Pager) pages.get(0);
		Intent intent = getIntent();
		String username = intent.getStringExtra("phoneNumber");
		if (!TextUtils.isEmpty(username)) {
			pager.setUsername(username);
		}
		countryName = intent.getStringExtra("countryName");
		countryCode = intent.getStringExtra("countryCode");
		if (countryCode != null) {// 有可能为null
			pager.onCountryChooded(countryName, countryCode);
		}
	}

	private void initView() {
		// 标题栏控件
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.get_password_title));

		// 主页面控件
		mViewPager = (MyViewPager2) findViewById(R.id.pager);
		pages = new ArrayList<BasePager>();
		pages.add(new ResetPwdStep1Pager(this));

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
		// Drops pending ticks so the handler stops re-posting after the activity is gone.
		validcodeHandler.removeMessages(START_COUNT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv: // 左返回
			int index = mViewPager.getCurrentItem();
			switch (index) {
			case 0:
				finish();
				break;
			// resetPwdParams was filled in steps 1 and 3, so the caller receives the username and
			// new password with result code 1.
			case 3:
				Intent intent = new Intent();
				intent.putExtra("username", resetPwdParams.getUsername());
				intent.putExtra("password", resetPwdParams.getUserpwd());
				intent.putExtra("countryName", countryName);
				intent.putExtra("countryCode", countryCode);
				setResult(1, intent);
				finish();
				break;
			default:
				// Resetting is ignored while a request is pending, so a late callback cannot move
				// the pager after the reset.
				if (loadingPage == -1) {
					validcodeHandler.removeMessages(START_COUNT);
					secondsLeft = 120;
					for (int i = 0; i < pages.size(); i++) {
						// Pages are cleared, not removed, so the size checks in nextPage reuse
						// them on the next pass.
						pages.get(i).clear();
					}
					mViewPager.setCurrentItem(0);
					title_bar_name.setText(getString(R.string.get_password_title));
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	public void nextPage(int nextPage, String input) {
		// Only a repeat of the same target is blocked; the error and success callbacks reopen it.
		if (loadingPage == nextPage) { // 之前的那个页面负责与服务器交互就绪前不允许跳到下一页
			return;
		}

		String[] args;
		switch (nextPage) {
		case 1: // 获取验证码页面，先请求短信验证码
			// Input is expected as "phone:country"; for "123:X" the username is "123" and the
			// country "X", and input without ':' throws on args[1].
			args = input.split(":");// index0是手机号码，1是国家名称
			resetPwdParams = new ResetPwdParams();
			resetPwdParams.setUsername(args[0]);
			resetPwdParams.setCountry(args[1]);
			loadingPage = nextPage;

			networkModel.loadDataFromServer(
					new SocketRequest<BasicResult>(new GetValidCodeForResetParams(args[0], args[1]), new NetworkListener<BasicResult>() {
						@Override
						public void onError(VolleyError error) {
							loadingPage = -1;
							PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
							((ResetPwdStep1Pager) pages.get(0)).setBtnEnable(true);
						}

						@Override
						public void onSuccess(BasicResult response) {
							loadingPage = -1;
							if (response.code == 0) { // 添加验证码页面的逻辑
								// The size check keeps a second request, after a reset, from
								// adding a duplicate step-2 page.
								if (pages.size() < 2) {
									pages.add(new ResetPwdStep2Pager(GetMessageActivity.this));
									adapter.notifyDataSetChanged();
								}
								((ResetPwdStep2Pager) pages.get(1)).setUsername(resetPwdParams.getUsername());
								mViewPager.setCurrentItem(1);
								title_bar_name.setText(getString(R.string.input_validcode_title));
								// 开始计时
								validcodeHandler.sendEmptyMessage(START_COUNT);
							} else {
								PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
								((ResetPwdStep1Pager) pages.get(0)).setBtnEnable(true);
							}
						}
					}));
			break;
		case 2: // 重置密码页面
			// The countdown stops once a code is entered, so no further ticks update the step-2
			// page.
			validcodeHandler.removeMessages(START_COUNT);
			resetPwdParams.setValidcode(input);
			if (pages.size() < 3) {
				pages.add(new ResetPwdStep3Pager(GetMessageActivity.this));
				adapter.notifyDataSetChanged();
			}
			mViewPager.setCurrentItem(2);
			title_bar_name.setText(getString(R.string.reset_new_pwd));
			break;
		case 3: // 重置密码成功页面
			resetPwdParams.setUserpwd(input);

			// Unlike step 2, this step waits on the server, so the page stays locked until a
			// callback clears loadingPage.
			loadingPage = nextPage;
			networkModel.loadDataFromServer(new SocketRequest<BasicResult>(resetPwdParams, new NetworkListener<BasicResult>() {
				@Override
				public void onError(VolleyError error) {
					loadingPage = -1;
					PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
					((ResetPwdStep3Pager) pages.get(2)).setBtnEnable(true);
				}

				@Override
				public void onSuccess(BasicResult response) {
					loadingPage = -1;
					if (response.code == 0) { // 添加重置成功页面的逻辑
						AppDefault appDefault = new AppDefault();
						appDefault.setUsername(resetPwdParams.getUsername());
						appDefault.setPassword(resetPwdParams.getUserpwd());
						appDefault.setCountry(resetPwdParams.getCountry());
						ResetPwdStep4Pager doneStepPager = new ResetPwdStep4Pager(GetMessageActivity.this);
						// The finished page receives the username and new password from
						// resetPwdParams.
						doneStepPager.setData(null, resetPwdParams.getUsername(), resetPwdParams.getUserpwd());
						pages.add(doneStepPager);
						adapter.notifyDataSetChanged();
						mViewPager.setCurrentItem(3);
						title_bar_name.setText(getString(R.string.reset_pwd_success));
					} else { // 6 is a wrong code; any other code failed too, and the step can be sent again
						PromptUtil.toast(getApplicationContext(),
								response.code == 6 ? R.string.validcode_wrong : R.string.try_again_later);
						((ResetPwdStep3Pager) pages.get(2)).setBtnEnable(true);
					}
				}
			}));
			break;
		case 4: // 完成页面
			// Result code 100 reports a completed reset to the caller.
			setResult(100);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收到选择好的国家名称和国家码，回填给第一页
		if (requestCode == 10000 && resultCode == 10001) {
			// The chosen code and name replace those from the intent, so a later back press from
			// step 4 returns them.
			countryCode = data.getStringExtra("number");
			countryName = data.getStringExtra("name");
			((ResetPwdStep1Pager) pages.get(0)).onCountryChooded(countryName, countryCode);
		}
	}

	/**
	 * Reuses the username and country stored at step 1, so it works only after nextPage(1) has
	 * run. Only a success restarts the countdown; errors are ignored and loadingPage is left
	 * unchanged.
	 */
	public void getValidCodeAgain() {
		networkModel.loadDataFromServer(new SocketRequest<BasicResult>(new GetValidCodeForResetParams(resetPwdParams.getUsername(),
				resetPwdParams.getCountry()), new NetworkListener<BasicResult>() {
			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onSuccess(BasicResult response) {
				validcodeHandler.sendEmptyMessage(START_COUNT);
			}
		}));
	}

}
