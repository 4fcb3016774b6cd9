package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Heart-rate presenter of one terminal, shared by the readings screen and the settings screen.
 * Each screen attaches while it is visible; replies that arrive while a screen is detached are
 * dropped for that screen.
 */
public class Presenter implements IHeartRateHandler {

    private final String terminalid;
    private final IHeartRateModel model;
    private IHeartRateView view;
    private IHeartRateSettingView settingView;
    private Subscription remoteSubscription;

    public Presenter(String terminalid) {
        this(terminalid, new HeartRateModel());
    }

    Presenter(String terminalid, IHeartRateModel model) {
        this.terminalid = terminalid;
        this.model = model;
    }

    public void attachView(IHeartRateView view) {
        this.view = view;
    }

    public void disAttachView() {
        this.view = null;
        // A measurement still running is of no use once the readings screen is gone.
        if (remoteSubscription != null && !remoteSubscription.isUnsubscribed()) {
            remoteSubscription.unsubscribe();
        }
    }

    public void attachSettingView(IHeartRateSettingView settingView) {
        this.settingView = settingView;
    }

    public void disAttachSettingView() {
        this.settingView = null;
    }

    /**
     * date is "y-M-d", e.g. "2016-3-5".
     */
    public void queryHeartRate(String date) {
        model.queryHeartRate(userkey(), terminalid, date, this);
    }

    public void queryHeartRateSettings() {
        model.getHeartRateSettings(userkey(), terminalid, this);
    }

    public void updateHeartRateSettings(HeartRateModeQueryResult.Result info) {
        model.updateHeartRateSettings(userkey(), terminalid, info, this);
    }

    /**
     * Asks the watch to measure now. The reading arrives through updateAutoHeartRate (null when the
     * watch could not measure); a broken or timed-out connection is reported through error.
     */
    public void remoteQueryHeartRate() {
        if (remoteSubscription != null && !remoteSubscription.isUnsubscribed()) {
            return;
        }
        AppDefault appDefault = new AppDefault();
        remoteSubscription = new HeartRateClient(appDefault.getUserkey(), appDefault.getUserid(), terminalid)
                .queryHeartRate()
                .subscribe(new Action1<HeartRateQueryResult.Result>() {
                    @Override
                    public void call(HeartRateQueryResult.Result result) {
                        if (view != null) {
                            view.updateAutoHeartRate(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.error();
                        }
                    }
                });
    }

    private String userkey() {
        return new AppDefault().getUserkey();
    }

    @Override
    public void getHeartRateSttingsSuccess(HeartRateModeQueryResult.Result result) {
        if (settingView != null) {
            settingView.updateSettings(result);
        }
    }

    @Override
    public void setHeartRateSttingsSuccess() {
        if (settingView != null) {
            settingView.success();
        }
    }

    @Override
    public void queryHeartRateSuccess(List<HeartRateQueryResult.Result> results) {
        if (view != null) {
            view.updateHeartRate(results);
        }
    }

    /**
     * A server refusal ends the wait of whichever screen is attached; nothing is cached or shown
     * as data.
     */
    @Override
    public void error(int code, String desc) {
        if (settingView != null) {
            settingView.error();
        }
        if (view != null) {
            view.error();
        }
    }
}
