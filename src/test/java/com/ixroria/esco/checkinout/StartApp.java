package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: with the server stand-in up, launches SplashScreen as
 * the launcher does, follows the screens it opens and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("== SplashScreen");
        // Follows each screen the app opens until none opens for five seconds after the splash.
        long quietSince = System.currentTimeMillis();
        while (screen instanceof SplashScreen || System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("== " + type.getSimpleName());
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        for (String text : AppRun.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
