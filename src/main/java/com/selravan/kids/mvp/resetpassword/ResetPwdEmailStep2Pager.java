/*
 * Builds the second page of the email reset, which shows the username and collects a verification
 * code. A text watcher enables the next-step button only while the trimmed code is exactly six
 * digits, and a tap passes that code to the ResetPasswordByEmail host as step 2. The resend button
 * disables itself when tapped and asks the host for a new code. The host then calls
 * refreshLasttime with a countdown, which shows the seconds left and turns the button back on at
 * zero.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

public class ResetPwdEmailStep2Pager extends BasePager implements
		OnClickListener {

	private TextView username_tv;
	private EditText register_validcode_et;
	private View next_step_btn;
	private Button get_validcode_btn;

	public ResetPwdEmailStep2Pager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		View root = View.inflate(ct, R.layout.email_register_step2, null);

		next_step_btn = root.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);

		get_validcode_btn = (Button) root.findViewById(R.id.get_validcode_btn);
		get_validcode_btn.setOnClickListener(this);

		username_tv = (TextView) root.findViewById(R.id.username_tv);

		register_validcode_et = (EditText) root
				.findViewById(R.id.register_validcode_et);
		// After each edit the button follows the current text: "123456" enables it, while "12345"
		// or "12a456" disables it.
		register_validcode_et.addTextChangedListener(new TextWatcher() {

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
				String inputvalidcode = s.toString().trim();
				if (inputvalidcode.matches("\\d{6}")) {
					next_step_btn.setEnabled(true);
				} else {
					next_step_btn.setEnabled(false);
				}
			}
		});
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			String validcode = register_validcode_et.getText().toString()
					.trim();
			((ResetPasswordByEmail) ct).nextPage(2, validcode);
			break;
		case R.id.get_validcode_btn:
			// Disabled before the request so repeated taps cannot ask for several codes; in this
			// class only refreshLasttime with less <= 0 turns it back on.
			get_validcode_btn.setEnabled(false);
			((ResetPasswordByEmail) ct).getValidCodeAgain();
			break;
		default:
			break;
		}
	}

	@Override
	public void clear() {
		// Emptying the field fires the watcher, which disables the next button, and resend stays
		// off until the countdown ends.
		register_validcode_et.setText("");
		get_validcode_btn.setEnabled(false);
	}

	public void setUsername(String username) {
		username_tv.setText(username);
	}

	/**
	 * less is the number of seconds left: 42 shows "42s", while 0 or a negative value restores the
	 * resend label and enables the button.
	 */
	public void refreshLasttime(int less) {
		if (less > 0) {
			get_validcode_btn.setText(less + "s");
		} else {
			get_validcode_btn.setText(ct.getString(R.string.button_regist_resend));
			get_validcode_btn.setEnabled(true);
		}

	}

	public void setBtnEnable(boolean canUse) {
		next_step_btn.setEnabled(canUse);
	}
}
