/*
 * Drives a password reset by email as a pager whose pages are appended as the user advances. Step
 * 1 takes the username and asks the server for a verification code, step 2 takes the code while a
 * 120-second countdown runs, step 3 sends the new password, and step 4 shows the result. Each
 * pager reports its input through nextPage with its step number, and loadingPage blocks a second
 * call for a step whose request is still pending. One ResetPwdParams is created in step 1 and
 * filled by steps 2 and 3 before it is sent. The countdown runs through validcodeHandler, which
 * reposts START_COUNT every second into handleMessage.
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
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep1Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep2Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep3Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep4Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdStep1Pager;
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

/**
 * 通过邮箱找回
 */
public class ResetPasswordByEmail extends BaseActivity implements View.OnClickListener {
	private RegisterPagerAdapter adapter;
	private MyViewPager2 mViewPager;
	private List<BasePager> pages;
	/**
	 * Seconds left in the resend countdown. It goes back to 120 when the countdown runs out or the
	 * user returns to the first page.
	 */
	int lasttime;
	/**
	 * Message code for one countdown tick. onDestroy and back navigation remove pending ticks, so
	 * none fires after the flow is left.
	 */
	public static final int START_COUNT = 1;
	/**
	 * Created in step 1 and carried through steps 2 and 3, so the steps must run in order. Step 2
	 * and getValidCodeAgain both expect this object to exist.
	 */
	private ResetPwdParams resetPwdParams;
	private String countryCode;
	private String countryName;
	/**
	 * Step whose request is pending, or -1 when none is. nextPage ignores a repeat call for that
	 * step, and back navigation from the middle pages does nothing while it is not -1.
	 */
	private int loadingPage;
	
