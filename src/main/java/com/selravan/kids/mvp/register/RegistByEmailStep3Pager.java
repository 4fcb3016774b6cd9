/*
 * Third page of the email registration flow. It takes a password, enables the next button once the
 * password is long enough, hides the soft keyboard and passes the password to the host as step 3.
 * The host can also force the button state through setBtnEnable.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegistByEmailStep3Pager extends BasePager implements View.OnClickListener {
    private View next_step_btn;
    private EditText register_password_et;

    public RegistByEmailStep3Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.email_register_step3, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        register_password_et = (EditText) v
                .findViewById(R.id.register_password_et);
        register_password_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Length is measured after trimming, so at least six characters without edge spaces
            // are needed. "abc123" enables the button; "abc12" and "  abc12  " do not.
            @Override
            public void afterTextChanged(Editable s) {
                String inputPassword = s.toString().trim();
                if (inputPassword.length() > 5) {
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
                String password = register_password_et.getText().toString()
                        .trim();
                // The keyboard is dismissed before the host moves on so it does not cover the next
                // page; flags of 0 put no condition on the hide request.
                InputMethodManager inputManager = (InputMethodManager) ct
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        register_password_et.getWindowToken(), 0);
                // The password goes to the host trimmed, with an empty second argument.
                if (ct instanceof RegisterActivity)
                    ((RegisterActivity) ct).nextPage(3, password, "");
                else
                    ((EmailRegistActivity) ct).nextPage(3, password, "");
                break;
        }
    }

    @Override
    public void clear() {
        // Emptying the field fires the watcher, which disables the next button again.
        register_password_et.setText("");
    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);
    }
}
