/*
 * Drives the chat screen for one terminal: it builds the message list from stored voice rows and
 * several kinds of notice entries, records push-to-talk voice messages, and offers a remote-camera
 * request, a listen-in call and a clear action. onCreate must run first: it reads the terminal
 * from the intent, and it creates the player, the recorder and the list only when external storage
 * is mounted. Touch events on the record button, two delayed runnables and RecorderObserver.update
 * share the wantRecording flag, touchDownMillis and the visibility of the hint views, and these
 * decide whether a recording starts, is sent or is dropped. New rows come in through onNewMsg and
 * transfer results through updateMsg and updateDownloadedMsg. processChatMsg starts the transfers,
 * and the transferring set allows only one running transfer per message id.
 */
package com.selravan.kids.mvp.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.activities.ChatActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SetMonitorRunnable;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.AuthPhoneParams;
import com.selravan.kids.network.socket.request.GetChatImageMsgParams;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.Phone;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ChatListView;
import com.selravan.kids.view.CircleImageView;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MonitorDialog;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.NetUtil;
import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as the click listener for the title and camera views, the touch listener for the record
 * button, and the observer that RecorderManager reports its recording status to.
 */
public class ChatViewController extends ViewController implements OnClickListener, OnTouchListener, RecorderObserver {

    private static final int ANIMATION_DURATION = 200;

    private static final int ANIMATION_DELAY = 200;

    private ChatListView listview;
    private ChatMessageAdapter adapter;

    private Button clear_btn;
    private Button recorder_btn;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, or when the recorder reaches
     * its maximum duration. StartRecorderRunnable and CloseAllPopRunnable read it to tell whether
     * the finger is still down.
     */
    private boolean wantRecording;
    /**
     * Time of the last touch-down. It is used for the 400 ms wait before moves switch the hint,
     * and for the 1200 ms minimum hold before a recording is sent.
     */
    private long touchDownMillis;

    private View recorder_hint_rl;
    private View recorder_hint_recording_ll;
    private View recorder_hint_duration_less;
    private TextView recorder_hint_desc_tv;
    private View recorder_hint_progress;
    private View recorder_hint_cancel_iv;

    private View recorder_hint_volume_iv;
    /**
     * Countdown text cached by updateDisplay, so that showRecordingPop can restore it after the
     * cancel hint has replaced it. animateShowRecordingPop resets it to null for each new
     * recording.
     */
    private String recorderLastTime;

    /**
     * Created only when storage is mounted. It is handed to the adapter and stopped before each
     * recording starts.
     */
    private IPlayerManager playerManager;
    private IRecorderManager recorderManager;
    /**
     * Fetched in initData before the adapter is built. Recording switches it to normal mode with
     * the speaker on, and the end of a recording switches it back to in-call mode, but only when
     * the adapter is not in speaker mode.
     */
    private AudioManager am;
    /**
     * Handler supplied by the activity. It receives the delayed what 101 and 102 messages and is
     * passed to the adapter and to the ChatUtil transfers.
     */
    private Handler mHandler;

    /**
     * URI of the user's own avatar, given to sent rows. header_right holds the path or key it came
     * from.
     */
    private Uri headUri;
    /**
     * File URI of the terminal avatar, given to received rows together with the path in
     * header_left.
     */
    private Uri terminalHeader;
    private String header_right;
    private String header_left;

    /**
     * Maximum number of rows queried from each side of the conversation. The received and sent
     * queries each use it, so at most 20 voice rows load, plus the notices.
     */
    private static final int LIMIT = 10;
    /**
     * Number of entries last put into the list. It is set after the initial load and after each
     * onNewMsg.
     */
    private int offset;

    private TerminallistResult.Terminal terminal;
    private TerminalConfigResult.Data config;

    private AppDefault appDefault;
    private View chat_title_ear_iv;

    /**
     * Stored details of the user-terminal pairing. Its gender and pettype choose the avatar,
     * areacode and mobile are used for monitoring, and name is used for the phone-authorisation
     * notices.
     */
    private QueryUserTerminalInfoResult.Data info;
    private RelativeLayout wcapture_ll;
    private View divide_dote_line;

