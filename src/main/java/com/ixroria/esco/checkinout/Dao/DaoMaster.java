/*
 * Ties the TIME_LOG schema to greenDAO at schema version 1. The constructor registers TimeLogDao,
 * so every session built from this master can clone that DAO's config. OpenHelper creates the
 * table the first time the database is opened. newSession() gives each session its own identity
 * scope unless another scope type is passed.
 */
package com.ixroria.esco.checkinout.Dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the schema and creates sessions, in greenDAO's generated form.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // This registration has to happen before newSession, because DaoSession looks up
        // TimeLogDao's config in daoConfigMap and clones it.
        registerDaoClass(TimeLogDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first opened.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            TimeLogDao.createTable(db, false);
        }
    }
}
