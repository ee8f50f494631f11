package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixroria.esco.checkinout.LoggedInSuccess.LogPerDayClicked;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    private static final String PORTAL = "http://hcm-portal.example/";

    @Test
    public void statusTabShowsTheBalancesAndTheLogsOnTheCalendarAndList() {
        // Employee 1003 has the fullest seed: In and Out on two days, lunch logs on the first day,
        // and coordinates only on the first day.
        MainActivity main = statusTab("1003", "ESCO-5162-TR");
        assertEquals(Arrays.asList("1003", "4", "9"), Arrays.asList(text(main, R.id.sEmpID), text(main, R.id.sSL), text(main, R.id.sAL)));
        CompactCalendarView calendar = main.findViewById(R.id.sCalendarView);
        // The test expects one event per day even though each day has both an In and an Out log.
        assertEquals(1, calendar.getEvents(day("2026-11-02")).size());
        assertEquals(1, calendar.getEvents(day("2026-11-03")).size());
        RecyclerView list = main.findViewById(R.id.attendanceRecycler);
        // Four logs for 1003 become two rows, one per day.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("2026-11-02", "08:00:00", "17:00:00"), AppRun.visibleTexts(row(list, 0)));
        assertEquals(Arrays.asList("2026-11-03", "08:30:00", "17:30:00"), AppRun.visibleTexts(row(list, 1)));

        // Tapping a calendar day and clicking a list row both open LogPerDayClicked for that day,
        // which is read back through AppRun.next.
        tapDay(calendar, "2026-11-03");
        assertEquals("08:30:00", text(AppRun.next(LogPerDayClicked.class), R.id.txtTimeIn));
        row(list, 0).performClick();
        assertEquals("08:00:00", text(AppRun.next(LogPerDayClicked.class), R.id.txtTimeIn));
        // A day with no seeded log opens no screen and shows a toast instead.
        tapDay(calendar, "2026-11-04");
        AppRun.waitForToast("No log/s for this day");
    }

    @Test
    public void aDaysLogShowsItsTimesAndWhereItsInWasLogged() {
        MainActivity main = statusTab("1003", "ESCO-5162-TR");
        tapDay(main.findViewById(R.id.sCalendarView), "2026-11-02");
        LogPerDayClicked located = AppRun.next(LogPerDayClicked.class);
        // The order follows times(): in, out, lunch out, lunch in. The lunch pair comes from the
        // separate lunch post in keepLogs.
        assertEquals(Arrays.asList("08:00:00", "17:00:00", "12:00:00", "13:00:00"), times(located));
        GoogleMap map = map(located);
        // Polls through waitFor until the map has a marker, rather than checking as soon as the
        // screen opens.
        AppRun.waitFor("the map marker", () -> !map.getMarkers().isEmpty());
        assertMarker(map, "Date: 2026-11-02", 14.5995, 120.9842);

        // The second row is the day seeded with empty latitude and longitude, so no marker can be
        // placed.
        row(main.findViewById(R.id.attendanceRecycler), 1).performClick();
        LogPerDayClicked unlocated = AppRun.next(LogPerDayClicked.class);
        AppRun.waitForToast("No Location Log/s");
        // The lunch fields stay empty because only the first day has lunch logs.
        assertEquals(Arrays.asList("08:30:00", "17:30:00", "", ""), times(unlocated));
    }

    @Test
    public void aLocatedDayWithoutLunchShowsItsLog() {
        // Employee 2005 has one located day and no lunch logs, so only the first two times are
        // compared.
        MainActivity main = statusTab("2005", "ORIX-5078-JC");
        row(main.findViewById(R.id.attendanceRecycler), 0).performClick();
        LogPerDayClicked log = AppRun.next(LogPerDayClicked.class);
        assertEquals(Arrays.asList("09:00:00", "18:00:00"), times(log).subList(0, 2));
        GoogleMap map = map(log);
        AppRun.waitFor("the map marker", () -> !map.getMarkers().isEmpty());
        assertMarker(map, "Date: 2026-11-02", 10.3157, 123.8854);
    }

    @Test
    public void aDayNotInYearMonthDayFormIsLeftOffTheCalendarAndOpensNoLog() {
        // Employee 2001 has one log dated day-first with slashes and one in year-month-day form.
        // Only the second becomes a calendar event.
        MainActivity main = statusTab("2001", "ORIX-1540-QD");
        assertEquals(1, ((CompactCalendarView) main.findViewById(R.id.sCalendarView)).getEvents(day("2026-11-02")).size());
        RecyclerView list = main.findViewById(R.id.attendanceRecycler);
        // The day-first date still shows as the first list row, exactly as stored.
        assertEquals("03/11/2026", AppRun.visibleTexts(row(list, 0)).get(0));
        row(list, 0).performClick();
        // Drains the main looper so that any start the click would cause has run before the test
        // checks that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheStatusTabSaysSo() {
        // Stops at the home tabs so the outage begins before the status tab asks for its data.
        MainActivity main = homeTabs("1003", "ESCO-5162-TR");
        AppRun.companyServerDown(() -> {
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
            AppRun.waitForToast("PLEASE CHECK YOUR INTERNET CONNECTION");
            // The latest dialog, which the test takes to be the list's loading dialog, must be
            // dismissed after the failure too.
            AppRun.waitFor("the list's dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /**
     * Registers through MainActivity's own form and polls until the tabs view exists with three
     * tabs. The null check is needed because the tabs view is absent until registration finishes.
     */
    private MainActivity homeTabs(String empId, String serial) {
        AppRun.online();
        // Seeding runs before the activity is built, so the logs already exist when the status tab
        // later loads them.
        keepLogs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etEmpID)).setText(empId);
        ((EditText) main.findViewById(R.id.etSN)).setText(serial);
        main.findViewById(R.id.btnRegister).performClick();
        AppRun.waitFor("the home tabs", () -> {
            TabLayout tabs = main.findViewById(R.id.tabs);
            return tabs != null && tabs.getTabCount() == 3;
        });
        return main;
    }

    private MainActivity statusTab(String empId, String serial) {
        MainActivity main = homeTabs(empId, serial);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Waits separately for an adapter on the list and for non-empty sSL text, so both are
        // filled before any assertion.
        AppRun.waitFor("the attendance list", () -> {
            RecyclerView list = main.findViewById(R.id.attendanceRecycler);
            return list != null && list.getAdapter() != null;
        });
        AppRun.waitFor("the balances", () -> ((TextView) main.findViewById(R.id.sSL)).getText().length() > 0);
        return main;
    }

    /** Puts the test's logs into the stand-in, once per JVM, the way the app posts them from an approved device. */
    private static void keepLogs() {
        if (!AppRun.server(PORTAL + "json_view_logs.php", "emp_id", "1003").contains("2026-11-03")) {
            approvedDevice("1003", "ESCO-5162-TR");
            AppRun.server(PORTAL + "sync_log_dev_android.php", "json", "[" + log("1003", "2026-11-02", "08:00:00", "In", "14.5995", "120.9842")
                    + "," + log("1003", "2026-11-02", "17:00:00", "Out", "14.5995", "120.9842")
                    + "," + log("1003", "2026-11-03", "08:30:00", "In", "", "")
                    + "," + log("1003", "2026-11-03", "17:30:00", "Out", "", "") + "]");
            // Lunch logs go to their own endpoint. Here Out and In become the lunch out and lunch
            // in times that the day's screen later shows.
            AppRun.server(PORTAL + "sync_log_lunch_dev_android.php", "json", "[" + log("1003", "2026-11-02", "12:00:00", "Out", "", "")
                    + "," + log("1003", "2026-11-02", "13:00:00", "In", "", "") + "]");
        }
        if (!AppRun.server(PORTAL + "json_view_logs.php", "emp_id", "2005").contains("2026-11-02")) {
            approvedDevice("2005", "ORIX-5078-JC");
            AppRun.server(PORTAL + "sync_log_dev_android.php", "json", "[" + log("2005", "2026-11-02", "09:00:00", "In", "10.3157", "123.8854")
                    + "," + log("2005", "2026-11-02", "18:00:00", "Out", "10.3157", "123.8854") + "]");
        }
        // Searches for the day-first string because that entry is unique to this employee's seed.
        if (!AppRun.server(PORTAL + "json_view_logs.php", "emp_id", "2001").contains("03/11/2026")) {
            approvedDevice("2001", "ORIX-1540-QD");
            AppRun.server(PORTAL + "sync_log_dev_android.php", "json", "[" + log("2001", "03/11/2026", "08:00:00", "In", "", "")
                    + "," + log("2001", "2026-11-02", "08:00:00", "In", "", "") + "]");
        }
    }

    private static void approvedDevice(String empId, String serial) {
        // Registers the device with the same dev_id that log() writes into each of this employee's
        // logs, so the posted logs match the device approved next.
        AppRun.server(PORTAL + "json_firstregister.php", "emp_id", empId, "serial", serial, "dev_token", "t",
                "dev_id", "status-test-" + empId, "dev_type", "android");
        AppRun.server(PORTAL + "hr/approve_device.php", "id", empId);
    }

    /**
     * Builds one log's JSON by concatenation, with no escaping, so arguments must not contain a
     * double quote. It takes latitude before longitude even though the JSON writes longitude
     * first.
     */
    private static String log(String empId, String date, String time, String action, String lat, String lng) {
        return "{\"emp_id\":\"" + empId + "\",\"status\":\"\",\"time\":\"" + time + "\",\"date\":\"" + date
                + "\",\"action\":\"" + action + "\",\"longitude\":\"" + lng + "\",\"latitude\":\"" + lat
                + "\",\"company_id\":\"\",\"dev_id\":\"status-test-" + empId + "\",\"time_zone\":\"Asia/Manila\",\"remarks\":\"\"}";
    }

    /** Shows that day's month on the calendar and taps the day's cell (weeks start on Monday). */
    private static void tapDay(CompactCalendarView calendar, String yyyyMMdd) {
        Calendar c = Calendar.getInstance();
        c.setTime(day(yyyyMMdd));
        // Moves the calendar to the target date so the grid it shows is that date's month.
        calendar.setCurrentDate(c.getTime());
        // Draws once into an off-screen bitmap of the view's size, so the new month is rendered
        // before the touch arrives.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // Resets to the 1st to find the weekday on which the month starts.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Turns Calendar's Sunday=1 through Saturday=7 into a Monday-first column with (dow+5)%7,
        // so Monday 2 gives 0 and Sunday 1 gives 6, then adds the day's offset. For a month
        // starting on a Wednesday (4), the 1st is in column 2, so day 10 is cell 2+9=11.
        int cell = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + dayOfMonth - 1;
        // x is the centre of the cell's column among seven equal columns. y skips one row above
        // the grid and adds half a cell. For cell 11, column 4 gives x=4.5*width/7 and row 1 gives
        // y=2.5*heightPerDay.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7f, y = (cell / 7 + 1.5f) * calendar.getHeightPerDay();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View row(RecyclerView list, int position) {
        // Works only for rows the RecyclerView has laid out. For an unbound position the holder is
        // null and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Time in, time out, lunch out and lunch in as the day's log shows them. */
    private static List<String> times(LogPerDayClicked log) {
        return Arrays.asList(text(log, R.id.txtTimeIn), text(log, R.id.txtTimeOut),
                text(log, R.id.txtLunchTimeOut), text(log, R.id.txtLunchTimeIn));
    }

    private static GoogleMap map(LogPerDayClicked log) {
        // Looks up the screen's map fragment by its layout id and takes its map.
        return ((SupportMapFragment) log.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static void assertMarker(GoogleMap map, String title, double lat, double lng) {
        // Requires exactly one marker, titled with the day, and a camera centred on the same
        // coordinates as the marker.
        assertEquals(1, map.getMarkers().size());
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals(title, marker.getTitle());
        assertEquals(Arrays.asList(lat, lng), Arrays.asList(marker.getPosition().latitude, marker.getPosition().longitude));
        assertEquals(Arrays.asList(lat, lng), Arrays.asList(map.getCameraTarget().latitude, map.getCameraTarget().longitude));
    }

    private static Date day(String yyyyMMdd) {
        try {
            // Each call makes a new formatter that uses the default time zone, the same zone
            // tapDay's Calendar.getInstance() uses, so both land on the same day.
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            // Turns a malformed date literal into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
