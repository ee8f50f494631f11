package com.ixroria.esco.checkinout;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixroria.esco.checkinout.Dao.TimeLog;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeIn;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeOut;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeLogTest {

    /** Job 5: company 11 is asked for remarks; Cancel and an empty Submit store "n/a", typed text is kept; each opens Time In. */
    @Test
    public void companyElevenRemarksDialogOpensTimeIn() {
        // The next test shows both buttons refuse while automatic time is off, so each logging
        // test turns it on first.
        AppRun.autoTime();
        MainActivity main = home("1002", "ESCO-7395-PL", true).get();
        // Each row is the text typed into the remarks field, the button pressed, and the remarks
        // SessionManager should then hold.
        String[][] steps = {{"", "cancel", "n/a"}, {"Site visit", "submit", "Site visit"}, {"", "submit", "n/a"}};
        for (String[] step : steps) {
            main.findViewById(R.id.btnTimein).performClick();
            AlertDialog remarks = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) remarks.findViewById(R.id.etComments)).setText(step[0]);
            // Cancel maps to the negative button and submit to the positive one.
            remarks.getButton(step[1].equals("cancel") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            // started() consumes the started intent it returns, so each loop pass reads the start
            // caused by its own click.
            assertEquals(TimeIn.class.getName(), started().getComponent().getClassName());
            assertEquals(step[2], new SessionManager(main).getRemarks());
        }
    }

    /** Job 5: automatic time off, then a device without a company id, stop both buttons with their messages. */
    @Test
    public void timeLogTabNeedsAutomaticTimeAndAnApprovedDevice() {
        MainActivity main = home("2004", "ORIX-4402-ZA", false).get();
        // Turns AUTO_TIME off through the activity's content resolver. The unapproved device then
        // gets the time message, so the time check comes first.
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        for (int button : new int[]{R.id.btnTimein, R.id.btnTimeOut}) {
            // Clears earlier toasts so each assertion sees only the toast from that click.
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertEquals("Please turn on the Automatic date & time and Automatic time zone on your phone under the settings.",
                    ShadowToast.getTextOfLatestToast());
        }
        AppRun.autoTime();
        for (int button : new int[]{R.id.btnTimein, R.id.btnTimeOut}) {
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertEquals("Device not yet approved, Please Contact HR/Admin!", ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal started a screen, and no unsynced badge is shown.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badge_holder).getVisibility());
    }

    /** Job 6: Time In flags an empty ID, then posts "In" to the server and opens the logged-in home. */
    @Test
    public void timeInPostsAnInLogAndOpensTheLoggedInHome() throws Exception {
        AppRun.autoTime();
        // The location is given as latitude then longitude, and the server's row must return both
        // as the same strings.
        AppRun.location(14.6, 121.05);
        MainActivity main = home("1002", "ESCO-7395-PL", true).get();
        main.findViewById(R.id.btnTimein).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimeIn timeIn = AppRun.next(TimeIn.class);
        EditText id = timeIn.findViewById(R.id.etTimeoutID);
        // Submitting with the ID field empty sets an error on the field, checked below, rather
        // than posting.
        timeIn.findViewById(R.id.btnTimeOutSubmit).performClick();
        AppRun.waitFor("the empty ID flagged", () -> id.getError() != null);
        assertEquals("Please enter a valid Employee ID", id.getError().toString());

        id.setText("1002");
        timeIn.findViewById(R.id.btnTimeOutSubmit).performClick();
        AppRun.waitForToast("Check In Successfull!");
        AppRun.next(HomeLoggedInSuccess.class);
        JSONObject day = today("1002");
        // The in time comes from the device clock, so only its hh:mm:ss shape is checked.
        assertTrue(day.getString("Attendance In").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("14.6", day.getString("Latitude"));
        assertEquals("121.05", day.getString("Longitude"));
    }

    /** Job 7: Time Out posts "Out"; the server shows it on that day's row. */
    @Test
    public void timeOutPostsAnOutLogShownOnTodaysRow() throws Exception {
        AppRun.autoTime();
        AppRun.location(14.6, 121.05);
        MainActivity main = home("2003", "ORIX-3915-WE", true).get();
        main.findViewById(R.id.btnTimeOut).performClick();
        TimeOut timeOut = AppRun.next(TimeOut.class);
        ((EditText) timeOut.findViewById(R.id.etTimeoutID)).setText("2003");
        AppRun.plainHttpBlocked(() -> {
            timeOut.findViewById(R.id.btnTimeOutSubmit).performClick();
            AppRun.waitForToast("Check Out Successfull!");
        });
        AppRun.next(HomeLoggedInSuccess.class);
        assertTrue(today("2003").getString("Attendance Out").matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aTimeOutTheServerCannotAnswerClosesItsDialog() {
        AppRun.online();
        AppRun.location(14.6, 121.05);
        new SessionManager(AppRun.app()).createLoginSession("9999");   // an ID the server does not know
        AppRun.companyServerDown(() -> {
            // TimeOut is built directly from the stored session, without the home screen. With the
            // server down, its setup alone leads to the failure toast.
            Robolectric.buildActivity(TimeOut.class).setup();
            AppRun.waitForToast("Failed to communicate to server.\nPlease check your internet connection");
        });
        // After the failure, the latest dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A fresh TimeOut with the server back up. Submitting without typing an ID leads the
        // server to refuse employee 9999.
        Robolectric.buildActivity(TimeOut.class).setup().get().findViewById(R.id.btnTimeOutSubmit).performClick();
        AppRun.waitForToast("Employee ID does not exist in database");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 6 offline: another ID is refused; the session's own ID, after the popup's OK, is kept as "Not synced" and badged. */
    @Test
    public void timeInOfflineKeepsTheOwnIdsLogOnThePhone() {
        AppRun.autoTime();
        AppRun.location(14.6, 121.05);
        ActivityController<MainActivity> main = home("2004", "ORIX-4402-ZA", true);
        AppRun.offline();
        main.get().findViewById(R.id.btnTimein).performClick();
        TimeIn timeIn = AppRun.next(TimeIn.class);
        EditText id = timeIn.findViewById(R.id.etTimeoutID);
        id.setText("2003");
        timeIn.findViewById(R.id.btnTimeOutSubmit).performClick();
        // Offline, an ID other than the session's own 2004 is refused before any popup appears.
        AppRun.waitForToast("Invalid Employee ID");
        id.setText("2004");
        timeIn.findViewById(R.id.btnTimeOutSubmit).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the popup's message by its prefix among the texts visible in its window.
        assertTrue(AppRun.visibleTexts(popup.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Unable to reach the server.")));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK stores the log and then finishes TimeIn.
        AppRun.waitFor("Time In to close", timeIn::isFinishing);

        List<TimeLog> logs = ((AppController) AppRun.app()).getDaoSession().getTimeLogDao().loadAll();
        assertEquals(1, logs.size());
        TimeLog log = logs.get(0);
        // Joins the stored fields with spaces: company 22, today's date as yyyy-MM-dd, longitude
        // before latitude, this phone's instance id, and Not synced.
        assertEquals("2004 22 In " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 121.05 14.6 "
                        + FirebaseInstanceId.getInstance().getId() + " Not synced",
                String.join(" ", log.getEmp_id(), log.getCompany_id(), log.getAction(), log.getDate(),
                        log.getLongitude(), log.getLatitude(), log.getDev_id(), log.getSyncStatus()));
        // Pauses and resumes the home screen so the badge reflects the stored log.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.badge_holder).getVisibility());
        assertEquals("1", ((TextView) main.get().findViewById(R.id.badger)).getText().toString());
    }

    /** The home tabs of a registered device, verified by HR first when approved is true. */
    private static ActivityController<MainActivity> home(String id, String serial, boolean approved) {
        // When not approved, register's own controller is returned. When approved, a second
        // MainActivity is built, and its setup verifies the device.
        ActivityController<MainActivity> main = AppRun.register(id, serial, approved);
        if (approved) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            AppRun.waitForToast("Device Successfully Verified.");
        }
        MainActivity shown = main.get();
        // Copies the activity into a local so the lambda captures an effectively final value,
        // since main itself is reassigned above.
        AppRun.waitFor("the time log tab", () -> shown.findViewById(R.id.btnTimein) != null);
        return main;
    }

    private static Intent started() {
        // A one-element array lets the polling lambda hand back the intent it found, which it
        // could not do by assigning a local.
        Intent[] next = new Intent[1];
        AppRun.waitFor("a screen to start", () -> (next[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static JSONObject today(String empId) throws Exception {
        // Today's date in the default time zone, formatted the way the server's Date field is
        // compared.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray days = new JSONObject(AppRun.server("http://hcm-portal.example/json_view_logs.php", "emp_id", empId))
                .getJSONArray("Attendance");
        for (int i = 0; i < days.length(); i++) {
            if (days.getJSONObject(i).getString("Date").equals(date)) {
                return days.getJSONObject(i);
            }
        }
        // Fails with the whole attendance array in the message, showing which days the server did
        // have.
        throw new AssertionError("no row for " + date + " in " + days);
    }
}
