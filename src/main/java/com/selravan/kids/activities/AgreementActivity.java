/*
 * Shows the agreement page bundled in the app assets in a WebView, under a titled bar whose left
 * icon closes the screen.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

/**
 * The user agreement that the register and reset-password pages link to: assets/agreement.html in
 * a WebView, with a back control.
 */
public class AgreementActivity extends BaseActivity {

    /**
     * The android_asset file URL reads straight from the app's assets, so the page loads with no
     * network.
     */
    static final String AGREEMENT_URL = "file:///android_asset/agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.agreement_title);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever page opened this one.
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.agreement_webview);
        webView.loadUrl(AGREEMENT_URL);
    }
}
