/*
 * Builds the second page of the phone reset, which shows the username and collects a six-digit
 * verification code. A text watcher keeps the next-step button enabled only while the trimmed code
 * is exactly six digits, and a tap sends the code to the GetMessageActivity host as step 2.
 * Tapping resend disables that button and asks the host for a new code. The host's countdown calls
 * refreshLasttime, which shows the seconds left and turns resend back on at zero.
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
import com.selravan.kids.activities.GetMessageActivity;
import com.selravan.kids.view.BasePager;

public class ResetPwdStep2Pager extends BasePager implements OnClickListener {

	private TextView username_tv;
	private EditText register_validcode_et;
	private View next_step_btn;
	private Button get_validcode_btn;

	public ResetPwdStep2Pager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		View root = View.inflate(ct, R.layout.pager_register_step2, null);

		next_step_btn = root.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);

		get_validcode_btn = (Button) root.findViewById(R.id.get_validcode_btn);
		get_validcode_btn.setOnClickListener(this);

		username_tv = (TextView) root.findViewById(R.id.username_tv);

		register_validcode_et = (EditText) root
				.findViewById(R.id.register_validcode_et);
		// Runs after each edit, so "654321" enables next, while "65432", "6543210" or any letter
		// disables it.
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
			((GetMessageActivity) ct).nextPage(2,
					validcode);
			break;
		case R.id.get_validcode_btn:
			// Turned off at once so only one resend request goes out per countdown;
			// refreshLasttime at zero is what turns it back on.
			get_validcode_btn.setEnabled(false);
			((GetMessageActivity) ct).getValidCodeAgain();
			break;
		default:
			break;
		}
	}

	@Override
	public void clear() {
		// setText("") fires the watcher, which also disables next, so a cleared page starts with
		// both buttons off.
		register_validcode_et.setText("");
		get_validcode_btn.setEnabled(false);
	}

	public void setUsername(String username) {
		username_tv.setText(username);
	}

	/**
	 * A positive value shows the seconds left, for example 30 becomes "30s"; zero or below
	 * restores the resend text and enables the button.
	 */
	public void refreshLasttime(int less) {
		if (less > 0) {
			get_validcode_btn.setText(less + "s");
		} else {
			get_validcode_btn.setText(ct.getString(R.string.button_regist_resend));
			get_validcode_btn.setEnabled(true);
		}

	}
}
