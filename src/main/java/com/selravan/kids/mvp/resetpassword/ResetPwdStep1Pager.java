/*
 * Builds the first page of the phone-based password reset, hosted by GetMessageActivity. A text
 * watcher accepts a trimmed username of 2 to 24 characters and enables the next-step button only
 * when the agreement box is also ticked, while out-of-range input disables it. Tapping the country
 * row opens a country picker for a result, and the host passes the choice back through
 * onCountryChooded. On next, a country code is required: its first character is dropped and the
 * host gets step 1 as "username:code". Tapping the agreement text opens the agreement screen.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.GetMessageActivity;
import com.selravan.kids.activities.RChooseCountryActivity_;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class ResetPwdStep1Pager extends BasePager implements OnClickListener {

	private EditText register_username_et;

	private View next_step_btn;

	private TextView choosed_contry_name_tv;

	private TextView choosed_contry_number_et;

	private boolean inputOK;

	private CheckBox agreement_cb;

	public ResetPwdStep1Pager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		View root = View.inflate(ct, R.layout.pager_register_step1, null);

		next_step_btn = root.findViewById(R.id.next_step_btn);
		next_step_btn.setVisibility(View.VISIBLE);
		next_step_btn.setOnClickListener(this);

		root.findViewById(R.id.agreement_tv).setOnClickListener(this);
		root.findViewById(R.id.choose_country_rl).setOnClickListener(this);

		choosed_contry_name_tv = (TextView) root
				.findViewById(R.id.choosed_contry_name_tv);
		choosed_contry_number_et = (TextView) root
				.findViewById(R.id.choosed_contry_number_et);

		register_username_et = (EditText) root
				.findViewById(R.id.register_username_et);
		register_username_et.requestFocus();

		// The watcher reads agreement_cb, which is looked up further down this method, so the
		// field must not change before initView returns.
		register_username_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputusername = s.toString().trim();

				// The length is counted after trimming: "ab" passes, while "a" or a 25-character
				// name fails. A passing name with the box unticked leaves the button as it was.
				if (inputusername.matches(".{2,24}")) {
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

		// agreement_cb
		agreement_cb = (CheckBox) root.findViewById(R.id.agreement_cb);
		root.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);

		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_tv:
			Intent agreementIntent = new Intent(ct, AgreementActivity.class);
			ct.startActivity(agreementIntent);
			break;
		case R.id.choose_country_rl:
			// The picker is started through the host activity, so the result goes back to it with
			// request code 10000.
			Intent countryIntent = new Intent(ct, RChooseCountryActivity_.class);
			((GetMessageActivity) ct).startActivityForResult(countryIntent,
					10000);
			break;
		case R.id.next_step_btn:

			String username = register_username_et.getText().toString().trim();
			String country = choosed_contry_number_et.getText().toString()
					.trim();

			// An empty code field means no country was picked, since onCountryChooded blanks codes
			// of one character or less, so the step stops at the toast.
			if ("".equals(country)) {
				PromptUtil.toast(ct, ct.getString(R.string.select_contury));
				return;
			}

			// Drops the first character, so "+86" becomes "86" and the host gets "kid01:86". The
			// button is disabled first so a second tap cannot send the step twice; setBtnEnable or
			// the watcher can turn it back on.
			country = country.substring(1, country.length());
			next_step_btn.setEnabled(false);
			((GetMessageActivity) ct).nextPage(1,
					username + ":" + country);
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
	 * A code of one character or less is stored as empty, which later blocks the next step;
	 * otherwise it is shown as given, such as "+44".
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
	 * Setting the text fires the watcher, so a prefilled name also updates the button; the cursor
	 * then goes after the last character.
	 */
	public void setUsername(String username) {
		register_username_et.setText(username);
		register_username_et.setSelection(username.length());
	}
}
