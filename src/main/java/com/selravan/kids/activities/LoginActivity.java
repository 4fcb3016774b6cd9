/*
 * Login screen that takes either a phone number with a country code or an email address, plus a
 * password, and runs the login in the background through InitContextIntentService. initView wires
 * the views and opens the screen in email mode through changeLogin, which switches between the two
 * modes on each call. A global layout listener shrinks the layout while the soft keyboard is up.
 * The login button checks the input and calls loading(), whose outcome comes back through
 * onReceiveResult; on success the window size is saved and the main screen replaces this one. The
 * country picker, registration and password recovery screens report back through onActivityResult,
 * which refills the form or goes straight to login.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;

import common.utils.DensityUtil;
import common.utils.PermissionUtils;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;

/**
 * One instance acts as the click listener for every tappable view and as the single TextWatcher
 * shared by the username and password fields, so afterTextChanged re-checks all fields whichever
 * one changed.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText username_et, password_et; // 通行证、密码
    private View login_btn;
    private View phone_pwd_ll;
    private View email_pwd_ll;
    private TextView choosed_contry_name_tv;// 选择好的国家
    private TextView choosed_contry_number_tv;// 选择好的代码
    private View choosed_contry_number_et;// 被选国家代码
    private ImageView logo_iv;
    /**
     * Picks the branch taken in onClick and resetPassword; initView sets it to false, so the phone
     * branch runs only after the user switches modes.
     */
    private boolean isLoginByPhone = true;// 是否手机登录

    private EditText email_password_edt;
    private NetworkModel networkModel;

    private View email_account_iv, account_iv;

    private View root_view;
    /**
     * True while the compact keyboard layout is applied, so the layout listener changes views only
     * when the keyboard state actually flips.
     */
    private boolean isShowSoftInput;
    private View app_name_tv;
    private View bottom_layout;

    /**
     * Top margin of the input block in pixels, from 200dp when the keyboard is hidden and from
     * 48dp (marginTopWhenSoftInput) when it is shown.
     */
    private int marginTop;
    private int marginTopWhenSoftInput;
    private View choose_country_rl;
    private View input_rl;
    private View language_tv;
    TextView choose_login_tv;// 判断选择登录的方式：启用手机或者邮箱
    private View country_hint_tv;// 请提示选择国家

    /**
     * Says which mode the next changeLogin call switches to: true switches to email, false to
     * phone; changeLogin inverts it each time.
     */
    private boolean isShowPhoneLogin=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        initView();

        networkModel = new NetworkModel();
        findViewById(R.id.choose_country_rl).setOnClickListener(this);
        choosed_contry_name_tv = (TextView) findViewById(R.id.choosed_contry_name_tv);
        // Found by the same id as choosed_contry_number_et, so hiding that view in email mode also
        // hides this code text.
        choosed_contry_number_tv = (TextView) findViewById(R.id.choosed_contry_number_et);

        country_hint_tv = findViewById(R.id.country_hint_tv);

        // 申请写读SD卡权限
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Request code 3; the user's answer comes back through onRequestPermissionsResult.
        PermissionUtils.CheckPermission(this, permissions, 3);

    }

    private void initView() {
        username_et = (EditText) findViewById(R.id.username_et);
        password_et = (EditText) findViewById(R.id.email_password_et);
        email_account_iv = findViewById(R.id.email_account_iv);
        account_iv = findViewById(R.id.account_iv);

        username_et.addTextChangedListener(this);
        password_et.addTextChangedListener(this);

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        phone_pwd_ll = findViewById(R.id.phone_pwd_ll);
        email_pwd_ll = findViewById(R.id.email_pwd_ll);

        email_password_edt = (EditText) findViewById(R.id.email_password_et);
        email_password_edt.addTextChangedListener(this);

        findViewById(R.id.forgotPassword_tv).setOnClickListener(this);
        findViewById(R.id.rigister_tv).setOnClickListener(this);
        input_rl = findViewById(R.id.input_rl);
        logo_iv = (ImageView) findViewById(R.id.logo_iv);
        app_name_tv = findViewById(R.id.app_name_tv);
        bottom_layout = findViewById(R.id.bottom_layout);
        // 要切换图标
        if ("Brand One".equals("Brand Two")) {
            logo_iv.setImageResource(R.drawable.about_image);
        }

        marginTop = DensityUtil.dip2px(this, 200);
        marginTopWhenSoftInput = DensityUtil.dip2px(this, 48);

        choose_country_rl = findViewById(R.id.choose_country_rl);
        choosed_contry_number_et = findViewById(R.id.choosed_contry_number_et);
        choose_login_tv = (TextView) findViewById(R.id.choose_login_tv);
        choose_login_tv.setOnClickListener(this);
        // Setting isShowPhoneLogin to true before calling changeLogin makes the screen open in
        // email mode and leaves the flag false, so the first tap on choose_login_tv switches to
        // phone mode.
        isLoginByPhone = false;
        isShowPhoneLogin = true;
        changeLogin();

        // 隐藏登录方式切换
        if ("".equals("Brand Three-A")) {
            choose_login_tv.setVisibility(View.INVISIBLE);
        }

        // 要切换图标
        if ("".equals("Brand One-B")) {
            choose_login_tv.setVisibility(View.INVISIBLE); // 用INVISIBLE,不用GONE，既要消失，又要占位
            logo_iv.setImageResource(R.drawable.about_image);
        }

        root_view = findViewById(R.id.root);
        root_view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        {
                            // 获取屏幕的高度
                            int screenHeight = root_view.getRootView()
                                    .getHeight();

                            // 计算隐藏的高度
                            int heightDifference = screenHeight - root_view.getHeight();

                            if (heightDifference > 300) {
                                // Without this guard every layout pass would reapply the params,
                                // and setLayoutParams itself requests another layout.
                                if (!isShowSoftInput) {
                                    logo_iv.setVisibility(View.INVISIBLE);
                                    app_name_tv.setVisibility(View.INVISIBLE);
                                    bottom_layout.setVisibility(View.INVISIBLE);

                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) input_rl.getLayoutParams();
                                    lp.topMargin = marginTopWhenSoftInput;
                                    input_rl.setLayoutParams(lp);
                                    isShowSoftInput = true;
                                }
                            } else {
                                if (isShowSoftInput) {
                                    // While the progress indicator is showing, the compact layout
                                    // stays in place and the flag stays true, so the full layout
                                    // is restored on a later pass once progress is hidden.
                                    if (!isProgressShow()) {
                                        logo_iv.setVisibility(View.VISIBLE);
                                        app_name_tv.setVisibility(View.VISIBLE);
                                        bottom_layout.setVisibility(View.VISIBLE);

                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) input_rl.getLayoutParams();
                                        lp.topMargin = marginTop;
                                        input_rl.setLayoutParams(lp);
                                        isShowSoftInput = false;
                                    }
                                }
                            }
                        }
                    }
                });
        language_tv = findViewById(R.id.language_tv);
        language_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_country_rl:// 选择国家代码
                // Request code 10000 is matched in onActivityResult together with result code
                // 10001.
                startActivityForResult(new Intent(this, RChooseCountryActivity_.class), 10000);
                break;
            case R.id.login_btn:
                if (isLoginByPhone) {
                    String country = choosed_contry_number_tv.getText().toString();
                    // An empty country code stops the phone login with a prompt before the
                    // username and password are read.
                    if ("".equals(country)) {
                        PromptUtil.toast(this, getString(R.string.select_contury));
                        return;
                    } else {
                        // Drops only the first character of the code text, so a three-character
                        // value keeps its last two.
                        country = country.substring(1, country.length());
                    }
                    String username = username_et.getText().toString().trim();
                    String password = password_et.getText().toString().trim();
                    // Both values are trimmed first, so input made only of spaces counts as empty
                    // and gets the input_empty prompt even though afterTextChanged enabled the
                    // button.
                    if (!username.equals("") && !password.equals("")) {
                        AppDefault appDefault = new AppDefault();
                        appDefault.setUsername(username);
                        appDefault.setPassword(password);
                        appDefault.setCountry(country);
                        // The values are handed to AppDefault before the service starts; only the
                        // phone branch sets the country.
                        loading();
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.input_empty);
                    }
                } else {// 登录邮箱
                    String username = username_et.getText().toString().trim();
                    String password = password_et.getText().toString().trim();
                    if (!username.equals("") && !password.equals("")) {
                        AppDefault appDefault = new AppDefault();
                        appDefault.setUsername(username);
                        appDefault.setPassword(password);
                        loading();
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.input_empty);
                    }
                }
                break;
            case R.id.choose_login_tv:// 手机或者邮箱登录的切换
                changeLogin();
                break;
            case R.id.forgotPassword_tv:// 忘记密码
                resetPassword();
                break;
            case R.id.rigister_tv:// 新用户 注册
                {
                    if (!"Brand Four-C".equals("")
                            && !"Brand Five-D".equals("")
                            && !"Brand Five-E".equals("")
                            && !"Brand Six".equals("")
                            && !"Brand Five-F".equals("")) {
                        // Request code 2; a reply with result code 2 refills the form in
                        // onActivityResult.
                        startActivityForResult(new Intent(this, EmailRegistActivity.class), 2);
                    } else {
                        startActivityForResult(new Intent(this, RegisterActivity.class), 2);
                    }
                }
                break;
            case R.id.language_tv:
                Intent languageIntent = new Intent(this, AppLanguageActivity_.class);
                // The "from" extra tells AppLanguageActivity_ that it was opened from this screen.
                languageIntent.putExtra("from", "login");
                startActivity(languageIntent);
                break;
        }
    }

    // 选择手机或者邮箱登录的切换
    private void changeLogin() {
        // Both branches clear all input fields first, so text typed in one mode never carries over
        // to the other.
        if (isShowPhoneLogin) {
            isLoginByPhone = false;
            username_et.setText("");
            password_et.setText("");
            email_password_edt.setText("");
            choose_login_tv.setText(getString(R.string.login_phone_notice));
            username_et.setHint(R.string.login_by_email);
            email_account_iv.setVisibility(View.VISIBLE);
            account_iv.setVisibility(View.GONE);

            choosed_contry_number_et.setVisibility(View.GONE);
            // Email keyboard for the email mode; the phone branch below switches the same field to
            // a phone keypad.
            username_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);// 变成邮箱样式
            choose_country_rl.setVisibility(View.GONE);
            choosed_contry_number_et.setVisibility(View.GONE);

            phone_pwd_ll.setVisibility(View.GONE);
            email_pwd_ll.setVisibility(View.VISIBLE);
            isShowPhoneLogin = false;
        }else {
            isLoginByPhone = true;
            username_et.setText("");
            password_et.setText("");
            email_password_edt.setText("");
            choose_login_tv.setText(getString(R.string.login_email_notice));
            username_et.setInputType(InputType.TYPE_CLASS_PHONE);
            username_et.setHint(R.string.app_user_account);
            choose_country_rl.setVisibility(View.VISIBLE);
            choosed_contry_number_et.setVisibility(View.VISIBLE);
            account_iv.setVisibility(View.VISIBLE);
            email_account_iv.setVisibility(View.GONE);
            isShowPhoneLogin = true;
        }
    }

    // 重新找回密码
    private void resetPassword() {
        if (!"Brand Four-C".equals("")
                && !"Brand Five-D".equals("")
                && !"Brand Five-E".equals("")
                && !"Brand Two-G".equals("")
                && !"Brand Two-H".equals("")
                && !"Brand Six".equals("")
                && !"Brand Five-F".equals("")
                && !"Brand Two-H".equals("")) {
            // In phone mode the typed number is passed along, and the country code and name are
            // added only when a code has been chosen.
            if (isLoginByPhone) {
                String username = username_et.getText().toString().trim();
                Intent intent = new Intent(this, GetMessageActivity.class);
                intent.putExtra("phoneNumber", username);
                String countryCode = choosed_contry_number_tv.getText().toString();
                if (!"".equals(countryCode)) {
                    String countryName = choosed_contry_name_tv.getText().toString();
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName);
                }
                // Request code 1; a reply with result code 1 fills the username, password and
                // country back in through onActivityResult.
                startActivityForResult(intent, 1);
            } else {// 邮箱登录
                String username = username_et.getText().toString().trim();
                Intent intent = new Intent(this, ResetPasswordByEmail.class);
                intent.putExtra("username", username);
                startActivityForResult(intent, 1);
            }
        } else {
            String username = username_et.getText().toString().trim();
            Intent intent = new Intent(this, NewGetPassword.class);
            intent.putExtra("username", username);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Shows progress, which also stops the layout listener from restoring the full layout, then
     * starts the login service; the outcome arrives later in onReceiveResult.
     */
    private void loading() {
        showProgress();
        Intent i = new Intent(this, InitContextIntentService.class);
        // The receiver is built with a Handler created here, so its results are posted back to
        // this activity's thread.
        i.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
        startService(i);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgress();
        // Only result code 200 counts as success; any other code hides progress and reports a
        // wrong account or password.
        if (resultCode == 200) {
            jumpToMainAct();
        } else
            PromptUtil.toast(getApplicationContext(), R.string.account_password_wrong);
    }

    /**
     * 登录成功后，跳到软件界面，同时弹出当前界面，防止后退。
     */
    private void jumpToMainAct() {

        int windowWidth = PlatformUtil.windowWidth(this);
        int windowHeight = PlatformUtil.windowHeight(this);

        // 保存窗口的宽度和高度
        AppDefault appDefault = new AppDefault();
        appDefault.setWindowWidth(windowWidth);
        appDefault.setWindowHeight(windowHeight);

        // finish() right after startActivity removes this screen from the back stack, so pressing
        // back on the main screen does not return to login.
        startActivity(SBMainActivity_.class);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to networkModel so it can wind down its own work together with the
        // activity.
        networkModel.onStop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100 and 200 are handled for any request code: 100 runs the login service
        // again, 200 goes straight to the main screen.
        if (resultCode == 100) {    //登录的再次处理。
            loading();
        } else if (resultCode == 200) {   //登录
            jumpToMainAct();
        } else if ((requestCode == 2 && resultCode == 2) || (requestCode == 1 && resultCode == 1)) {// 重新注册或找回密码
            // 返回过来的，赋值上username,password,countryCode
            String username = data.getStringExtra("username");
            // The form is refilled only when a username came back; a null username leaves every
            // field as it was.
            if (username != null) {
                String password = data.getStringExtra("password");
                String countryName = data.getStringExtra("countryName");
                String countryCode = data.getStringExtra("countryCode");

                password_et.setText(password);
                username_et.setText(username);
                choosed_contry_name_tv.setText(countryName);
                choosed_contry_number_tv.setText(countryCode);
                country_hint_tv.setVisibility(View.INVISIBLE);
                // Puts the cursor after the restored username instead of at its start.
                username_et.setSelection(username.length());
            }
        } else if (requestCode == 10000 && resultCode == 10001) {//选择国家返回的
            String countryCode = data.getStringExtra("number");
            String name = data.getStringExtra("name");
            choosed_contry_name_tv.setText(name);
            // A code longer than one character is shown as it is; a one-character or empty value
            // clears the code field, which makes a later phone login stop at the select-country
            // prompt.
            if (countryCode.length() > 1) {
                choosed_contry_number_tv.setText(countryCode);
            } else {
                choosed_contry_number_tv.setText("");
            }

            country_hint_tv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled when the username is not empty and either password field has text;
        // lengths here are untrimmed, so spaces alone are enough to enable it.
        if ((username_et.getText().length() > 0 && password_et.getText().length() > 0) || (username_et.getText().length() > 0 && email_password_edt.getText().length() > 0)) {
            login_btn.setEnabled(true);
        } else {
            login_btn.setEnabled(false);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result of the request made in onCreate to PermissionUtils, which gets the
        // request code and grant results.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
