package com.selravan.kids.mvp.terminalinfo;

import android.content.Context;

import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

import de.greenrobot.event.EventBus;

/**
 * Profile presenter of one watch. It loads the profile when the screen attaches and saves each
 * edit. The screen edits the shown record in place before calling updateTerminalInfo, so a
 * refused save is answered by loading the record again from the server: the screen then shows
 * what is really stored, not the refused edit.
 */
public class Presenter implements TerminalInfoHandler {

    private final String userterminalid;
    private final Context context;
    private final ITerminalInfoModel model;
    private ITerminalInfoView view;
    private QueryUserTerminalInfoResult.Data pending;

    public Presenter(String userterminalid, Context context) {
        this(userterminalid, context, new TerminalInfoModel());
    }

    Presenter(String userterminalid, Context context, ITerminalInfoModel model) {
        this.userterminalid = userterminalid;
        this.context = context;
        this.model = model;
    }

    public void attachView(ITerminalInfoView view) {
        this.view = view;
        model.getTerminalInfo(new AppDefault().getUserkey(), userterminalid, this);
    }

    public void detachView() {
        this.view = null;
    }

    public void onStop() {
        model.onStop();
    }

    /**
     * info is the whole record with the edited field changed.
     */
    public void updateTerminalInfo(QueryUserTerminalInfoResult.Data info) {
        pending = info;
        model.setTerminalInfo(new AppDefault().getUserkey(), userterminalid, info, this);
    }

    @Override
    public void getTerminalInfoSuccess(QueryUserTerminalInfoResult.Data info) {
        new UserTerminalDefault(userterminalid).setInfo(info);
        if (view != null) {
            view.showTerminalInfo(info);
        }
    }

    /**
     * The stored copy is shown in place of the server's, so the screen still has a record to edit.
     */
    @Override
    public void getTerminalInfoFailed(String msg) {
        if (view != null) {
            view.showTerminalInfo(new UserTerminalDefault(userterminalid).getInfo());
            view.showToast(failureText(msg));
        }
    }

    @Override
    public void setTerminalInfoSuccess() {
        QueryUserTerminalInfoResult.Data info = pending;
        pending = null;
        new UserTerminalDefault(userterminalid).setInfo(info);
        // The home screen redraws its watch names and avatars on "3".
        EventBus.getDefault().post(new StringMessage("3"));
        if (view != null) {
            view.showTerminalInfo(info);
            view.showToast(context.getString(R.string.info_update_success));
        }
    }

    @Override
    public void setTerminalInfoFailed(String msg) {
        pending = null;
        if (view != null) {
            view.showToast(failureText(msg));
        }
        model.getTerminalInfo(new AppDefault().getUserkey(), userterminalid, this);
    }

    private String failureText(String msg) {
        return msg == null || msg.isEmpty() ? context.getString(R.string.app_no_connection) : msg;
    }
}
