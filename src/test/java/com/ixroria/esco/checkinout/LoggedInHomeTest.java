/*
 * Robolectric tests for the screen an employee reaches after timing in: what it shows once the
 * server verifies the device, checking out from its floating menu when that works, when there is
 * no location and when the request fails partway, and Back on the screen. Most tests start from
 * timedInHome, which registers and times in 1004 and returns the opened home, then wait for the
 * floating menu before pressing anything on it. Server-side state is read back through
 * AppRun.server, so a test can compare the timed-in status before and after an action. Every
 * check-out first confirms a dialog; checkOut then drains the main looper, while startCheckOut
 * stops once the next dialog replaces the confirmation, so a test can break the network or
 * location while the request is under way.
 */
package com.ixroria.esco.checkinout;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-15: the logged-in home, checking out from its floating menu, and Back on it. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInHomeTest {
    /**
     * Employee that timedInHome registers and times in; timedIn and the log lookup query the
     * server with the same ID.
     */
    private static final String EMP = "1004";
    /**
     * Toast the home shows whenever it cannot reach the company server.
     */
    private static final String FAILED = "Failed to communicate to server.\nPlease check your internet connection";

    /**
     * Each test starts online with a location fix inside the phone's own time zone, so a check-out
     * has a place to send unless the test changes that.
     */
    @Before
    public void setUp() {
        AppRun.online();
        AppRun.locationInPhoneTimeZone();
    }

    @Test
    public void homeVerifiesTheDeviceThenShowsBalancesCalendarAndMenu() throws Exception {
        HomeLoggedInSuccess home = timedInHome();
        waitForMenu(home);
        // The balances arrive after start-up, so the test waits for SL; AL is then checked with no
        // wait of its own.
        AppRun.waitFor("the balances", () -> "6".equals(text(home, R.id.txtSL)));
        assertEquals("8", text(home, R.id.txtAL));
        assertEquals(EMP, text(home, R.id.txtemp_id));
        // Today's event holds the day's row in the order LogPerDayClicked reads it.
        JSONArray days = new JSONObject(AppRun.server("http://hcm-portal.example/json_view_logs.php", "emp_id", EMP))
                .getJSONArray("Attendance");
        // The last entry of the Attendance array is taken to be today's row.
        JSONObject today = days.getJSONObject(days.length() - 1);
        StringBuilder row = new StringBuilder();
        // Keys are joined with commas in this fixed order. An empty field still keeps its comma,
        // so a day with no lunch yet ends in ",,".
        for (String key : new String[]{"Date", "Attendance In", "Attendance Out", "Latitude", "Longitude", "Out for Lunch", "In from Lunch"}) {
            // Only the first key gets no leading comma, because the builder is still empty at that
            // point.
            row.append(row.length() == 0 ? "" : ",").append(today.getString(key));
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The row's yyyy-MM-dd date is parsed so the calendar is asked for the events on that day.
        List<Event> events = ((CompactCalendarView) home.findViewById(R.id.compactcalendar_view))
                .getEvents(day.parse(today.getString("Date")));
        // Exactly one event is expected, so the home must not add the same day twice.
        assertEquals(1, events.size());
        assertEquals(row.toString(), events.get(0).getData());
        // The title shows the month and year of today's row; a row dated in March gives "March"
        // followed by its year.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(day.parse(today.getString("Date"))), text(home, R.id.txttitle));
    }

    @Test
    public void checkingOutFromTheMenuPostsTheOutAndLogsOutToTheHomeTabs() {
        HomeLoggedInSuccess home = timedInHome();
        // Checked first so that the false result below shows that the check-out changed the
        // server's status.
        assertTrue(timedIn());
        waitForMenu(home);
        checkOut(home);
        AppRun.waitForToast("Check Out Successfull!");
        assertFalse(timedIn());
        // A check-out also ends the local login session, not only the server's timed-in status.
        assertFalse(new SessionManager(home).isLoggedIn());
        AppRun.waitFor("the home tabs", () -> home.findViewById(R.id.activity2).findViewById(R.id.tabs) != null);
    }

    @Test
    public void checkingOutWithoutALocationPostsNothing() {
        HomeLoggedInSuccess home = timedInHome();
        waitForMenu(home);
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // With no last known GPS fix, the first attempt stops at the location toast.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        checkOut(home);
        AppRun.waitForToast("Couldn't get location, Please try again.");

        // With both providers off, the second attempt shows the GPS settings prompt instead.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        checkOut(home);
        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS settings", shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the settings activity is started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(AppRun.app()).getNextStartedActivity().getAction());
        // Neither attempt checked out, so both the server status and the session are unchanged.
        assertTrue(timedIn());
        assertTrue(new SessionManager(home).isLoggedIn());
    }

    @Test
    public void aCheckOutThatCannotGoOnClosesItsDialog() {
        HomeLoggedInSuccess home = timedInHome();
        waitForMenu(home);
        AppRun.unreachable("https", "", () -> checkOutFails(home, FAILED));   // no time zone
        AppRun.companyServerDown(() -> checkOutFails(home, FAILED));   // no In/Out answer
        // A latitude of 95 is outside the valid range of -90 to 90.
        AppRun.location(95, 121);   // no time zone for this place
        // In this case the toast is the location message, not FAILED.
        checkOutFails(home, "Couldn't get location, Please try again.");

        // Location goes off, then its permission, while the time zone is looked up.
        AppRun.locationInPhoneTimeZone();
        // The request dialog is showing but no answer has come back, so the providers can be
        // switched off mid-lookup.
        Dialog checking = startCheckOut(home);
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppRun.waitFor("the GPS settings", () -> "GPS settings".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The request dialog must be closed once the GPS settings prompt takes over.
        assertFalse(checking.isShowing());

        // GPS is turned back on so this attempt gets past the disabled-provider case; only the
        // permission loss then interrupts it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Dialog checkingAgain = startCheckOut(home);
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppRun.waitFor("the dialog to close", () -> !checkingAgain.isShowing());
        // Neither interrupted attempt checked the employee out.
        assertTrue(timedIn());
    }

    @Test
    public void withTheServerDownTheHomeSaysSo() {
        // The device is registered and approved and a session is created directly, without timing
        // in.
        AppRun.register(EMP, "ESCO-8830-MB", true);
        new SessionManager(AppRun.app()).createLoginSession(EMP);
        AppRun.companyServerDown(() -> {
            // The home is built inside the block so its start-up requests fail.
            Robolectric.buildActivity(HomeLoggedInSuccess.class).setup();
            AppRun.waitForToast(FAILED);
            AppRun.waitForToast("PLEASE CHECK YOUR INTERNET CONNECTION");
        });
        // Once the failure is shown, the latest dialog must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnTheHomeLogsOutToTheHomeTabs() {
        HomeLoggedInSuccess home = timedInHome();
        home.onBackPressed();
        AppRun.waitFor("the home tabs", () -> home.findViewById(R.id.activity2).findViewById(R.id.tabs) != null);
        // Back ends the login session but keeps the device's registration.
        assertFalse(new SessionManager(home).isLoggedIn());
        assertTrue(new SessionManager(home).isRegistered());
    }

    @Test
    public void theMenuStaysHiddenUntilTheDeviceIsVerified() {
        AppRun.register("1005", "ESCO-2277-HN", false);   // pending HR's approval
        // Each home's menu is kept and its visibility is checked only at the end, after all three
        // cases have run.
        View pending = Robolectric.buildActivity(HomeLoggedInSuccess.class).setup().get().findViewById(R.id.floatingMenu);
        AppRun.waitForToast("Your device has been deactivated, please contact your HR for activation.");

        new SessionManager(AppRun.app()).createLoginSession("2006");   // no device on the server
        View unknown = Robolectric.buildActivity(HomeLoggedInSuccess.class).setup().get().findViewById(R.id.floatingMenu);
        AppRun.waitForToast("Your device is not yet registered");
        // A device the server does not know is no longer treated as registered locally.
        assertFalse(new SessionManager(AppRun.app()).isRegistered());

        AppRun.offline();
        View offline = Robolectric.buildActivity(HomeLoggedInSuccess.class).setup().get().findViewById(R.id.floatingMenu);
        // Offline, the toast is checked at once with showedToast rather than waited for.
        assertTrue(ShadowToast.showedToast("Failed to communicate to server.\nPlease check your internet connection"));
        // The menu stays INVISIBLE in all three cases: pending approval, unknown device and
        // offline.
        for (View menu : new View[]{pending, unknown, offline}) {
            assertEquals(View.INVISIBLE, menu.getVisibility());
        }
    }

    /** Registers the phone to 1004 through MainActivity, has HR approve it, and times in, which opens the logged-in home. */
    private static HomeLoggedInSuccess timedInHome() {
        AppRun.register(EMP, "ESCO-8830-MB", true);
        TimeIn in = Robolectric.buildActivity(TimeIn.class).setup().get();
        ((EditText) in.findViewById(R.id.etTimeoutID)).setText(EMP);
        in.findViewById(R.id.btnTimeOutSubmit).performClick();
        AppRun.waitForToast("Check In Successfull!");
        // Returns the home that the successful time-in started.
        return AppRun.next(HomeLoggedInSuccess.class);
    }

    /**
     * The menu becomes visible only after the device is verified, so tests wait here before
     * pressing anything on it.
     */
    private static void waitForMenu(HomeLoggedInSuccess home) {
        AppRun.waitFor("the floating menu", () -> home.findViewById(R.id.floatingMenu).getVisibility() == View.VISIBLE);
    }

    /**
     * Starts a check-out, waits for the given message and checks that the request dialog closed.
     * The toasts are reset afterwards so the next call cannot match an earlier identical toast.
     */
    private static void checkOutFails(HomeLoggedInSuccess home, String message) {
        Dialog checking = startCheckOut(home);
        AppRun.waitForToast(message);
        assertFalse(checking.isShowing());
        ShadowToast.reset();
    }

    /** Confirms a check-out and runs the main thread only until its dialog shows, before any answer. */
    private static Dialog startCheckOut(HomeLoggedInSuccess home) {
        home.findViewById(R.id.checkOutBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one main-looper task at a time, because idling the looper could let the request
        // finish before the test acts; the loop only ends once another dialog replaces the
        // confirmation.
        while (ShadowDialog.getLatestDialog() == confirm) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms a check-out and idles the main looper so everything queued, including the answer,
     * runs before the test goes on.
     */
    private static void checkOut(HomeLoggedInSuccess home) {
        home.findViewById(R.id.checkOutBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads "action" from the server's timed-in check for EMP. JSON failures become
     * AssertionError, so callers need no throws clause.
     */
    private static boolean timedIn() {
        try {
            return new JSONObject(AppRun.server("http://hcm-portal.example/check_if_loggedin.php", "id", EMP)).getBoolean("action");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(HomeLoggedInSuccess home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
