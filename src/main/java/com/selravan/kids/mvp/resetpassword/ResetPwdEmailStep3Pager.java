/*
 * Builds the third page of the email reset, which collects the new password. A text watcher
 * enables the next-step button only while the trimmed password is longer than five characters,
 * which means at least six. A tap hides the soft keyboard and hands the trimmed password to the
 * ResetPasswordByEmail host as step 3.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

public class ResetPwdEmailStep3Pager extends BasePager implements
		OnClickListener {

	private Button next_step_btn;
	private EditText register_password_et;

	public ResetPwdEmailStep3Pager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		View root = View.inflate(ct, R.layout.email_register_step3, null);

		next_step_btn = (Button) root.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		ct.obtainStyledAttributes(new int[]{R.attr.bg_reset_pwd_btn_big}).recycle();
		next_step_btn.setText(ct.getString(R.string.button_reset_password));
		register_password_et = (EditText) root
				.findViewById(R.id.register_password_et);
		register_password_et.addTextChangedListener(new TextWatcher() {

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
				// The check uses the trimmed length: "  abcde  " has 5 characters after trimming
				// and keeps the button disabled, while "abcdef" enables it.
				String inputPassword = s.toString().trim();
				if (inputPassword.length() > 5) {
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
			String password = register_password_et.getText().toString().trim();

			// The keyboard is hidden before the host moves on, using the password field's window
			// token; flag 0 adds no extra hide conditions.
			InputMethodManager inputManager = (InputMethodManager) ct
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					register_password_et.getWindowToken(), 0);

			((ResetPasswordByEmail) ct).nextPage(3, password);
			break;
		default:
			break;
		}
	}

	@Override
	public void clear() {
		// Emptying the field fires the watcher, which disables the next button until six or more
		// characters are typed again.
		register_password_et.setText("");
	}

	public void setBtnEnable(boolean canUse) {
		next_step_btn.setEnabled(canUse);
	}
}
