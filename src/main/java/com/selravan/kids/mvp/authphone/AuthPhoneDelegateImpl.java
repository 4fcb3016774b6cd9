/*
 * Each request is shown as a confirm dialog on the attached activity, and the chosen answer goes
 * out on the socket queue. onApplyMessage reads the oldest waiting row through the content
 * provider and shows it, unless a dialog is already open. Each server reply updates or deletes
 * that row, posts an event, then calls onApplyMessage again with the remembered user and watch
 * name, so requests follow one another until none is left. attach must come before anything can be
 * shown. detach closes the dialog, cancels this delegate's pending requests and drops the
 * activity; after that, answers and replies do nothing.
 */
package com.selravan.kids.mvp.authphone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.AuthPhoneParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

/**
 * Follow requests for one watch. The requests wait in the local authphone table (isauth 0, put
 * there by the message service); they are offered one at a time, oldest first. The answer goes to
 * the server, and only when the server takes it is the row marked answered (1 allowed, 2 refused)
 * and read. A request the server no longer knows is removed.
 */
public class AuthPhoneDelegateImpl implements AuthPhoneDelegate {

    /**
     * These are the ispass values sent to the server. The local isauth column uses 1 for allowed
     * and 2 for refused instead (see markAnswered).
     */
    private static final int ALLOW = 1;
    private static final int REFUSE = 0;

    private final String terminalid;
    /**
     * Requests are tagged with this model, so the cancel in detach reaches only requests this
     * delegate sent.
     */
    private final NetworkModel networkModel = new NetworkModel();
    private BaseActivity activity;
    private MyCommitDialog dialog;
    /**
     * Kept from the last onApplyMessage call so the reply handler can ask for the next request
     * with the same user and watch name.
     */
    private String userid;
    private String terminalName;

    public AuthPhoneDelegateImpl(String terminalid) {
        this.terminalid = terminalid;
    }

    @Override
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void detach() {
        dismiss();
        networkModel.onStop();
        activity = null;
    }

    @Override
    public void onApplyMessage(String userid, String terminalName) {
        // Stored before the early return, so a call made while a dialog is open still updates what
        // the next request in the chain uses.
        this.userid = userid;
        this.terminalName = terminalName;
        // Without an activity nothing can be shown. With a dialog open, the request on screen
        // stays, and the chain offers the next one from the reply handler.
        if (activity == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        Request request = nextRequest(activity.getContentResolver(), userid, terminalid);
        if (request != null) {
            show(request);
        }
    }

    @Override
    public void clear() {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so onApplyMessage afterwards
        // sees no open dialog.
        dialog = null;
    }

    private void show(final Request request) {
        String message = request.phone + " " + activity.getString(R.string.apply_add) + " " + terminalName;
        dialog = new MyCommitDialog(activity, terminalName, message,
                activity.getString(R.string.chat_allow), activity.getString(R.string.chat_refuse),
                new CommitDialogCallBack() {
                    @Override
                    public void onCommit() {
                        answer(request, ALLOW);
                    }

                    @Override
                    public void onCancel() {
                        answer(request, REFUSE);
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The field is cleared only if it still holds this same dialog, so a late dismiss
                // of an older dialog does not drop a newer one.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.show();
    }

    private void answer(final Request request, final int ispass) {
        if (activity == null) {
            return;
        }
        // The progress indicator shown here is hidden again in both reply paths, but only while an
        // activity is still attached.
        activity.showProgress();
        AppDefault appDefault = new AppDefault();
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new AuthPhoneParams(appDefault.getUserkey(), appDefault.getUserid(), request.phone, request.imei, ispass, request.logid),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onSuccess(BasicResult response) {
                        if (activity == null) {
                            return;
                        }
                        activity.hideProgress();
                        ContentResolver resolver = activity.getContentResolver();
                        // Code 0 means the server took the answer: the row gets isauth 1 or 2 and
                        // isread 1. Any other code deletes the row, so that request is never
                        // offered again.
                        if (response.code == 0) {
                            PromptUtil.toast(activity, R.string.main_operate_success);
                            markAnswered(resolver, request.id, ispass == ALLOW ? 1 : 2);
                            if (ispass == ALLOW) {
                                // The new follower shows in the watch's follower list.
                                EventBus.getDefault().post(new StringMessage("16", terminalid));
                            }
                        } else {
                            resolver.delete(MyContentProvider.AUTHPHONE_URI, "_id = ?", new String[]{request.id});
                        }
                        // Posted after either outcome, whether the row was marked or deleted.
                        EventBus.getDefault().post(new StringMessage("5", terminalid));
                        // Offers the next waiting request, if there is one. This repeats reply by
                        // reply until nextRequest returns null.
                        onApplyMessage(userid, terminalName);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The row is left at isauth 0, so nextRequest finds the same request again
                        // on the next onApplyMessage call.
                        if (activity != null) {
                            activity.hideProgress();
                            PromptUtil.toast(activity, R.string.app_no_connection);
                        }
                    }
                }));
    }

    /**
     * Needs no delegate state, only the resolver and the row's _id; isread is set to 1 together
     * with the answer.
     */
    static void markAnswered(ContentResolver resolver, String id, int isauth) {
        ContentValues values = new ContentValues();
        values.put("isauth", isauth);
        values.put("isread", 1);
        resolver.update(MyContentProvider.AUTHPHONE_URI, values, "_id = ?", new String[]{id});
    }

    /**
     * The oldest unanswered request of userid for the watch, or null.
     */
    static Request nextRequest(ContentResolver resolver, String userid, String terminalid) {
        // Returns at once when either id is missing, before any query.
        if (userid == null || terminalid == null) {
            return null;
        }
        // Selects only this user's rows for this watch that have isauth 0. Sorting by _id
        // ascending makes the first row the oldest one inserted.
        Cursor cursor = resolver.query(MyContentProvider.AUTHPHONE_URI, new String[]{"_id", "phone", "imei", "logid"},
                "terminalid = ? and userid = ? and isauth = ?", new String[]{terminalid, userid, "0"}, "_id asc");
        // A null cursor from the resolver counts as no request.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                Request request = new Request();
                request.id = cursor.getString(0);
                request.phone = cursor.getString(1);
                request.imei = cursor.getString(2);
                request.logid = cursor.getString(3);
                return request;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Holds one authphone row: _id is used for the update or delete, and the other three fields go
     * into AuthPhoneParams.
     */
    static class Request {
        String id;
        String phone;
        String imei;
        String logid;
    }
}
