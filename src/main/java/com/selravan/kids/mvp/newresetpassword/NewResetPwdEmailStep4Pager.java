/*
 * Last page of the email reset flow. It shows a success title, the account and the new password,
 * which the host fills in through setData. Tapping the button sends the button's own label to the
 * host as step 4 of nextPage.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.view.BasePager;

public class NewResetPwdEmailStep4Pager extends BasePager implements View.OnClickListener {
    private Button next_step_btn;
    private TextView register_username_tv;
    private TextView register_password_tv;


    public NewResetPwdEmailStep4Pager(Context context) {
        super(context);

    }

    @Override
    public View initView() {
        View root = View.inflate(ct, R.layout.email_register_step4, null);

        next_step_btn = (Button) root.findViewById(R.id.next_step_btn);

        next_step_btn.setOnClickListener(this);
        // This label is also the value onClick sends to the host, so the two must stay in step.
        next_step_btn.setText(ct.getString(R.string.button_complite));


        register_username_tv = (TextView) root.findViewById(R.id.register_username_tv);
        register_password_tv = (TextView) root.findViewById(R.id.register_password_tv);
        TextView success_title_tv = (TextView) root.findViewById(R.id.success_title_tv);
        success_title_tv.setText(ct.getString(R.string.sblw_reset_pwd_success));

        return root;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                ((NewGetPassword) ct).nextPage(4, next_step_btn.getText().toString());
                break;

            default:
                break;
        }
    }

    public void setData(String btnName, String username, String password) {
        ct.obtainStyledAttributes(new int[]{R.attr.bg_complete_btn_big}).recycle();

        // Label and value are joined by plain concatenation, so any separator must come from the
        // your_account and your_password strings themselves.
        register_username_tv.setText(ct.getString(R.string.your_account) + username);
        register_password_tv.setText(ct.getString(R.string.your_password) + password);
    }


}
