/*
 * Robolectric tests for MainActivity's device registration: submitting an employee ID and serial,
 * the checks run when the screen opens, and behaviour offline or on a connectivity change. open
 * builds a new MainActivity each time, so each call reruns the start-up check against the server
 * or the offline path. Outcomes are read from the screen (the form layout lr, the home tabs and
 * toasts), from SessionManager's stored state and from the server's device-check answer.
 */
package com.ixroria.esco.checkinout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ixroria.esco.checkinout.HomeFragments.TimeLogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Toast shown after a successful registration; the device still needs HR approval.
     */
    private static final String REGISTERED = "Device Registration Success! \nPlease contact your HR for approval of your device.";
    /**
     * Device-check endpoint, queried by employee ID.
     */
    private static final String CHECK_DEVICE = "http://hcm-portal.example/check_dev_registration.php";

    @Test
    public void registeringWithEmployeeIdAndSerialOpensTheHomeTabs() {
        AppRun.online();
        MainActivity main = open();
        // Registration runs with plain HTTP blocked and must still show the success toast.
        AppRun.plainHttpBlocked(() -> {
            register(main, "2001", "ORIX-1540-QD");
            AppRun.waitForToast(REGISTERED);
        });
        AppRun.waitFor("the home tabs", () -> main.findViewById(R.id.tabs) != null);
        // Once the home tabs show, the registration form lr is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lr).getVisibility());
        assertTrue(new SessionManager(main).isRegistered());
        // The server now holds the device as unapproved, under company 22.
        assertEquals("{\"approved\":false,\"company_id\":\"22\"}",
                AppRun.server(CHECK_DEVICE, "id", "2001"));
    }

    @Test
    public void registeringFlagsEmptyFieldsAndRejectsAnotherEmployeesSerial() {
        AppRun.online();
        MainActivity main = open();
        EditText id = main.findViewById(R.id.etEmpID);
        EditText serial = main.findViewById(R.id.etSN);
        // With only the serial empty, the serial alone is flagged.
        register(main, "1001", "");
        assertNull(id.getError());
        assertEquals("Please enter a valid serial number", String.valueOf(serial.getError()));
        // With both fields empty, the ID field gets the error.
        register(main, "", "");
        assertEquals("Please enter a valid Employee ID", String.valueOf(id.getError()));

        // A serial the server does not pair with 1001 is refused; the form stays visible and
        // nothing is stored locally.
        register(main, "1001", "ORIX-1540-QD");
        AppRun.waitForToast("Please Enter a valid Employee ID/Serial Key");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lr).getVisibility());
        assertFalse(new SessionManager(main).isRegistered());
        // The server still has no device for 1001 and answers "0".
        assertEquals("0", AppRun.server(CHECK_DEVICE, "id", "1001"));
    }

    @Test
    public void openingTheScreenShowsTheHomeTabsOnlyOnceHrApprovesTheDevice() {
        AppRun.online();
        register(open(), "2002", "ORIX-2688-VM");
        AppRun.waitForToast(REGISTERED);

        // Reopening before approval shows the pending toast and no tabs.
        MainActivity pending = open();
        AppRun.waitForToast("Your device is not yet verified by your HR.");
        assertNull(pending.findViewById(R.id.tabs));
        // The company ID is stored only after approval.
        assertNull(new SessionManager(pending).getCompanyID());

        assertEquals("1", AppRun.server("http://hcm-portal.example/hr/approve_device.php", "id", "2002"));
        MainActivity approved = open();
        AppRun.waitForToast("Device Successfully Verified.");
        AppRun.waitFor("the home tabs", () -> approved.findViewById(R.id.tabs) != null);
        assertEquals(View.INVISIBLE, approved.findViewById(R.id.lr).getVisibility());
        // The stored company ID matches the company_id the server returned for the device.
        assertEquals("22", new SessionManager(approved).getCompanyID());
    }

    @Test
    public void openingWithTheServerDownSaysSoAndLetsTheScreenBeUsed() {
        AppRun.online();
        // A session for 2002 exists, so opening the screen runs the device check, which fails
        // here.
        new SessionManager(AppRun.app()).createLoginSession("2002");
        AppRun.companyServerDown(() -> {
            open();
            AppRun.waitForToast("Failed to communicate to server.\nPlease check your internet connection");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openingForgetsARegistrationTheServerDoesNotKnow() {
        AppRun.online();
        new SessionManager(AppRun.app()).createLoginSession("1001");
        open();
        AppRun.waitForToast("Your device is not yet registered");
        assertFalse(new SessionManager(AppRun.app()).isRegistered());
    }

    @Test
    public void offlineTheScreenAsksForRegistrationOrOffersTheTimeLogScreen() {
        // Offline with no stored company ID, the screen asks for registration and keeps the button
        // usable.
        AppRun.offline();
        MainActivity unregistered = open();
        assertTrue(ShadowToast.showedToast("Please register this device to use the application."));
        assertTrue(unregistered.findViewById(R.id.btnRegister).isEnabled());

        // A stored company ID marks the phone as registered, so offline the button is disabled and
        // the time log popup is offered.
        new SessionManager(AppRun.app()).setCompanyID("22");
        MainActivity main = open();
        assertFalse(main.findViewById(R.id.btnRegister).isEnabled());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(AppRun.visibleTexts(popup.getWindow().getDecorView()).toString().contains("There is no internet connection."));
        ((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity2) instanceof TimeLogFragment);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lr).getVisibility());
    }

    @Test
    public void aConnectivityChangeRestartsTheRegistrationScreen() {
        AppRun.offline();
        // The controller is kept so the old activity can be destroyed afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A connectivity change starts a new MainActivity and finishes the current one.
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.next(MainActivity.class);
        assertTrue(main.get().isFinishing());
        main.destroy();
        // After the old activity is destroyed, exactly one receiver for INTERNET_LOST is still
        // registered.
        assertEquals(1, shadowOf(AppRun.app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("INTERNET_LOST")).count());
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fills in both fields and presses Register; an empty string leaves a field blank.
     */
    private static void register(MainActivity main, String id, String serial) {
        ((EditText) main.findViewById(R.id.etEmpID)).setText(id);
        ((EditText) main.findViewById(R.id.etSN)).setText(serial);
        main.findViewById(R.id.btnRegister).performClick();
    }
}
