package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The map of a watch, opened from the home screen against the stand-in server: locate now, following the
 * watch and the phone, the track of a day, the map type and navigation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class GMapActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * A new host for each test object; it is closed in closeTheApp.
     */
    private final AppHost host = new AppHost();
    /** Rx's timer, on which the map polls the watch's position; the tests move it on. */
    private final TestScheduler timer = new TestScheduler();
    private Watch ann;

    @Before
    public void seed() {
        // From here on, any code that asks RxJava for the computation scheduler gets timer, so
        // intervals and delays move only with advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timer);
        standIn.server.addAccount("a@b.c", "secret1", null);
        ann = standIn.server.addWatch("a@b.c", "123456789012345", "Ann");
        // The fourth argument shows in the info window as a percent: 70 in the first test shows as
        // "70%".
        ann.report(Watch.position("20240105083000", 22.5431, 114.0578, 80));
    }

    @After
    public void closeTheApp() {
        host.close();
        // Resetting the hooks gives later tests the real schedulers again.
        RxJavaHooks.reset();
    }

    @Test
    public void locateNowShowsTheWatchsNewPosition() {
        Activity map = openMap();
        timer.advanceTimeBy(2, TimeUnit.SECONDS); // the follow poll shows the last position
        // The report time "20240105083000" is shown in the info window as "2024-01-05 08:30:00".
        waitFor(() -> info(map).contains("2024-01-05 08:30:00"));

        View locate = map.findViewById(R.id.location_btn);
        locate.performClick();
        // The command went out (the stream's "phone position" state): before its 3 s are up the button is
        // back and the last position carries the server's time.
        String today = day(startOfToday(), 0);
        // runUntil takes a condition and a timeout; the date prefix is today's, built as
        // yyyy-MM-dd from the start of today.
        assertTrue(host.runUntil(() -> locate.isEnabled() && info(map).stream().anyMatch(t -> t.startsWith(today)), 2500));

        JsonObject position = Watch.position("20240105100000", 22.55, 114.06, 70);
        position.addProperty("address", "1 Harbour Road");
        ann.report(position); // the watch's answer ends the stream
        waitFor(() -> info(map).contains("2024-01-05 10:00:00"));
        // The single marker moves to the new report, and the info window now carries the name, the
        // 70 shown as "70%" and the address.
        assertEquals(new LatLng(22.55, 114.06), googleMap(map).getMarkers().get(0).getPosition());
        assertTrue(info(map).containsAll(Arrays.asList("Ann", "70%", "1 Harbour Road")));
    }

    @Test
    public void anOfflineWatchEndsTheLocateAndTheLastPositionStays() {
        Activity map = openMap();
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        waitFor(() -> info(map).contains("2024-01-05 08:30:00"));
        // Set before the locate press, so the locate gets no new position back.
        ann.online = false;

        View locate = map.findViewById(R.id.location_btn);
        locate.performClick();
        assertTrue(host.runUntil(() -> locate.isEnabled() && info(map).contains("2024-01-05 08:30:00"), 2500));
        // Every marker still sits at the position reported in seed.
        for (Marker marker : googleMap(map).getMarkers()) {
            assertEquals(new LatLng(22.5431, 114.0578), marker.getPosition());
        }
    }

    @Test
    public void theMapFollowsTheWatchAndShowsThePhoneBesideIt() {
        // Granted before the map opens, since the phone-position step below reads the device
        // location.
        shadowOf(host.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Activity map = openMap();
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        waitFor(() -> googleMap(map).getMarkers().size() == 1);
        ann.report(Watch.position("20240105084000", 22.56, 114.07, 79));
        // A further 2 s of virtual time lets the poll pick up the second report and move the
        // marker.
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        waitFor(() -> new LatLng(22.56, 114.07).equals(googleMap(map).getMarkers().get(0).getPosition()));

        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location("fused");
        phone.setLatitude(22.60);
        phone.setLongitude(114.10);
        // The shadow LocationManager hands this location to the app, so the phone's marker gets
        // these coordinates.
        shadowOf(locationManager).simulateLocation(phone);
        map.findViewById(R.id.phone_location_btn).performClick();
        host.run(200);
        // The watch's marker stays first and the phone's is added second.
        assertEquals(2, googleMap(map).getMarkers().size());
        assertEquals(new LatLng(22.60, 114.10), googleMap(map).getMarkers().get(1).getPosition());
        CameraUpdate fit = googleMap(map).getLastCameraUpdate(); // both in view
        assertEquals(CameraUpdate.Kind.NEW_LAT_LNG_BOUNDS, fit.getKind());
        assertTrue(fit.getBounds().contains(new LatLng(22.56, 114.07)));
        assertTrue(fit.getBounds().contains(new LatLng(22.60, 114.10)));
    }

    @Test
    public void theTrackOfADayPlaysPausesAndSteps() {
        Calendar today = startOfToday();
        // The second is counted from the start of that day: 8 * 3600 is 08:00:00, and 24 * 3600 -
        // 1 = 86399 is 23:59:59.
        report(today, -2, 8 * 3600, 22.40, 114.00); // the day before yesterday: never asked for
        report(today, -1, 8 * 3600, 22.50, 114.00); // yesterday, from its first second to its last
        report(today, -1, 24 * 3600 - 1, 22.51, 114.01);
        // Seconds 1, 2 and 3 give 00:00:01 to 00:00:03 today, with addresses "Street 1" to "Street
        // 3".
        report(today, 0, 1, 22.52, 114.02); // today's first seconds
        report(today, 0, 2, 22.53, 114.03);
        report(today, 0, 3, 22.54, 114.04);
        Activity map = openMap();

        map.findViewById(R.id.locus_btn).performClick(); // today's track starts playing
        waitFor(() -> googleMap(map).getMarkers().size() == 1);
        View play = map.findViewById(R.id.locus_play_contol_play_iv);
        play.performClick(); // pause
        host.run(2000);
        // While paused, 2 s of run add no marker.
        assertEquals(1, googleMap(map).getMarkers().size());
        map.findViewById(R.id.locus_play_contol_playNext_iv).performClick(); // one step on
        host.run(200);
        // A single step adds one more point.
        assertEquals(2, googleMap(map).getMarkers().size());
        play.performClick(); // and on to the end
        // Three points joined in turn give two polylines, and the seek bar ends at 3, one step per
        // point.
        waitFor(() -> googleMap(map).getPolylines().size() == 2 && googleMap(map).getMarkers().size() == 3);
        assertEquals(3, ((SeekBar) map.findViewById(R.id.locus_play_contol_seekbar)).getProgress());
        assertEquals("Today", text(map, R.id.locus_today_btn));
        // Today is the last day, so there is no next day to move to.
        assertFalse(map.findViewById(R.id.locus_next_btn).isEnabled());
        googleMap(map).performMarkerClick(googleMap(map).getMarkers().get(1)); // a point's time and address
        // The second marker is the point at second 2, so it carries "00:00:02" and "Street 2".
        assertTrue(info(map).containsAll(Arrays.asList(day(today, 0) + " 00:00:02", "Street 2")));

        map.findViewById(R.id.locus_pre_btn).performClick(); // the day before, to its last second
        waitFor(() -> googleMap(map).getPolylines().size() == 1 && googleMap(map).getMarkers().size() == 2);
        // Yesterday has two points and one polyline; the second marker is the one at 23:59:59.
        assertEquals(new LatLng(22.51, 114.01), googleMap(map).getMarkers().get(1).getPosition());
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The label has no zero padding, and Calendar.MONTH counts from 0, hence the + 1: January
        // gives "1", not "01".
        assertEquals(yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-"
                + yesterday.get(Calendar.DAY_OF_MONTH), text(map, R.id.locus_today_btn));
        assertTrue(map.findViewById(R.id.locus_next_btn).isEnabled());

        map.findViewById(R.id.locus_today_btn).performClick(); // the calendar: three months back at most
        // The calendar opens in a popup window, reached through the shadow application's latest
        // popup.
        MaterialCalendarView calendar = shadowOf(host.app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.calendarView);
        Calendar earliest = (Calendar) today.clone();
        earliest.add(Calendar.MONTH, -3);
        // The range runs from the same day three months back up to today.
        assertEquals(CalendarDay.from(earliest), calendar.getMinimumDate());
        assertEquals(CalendarDay.from(today), calendar.getMaximumDate());
        Calendar twoDaysBack = (Calendar) today.clone();
        twoDaysBack.add(Calendar.DAY_OF_MONTH, -2);
        // onDateClicked is called by reflection, as if the user had tapped two days back.
        ReflectionHelpers.callInstanceMethod(calendar, "onDateClicked", // the user taps that day
                ClassParameter.from(CalendarDay.class, CalendarDay.from(twoDaysBack)), ClassParameter.from(boolean.class, true));
        waitFor(() -> googleMap(map).getMarkers().size() == 1);
        // That day has the one point at 08:00:00, which was never shown before.
        assertEquals(new LatLng(22.40, 114.00), googleMap(map).getMarkers().get(0).getPosition());
    }

    @Test
    public void theMapTypeChangesAndNavigationGoesToAMapsApp() {
        Activity map = openMap();
        map.findViewById(R.id.map_uisettings_btn).performClick();
        ((RadioButton) host.screen().findViewById(R.id.uisettings_satellite_btn)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap(map).getMapType());
        // Checking the satellite button both sets the map type and closes the settings dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        waitFor(() -> googleMap(map).getMarkers().size() == 1);
        // The navigate control is found by its text inside the info window; it is there only once
        // the poll has drawn the watch's marker.
        View navigate = withText(map.findViewById(R.id.infowindow_contener), "\u27A4");
        navigate.performClick(); // no maps app: the offer to get one, and no store to get it from
        host.screen().findViewById(R.id.sure_btn).performClick();
        // With no store able to answer, the confirm button leads to this toast.
        assertEquals(map.getString(R.string.navi_download_map_error), ShadowToast.getTextOfLatestToast());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installing the package and adding a resolve info for the exact route intent lets the
        // navigation intent resolve to a maps app.
        shadowOf(host.app.getPackageManager()).installPackage(maps);
        // The route's coordinates are the seed position, 22.5431 and 114.0578.
        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=22.5431,114.0578"))
                .setPackage(maps.packageName);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = maps.packageName;
        handler.activityInfo.name = "Navigation";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(route, handler);
        navigate.performClick();
        // The second press now starts the route intent itself, aimed at the maps package.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals("google.navigation:q=22.5431,114.0578", started.getDataString());
        assertEquals(maps.packageName, started.getPackage());
    }

    /** Logs in and opens the map from the home screen. */
    private Activity openMap() {
        // logIn returns the home screen, from which the map is opened.
        Activity home = host.logIn("a@b.c", "secret1");
        home.findViewById(R.id.map_notice_iv).performClick();
        Activity map = host.runUntil(GMapActivity_.class, 5000);
        assertEquals(GMapActivity_.class, map.getClass());
        return map;
    }

    private void waitFor(BooleanSupplier condition) {
        // Fails the test when the condition does not hold within runUntil's 20000 timeout.
        assertTrue(host.runUntil(condition, 20000));
    }

    private static Calendar startOfToday() {
        // Local midnight with milliseconds zeroed, so that clones plus whole seconds land exactly
        // on the second the report helper means.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /** The watch reports a position at the given second of the day days from today. */
    private void report(Calendar today, int days, int second, double latitude, double longitude) {
        Calendar time = (Calendar) today.clone();
        // Days are added before seconds: days -1 and second 86399 give yesterday at 23:59:59.
        time.add(Calendar.DAY_OF_MONTH, days);
        time.add(Calendar.SECOND, second);
        String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(time.getTime());
        // Each point gets 50 as its percent and "Street " plus its second as its address, which
        // the track test looks for.
        JsonObject position = Watch.position(datetime, latitude, longitude, 50);
        position.addProperty("address", "Street " + second);
        ann.report(position);
    }

    private static String day(Calendar today, int days) {
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Matches the date part the info window shows, e.g. the prefix used by
        // locateNowShowsTheWatchsNewPosition.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private static View withText(View view, String text) {
        // Depth-first search: the view itself, then each child in order; the first match wins and
        // null means none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the info window over the map. */
    private static List<String> info(Activity map) {
        return AppHost.texts(map.findViewById(R.id.infowindow_contener));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap googleMap(Activity activity) {
        // The map is taken from the MapFragment with id map, without waiting for it to load.
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).peekMap();
    }
}
