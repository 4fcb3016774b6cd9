/*
 * Runs the login screen: it takes an account and password, saves them with any country code in
 * AppDefault, and starts InitContextIntentService with a MyResultReceiver built on this activity,
 * whose outcome arrives in onReceiveResult and either opens RMainActivity_ or shows an error.
 * initView forces email-style entry and hides the toggle that would call changeLogin, and no
 * method sets isLoginByPhone back to true, so the email branches are the ones that run.
 * Registration, password recovery and country selection run as child activities started for a
 * result; onActivityResult copies their values back into the fields or logs in directly. A global
 * layout listener watches for the soft keyboard and compacts the layout while it is up.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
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

public class NewLoginActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

    private View account_iv;
    private View email_account_iv;
    private EditText password_et;
    private EditText email_password_edt;
    private NetworkModel networkModel;
    private EditText username_et;
    private View language_tv;
    private View login_btn;
    private View email_pwd_ll;
    private View phone_pwd_ll;
    TextView choose_login_tv;
    private boolean isLoginByPhone = true;//当前点击的是否是手机登陆，否则是邮箱登陆
    private View choose_country_rl;
    private TextView choosed_contry_name_tv;
    private TextView choosed_contry_number_tv;
    private View choosed_contry_number_et;
    private View logo_iv;
    private View app_name_tv;
    private View bottom_layout;
    private View input_rl;

    //根view，用于判断软键盘是否弹出
    private View root_view;
    //软键盘是否显示
    private boolean isShowSoftInput ;
    /**
     * Top margin of input_rl in pixels, 200dp converted in initView and restored when the keyboard
     * hides; marginTopWhenSoftInput is the 48dp margin used while the keyboard is up.
     */
    private int marginTop;
    private int marginTopWhenSoftInput;
    /**
     * Hint over the country picker, made invisible once a country or returned credentials have
     * been filled in.
     */
    private View country_hint_tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        // initView must run first: it looks up the views and calls changeLogin, which needs
        // choose_login_tv and the other fields it assigns.
        initView();
        networkModel = new NetworkModel();

        findViewById(R.id.choose_country_rl).setOnClickListener(this);
        choosed_contry_name_tv = (TextView) findViewById(R.id.choosed_contry_name_tv);
        // Same view id that initView stores in choosed_contry_number_et: this reference reads and
        // writes the code text, the other only toggles its visibility.
        choosed_contry_number_tv = (TextView) findViewById(R.id.choosed_contry_number_et);
        country_hint_tv = findViewById(R.id.country_hint_tv);

        String[] permisions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 3 comes back through onRequestPermissionsResult.
        PermissionUtils.CheckPermission(this,permisions,3);


    }


    private void initView(){
        username_et = (EditText) findViewById(R.id.username_et);
        password_et = (EditText) findViewById(R.id.password_et);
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
        logo_iv = findViewById(R.id.logo_iv);
        app_name_tv = findViewById(R.id.app_name_tv);
        bottom_layout = findViewById(R.id.bottom_layout);
        // Converted once here so the layout listener can switch between the two pixel values
        // without converting on every pass.
        marginTop = DensityUtil.dip2px(this,200f);
        marginTopWhenSoftInput = DensityUtil.dip2px(this,48f);

        choose_country_rl = findViewById(R.id.choose_country_rl);
        choosed_contry_number_et = findViewById(R.id.choosed_contry_number_et) ;

        choose_login_tv = (TextView)findViewById(R.id.choose_login_tv);
        choose_login_tv.setOnClickListener(this);
        // Setting the flag to false before changeLogin makes it lay out email mode; the toggle is
        // then hidden, so this is the mode the screen keeps.
        choose_login_tv.setText(getString(R.string.login_email_notice));
        isLoginByPhone = false;
        changeLogin();
        choose_login_tv.setVisibility(View.GONE);

        root_view = findViewById(R.id.root);
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //root在窗体的不可视区域高度(被遮挡的高度)，若大于300，则键盘显示
                if(root_view.getRootView().getHeight()- root_view.getHeight() > 300) {
                    // isShowSoftInput makes each branch act once per transition; without it every
                    // layout pass would reset the params, and setLayoutParams requests yet another
                    // layout.
                    if(isShowSoftInput == false){
                        logo_iv.setVisibility(View.INVISIBLE);
                        app_name_tv.setVisibility(View.INVISIBLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)input_rl.getLayoutParams();
                        layoutParams.topMargin = marginTopWhenSoftInput;
                        input_rl.setLayoutParams(layoutParams);
                        isShowSoftInput = true;
                    }
                } else{
                    // While the progress dialog is shown the restore is skipped; isShowSoftInput
                    // stays true, so a later layout pass can still restore the logo and the 200dp
                    // margin.
                    if(isShowSoftInput == true && !isProgressShow()){
                        logo_iv.setVisibility(View.VISIBLE);
                        app_name_tv.setVisibility(View.VISIBLE);
                        bottom_layout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)input_rl.getLayoutParams();
                        layoutParams.topMargin = marginTop;
                        input_rl.setLayoutParams(layoutParams);
                        isShowSoftInput = false;
                    }
                }
            }
        });
        findViewById(R.id.language_tv).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_country_rl:
                // Request code 10000 is paired with result code 10001 in onActivityResult to read
                // the chosen country.
                startActivityForResult(new Intent(this, RChooseCountryActivity_.class), 10000);
                break;
            case R.id.login_btn:
                if (isLoginByPhone) {
                    String countryCode = choosed_contry_number_tv.getText().toString();
                    // Empty means no country was chosen, or the chooser returned a code of one
                    // character or less.
                    if ("".equals(countryCode)) {
                        PromptUtil.toast(this, getString(R.string.select_contury));
                        return;
                    }
                    //去掉+号
                    countryCode = countryCode.substring(1,countryCode.length());
                    String username = username_et.getText().toString().trim();
                    String password = password_et.getText().toString().trim();

                    if (username.equals("") || password.equals("") ) {
                        PromptUtil.toast(getApplicationContext(), R.string.input_empty);
                    } else
                    {
                        // Credentials go to AppDefault rather than into the intent; the intent
                        // built in loading() carries only the result receiver.
                        AppDefault appDefault = new AppDefault();
                        appDefault.setUsername(username);
                        appDefault.setPassword(password);
                        appDefault.setCountry(countryCode);
                        loading();
                    }
                } else {
                    // Email mode reads its password from email_password_edt and saves no country
                    // code.
                    String username = username_et.getText().toString().trim();
                    String password = email_password_edt.getText().toString().trim();
                    if (username.equals("") || password.equals("") ) {
                        PromptUtil.toast(getApplicationContext(), R.string.input_empty);
                    } else {
                        AppDefault appDefault = new AppDefault();
                        appDefault.setUsername(username);
                        appDefault.setPassword(password);
                        loading();
                    }
                }

                break;
            case R.id.choose_login_tv:
                changeLogin();
                break;
            case R.id.forgotPassword_tv:
                resetPassword();
                break;
            case R.id.rigister_tv:
                //定制版本使用邮箱注册
                if(!"SAMPLE-BRAND-ONE".equals("") && !"SAMPLEBRAND-Two".equals("") && !"SAMPLEBRAND-Two".equals(""))
                    startActivityForResult(new Intent(this, EmailRegistActivity.class), 2);
                else
                    startActivityForResult(new Intent(this, RegisterActivity.class), 2);
                break;
            case R.id.language_tv:
                Intent languageIntent = new Intent(this,AppLanguageActivity_.class);
                languageIntent.putExtra("from","login");
                startActivity(languageIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Lays out the fields for the mode already held in isLoginByPhone and clears all three text
     * fields; it never sets the flag to true, and in email mode only rewrites it as false.
     */
    private void changeLogin() {
        if (!isLoginByPhone) {
            //切换为email登陆
            username_et.setText("");
            password_et.setText("");
            email_password_edt.setText("");
            choose_login_tv.setText(getString(R.string.login_phone_notice));
            isLoginByPhone = false;
            if(!"SAMPLE-BRAND-ONE".equals("") && !"SAMPLEBRAND-Two".equals("") && !"SAMPLEBRAND-Two".equals(""))
            {
                username_et.setHint(R.string.login_by_email);//输入邮箱
                email_account_iv.setVisibility(View.VISIBLE);
                account_iv.setVisibility(View.GONE);
            }
            else {
                username_et.setHint(R.string.app_user_account);//输入账号
                email_account_iv.setVisibility(View.GONE);
                account_iv.setVisibility(View.VISIBLE);
            }

            // Hides the country row and phone password row and shows the email password row, so
            // login reads email_password_edt.
            choose_country_rl.setVisibility(View.GONE);
            choosed_contry_number_et.setVisibility(View.GONE);
            phone_pwd_ll.setVisibility(View.GONE);
            email_pwd_ll.setVisibility(View.VISIBLE);
        } else {
            //切换为手机登陆 number
            username_et.setText("");
            password_et.setText("");
            email_password_edt.setText("");
            choose_login_tv.setText(getString(R.string.login_email_notice));
            username_et.setInputType(InputType.TYPE_CLASS_PHONE);
            username_et.setHint(R.string.input_your_number);//输入您的手机号
            choose_country_rl.setVisibility(View.VISIBLE);
            choosed_contry_number_et.setVisibility(View.VISIBLE);
            username_et.setGravity(Gravity.CENTER_VERTICAL);
            phone_pwd_ll.setVisibility(View.VISIBLE);
            email_pwd_ll.setVisibility(View.GONE);

        }
    }

    /**
     * Both branches use request code 1, which onActivityResult pairs with result code 1 to copy
     * back a username, password and country.
     */
    private void resetPassword() {
        //找回密码
        if(isLoginByPhone){

            String username = username_et.getText().toString().trim();
            Intent intent = new Intent(this, GetMessageActivity.class);
            intent.putExtra("phoneNumber", username);

            String countryCode = choosed_contry_number_tv.getText().toString();
            // Country extras go only when a code has been chosen, and the code is sent as
            // displayed, e.g. "+86" keeps its plus sign.
            if(!"".equals(countryCode)){
                String countryName = choosed_contry_name_tv.getText().toString();
                intent.putExtra("countryCode",countryCode);
                intent.putExtra("countryName",countryName);
            }
            startActivityForResult(intent, 1);
        } else {

            String username = username_et.getText().toString().trim();
            Intent intent = null;
            if(!"SAMPLE-BRAND-ONE".equals("") && !"SAMPLEBRAND-Two".equals("") && !"SAMPLEBRAND-Two".equals(""))
                intent = new Intent(this, ResetPasswordByEmail.class);
            else
                intent = new Intent(this, NewGetPassword.class);

            intent.putExtra("username", username);
            startActivityForResult(intent, 1);
        }


    }

    /**
     * Progress is shown first so the keyboard listener won't restore the full layout while
     * waiting; the Handler is created on this thread, so the receiver's results are posted back to
     * it.
     */
    private void loading() {
        showProgress();
        Intent intent=new Intent(this, InitContextIntentService.class);
        intent.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
        startService(intent);
    }

    /**
     * Override of BaseActivity's hook: 200 counts as success, and any other code is shown as a
     * wrong account or password.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgress();
        if (resultCode == 200) {
            jumpToMainAct();
        } else {
            PromptUtil.toast(getApplicationContext(), R.string.account_password_wrong);
        }
    }

    /**
     * Saves the window size in AppDefault before opening RMainActivity_, then finishes so the back
     * key does not return to login.
     */
    private void jumpToMainAct() {
        int windowWidth = PlatformUtil.windowWidth(this);
        int windowHeight = PlatformUtil.windowHeight(this);

        AppDefault appDefault = new AppDefault();
        appDefault.setWindowWidth(windowWidth);
        appDefault.setWindowHeight(windowHeight);

        startActivity(RMainActivity_.class);
        finish();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // networkModel is created in onCreate, so it is set by the time onStop runs.
        networkModel.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 100 and 200 are tested before any request code, so whichever child returns
        // them starts login or opens the main screen.
        if (resultCode == 100) {
        loading();
        } else if (resultCode == 200) {
            jumpToMainAct();
        } else if (requestCode == 2 && resultCode == 2 || requestCode == 1 && resultCode == 1) {
            String username = data.getStringExtra("username");
            if (username != null) {
                String password = data.getStringExtra("password");
                String countryName = data.getStringExtra("countryName");
                String countryCode = data.getStringExtra("countryCode");
                // Into the password field of the mode shown, which is the one login reads.
                (isLoginByPhone ? password_et : email_password_edt).setText(password);
                username_et.setText(username);
                choosed_contry_name_tv.setText(countryName);
                choosed_contry_number_tv.setText(countryCode);

                country_hint_tv.setVisibility(View.INVISIBLE);
                username_et.setSelection(username.length());//需要放在文本赋值后面，否则无效
            }
        }else if(requestCode == 10000 && resultCode == 10001){
            // The chooser returns the dial code under "number" and the display name under "name".
            String countryCode = data.getStringExtra("number");
            String name = data.getStringExtra("name");
            choosed_contry_name_tv.setText(name);
            // A code of one character or less is stored as empty, so login will ask for a
            // country again instead of stripping a lone character.
            if(countryCode.length()>1)
                choosed_contry_number_tv.setText(countryCode);
            else
                choosed_contry_number_tv.setText("");
            country_hint_tv.setVisibility(View.INVISIBLE);
        }


    }
    /**
     * One watcher serves all three text fields; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Enabled when the account has text and either password field has, e.g. account "a", empty
        // phone password and email password "x" enables it.
        if(username_et.getText().length()>0&&password_et.getText().length()>0
                ||username_et.getText().length()>0&&email_password_edt.getText().length()>0) {
            login_btn.setEnabled(true);
        }
        else {
            login_btn.setEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the request code, 3 from onCreate, and the grant results to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(this,requestCode,grantResults);
    }


}
