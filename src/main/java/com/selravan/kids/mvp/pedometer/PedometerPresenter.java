package com.selravan.kids.mvp.pedometer;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.Presenter;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.QueryStepCountParams;
import com.selravan.kids.network.socket.response.QueryStepCountResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Keeps the home screen's step counts current: while running it asks the server for today's
 * steps of every watch that counts steps, at once and then every minute, and hands each count to
 * the view.
 */
public class PedometerPresenter implements Presenter<IPedometerView> {

    private static final long PERIOD_SECONDS = 60;

    private final Context context;
    private volatile IPedometerView view;
    private Subscription subscription;

    public PedometerPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void attachView(IPedometerView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
        onStop();
    }

    public boolean isRunning() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    /**
     * Restarts polling for the given watches; a null or empty list only stops it.
     */
    public void startPedo(List<TerminallistResult.Terminal> terminals) {
        onStop();
        if (terminals == null || terminals.isEmpty()) {
            return;
        }
        final List<String> terminalids = new ArrayList<>();
        for (TerminallistResult.Terminal terminal : terminals) {
            terminalids.add(terminal.terminalid);
        }
        subscription = Observable.interval(0, PERIOD_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        // The first tick can come before subscribe() has returned, so only the view
                        // is checked here: onStop's unsubscribe ends the ticks.
                        for (String terminalid : terminalids) {
                            if (view == null) {
                                return;
                            }
                            queryStepCount(terminalid);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void onStop() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void queryStepCount(final String terminalid) {
        TerminalDefault terminalDefault = new TerminalDefault(terminalid);
        TerminalConfigResult.Data config = terminalDefault.getConfig();
        // Watches without a pedometer have nothing to show.
        if (config == null || config.pedometer != 1 || !NetUtil.checkNet(context)) {
            return;
        }
        try {
            SocketNetwork network = SocketClient.initSocketNetwork(context);
            NetworkResponse response = network.performRequest(new SocketRequest<>(new QueryStepCountParams(new AppDefault().getUserkey(), terminalid), null));
            QueryStepCountResult result = Parser.parse(response, QueryStepCountResult.class);
            IPedometerView v = view;
            if (result != null && result.code == 0 && result.result != null) {
                // Kept so the home screen shows the count at once when the watch is selected.
                terminalDefault.setStepsToday(String.valueOf(result.result.stepcount));
                if (v != null) {
                    v.updateStepCount(result.result.stepcount, terminalid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
