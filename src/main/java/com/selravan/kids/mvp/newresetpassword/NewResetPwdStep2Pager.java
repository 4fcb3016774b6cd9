/*
 * Second page of the phone reset flow, where the user types the verification code. A text watcher
 * enables the next button only for exactly six digits, and a click passes the trimmed code to the
 * host through nextPage(2, code). The resend button disables itself before asking the host for a
 * new code with getValidCodeAgain. refreshLasttime shows the remaining seconds on that button and
 * turns it back on once the count reaches zero.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.view.BasePager;

public class NewResetPwdStep2Pager extends BasePager implements View.OnClickListener {
    private EditText register_validcode_et;
    private Button get_validcode_btn;
    private View next_step_btn;
    private TextView username_tv;

    public NewResetPwdStep2Pager(Context context) {
        super(context);

    }

    @Override
    public View initView() {

        View root = View.inflate(ct, R.layout.pager_register_step2, null);

        next_step_btn = root.findViewById(R.id.next_step_btn);

        next_step_btn.setOnClickListener(this);

        get_validcode_btn = (Button) root.findViewById(R.id.get_validcode_btn);
        get_validcode_btn.setOnClickListener(this);

        username_tv = (TextView) root.findViewById(R.id.username_tv);

        register_validcode_et = (EditText) root.findViewById(R.id.register_validcode_et);
        register_validcode_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only six digits after trimming pass: "12345" and "12345a" keep next off, and
                // "654321" turns it on.
                if (s.toString().trim().matches("\\d{6}")) {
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
                // The code is trimmed again here, so what is sent matches what the watcher
                // accepted.
                String validcode = register_validcode_et.getText().toString().trim();
                ((NewGetPassword) ct).nextPage(2, validcode);
                break;
            case R.id.get_validcode_btn:
                // Disabling first blocks repeated requests while the countdown runs; only
                // refreshLasttime with a count of zero or less enables the button again.
                get_validcode_btn.setEnabled(false);
                ((NewGetPassword) ct).getValidCodeAgain();
                break;
            default:
                break;
        }
    }


    @Override
    public void clear() {
        register_validcode_et.setText("");
        // After clear the resend button stays off until refreshLasttime reports that the countdown
        // has finished.
        get_validcode_btn.setEnabled(false);
    }

    public void setUsername(String username) {
        username_tv.setText(username);
    }

    public void refreshLasttime(int lastSecond) {
        // For example 9 shows "9s". A count of 0 or less puts back the resend label and enables
        // the button.
        if (lastSecond > 0) {
            get_validcode_btn.setText(lastSecond + "s");
        } else {
            get_validcode_btn.setText(ct.getString(R.string.button_regist_resend));
            get_validcode_btn.setEnabled(true);
        }
    }

}
