/*
 * Drives the fence list and the fence editor against the rule's server. Location permission is
 * granted, and AMapLocationClient is given a test location for the phone. openList logs in, waits
 * for the main screen and starts the list for the seeded watch. Edits are touches on the fence
 * overlay and the panel, saved with the title-bar button. The stored fences and class-time
 * silences are then read from the watch, and returnTo gives the editor's result to the list so its
 * rows can be compared. Five places are shared by fences and the Home and School placeholder rows.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.location.AMapLocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.standin.FencingCommands;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;
import com.selravan.kids.view.fencing.FencingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fences: the list (FencingActivity), adding and editing one in FencingEditActivity_, deleting one,
 * and the school fence's class-time silence, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class, qualifiers = "w360dp-h800dp")
public class FencingActivityTest {
    @Rule public StandInRule standIn = new StandInRule();
    private AppHost host;
    private Watch watch;

    /** A square of about 1110 m by 860 m, its corners clockwise from the top right, as the editor saves them. */
    private static final String SQUARE = "39910000,116410000;39902300,116410000;39902300,116397000;39910000,116397000";

    @Before
    public void setUp() {
        host = new AppHost();
        standIn.server.addAccount("ann@example.com", "secret1", null);
        watch = standIn.server.addWatch("ann@example.com", "861234567890123", "Tom");
        watch.config.addProperty("gps", 1);
    }

    @After
    public void tearDown() {
        // The test location is cleared after each test so one set here does not carry into the
        // next.
        AMapLocationClient.clearTestLocation();
    }

    @Test
    public void theListShowsTheFencesAndPullingRefreshesIt() {
        // Type 2 is a square given by corners and type 1 a circle given by centre and radius.
        // Positions are in millionths of a degree. The last argument puts a fence in a slot: 1 is
        // School and 2 is Home, as the rows show.
        FencingCommands.addFence(watch, "Park", 2, SQUARE, 0);
        FencingCommands.addFence(watch, "Oak School", 1, "39904200,116407400,250", 1);
        // Periods are added out of order, yet the school row lists them by start time.
        FencingCommands.addSilence(watch, "14:00", "17:00", 1, 62);
        FencingCommands.addSilence(watch, "08:00", "11:30", 1, 62);
        Activity list = openList();

        // The square's centre is the middle of its corners: (39.910000 + 39.902300) / 2 = 39.90615
        // and (116.410 + 116.397) / 2 = 116.4035. A radius of 250 shows as a diameter of 500 m.
        assertEquals(Arrays.asList(
                Arrays.asList("Edit", "Oak School", "39.90420,116.40740", "Diameter: 500m", "Class time:  08:00~11:30 14:00~17:00"),
                Arrays.asList("Edit", "Home", "Tap to set the Home safe zone"),
                Arrays.asList("Edit", "Park", "39.90615,116.40350", "Length: 1110m, Width: 860m")), rows(list));
        // Three rows, placeholder included, use three of the five places, leaving 2.
        assertEquals("2", text(list, R.id.fencing_count_tv));

        FencingCommands.addFence(watch, "Grandma", 1, "39950000,116300000,500", 2);
        // Pulling reloads from the server; the new code-2 fence takes the Home row, so the count
        // stays at 2.
        pull((ListView) list.findViewById(R.id.safety_listview));
        host.run(2000);
        assertEquals(Arrays.asList("Edit", "Grandma", "39.95000,116.30000", "Diameter: 1000m"), rows(list).get(1));
        assertEquals("2", text(list, R.id.fencing_count_tv));
    }

    @Test
    public void aNewFenceStartsAtThePhoneAndIsSavedAsPlaced() {
        Activity list = openList();
        // The phone's location is set before opening, as a new fence starts centred there.
        AMapLocationClient.setTestLocation(39.9087, 116.3975, null);
        list.findViewById(R.id.add_fengcing_btn).performClick();
        Activity edit = host.run(1000);
        GoogleMap map = map(edit);
        assertNear(new LatLng(39.9087, 116.3975), map.getCameraPosition().target);

        // Moving the camera moves the fence's centre, which is what the saved row shows
        // afterwards.
        map.setCameraTarget(new LatLng(39.91, 116.40), 15);
        View type = edit.findViewById(R.id.fencing_type);
        tap(type, type.getWidth() * 0.75f, type.getHeight() / 2f); // the square
        FencingView fence = (FencingView) edit.findViewById(R.id.fencing);
        Rect r = fence.getFencingRect();
        float pxPerMetre = r.width() / 1000f; // a new fence is 1000 m across
        // Dragging the bottom-right corner to 300 m right and 200 m below the centre makes the
        // square 600 m by 400 m.
        drag(fence, r.right, r.bottom, r.centerX() + 300 * pxPerMetre, r.centerY() + 200 * pxPerMetre);
        assertTrue(AppHost.texts(fence).contains("Length: 600m, Width: 400m"));

        find(edit.findViewById(R.id.fencing_panel_view), "Safe zone").performClick();
        host.run(200);
        ((TextView) host.screen().findViewById(R.id.myEdit)).setText("  ");
        tap(host.screen().findViewById(R.id.sureBtn), 1, 1);
        assertEquals("Input cannot be empty.", ShadowToast.getTextOfLatestToast());
        ((TextView) host.screen().findViewById(R.id.myEdit)).setText("Park");
        tap(host.screen().findViewById(R.id.sureBtn), 1, 1);
        edit.findViewById(R.id.title_bar_right_iv).performClick();
        host.run(1500);

        assertTrue(edit.isFinishing());
        JsonObject saved = fence();
        assertEquals("Park", saved.get("fencingname").getAsString());
        assertEquals(2, saved.get("fencingtype").getAsInt());
        returnTo(list, edit);
        // The new fence fills a free place after the School and Home placeholders, so the count
        // drops from 3 to 2.
        assertEquals(Arrays.asList("Edit", "Park", "39.91000,116.40000", "Length: 600m, Width: 400m"), rows(list).get(2));
        assertEquals("2", text(list, R.id.fencing_count_tv));
    }

    @Test
    public void aNewFenceAsksForTheLocationAndStartsAtThePhoneOnceAllowed() {
        Activity list = openList();
        // Denying first makes the editor ask; once allowPermissions grants it, the camera moves to
        // the phone's location.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocationClient.setTestLocation(39.9087, 116.3975, null);
        list.findViewById(R.id.add_fengcing_btn).performClick();
        Activity edit = host.run(1000);
        host.allowPermissions(edit);
        host.run(1000);
        assertNear(new LatLng(39.9087, 116.3975), map(edit).getCameraPosition().target);

        edit.findViewById(R.id.title_bar_right_iv).performClick();
        host.run(1500);
        assertTrue(edit.isFinishing());
        // Saved untouched, a new fence is a 500 m circle at the phone: 39.9087 becomes 39908700 in
        // millionths.
        assertEquals("39908700,116397500,500", fence().get("fencingdesc").getAsString());
    }

    @Test
    public void theSchoolFenceSavesItsClassTimes() {
        Activity list = openList();
        AMapLocationClient.setTestLocation(39.9087, 116.3975, null);
        ListView rows = (ListView) list.findViewById(R.id.safety_listview);
        // Child positions run one ahead of rows(), which skips the list's header: child 1 is row
        // 0, the School placeholder.
        rows.performItemClick(rows.getChildAt(1), 1, 0); // the school placeholder row
        Activity edit = host.run(1000);

        // The school editor starts with morning 08:00–12:00 and afternoon 13:00–17:00 periods;
        // 13:00 opens the afternoon start picker, set here to 14:00.
        find(edit.findViewById(R.id.fencing_panel_view), "13:00").performClick();
        assertEquals("Start time", ((TextView) host.screen().findViewById(R.id.dialog_title_tv)).getText().toString());
        TimePicker picker = (TimePicker) host.screen().findViewById(R.id.time_picker);
        picker.setCurrentHour(14);
        host.screen().findViewById(R.id.sure_btn).performClick();
        edit.findViewById(R.id.title_bar_right_iv).performClick();
        host.run(1500);

        assertEquals(1, fence().get("fencingcode").getAsInt());
        assertEquals("39908700,116397500,500", fence().get("fencingdesc").getAsString());
        // silences() blanks the generated ids and sorts by start, so the comparison holds whatever
        // ids or order the save used.
        assertEquals("[{\"silenceid\":\"x\",\"begintime\":\"08:00\",\"endtime\":\"12:00\",\"isopen\":1,\"week\":62}, "
                + "{\"silenceid\":\"x\",\"begintime\":\"14:00\",\"endtime\":\"17:00\",\"isopen\":1,\"week\":62}]", silences());
        returnTo(list, edit);
        assertEquals("Class time:  08:00~12:00 14:00~17:00", rows(list).get(0).get(4));
    }

    @Test
    public void editingAFenceSavesTheChanges() {
        FencingCommands.addFence(watch, "Park", 1, "39904200,116407400,250", 0);
        Activity list = openList();
        ListView rows = (ListView) list.findViewById(R.id.safety_listview);
        // Child 3 is row 2, the Park fence behind the two placeholders.
        View row = rows.getChildAt(3);
        row.findViewById(R.id.right_image).performClick();
        Activity edit = host.run(1000);
        assertNear(new LatLng(39.9042, 116.4074), map(edit).getCameraPosition().target);

        FencingView fence = (FencingView) edit.findViewById(R.id.fencing);
        Rect r = fence.getFencingRect();
        float pxPerMetre = r.width() / 500f;
        // pxPerMetre comes from the 500 m diameter. Dragging the right edge to 400 m from the
        // centre makes the radius 400, stored as such and listed as 800 m across.
        drag(fence, r.right, r.centerY(), r.centerX() + 400 * pxPerMetre, r.centerY());
        find(edit.findViewById(R.id.fencing_panel_view), "Park").performClick();
        ((TextView) host.screen().findViewById(R.id.myEdit)).setText("Big park");
        tap(host.screen().findViewById(R.id.sureBtn), 1, 1);
        edit.findViewById(R.id.title_bar_right_iv).performClick();
        host.run(1500);

        assertEquals("39904200,116407400,400", fence().get("fencingdesc").getAsString());
        returnTo(list, edit);
        assertEquals(Arrays.asList("Edit", "Big park", "39.90420,116.40740", "Diameter: 800m"), rows(list).get(2));
    }

    @Test
    public void aLongPressDeletesAFence() {
        FencingCommands.addFence(watch, "Park", 1, "39904200,116407400,250", 0);
        FencingCommands.addSilence(watch, "08:00", "12:00", 1, 62);
        Activity list = openList();
        ListView rows = (ListView) list.findViewById(R.id.safety_listview);
        // A placeholder has nothing to delete, so no confirmation dialog opens.
        longPress(rows, 1); // the school placeholder: nothing to delete
        assertNull(host.screen().findViewById(R.id.sureBtn));

        longPress(rows, 3);
        tap(host.screen().findViewById(R.id.sureBtn), 1, 1);
        host.run(1500);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, watch.fences.size());
        // Park is not the school fence, so the class-time period stays when it is deleted.
        assertEquals(1, watch.silences.size());
        // Only the Home and School placeholders are left.
        assertEquals(2, rows(list).size());
    }

    @Test
    public void deletingTheSchoolFenceDeletesItsClassTimes() {
        FencingCommands.addFence(watch, "Oak School", 1, "39904200,116407400,250", 1);
        FencingCommands.addSilence(watch, "08:00", "12:00", 1, 62);
        FencingCommands.addSilence(watch, "14:00", "17:00", 1, 62);
        Activity list = openList();
        longPress((ListView) list.findViewById(R.id.safety_listview), 1);
        tap(host.screen().findViewById(R.id.sureBtn), 1, 1);
        host.run(1500);

        assertEquals(0, watch.fences.size());
        assertEquals(0, watch.silences.size());
        // Deleting the school fence also removes both of its periods, and its row turns back into
        // the placeholder.
        assertEquals(Arrays.asList("Edit", "School", "Tap to set the School safe zone"), rows(list).get(0));
    }

    @Test
    public void placeholdersTakeFreeSlotsAndNoneLeftHidesAdding() {
        FencingCommands.addFence(watch, "Park", 1, "39904200,116407400,250", 0);
        FencingCommands.addFence(watch, "Pool", 1, "39914200,116407400,250", 0);
        FencingCommands.addFence(watch, "Club", 1, "39924200,116407400,250", 0);
        Activity list = openList();

        // Three fences fill the free slots, giving five rows with the two placeholders, so none
        // are left and adding is hidden.
        assertEquals(5, rows(list).size());
        assertEquals("0", text(list, R.id.fencing_count_tv));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.add_fengcing_btn).getVisibility());
    }

    @Test
    public void aSquareKeepsItsCornersFromCentreAndSize() {
        FencingCommands.addFence(watch, "Park", 2, SQUARE, 0);
        Activity list = openList();
        ((ListView) list.findViewById(R.id.safety_listview)).getChildAt(3).findViewById(R.id.right_image).performClick();
        Activity edit = host.run(1000);
        // Reopening centres the camera on the square's middle, worked out from the four corners.
        assertNear(new LatLng(39.90615, 116.4035), map(edit).getCameraPosition().target);
        assertTrue(AppHost.texts(edit.findViewById(R.id.fencing)).contains("Length: 1110m, Width: 860m"));

        edit.findViewById(R.id.title_bar_right_iv).performClick();
        host.run(1500);
        String[] corners = fence().get("fencingdesc").getAsString().split(";");
        String[] given = SQUARE.split(";");
        assertEquals(4, corners.length);
        // The corners are rebuilt from centre and size on save, so each must land within 5 m of
        // the one given.
        for (int i = 0; i < 4; i++) { // within 5 m of where they were
            LatLng a = MapUtil.LatLng(corners[i]), b = MapUtil.LatLng(given[i]);
            assertTrue(corners[i], MapUtil.calculateLineDistance(a.latitude, a.longitude, b.latitude, b.longitude) < 5);
        }
    }

    // ---- helpers

    private Activity openList() {
        // Permission is granted before login. The main screen is polled up to 40 times 500 ms. The
        // list is started with a terminal built from the watch's ids, as the main screen would
        // pass it.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = host.logIn("ann@example.com", "secret1");
        for (int i = 0; i < 40 && !(home instanceof SBMainActivity_); i++) {
            home = host.run(500);
        }
        TerminallistResult.Terminal terminal = new TerminallistResult.Terminal();
        terminal.terminalid = watch.terminalid;
        terminal.userterminalid = watch.binding(standIn.server.account("ann@example.com")).userterminalid;
        host.start(new Intent(home, FencingActivity.class).putExtra("terminal", terminal));
        return host.run(2000);
    }

    /** What the finished screen returns reaches the screen that started it, as the system hands it on. */
    private void returnTo(Activity caller, Activity finished) {
        // The finished editor's own intent, result code and data are handed to the caller as the
        // system would; the list then reloads.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        host.run(2000);
    }

    /** The one fence the stand-in keeps. */
    private JsonObject fence() {
        // Fails unless the watch holds exactly one fence.
        assertEquals(1, watch.fences.size());
        return watch.fences.get(0).getAsJsonObject();
    }

    private String silences() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonElement period : watch.silences) {
            JsonObject copy = period.getAsJsonObject().deepCopy();
            copy.addProperty("silenceid", "x");
            copies.add(copy);
        }
        // Start times are zero-padded HH:mm, so sorting the strings sorts them by time.
        copies.sort((a, b) -> a.get("begintime").getAsString().compareTo(b.get("begintime").getAsString()));
        return copies.toString();
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // 1e-6 of a degree is about a tenth of a metre.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    private static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).peekMap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of every row of the list, in order. */
    private static List<List<String>> rows(Activity list) {
        ListView view = (ListView) list.findViewById(R.id.safety_listview);
        ListAdapter adapter = view.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        // Header and footer views are skipped, and rows are built fresh from the adapter, so rows
        // scrolled off screen are included too.
        for (int i = view.getHeaderViewsCount(); i < adapter.getCount() - view.getFooterViewsCount(); i++) {
            rows.add(AppHost.texts(adapter.getView(i, null, view)));
        }
        return rows;
    }

    private static View find(View root, String text) {
        // Depth-first search returning the first TextView whose text matches exactly, or null when
        // none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View v, float x, float y) {
        // A tap is a drag that ends where it began.
        drag(v, x, y, x, y);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Down, move and up are spaced 50 ms apart from the current uptime, all sent to the one
        // view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void longPress(ListView list, int position) {
        // getChildAt counts from the first visible row, so the list position is shifted by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 3f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper past the tap and long-press timeouts, plus 100 ms, lets the long
        // press fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.run(200);
    }

    /** Drags down from the top of the list and lets go. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The press starts near the top at y 5. Ten moves of 60 px over 200 ms end at y 605, and
        // the list is released there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 5 + 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, 605, 0));
    }
}
