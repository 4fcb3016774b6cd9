/*
 * Final page of the phone registration flow. It shows the registered account and password after
 * localized labels, with a caption chosen by RegisterActivity on its button. A tap returns that
 * caption to the host as the step 4 value, so setData should run before the button is used.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegisterStep4Pager extends BasePager implements View.OnClickListener {
    private Button next_step_btn;
    private TextView register_username_tv;
    private TextView register_password_tv;

    public RegisterStep4Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step4, null);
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
            // The caption is read at tap time, so nextPage receives whatever setData last set.
            case R.id.next_step_btn: // 下一步
                ((RegisterActivity) ct).nextPage(4, next_step_btn.getText()
                        .toString());
                break;
        }
    }

    public void setData(String btnName, String username, String password) {
        ct.obtainStyledAttributes(new int[]{
                R.attr.bg_add_watch_btn_big_1, R.attr.bg_add_watch_btn_big_2}).recycle();
        next_step_btn.setText(btnName);
        // Each value follows its localized label directly, with no separator added here.
        register_username_tv.setText(ct.getString(R.string.your_account)
                + username);
        register_password_tv.setText(ct.getString(R.string.your_password)
                + password);
    }

}
