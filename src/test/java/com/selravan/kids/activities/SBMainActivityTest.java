package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.justalk.cloud.lemon.MtcCli;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;
import com.selravan.kids.view.dialog.DialPhoneDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The home screen, logged in with two watches on the stand-in server: their state, switching, removing,
 * calling, server events and the other screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class SBMainActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a new rule and a
     * new host from these initializers.
     */
    @Rule public StandInRule standIn = new StandInRule();

    private final AppHost host = new AppHost();
    /**
     * Set by seed, or by a test that builds its own accounts; bob is set only by seed.
     */
    private Watch ann;
    private Watch bob;

    @After
    public void closeTheApp() {
        host.close();
        // Removes the computation-scheduler hook that the timer test installs, which would
        // otherwise hand later code a TestScheduler that nobody advances.
        RxJavaHooks.reset();
        // Video-call tests log the call client in; this returns it to logged out for the next
        // test.
        MtcCli.setState(MtcCli.STATE_NOT_LOGGED_IN);
    }

    @Test
    public void watchesShowTheirStateAndRefreshOnTheTimer() {
        // The status poll runs on Rx's timer; the test moves that timer on.
        TestScheduler timer = new TestScheduler();
        // Every request for the computation scheduler now gets the same TestScheduler, so time on
        // it moves only when the test triggers or advances it.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timer);
        seed();
        // Stored on the server before login, so the first status fetch already finds 08:30 and
        // 80%.
        ann.report(Watch.position("20240105083000", 22.5431, 114.0578, 80));
        bob.config.addProperty("workmode", "4@0"); // manual location mode
        Activity home = logIn();
        // Runs whatever is due at time zero on the test timer without moving its clock.
        timer.triggerActions();
        // The address is the value the screen fills in after login, so the checks below wait for
        // it to be non-empty first.
        waitFor(() -> text(home, R.id.address_tv).length() > 0);

        assertEquals("Ann", text(home, R.id.terminal_name_tv));
        // The time shown is the hour and minute of the report time 20240105083000, so 083000
        // becomes 08:30.
        assertEquals("08:30", text(home, R.id.watch_time_tv));
        assertEquals("80%", text(home, R.id.battery_tv));
        assertEquals("22.54310,114.05780", text(home, R.id.address_tv)); // the phone's geocoder knows no street
        assertEquals(new LatLng(22.5431, 114.0578), map(home).getMarkers().get(0).getPosition());
        assertEquals(0, word(home, R.string.heart_rate_title).getWidth()); // no heart rate: no button, no word

        // This changes only the server's data; the screen picks it up on a later poll, so the
        // 40-second advance below must reach that poll for the wait to succeed.
        ann.report(Watch.position("20240105091500", 22.55, 114.06, 35));
        timer.advanceTimeBy(40, TimeUnit.SECONDS);
        waitFor(() -> "09:15".equals(text(home, R.id.watch_time_tv)));
        assertEquals("35%", text(home, R.id.battery_tv));
        assertEquals(new LatLng(22.55, 114.06), map(home).getMarkers().get(0).getPosition());

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Runs what the page switch scheduled at the current time, then host.run gives the screen
        // 500 ms to show Bob.
        timer.triggerActions();
        host.run(500);
        assertEquals("Bob", text(home, R.id.terminal_name_tv));
        // Bob is in work mode 4@0, so the manual label shows, the address is hidden and the map
        // has no marker.
        assertEquals(View.VISIBLE, home.findViewById(R.id.manual_tv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.address_tv).getVisibility());
        assertTrue(map(home).getMarkers().isEmpty());
    }

    @Test
    public void theDialDialogDialsListensInAndOffersVideoOnlyWhenBought() {
        seed();
        ann.config.addProperty("monitor", 1); // the watch offers listen-in
        ann.binding(standIn.server.account("a@b.c")).info.addProperty("mobile", "13800138000");
        ann.binding(standIn.server.account("a@b.c")).info.addProperty("areacode", "86");
        Activity home = logIn();

        home.findViewById(R.id.dial_btn).performClick(); // asks videocallinfo first: not bought
        waitFor(SBMainActivityTest::dialDialogShows);
        View dialog = host.screen();
        // Hidden rather than disabled, while the dial and listen-in rows below stay usable.
        assertEquals(View.GONE, dialog.findViewById(R.id.one_video_rl).getVisibility());
        dialog.findViewById(R.id.one_dial_rl).performClick();
        // Only ACTION_DIAL intents in host.external are counted, so other intents the app hands
        // out do not change the count.
        waitFor(() -> dials(host) == 1);
        assertEquals("tel:+8613800138000", last(host).getDataString());

        home.findViewById(R.id.dial_btn).performClick();
        waitFor(SBMainActivityTest::dialDialogShows);
        host.screen().findViewById(R.id.one_monitor_rl).performClick();
        waitFor(() -> dials(host) == 2);
        assertEquals(java.util.Collections.singletonList("setmonitor a@b.c"), ann.commands); // told to call back
        assertEquals("tel:+8613800138000", last(host).getDataString()); // then the phone calls it

        // Only a test can buy the video call: the row shows, and the call asks the watch first.
        standIn.server.command("videocallinfo", (request, link) ->
                JsonParser.parseString("{\"code\":0,\"desc\":\"\",\"result\":{\"ifbuy\":\"1\"}}").getAsJsonObject());
        // The video path runs with the call client logged in; closeTheApp resets this state.
        MtcCli.setState(MtcCli.STATE_LOGGED_IN);
        shadowOf(host.app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // With the watch offline, the video request ends in the power-off toast instead of a call.
        ann.online = false;
        home.findViewById(R.id.dial_btn).performClick();
        waitFor(SBMainActivityTest::dialDialogShows);
        View video = host.screen().findViewById(R.id.one_video_rl);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        waitFor(() -> home.getString(R.string.watch_power_off).equals(ShadowToast.getTextOfLatestToast()));
        host.run(500); // the answer ends the wait: no timeout follows
        // After 500 more ms the latest toast is still the power-off text, so no timeout toast
        // replaced it.
        assertEquals(home.getString(R.string.watch_power_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoCallWhoseLineDropsStopsWaitingAndSaysSo() {
        seed();
        ann.config.addProperty("monitor", 1);
        ann.binding(standIn.server.account("a@b.c")).info.addProperty("mobile", "13800138000");
        standIn.server.command("videocallinfo", (request, link) ->
                JsonParser.parseString("{\"code\":0,\"desc\":\"\",\"result\":{\"ifbuy\":\"1\"}}").getAsJsonObject());
        // The failure comes from the connection, not from an answer, so the app gets no reply and
        // reports connect_timeout.
        standIn.server.command("videocall", (request, link) -> {
            throw new IOException("the line drops"); // the server closes the connection
        });
        MtcCli.setState(MtcCli.STATE_LOGGED_IN);
        shadowOf(host.app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        Activity home = logIn();
        home.findViewById(R.id.dial_btn).performClick();
        waitFor(SBMainActivityTest::dialDialogShows);
        host.screen().findViewById(R.id.one_video_rl).performClick();
        waitFor(() -> home.getString(R.string.connect_timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // the wait for the watch
        // The progress dialog shown for the wait has been dismissed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverEventsChangeTheScreen() {
        seed();
        Activity home = logIn();
        // The request is addressed to the logged-in account, so this account is the one that sees
        // it.
        String userid = standIn.server.account("a@b.c").userid;

        // Someone asks to follow Ann (the message service keeps the request and posts "14").
        ContentValues request = new ContentValues();
        request.put("userid", userid);
        request.put("terminalid", ann.terminalid);
        request.put("isread", 0);
        request.put("isauth", 0);
        request.put("imei", ann.imei);
        request.put("logid", "77");
        request.put("phone", "13900000000");
        // The row is stored before the event is posted, because the event carries only the
        // terminal id; the dialog text is built from the stored phone, the apply_add string and
        // the watch name.
        home.getContentResolver().insert(MyContentProvider.AUTHPHONE_URI, request);
        EventBus.getDefault().post(new StringMessage("14", ann.terminalid));
        host.run(200);
        assertTrue(AppHost.texts(host.screen()).contains("13900000000 " + home.getString(R.string.apply_add) + " Ann"));
        // Closed so that the next event does not find the screen behind this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Ann was set to manual location mode elsewhere (the message service stored the new settings).
        TerminalDefault settings = new TerminalDefault(ann.terminalid);
        TerminalConfigResult.Data config = settings.getConfig();
        config.workmode = "4@0";
        // Only the stored config changes here; event 19 makes the screen read it again, which
        // brings up manual_tv.
        settings.setConfig(config);
        EventBus.getDefault().post(new StringMessage("19", ann.terminalid));
        host.run(200);
        assertEquals(View.VISIBLE, home.findViewById(R.id.manual_tv).getVisibility());

        // Logged in on another phone: back to the login screen, the session forgotten.
        EventBus.getDefault().post(new StringMessage("2"));
        host.run(500);
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(home.isFinishing());
        // The saved userkey is cleared, so the session is not reused later.
        assertEquals(null, new AppDefault().getUserkey());
    }

    @Test
    public void itsButtonsOpenTheOtherScreensForTheSelectedWatch() {
        seed();
        ann.config.addProperty("heart_rate", 1);
        ann.config.addProperty("pedometer", 1);
        // Recorded under today's date, the day whose count the home screen shows.
        ann.reportSteps(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), 4321);
        shadowOf(host.app).grantPermissions("android.permission.CAMERA", "android.permission.READ_CONTACTS",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity home = logIn();
        waitFor(() -> "4321".equals(text(home, R.id.pedometer_tv)));
        // With heart rate offered, the label is as wide as its button, unlike the zero width in
        // the first test.
        assertEquals(home.findViewById(R.id.heart_rate_btn_iv).getWidth(), word(home, R.string.heart_rate_title).getWidth());

        // The two arrays are parallel: the button at index i must open the screen at index i.
        int[] buttons = {R.id.map_notice_iv, R.id.header_iv, R.id.control_btn, R.id.time_btn, R.id.chat_btn,
                R.id.heart_rate_btn_iv, R.id.pedometer_ll, R.id.app_setting_btn};
        Class<?>[] screens = {GMapActivity_.class, TerminalInfoActivity_.class, TerminalSettingActivity_.class,
                FamilyActivity.class, ChatActivity.class, HeartRateActivity_.class, RPedometerActivity_.class,
                AppSettingActivity_.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(host.app).getNextStartedActivity(); // not started: only where it goes
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen gets the selected watch as the "terminal" extra, and page 0 is Ann's.
            TerminallistResult.Terminal terminal = started.getParcelableExtra("terminal");
            assertEquals(ann.terminalid, terminal.terminalid);
        }
    }

    @Test
    public void anAdminWithAGuardianHandsTheWatchOverThenItLeavesTheList() {
        seed();
        standIn.server.addAccount("c@d.e", "secret2", null);
        standIn.server.bind("c@d.e", ann, false).phone = "13900000001";
        // READ_CONTACTS lets the list look the number up among contacts; none has it, so the bare
        // number shows.
        shadowOf(host.app).grantPermissions("android.permission.READ_CONTACTS");
        Activity home = logIn();

        // The watchers are fetched as the screen opens; until they are there it asks to try again.
        waitFor(() -> home.findViewById(R.id.header_iv).performLongClick()
                && host.run(200) != null && host.screen().findViewById(R.id.dialog_listview) != null);
        ListView guardians = host.screen().findViewById(R.id.dialog_listview);
        assertEquals(1, guardians.getAdapter().getCount()); // the admin itself is not offered
        assertEquals("13900000001", guardians.getAdapter().getItem(0)); // its number, as no contact has it
        // Picks the only guardian offered.
        guardians.performItemClick(guardians.getAdapter().getView(0, null, guardians), 0, 0);
        host.run(500);
        Ui.touch(host.screen().findViewById(R.id.sureBtn)); // confirm the new admin
        // Once Ann is handed over it leaves this account's list, so the first page now shows Bob.
        waitFor(() -> "Bob".equals(text(home, R.id.terminal_name_tv)));

        assertTrue(ann.binding(standIn.server.account("c@d.e")).owner);
        assertEquals(null, ann.binding(standIn.server.account("a@b.c")));
        assertEquals("Bob", text(home, R.id.terminal_name_tv));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aWatchWhosePictureCannotBeFetchedShowsTheIconOfItsGender() {
        seed();
        ann.binding(standIn.server.account("a@b.c")).info.addProperty("gender", 1); // a boy
        standIn.server.fileCommand(1, (payload, link) -> new byte[]{0}); // the file port fails the download
        Activity home = logIn();
        // Gives the failed download time to finish before the header is read.
        host.run(1000);

        // Page 0 is Ann's; its controller text must name the boy icon path, since gender 1 is set
        // above.
        View header = ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.header_iv);
        String shown = ((com.facebook.drawee.view.SimpleDraweeView) header).getController().toString();
        assertTrue(shown, shown.contains(AppDefault.getBoyIconPath(home)));
    }

    @Test
    public void removingTheLastWatchOpensAddingAWatch() {
        standIn.server.addAccount("c@d.e", "secret2", null);
        standIn.server.addAccount("a@b.c", "secret1", null);
        ann = standIn.server.addWatch("c@d.e", "123456789012345", "Ann");
        standIn.server.bind("a@b.c", ann, false); // a guardian of its only watch
        shadowOf(host.app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.CAMERA");
        Activity home = logIn();

        // The long press on the watch it only guards leads to removing it; sureBtn confirms.
        home.findViewById(R.id.header_iv).performLongClick();
        host.run(500);
        Ui.touch(host.screen().findViewById(R.id.sureBtn));
        // Waits up to 20 s for the add-watch screen, which opens because no watch is left.
        host.runUntil(AddWatchCidActivity_.class, 20000);

        assertEquals(null, ann.binding(standIn.server.account("a@b.c")));
        assertTrue(ann.binding(standIn.server.account("c@d.e")).owner);
        assertEquals(AddWatchCidActivity_.class, host.current().getClass());
        // The home screen is emptied: no name and no pager pages.
        assertEquals("", text(home, R.id.terminal_name_tv));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** An account with two watches, Ann and Bob, that it administers. */
    private void seed() {
        standIn.server.addAccount("a@b.c", "secret1", null);
        ann = standIn.server.addWatch("a@b.c", "123456789012345", "Ann");
        bob = standIn.server.addWatch("a@b.c", "123456789012346", "Bob");
    }

    private Activity logIn() {
        // Uses seed's password and fails the test unless the home screen is what opens.
        Activity home = host.logIn("a@b.c", "secret1");
        assertEquals(SBMainActivity_.class, home.getClass());
        return home;
    }

    private static boolean dialDialogShows() {
        // getLatestDialog still returns a dial dialog after it is dismissed, so isShowing is what
        // tells a newly opened dialog from an earlier one.
        return ShadowDialog.getLatestDialog() instanceof DialPhoneDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private void waitFor(BooleanSupplier condition) {
        // Fails the test if the condition has not held within the 20000 limit given to runUntil.
        assertTrue(host.runUntil(condition, 20000));
    }

    /** The dial intents handed to the phone's dialler, and the last of them. */
    private static long dials(AppHost host) {
        return host.external.stream().filter(i -> Intent.ACTION_DIAL.equals(i.getAction())).count();
    }

    private static Intent last(AppHost host) {
        // Returns the last intent handed out, of any kind; this is called right after a dials
        // count has grown, and it throws if host.external is empty.
        return host.external.get(host.external.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view that shows the string on the screen. */
    private static View word(Activity activity, int string) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(string), View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is used; if nothing shows the text, get(0) throws.
        return found.get(0);
    }

    private static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).peekMap();
    }
}
