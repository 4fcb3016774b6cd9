/*
 * Final page of the email registration flow. It displays the registered account and password under
 * localized labels, with a caption chosen by the host on its button. Tapping the button sends that
 * caption back as the step 4 value, so setData must run before the tap for the host to get back
 * what it set.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegistByEmailStep4Pager extends BasePager implements View.OnClickListener {
    private Button next_step_btn;
    private TextView register_username_tv;
    private TextView register_password_tv;

    public RegistByEmailStep4Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.email_register_step4, null);
        next_step_btn = (Button) v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        register_username_tv = (TextView) v
                .findViewById(R.id.register_username_tv);
        register_password_tv = (TextView) v
                .findViewById(R.id.register_password_tv);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn: // 下一步
                // The caption is read at tap time, so nextPage receives whatever setData last
                // wrote; the third argument is always empty.
                if (ct instanceof RegisterActivity)
                    ((RegisterActivity) ct).nextPage(4,
                            next_step_btn.getText().toString(), "");
                else
                    ((EmailRegistActivity) ct).nextPage(4,
                            next_step_btn.getText().toString(), "");
                break;
        }
    }

    /**
     * The button shows btnName (what the host compares on step 4). Each value is shown after its
     * localized label, for example the account label followed by the username.
     */
    public void setData(String btnName, String username, String password) {
        // Assumes initView has already created all three views, otherwise these calls hit null
        // fields.
        next_step_btn.setText(btnName);
        register_username_tv.setText(ct.getString(R.string.your_account)
                + username);
        register_password_tv.setText(ct.getString(R.string.your_password)
                + password);
    }
}
