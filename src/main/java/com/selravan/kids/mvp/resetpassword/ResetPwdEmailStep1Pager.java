/*
 * Builds the first page of the email password reset from the email registration step-one layout,
 * hiding the phone, help and description views so that only the username field is left. On a
 * next-step tap the trimmed username is checked against an email pattern from string resources,
 * and a failing value only raises a toast. A passing value goes to the hosting
 * ResetPasswordByEmail activity as step 1, so the Context given to the constructor must be that
 * activity. The host can prefill the field, toggle the button and push a chosen country into the
 * page.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class ResetPwdEmailStep1Pager extends BasePager implements OnClickListener {

	private EditText phone_number_et;

	private EditText register_username_et;

	private View next_step_btn;

	private TextView choosed_contry_name_tv;

	private TextView choosed_contry_number_et;

	private boolean inputOK;

	private String regex_username;
	private String email_regex_username;

	private CheckBox agreement_cb;

	View reset_pwd_other_tv;

	public ResetPwdEmailStep1Pager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		// The email pattern is loaded here rather than in onClick, so initView must run before any
		// click is handled.
		regex_username = ct.getResources().getString(R.string.regex_username);
		email_regex_username = ct.getResources().getString(
				R.string.email_regex_username);
		View root = View.inflate(ct, R.layout.email_register_step1, null);

		next_step_btn = root.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		// No text watcher is attached on this page, so the button stays enabled unless the host
		// calls setBtnEnable.
		next_step_btn.setVisibility(View.VISIBLE);
		next_step_btn.setEnabled(true);

		// Clicks on the agreement text reach onClick but land in the default branch, which does
		// nothing.
		root.findViewById(R.id.agreement_tv).setOnClickListener(this);

		choosed_contry_name_tv = (TextView) root
				.findViewById(R.id.choosed_contry_name_tv);
		choosed_contry_number_et = (TextView) root
				.findViewById(R.id.choosed_contry_number_et);

		phone_number_et = (EditText) root.findViewById(R.id.phone_number_et);
		phone_number_et.setVisibility(View.GONE);
		root.findViewById(R.id.phone_number_help_tv).setVisibility(View.GONE);

		root.findViewById(R.id.description_tv).setVisibility(View.GONE);

		register_username_et = (EditText) root.findViewById(R.id.register_username_et);  
		register_username_et.requestFocus();
				
 
		//agreement_cb
		agreement_cb = (CheckBox) root.findViewById(R.id.agreement_cb);
		root.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
		// This INVISIBLE comes after the earlier GONE on the same view, so the description keeps
		// its space in the layout.
		root.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);

		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:

			String username = register_username_et.getText().toString().trim();
			phone_number_et.getText().toString().trim();

			// String.matches needs the whole trimmed text to fit the pattern; any rejected value
			// returns after the toast, so the host sees nothing and the page stays as it is.
			if (!username.matches(email_regex_username)) {
				PromptUtil.toast(ct, ct.getString(R.string.email_error));
				return;
			}

			((ResetPasswordByEmail) ct).nextPage(1, username);
			break;
		default:
			break;
		}

	}

	@Override
	public void clear() {
		register_username_et.setText("");
	}

	public void setBtnEnable(boolean canUse) {
		next_step_btn.setEnabled(canUse);
	}

	/**
	 * A code of one character or less counts as no code and blanks the field, so "+86" is shown
	 * while "+" or "" clears it; focus then goes back to the username field.
	 */
	public void onCountryChooded(String countryName, String countryCode) {
		choosed_contry_name_tv.setText(countryName);
		if (countryCode.length() > 1) {
			choosed_contry_number_et.setText(countryCode);
		} else {
			choosed_contry_number_et.setText("");

		}
		register_username_et.requestFocus();
	}

	/**
	 * The cursor goes after the last character, and username must be non-null because its length
	 * is read.
	 */
	public void setUsername(String username) {
		register_username_et.setText(username);
		register_username_et.setSelection(username.length());
	}
}