    private LinearLayout monitor_ll;
    private MonitorDialog monitorDialog;
    /**
     * Receives the results of SetMonitorRunnable. monitorPowerOff and monitorError also post what
     * 100 to it after two seconds.
     */
    MyHandler monitorHandler = new MyHandler((ChatActivity) context);
    private LinearLayout plus_function_ll;
    private LinearLayout plus_one_ll;
    private LinearLayout plus_recoder_ll;
    private boolean isPlusEnable = false;
    private View voice_message_ll;
    /**
     * Passed as the last argument to every notice query. It is static and stays 0 in this class.
     */
    private static int ISHAVEREAD = 0;
    private UserTerminalDefault userTerminalDefault;
    /**
     * Backing list for the adapter. sort returns a new list, so this reference is replaced on
     * every load, and the adapter is built from the sorted list afterwards.
     */
    List<AbstractorMessage> chatMsgList;
    /**
     * Buffer for onNewMsg, filled by reloadMsgFromDB the same way the main list is filled.
     */
    List<AbstractorMessage> newChatMsgList;
    /** The _id of each message whose download or upload has not reported back yet. */
    private final Set<String> transferring = new HashSet<String>();

    /**
     * mHandler must belong to the activity that owns this controller. Both message lists start
     * empty until onCreate loads them.
     */
    public ChatViewController(Activity context, Handler mHandler) {
        super(context, R.layout.activity_chat_new);
        this.mHandler = mHandler;
        chatMsgList = new ArrayList<AbstractorMessage>();
        newChatMsgList = new ArrayList<AbstractorMessage>();
    }

