/*
 * First page of the phone registration flow. It collects a username, a country dialling code
 * chosen on a separate screen, and agreement to the terms. It then sends them to RegisterActivity
 * as one "username:code" string for step 1. The next button is enabled only while the username is
 * 2 to 24 characters and the agreement box is ticked, tracked through the inputOK flag that the
 * text watcher and the checkbox listener share. The chosen country comes back through
 * onCountryChooded, and only a RegisterActivity can host this page.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.RChooseCountryActivity_;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class RegisterStep1Pager extends BasePager implements View.OnClickListener {
    private View next_step_btn;
    private Context context;
    private CheckBox agreement_cb;
    private TextView agreement_tv;
    private EditText register_username_et;
    private TextView choosed_contry_name_tv;
    private TextView choosed_contry_number_et;
    /**
     * Written by the username watcher and read by the checkbox listener, so ticking the box
     * enables the button only once the username is valid.
     */
    private boolean inputOK; // 用户名输入ok

    public RegisterStep1Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step1, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        agreement_tv = (TextView) v.findViewById(R.id.agreement_tv);
        agreement_tv.setOnClickListener(this);
        v.findViewById(R.id.choose_country_rl).setOnClickListener(this);
        choosed_contry_name_tv = (TextView) v
                .findViewById(R.id.choosed_contry_name_tv);
        choosed_contry_number_et =
                (TextView) v.findViewById(R.id.choosed_contry_number_et);
        register_username_et = (EditText) v
                .findViewById(R.id.register_username_et);
        register_username_et.requestFocus();
        // The watcher reads agreement_cb, which is assigned further down. This works because the
        // watcher runs only on text edits, which come after initView has finished.
        register_username_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputUsername = s.toString().trim();
                // The pattern .{2,24} checks only the trimmed length, and any characters count:
                // "ab" passes, "a" fails. A valid name enables the button only if the box is
                // already ticked; an invalid one always disables it.
                if (inputUsername.matches(".{2,24}")) {
                    inputOK = true;
                    if (agreement_cb.isChecked()) {
                        next_step_btn.setEnabled(true);
                    }
                } else {
                    inputOK = false;
                    next_step_btn.setEnabled(false);
                }
            }
        });
        agreement_tv.setText(ct.getString(R.string.regist_notice));
        agreement_cb = (CheckBox) v.findViewById(R.id.agreement_cb);
        if (!"中性-手表".equals("")
                && !"奇新智能_儿童卫士".equals("")
                && !"陆陆通_激光鸟".equals("")
                && !"洛普智能-CafterF".equals("")
                && !"洛普智能-Intouch".equals("")) {
            agreement_cb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Unticking with a valid name disables the button. With an invalid
                            // name the listener does nothing, because the watcher has already
                            // disabled the button.
                            if (inputOK) {
                                next_step_btn.setEnabled(isChecked);
                            }
                        }
                    });
        } else {
            // The agreement row is hidden but keeps its layout space.
            v.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.choose_country_rl: // 选择国家
                // The picker is started from the host activity with request code 10000, so its
                // result arrives in RegisterActivity rather than in this page.
                intent = new Intent(ct, RChooseCountryActivity_.class);
                ((RegisterActivity) ct).startActivityForResult(intent, 10000);
                break;
            case R.id.agreement_tv:
                ct.startActivity(new Intent(ct, AgreementActivity.class));
                break;
            case R.id.next_step_btn: // 下一步
                submit();
                break;
        }
    }

    @Override
    public void clear() {
        // Emptying the field fires the watcher, which clears inputOK and disables the next button.
        register_username_et.setText("");
    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);
    }

    /**
     * A code of one character or less is shown as empty, which makes submit reject it and ask for
     * a country.
     */
    public void onCountryChooded(String name, String countryCode) {
        choosed_contry_name_tv.setText(name);
        if (countryCode.length() > 1) {
            choosed_contry_number_et.setText(countryCode);
        } else {
            choosed_contry_number_et.setText("");
        }
        register_username_et.requestFocus();
    }

    /**
     * The country label must be non-empty, and its first character is dropped before sending. For
     * example, "+44" with username "alice" sends "alice:44". The button is disabled before the
     * hand-off and stays off until the host calls setBtnEnable(true) or the username is edited.
     */
    public void submit() {
        String username = register_username_et.getText().toString().trim();
        String countryCode = choosed_contry_number_et.getText().toString()
                .trim();
        if ("".equals(countryCode)) {
            PromptUtil.toast(ct, ct.getString(R.string.regist_choice_country));
        } else {
            countryCode = countryCode.substring(1, countryCode.length());
            next_step_btn.setEnabled(false);
            ((RegisterActivity) ct).nextPage(1, username + ":" + countryCode);
        }
    }

}
