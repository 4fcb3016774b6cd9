/*
 * Hosts the chat screen and hands nearly all of its work to a ChatViewController built with this
 * activity and a handler. When the controller's onCreate returns true, one ContentObserver watches
 * ten MyContentProvider URIs and calls onNewMsg on any change. StaticHandler feeds back
 * message-state updates, a repeating volume refresh and a one-second countdown. Each resume asks
 * CmdIntentService to fetch. onDestroy removes the observer, shuts the controller down and posts
 * "6" and "20" StringMessages.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.chat.ChatViewController;
import com.selravan.kids.network.SocketRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class ChatActivity extends BaseActivity {

    public static final int SEND_VOICE = 1;
    public static final int GET_VOICE = 2;
    private ChatViewController viewController;
    private NetworkModel networkModel;
    private ContentObserver observer;
    /**
     * Built with a weak reference so delayed messages still queued cannot keep a finished activity
     * in memory.
     */
    private StaticHandler mHandler = new StaticHandler(new WeakReference<>(this));


    /**
     * Maps what codes to the controller's monitor callbacks: 1 passes the message to monitorOk, 2
     * calls monitorError, 3 calls monitorPowerOff and 100 calls monitorErrorCode. Any other code
     * is ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SEND_VOICE:
                viewController.monitorOk(msg);
                break;
            case GET_VOICE:
                viewController.monitorError();
                break;
            case 3:
                viewController.monitorPowerOff();
                break;
            case 100:
                viewController.monitorErrorCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller gets mHandler so it can post the message codes that StaticHandler
        // handles.
        viewController = new ChatViewController(this, mHandler);
        networkModel = new NetworkModel();

        if(viewController.onCreate()) {
            // Given mHandler, onChange is delivered through that handler's looper. The false
            // argument below means only changes to the exact URIs are reported, not to their
            // descendants.
            observer = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    viewController.onNewMsg();
                }
            };
            getContentResolver().registerContentObserver(MyContentProvider.CHAT_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.AUTHPASS_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.AUTHPHONE_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.ISCHAGER_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.ISLOWBAT_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.KICKUSER_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.OWNERCHANGE_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.PUSHFENCING_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.SOSMSG_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.DETACH_NOTICE_URI,false,observer);
        }
        // The record-audio request runs only on API 23 and later, where runtime permissions exist.
        checkPermission();
    }

    private void checkPermission() {
        if(Build.VERSION.SDK_INT >=23){
            RxPermissions rxPermissions = RxPermissions.getInstance(this);
            rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {

                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume, so a fetch is requested each time the chat returns to the
        // foreground.
        Intent intent = new Intent(this, CmdIntentService.class);
        intent.setAction(CmdIntentService.ACTION_FETCH);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // observer stays null when the controller's onCreate returned false, so there is nothing
        // to unregister then.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        viewController.onDestroy();
        EventBus.getDefault().post(new StringMessage("6"));
        EventBus.getDefault().post(new StringMessage("20"));
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    /**
     * Lets the controller send socket requests through this activity's NetworkModel, which onStop
     * also stops.
     */
    public void send(SocketRequest socketRequest) {
        networkModel.loadDataFromServer(socketRequest);
    }

    public void authPhone(CustomData customData, int isauth) {
        viewController.authPhone(customData,isauth);
    }

    /**
     * Dereferences the activity on each message and drops the message once the activity is gone.
     * Because of that, the repeating 101 and 102 loops end as soon as the reference clears.
     */
    static class StaticHandler extends Handler {
        private WeakReference<ChatActivity> ref;

        public StaticHandler(WeakReference<ChatActivity> ref) {
            this.ref = ref;
        }

        @Override
        public void handleMessage(Message msg) {

            ChatActivity chatActivity = ref.get();
            if (chatActivity != null) {
                switch (msg.what) {
                    case 1:
                        // msg.obj must hold a ChatMsg for codes 1 and 2.
                        ChatMsg chatMsg = (ChatMsg) msg.obj;
                        chatActivity.viewController.updateMsg(chatMsg);
                        break;
                    case 2:
                        chatMsg = (ChatMsg) msg.obj;
                        chatActivity.viewController.updateDownloadedMsg(chatMsg);
                        break;
                    case 101:
                        chatActivity.viewController.updateVolume();
                        // Reschedules itself, so the volume display updates every 200 ms until the
                        // message is removed or the activity is gone.
                        sendEmptyMessageDelayed(101, 200);
                        break;
                    case 102:
                        // The countdown value must arrive as an Integer. With 3 the display shows
                        // 3, 2 and 1 one second apart, then 0, and the loop stops; a negative
                        // value shows nothing.
                        int secondsLeft = (int) msg.obj;
                        if (secondsLeft > 0) {
                            chatActivity.viewController.updateDisplay(secondsLeft);
                            // A fresh Message is obtained because the Looper recycles the one
                            // being handled once this method returns.
                            msg = Message.obtain();
                            msg.what = 102;
                            msg.obj = --secondsLeft;
                            sendMessageDelayed(msg, 1000);
                        } else if (secondsLeft == 0) {
                            chatActivity.viewController.updateDisplay(0);
                        }
                        break;
                }
            }
        }
    }
}
