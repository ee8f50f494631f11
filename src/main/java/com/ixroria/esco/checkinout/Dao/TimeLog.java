/*
 * Holds one time log row: the employee and company, the action and status, date and time as text,
 * coordinates, device, time zone, remarks and a sync status. SyncStatus is the only field with a
 * setter. TimeLogDao reads and writes the package-private fields directly, and id stays null until
 * the row is inserted and the DAO fills it with the new row id.
 */
package com.ixroria.esco.checkinout.Dao;

/**
 * A time log kept on the phone until it is synced (greenDAO entity).
 */
public class TimeLog {

    /**
     * Null means the log is not stored yet; TimeLogDao binds the key only when it is set, so
     * SQLite assigns it on insert.
     */
    Long id;
    String emp_id;
    String company_id;
    String action;
    String status;
    String date;
    String time;
    String longitude;
    String latitude;
    String dev_id;
    String timezone;
    String remarks;
    String SyncStatus;

    public TimeLog(Long id, String emp_id, String company_id, String action, String status, String date,
                   String time, String longitude, String latitude, String dev_id, String timezone,
                   String remarks, String SyncStatus) {
        this.id = id;
        this.emp_id = emp_id;
        this.company_id = company_id;
        this.action = action;
        this.status = status;
        this.date = date;
        this.time = time;
        this.longitude = longitude;
        this.latitude = latitude;
        this.dev_id = dev_id;
        this.timezone = timezone;
        this.remarks = remarks;
        this.SyncStatus = SyncStatus;
    }

    /**
     * For new logs: passes a null id so the insert picks the key.
     */
    public TimeLog(String emp_id, String company_id, String action, String status, String date, String time,
                   String longitude, String latitude, String dev_id, String timezone, String remarks,
                   String SyncStatus) {
        this(null, emp_id, company_id, action, status, date, time, longitude, latitude, dev_id, timezone,
                remarks, SyncStatus);
    }

    public String getEmp_id() {
        return emp_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getAction() {
        return action;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDev_id() {
        return dev_id;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(String SyncStatus) {
        this.SyncStatus = SyncStatus;
    }
}
