/*
 * Builds the last page of the email reset, showing a success title, the account and the new
 * password filled in by setData, and a completion button. Tapping the button sends step 4 to the
 * ResetPasswordByEmail host, with the button's current label as the data.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

public class ResetPwdEmailStep4Pager extends BasePager implements
		OnClickListener {

	private TextView register_username_tv;
	private TextView register_password_tv;
	private Button next_step_btn;

	public ResetPwdEmailStep4Pager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		View root = View.inflate(ct, R.layout.email_register_step4, null);

		next_step_btn = (Button) root.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		next_step_btn.setText(ct.getString(R.string.button_complite));

		register_username_tv = (TextView) root
				.findViewById(R.id.register_username_tv);
		register_password_tv = (TextView) root
				.findViewById(R.id.register_password_tv);

		TextView success_title_tv = (TextView) root
				.findViewById(R.id.success_title_tv);
		success_title_tv.setText(ct.getString(R.string.sblw_reset_pwd_success));

		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The value passed is the button's text, which initView set to the button_complite string.
		case R.id.next_step_btn:

			((ResetPasswordByEmail) ct).nextPage(4, next_step_btn.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after initView, because it writes into the text views found there; each line is a
	 * resource label followed directly by the value, with no separator added.
	 */
	public void setData(String id, String username, String password) {
		ct.obtainStyledAttributes(new int[]{R.attr.bg_complete_btn_big}).recycle();
		register_username_tv.setText(ct.getString(R.string.your_account) + username);
		register_password_tv.setText(ct.getString(R.string.your_password)
				+ password);
	}
}
