package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import common.zxing.ZxingUtil;

/**
 * "Scan to download" from the about screen: the app's download address as a QR code that another
 * phone can scan and as text, and a button that hands the address to any app that shares text.
 */
public class ShareAppActivity extends BaseActivity implements View.OnClickListener {

    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.share_app_title);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);

        // The store page of this very package, so it follows the application id of the build.
        downloadUrl = getString(R.string.share_app_download_url, getPackageName());
        ((TextView) findViewById(R.id.download_url_tv)).setText(downloadUrl);
        try {
            ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(ZxingUtil.create2DCode(downloadUrl));
        } catch (Exception e) {
            // Without a code the address is still shown as text.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.share_btn:
                share();
                break;
            default:
                break;
        }
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getString(R.string.app_name), downloadUrl));
        try {
            startActivity(Intent.createChooser(send, getString(R.string.share_app_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
