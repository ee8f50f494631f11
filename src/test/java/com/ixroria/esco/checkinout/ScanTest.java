/*
 * Robolectric tests for scanning an employee's code on the time-out and lunch screens, with the
 * scanner's answer handed back as ZXing's scanner app would return it. Opening a scan screen
 * starts the scanner intent, which scannerIntent pops and checks; scan then returns a result
 * carrying a SCAN_RESULT ID, or no data for a cancel. setUp registers 1004 and HR approves it, and
 * the effect of each scan is read from the server through status and today.
 */
package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.content.Intent;

import com.ixroria.esco.checkinout.Activity.LunchInOutActivity;
import com.ixroria.esco.checkinout.Activity.ScanViewActivity;
import com.ixroria.esco.checkinout.Activity.ScanViewLunchActivity;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeOut;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-18: scanning an employee's code to time in/out, and for lunch; ZXing's scanner answers as it would. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Employee registered in setUp; the ID the scans return and the server is queried for.
     */
    private static final String EMP = "1004";

    /** The phone is registered to 1004 and approved by HR; the camera and a fix in the phone's own time zone. */
    @Before
    public void setUp() {
        AppRun.online();
        AppRun.locationInPhoneTimeZone();
        AppRun.register(EMP, "ESCO-8830-MB", true);
    }

    @Test
    public void scanningAtTimeOutLogsTheScannedIdAndOpensTheHome() {
        // The status is read first, because a scan at time-out is expected to flip whatever it
        // was.
        boolean wasIn = status("check_if_loggedin.php");
        TimeOut out = Robolectric.buildActivity(TimeOut.class).setup().get();
        out.findViewById(R.id.btnTimeOutScan).performClick();
        ScanViewActivity scanner = AppRun.next(ScanViewActivity.class);
        // The scanner returns EMP as its SCAN_RESULT.
        scan(scanner, scannerIntent(), Activity.RESULT_OK, EMP);
        AppRun.waitForToast("Check in Successfull!");
        AppRun.next(HomeLoggedInSuccess.class);
        assertEquals(!wasIn, status("check_if_loggedin.php"));
        assertTrue(new SessionManager(out).isLoggedIn());
    }

    @Test
    public void aCancelledScanLogsNothing() {
        boolean wasIn = status("check_if_loggedin.php");
        TimeOut out = Robolectric.buildActivity(TimeOut.class).setup().get();
        out.findViewById(R.id.btnTimeOutScan).performClick();
        ScanViewActivity scanner = AppRun.next(ScanViewActivity.class);
        // A cancel returns no data at all.
        scan(scanner, scannerIntent(), Activity.RESULT_CANCELED, null);
        AppRun.waitForToast("Scanning canceled");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        // The server status and the session are both unchanged.
        assertEquals(wasIn, status("check_if_loggedin.php"));
        assertFalse(new SessionManager(out).isLoggedIn());
    }

    @Test
    public void scanningForLunchLogsTheLunchForTheDay() throws Exception {
        // Out for lunch when timed in and not yet out, else in from lunch.
        String field = status("check_if_loggedin_lunch.php") ? "Out for Lunch" : "In from Lunch";
        // The field the scan will fill must still be empty beforehand.
        assertEquals("", today().optString(field));
        LunchInOutActivity lunch = Robolectric.buildActivity(LunchInOutActivity.class).setup().get();
        lunch.findViewById(R.id.btnScanLunch).performClick();
        // The lunch scan screen is a ScanViewLunchActivity, which the language lets scan take as a
        // ScanViewActivity.
        ScanViewActivity scanner = AppRun.next(ScanViewLunchActivity.class);
        scan(scanner, scannerIntent(), Activity.RESULT_OK, EMP);
        AppRun.waitForToast("Check in Successfull!");
        AppRun.next(HomeLoggedInSuccess.class);
        assertFalse(today().getString(field).isEmpty());
    }

    @Test
    public void aScanTheServerCannotAnswerClosesItsDialog() {
        TimeOut out = Robolectric.buildActivity(TimeOut.class).setup().get();
        out.findViewById(R.id.btnTimeOutScan).performClick();
        // An unknown ID: the server refuses it and the dialog must close.
        scan(AppRun.next(ScanViewActivity.class), scannerIntent(), Activity.RESULT_OK, "9999");
        AppRun.waitForToast("Employee ID does not exist in database");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        out.findViewById(R.id.btnTimeOutScan).performClick();
        ScanViewActivity scanner = AppRun.next(ScanViewActivity.class);
        // The scanner intent is popped before the server goes down, so the scan inside the block
        // answers that same request.
        Intent scannerApp = scannerIntent();
        AppRun.companyServerDown(() -> {
            scan(scanner, scannerApp, Activity.RESULT_OK, EMP);
            AppRun.waitForToast("Failed to communicate to server.\nPlease check your internet connection");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The intent that started ZXing's scanner as the scan screen opened. */
    private static Intent scannerIntent() {
        // Each call removes the next started activity, so it must run once per opened scan screen
        // or a later call sees an older intent.
        Intent started = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        return started;
    }

    /** Hands the scanner's answer back as the scanner app would. */
    private static void scan(ScanViewActivity scanner, Intent scannerApp, int result, String contents) {
        // A null contents gives a result with no data intent; otherwise the ID is put under
        // SCAN_RESULT.
        shadowOf(scanner).receiveResult(scannerApp, result, contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents));
    }

    /**
     * Reads "action" from the named status check for EMP; JSON failures become AssertionError.
     */
    private static boolean status(String check) {
        try {
            return new JSONObject(AppRun.server("http://hcm-portal.example/" + check, "id", EMP)).getBoolean("action");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject today() throws Exception {
        JSONArray days = new JSONObject(AppRun.server("http://hcm-portal.example/json_view_logs.php", "emp_id", EMP))
                .getJSONArray("Attendance");
        // With no Attendance rows, an empty object is returned so optString gives "" before
        // anything is logged.
        return days.length() == 0 ? new JSONObject() : days.getJSONObject(days.length() - 1);
    }
}
