/*
 * Tests the home screen RMainActivity_ for one account, Ann, following two watches, Mia and Leo;
 * each test starts from a real login through NewLoginActivity. The tests cover the watch drop-down
 * and the status line built from the last position report. They also cover the buttons that open
 * each watch's screens with the shown watch as a parcelable extra, and removing a watch by long
 * press, including a refusal from the server. Finally they cover the fence name driven by a status
 * poll on an Rx test scheduler, and an empty watch list reached through EventBus.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.FencingCommands;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;
import com.selravan.kids.standin.Watch;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** RMainActivity_, the home screen that NewLoginActivity and the gesture unlock open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class RMainActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh AppHost.
     */
    private final AppHost host = new AppHost();
    private Account ann;
    private Watch mia;
    private Watch leo;

    @Before
    public void twoWatches() {
        // Runs before each test; the tests expect Mia, added first, to be the watch on screen
        // after login.
        ann = standIn.server.addAccount("ann@example.org", "secret1", null);
        mia = standIn.server.addWatch(ann.username, "862000000000001", "Mia");
        leo = standIn.server.addWatch(ann.username, "862000000000002", "Leo");
    }

    @After
    public void resetTheTimer() {
        // Undoes any scheduler hook a test installed, so a swapped-in Rx timer does not carry over
        // into later tests.
        RxJavaHooks.reset();
    }

    @Test
    public void theDropDownListsTheOtherWatchAndSwitchesToIt() {
        Activity home = logIn();
        View list = home.findViewById(R.id.terminal_list);
        home.findViewById(R.id.all_terminals_btn).performClick();
        host.run(300);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        // One row only: the drop-down lists the watches other than the one on screen.
        assertEquals(1, rows.getChildCount());
        assertEquals("Leo", ((TextView) rows.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());

        View row = rows.getChildAt(0);
        // Rows react to touches passed through the RecyclerView, so a DOWN/UP pair is sent at the
        // row's centre, in list coordinates since getX and getY are relative to the parent.
        tap(rows, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
        host.run(300);
        assertEquals("Leo", name(home));
        // After the switch the list hides and the drop-down button shows again.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.all_terminals_btn).getVisibility());
    }

    @Test
    public void theStatusShowsTheTimeAndBatteryOfTheWatchsLastReport() {
        // Per the assertions below, this report's hour and minute show as 09:30 and its last
        // value, 60, as the battery's 60%.
        mia.report(Watch.position("20240501093000", 22.543096, 114.057865, 60));
        Activity home = logIn();
        TextView battery = (TextView) home.findViewById(R.id.battery_tv);
        // The status fills in after login, so the test waits for the battery text to become
        // non-empty instead of reading it at once.
        host.runUntil(() -> battery.getText().length() > 0, 10000);
        assertEquals("60%", battery.getText().toString());
        assertEquals("09:30", ((TextView) home.findViewById(R.id.time_tv)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.all_info_ll).getVisibility());
    }

    @Test
    public void theButtonsOpenTheWatchsScreens() {
        Activity home = logIn();
        // Granted up front so the buttons' permission checks pass and each click starts its screen
        // without a prompt.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertOpens(home, R.id.terminal_name_tv, TerminalInfoActivity_.class, "Mia");
        assertOpens(home, R.id.control_btn, TerminalSettingActivity_.class, "Mia");
        assertOpens(home, R.id.chat_btn, ChatActivity.class, "Mia");
        assertOpens(home, R.id.all_manage_btn, FamilyActivity.class, "Mia");
        assertOpens(home, R.id.app_setting_btn, AppSettingActivity_.class, "Mia");
        // Adding a watch concerns no existing watch, so no terminal extra is expected.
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
        // A null binding means the server dropped Ann's link to Mia.
        assertNull(mia.binding(ann));
        // Removal leaves the user on the home screen rather than moving elsewhere.
        assertEquals(home, host.current());
    }

    @Test
    public void aRemovalThatTheServerTurnsDownForAnAdminHandOverLeavesTheScreenFree() {
        Activity home = logIn();
        host.run(1000); // the watchers of Mia arrive: Ann alone
        standIn.server.addAccount("bob@example.org", "secret2", null);
        standIn.server.bind("bob@example.org", mia, false); // Bob follows Mia since then
        home.findViewById(R.id.terminal_name_tv).performLongClick();
        host.allowPermissions(home);
        host.run(500);
        View confirm = host.screen().findViewById(R.id.sureBtn);
        tap(confirm, confirm.getWidth() / 2f, confirm.getHeight() / 2f);

        String handOver = home.getString(R.string.transfer_admin_before);
        // The refusal surfaces as the transfer_admin_before toast; this overload of runUntil
        // returns whether the condition came true in time.
        assertTrue(host.runUntil(() -> handOver.equals(ShadowToast.getTextOfLatestToast()), 10000));
        host.run(300);
        // After the refusal no progress indicator is left showing, and Mia stays on screen.
        assertFalse(((BaseActivity) home).isProgressShow());
        assertEquals("Mia", name(home));
    }

    @Test
    public void theFenceNameShowsAgainWhenTheWatchComesBackIntoIt() {
        TestScheduler timer = new TestScheduler(); // the status poll runs on Rx's timer
        // Every request for the computation scheduler gets the test scheduler, so the poll fires
        // only when the test moves its clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timer);
        mia.report(Watch.position("20240501093000", 22.543096, 114.057865, 60));
        // A fence centred on the reported point with radius 500.
        JsonObject school = FencingCommands.addFence(mia, "School", 1, "22543096,114057865,500", 1);
        Activity home = logIn();
        // The test sets which fences Mia is in by writing this store's fencing ids before each
        // poll tick.
        TerminalDefault fences = new TerminalDefault(mia.terminalid);
        TextView place = (TextView) home.findViewById(R.id.address_or_mode_tv);
        View address = home.findViewById(R.id.address_tv);

        fences.setFencingIds(new ArrayList<>(Collections.singletonList(school.get("fencingid").getAsString())));
        // Runs the actions due at the current fake time without advancing it, which is the first
        // poll.
        timer.triggerActions();
        assertTrue(host.runUntil(() -> "School".equals(place.getText().toString()), 5000));
        assertEquals(View.VISIBLE, place.getVisibility());

        fences.setFencingIds(new ArrayList<>()); // the watch left the fence
        // Moves the fake clock 40 seconds so that the poll runs again and picks up the emptied
        // list.
        timer.advanceTimeBy(40, TimeUnit.SECONDS);
        assertTrue(host.runUntil(() -> address.getVisibility() == View.VISIBLE, 5000));

        fences.setFencingIds(new ArrayList<>(Collections.singletonList(school.get("fencingid").getAsString())));
        timer.advanceTimeBy(40, TimeUnit.SECONDS); // and came back
        assertTrue(host.runUntil(() -> place.getVisibility() == View.VISIBLE, 5000));
        // While the watch is inside a fence, the fence name shows and the address view is hidden.
        assertEquals(View.GONE, address.getVisibility());
        assertEquals("School", place.getText().toString());
    }

    @Test
    public void losingEveryWatchAtOnceEmptiesTheHomeScreen() {
        Activity home = logIn();
        host.run(500); // the drop-down's list holds Leo
        standIn.server.command("terminallist", (request, link) -> {
            JsonObject reply = StandInServer.reply(0, "");
            reply.add("result", new JsonArray()); // both watches were taken off elsewhere
            return reply;
        });
        // Posting this event on the default bus makes the home screen ask for the watch list
        // again, which now comes back empty.
        EventBus.getDefault().post(new StringMessage("1"));
        host.runUntil(() -> name(home).isEmpty(), 10000);
        // Extra running after the name empties, so that a name restored by late work would fail
        // the assertion.
        host.run(500);
        assertEquals("", name(home));
    }

    /**
     * Types Ann's credentials into a fresh login screen and returns the home screen it opens,
     * waiting up to 30000.
     */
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
        // Compares terminal ids: Mia's id when a name is given, otherwise the screen must have
        // been started with no terminal extra.
        assertEquals(watchName == null ? null : mia.terminalid, terminal == null ? null : terminal.terminalid);
    }

    /**
     * Sends a DOWN and, 50 later, an UP at the same point in the view's own coordinates, which the
     * view handles as a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
