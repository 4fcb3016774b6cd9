/*
 * Runs a multi-page email sign-up inside one view pager. Page 0 collects email and phone and asks
 * the server for a code; on success it adds the code page and starts a countdown. Page 1 stores
 * the code, and page 2 submits the password, registers, logs in and fetches the device list. The
 * last page sets a result and closes. Network callbacks and nextPage share the loadingPage field,
 * which blocks repeated taps and records which step failed so that the next password submit
 * resumes there.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.selravan.kids.mvp.register.RegisterStep3Pager;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.EmailGetValidCodeParams;
import com.selravan.kids.network.socket.request.EmailLoginParams;
import com.selravan.kids.network.socket.request.EmailRegisterParams;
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
 * 注册 Activity 邮箱注册
 */
public class EmailRegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Step waiting on the server, or a marker: -1 idle, 2 code request pending, 3 register/login
     * pending, -2 login failed after registering, -3 device-list fetch failed; nextPage reads it
     * to pick or skip work.
     */
    private int loadingPage;
    private RegisterPagerAdapter adapter;
    private MyViewPager2 mViewPager;
    /**
     * Pages are appended as each step first succeeds: index 0 email, 1 code, 2 password, then the
     * final page; an index is only valid after its step was reached.
     */
    private List<BasePager> pages;

    NetworkModel networkModel;

    private TextView title_bar_name;

    /**
     * Created when a code is requested and filled step by step (username and phone, then code,
     * then password); later steps read it and expect it to be set.
     */
    EmailRegisterParams emailRegisterParams;
    private RegisterParams registerParams;

    private String countryCode;
    private String countryName;

    /**
     * Message id for the code countdown; each handled tick reposts it after one second.
     */
    public static final int EMAIL_START_COUNT = 2;
    /**
     * Seconds shown on the code page; reset to 120 on back navigation and when the countdown runs
     * past zero.
     */
    int secondsLeft;

    MyHandler validcodeHandler = new MyHandler(this);

    private View root_view;
    boolean isShowSoftInput;

    /**
     * Label passed to the final page when the account already has devices; case 4 of nextPage
     * compares the page's returned text with ADD_ACT to pick the result code.
     */
    public String MAIN_ACT;

    public static String ADD_ACT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_regist);
        networkModel = new NetworkModel();
        initView();
        // Start idle with the full 120-second countdown available.
        loadingPage = -1;
        secondsLeft = 120;

        MAIN_ACT = getString(R.string.open_app_prefix)
                + getString(R.string.app_name);
        ADD_ACT = getString(R.string.add_watch);

    }

    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

        title_bar_name = (TextView) this.findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.new_user_title));

        mViewPager = (MyViewPager2) findViewById(R.id.pager);

        pages = new ArrayList<BasePager>();
        // Only the email page exists at start; the others are added by nextPage and the network
        // callbacks.
        pages.add(new RegistByEmailStep1Pager(this).showButton(true));

        adapter = new RegisterPagerAdapter(pages);
        mViewPager.setAdapter(adapter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the network model stop its work when the screen is no longer visible.
        networkModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so handleMessage no longer runs after the activity is
        // destroyed.
        validcodeHandler.removeMessages(EMAIL_START_COUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                int currentPage = mViewPager.getCurrentItem();
                // Back on page 0 leaves; on page 2 returns the default country with result code 2;
                // on page 1 resets the whole flow, but only while no request is pending.
                if (currentPage == 0)
                    finish();
                else if (currentPage == 2) {
                    Intent data = new Intent();
                    data.putExtra("countryName", getString(R.string.regist_main_land));
                    data.putExtra("countryCode", "+86");
                    setResult(2, data);
                    finish();
                } else {
                    if (loadingPage == -1) {
                        //取消验证码倒计时
                        validcodeHandler.removeMessages(EMAIL_START_COUNT);
                        secondsLeft = 120;
                        // Clears every page's input so page 0 starts empty when shown again.
                        for (int i = 0; i < pages.size(); i++)
                            pages.get(i).clear();
                        mViewPager.setCurrentItem(0);
                        title_bar_name.setText(getString(R.string.new_user_title));
                    }
                }
                break;
            case R.id.title_next_iv://下一步
                submitInformation();
                break;
            default:
                break;
        }
    }

    /**
     * The email page validates its input and is expected to call back into nextPage with step 1.
     */
    private void submitInformation() {
        ((RegistByEmailStep1Pager) pages.get(0)).submit();
    }

    /**
     * Advances the flow; next is the step being completed and inputStr its input (email, code,
     * password, or the final page's label). A repeated call for the step already pending returns
     * early, except step 3, which always passes so it can choose from loadingPage between
     * registering and resuming a failed login or device-list fetch.
     */
    public void nextPage(int next, String inputStr, String phonenumber) {
        // Example: a second tap on the email page while loadingPage is 2 returns here; a password
        // tap while loadingPage is 3 passes but matches none of the branches in case 3.
        if (loadingPage != 3 && loadingPage == next)
            return;
        switch (next) {
            case 1://邮箱+手机号
                emailRegisterParams = new EmailRegisterParams();
                emailRegisterParams.setUsername(inputStr);
                emailRegisterParams.setPhone(phonenumber);

                // Marked before the request so taps made while it is pending are dropped by the
                // check at the top.
                loadingPage = 2;
                showProgress();
                networkModel.loadDataFromServer(new SocketRequest(new EmailGetValidCodeParams(inputStr),
                        new NetworkListener<BasicResult>() {
                            @Override
                            public void onError(VolleyError error) {
                                loadingPage = -1;
                                hideProgress();
                                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);

                                RegistByEmailStep1Pager pager = (RegistByEmailStep1Pager) pages.get(0);
                                pager.setBtnEnable(true);

                            }

                            @Override
                            public void onSuccess(BasicResult response) {
                                loadingPage = -1;
                                hideProgress();

                                // Code 0 means the code was sent and code 2 that the username
                                // exists; with any other code only the progress is hidden.
                                if (response.code == 0) {
                                    // Adds the code page only the first time, so going back and
                                    // requesting again reuses it.
                                    if (pages.size() < 2) {
                                        pages.add(new RegistByEmailStep2Pager(EmailRegistActivity.this));
                                        adapter.notifyDataSetChanged();
                                    }

                                    RegistByEmailStep2Pager pager = (RegistByEmailStep2Pager) pages.get(1);
                                    pager.setUsername(emailRegisterParams.getUsername());
                                    mViewPager.setCurrentItem(1);
                                    // The countdown starts from the current secondsLeft, which is
                                    // 120 unless a previous countdown is still partly run.
                                    title_bar_name.setText(getString(R.string.input_validcode_title));
                                    //开始验证码倒计时
                                    validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
                                } else if (response.code == 2) {//用户名已注册
                                    PromptUtil.toast(getApplicationContext(), R.string.username_exists);
                                }
                            }
                        }));
                loadingPage = 2;
                break;
/////////////////////////////////////验证码///////////////////////////////////////
            case 2:
                // Stops the countdown once a code is entered; the code is checked by the server
                // only at registration, where code 6 rejects it.
                validcodeHandler.removeMessages(EMAIL_START_COUNT);
                emailRegisterParams.setValidcode(inputStr);
                // Password page is added once and reused on later passes.
                if (pages.size() < 3) {
                    pages.add(new RegistByEmailStep3Pager(EmailRegistActivity.this));
                    adapter.notifyDataSetChanged();
                }
                mViewPager.setCurrentItem(2);
                title_bar_name.setText(getString(R.string.register_title));
                break;
//////////////////////////////注册//////////////////////////////////////////////
            case 3:
                // Only an idle submit registers; -2 and -3 resume after a failed login or
                // device-list fetch without registering again.
                if (loadingPage == -1) {
                    emailRegisterParams.setUserpwd(inputStr);
                    loadingPage = 3;

                    MyLogger.jLog().i("邮箱注册");

                    networkModel.loadDataFromServer(new SocketRequest(emailRegisterParams, new NetworkListener<BasicResult>() {
                        @Override
                        public void onError(VolleyError error) {
                            loadingPage = -1;
                            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);

                            RegistByEmailStep3Pager pager = (RegistByEmailStep3Pager) pages.get(2);
                            pager.setBtnEnable(true);

                        }

                        @Override
                        public void onSuccess(BasicResult response) {
                            // Registration succeeded, so the same email and password are used to
                            // log in at once.
                            if (response.code == 0) {//成功，直接登录
                                login(emailRegisterParams.getUsername(),
                                        emailRegisterParams.getUserpwd());
                            } else if (response.code == 6) {//验证码错误
                                // Every failure code returns to idle so the password page can be
                                // submitted again.
                                loadingPage = -1;
                                PromptUtil.toast(getApplicationContext(), R.string.validcode_wrong);
                            } else if (response.code == 2) {//用户名已注册
                                loadingPage = -1;
                                PromptUtil.toast(getApplicationContext(), R.string.username_exists);
                            } else { // any other code failed too
                                loadingPage = -1;
                                PromptUtil.toast(getApplicationContext(), R.string.try_again_later);
                            }
                        }
                    }));
                } else if (loadingPage == -2) {
                    // Retries only the login after a login error left -2.
                    loadingPage = 3;
                    login(emailRegisterParams.getUsername(), emailRegisterParams.getUserpwd());
                } else if (loadingPage == -3) {
                    loadingPage = 4;
                    loadingPage = 3;
                    // Reuses the key and id the successful login stored through AppDefault.
                    AppDefault appDefault = new AppDefault();
                    terminallist(appDefault.getUserkey(), appDefault.getUserid());
                }
                break;
            case 4:
                // Result 200 when the final page reports the add-device label, 100 otherwise.
                if (ADD_ACT.equals(inputStr)) {
                    setResult(200);
                    finish();
                } else {
                    setResult(100);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request 10000 / result 10001 pair is handled; the chosen country's name and
        // code arrive in the "name" and "number" extras.
        if (requestCode == 10000 && resultCode == 10001) {
            countryCode = data.getStringExtra("number");
            countryName = data.getStringExtra("name");

            RegisterStep1Pager step1Pager = (RegisterStep1Pager) pages.get(0);
            step1Pager.onCountryChooded(countryName, countryCode);
        }

    }

    /**
     * Sends a new code to the stored email and restarts the countdown ticks on success; errors are
     * ignored and leave the countdown stopped.
     */
    public void getValidCodeAgain() {
        networkModel.loadDataFromServer(new SocketRequest(new EmailGetValidCodeParams(emailRegisterParams.getUsername()),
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

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case EMAIL_START_COUNT:
                // Example: from 120 the first tick shows 119; after the tick that shows 0, the
                // next one reaches -1, resets to 120 and stops reposting.
                secondsLeft--;
                if (secondsLeft >= 0) {
                    RegistByEmailStep2Pager pager = (RegistByEmailStep2Pager) pages.get(1);
                    pager.refreshLasttime(secondsLeft);
                    validcodeHandler.sendEmptyMessageDelayed(EMAIL_START_COUNT, 1000); // 每隔1秒刷新一次倒计时
                } else
                    secondsLeft = 120;
                break;
            default:
                break;
        }
    }

    private void terminallist(String userkey, String userid) {
        // Fetches the account's devices and appends the final page; on error it stores -3 so the
        // next password submit only repeats this call.
        networkModel.loadDataFromServer(new SocketRequest(new TerminalListParams(userkey, userid), new NetworkListener<TerminallistResult>() {
            @Override
            public void onError(VolleyError error) {
                loadingPage = -3;
                RegistByEmailStep3Pager pager = (RegistByEmailStep3Pager) pages.get(2);
                pager.setBtnEnable(true);
            }

            @Override
            public void onSuccess(TerminallistResult response) {
                RegistByEmailStep4Pager registerStep4Pager = new RegistByEmailStep4Pager(EmailRegistActivity.this);
                // An empty device list sends the user on to add a device (ADD_ACT); otherwise the
                // final page offers to open the app (MAIN_ACT).
                if (response.result.isEmpty()) {
                    registerStep4Pager.setData(ADD_ACT, emailRegisterParams.getUsername(), emailRegisterParams.getUserpwd());
                } else {
                    registerStep4Pager.setData(MAIN_ACT, emailRegisterParams.getUsername(), emailRegisterParams.getUserpwd());
                }

                // A new final page is appended each time this succeeds.
                pages.add(registerStep4Pager);
                adapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(4);
                title_bar_name.setText(getString(R.string.regist_done_title));
            }
        }));
    }

    /**
     * Logs in with phone number and area code, saving the area code as the country in addition to
     * the credentials.
     */
    private void login(String username, String userpwd, String areacode) {
        networkModel.loadDataFromServer(new SocketRequest(new LoginParams(username, userpwd, areacode), new NetworkListener<LoginResult>() {
            @Override
            public void onError(VolleyError error) {
                // -2 makes the next step-3 call retry just the login.
                loadingPage = -2;
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                RegisterStep3Pager pager = (RegisterStep3Pager) pages.get(3);
                pager.setBtnEnable(true);
            }

            @Override
            public void onSuccess(LoginResult response) {
                // Only code 0 continues; the server's id and key plus the entered credentials are
                // saved through AppDefault before the device list is fetched, which the -3 retry
                // path relies on.
                if (response.code == 0) {
                    //返回登录结果
                    AppDefault appDefault = new AppDefault();
                    appDefault.setUserid(response.result.userid);
                    appDefault.setUserkey(response.result.userkey);
                    appDefault.setProducts(response.result.products);
                    appDefault.setUsername(username);
                    appDefault.setPassword(userpwd);
                    appDefault.setCountry(areacode);
                    //获取列表
                    terminallist(response.result.userkey, response.result.userid);
                }
            }
        }));
    }

    /**
     * Email login used after registration; errors store -2 and re-enable the password page's
     * button.
     */
    private void login(String username, String userpwd) {
        networkModel.loadDataFromServer(new SocketRequest(new EmailLoginParams(username, userpwd), new NetworkListener<LoginResult>() {
            @Override
            public void onError(VolleyError error) {
                loadingPage = -2;
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                RegistByEmailStep3Pager pager = (RegistByEmailStep3Pager) pages.get(2);
                pager.setBtnEnable(true);
            }

            @Override
            public void onSuccess(LoginResult response) {
                // On any non-zero code nothing happens and loadingPage stays 3, so later password
                // submits are ignored.
                if (response.code == 0) {
                    //返回登录结果
                    AppDefault appDefault = new AppDefault();
                    appDefault.setUserid(response.result.userid);
                    appDefault.setUserkey(response.result.userkey);
                    appDefault.setProducts(response.result.products);
                    appDefault.setUsername(username);
                    appDefault.setPassword(userpwd);

                    //获取列表
                    terminallist(response.result.userkey, response.result.userid);
                }
            }
        }));
    }
}
