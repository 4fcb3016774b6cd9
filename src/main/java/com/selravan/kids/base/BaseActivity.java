package com.selravan.kids.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;

/**
 * Base of every screen. It carries the watch a screen works on (extra "terminal"), the progress
 * indicator shown while a request is in flight, the watch icon and name in the title bar, and the
 * two hooks that MyHandler and MyResultReceiver call back on the main thread.
 */
public class BaseActivity extends Activity {

    /**
     * Set in onDestroy, so late callbacks (map, location, network) can skip touching views.
     */
    protected boolean isDestroyed;

    private Dialog progressDialog;

    /**
     * The app counts as in front while one of its screens is resumed (MyApplication; the heartbeat
     * is only sent then).
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setIsRunningForeground(getClass(), true);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setIsRunningForeground(getClass(), false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        hideProgress();
        super.onDestroy();
    }

    /**
     * Messages that a MyHandler built on this activity receives. The default ignores them.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * Results that a MyResultReceiver built on this activity receives, e.g. from the start-up
     * service. The default ignores them.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Opens cls with the watch in the "terminal" extra, which getTerminal() reads back there.
     */
    public void startActivityWithTerminal(Class<?> cls, TerminallistResult.Terminal terminal) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("terminal", terminal);
        startActivity(intent);
    }

    /**
     * The watch this screen was opened for, or null when the intent carries none.
     */
    public TerminallistResult.Terminal getTerminal() {
        return getIntent().getParcelableExtra("terminal");
    }

    /**
     * Shows the progress indicator; a second call while it shows does nothing. Touches outside do
     * not close it, the back key does.
     */
    public void showProgress() {
        if (isFinishing() || isDestroyed) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.setCanceledOnTouchOutside(false);
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isProgressShow() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Fills the title bar: the screen title, and the watch's avatar and name beside it. Views
     * that the current layout lacks are skipped, and so are avatar and name without info.
     */
    protected void setupTitleIcon(QueryUserTerminalInfoResult.Data info, String terminalid,
                                  String userterminalid, String title) {
        TextView title_bar_title_tv = (TextView) findViewById(R.id.title_bar_title_tv);
        if (title_bar_title_tv != null) {
            title_bar_title_tv.setText(title);
        }
        if (info == null) {
            return;
        }
        ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
        if (icon_iv != null) {
            icon_iv.setVisibility(View.VISIBLE);
            icon_iv.setImageBitmap(ImageUtils.getImageBitmap(this, terminalid, userterminalid,
                    info.gender, info.pettype));
        }
        TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
        if (name_tv != null) {
            name_tv.setVisibility(View.VISIBLE);
            name_tv.setText(info.name);
        }
    }
}
