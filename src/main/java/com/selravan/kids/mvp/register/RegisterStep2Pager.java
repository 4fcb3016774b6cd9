/*
 * Second page of the phone registration flow. It shows the account being registered, accepts a
 * six-digit verification code and lets the user ask for a new one. RegisterActivity, the only host
 * this page casts to, drives the resend countdown through refreshLasttime. It receives the code
 * through nextPage(2, code) and resend requests through getValidCodeAgain.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegisterStep2Pager extends BasePager implements View.OnClickListener {
    private View next_step_btn;
    private TextView username_tv;
    private EditText register_validcode_et;
    private Button get_validcode_btn;

    public RegisterStep2Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step2, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        get_validcode_btn = (Button) v.findViewById(R.id.get_validcode_btn);
        get_validcode_btn.setOnClickListener(this);
        username_tv = (TextView) v.findViewById(R.id.username_tv);
        register_validcode_et = (EditText) v
                .findViewById(R.id.register_validcode_et);
        register_validcode_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Exactly six digits after trimming enables the next button: "000123" passes, while
            // "12345" and "12 3456" fail.
            @Override
            public void afterTextChanged(Editable s) {
                String inputNum = s.toString().trim();
                if (inputNum.matches("\\d{6}")) {
                    next_step_btn.setEnabled(true);
                } else {
                    next_step_btn.setEnabled(false);
                }
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn: // 下一步
                // Sent trimmed. It is the same text the watcher checked when it enabled the
                // button.
                String validcode = register_validcode_et.getText().toString()
                        .trim();
                ((RegisterActivity) ct).nextPage(2, validcode);
                break;
            case R.id.get_validcode_btn: // 重新获取验证码
                // Disabled before the request so the user cannot ask repeatedly; refreshLasttime
                // with a non-positive value enables it again.
                get_validcode_btn.setEnabled(false);
                ((RegisterActivity) ct).getValidCodeAgain();
                break;
        }
    }

    @Override
    public void clear() {
        // Emptying the field fires the watcher, which disables next; resend stays off until the
        // next countdown ends.
        register_validcode_et.setText("");
        get_validcode_btn.setEnabled(false);
    }

    public void setUsername(String username) {
        username_tv.setText(username);
    }

    /**
     * Called per tick with the seconds left. For example, 45 shows "45s", while 0 or below
     * restores the resend label and enables the button.
     */
    public void refreshLasttime(int remaintime) {
        if (remaintime > 0) {
            get_validcode_btn.setText(remaintime + "s");
        } else {
            get_validcode_btn.setText(ct
                    .getString(R.string.button_regist_resend));
            get_validcode_btn.setEnabled(true);
        }
    }
}
