/*
 * First page of the email registration flow. It collects an email address and a phone number and
 * checks each one against a pattern read from string resources. When both pass, it hands them to
 * the hosting activity as step 1. initView must run before onClick, submit, clear or showButton,
 * because it fills every view field they use. The agreement checkbox decides whether the next
 * button is enabled, and the agreement text opens a separate agreement screen.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class RegistByEmailStep1Pager extends BasePager implements
        View.OnClickListener {
    private ImageView step_count_image;
    private String regex_username;
    private CheckBox agreement_cb;
    private TextView agreement_tv;
    private EditText register_username_et;
    private EditText phone_number_et;
    private boolean usernameinputOK; // 用户名输入ok
    private boolean phonenumberinputOK;
    private String email_regex_username;
    private View next_step_btn;

    public RegistByEmailStep1Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // The patterns are crossed relative to their names: submit checks the email field against
        // email_regex_username and the phone field against regex_username.
        regex_username = ct.getResources()
                .getString(R.string.regex_username);
        email_regex_username = ct.getResources().getString(R.string.email_regex_username);
        View v = View.inflate(ct, R.layout.email_register_step1, null);
        v.findViewById(R.id.agreement_tv).setOnClickListener(this);
        phone_number_et = (EditText) v.findViewById(R.id.phone_number_et);
        register_username_et = (EditText) v
                .findViewById(R.id.register_username_et);

        agreement_cb = (CheckBox) v.findViewById(R.id.agreement_cb);
        agreement_tv = (TextView) v.findViewById(R.id.agreement_tv);
        agreement_tv.setText(ct.getString(R.string.regist_notice));
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        if (!"中性".equals("")
                && !"中性长连接-在哪儿".equals("")
                && !"中性-手表".equals("")
                && !"奇新智能-Cheers".equals("")
                && !"洛普智能-BRILLAR".equals("")
                && !"西瓜皮-CYP".equals("")
                && !"洛普智能-CafterF".equals("")
                && !"洛普智能-Intouch".equals("")) {
            // Ticking the agreement box enables next_step_btn and unticking disables it. No input
            // is checked here; validation waits for submit.
            agreement_cb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            next_step_btn.setEnabled(isChecked);
                        }
                    });
        } else {
            // INVISIBLE hides the agreement row but keeps its space in the layout, unlike GONE.
            v.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_tv:
                ct.startActivity(new Intent(ct, AgreementActivity.class));
                break;
            case R.id.next_step_btn: // 下一步
                submit();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so a bad address shows email_error even
     * when the phone is also bad. Only when both pass does the host get step 1 with (address,
     * phone). Both values are trimmed first, so surrounding spaces never fail a match.
     */
    public void submit() {
        String username = register_username_et.getText().toString().trim();
        String phoneNumber = phone_number_et.getText().toString().trim();
        if (!username.matches(email_regex_username)) {
            PromptUtil.toast(ct, ct.getString(R.string.email_error));
        } else if (!phoneNumber.matches(regex_username)) {
            PromptUtil.toast(ct, ct.getString(R.string.no_phone_number));
        } else {
            // The context must be a RegisterActivity or an EmailRegistActivity; any other host
            // fails the cast with ClassCastException.
            if (ct instanceof RegisterActivity)
                ((RegisterActivity) ct).nextPage(1, username, phoneNumber);
            else
                ((EmailRegistActivity) ct).nextPage(1, username, phoneNumber);
        }
    }


    @Override
    public void clear() {
        // Only the email field is reset; the phone field and the checkbox keep their state.
        register_username_et.setText("");
    }

    public void setBtnEnable(boolean b) {
    }

    /**
     * Returns this so the call can be chained after construction. GONE removes the button from the
     * layout rather than only hiding it.
     */
    public RegistByEmailStep1Pager showButton(boolean show) {
        next_step_btn.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }
}
