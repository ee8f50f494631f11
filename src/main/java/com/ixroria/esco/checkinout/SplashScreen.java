/*
 * Splash screen that plays a fade and a slide animation while a background thread waits before
 * opening MainActivity. The thread samples connectivity once and waits 3.5 s. When online, it
 * reads the Firebase token, waits another 3.5 s and saves a non-null token into the session. Every
 * path starts MainActivity without a transition, and the finally block finishes the splash,
 * including when onDestroy interrupts the wait. The fields declared at the bottom are shared
 * between the UI thread and splashThread.
 */
package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;

public class SplashScreen extends Activity {

    SessionManager sessionManager;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // The window is given a 32-bit RGBA pixel format once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);

        StartAnimations();
        // The session is created after the thread has started. The thread uses it only after at
        // least 7 s of waiting, on the online path.
        sessionManager = new SessionManager(this);

    }

    public void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.splash);
        iv.clearAnimation();
        iv.startAnimation(anim);
        // The thread is kept in a field so that onDestroy can interrupt its sleeps.
        splashThread = new Thread() {
            @Override
            public void run() {

                try {
                    int waited = 0;
                    int waiting = 0;
                    Log.d("NetworkCon", "********************  Waiting for response");

                    // Connectivity is read once, before any waiting, so a change during the waits
                    // is not seen.
                    isOnline = AppStatus.getInstance(getBaseContext()).isOnline();
                    Log.d("NetworkCon", "********************  TOKEN:" + token);
                    Log.d("NetworkCon", "********************  Starting");
                    token = FirebaseInstanceId.getInstance().getToken();

                    // 35 sleeps of 100 ms give 3500 ms. An interrupt makes sleep throw, which
                    // skips straight to the finally block.
                    while (waited < 3500) {
                        sleep(100);
                        waited += 100;
                        Log.d("NetworkCon","******************** "+waited);

                    }
                    Log.d("NetworkCon", "********************  ISONLINE:" + isOnline);

                    if (isOnline) {
                        Log.d("NetworkCon", "********************  TOKEN:" + token);
                        Log.d("NetworkCon", "********************  Starting");
                        // The token read here is the one tested below, after the second 3.5 s
                        // wait, so an online start takes about 7 s in total.
                        token = FirebaseInstanceId.getInstance().getToken();
                        while (waiting < 3500) {
                            sleep(100);
                            waiting += 100;
                            Log.d("NetworkCon","******************** "+waiting);
                        }

                        Log.d("NetworkCon", "********************  Ended");
                        Log.d("NetworkCon", "********************  TOKEN:" + token);
                        // The value saved is a fresh read, not the one tested, so the session
                        // holds the latest token.
                        if (token != null) {
                            sessionManager.setToken(FirebaseInstanceId.getInstance().getToken());
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            // The flag suppresses the transition animation when MainActivity
                            // opens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                            Log.d("NetworkCon", "@@@@@TOKEN :" + FirebaseInstanceId.getInstance().getToken());
                        } else {
                            // Without a token yet it goes on as offline does; registration reads
                            // the token again when it is tapped.
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // This runs on every path: after a normal start, after the null-token path
                    // that does not call finish itself, and after an interrupt.
                    SplashScreen.this.finish();
                }
            }
        };
        splashThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash ends the wait, so it opens no screen after the user left.
        splashThread.interrupt();
    }


    /**
     * Assigned in StartAnimations; onDestroy interrupts it.
     */
    Thread splashThread;
    /**
     * Written only by splashThread; it stays null until the first read after the first wait.
     */
    String token = null;
    Handler mHandler;
    /**
     * Written by splashThread from AppStatus before the first wait.
     */
    Boolean isOnline = false;



}
