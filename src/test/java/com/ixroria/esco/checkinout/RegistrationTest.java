package com.ixroria.esco.checkinout;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void registeringWithEmployeeIdAndSerialOpensTheHomeTabs() {
        AppRun.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etEmpID)).setText("2001");
        ((EditText) main.findViewById(R.id.etSN)).setText("ORIX-1540-QD");
        main.findViewById(R.id.btnRegister).performClick();

        AppRun.waitForToast("Device Registration Success! \nPlease contact your HR for approval of your device.");
        AppRun.waitFor("the home tabs", () -> main.findViewById(R.id.tabs) != null);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lr).getVisibility());
        assertTrue(new SessionManager(main).isRegistered());
        assertEquals("{\"approved\":false,\"company_id\":\"22\"}",
                AppRun.server("http://hcm-portal.example/check_dev_registration.php", "id", "2001"));
    }
}
