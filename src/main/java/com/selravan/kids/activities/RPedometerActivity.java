package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.pedometer.IPedometerView;
import com.selravan.kids.mvp.pedometer.PedometerPresenter;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Today's steps of the watch in the "terminal" extra (from the home screen's step counter). The
 * last known count shows at once; while the screen is visible PedometerPresenter asks the server
 * (querystepcount) at once and then every minute and the count follows its answers.
 */
@EActivity(R.layout.activity_pedometer)
public class RPedometerActivity extends BaseActivity implements IPedometerView {
    @ViewById(R.id.steps_tv)
    TextView steps_tv;
    @ViewById(R.id.date_tv)
    TextView date_tv;

    private TerminallistResult.Terminal terminal;
    private PedometerPresenter pedometerPresenter;

    @AfterViews
    void setupView() {
        terminal = getTerminal();
        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.pedometer_title));
        date_tv.setText(DateFormat.getDateInstance().format(new Date()));
        String steps = new TerminalDefault(terminal.terminalid).getStepsToday();
        steps_tv.setText(steps != null ? steps : "0");

        pedometerPresenter = new PedometerPresenter(this);
        pedometerPresenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pedometerPresenter != null && !pedometerPresenter.isRunning()) {
            pedometerPresenter.startPedo(Collections.singletonList(terminal));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pedometerPresenter != null) {
            pedometerPresenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (pedometerPresenter != null) {
            pedometerPresenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Called by the presenter on its own thread; @UiThread moves it to the main thread.
     */
    @UiThread
    @Override
    public void updateStepCount(int stepCount, String terminalId) {
        if (!isDestroyed && terminal.terminalid.equals(terminalId)) {
            steps_tv.setText(String.valueOf(stepCount));
        }
    }

    @Click(R.id.title_bar_left_iv)
    void goBack() {
        finish();
    }
}
