/*
 * Shows bundled help pages in a WebView, picking the asset folder by language (simplified Chinese,
 * traditional Chinese, or English otherwise); the title bar back button and the hardware back key
 * both step back through page history before closing the screen.
 */
package com.selravan.kids.activities;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import common.utils.LanguageUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

    @ViewById(R.id.webview)
    WebView webview;

    @AfterViews
    void setupViews(){
        /**back*/
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        /**title*/
        TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.help_title));

        /** help_webview*/
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView, so they build the history that the back buttons
                // walk through.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);

        if (LanguageUtil.isSimpleChineseLanuage()) {
            webview.loadUrl("file:///android_asset/help/index.html");
        }else if (LanguageUtil.isTraditionalChineseLanuage()){
            webview.loadUrl("file:///android_asset/help_traditional/index.html");
        }else {
            webview.loadUrl("file:///android_asset/help_english/index.html");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With history left, the key is consumed; without it, finish is called and the event still
        // passes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(webview.canGoBack()){
                webview.goBack();
                return true;
            }else{
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
