package com.ixroria.esco.checkinout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would under Robolectric: with the server stand-in up, a phone that is
 * online or not, a location fix, and the screens that the app starts.
 */
public final class AppRun {

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in and lets the app's internet check see it, as the splash screen does. */
    public static void online() {
        StandInServer.start();
        final AppStatus status = AppStatus.getInstance(app());
        status.isOnline();
        waitFor("the internet check", () -> status.hasInternetAccess);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Automatic date and time on, as the time log tab asks. */
    public static void autoTime() {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /** Location granted and the GPS provider on with a fix there. */
    public static void location(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Registers the phone to that employee on the registration screen; HR approves it when asked. */
    public static ActivityController<MainActivity> register(String empId, String serial, boolean approved) {
        online();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) main.get().findViewById(R.id.etEmpID)).setText(empId);
        ((EditText) main.get().findViewById(R.id.etSN)).setText(serial);
        main.get().findViewById(R.id.btnRegister).performClick();
        waitFor("the registration", () -> new SessionManager(app()).isRegistered());
        if (approved) {
            assertEquals("1", server("http://hcm-portal.example/hr/approve_device.php", "id", empId));
        }
        return main;
    }

    /**
     * A fix at a longitude in the phone's own time zone (15 degrees an hour), so the stand-in, which
     * dates an undated log by the zone of its location, dates it as the phone does.
     */
    public static void locationInPhoneTimeZone() {
        location(14.6, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 240000.0 + 0.5);
    }

    /** Runs the main thread's queued work until the condition holds; the app's requests answer there. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with that text. */
    public static void waitForToast(final String text) {
        waitFor("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    /** Waits until the app starts that screen, then opens it with the intent the app gave. */
    public static <T extends Activity> T next(Class<T> screen) {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /**
     * Runs a step on a network that is up but lets no request of that scheme ("http" or "https")
     * reach a host other than those listed ("a|b"): the JVM's proxy for it is a closed local port.
     */
    public static void unreachable(String scheme, String exceptHosts, Runnable step) {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty(scheme + ".proxyHost", "127.0.0.1");
        System.setProperty(scheme + ".proxyPort", String.valueOf(closedPort));
        System.setProperty("http.nonProxyHosts", exceptHosts);
        try {
            step.run();
        } finally {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /** The company's server is down; the internet check and Google's time zone service answer. */
    public static void companyServerDown(Runnable step) {
        unreachable("https", "maps.googleapis.com", step);
    }

    /** Plain http reaches only the internet check, as on a network where it could be read or altered. */
    public static void plainHttpBlocked(Runnable step) {
        unreachable("http", "clients3.google.com", step);
    }

    /** HR's side and reads of the server stand-in's state: a form POST, its answer as text. */
    public static String server(String url, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on a screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
