/*
 * Builds the first page of the email password-reset flow. initView inflates the email layout,
 * hides the phone-number, help, description and agreement widgets, and puts focus in the username
 * field. A click on the next button checks the trimmed username against the email pattern from
 * resources. It then either shows a toast or hands the address to the host with nextPage(1,
 * username). Every host call casts ct to NewGetPassword, so the pager only works inside that
 * activity. The host can prefill the field with setUsername, empty it with clear and toggle the
 * button with setBtnEnable.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class NewResetPwdEmailStep1Pager extends BasePager implements View.OnClickListener {
    private View next_step_btn;
    private EditText register_username_et;
    private CheckBox agreement_cb;
    private TextView choosed_contry_name_tv;
    private TextView choosed_contry_number_et;
    private String regex_username;
    private String email_regex_username;
    private EditText phone_number_et;
    private boolean inputOK;
    View reset_pwd_other_tv;

    public NewResetPwdEmailStep1Pager(Context context) {
        super(context);

    }

    

    @Override
    public View initView() {
        regex_username = ct.getResources().getString(R.string.regex_username);
        email_regex_username = ct.getResources().getString(R.string.email_regex_username);
        View root = View.inflate(ct, R.layout.email_register_step1, null);

        next_step_btn = root.findViewById(R.id.next_step_btn);

        next_step_btn.setOnClickListener(this);
        // The button starts visible and enabled because this page has no text watcher, so the
        // email check happens only when the button is clicked.
        next_step_btn.setVisibility(View.VISIBLE);
        next_step_btn.setEnabled(true);
        root.findViewById(R.id.agreement_tv).setOnClickListener(this);


        choosed_contry_name_tv = (TextView) root.findViewById(R.id.choosed_contry_name_tv);
        choosed_contry_number_et = (TextView) root.findViewById(R.id.choosed_contry_number_et);
        phone_number_et = (EditText) root.findViewById(R.id.phone_number_et);
        phone_number_et.setVisibility(View.GONE);
        root.findViewById(R.id.phone_number_help_tv).setVisibility(View.GONE);
        root.findViewById(R.id.description_tv).setVisibility(View.GONE);

        register_username_et = (EditText) root.findViewById(R.id.register_username_et);
        register_username_et.requestFocus();


        agreement_cb = (CheckBox) root.findViewById(R.id.agreement_cb);
        root.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);
        return root;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.next_step_btn:
                String username = register_username_et.getText().toString().trim();
                String phonenumber = phone_number_et.getText().toString().trim();

                // String.matches requires the whole trimmed input to fit the pattern, so a valid
                // address followed by extra characters is rejected.
                if (!username.matches(email_regex_username)) {
                    PromptUtil.toast(ct, ct.getString(R.string.email_error));
                } else {
                    ((NewGetPassword) ct).nextPage(1, username);
                }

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
        // A code of one character or less is shown as empty text, so only a real code such as
        // "+44" is displayed.
        if (countryCode.length() > 1)
            choosed_contry_number_et.setText(countryCode);
        else
            choosed_contry_number_et.setText("");

        // Focus returns to the username field after a country is set, so the user can keep typing
        // the address.
        register_username_et.requestFocus();
    }

    public void setUsername(String username) {
        register_username_et.setText(username);
        // Puts the cursor after the last character of the prefilled text; the text length is the
        // last valid cursor position.
        register_username_et.setSelection(username.length());
    }

}
