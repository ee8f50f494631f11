/*
 * Drives leave filing end to end against the local test server, both from the home tabs after
 * registration and from the logged-in home's file-leave screen. Dates are set through the
 * DateDialog each date field opens, and the leave type through the spinner. What was posted is
 * read back by reflection from the list of leaves the server keeps. The tests check the posted
 * fields, the cleared form, the required-field errors and toasts, and that nothing is posted while
 * offline.
 */
package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixroria.esco.checkinout.Dialog.DateDialog;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess_FileLeave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveFilingTest {

    @Test
    public void aFilledLeaveFromTheTabIsPostedAndTheFormCleared() {
        // leaveTab registers the device online and leaves the LEAVE FILING tab showing.
        MainActivity main = leaveTab();
        pickDate(main, R.id.flFrom, 2026, 11, 2);
        pickDate(main, R.id.flTo, 2026, 11, 3);
        assertEquals("2026-11-02", field(main, R.id.flFrom).getText().toString());
        assertEquals("2026-11-03", field(main, R.id.flTo).getText().toString());
        field(main, R.id.flNoOfDays).setText("2");
        choose(main.findViewById(R.id.flSP), "Vacation Leave");
        field(main, R.id.flReason).setText("Family trip");
        // Counted before submitting so the new entry is the one at index before, whatever other
        // tests have left on the server.
        int before = leaves().size();
        main.findViewById(R.id.btnSubmitLeave).performClick();
        AppRun.waitForToast("Leave filing Successfull!\nPlease wait for the approval of your HR");
        assertEquals(before + 1, leaves().size());
        Map<String, String> expected = new HashMap<>();
        expected.put("emp_id", "2005");
        // The app is expected to stamp date_filed with today's date as yyyy-MM-dd.
        expected.put("date_filed", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        expected.put("no_days", "2");
        expected.put("from_date", "2026-11-02");
        expected.put("to_date", "2026-11-03");
        expected.put("type_leave", "Vacation Leave");
        expected.put("reason", "Family trip");
        // Copied into a HashMap so the comparison checks only keys and values, whatever map type
        // the server keeps.
        assertEquals(expected, new HashMap<>(leaves().get(before)));
        for (int id : new int[]{R.id.flNoOfDays, R.id.flFrom, R.id.flTo, R.id.flReason}) {
            assertEquals("", field(main, id).getText().toString());
        }
    }

    @Test
    public void aLeaveMissingFieldsOrOfflineIsNotPosted() {
        MainActivity main = leaveTab();
        int before = leaves().size();
        // Submitting the empty form flags all four text fields as required.
        main.findViewById(R.id.btnSubmitLeave).performClick();
        for (int id : new int[]{R.id.flNoOfDays, R.id.flFrom, R.id.flTo, R.id.flReason}) {
            assertEquals("This field is required", String.valueOf(field(main, id).getError()));
        }
        pickDate(main, R.id.flFrom, 2026, 11, 16);
        pickDate(main, R.id.flTo, 2026, 11, 16);
        field(main, R.id.flNoOfDays).setText("1");
        field(main, R.id.flReason).setText("Check-up");
        // With every text field filled but no leave type chosen, the form still refuses and shows
        // a toast.
        main.findViewById(R.id.btnSubmitLeave).performClick();
        AppRun.waitForToast("Please fill up the required fields");

        choose(main.findViewById(R.id.flSP), "Sick Leave");
        // Now the form is complete, so only the phone being offline blocks it.
        AppRun.offline();
        main.findViewById(R.id.btnSubmitLeave).performClick();
        AppRun.waitForToast("Unable to file leave, Please check your internet connection.");
        // Idles the main thread so pending work finishes before checking that nothing was posted
        // and that the latest dialog is closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, leaves().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLeaveFiledWhenLoggedInReturnsToTheLoggedInHomeAndOfflineIsNotPosted() {
        AppRun.online();
        // Registers and approves the device directly on the server, then creates a login session,
        // so the logged-in home opens without going through registration.
        AppRun.server("http://hcm-portal.example/json_firstregister.php", "emp_id", "2005", "serial", "ORIX-5078-JC",
                "dev_token", "t", "dev_id", FirebaseInstanceId.getInstance().getId(), "dev_type", "android");
        AppRun.server("http://hcm-portal.example/hr/approve_device.php", "id", "2005");
        new SessionManager(AppRun.app()).createLoginSession("2005");
        HomeLoggedInSuccess home = Robolectric.buildActivity(HomeLoggedInSuccess.class).setup().get();
        AppRun.waitFor("the floating menu", () -> home.findViewById(R.id.floatingMenu).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.fileLeaveBtn).performClick();
        HomeLoggedInSuccess_FileLeave form = AppRun.next(HomeLoggedInSuccess_FileLeave.class);
        pickDate(form, R.id.hlflFrom, 2026, 11, 9);
        pickDate(form, R.id.hlflTo, 2026, 11, 11);
        field(form, R.id.hlflNoOfDays).setText("3");
        choose(form.findViewById(R.id.hlflSP), "Emergency Leave");
        field(form, R.id.hlflReason).setText("Typhoon");
        int before = leaves().size();
        // Plain http is blocked here, so the filing can only succeed if the form's request avoids
        // plain http.
        AppRun.plainHttpBlocked(() -> {
            form.findViewById(R.id.hlbtnSubmitLeave).performClick();
            AppRun.waitForToast("Leave filing Successfull!\nPlease wait for the approval of your HR");
        });
        // A successful filing returns to the logged-in home screen.
        AppRun.next(HomeLoggedInSuccess.class);
        Map<String, String> kept = leaves().get(before);
        assertEquals(Arrays.asList("2005", "2026-11-09", "2026-11-11", "3", "Emergency Leave", "Typhoon"),
                Arrays.asList(kept.get("emp_id"), kept.get("from_date"), kept.get("to_date"), kept.get("no_days"),
                        kept.get("type_leave"), kept.get("reason")));

        // The same form is submitted again after going offline; the failure toast shows and the
        // count stays one above before.
        AppRun.offline();
        form.findViewById(R.id.hlbtnSubmitLeave).performClick();
        AppRun.waitForToast("Unable to file leave, Please check your internet connection.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 1, leaves().size());
    }

    /**
     * Registers the same employee and serial on each call through the registration screen, and
     * waits for the three tabs before selecting LEAVE FILING.
     */
    private MainActivity leaveTab() {
        AppRun.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        field(main, R.id.etEmpID).setText("2005");
        field(main, R.id.etSN).setText("ORIX-5078-JC");
        main.findViewById(R.id.btnRegister).performClick();
        AppRun.waitFor("the home tabs", () -> {
            TabLayout tabs = main.findViewById(R.id.tabs);
            return tabs != null && tabs.getTabCount() == 3;
        });
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        AppRun.waitFor("the leave form", () -> main.findViewById(R.id.flFrom) != null);
        return main;
    }

    /** Taps the date field and picks that day in the DateDialog it opens. */
    private static void pickDate(Activity screen, int fieldId, int year, int month, int day) {
        screen.findViewById(fieldId).performClick();
        DateDialog[] shown = new DateDialog[1];
        // The dialog shows only after the fragment transaction runs on the main thread, which
        // waitFor idles, hence the wait.
        AppRun.waitFor("the date picker", () ->
                (shown[0] = (DateDialog) screen.getFragmentManager().findFragmentByTag("datePicker")) != null
                        && shown[0].getDialog() != null && shown[0].getDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) shown[0].getDialog();
        // updateDate takes a 0-based month while callers pass it 1-based, so 11 becomes 10, which
        // DateDialog writes back as "11".
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the fragment to be removed so the next pickDate doesn't find this one under
        // the same tag.
        AppRun.waitFor("the date picker to close", () -> screen.getFragmentManager().findFragmentByTag("datePicker") == null);
    }

    /** Picks that entry of the leave types, as a tap in the spinner's list does. */
    private static void choose(Spinner spinner, String type) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(type)) {
                // Selects without animation, then idles the main looper so any selection callback
                // queued there runs before the test goes on.
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no leave type " + type);
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** The leaves the stand-in keeps. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> leaves() {
        try {
            // leaves is a private static field of the server class, so it is read by reflection.
            Field kept = StandInServer.class.getDeclaredField("leaves");
            kept.setAccessible(true);
            // Copies the list while holding the class's lock, so the test reads a snapshot while
            // the server may keep adding to its own list.
            synchronized (StandInServer.class) {
                return new ArrayList<>((List<Map<String, String>>) kept.get(null));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
