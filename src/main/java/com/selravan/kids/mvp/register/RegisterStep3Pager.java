/*
 * Third page of the phone registration flow. It takes a password of at least six trimmed
 * characters, hides the keyboard and sends the password to RegisterActivity as step 3. The next
 * button is disabled on submit. It stays disabled until the host calls setBtnEnable or the
 * password is edited again.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegisterStep3Pager extends BasePager implements View.OnClickListener {
    private View next_step_btn;
    private EditText register_password_et;

    public RegisterStep3Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step3, null);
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

            // Length is counted after trimming: "secret" (6 characters) enables the button,
            // "12345" (5) disables it.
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
                // Hides the soft keyboard attached to the password field's window before the host
                // moves on; flags of 0 put no condition on hiding.
                InputMethodManager inputManager = (InputMethodManager) ct
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        register_password_et.getWindowToken(), 0);
                // Disabling before nextPage keeps a second tap from sending step 3 again while the
                // host handles it.
                next_step_btn.setEnabled(false);
                ((RegisterActivity) ct).nextPage(3, password);
                break;
        }
    }

    @Override
    public void clear() {
        // Emptying the field fires the watcher, which disables the next button.
        register_password_et.setText("");
    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);
    }
}
