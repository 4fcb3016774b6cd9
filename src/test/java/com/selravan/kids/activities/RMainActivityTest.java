package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RMainActivity_, the home screen that NewLoginActivity and the gesture unlock open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class RMainActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    private final AppHost host = new AppHost();
    private Account ann;
    private Watch mia;
    private Watch leo;

    @Before
    public void twoWatches() {
        ann = standIn.server.addAccount("ann@example.org", "secret1", null);
        mia = standIn.server.addWatch(ann.username, "862000000000001", "Mia");
        leo = standIn.server.addWatch(ann.username, "862000000000002", "Leo");
    }

    @Test
    public void theDropDownListsTheOtherWatchAndSwitchesToIt() {
        Activity home = logIn();
        View list = home.findViewById(R.id.terminal_list);
        home.findViewById(R.id.all_terminals_btn).performClick();
        host.run(300);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getChildCount());
        assertEquals("Leo", ((TextView) rows.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());

        View row = rows.getChildAt(0);
        tap(rows, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
        host.run(300);
        assertEquals("Leo", name(home));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.all_terminals_btn).getVisibility());
    }

    @Test
    public void theStatusShowsTheTimeAndBatteryOfTheWatchsLastReport() {
        mia.report(Watch.position("20240501093000", 22.543096, 114.057865, 60));
        Activity home = logIn();
        TextView battery = (TextView) home.findViewById(R.id.battery_tv);
        host.runUntil(() -> battery.getText().length() > 0, 10000);
        assertEquals("60%", battery.getText().toString());
        assertEquals("09:30", ((TextView) home.findViewById(R.id.time_tv)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.all_info_ll).getVisibility());
    }

    @Test
    public void theButtonsOpenTheWatchsScreens() {
        Activity home = logIn();
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertOpens(home, R.id.terminal_name_tv, TerminalInfoActivity_.class, "Mia");
        assertOpens(home, R.id.control_btn, TerminalSettingActivity_.class, "Mia");
        assertOpens(home, R.id.chat_btn, ChatActivity.class, "Mia");
        assertOpens(home, R.id.all_manage_btn, FamilyActivity.class, "Mia");
        assertOpens(home, R.id.app_setting_btn, AppSettingActivity_.class, "Mia");
        assertOpens(home, R.id.add_iv, AddWatchCidActivity_.class, null);
    }

    @Test
    public void removingAWatchLeavesTheOtherOnScreen() {
        Activity home = logIn();
        home.findViewById(R.id.terminal_name_tv).performLongClick();
        host.allowPermissions(home); // READ_CONTACTS, asked for on the first long press
        host.run(500);
        View confirm = host.screen().findViewById(R.id.sureBtn);
        assertTrue(AppHost.texts(host.screen()).contains("Are you sure you want to delete the watch Mia?"));
        tap(confirm, confirm.getWidth() / 2f, confirm.getHeight() / 2f); // the dialog's buttons answer touches

        host.runUntil(() -> "Leo".equals(name(home)), 20000);
        assertEquals("Leo", name(home));
        assertNull(mia.binding(ann));
        assertEquals(home, host.current());
    }

    private Activity logIn() {
        Activity login = host.start(new Intent(host.app, NewLoginActivity.class));
        ((TextView) login.findViewById(R.id.username_et)).setText(ann.username);
        ((TextView) login.findViewById(R.id.email_password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        Activity home = host.runUntil(RMainActivity_.class, 30000);
        assertEquals(RMainActivity_.class, home.getClass());
        return home;
    }

    private static String name(Activity home) {
        return ((TextView) home.findViewById(R.id.terminal_name_tv)).getText().toString();
    }

    private void assertOpens(Activity home, int button, Class<?> screen, String watchName) {
        home.findViewById(button).performClick();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        TerminallistResult.Terminal terminal = started.getParcelableExtra("terminal");
        assertEquals(watchName == null ? null : mia.terminalid, terminal == null ? null : terminal.terminalid);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
