package com.ixroria.esco.checkinout;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.ixroria.esco.checkinout.Dao.DaoMaster;
import com.ixroria.esco.checkinout.Dao.DaoSession;

/**
 * The application: opens the phone's time log database and hands out its session, and keeps the
 * one Volley queue that every request of the app goes through.
 */
public class AppController extends Application {

    private DaoSession daoSession;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "timelogs-db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static RequestQueue getRequestQueue(Context context) {
        AppController app = (AppController) context.getApplicationContext();
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }
}
