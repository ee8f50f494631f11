/*
 * Two Robolectric tests start the app from the package manager's launch intent, check that it
 * resolves to SplashScreen, and then wait through AppRun until MainActivity opens, once online and
 * once offline. Online, the token SessionManager keeps must equal the token FirebaseInstanceId
 * reports, and the registration screen must show Register text.
 */
package com.ixroria.esco.checkinout;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theSplashChecksTheInternetKeepsTheTokenAndOpensRegistration() {
        AppRun.online();
        launch();
        MainActivity main = AppRun.next(MainActivity.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new SessionManager(main).getToken());
        assertTrue(AppRun.visibleTexts(main.findViewById(R.id.lr)).contains("Register"));
    }

    @Test
    public void offlineTheSplashStillOpensRegistration() {
        AppRun.offline();
        launch();
        MainActivity main = AppRun.next(MainActivity.class);
        assertTrue(main.findViewById(R.id.btnRegister).isEnabled());
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    private static void launch() {
        Intent launcher = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        // Fails before any activity is built if the manifest's launcher entry names any class
        // other than SplashScreen.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, launcher).setup();
    }
}
