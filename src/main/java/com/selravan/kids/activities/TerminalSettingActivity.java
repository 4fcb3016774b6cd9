/*
 * Shows the management screen for one terminal: once views are bound it loads that terminal's
 * stored config and per-user info, then shows, hides and relabels each feature row by the config
 * flags and by whether pet mode is on. Taps either open another screen for the same terminal or,
 * after a confirmation dialog, send a socket request through networkModel, with admin-only actions
 * gated on terminal.isowner being 1. The popup menu, EventBus string messages and handler messages
 * all read and update the shared terminal, info, config and dialog fields. setupViews has to run
 * before any click or event handler, because those handlers read the fields it fills.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.ResetTerminalParams;
import com.selravan.kids.network.socket.request.ResetWatchParams;
import com.selravan.kids.network.socket.request.SearchParams;
import com.selravan.kids.network.socket.request.ShutDownParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MonitorDialog;
import com.selravan.kids.view.dialog.MyCommitDialog;
import com.selravan.kids.view.dialog.ShutDownDialog;

import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_terminal_setting)
public class TerminalSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to set_title_bar_right_iv, which is not the title_bar_right_iv id handled in onClick;
     * it is used only as the popup anchor in showSetPopWindow.
     */
    @ViewById(R.id.set_title_bar_right_iv)
    ImageView title_bar_right_iv;
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.name_tv)
    TextView name_tv;
    @ViewById(R.id.number_tv)
    TextView number_tv;
    @ViewById(R.id.icon_iv)
    ImageView icon_iv;

    @ViewById(R.id.funtion_btns_ll)
    View funtion_btns_ll;
    @ViewById(R.id.fencing_btn)
    Button fencing_btn;
    @ViewById(R.id.silence_btn)
    Button silence_btn;
    @ViewById(R.id.location_mode_btn)
    Button location_mode_btn;

    @ViewById(R.id.search_rl)
    RelativeLayout search_rl;
    @ViewById(R.id.volume_rl)
    RelativeLayout volume_rl;
    @ViewById(R.id.power_reset_rl)
    RelativeLayout power_reset_rl;
    @ViewById(R.id.alarm_rl)
    RelativeLayout alarm_rl;
    @ViewById(R.id.set_watch_time_rl) RelativeLayout set_watch_time_rl;
    @ViewById(R.id.detach_rl)
    RelativeLayout detach_rl;
    @ViewById(R.id.fencing_rl)
    View fencing_rl;
    @ViewById(R.id.location_mode_rl)
    View location_mode_rl;
    @ViewById(R.id.dot_line_2)
    View dot_line_2;
    @ViewById(R.id.dot_line_3)
    View dot_line_3;
    @ViewById(R.id.bottom_line)
    View bottom_line;

    /**
     * Set from getTerminal() in setupViews; isowner equal to 1 unlocks reset, shutdown and
     * cleanup, and an event "9" lowers it to 0 for the rest of this screen's life.
     */
    private TerminallistResult.Terminal terminal;
    /**
     * Inflated on the first popup open and then reused, so visibility changes made for one opening
     * carry over to the next.
     */
    private View contentView;

    @ViewById(R.id.title_bar_terminal_icon_iv)
    ImageView title_terminal_icon_iv;
    @ViewById(R.id.title_bar_terminal_name_tv)
    TextView title_terminal_name_tv;
    private AppDefault appDefault;
    /**
     * Per-user terminal record (name, mobile, gender, pettype), re-read from UserTerminalDefault
     * when event "3" arrives.
     */
    private QueryUserTerminalInfoResult.Data info;
    /**
     * Stored feature flags for this terminal; flags compared with 1 decide which rows are shown.
     */
    private TerminalConfigResult.Data config;
    /**
     * A new PopupWindow is built on each open and replaces this reference, so onDestroy and the
     * menu actions dismiss only the latest one.
     */
    private PopupWindow mPopupWindow;

    @ViewById(R.id.function_divide_line_1)
    View function_divide_line_1;

    @ViewById(R.id.find_watch_tv)
    TextView find_watch_tv;
    @ViewById(R.id.volume_tv)
    TextView volume_tv;
    @ViewById(R.id.set_time_tv)
    TextView set_time_tv;
    @ViewById(R.id.alarm_name_tv)
    TextView alarm_name_tv;

    UserTerminalDefault userTerminalDefault;
    /**
     * When non-null, handleMessage closes it or shows an error on it.
     */
    private MonitorDialog monitorDialog;

    /**
     * Fixed text that endCall puts into the SMS composer.
     */
    private static final String SMS_BODY = "挂断电话";

    private static final int LOCATION = 7;
    /**
     * handleMessage uses it to queue the delayed message 100 that closes the monitor dialog.
     */
    MyHandler mHandler = new MyHandler(this);

    @AfterViews
    void setupViews() {
        // Has to come first, because every lookup below is keyed on its terminalid or
        // userterminalid.
        terminal = getTerminal();

        appDefault = new AppDefault();
        TerminalDefault terminalDefault = new TerminalDefault(terminal.terminalid);
        // config and info have to be loaded before init, which reads both to fill text and pick
        // visible rows.
        config = terminalDefault.getConfig();
        userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        info = userTerminalDefault.getInfo();

        // Created before any dialog can be confirmed, because every request and onStop go through
        // it.
        networkModel = new NetworkModel();

        EventBus eventBus = EventBus.getDefault();
        // Greenrobot EventBus refuses to register the same subscriber twice, so the check keeps
        // repeated setup from throwing.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        init();
    }

    NetworkModel networkModel;

    /**
     * Reacts to string codes posted on the EventBus: "1" closes the screen, "9" drops owner
     * rights, "3" reloads and redraws name and number, and "4" only redraws icon and title.
     */
    public void onEventMainThread(StringMessage message) {
        switch (message.msg) {
            case "1":
                finish();
                return;
            case "9":
                // After this, resetWatch, shutdown and resetTerminal show their admin-only toast
                // and send nothing.
                terminal.isowner = 0;
                break;
            case "3":
                info = userTerminalDefault.getInfo();
                title_terminal_name_tv.setText(info.name);
                name_tv.setText(info.name);
                if(appDefault.isPetMode()){
                    // These texts omit the space that init puts between label and number.
                    number_tv.setText(getString(R.string.terminal_info_phone_number_title)+info.mobile);
                }else{
                    number_tv.setText(getString(R.string.manage_watch_num) + info.mobile);
                }
            // Case "3" has no break, so after refreshing the text it falls into this case and also
            // redraws the icon and title.
            case "4":
               updateTitle();
                break;
        }
    }

    @UiThread
    void updateTitle(){
        // The icon is picked from the terminal ids plus info.gender and info.pettype, so it
        // changes after event "3" has reloaded info.
        Bitmap bitmap = ImageUtils.getImageBitmap(this, terminal.terminalid, terminal.userterminalid, info.gender, info.pettype);
        icon_iv.setImageBitmap(bitmap);
        if(appDefault.isPetMode()){
            title_bar_title_tv.setText(getString(R.string.main_pet_btn_tools));
        }else{
            title_bar_title_tv.setText(getString(R.string.manage_title));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup before the window goes away keeps it from outliving the activity;
        // unregistering stops events reaching a destroyed screen.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // Uses the same image lookup as updateTitle, but here the title is always set to the
        // manage title whatever the mode.
        Bitmap bitmap = ImageUtils.getImageBitmap(this, terminal.terminalid, terminal.userterminalid, info.gender, info.pettype);

        TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.manage_title));
        icon_iv.setImageBitmap(bitmap);
        name_tv.setText(info.name);

        // The two init methods label rows differently and show mostly the same rows but arrange
        // them differently: pet mode uses the list rows, the other modes use the button strip.
        if(appDefault.isPetMode()){
            initPetModeFunction();
        }else{
            initOldAndChildFunction();
        }
    }

    @Click(R.id.title_bar_more_btn)
    void showSetPopWindow(){
        // Reuses the inflated menu; unlike onClick it leaves the monitor row's visibility as the
        // layout or an earlier open set it.
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.t_setting_pop1, null);
        }
        // The end-call row is always hidden and the reset row always shown, so only monitor and
        // reset can be reached from this popup.
        contentView.findViewById(R.id.pop_endcall_rl).setVisibility(View.GONE);
        contentView.findViewById(R.id.pop_reset_rl).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.pop_monitor_rl).setOnClickListener(this);
        contentView.findViewById(R.id.pop_endcall_rl).setOnClickListener(this);
        contentView.findViewById(R.id.pop_reset_rl).setOnClickListener(this);
        // Focusable true lets the popup take focus and be closed with the back key.
        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background drawable is what lets touches outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAsDropDown(title_bar_right_iv);
    }

    @Click(R.id.pop_endcall_rl)
    void dismissWindowAndEndCall(){
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        endCall();
    }

    @Click(R.id.pop_reset_rl)
    void dismissWindowAndReset(){
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        resetTerminal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_iv:
                if (contentView == null) {
                    contentView = getLayoutInflater().inflate(R.layout.t_setting_pop1, null);
                }
                // Monitoring is offered only when the config enables it (monitor == 1) and the
                // user owns the terminal; otherwise the row is hidden.
                if (config.monitor == 1 && terminal.isowner == 1)
                    contentView.findViewById(R.id.pop_monitor_rl).setVisibility(View.VISIBLE);
                else
                    contentView.findViewById(R.id.pop_monitor_rl).setVisibility(View.GONE);

                contentView.findViewById(R.id.pop_endcall_rl).setVisibility(View.GONE);
                contentView.findViewById(R.id.pop_reset_rl).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.pop_monitor_rl).setOnClickListener(this);
                contentView.findViewById(R.id.pop_endcall_rl).setOnClickListener(this);
                contentView.findViewById(R.id.pop_reset_rl).setOnClickListener(this);
                mPopupWindow = new PopupWindow(contentView,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable());
                mPopupWindow.showAsDropDown(v);
                break;
            // The monitor row only closes the popup and starts nothing further.
            case R.id.pop_monitor_rl:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            case R.id.pop_endcall_rl:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                endCall();
                break;
            case R.id.pop_reset_rl:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                resetTerminal();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwarded so networkModel can act on the activity stopping.
        networkModel.onStop();
    }

    @Click(R.id.title_bar_left_back_iv)
    void finishActivity(){
        finish();
    }

    @Click(R.id.terminal_info_rl)
    void setTerminalInfo(){
        // Started through the generated underscore class because the target screen is also built
        // with AndroidAnnotations.
        startActivityWithTerminal(TerminalInfoActivity_.class, terminal);
    }

    @Click(R.id.family_rl)
    void family(){
        startActivityWithTerminal(FamilyActivity.class, terminal);
    }

    @Click({R.id.safe_area_btn,R.id.fencing_rl})
    void fencing(){
        startActivityWithTerminal(FencingActivity.class, terminal);
    }

    @Click(R.id.detach_rl)
    void detachAlarm(){
        startActivityWithTerminal(DetachNoticeActivity.class, terminal);
    }

    @Click(R.id.silence_btn)
    void silence(){
        startActivityWithTerminal(SilenceActivity.class, terminal);
    }

    @Click(R.id.power_reset_rl)
    void resetWatch(){
        // Any isowner other than 1 is turned away with a toast before a dialog opens.
        if (terminal.isowner != 1) {
            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_reset);
        } else {

            new MyCommitDialog(
                    this,
                    getString(R.string.manager_power_reset),
                    getString(R.string.reset_watch_help),
                    getString(R.string.reset_watch),
                    new CommitDialogCallBack() {

                        @Override
                        public void onCommit() {
                            ResetWatchParams params = new ResetWatchParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                            // Sent with a null listener, so no result or error is shown to the
                            // user.
                            networkModel.loadDataFromServer(new SocketRequest(params, null));
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            ).show();
        }
    }

    @Click(R.id.shutdown_rl)
    void shutdown(){
        if (terminal.isowner != 1) {
            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_shutdown);
        } else {
            // schpower == 2 opens the dialog that offers a scheduled time or an immediate
            // shutdown; any other value asks only to confirm an immediate one.
            if (config.schpower == 2) {
                new ShutDownDialog(this, new ShutDownDialog.Listener() {
                    @Override
                    public void schedulePower(String timeStr) {
                        // The constructor with timeStr asks for a scheduled shutdown; the
                        // three-argument one sends an immediate one.
                        ShutDownParams shutDownParams = new ShutDownParams(appDefault.getUserkey(), appDefault.getUserid(),
                                terminal.terminalid, timeStr);
                        networkModel.loadDataFromServer(new SocketRequest(shutDownParams, null));
                    }

                    @Override
                    public void justShutDown() {
                        ShutDownParams shutDownParams = new ShutDownParams(appDefault.getUserkey(), appDefault.getUserid(),
                                terminal.terminalid);
                        networkModel.loadDataFromServer(new SocketRequest(shutDownParams, null));
                    }

                }, appDefault.isPetMode()).show();
            } else {
                new MyCommitDialog(
                        this,
                        getString(R.string.power_off),
                        appDefault.isPetMode()?getString(R.string.pet_send_power_off_command):getString(R.string.send_power_off_command),
                        new CommitDialogCallBack() {

                            @Override
                            public void onCommit() {
                                ShutDownParams shutDownParams = new ShutDownParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                                networkModel.loadDataFromServer(new SocketRequest(shutDownParams, null));
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                ).show();
            }
        }
    }

    @Click(R.id.search_rl)
    void search(){
        // Title, help text and button wording switch on pet mode; the request sent is the same in
        // both modes.
        new MyCommitDialog(
                this,
                appDefault.isPetMode()?getString(R.string.pet_search_terminal):getString(R.string.search_terminal),
                appDefault.isPetMode()?getString(R.string.pet_search_watch_help):getString(R.string.search_watch_help),
                appDefault.isPetMode()?getString(R.string.pet_search_watch):getString(R.string.search_watch),
                new CommitDialogCallBack() {
                    @Override
                    public void onCommit() {
                        SearchParams searchParams = new SearchParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                        networkModel.loadDataFromServer(new SocketRequest(searchParams, null));
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        ).show();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                if (monitorDialog != null) {
                    monitorDialog.dismiss();
                    monitorDialog = null;
                }
            }
            break;
            case 1: {
                if (monitorDialog != null) {
                    monitorDialog.dismiss();
                    monitorDialog = null;
                }
                // msg.obj has to hold a non-null String for this code, or the cast or dial's
                // startsWith fails.
                String number = (String) msg.obj;
                dial(number);
            }
            break;
            case 2: {
                if (monitorDialog != null) {
                    monitorDialog.setErrorMsg(R.string.monitor_failure);
                    mHandler.sendEmptyMessageDelayed(100, 2000);
                }
            }
            break;
            case 3: {
                if (monitorDialog != null) {
                    monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
                    mHandler.sendEmptyMessageDelayed(100, 2000);
                }
            }
            break;
        }
    }

    /**
     * Opens the system dialer with the number filled in but does not place the call.
     */
    private void dial(String telnumber) {
        Uri uri;
        // A leading "00" international prefix becomes "+": "0012345" turns into "tel:+12345",
        // while "12345" becomes "tel:12345".
        if (telnumber.startsWith("00")) {
            uri = Uri.parse("tel:+" + telnumber.substring(2, telnumber.length()));
        } else {
            uri = Uri.parse("tel:" + telnumber);
        }

        Intent i = new Intent(Intent.ACTION_DIAL, uri);
        try {
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After confirmation, opens the SMS composer addressed to the terminal's mobile number with
     * SMS_BODY filled in; the user still has to send it.
     */
    void endCall() {
        new MyCommitDialog(
                this,
                getString(R.string.end_call),
                getString(R.string.end_call_jjww),
                "停止",
                new CommitDialogCallBack() {
                    @Override
                    public void onCommit() {
                        try {
                            // If info.mobile is null the address becomes the text "null"; any
                            // failure to start the composer is swallowed without notice.
                            Uri smsToUri = Uri.parse("smsto:" + info.mobile);
                            Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                            intent.putExtra("sms_body", SMS_BODY);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        ).show();
    }

    /**
     * Admin-only cleanup guarded by two confirmation dialogs in a row; the request goes out only
     * when the second one is confirmed too.
     */
    void resetTerminal() {
        if (terminal.isowner != 1) {
            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_clearup);
        } else {
            new MyCommitDialog(
                    this,
                    getString(R.string.one_key_clean),
                    appDefault.isPetMode()?getString(R.string.pet_clean_dialog_desc):getString(R.string.clean_dialog_desc),
                    getString(R.string.clean),
                    new CommitDialogCallBack() {
                        @Override
                        public void onCommit() {

                            // The outer dialog instance cannot serve as context inside the
                            // callback, so the activity is named explicitly.
                            new MyCommitDialog(
                                    TerminalSettingActivity.this,
                                    getString(R.string.one_key_clean),
                                    getString(R.string.clean_resure),
                                    new CommitDialogCallBack() {
                                        @Override
                                        public void onCommit() {
                                            networkModel.loadDataFromServer(new SocketRequest(new ResetTerminalParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid), new NetworkListener<BasicResult>() {
                                                @Override
                                                public void onError(VolleyError error) {
                                                    // Any network failure gets the same no-connection
                                                    // toast.
                                                    PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                                                }

                                                @Override
                                                public void onSuccess(BasicResult response) {
                                                    // Only code 0 counts as success; any other code is
                                                    // ignored and the screen stays open.
                                                    if (response.code == 0) {
                                                        // Every subscriber, this activity included, gets "1"
                                                        // and closes, so other screens registered for it
                                                        // finish too.
                                                        EventBus.getDefault().post(new StringMessage("1"));
                                                        finish();
                                                    }
                                                }
                                            }));
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }
                            ).show();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            ).show();
        }
    }

    @Click({R.id.location_mode_btn,R.id.location_mode_rl})
    void locationMode(){
        startActivityWithTerminal(LocationModeActivity.class, terminal);
    }

    @Click(R.id.alarm_rl)
    void watchAlarm(){
        startActivityWithTerminal(AlarmActivity.class, terminal);
    }

    @Click(R.id.volume_rl)
    void watchVolume(){
        startActivityWithTerminal(WatchVolumeActivity.class, terminal);
    }

    @Click(R.id.set_watch_time_rl)
    void setWatchTime(){
        startActivityWithTerminal(SetWatchTimeActivity.class, terminal);
    }

    /**
     * Pet layout: hides the button strip and the power reset row, switches labels to pet wording
     * and shows the list rows whose config flag is 1.
     */
    void initPetModeFunction(){
        number_tv.setText(getString(R.string.terminal_info_phone_number_title) + " " + info.mobile);
        find_watch_tv.setText(R.string.pet_manage_track);
        volume_tv.setText(R.string.pet_manage_volume);
        set_time_tv.setText(R.string.pet_manage_watch_time);
        alarm_name_tv.setText(R.string.pet_manage_alarm);

        funtion_btns_ll.setVisibility(View.GONE);
        fencing_btn.setVisibility(View.VISIBLE);
        power_reset_rl.setVisibility(View.GONE);

        // Each row appears only when its flag is exactly 1; 0 or any other value hides it.
        volume_rl.setVisibility(config.volume == 1 ? View.VISIBLE : View.GONE);
        alarm_rl.setVisibility(config.alarm == 1 ? View.VISIBLE : View.GONE);
        search_rl.setVisibility(config.search_terminal == 1 ? View.VISIBLE : View.GONE);
        set_watch_time_rl.setVisibility(config.time_set == 1 ? View.VISIBLE : View.GONE);
        detach_rl.setVisibility(config.antioff == 1 ? View.VISIBLE : View.GONE);
        fencing_rl.setVisibility(config.gps == 1 ? View.VISIBLE:View.GONE);

        // A workmode that is empty or "0@0" means no selectable location mode, so the row is
        // hidden.
        if (TextUtils.isEmpty(config.workmode) || "0@0".equals(config.workmode))
            location_mode_rl.setVisibility(View.GONE);
        else
            location_mode_rl.setVisibility(View.VISIBLE);

        // With volume and time_set both off, both rows next to the divider are gone; INVISIBLE
        // hides the dotted line but keeps its space.
        if (config.volume != 1 && config.time_set != 1) {
            dot_line_2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Child and elder layout: shows the button strip for fencing, silence and location mode, hides
     * the list rows for fencing and location mode, and otherwise follows the same flag rules as
     * pet mode.
     */
    void initOldAndChildFunction(){
        number_tv.setText(getString(R.string.manage_watch_num) + " " + info.mobile);
        find_watch_tv.setText(R.string.manage_track);
        volume_tv.setText(R.string.manage_volume);
        set_time_tv.setText(R.string.manage_watch_time);
        alarm_name_tv.setText(R.string.manage_alarm);

        funtion_btns_ll.setVisibility(View.VISIBLE);
        fencing_rl.setVisibility(View.GONE);

        location_mode_rl.setVisibility(View.GONE);

        volume_rl.setVisibility(config.volume == 1 ? View.VISIBLE : View.GONE);
        alarm_rl.setVisibility(config.alarm == 1 ? View.VISIBLE : View.GONE);
        search_rl.setVisibility(config.search_terminal == 1 ? View.VISIBLE : View.GONE);
        set_watch_time_rl.setVisibility(config.time_set == 1 ? View.VISIBLE : View.GONE);
        detach_rl.setVisibility(config.antioff == 1 ? View.VISIBLE : View.GONE);
        fencing_btn.setVisibility(config.gps == 1 ? View.VISIBLE : View.GONE);
        silence_btn.setVisibility(config.silent == 1 ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(config.workmode) || "0@0".equals(config.workmode))
            location_mode_btn.setVisibility(View.GONE);
        else
            location_mode_btn.setVisibility(View.VISIBLE);

        // Repeats the gps check made a few lines above, so fencing_btn ends with the same
        // visibility.
        if (config.gps == 1) {
            fencing_btn.setVisibility(View.VISIBLE);
        } else {
            fencing_btn.setVisibility(View.GONE);
        }

        // Only shows the row when reboot == 1; with any other value the row keeps the visibility
        // it had from the layout.
        if (config.reboot == 1) {
            power_reset_rl.setVisibility(View.VISIBLE);
        }

        // Elder mode uses its own wording for the silence button; any other mode gets the standard
        // label.
        if ((new AppDefault()).isOldManMode()) {
            silence_btn.setText(R.string.old_manage_silence);
        } else {
            silence_btn.setText(R.string.manage_silence);
        }

        // Same divider rule as pet mode: the dotted line goes invisible only when both the volume
        // and time rows are hidden.
        if (config.volume != 1 && config.time_set != 1) {
            dot_line_2.setVisibility(View.INVISIBLE);
        }
    }

}
