/*
 * Lets the user pick one of three location work modes for a watch terminal and sends the choice to
 * the server. onCreate reads the cached config for the terminal and draws the screen from it, then
 * asks the server for the current config; that reply refreshes the mode only if the user has not
 * tapped a mode yet. A tap changes the icons and mWatchWorkMode at once, then a request carries
 * the new mode. Success writes the mode into the cached config, while an error or a nonzero code
 * sets mWatchWorkMode back to the cached value and redraws. config holds the last confirmed mode
 * throughout, and mWatchWorkMode holds the mode currently shown.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetLocModeParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

public class LocationModeActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout mExactlyRL;
    private RelativeLayout manuallyRL;
    private RelativeLayout mSavePowerRL;
    private ImageView mExactly_iv;
    private ImageView manually_iv;
    private ImageView mSavePower_iv;
    private NetworkModel networkModel;
    /**
     * Mode shown on screen, one of the codes handled in updateWorkmodeView; it runs ahead of
     * config.workmode while a set request is pending.
     */
    private String mWatchWorkMode;
    private AppDefault appDefault;
    private TerminallistResult.Terminal terminal;
    private TextView mode_desc_1;
    /**
     * Set on the first mode tap and never cleared; from then on a late reply to syncConfig no
     * longer overwrites the user's choice.
     */
    private boolean modify;
    private TextView manu_desc_tv;
    private TerminalDefault terminalDefault;
    /**
     * Cached config of this terminal; its workmode is the last known confirmed mode and is what
     * the screen falls back to when a change fails.
     */
    private TerminalConfigResult.Data config;
    /**
     * True only once the server has accepted a mode change, unlike modify, which is set before the
     * request is even sent.
     */
    private boolean isModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_mode);
        // The terminalid of this terminal keys the cached config and both requests made on this
        // screen.
        terminal = getTerminal();
        terminalDefault = new TerminalDefault(terminal.terminalid);
        config = terminalDefault.getConfig();
        networkModel = new NetworkModel();
        appDefault = new AppDefault();
        // initView must run before syncConfig, because the reply handler writes to the views that
        // initView looks up.
        initView();
        syncConfig();
    }

    private void syncConfig() {
        networkModel.loadDataFromServer(
                new SocketRequest(
                        new TerminalConfigParams(appDefault.getUserkey(), terminal.terminalid),
                        new NetworkListener<TerminalConfigResult>() {

                            // A failed query changes nothing, so the cached mode drawn by initView
                            // stays on screen.
                            @Override
                            public void onError(VolleyError error) {
                            }

                            @Override
                            public void onSuccess(TerminalConfigResult response) {
                                // Skipped once the user has tapped a mode, so a slow reply cannot
                                // undo a choice already made; a reply with a nonzero code is
                                // ignored the same way.
                                if (!modify && response.code == 0) {
                                    // Only workmode is taken from the reply, and the updated
                                    // config is saved back to the cache.
                                    config.workmode = mWatchWorkMode = response.result.workmode;
                                    terminalDefault.setConfig(config);
                                    String exactly_str = "";
                                    String manually_str = "";
                                    // gps and pedometer still come from the cached config, which
                                    // the reply did not change, so this rebuilds the same text
                                    // that initView set.
                                    if (config.gps == 1) {
                                        exactly_str = getString(R.string.location_mode_exactly_line1) + getString(R.string.loaticon_fence);
                                        manually_str = getString(R.string.location_mode_manually_line1) + getString(R.string.loaticon_fence);
                                    }
                                    if (config.gps == 1 && config.pedometer == 1) {
                                        exactly_str = getString(R.string.location_mode_exactly_line1) + getString(R.string.loaticon_fence) + " " + getString(R.string.loaticon_pedometer);
                                        manually_str = getString(R.string.location_mode_manually_line1) + getString(R.string.loaticon_fence) + " " + getString(R.string.loaticon_pedometer);
                                    } else if (config.gps != 1 && config.pedometer == 1) {
                                        exactly_str = getString(R.string.location_mode_exactly_line1) + getString(R.string.loaticon_pedometer);
                                        manually_str = getString(R.string.location_mode_manually_line1) + getString(R.string.loaticon_pedometer);
                                    }
                                    mode_desc_1.setText(exactly_str);
                                    manu_desc_tv.setText(manually_str);
                                    updateWorkmodeView();
                                }
                            }
                        }
                )
        );
    }

    // Work modes: "2@1"/"1@1" exact, "4@0" manual, "3@10" power saving
    private void updateWorkmodeView() {
        // A code that matches none of these branches leaves all three icons as they were.
        if (mWatchWorkMode.equals("2@1") || mWatchWorkMode.equals("1@1")) {
            mExactly_iv.setImageResource(R.drawable.mode_select);
            manually_iv.setImageResource(R.drawable.mode_no_select);
            mSavePower_iv.setImageResource(R.drawable.mode_no_select);
        } else if (mWatchWorkMode.equals("4@0")) {
            manually_iv.setImageResource(R.drawable.mode_select);
            mExactly_iv.setImageResource(R.drawable.mode_no_select);
            mSavePower_iv.setImageResource(R.drawable.mode_no_select);
        } else if (mWatchWorkMode.equals("3@10")) {
            mSavePower_iv.setImageResource(R.drawable.mode_select);
            manually_iv.setImageResource(R.drawable.mode_no_select);
            mExactly_iv.setImageResource(R.drawable.mode_no_select);
        }
    }

    private void initView() {
        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        // Cached info for this user and terminal pair, passed to the title bar setup together with
        // both ids.
        QueryUserTerminalInfoResult.Data data = userTerminalDefault.getInfo();
        setupTitleIcon(data, terminal.terminalid, terminal.userterminalid, getString(R.string.work_mode));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationModeActivity.this.finish();
            }
        });
        TextView mode_title_01 = (TextView) findViewById(R.id.mode_title_01);
        TextView mode_title_02 = (TextView) findViewById(R.id.mode_title_02);
        // Pet mode swaps only the title texts; the layout and the mode codes stay the same.
        if (appDefault.isPetMode()) {
            mode_title_01.setText(R.string.pet_location_smart_2);
            if ("Sample Tech-Kidwatch".equals("")) {
                mode_title_02.setText(R.string.pet_location_Manual_3);
            } else {
                mode_title_02.setText(R.string.pet_location_Manual_2);
            }
        } else {
            mode_title_01.setText(R.string.location_smart_2);
            if ("Sample Tech-Kidwatch".equals("")) {
                mode_title_02.setText(R.string.location_Manual_3);
            } else {
                mode_title_02.setText(R.string.location_Manual_2);
            }
        }
        mExactlyRL = (RelativeLayout) findViewById(R.id.exactly_rl);
        manuallyRL = (RelativeLayout) findViewById(R.id.manually_rl);
        mSavePowerRL = (RelativeLayout) findViewById(R.id.save_power_rl);
        mExactly_iv = (ImageView) findViewById(R.id.exactly_iv);
        manually_iv = (ImageView) findViewById(R.id.manually_iv);
        mSavePower_iv = (ImageView) findViewById(R.id.save_power_iv);
        mExactlyRL.setOnClickListener(this);
        manuallyRL.setOnClickListener(this);
        mSavePowerRL.setOnClickListener(this);
        mode_desc_1 = (TextView) findViewById(R.id.mode_desc_1);
        manu_desc_tv = (TextView) findViewById(R.id.manu_desc_tv);
        String exactly_str = "";
        String manually_str = "";
        // The later branch overrides this one when pedometer is 1. For example, gps 1 and
        // pedometer 0 gives line1 plus the fence text; gps 1 and pedometer 1 gives line1, fence, a
        // space and the pedometer text; gps 0 and pedometer 0 leaves both strings empty.
        if (config.gps == 1) {
            exactly_str = getString(R.string.location_mode_exactly_line1) + getString(R.string.loaticon_fence);
            manually_str = getString(R.string.location_mode_manually_line1) + getString(R.string.loaticon_fence);
        }
        if (config.gps == 1 && config.pedometer == 1) {
            exactly_str = getString(R.string.location_mode_exactly_line1) + getString(R.string.loaticon_fence) + " " + getString(R.string.loaticon_pedometer);
            manually_str = getString(R.string.location_mode_manually_line1) + getString(R.string.loaticon_fence) + " " + getString(R.string.loaticon_pedometer);
        } else if (config.gps != 1 && config.pedometer == 1) {
            exactly_str = getString(R.string.location_mode_exactly_line1) + getString(R.string.loaticon_pedometer);
            manually_str = getString(R.string.location_mode_manually_line1) + getString(R.string.loaticon_pedometer);
        }
        mode_desc_1.setText(exactly_str);
        manu_desc_tv.setText(manually_str);
        // Draws the cached mode right away, before the server query in syncConfig has answered.
        mWatchWorkMode = config.workmode;
        updateWorkmodeView();
    }


    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exactly_rl:
                // Tapping the mode already shown sends nothing. Only "2@1" returns here, so when
                // "1@1" is shown, which is drawn as exact, a tap still sends a switch to "2@1".
                if ("2@1".equals(mWatchWorkMode)) {
                    return;
                }
                // Only the previously selected icon is cleared, and the new one is set. The
                // request below goes out after the icons have already changed, and a failed
                // request sets them back.
                if (mWatchWorkMode.equals("4@0")) {
                    manually_iv.setImageResource(R.drawable.mode_no_select);
                } else if (mWatchWorkMode.equals("3@10")) {
                    mSavePower_iv.setImageResource(R.drawable.mode_no_select);
                }
                mExactly_iv.setImageResource(R.drawable.mode_select);
                mWatchWorkMode = "2@1";
                break;
            case R.id.save_power_rl:
                if ("3@10".equals(mWatchWorkMode)) {
                    return;
                }
                // Both exact codes clear the exact icon. This screen only ever sends "2@1", "3@10"
                // or "4@0", so "1@1" can come only from the cache or the server.
                if (mWatchWorkMode.equals("2@1") || mWatchWorkMode.equals("1@1")) {
                    mExactly_iv.setImageResource(R.drawable.mode_no_select);
                } else if (mWatchWorkMode.equals("4@0")) {
                    manually_iv.setImageResource(R.drawable.mode_no_select);
                }
                mSavePower_iv.setImageResource(R.drawable.mode_select);
                mWatchWorkMode = "3@10";
                break;
            case R.id.manually_rl:
                if ("4@0".equals(mWatchWorkMode)) {
                    return;
                }
                if (mWatchWorkMode.equals("2@1") || mWatchWorkMode.equals("1@1")) {
                    mExactly_iv.setImageResource(R.drawable.mode_no_select);
                } else if (mWatchWorkMode.equals("3@10")) {
                    mSavePower_iv.setImageResource(R.drawable.mode_no_select);
                }
                manually_iv.setImageResource(R.drawable.mode_select);
                mWatchWorkMode = "4@0";
                break;
            default:
                break;
        }
        // Set before the request is sent, so a syncConfig reply that arrives later is ignored even
        // if this request fails.
        modify = true;
        // The request carries the mode already shown, while config.workmode keeps the previous
        // mode until the server confirms the change.
        SetLocModeParams params = new SetLocModeParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, mWatchWorkMode);
        updateLocationMode(params);
    }

    /**
     * Shows a progress indicator until the server answers. The cached config is written only when
     * the reply has code 0; otherwise the screen goes back to the cached mode.
     */
    private void updateLocationMode(SetLocModeParams params) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {

            @Override
            public void onError(VolleyError error) {
                // The progress indicator shown in updateLocationMode is hidden first on both
                // paths.
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                // The watch keeps its mode, so the screen shows it again.
                mWatchWorkMode = config.workmode;
                updateWorkmodeView();
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();
                // Example: with "4@0" shown and "2@1" cached, code 0 makes the cache "4@0", while
                // any other code redraws "2@1".
                if (response.code == 0) {
                    PromptUtil.toast(getApplicationContext(), getString(R.string.location_promote));
                    config.workmode = mWatchWorkMode;
                    terminalDefault.setConfig(LocationModeActivity.this.config);
                    // Only this success branch marks the screen as changed for onDestroy.
                    isModified = true;
                } else {
                    mWatchWorkMode = config.workmode;
                    updateWorkmodeView();
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Posted only when a change was confirmed while this screen was open, so a visit with no
        // saved change posts nothing.
        if (isModified) {
            EventBus.getDefault().post(new StringMessage("19"));
        }
        super.onDestroy();
    }
}
