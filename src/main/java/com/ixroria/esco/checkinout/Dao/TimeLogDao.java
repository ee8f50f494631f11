/*
 * Maps TimeLog to the TIME_LOG table for greenDAO. createTable defines the columns, bindValues
 * writes an entity into an insert or update statement, readEntity builds one back from a cursor,
 * and updateKeyAfterInsert stores the new row id. The write and read paths rely on the same column
 * order: the key at 0, then the twelve text fields in the order values() lists them, which matches
 * the Properties ordinals.
 */
package com.ixroria.esco.checkinout.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TIME_LOG", in greenDAO's generated form.
 */
public class TimeLogDao extends AbstractDao<TimeLog, Long> {

    public static final String TABLENAME = "TIME_LOG";

    /**
     * Properties of entity TimeLog, in column order.
     */
    public static class Properties {
        /**
         * Ordinals are column positions; the key maps to "_id" and every other property to an
         * upper-case column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Emp_id = new Property(1, String.class, "emp_id", false, "EMP_ID");
        public final static Property Company_id = new Property(2, String.class, "company_id", false, "COMPANY_ID");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property Longitude = new Property(7, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(8, String.class, "latitude", false, "LATITUDE");
        public final static Property Dev_id = new Property(9, String.class, "dev_id", false, "DEV_ID");
        public final static Property Timezone = new Property(10, String.class, "timezone", false, "TIMEZONE");
        public final static Property Remarks = new Property(11, String.class, "remarks", false, "REMARKS");
        public final static Property SyncStatus = new Property(12, String.class, "SyncStatus", false, "SYNC_STATUS");
    }

    public TimeLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id means SQLite never reuses the id of a deleted row; every other
        // column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_LOG\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"EMP_ID\" TEXT,\"COMPANY_ID\" TEXT,\"ACTION\" TEXT,\"STATUS\" TEXT,\"DATE\" TEXT,\"TIME\" TEXT,"
                + "\"LONGITUDE\" TEXT,\"LATITUDE\" TEXT,\"DEV_ID\" TEXT,\"TIMEZONE\" TEXT,\"REMARKS\" TEXT,"
                + "\"SYNC_STATUS\" TEXT);");
    }

    /**
     * This order is the column order from 1 to 12; a field added to the table must go in the same
     * place here, in readEntity and in Properties.
     */
    private String[] values(TimeLog entity) {
        return new String[]{entity.emp_id, entity.company_id, entity.action, entity.status, entity.date,
                entity.time, entity.longitude, entity.latitude, entity.dev_id, entity.timezone, entity.remarks,
                entity.SyncStatus};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeLog entity) {
        // Clearing first matters because greenDAO reuses prepared statements: a null field is
        // skipped below, and without this it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // Bind indexes are 1-based and slot 1 is the key, so field i goes to i + 2, e.g.
                // emp_id (i = 0) to slot 2 and SyncStatus (i = 11) to slot 13.
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeLog entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // itself.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TimeLog readEntity(Cursor cursor, int offset) {
        String[] v = new String[12];
        for (int i = 0; i < v.length; i++) {
            // The text columns follow the key, hence offset + i + 1: with offset 0, v[0] reads
            // column 1 (EMP_ID) and v[11] reads column 12 (SYNC_STATUS).
            v[i] = cursor.isNull(offset + i + 1) ? null : cursor.getString(offset + i + 1);
        }
        return new TimeLog(readKey(cursor, offset), v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
                v[10], v[11]);
    }

    @Override
    public void readEntity(Cursor cursor, TimeLog entity, int offset) {
        // Copies every field from a freshly read instance, so the caller's object ends up matching
        // the row, id included.
        TimeLog read = readEntity(cursor, offset);
        entity.id = read.id;
        entity.emp_id = read.emp_id;
        entity.company_id = read.company_id;
        entity.action = read.action;
        entity.status = read.status;
        entity.date = read.date;
        entity.time = read.time;
        entity.longitude = read.longitude;
        entity.latitude = read.latitude;
        entity.dev_id = read.dev_id;
        entity.timezone = read.timezone;
        entity.remarks = read.remarks;
        entity.SyncStatus = read.SyncStatus;
    }

    @Override
    protected final Long updateKeyAfterInsert(TimeLog entity, long rowId) {
        // The insert's rowid is the _id, because _id is the INTEGER PRIMARY KEY; setting it lets
        // later updates and deletes of the same object find its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(TimeLog entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(TimeLog entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