	// Messages are dispatched to this activity's handleMessage
	MyHandler validcodeHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_message);
		networkModel = new NetworkModel();
		initView();
		initData();
		loadingPage = -1;
		lasttime = 120;
	}

	private void initData() {
		// Only the first page exists at this point, because initView added it, so initView must
		// run before initData.
		ResetPwdEmailStep1Pager step1Pager = (ResetPwdEmailStep1Pager) pages.get(0);
		String username = getIntent().getStringExtra("username");
		if (!TextUtils.isEmpty(username)) {
			step1Pager.setUsername(username);
		}
	}

	private TextView title_bar_name;

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.get_password_title));

		mViewPager = (MyViewPager2) findViewById(R.id.pager);
		pages = new ArrayList<BasePager>();
		// nextPage adds the later pages on demand. Nothing here removes pages, so the list only
		// grows.
		pages.add(new ResetPwdEmailStep1Pager(this));
		adapter = new RegisterPagerAdapter(pages);
		mViewPager.setAdapter(adapter);
	}

	NetworkModel networkModel;

	@Override
	protected void onStop() {
		super.onStop();
		networkModel.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued countdown tick so handleMessage does not run after the activity is
		// destroyed.
		validcodeHandler.removeMessages(START_COUNT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			int currentPage = mViewPager.getCurrentItem();
			// Back closes the activity on page 0 and closes it with result 1 on the success page
			// at index 3. On pages 1 and 2 it restarts the flow at the first page instead of
			// stepping back one page.
			if (currentPage == 0) {
				finish();
			} else if (currentPage == 3) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			} else {
				// The reset is skipped while a step's request is pending, so the reply is not
				// applied to a flow that has been cleared.
				if (loadingPage == -1) {
					// Stopping the ticks and restoring lasttime means the next successful step 1
					// starts a fresh 120-second countdown.
					validcodeHandler.removeMessages(START_COUNT);
					lasttime = 120;
					for (int i = 0; i < pages.size(); i++) {
						pages.get(i).clear();
					}
					mViewPager.setCurrentItem(0);
					title_bar_name.setText(getString(R.string.get_password_title));
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * page is the step being completed. Step 1 requests a code with inputStr as the username, step
	 * 2 stores inputStr as the code without a server call, step 3 sends inputStr as the new
	 * password, and step 4 closes with result 100. Calling nextPage(1, name) twice before the
	 * reply sends only one request, because loadingPage is already 1.
	 */
	public void nextPage(int page, String inputStr) {
		if (loadingPage != page) {
			switch (page) {
			case 1:
				resetPwdParams = new ResetPwdParams();
				resetPwdParams.setUsername(inputStr);
				loadingPage = 1;
				showProgress();
				networkModel.loadDataFromServer(new SocketRequest(new GetValidCodeForResetParams(inputStr,""),
						new NetworkListener<BasicResult>() {

							@Override
							public void onError(VolleyError error) {
								// Clears the pending step and re-enables the step-1 button so the
								// user can retry.
								loadingPage = -1;
								hideProgress();
								PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
								((ResetPwdEmailStep1Pager) pages.get(0)).setBtnEnable(true);
							}

							@Override
							public void onSuccess(BasicResult response) {
								loadingPage = -1;
								hideProgress();
								if (response.code == 0) {
									// The step-2 page is added only on the first success, so a
									// retry after going back reuses it.
									if (pages.size() < 2) {
										pages.add(new ResetPwdEmailStep2Pager(ResetPasswordByEmail.this));
										adapter.notifyDataSetChanged();
									}
									((ResetPwdEmailStep2Pager) pages.get(1)).setUsername(resetPwdParams.getUsername());
									mViewPager.setCurrentItem(1);
									title_bar_name.setText(getString(R.string.input_validcode_title));
									// Starts the countdown. The first tick runs immediately and
									// takes lasttime from 120 to 119.
									validcodeHandler.sendEmptyMessage(START_COUNT);
								}else{
									// Any non-zero code is shown as an unknown account.
									PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
								}
							}
						}));
				break;
			case 2:
				// Stops the countdown once a code is entered. The code itself is checked only by
				// the server during step 3.
				validcodeHandler.removeMessages(START_COUNT);
				resetPwdParams.setValidcode(inputStr);
				if (pages.size() < 3) {
					pages.add(new ResetPwdEmailStep3Pager(ResetPasswordByEmail.this));
					adapter.notifyDataSetChanged();
				}
				mViewPager.setCurrentItem(2);
				title_bar_name.setText(getString(R.string.reset_new_pwd));
				break;
			case 3:
				resetPwdParams.setUserpwd(inputStr);
				loadingPage = 3;
				networkModel.loadDataFromServer(new SocketRequest(resetPwdParams, new NetworkListener<BasicResult>() {

					@Override
					public void onError(VolleyError error) {
						loadingPage = -1;
						PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
						((ResetPwdEmailStep3Pager) pages.get(2)).setBtnEnable(true);
					}

					@Override
					public void onSuccess(BasicResult response) {
						loadingPage = -1;
						if (response.code == 0) {
							AppDefault args = new AppDefault();
							args.setUsername(resetPwdParams.getUsername());
							args.setPassword(resetPwdParams.getUserpwd());
							args.setCountry(resetPwdParams.getCountry());
							ResetPwdEmailStep4Pager registerStep4Pager = new ResetPwdEmailStep4Pager(ResetPasswordByEmail.this);
							registerStep4Pager.setData(null, resetPwdParams.getUsername(), resetPwdParams.getUserpwd());
							// The result page lands at index 3, which is the index onClick treats
							// as the success page.
							pages.add(registerStep4Pager);
							adapter.notifyDataSetChanged();
							mViewPager.setCurrentItem(3);
							title_bar_name.setText(getString(R.string.reset_pwd_success));
						} else { // 6 is a wrong code; any other code failed too
							PromptUtil.toast(getApplicationContext(),
									response.code == 6 ? R.string.validcode_wrong : R.string.try_again_later);
						}
					}
				}));
				break;
			case 4:
				setResult(100);
				finish();
				break;
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case START_COUNT:
			// The pre-decrement makes ticks show 119 down to 0. The next tick would reach -1, so
			// it stops reposting and restores 120, and the countdown lasts about 120 seconds.
			if (--lasttime >= 0) {
				((ResetPwdEmailStep2Pager) pages.get(1)).refreshLasttime(lasttime);
				validcodeHandler.sendEmptyMessageDelayed(START_COUNT, 1000);
			} else {
				lasttime = 120;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10000 with result 10001 carries a chosen country in the "number" and "name"
		// extras, which are handed to the first page.
		if (requestCode == 10000 && resultCode == 10001) {
			countryCode = data.getStringExtra("number");
			countryName = data.getStringExtra("name");
			((ResetPwdStep1Pager) pages.get(0)).onCountryChooded(countryName, countryCode);
		}
	}

	/**
	 * Sends the code request again for the stored username. On success it posts a tick, so the
	 * count continues from the current lasttime, which is 120 once an earlier countdown has run
	 * out. Errors are ignored.
	 */
	public void getValidCodeAgain() {
		networkModel.loadDataFromServer(new SocketRequest(new GetValidCodeForResetParams(resetPwdParams.getUsername(),""),
				new NetworkListener<BasicResult>() {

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
