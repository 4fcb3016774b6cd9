/*
 * Shows the notification preference as four radio buttons and stores the choice in AppDefault as
 * the strings "1" to "4". On create, the stored string picks which button to check, and only
 * afterwards is the change listener attached, so each later tap writes its matching string back at
 * once.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;

public class NotifycationSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    private AppDefault  appDefault;
    private RadioGroup notify_detail_group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifycation_setting);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.notification_panel_title);
        appDefault = new AppDefault();

        notify_detail_group = (RadioGroup)findViewById(R.id.notify_detail_group);

        initNotifyRadioGroup();
        // Attached after the initial check because RadioGroup.check fires the change listener,
        // which would otherwise write the stored value back at startup.
        notify_detail_group.setOnCheckedChangeListener(this);
    }
    private void initNotifyRadioGroup(){
        String notify_setting = appDefault.getNotifycationPref();
        // Stays 0 when the stored value is not "1" to "4", and that 0 is passed to check as is.
        int id=0;
        switch (notify_setting){
            case "1":
                id =  R.id.notify_radioBtn1;
                break;
            case "2":
                id =  R.id.notify_radioBtn2;
                break;
            case "3":
                id =  R.id.notify_radioBtn3;
                break;
            case "4":
                id =  R.id.notify_radioBtn4;
                break;
        }
        notify_detail_group.check(id);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Ids other than the four buttons write nothing, leaving the stored value unchanged.
        switch (checkedId){
            case R.id.notify_radioBtn1:
                appDefault.setNotifycationPref("1");
                break;
            case R.id.notify_radioBtn2:
                appDefault.setNotifycationPref("2");
                break;
            case R.id.notify_radioBtn3:
                appDefault.setNotifycationPref("3");
                break;
            case R.id.notify_radioBtn4:
                appDefault.setNotifycationPref("4");
                break;
        }
    }
}
