/*
 * First page of the phone-based reset flow, where the user types a username and picks a country
 * before continuing. A text watcher stores in inputOK whether the trimmed username is 2 to 24
 * characters long. It enables the next button only when that holds and the agreement box is
 * checked. The country row starts a chooser activity through the host with request code 10000, and
 * onCountryChooded shows the country that was picked. On next, the page joins the username and the
 * country code without its first character into one string for nextPage(1, ...). It then leaves
 * the button disabled until setBtnEnable is called.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.activities.RChooseCountryActivity_;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class NewResetPwdStep1Pager extends BasePager implements View.OnClickListener {
    private View next_step_btn;
    private EditText register_username_et;
    private CheckBox agreement_cb;
    private TextView choosed_contry_name_tv;
    private TextView choosed_contry_number_et;
    private boolean inputOK;

    public NewResetPwdStep1Pager(Context context) {
        super(context);

    }

    

    @Override
    public View initView() {
        View root = View.inflate(ct, R.layout.pager_register_step1, null);

        next_step_btn = root.findViewById(R.id.next_step_btn);
        next_step_btn.setVisibility(View.VISIBLE);
        // The button starts without an explicit enabled state; from then on the text watcher and
        // setBtnEnable decide whether it is enabled.
        next_step_btn.setOnClickListener(this);


        root.findViewById(R.id.agreement_tv).setOnClickListener(this);
        root.findViewById(R.id.choose_country_rl).setOnClickListener(this);

        choosed_contry_name_tv = (TextView) root.findViewById(R.id.choosed_contry_name_tv);
        choosed_contry_number_et = (TextView) root.findViewById(R.id.choosed_contry_number_et);

        register_username_et = (EditText) root.findViewById(R.id.register_username_et);
        register_username_et.requestFocus();
        register_username_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String username = s.toString().trim();
                // Only the length counts and any characters are accepted: "a" fails, "ab" and any
                // 24-character name pass, and 25 characters fail.
                if (username.matches(".{2,24}")) {
                    inputOK = true;
                    // The button turns on only if the checkbox is also checked. The listener reads
                    // agreement_cb, which initView assigns a few lines further down, before any
                    // edit can reach it.
                    if (agreement_cb.isChecked())
                        next_step_btn.setEnabled(true);
                } else {
                    inputOK = false;
                    next_step_btn.setEnabled(false);
                }
            }
        });

        agreement_cb = (CheckBox) root.findViewById(R.id.agreement_cb);
        root.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);
        return root;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_tv:
                Intent intent = new Intent(ct, AgreementActivity.class);
                ct.startActivity(intent);
                break;
            case R.id.choose_country_rl:
                ((NewGetPassword) ct).startActivityForResult(new Intent(ct, RChooseCountryActivity_.class), 10000);
                break;
            case R.id.next_step_btn:
                String username = register_username_et.getText().toString().trim();
                String countryNumber = choosed_contry_number_et.getText().toString().trim();
                // An empty code field means no country with a code longer than one character has
                // been chosen, so the click stops at a toast.
                if ("".equals(countryNumber)) {
                    PromptUtil.toast(ct, ct.getString(R.string.select_contury));
                    break;
                }
                // Drops the first character of the displayed code, so "+44" becomes "44"; with
                // username "alice" the host receives "alice:44".
                countryNumber = countryNumber.substring(1, countryNumber.length());

                // The button is disabled before the host call so a second tap cannot send the
                // request twice; setBtnEnable is the way to turn it back on.
                next_step_btn.setEnabled(false);

                ((NewGetPassword) ct).nextPage(1, username + ":" + countryNumber);

                break;

            default:
                break;
        }
    }


    @Override
    public void clear() {
        register_username_et.setText("");
    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);
    }

    public void onCountryChooded(String name, String countryCode) {
        choosed_contry_name_tv.setText(name);
        // A code of one character or less is shown as empty, which makes the next click stop at
        // the select-country toast.
        if (countryCode.length() > 1)
            choosed_contry_number_et.setText(countryCode);
        else
            choosed_contry_number_et.setText("");

        register_username_et.requestFocus();
    }

    public void setUsername(String username) {
        register_username_et.setText(username);
        // Puts the cursor after the prefilled username so further typing appends to it.
        register_username_et.setSelection(username.length());
    }

}
