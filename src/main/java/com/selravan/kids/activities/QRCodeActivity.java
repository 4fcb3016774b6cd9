/*
 * Shows a terminal's QR code page with its avatar and name. The QR code encodes the terminal's
 * stored IMEI. AndroidAnnotations injects the views and then calls setupView, which loads the
 * terminal, its user-terminal info and its configuration before initView fills the screen. In pet
 * mode, simplified and traditional Chinese locales get hard-coded title and description text, and
 * other languages use the string resource.
 */
package com.selravan.kids.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.CircleImageView;
import com.selravan.kids.view.ImageUtils;

import common.utils.LanguageUtil;
import common.zxing.ZxingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pager_qrcode)
public class QRCodeActivity extends BaseActivity {

    @ViewById(R.id.center_head_iv)
    CircleImageView center_head_iv;
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.big_terminal_name_tv)
    TextView big_terminal_name_tv;
    @ViewById(R.id.small_terminal_name_tv)
    TextView small_terminal_name_tv;
    @ViewById(R.id.qrcode_iv)
    ImageView qrcode_iv;
    @ViewById(R.id.qrcode_tv)
    TextView qrcode_tv;
    @ViewById(R.id.desc_tv)
    TextView desc_tv;
    /**
     * Set in setupView from getTerminal(). Its terminalid and userterminalid select the stored
     * info and config used by the rest of the page.
     */
    TerminallistResult.Terminal mTerminal;
    AppDefault appDefault;
    QueryUserTerminalInfoResult.Data info;
    private String imei;

    @AfterViews
    void setupView() {
        mTerminal = getTerminal();
        appDefault = new AppDefault();
        info = new UserTerminalDefault(mTerminal.userterminalid).getInfo();
        // The IMEI from the stored terminal config is the only payload of the QR code.
        imei = new TerminalDefault(mTerminal.terminalid).getConfig().imei;
        initView();
    }

    @Click(R.id.goback_iv)
    void goback() {
        finish();
    }

    private void initView() {
        title_bar_title_tv.setText(getString(R.string.qrcode_title));
        Bitmap imageBitmap = ImageUtils.getImageBitmap(this, mTerminal.terminalid, mTerminal.userterminalid,
                info.gender, info.pettype);
        center_head_iv.setImageBitmap(imageBitmap);
        if (appDefault.isPetMode()) {
            if (LanguageUtil.isSimpleChineseLanuage()) {
                title_bar_title_tv.setText("设备二维码");
                desc_tv.setText("扫描二维码图案，关注设备");
            } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                title_bar_title_tv.setText("設備二維碼");
                desc_tv.setText("掃描二維碼圖案，關注設備");
            } else {
                desc_tv.setText(R.string.terminal_info_qrcode_notices);
            }
        } else {
            big_terminal_name_tv.setText(info.name);
        }
        big_terminal_name_tv.setText(info.name);
        small_terminal_name_tv.setText("");
        // With an empty or null IMEI, no QR image or label is set.
        if (!TextUtils.isEmpty(imei)) {
            Bitmap bitmap;
            try {
                bitmap = ZxingUtil.create2DCode(imei);
                qrcode_iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An IMEI of exactly 15 characters is labelled "WID:". Any other length is labelled
            // "CID:".
            if (imei.length() == 15)
                qrcode_tv.setText("WID:" + imei);
            else
                qrcode_tv.setText("CID:" + imei);
        }
    }

}