    public boolean onCreate() {

        // Requires a Parcelable extra named "terminal". Without it, getParcelableExtra returns
        // null and the next line throws a NullPointerException.
        terminal = getIntent().getParcelableExtra("terminal");

        config = new TerminalDefault(terminal.terminalid).getConfig();
        appDefault = new AppDefault();
        userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        info = userTerminalDefault.getInfo();
        networkModel = new NetworkModel();

        // Runs before the storage check so that the title bar works even when recording is
        // impossible. It needs appDefault and info from the lines above.
        initTitle();
        // With no mounted external storage, the recorder hint area shows the check_sdcard text and
        // false is returned. No player, recorder, adapter or AudioManager is created, and
        // onDestroy checks each of them for null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            findViewById(R.id.recorder_hint_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.recorder_hint_duration_less).setVisibility(View.VISIBLE);
            recorder_hint_desc_tv = (TextView) findViewById(R.id.recorder_hint_desc_tv);
            recorder_hint_desc_tv.setVisibility(View.VISIBLE);
            recorder_hint_desc_tv.setText(getString(R.string.check_sdcard));
            return false;
        } else {
            playerManager = new PlayerManager();
            recorderManager = new RecorderManager();
            // The observer is registered before any touch can start a recording, so update
            // receives every status change.
            recorderManager.addObserver(this);
            initView();
            // initData must follow initView, because the list load that ends in initListView uses
            // listview and clear_btn.
            initData();
            return true;
        }
    }

    private void initTitle() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title_bar_title_tv = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_title_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pet mode shows a different title text.
        if (appDefault.isPetMode())
            title_bar_title_tv.setText(getString(R.string.main_pet_btn_message));
        else
            title_bar_title_tv.setText(getString(R.string.chat_title));
        CircleImageView title_bar_terminal_icon_iv = (CircleImageView) findViewById(R.id.title_bar_terminal_icon_iv);
        // The avatar bitmap is chosen from both terminal ids plus the stored gender and pet type.
        Bitmap imageBitmap = ImageUtils.getImageBitmap(context, terminal.terminalid, terminal.userterminalid, info.gender, info.pettype);
        title_bar_terminal_icon_iv.setImageBitmap(imageBitmap);
        // The right title button clears the conversation. Its click reaches onClick through the
        // title_bar_right_iv case.
        clear_btn = (Button) findViewById(R.id.title_bar_right_iv);
        clear_btn.setVisibility(View.VISIBLE);
        clear_btn.setText(context.getString(R.string.delete));
        clear_btn.setTextColor(Color.WHITE);
        clear_btn.setBackgroundResource(R.drawable.title_next_btn_bg);
        clear_btn.setOnClickListener(this);
        clear_btn.setOnClickListener(this);
    }

    private void setPlusFunctionEnable(boolean visibility) {
        if (visibility)
            plus_function_ll.setVisibility(View.VISIBLE);
        else
            plus_function_ll.setVisibility(View.GONE);
    }

    /**
     * Binds the record button and the hint views used by the touch state machine.
     */
    private void initView() {


        recorder_btn = (Button) findViewById(R.id.recorder_btn);
        recorder_btn.setOnTouchListener(this);
        listview = (ChatListView) findViewById(R.id.listview);
        recorder_hint_rl = findViewById(R.id.recorder_hint_rl);
        recorder_hint_desc_tv = (TextView) findViewById(R.id.recorder_hint_desc_tv);
        recorder_hint_progress = findViewById(R.id.recorder_hint_progress);
        recorder_hint_recording_ll = findViewById(R.id.recorder_hint_recording_ll);
        recorder_hint_volume_iv = findViewById(R.id.recorder_hint_volume_iv);
        recorder_hint_cancel_iv = findViewById(R.id.recorder_hint_cancel_iv);
        recorder_hint_duration_less = findViewById(R.id.recorder_hint_duration_less);
        chat_title_ear_iv = findViewById(R.id.chat_title_ear_iv);
        voice_message_ll = findViewById(R.id.voice_message_ll);
        // In pet mode the voice panel is hidden and initPlusFunctionView is skipped, so
        // plus_function_ll, monitor_ll and wcapture_ll stay null.
        if (appDefault.isPetMode())
            voice_message_ll.setVisibility(View.GONE);
        else {
            initPlusFunctionView();
        }
    }

    private void initPlusFunctionView() {
        plus_function_ll = (LinearLayout) findViewById(R.id.plus_function_ll);
        monitor_ll = (LinearLayout) findViewById(R.id.monitor_ll);
        wcapture_ll = (RelativeLayout) findViewById(R.id.wcapture_ll);
        wcapture_ll.setOnClickListener(this);
        divide_dote_line = findViewById(R.id.divide_dote_line);
        View wcapture_lb = findViewById(R.id.wcapture_lb);
        wcapture_lb.setOnClickListener(this);
        monitor_ll.setVisibility(View.VISIBLE);
        wcapture_ll.setVisibility(View.VISIBLE);
        // The camera entry is hidden when the terminal config has no camera value or exactly
        // "0@0".
        if (TextUtils.isEmpty(config.camera) || "0@0".equals(config.camera))
            wcapture_ll.setVisibility(View.GONE);
        // The voice message panel is shown only when config.wechat equals 1.
        if (config.wechat == 1)
            voice_message_ll.setVisibility(View.VISIBLE);
        else
            voice_message_ll.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wcapture_ll:
            case R.id.wcapture_lb:
                // Both camera views send the same request through the activity's socket with a
                // null listener, so no result is handled here. The notice toast is shown at once,
                // whatever the request's outcome.
                GetChatImageMsgParams params = new GetChatImageMsgParams(appDefault.getUserkey(), appDefault
                        .getUserid(),
                        terminal.terminalid, appDefault.getUsername());

                SocketRequest<BasicResult> socketRequest = new SocketRequest<BasicResult>(params, null);
                ((ChatActivity) context).send(socketRequest);
                PromptUtil.longToast(context, context.getString(R.string.remote_camera_notice));
                break;
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.title_bar_right_iv:
                // After confirmation, the stored messages are cleared under both sender keys, the
                // plain user id and the id with "@@" appended. These are the same two keys
                // getDataFromDB queries for received and sent rows. The adapter is then emptied
                // and the clear button hidden.
                new MyCommitDialog(context, getString(R.string.delete), getString(R.string.confirm_clear_message),
                        new CommitDialogCallBack() {
                            @Override
                            public void onCommit() {
                                ChatUtil.clear(appDefault.getUserid(), terminal.terminalid, context);
                                ChatUtil.clear(appDefault.getUserid() + "@@", terminal.terminalid, context);
                                clear_btn.setVisibility(View.INVISIBLE);
                                adapter.setData(new ArrayList<AbstractorMessage>());
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows MonitorDialog and runs SetMonitorRunnable on NetUtil's executor with the stored area
     * code and mobile number. Without a network connection only a toast appears. monitorOk,
     * monitorPowerOff, monitorError and monitorErrorCode then close or update the dialog.
     */
    void startMonitor() {
        SetMonitorParams setMonitorParams = new SetMonitorParams(appDefault.getUserkey(), appDefault
                .getUserid(),
                terminal.terminalid, appDefault.getUsername());
        if (NetUtil.checkNet(context)) {
            monitorDialog = new MonitorDialog(context);
            monitorDialog.show();
            NetUtil.execute(new SetMonitorRunnable(monitorHandler, setMonitorParams, new Phone(info.areacode,
                    info.mobile)));

        } else {
            PromptUtil.toast(context, R.string.app_no_connection);
        }
    }

    public void monitorOk(Message msg) {
        if (monitorDialog != null) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
        // msg.obj is the Phone that SetMonitorRunnable hands back; its number is dialled.
        dial(((Phone) msg.obj).phonenumber);
    }

    /**
     * Keeps the dialog open with the power-off message and posts what 100 to monitorHandler two
     * seconds later. It does nothing if no dialog is showing.
     */
    public void monitorPowerOff() {
        if (monitorDialog != null) {
            monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);

        }
    }

    public void monitorError() {
        if (monitorDialog != null) {
            monitorDialog.setErrorMsg(R.string.monitor_failure);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);
        }
    }

    /**
     * Closes the dialog without showing any message.
     */
    public void monitorErrorCode() {
        if (monitorDialog != null) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
    }

    private void dial(String telnumber) {
        // 系统默认的拨号动作
        Uri uri = Uri.parse("tel:" + telnumber);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call. A
        // failure, such as no activity able to handle the intent, is caught and only printed.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
        try {
            startActivity(dialIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A tap shorter than 200 ms never records, because the up event clears wantRecording
        // before StartRecorderRunnable runs. Returning false leaves the event unconsumed, so the
        // button's own touch handling still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.wantRecording) {
                    this.wantRecording = false;
                    // Which hint is visible decides the outcome. With the recording hint showing,
                    // a short hold is discarded and a long one is sent. With the cancel hint
                    // showing, the file is cancelled. If neither is showing, recording never began
                    // and nothing happens.
                    if (this.recorder_hint_recording_ll.getVisibility() == View.VISIBLE) {
                        // Measured from touch-down, which includes the 200 ms start delay.
                        // Example: recording starts at 200 ms; release at 1000 ms gives 1000 <
                        // 1200, so it is discarded. Release at 1500 ms is sent.
                        if (System.currentTimeMillis() - this.touchDownMillis < 1200) {
                            this.showDurationLessPop();
                            this.recorderManager.cancel();
                        } else {
                            this.showProgressPop();
                            this.sendVoice(this.recorderManager.stop());
                        }
                        // The hints are hidden 400 ms later so the short-duration or progress hint
                        // stays visible briefly.
                        this.recorder_btn.postDelayed(new CloseAllPopRunnable(), 400);
                    } else if (this.recorder_hint_cancel_iv.getVisibility() == View.VISIBLE) {
                        this.recorderManager.cancel();
                        this.recorder_btn.postDelayed(new CloseAllPopRunnable(), 400);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Recording starts only if the finger is still down 200 ms later. The flag and the
                // time are set right after posting, well before that delay ends.
                this.recorder_btn.postDelayed(new StartRecorderRunnable(), 200);
                this.wantRecording = true;
                this.touchDownMillis = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.wantRecording) {
                    // Moves in the first 400 ms are ignored. After that the hint switches only
                    // when the wanted state is not already visible, so the text is not reset on
                    // every move event.
                    if (System.currentTimeMillis() - this.touchDownMillis > 400) {
                        if (this.wantCancel(event.getY())) {
                            if (this.recorder_hint_cancel_iv.getVisibility() != View.VISIBLE) {
                                this.showCancelPop();
                            }
                        } else {
                            if (this.recorder_hint_recording_ll.getVisibility() != View.VISIBLE) {
                                this.showRecordingPop();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * MotionEvent y is relative to the button's top edge, so this is true when the finger is more
     * than 60 dp above the button. Example at density 2: y = -130 gives -130 + 120 = -10 < 0, so
     * cancel; y = -100 gives 20, so keep recording.
     */
    private boolean wantCancel(float y) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return y + 60 * displayMetrics.density < 0;
    }

    private void closeAllPop() {
        this.recorder_hint_rl.setVisibility(View.GONE);
        this.recorder_hint_desc_tv.setVisibility(View.GONE);
        this.recorder_hint_recording_ll.setVisibility(View.GONE);
        this.recorder_hint_progress.setVisibility(View.GONE);
        this.recorder_hint_cancel_iv.setVisibility(View.GONE);
        this.recorder_hint_duration_less.setVisibility(View.GONE);
    }

    private void animateShowRecordingPop() {
        // Clears the countdown left by the previous recording, so showRecordingPop falls back to
        // the slide-up hint.
        this.recorderLastTime = null;

        this.recorder_hint_progress.setVisibility(View.GONE);
        this.recorder_hint_cancel_iv.setVisibility(View.GONE);
        this.recorder_hint_duration_less.setVisibility(View.GONE);

        this.recorder_hint_rl.setVisibility(View.VISIBLE);
        this.recorder_hint_recording_ll.setVisibility(View.VISIBLE);
        this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume1);
        this.recorder_hint_desc_tv.setText(getString(R.string.slide_up_to_cancel));
        this.recorder_hint_desc_tv.setVisibility(View.VISIBLE);

        AnimatorSet as = new AnimatorSet();
        // Fades and scales the hint container from nothing to full size together over
        // ANIMATION_DURATION ms.
        as.playTogether(ObjectAnimator.ofFloat(this.recorder_hint_rl, "alpha", 0, 1),
                ObjectAnimator.ofFloat(this.recorder_hint_rl, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(this.recorder_hint_rl, "scaleY", 0, 1));
        as.setDuration(ANIMATION_DURATION);
        as.start();
    }

    private void showRecordingPop() {
        this.recorder_hint_cancel_iv.setVisibility(View.GONE);
        this.recorder_hint_recording_ll.setVisibility(View.VISIBLE);
        // Restores the countdown text when updateDisplay has set one; otherwise shows the
        // slide-up-to-cancel hint.
        if (this.recorderLastTime != null)
            this.recorder_hint_desc_tv.setText(this.recorderLastTime);
        else
            this.recorder_hint_desc_tv.setText(getString(R.string.slide_up_to_cancel));
    }

    private void showCancelPop() {
        this.recorder_hint_recording_ll.setVisibility(View.GONE);
        this.recorder_hint_cancel_iv.setVisibility(View.VISIBLE);
        this.recorder_hint_desc_tv.setText(getString(R.string.release_to_cancel));
    }

    private void showDurationLessPop() {
        this.recorder_hint_recording_ll.setVisibility(View.GONE);
        this.recorder_hint_duration_less.setVisibility(View.VISIBLE);
        this.recorder_hint_desc_tv.setText(getString(R.string.duration_less));
    }

    private void showProgressPop() {
        this.recorder_hint_recording_ll.setVisibility(View.GONE);
        this.recorder_hint_desc_tv.setVisibility(View.GONE);
        this.recorder_hint_progress.setVisibility(View.VISIBLE);
    }

    public void updateDisplay(int lastTime) {
        // The countdown is cached even while the cancel hint is showing, but the text view changes
        // only when the recording hint is visible.
        this.recorderLastTime = getString(R.string.seconds_left1) + lastTime + getString(R.string.seconds_left2);
        if (this.recorder_hint_recording_ll.getVisibility() == View.VISIBLE)
            this.recorder_hint_desc_tv.setText(this.recorderLastTime);
    }

    public void updateVolume() {
        int amp = this.recorderManager.getAmplitude();
        // Integer division turns the amplitude into buckets of 1000. Example: 14500 gives 14,
        // which shows volume5. Values 0–999 show volume1, and 26000 and above fall to the default,
        // volume7.
        switch (amp / 1000) {
            case 0:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume1);
                break;
            case 1:
            case 2:
            case 3:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume2);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume3);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume4);
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume5);
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume6);
                break;
            default:
                this.recorder_hint_volume_iv.setBackgroundResource(R.drawable.volume7);
                break;
        }
    }

    @Override
    public void update(int status, IRecorderManager iRecorderManager) {
        switch (status) {
            // Refreshes the volume icon once right away. The 12-second message carries obj 3 for
            // the activity's handler.
            case IRecorderManager.STATUS_STARTED:
                this.updateVolume();
                // 101: refresh the volume icon, 102: recording did not start in time
                this.mHandler.sendEmptyMessageDelayed(101, 200);
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = 3;
                this.mHandler.sendMessageDelayed(msg, 12000);
                break;
            case IRecorderManager.STATUS_STOPPED:
                // Pending 101 and 102 messages are removed so that neither fires after the
                // recording has ended.
                this.mHandler.removeMessages(101);
                this.mHandler.removeMessages(102);
                // Switches the audio back to in-call mode with the speaker off, reversing
                // StartRecorderRunnable, when the adapter plays through the earpiece.
                if (!adapter.isSpeakerOn()) {
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);
                }
                break;
            case IRecorderManager.STATUS_CANCELED:
                this.mHandler.removeMessages(101);
                this.mHandler.removeMessages(102);
                if (!adapter.isSpeakerOn()) {
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);
                }
                break;
            // The recorder ended the recording on its own, so wantRecording is cleared and a later
            // ACTION_UP does nothing.
            case IRecorderManager.STATUS_MAX_DURATION:
                this.mHandler.removeMessages(101);
                this.mHandler.removeMessages(102);
                this.wantRecording = false;
                // The current file path is sent here rather than the result of stop(). If the
                // finger was over the cancel area instead, the hint closes at once and the file is
                // deleted.
                if (this.recorder_hint_recording_ll.getVisibility() == View.VISIBLE) {
                    this.showProgressPop();
                    this.sendVoice(this.recorderManager.getCurrentFilePath());
                    this.recorder_btn.postDelayed(new CloseAllPopRunnable(), 400);
                } else if (this.recorder_hint_cancel_iv.getVisibility() == View.VISIBLE) {
                    this.closeAllPop();
                    this.recorderManager.deleteCurrentFile();
                }
                if (!adapter.isSpeakerOn()) {
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both managers and the adapter are null when onCreate returned false, hence the checks. am is
     * set whenever the adapter exists, because initData assigns it before building the adapter.
     */
    public void onDestroy() {
        this.mHandler.removeMessages(101);
        this.mHandler.removeMessages(102);

        if (playerManager != null)
            playerManager.release();
        if (recorderManager != null)
            recorderManager.release();
        if (adapter != null) {
            // Leaves the audio in normal mode with the speaker on when the adapter was using the
            // earpiece.
            if (!adapter.isSpeakerOn()) {
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(true);
            }
        }
    }

    /**
     * Posted 200 ms after touch-down. It does nothing if the finger has already been lifted.
     */
    class StartRecorderRunnable implements Runnable {
        @Override
        public void run() {
            if (ChatViewController.this.wantRecording) {
                // Stops any message playback, shows the recording hint and vibrates for 50 ms
                // before the recording begins.
                ChatViewController.this.playerManager.stop();
                ChatViewController.this.animateShowRecordingPop();
                ((Vibrator) ChatViewController.this.context.getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(50L);
                // Moves the audio out of in-call earpiece mode for the recording. update switches
                // it back when the recording stops.
                if (!adapter.isSpeakerOn()) {
                    am.setMode(AudioManager.MODE_NORMAL);
                    am.setSpeakerphoneOn(true);
                }
                // Creates the chat directory on first use, then records into a new file named by a
                // random UUID.
                File file = new File(Constants.CHAT_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                ChatViewController.this.recorderManager.start(Constants.CHAT_PATH + "/" + UUID.randomUUID()
                        .toString());
            }
        }
    }

    /**
     * Posted 400 ms after a recording ends. It skips hiding the hints if a new press has set
     * wantRecording again, so the new recording's hint stays visible.
     */
    class CloseAllPopRunnable implements Runnable {

        @Override
        public void run() {
            if (!ChatViewController.this.wantRecording) {
                ChatViewController.this.closeAllPop();
            }
        }
    }

    /**
     * A null path, for example when stop() returns none, saves nothing. The "@@" suffix on from
     * marks the row as sent by this user.
     */
    private void sendVoice(String filePath) {
        if (filePath != null) {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.from = appDefault.getUserid() + "@@";
            chatMsg.to = terminal.terminalid;
            chatMsg.time = System.currentTimeMillis();
            chatMsg.content = filePath;
            chatMsg.isread = 1;
            // The row is only saved here. When the list is next loaded from the database and the
            // row's status is not 2, processChatMsg starts the upload.
            ChatUtil.saveMsg(chatMsg, context.getContentResolver());
        }
    }

    /**
     * Upload result. Removing the id lets a later reload start the transfer again if it is still
     * unfinished.
     */
    public void updateMsg(ChatMsg msg) {
        transferring.remove(msg._id);
        ChatUtil.updateMsg(msg, context);
        adapter.updateMsg(msg);
    }

    /**
     * Download result. The id is removed so a later reload can start a new download if needed.
     */
    public void updateDownloadedMsg(ChatMsg msg) {
        transferring.remove(msg._id);
        ChatUtil.updateDownloadedMsg(msg, context);
        // A downloaded message of type 3 is marked read in storage and on the object before the
        // adapter row updates.
        if (msg.type == 3) {
            ChatUtil.markRead(msg._id, context);
            msg.isread = 1;
        }
        adapter.updateDownloadedMsg(msg);
    }

    private void initData() {
        // Uses the user's own header if one is stored. Otherwise it uses the pairing header, as a
        // file URI when that path exists on disk and as an asset URI when it does not.
        header_right = new UserDefault(appDefault.getUserid()).getHeader();
        if (header_right != null) {
            headUri = ImageUriFactory.getUri(header_right);
        } else {
            header_right = userTerminalDefault.getHeader();
            if (new File(header_right).exists()) {
                headUri = ImageUriFactory.getFileUri(header_right);
            } else {
                headUri = ImageUriFactory.getAssetsUri(header_right);
            }
        }
        // Path of the terminal avatar, used for received rows.
        header_left = ImageUtils.getHeader(
                context, terminal.terminalid, terminal.userterminalid, info.gender, info.pettype);
        terminalHeader = ImageUriFactory.getFileUri(header_left);
        // Must be set before getDataFromDB, because initListView hands am to the adapter.
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        getDataFromDB();
    }

    /**
     * Builds a new adapter on each call, so each full reload replaces the previous one. The list
     * scrolls to the last entry, and pull-to-refresh is wired to loadMore.
     */
    private void initListView(int listNums) {
        adapter = new ChatMessageAdapter(context, chatMsgList, terminal);
        adapter.init(playerManager, mHandler, this, am);
        listview.setAdapter(adapter);
        listview.setSelection(listNums - 1);
        listview.smoothScrollToPosition(listNums - 1);
        listview.setCanRefresh(true);
        listview.setPullRefreshListener(new ChatListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }
        });

        if (listNums != 0)
            this.clear_btn.setVisibility(View.VISIBLE);
        offset = listNums;
        // Hides the clear button when the loaded list is empty.
        updateClearBtn(offset);

    }

    public void updateClearBtn(int count) {
        if (count > 0) {
            this.clear_btn.setVisibility(View.VISIBLE);
        } else {
            this.clear_btn.setVisibility(View.INVISIBLE);
        }
    }

    public void showEar() {
        chat_title_ear_iv.setVisibility(View.VISIBLE);
    }

    public void hideEar() {
        chat_title_ear_iv.setVisibility(View.INVISIBLE);
    }

    public void onNewMsg() {
        // Re-reads the most recent rows and passes all of them to the adapter's addLast, if there
        // are any, then scrolls to the end.
        reloadMsgFromDB();
        if (!newChatMsgList.isEmpty()) {
            adapter.addLast(newChatMsgList);
            listview.setSelection(adapter.getCount() - 1);
            listview.smoothScrollToPosition(adapter.getCount() - 1);
            offset = adapter.getCount();
            this.clear_btn.setVisibility(View.VISIBLE);
        }
    }

    public void authPhone(final CustomData data, final int isauth) {
        ((ChatActivity) context).showProgress();
        // Posts a StringMessage with code "15" and the terminal id on the EventBus before the
        // request is sent.
        EventBus.getDefault().post(new StringMessage("15", terminal.terminalid));
        if (networkModel == null)
            networkModel = new NetworkModel();
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new AuthPhoneParams(appDefault.getUserkey(), appDefault.getUserid(),
                        data.phone, data.imei, isauth, data.logid), new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                ((ChatActivity) context).hideProgress();
                PromptUtil.toast(context, context.getString(R.string.app_no_connection));
            }

            @Override
            public void onSuccess(BasicResult response) {
                ((ChatActivity) context).hideProgress();
                // Code 0 stores the chosen isauth value locally and marks the notice read. Any
                // other code stores 3 instead.
                if (response.code == 0) {
                    PromptUtil.toast(context, context.getString(R.string.main_operate_success));
                    ChatUtil.markRead(data, context);
                    ChatUtil.processLocalAuthPhoneData(data.logid, data.imei, data.phone, isauth, context, terminal);
                } else {
                    ChatUtil.processLocalAuthPhoneData(data.logid, data.imei, data.phone, 3, context, terminal);
                }
                // Rebuilds the whole list from the database, which also creates a new adapter
                // through initListView.
                getDataFromDB();
                adapter.setData(chatMsgList);
            }
        }));
    }

    /**
     * Created in onCreate, and again here if it is still null when authPhone runs.
     */
    NetworkModel networkModel;

    private void loadMore() {
        // LoadMoreRunnable only ends the pull-to-refresh indicator, one second after the pull.
        listview.postDelayed(new LoadMoreRunnable(), 1000);
    }


    /**
     * Changes the messages in place and returns the same list. For any message whose status is not
     * 2, a download (received) or upload (sent) starts when online with status set to 0, unless one
     * for the same _id is still running (the list reloads on every new row); otherwise status
     * becomes 1.
     */
    private List<ChatMsg> processChatMsg(List<ChatMsg> msgs) {
        for (ChatMsg msg : msgs) {
            // Read rows of type 3 are marked read in storage when still unread. The isread field
            // on the object is left as it is.
            if (msg.type == 3 && msg.status == 2) {
                if (msg.isread == 0) {
                    ChatUtil.markRead(msg._id, context);
                }
            }
            // A row is treated as received when it is addressed to this user and its sender has no
            // "@@" marker. Every other row is treated as sent.
            if (msg.to.equals(appDefault.getUserid()) && !msg.from.contains("@@")) { // 接收
                msg.isReceived = true;
                msg.picPath = header_left;
                msg.headUri = terminalHeader;
                if (msg.status != 2) {
                    if (NetUtil.checkNet(context)) {
                        msg.status = 0;
                        // Set.add returns false when the id is already present. Example: the first
                        // reload adds id 7 and starts a download; a second reload before the
                        // result arrives finds 7 and starts none. updateDownloadedMsg removes the
                        // id.
                        if (transferring.add(msg._id)) {
                            ChatUtil.getVoice(context, msg, mHandler);
                        }
                    } else {
                        msg.status = 1;
                    }
                }
            } else { // 发送
                msg.picPath = header_right;
                msg.headUri = headUri;
                // Removes the last two characters for display, for example "42@@" becomes "42".
                // Only the in-memory object changes.
                if (msg.from.contains("@@")) {
                    msg.from = msg.from.substring(0, msg.from.length() - 2);
                }
                if (msg.status != 2) {
                    if (NetUtil.checkNet(context)) {
                        msg.status = 0;
                        // The same one-transfer-per-id rule applies to uploads, and updateMsg
                        // removes the id.
                        if (transferring.add(msg._id)) {
                            ChatUtil.sendVoice(context, msg, mHandler);
                        }
                    } else {
                        msg.status = 1;
                    }
                }
            }
        }
        return msgs;
    }

    /**
     * Loads up to LIMIT received and LIMIT sent rows from offset 0, adds the eight kinds of notice
     * entries, and merges everything by stime before building the list view.
     */
    private void getDataFromDB() {
        if (chatMsgList.size() != 0) {
            chatMsgList.clear();
        }
        List<ChatMsg> msgs = ChatUtil.queryMsg(appDefault.getUserid(), terminal.terminalid, LIMIT, 0, context);
        chatMsgList.addAll(processChatMsg(msgs));
        List<ChatMsg> sendMsgs = ChatUtil.queryMsg(appDefault.getUserid() + "@@", terminal.terminalid, LIMIT, 0,
                context);
        chatMsgList.addAll(processChatMsg(sendMsgs));
        List<CustomData> notices;
        notices = ChatUtil.getOwnerChangeData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getIsChagerData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getIsLowbatData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getPushFencingData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getSosmsgData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getAuthPassData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getDetachmsgData(context, terminal, appDefault, info, ISHAVEREAD);
        chatMsgList.addAll(notices);
        notices = ChatUtil.getAuthPhoneData(context, appDefault.getUserid(), terminal.terminalid, info.name, ISHAVEREAD);
        chatMsgList.addAll(notices);
        // sort empties the old list and returns a new one, so the field must be reassigned before
        // initListView hands it to the adapter.
        chatMsgList = sort(chatMsgList);
        initListView(chatMsgList.size());
    }

    /**
     * Same queries as getDataFromDB, but the result goes into newChatMsgList and the adapter is
     * left alone.
     */
    private void reloadMsgFromDB() {
        if (newChatMsgList.size() != 0) {
            newChatMsgList.clear();
        }
        List<ChatMsg> msgs = ChatUtil.queryMsg(appDefault.getUserid(), terminal.terminalid, LIMIT, 0, context);
        newChatMsgList.addAll(processChatMsg(msgs));
        List<ChatMsg> sendMsgs = ChatUtil.queryMsg(appDefault.getUserid() + "@@", terminal.terminalid, LIMIT, 0,
                context);
        newChatMsgList.addAll(processChatMsg(sendMsgs));
        List<CustomData> notices;
        notices = ChatUtil.getOwnerChangeData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getIsChagerData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getIsLowbatData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getPushFencingData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getSosmsgData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getAuthPassData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getDetachmsgData(context, terminal, appDefault, info, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        notices = ChatUtil.getAuthPhoneData(context, appDefault.getUserid(), terminal.terminalid, info.name, ISHAVEREAD);
        newChatMsgList.addAll(notices);
        newChatMsgList = sort(newChatMsgList);
    }

    // selection sort by stime, ascending; empties the source list
    private List<AbstractorMessage> sort(List<AbstractorMessage> source) {
        List<AbstractorMessage> result = new ArrayList<AbstractorMessage>();
        while (!source.isEmpty()) {
            AbstractorMessage oldest = source.get(0);
            // The strict comparison keeps the earliest index among equal stime values, so ties
            // keep insertion order: received, then sent, then notices. Example: stimes [5, 3, 3]
            // come out as the 3 at index 1, then the other 3, then 5. The cost is quadratic, which
            // stays small because the list is capped by LIMIT plus the notices.
            for (int i = 1; i < source.size(); i++) {
                AbstractorMessage message = source.get(i);
                if (oldest.stime > message.stime) {
                    oldest = message;
                }
            }
            // Each chosen entry leaves the source, so the loop ends when the source is empty.
            source.remove(oldest);
            result.add(oldest);
        }
        source.clear();
        return result;
    }

    /**
     * Its only effect is to stop the refreshing state of the list header.
     */
    private class LoadMoreRunnable implements Runnable {
        @Override
        public void run() {
            listview.onRefreshComplete();

        }
    }

}
