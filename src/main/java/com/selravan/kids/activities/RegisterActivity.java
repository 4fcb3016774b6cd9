/*
 * Runs a multi-step sign-up screen with two flows, by phone number or by e-mail, shown in one view
 * pager whose pages call back into nextPage with the step they finished and the text entered.
 * Indexes 0 and 1 hold the e-mail and phone first steps, and indexes 2 to 4 are filled on demand
 * with the chosen flow's code, password and done pages. Each step sends a socket request; a
 * successful registration logs in, stores the account in AppDefault, then fetches the terminal
 * list to choose the done page's content. The loadingPage field records which request is running
 * or which follow-up failed, and one handler counts down the code's validity each second.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.register.RegistByEmailStep1Pager;
import com.selravan.kids.mvp.register.RegistByEmailStep2Pager;
import com.selravan.kids.mvp.register.RegistByEmailStep3Pager;
import com.selravan.kids.mvp.register.RegistByEmailStep4Pager;
import com.selravan.kids.mvp.register.RegisterPagerAdapter;
import com.selravan.kids.mvp.register.RegisterStep1Pager;
import com.selravan.kids.mvp.register.RegisterStep2Pager;
import com.selravan.kids.mvp.register.RegisterStep3Pager;
import com.selravan.kids.mvp.register.RegisterStep4Pager;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.EmailGetValidCodeParams;
import com.selravan.kids.network.socket.request.EmailLoginParams;
import com.selravan.kids.network.socket.request.EmailRegisterParams;
import com.selravan.kids.network.socket.request.GetValidCodeParams;
import com.selravan.kids.network.socket.request.LoginParams;
import com.selravan.kids.network.socket.request.RegisterParams;
import com.selravan.kids.network.socket.request.TerminalListParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.BasePager;
import com.selravan.kids.view.MyViewPager2;

import common.utils.MyLogger;
import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 注册页面：有两种注册方式，手机号+验证码;邮箱+验证码
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_bar_name;
	/**
	 * Pages by index: 0 is e-mail step 1, 1 is phone step 1, then 2 to 4 hold the code, password
	 * and done steps of whichever flow last got a code. The casts throughout this class rely on
	 * this layout.
	 */
	private List<BasePager> pages;

	/**
	 * Both constants serve twice: as the handler message codes of the two countdowns and, for the
	 * value 1, as the first step number in both nextPage methods.
	 */
	public static final int PHONE_START_COUNT = 1;// 启动手机注册流程 1
	public static final int EMAIL_START_COUNT = 2;// 启动邮箱注册流程 2

	private MyViewPager2 mViewPager;
	private RegisterPagerAdapter adapter;
	/**
	 * Seconds left on the code countdown; set to 120 at start and put back to 120 when a countdown
	 * runs out or the user goes back to the first page.
	 */
	int lasttime;

	private String countryName;
	private String countryCode;
	NetworkModel networkModel;
	private RegisterParams registerParams;
	EmailRegisterParams emailRegisterParams;
	boolean isShowSoftInput;
	/**
	 * Request state shared by both flows: -1 is idle, a positive value marks a request in flight,
	 * -2 means the login after registration failed and -3 means the terminal list request failed,
	 * so the next step 3 call retries only that part.
	 */
	private int loadingPage;
	/**
	 * Static, so it holds the value set by the most recent onCreate of any instance.
	 */
	public static String ADD_ACT;
	public String MAIN_ACT;
	private View root_view;
	private TextView phone_regist_tv;
	private TextView email_regist_tv;
	/**
	 * The tabs always set one flag true and the other false; they start on the e-mail flow to
	 * match the tab selected in initView.
	 */
	private boolean isRegistByPhone = false;// 是否经过是通过手机注册
	private boolean isRegistByEmail = true;// 是否经过是通过邮箱注册
	private Button title_next_iv;// 下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		networkModel = new NetworkModel();
		initView();
		// Start idle so the first step can start its request.
		loadingPage = -1;
		lasttime = 120;
		// 获得固定字符串
		MAIN_ACT = getString(R.string.open_app_prefix)
				+ getString(R.string.app_name);
		ADD_ACT = getString(R.string.add_watch);
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.new_user_title));
		// 手机号注册与邮箱注册
		phone_regist_tv = (TextView) findViewById(R.id.phone_regist_tv);
		email_regist_tv = (TextView) findViewById(R.id.email_regist_tv);
		// 下一步按钮
		title_next_iv = (Button) findViewById(R.id.title_next_iv);
		// 设置点击事件
		title_next_iv.setOnClickListener(this);
		phone_regist_tv.setOnClickListener(this);
		email_regist_tv.setOnClickListener(this);
		// 设置默认选中
		phone_regist_tv.setSelected(false);
		email_regist_tv.setSelected(true);
		// ViewPager
		mViewPager = (MyViewPager2) findViewById(R.id.pager);
		pages = new ArrayList<BasePager>();
		// 添加邮箱申请页面
		pages.add(new RegistByEmailStep1Pager(this).showButton(false));
		// 添加手机申请页面
		pages.add(new RegisterStep1Pager(this));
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
		// Stops a pending phone countdown tick so it does not run after the activity is gone.
		validcodeHandler.removeMessages(PHONE_START_COUNT);
	}

	/**
	 * Both countdowns post their ticks to this one handler, told apart by PHONE_START_COUNT or
	 * EMAIL_START_COUNT.
	 */
	MyHandler validcodeHandler = new MyHandler(this);

	// 验证码倒计时，每秒刷新一次
	@Override
	protected void handleMessage(Message msg) {
		// Each tick decrements lasttime, shows it on the step-2 page at index 2 and posts the next
		// tick a second later. From 120 the page shows 119, 118, down to 0; the tick after 0 makes
		// it -1, which resets it to 120 and posts nothing, ending the countdown.
		switch (msg.what) {
		case PHONE_START_COUNT:
			lasttime--;
			if (lasttime >= 0) {
				((RegisterStep2Pager) pages.get(2)).refreshLasttime(lasttime);
				validcodeHandler.sendEmptyMessageDelayed(PHONE_START_COUNT, 1000);
			} else {
				lasttime = 120;
			}
			break;
		case EMAIL_START_COUNT:
			// Same countdown for the e-mail flow; index 2 then holds the e-mail step-2 page,
			// because e-mail step 1's success handler swaps it in and removes pending phone ticks
			// first.
			lasttime--;
			if (lasttime >= 0) {
				((RegistByEmailStep2Pager) pages.get(2)).refreshLasttime(lasttime);
				validcodeHandler.sendEmptyMessageDelayed(EMAIL_START_COUNT, 1000);
			} else {
				lasttime = 120;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:// 左上角返回
			// Back on a flow's first page (index 0 for e-mail, 1 for phone) closes the screen.
			int currentPage = mViewPager.getCurrentItem();
			if ((isRegistByEmail && currentPage == 0)
					|| (isRegistByPhone && currentPage == 1)) {// 退出RegisterActivity
				RegisterActivity.this.finish();

			} else if (currentPage == 3) {// 结束并带回国家参数
				// From the password page at index 3 both flows return result code 2 with the same
				// country extras; countryCode is "+" + 86, giving "+86".
				if (isRegistByPhone) {
					Intent data = new Intent();
					data.putExtra("countryName", getString(R.string.regist_main_land));
					data.putExtra("countryCode", "+" + 86);
					RegisterActivity.this.setResult(2, data);
				} else if (isRegistByEmail) {
					Intent data = new Intent();
					data.putExtra("countryName", getString(R.string.regist_main_land));
					data.putExtra("countryCode", "+" + 86);
					RegisterActivity.this.setResult(2, data);
				}
				RegisterActivity.this.finish();

			} else {// 回到第一页
				// Going back is ignored unless loadingPage is -1, so it does nothing while a
				// request runs or while a failed login or terminal list call waits for a retry.
				// Otherwise both countdowns stop, every page clears its input and the pager
				// returns to index 0.
				if (loadingPage == -1) {
					validcodeHandler.removeMessages(PHONE_START_COUNT);
					validcodeHandler.removeMessages(EMAIL_START_COUNT);
					lasttime = 120;
					for (int i = 0; i < pages.size(); i++) {
						pages.get(i).clear();
					}
					mViewPager.setCurrentItem(0);
					// 还原下一步按钮
					title_next_iv.setVisibility(View.VISIBLE);
					title_bar_name.setText(getString(R.string.new_user_title));
				}
			}
			break;

		case R.id.title_next_iv:// 下一步
			submitInformation();
			break;

		case R.id.email_regist_tv:// 邮箱注册
			// Switching to e-mail moves to index 0 and clears every page's input; pages from index
			// 2 on stay until the next successful code request replaces them.
			mViewPager.setCurrentItem(0);
			isRegistByPhone = false;
			isRegistByEmail = true;
			phone_regist_tv.setSelected(false);
			email_regist_tv.setSelected(true);
			for (int i = 0; i < pages.size(); i++) {
				pages.get(i).clear();
			}
			break;
		case R.id.phone_regist_tv:// 手机号注册
			// Mirror of the e-mail tab for the phone flow at index 1.
			mViewPager.setCurrentItem(1);
			isRegistByPhone = true;
			isRegistByEmail = false;
			phone_regist_tv.setSelected(true);
			email_regist_tv.setSelected(false);
			for (int i = 0; i < pages.size(); i++) {
				pages.get(i).clear();
			}
			break;
		}
	}

	/**
	 * 先通过标识判断是哪种注册方式，再提交信息
	 */
	private void submitInformation() {
		// Only the first-step page of the active flow is submitted from the title bar button.
		if (isRegistByPhone) {// 手机注册步骤
			((RegisterStep1Pager) pages.get(1)).submit();
		} else if (isRegistByEmail) {// 邮箱注册步骤
			((RegistByEmailStep1Pager) pages.get(0)).submit();
		}
	}

	/**
	 * Phone flow steps. Step 1 takes "username:country", e.g. "12345:+86" gives username "12345"
	 * and country "+86", and requests a code; step 2 stores the code and opens the password page;
	 * step 3 registers and logs in; step 4 closes with result 200 when inputStr equals ADD_ACT,
	 * else 100. A call whose step equals loadingPage is ignored, so repeating a step while its own
	 * request runs does nothing.
	 */
	public void nextPage(int nextPage, String inputStr) {
		if (loadingPage != nextPage) {
			switch (nextPage) {
			case PHONE_START_COUNT:
				// inputStr must contain a colon, otherwise split[1] is out of range.
				String[] split = inputStr.split(":");
				registerParams = new RegisterParams();
				registerParams.setUsername(split[0]);
				registerParams.setCountry(split[1]);

				showProgress();
				loadingPage = PHONE_START_COUNT;
				networkModel
						.loadDataFromServer(new SocketRequest(new GetValidCodeParams(split[0], split[1]),
								new NetworkListener<BasicResult>() {

									@Override
									public void onError(VolleyError error) {
										// Back to idle, and the phone first page's button is
										// enabled again so the user can resend.
										loadingPage = -1;
										hideProgress();
										PromptUtil.toast(getApplicationContext(),
												R.string.app_no_connection);
										// 手机注册，发送短信验证码失败
										((RegisterStep1Pager) pages.get(1)).setBtnEnable(true);
									}

									@Override
									public void onSuccess(BasicResult response) {
										// Both outcomes end the loading state; the next button
										// hides only on code 0, and going back to the first page
										// shows it again.
										loadingPage = -1;
										hideProgress();
										// 成功隐藏下一步按钮
										if (response.code == 0) {
											title_next_iv.setVisibility(View.GONE);
										}

										// Codes other than 0 and 2 only end the loading state and
										// leave the screen unchanged.
										if (response.code == 0) {
											// The e-mail flow's pages from index 2 on, and its countdown, make way
											if (pages.size() < 3 || !(pages.get(2) instanceof RegisterStep2Pager)) {
												validcodeHandler.removeMessages(EMAIL_START_COUNT);
												// subList(2, size).clear() removes indexes 2 and
												// above from the backing list; with exactly two
												// pages it removes nothing.
												pages.subList(2, pages.size()).clear();
												pages.add(new RegisterStep2Pager(RegisterActivity.this));
												adapter.notifyDataSetChanged();
											}
											((RegisterStep2Pager) pages.get(2))
													.setUsername(registerParams.getUsername());
											mViewPager.setCurrentItem(2);
											title_bar_name
													.setText(getString(R.string.input_validcode_title));
											// The first tick arrives at once and shows 119, since
											// handleMessage decrements before displaying.
											validcodeHandler.sendEmptyMessage(PHONE_START_COUNT);
										} else if (response.code == 2) {
											// 2.用户名已存在
											PromptUtil.toast(getApplicationContext(),
													R.string.username_exists);
										}
									}
								}));
				break;
			// Needs registerParams from step 1. Stops the countdown, keeps the code and adds the
			// password page only when index 3 is still empty; a page already at index 3 from an
			// earlier pass is reused.
			case 2:
				validcodeHandler.removeMessages(PHONE_START_COUNT);
				registerParams.setValidcode(inputStr);
				if (pages.size() < 4) {
					pages.add(new RegisterStep3Pager(RegisterActivity.this));
					adapter.notifyDataSetChanged();
				}
				mViewPager.setCurrentItem(3);
				title_bar_name.setText(getString(R.string.register_title));
				break;
			case 3:
				// Step 3 resumes where the last attempt stopped: -1 registers with the password,
				// -2 only retries login with the saved credentials, and -3 only retries the
				// terminal list with the key and id saved in AppDefault by the earlier login.
				// While loadingPage is 3 the gate above ignores the call.
				if (loadingPage == -1) {
					registerParams.setUserpwd(inputStr);
					loadingPage = 3;
					networkModel.loadDataFromServer(new SocketRequest(registerParams,
							new NetworkListener<BasicResult>() {

								@Override
								public void onError(VolleyError error) {
									// Registration failed on the network: back to idle so the next
									// step 3 call registers again, with the password page's button
									// enabled.
									loadingPage = -1;
									PromptUtil.toast(getApplicationContext(),
											R.string.app_no_connection);
									// 手机注册，注册失败
									((RegisterStep3Pager) pages.get(3)).setBtnEnable(true);
								}

								@Override
								public void onSuccess(BasicResult response) {
									// On success loadingPage stays 3 while login and the terminal
									// list run, so further step 3 calls stay blocked.
									if (response.code == 0) {
										// 0.成功
										login(registerParams.getUsername(), registerParams.getUserpwd(),
												registerParams.getCountry());
									} else if (response.code == 6) {
										// 6.验证码错误
										loadingPage = -1;
										PromptUtil.toast(getApplicationContext(),
												R.string.validcode_wrong);
									} else {
										// 2: the number is registered already; any other code failed too
										loadingPage = -1;
										PromptUtil.toast(getApplicationContext(), response.code == 2
												? R.string.username_exists : R.string.try_again_later);
									}
								}
							}));
				} else if (loadingPage == -2) {
					loadingPage = 3;
					login(registerParams.getUsername(), registerParams.getUserpwd(),
							registerParams.getCountry());
				} else if (loadingPage == -3) {
					loadingPage = 3;
					AppDefault appDefault = new AppDefault();
					terminallist(appDefault.getUserkey(), appDefault.getUserid());
				}
				break;
			case 4:
				if (ADD_ACT.equals(inputStr)) {
					RegisterActivity.this.setResult(200);
					RegisterActivity.this.finish();
				} else {
					RegisterActivity.this.setResult(100);
					RegisterActivity.this.finish();
				}
				break;
			}
		}
	}

	/**
	 * E-mail counterpart of nextPage, also keeping phonenumber on the registration params. Its
	 * gate also passes when loadingPage is 4, the value e-mail step 3 sets while registering; a
	 * step 3 call in that state matches none of the branches and does nothing. Step 1 marks its
	 * request with EMAIL_START_COUNT rather than its own step number.
	 */
	public void nextPage(int nextPage, String inputStr, String phonenumber) {
		if (loadingPage == 4 || loadingPage != nextPage) {
			switch (nextPage) {
			case PHONE_START_COUNT:
				emailRegisterParams = new EmailRegisterParams();
				emailRegisterParams.setUsername(inputStr);
				emailRegisterParams.setPhone(phonenumber);

				loadingPage = EMAIL_START_COUNT;
				showProgress();
				networkModel
						.loadDataFromServer(new SocketRequest(new EmailGetValidCodeParams(inputStr),
								new NetworkListener<BasicResult>() {
									@Override
									public void onError(VolleyError error) {
										loadingPage = -1;
										hideProgress();
										PromptUtil.toast(getApplicationContext(),
												R.string.app_no_connection);
										// 邮箱注册，发送邮箱验证码失败
										((RegistByEmailStep1Pager) pages.get(0)).setBtnEnable(true);
									}

									@Override
									public void onSuccess(BasicResult response) {
										loadingPage = -1;
										hideProgress();
										// 成功隐藏下一步按钮
										if (response.code == 0) {
											title_next_iv.setVisibility(View.GONE);
										}
										if (response.code == 0) {
											// The phone flow's pages from index 2 on, and its countdown, make way
											if (pages.size() < 3 || !(pages.get(2) instanceof RegistByEmailStep2Pager)) {
												validcodeHandler.removeMessages(PHONE_START_COUNT);
												pages.subList(2, pages.size()).clear();
												pages.add(new RegistByEmailStep2Pager(RegisterActivity.this));
												adapter.notifyDataSetChanged();
											}
											((RegistByEmailStep2Pager) pages.get(2))
													.setUsername(emailRegisterParams.getUsername());
											mViewPager.setCurrentItem(2);
											title_bar_name
													.setText(getString(R.string.input_validcode_title));
											// Starts the e-mail countdown; the first tick shows
											// 119.
											validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
										} else if (response.code == 2) {
											// 2.用户名已存在
											PromptUtil.toast(getApplicationContext(),
													R.string.username_exists);
										}
									}
								}));
				loadingPage = EMAIL_START_COUNT;
				break;
			case 2:
				// Same as phone step 2, with the e-mail params and the e-mail password page.
				validcodeHandler.removeMessages(EMAIL_START_COUNT);
				emailRegisterParams.setValidcode(inputStr);
				if (pages.size() < 4) {
					pages.add(new RegistByEmailStep3Pager(RegisterActivity.this));
					adapter.notifyDataSetChanged();
				}
				mViewPager.setCurrentItem(3);
				title_bar_name.setText(getString(R.string.register_title));
				break;
			case 3:
				// Same resume rules as phone step 3, but a running e-mail registration is marked
				// with 4.
				if (loadingPage == -1) {
					emailRegisterParams.setUserpwd(inputStr);
					loadingPage = 4;
					MyLogger.jLog().i("邮箱注册");
					networkModel.loadDataFromServer(new SocketRequest(emailRegisterParams,
							new NetworkListener<BasicResult>() {

								@Override
								public void onError(VolleyError error) {
									loadingPage = -1;
									PromptUtil.toast(getApplicationContext(),
											R.string.app_no_connection);
									// 邮箱注册，注册失败
									((RegistByEmailStep3Pager) pages.get(3)).setBtnEnable(true);
								}

								@Override
								public void onSuccess(BasicResult response) {
									if (response.code == 0) {
										// 0.成功
										login(emailRegisterParams.getUsername(), emailRegisterParams
												.getUserpwd());
									} else if (response.code == 6) {
										// 6.验证码错误
										loadingPage = -1;
										PromptUtil.toast(getApplicationContext(),
												R.string.validcode_wrong);
									} else if (response.code == 2) {
										// 邮箱已经被注册
										loadingPage = -1;
										PromptUtil.toast(getApplicationContext(),
												R.string.username_exists);
									} else {
										// any other code failed too
										loadingPage = -1;
										PromptUtil.toast(getApplicationContext(),
												R.string.try_again_later);
									}
								}
							}));
				} else if (loadingPage == -2) {
					loadingPage = 4;
					login(emailRegisterParams.getUsername(), emailRegisterParams.getUserpwd());
				} else if (loadingPage == -3) {
					loadingPage = 4;
					loadingPage = 3;
					AppDefault appDefault = new AppDefault();
					terminallist(appDefault.getUserkey(), appDefault.getUserid());
				}
				break;
			case 4:
				if (ADD_ACT.equals(inputStr)) {
					RegisterActivity.this.setResult(200);
					RegisterActivity.this.finish();
				} else {
					RegisterActivity.this.setResult(100);
					RegisterActivity.this.finish();
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result code pair is handled; the chosen country's code and name go
		// to the phone first page, and data is read without a null check.
		if (requestCode == 0x2710 && resultCode == 0x2711) {
			countryCode = data.getStringExtra("number");
			countryName = data.getStringExtra("name");
			((RegisterStep1Pager) pages.get(1)).onCountryChooded(countryName, countryCode);
		}
	}

	/**
	 * 重新获取验证码（短信或邮箱）
	 */
	public void getValidCodeAgain() {
		// 手机号注册界面：重新获取短信验证码
		if (isRegistByPhone) {
			// Resends the code for the phone number and country stored by phone step 1, so
			// registerParams must be set. On success a tick is posted that continues from the
			// current lasttime, which is 120 once an earlier countdown has run out; errors are
			// ignored.
			networkModel.loadDataFromServer(new SocketRequest(new GetValidCodeParams(registerParams
					.getUsername(), registerParams.getCountry()), new NetworkListener<BasicResult>() {

				@Override
				public void onError(VolleyError error) {
				}

				@Override
				public void onSuccess(BasicResult response) {
					validcodeHandler.sendEmptyMessage(PHONE_START_COUNT);
				}

			}));
		} else if (isRegistByEmail) {// 邮箱注册界面：重新获取邮箱验证码
			// Same for the address stored by e-mail step 1, so emailRegisterParams must be set.
			networkModel
					.loadDataFromServer(new SocketRequest(new EmailGetValidCodeParams(emailRegisterParams
							.getUsername()), new NetworkListener<BasicResult>() {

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

	/**
	 * Phone login after registration. On code 0 the returned ids and products, plus username,
	 * password and country, go to AppDefault before the terminal list is fetched with the new key
	 * and id; other codes do nothing more. A network error sets -2 so the next step 3 call retries
	 * only the login.
	 */
	private void login(final String username, final String password, final String country) {
		networkModel.loadDataFromServer(new SocketRequest(new LoginParams(username, password, country),
				new NetworkListener<LoginResult>() {

					@Override
					public void onError(VolleyError error) {
						loadingPage = -2;
						PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
						// 手机用戶登录失败
						((RegisterStep3Pager) pages.get(3)).setBtnEnable(true);
					}

					@Override
					public void onSuccess(LoginResult response) {
						if (response.code == 0) {
							AppDefault appDefault = new AppDefault();
							appDefault.setUserid(response.result.userid);
							appDefault.setUserkey(response.result.userkey);
							appDefault.setProducts(response.result.products);
							appDefault.setVideouserid(response.result.videouserid);
							appDefault.setUsername(username);// 保存用户名
							appDefault.setPassword(password);// 保存密码
							appDefault.setCountry(country);
							terminallist(response.result.userkey, response.result.userid);
						}
					}
				}));
	}

	/**
	 * 邮箱登录
	 */
	private void login(final String username, final String password) {
		// Same as the phone login but without a country; its error enables the e-mail password
		// page's button.
		networkModel.loadDataFromServer(new SocketRequest(new EmailLoginParams(username, password),
				new NetworkListener<LoginResult>() {

					@Override
					public void onError(VolleyError error) {
						loadingPage = -2;
						PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
						// 邮箱注册，注册成功后登录失败
						((RegistByEmailStep3Pager) pages.get(3)).setBtnEnable(true);
					}

					@Override
					public void onSuccess(LoginResult response) {
						if (response.code == 0) {
							AppDefault appDefault = new AppDefault();
							appDefault.setUserid(response.result.userid);
							appDefault.setUserkey(response.result.userkey);
							appDefault.setProducts(response.result.products);
							appDefault.setVideouserid(response.result.videouserid);
							appDefault.setUsername(username);// 保存用户名
							appDefault.setPassword(password);// 保存密码
							terminallist(response.result.userkey, response.result.userid);
						}
					}
				}));
	}

	/**
	 * Last request of both flows. An error sets -3 and enables the active flow's password page at
	 * index 3. On code 0 a done page is appended and shown at index 4; it gets ADD_ACT when the
	 * returned list is empty and MAIN_ACT otherwise, along with the flow's username and password.
	 */
	private void terminallist(String userkey, String userid) {
		networkModel.loadDataFromServer(new SocketRequest(new TerminalListParams(userkey, userid),
				new NetworkListener<TerminallistResult>() {
					@Override
					public void onError(VolleyError error) {
						loadingPage = -3;
						if (isRegistByPhone) {
							((RegisterStep3Pager) pages.get(3)).setBtnEnable(true);
						} else {
							((RegistByEmailStep3Pager) pages.get(3)).setBtnEnable(true);
						}
					}

					@Override
					public void onSuccess(TerminallistResult response) {
						if (response.code == 0) {
							MyLogger.kLog().i("isRegistByPhone:" + isRegistByPhone + "isRegistByEmail:"
									+ isRegistByEmail);
							// The flag picks which params supply the credentials and which done
							// page type is built.
							if (isRegistByPhone) {// 手机注册
								RegisterStep4Pager registerStep4Pager = new RegisterStep4Pager(
										RegisterActivity.this);
								if (response.result.isEmpty()) {
									registerStep4Pager.setData(ADD_ACT, registerParams.getUsername(),
											registerParams.getUserpwd());
								} else {
									registerStep4Pager.setData(MAIN_ACT, registerParams.getUsername(),
											registerParams.getUserpwd());
								}
								pages.add(registerStep4Pager);
								adapter.notifyDataSetChanged();
								mViewPager.setCurrentItem(4);
								title_bar_name.setText(getString(R.string.regist_done_title));
							} else {// 邮箱注册
								MyLogger.kLog().i("RegistByEmailStep4Pager");
								RegistByEmailStep4Pager registerStep4Pager = new RegistByEmailStep4Pager(
										RegisterActivity.this);
								if (response.result.isEmpty()) {
									registerStep4Pager.setData(ADD_ACT, emailRegisterParams.getUsername(),
											emailRegisterParams.getUserpwd());
								} else {
									registerStep4Pager.setData(MAIN_ACT, emailRegisterParams.getUsername(),
											emailRegisterParams.getUserpwd());
								}
								pages.add(registerStep4Pager);
								adapter.notifyDataSetChanged();
								mViewPager.setCurrentItem(4);
								title_bar_name.setText(getString(R.string.regist_done_title));
							}

						}
					}
				}));
	}
}
