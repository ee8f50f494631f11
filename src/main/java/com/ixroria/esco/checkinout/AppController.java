package com.ixroria.esco.checkinout;

import android.app.Application;

import com.ixroria.esco.checkinout.Dao.DaoMaster;
import com.ixroria.esco.checkinout.Dao.DaoSession;

/**
 * The application: opens the phone's time log database and hands out its session.
 */
public class AppController extends Application {

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "timelogs-db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
