/*
 * Robolectric tests for lunch out and lunch in through LunchInOutActivity, reached from the home's
 * Lunch button or opened directly. setUp registers 1005 on this phone, approved, before each test.
 * Each successful submit flips the employee's lunch status, which notOutForLunch reads back from
 * the server, and the day's Attendance row is then checked for both lunch times. The other tests
 * cover an empty or unknown ID, another employee using this phone, and a server that cannot be
 * reached.
 */
package com.ixroria.esco.checkinout;

import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import com.ixroria.esco.checkinout.Activity.LunchInOutActivity;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeIn;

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

/** Job 16: lunch out and in from the logged-in home's floating menu. */
@RunWith(RobolectricTestRunner.class)
public class LunchTest {
    /**
     * Employee registered in setUp; used for lunch submissions and for the server status checks.
     */
    private static final String EMP = "1005";

    /** The phone is registered to 1005 and approved by HR, with a fix in the phone's own time zone. */
    @Before
    public void setUp() {
        AppRun.online();
        AppRun.locationInPhoneTimeZone();
        AppRun.register(EMP, "ESCO-2277-HN", true);
    }

    @Test
    public void lunchOutThenInFromTheHomeMenuShowsInTheDaysLog() throws Exception {
        // The employee times in first, so the lunch is recorded against a timed-in day.
        TimeIn in = Robolectric.buildActivity(TimeIn.class).setup().get();
        ((EditText) in.findViewById(R.id.etTimeoutID)).setText(EMP);
        in.findViewById(R.id.btnTimeOutSubmit).performClick();
        AppRun.waitForToast("Check In Successfull!");
        // A successful time-in opens the home, and its Lunch button opens the lunch screen.
        AppRun.next(HomeLoggedInSuccess.class).findViewById(R.id.LunchBtn).performClick();
        LunchInOutActivity lunch = AppRun.next(LunchInOutActivity.class);
        // Before any lunch, the status reads true.
        assertTrue(notOutForLunch());

        ((EditText) lunch.findViewById(R.id.etTimeinIDLunch)).setText(EMP);
        lunch.findViewById(R.id.btnTimeInSubmitLunch).performClick();
        // The lunch screen's toast reads "Check in" with a lowercase i, unlike the time-in
        // screen's "Check In".
        AppRun.waitForToast("Check in Successfull!");
        AppRun.next(HomeLoggedInSuccess.class);
        // The first submit records lunch out, so the status turns false.
        assertFalse(notOutForLunch());
        // The same lunch screen is submitted again with the ID still in its field, which records
        // lunch in.
        lunch.findViewById(R.id.btnTimeInSubmitLunch).performClick();
        AppRun.waitFor("the lunch in", LunchTest::notOutForLunch);

        // Both lunch times must now be set in the last, that is today's, Attendance row.
        JSONArray days = new JSONObject(AppRun.server("http://hcm-portal.example/json_view_logs.php", "emp_id", EMP))
                .getJSONArray("Attendance");
        JSONObject today = days.getJSONObject(days.length() - 1);
        assertFalse(today.getString("Out for Lunch").isEmpty());
        assertFalse(today.getString("In from Lunch").isEmpty());
    }

    @Test
    public void lunchWantsAKnownEmployeeId() {
        // Opened directly, with no time-in, to check ID validation alone.
        LunchInOutActivity lunch = Robolectric.buildActivity(LunchInOutActivity.class).setup().get();
        EditText id = lunch.findViewById(R.id.etTimeinIDLunch);
        lunch.findViewById(R.id.btnTimeInSubmitLunch).performClick();
        // The error is set on the ID field, not shown as a toast.
        AppRun.waitFor("the empty ID flagged", () -> id.getError() != null);
        assertEquals("Please enter a valid Employee ID", id.getError().toString());

        id.setText("9999");
        lunch.findViewById(R.id.btnTimeInSubmitLunch).performClick();
        AppRun.waitForToast("Employee ID does not exist in database");
        // An unknown ID opens no screen.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        // The session still belongs to EMP and remains logged out after the failed lookup.
        assertEquals(EMP, new SessionManager(lunch).emp_id());
        assertFalse(new SessionManager(lunch).isLoggedIn());
    }

    @Test
    public void anotherEmployeesLunchGoesByTheirOwnStatus() {
        // Records a time-in for 1001 straight through the sync endpoint, with this phone's
        // Firebase instance ID and an empty time zone, so 1001 is timed in without going through
        // the app.
        AppRun.server("http://hcm-portal.example/sync_log_dev_android.php", "json", "[{\"emp_id\":\"1001\",\"action\":\"In\","
                + "\"dev_id\":\"" + FirebaseInstanceId.getInstance().getId() + "\",\"time_zone\":\"\"}]");
        assertTrue(notOutForLunch("1001"));
        LunchInOutActivity lunch = Robolectric.buildActivity(LunchInOutActivity.class).setup().get();
        ((EditText) lunch.findViewById(R.id.etTimeinIDLunch)).setText("1001");
        lunch.findViewById(R.id.btnTimeInSubmitLunch).performClick();
        AppRun.waitForToast("Check in Successfull!");
        // 1001 is now out for lunch by their own record, while the phone's session still belongs
        // to EMP.
        assertFalse(notOutForLunch("1001"));
    }

    @Test
    public void withTheServerDownTheLunchScreenSaysSo() {
        AppRun.companyServerDown(() -> {
            // Built inside the block so the screen's start-up request fails.
            LunchInOutActivity lunch = Robolectric.buildActivity(LunchInOutActivity.class).setup().get();
            AppRun.waitForToast("Failed to communicate to server.\nPlease check your internet connection");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ((EditText) lunch.findViewById(R.id.etTimeinIDLunch)).setText(EMP);
            lunch.findViewById(R.id.btnTimeInSubmitLunch).performClick();
            // A submit with the server down must also close its dialog.
            AppRun.waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        });
        // Neither failure changed the session's employee ID.
        assertEquals(EMP, new SessionManager(AppRun.app()).emp_id());
    }

    private static boolean notOutForLunch() {
        return notOutForLunch(EMP);
    }

    /** The stand-in's lunch status: true unless the employee is out for lunch (or not timed in). */
    private static boolean notOutForLunch(String empId) {
        try {
            // Reads "action" from the lunch status check; JSON failures become AssertionError, so
            // callers need no throws clause.
            return new JSONObject(AppRun.server("http://hcm-portal.example/check_if_loggedin_lunch.php", "id", empId)).getBoolean("action");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
