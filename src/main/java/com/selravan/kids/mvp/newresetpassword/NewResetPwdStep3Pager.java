/*
 * Third page of the phone reset flow, where the user enters the new password. A text watcher
 * enables the reset button only while the trimmed input has at least six characters. A click hides
 * the soft keyboard, disables the button and passes the trimmed password to the host with
 * nextPage(3, password). setBtnEnable is how the host turns the button back on.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.view.BasePager;

public class NewResetPwdStep3Pager extends BasePager implements View.OnClickListener {
    private Button next_step_btn;
    private EditText register_password_et;

    public NewResetPwdStep3Pager(Context context) {
        super(context);

    }

    @Override
    public View initView() {

        View root = View.inflate(ct, R.layout.pager_register_step3, null);

        next_step_btn = (Button) root.findViewById(R.id.next_step_btn);

        next_step_btn.setOnClickListener(this);

        ct.obtainStyledAttributes(new int[]{R.attr.bg_reset_pwd_btn_big}).recycle();

        // The label from the step3 layout is replaced here with the reset-password text.
        next_step_btn.setText(ct.getString(R.string.button_reset_password));

        register_password_et = (EditText) root.findViewById(R.id.register_password_et);
        register_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String inputPassword = s.toString().trim();
                // More than 5 means at least six characters after trimming: five characters keep
                // the button off and six turn it on.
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

                // 隐藏软键盘
                InputMethodManager inputManager = (InputMethodManager) ct
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The password field's window token identifies which window's keyboard to close;
                // flag 0 requests no special hiding behaviour.
                inputManager.hideSoftInputFromWindow(register_password_et.getWindowToken(), 0);
                // The button is disabled before the host call so a second tap cannot submit the
                // password twice; it stays off until setBtnEnable(true).
                next_step_btn.setEnabled(false);
                ((NewGetPassword) ct).nextPage(3, password);

                break;

            default:
                break;
        }
    }

    @Override
    public void clear() {
        register_password_et.setText("");
    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);
    }

}
