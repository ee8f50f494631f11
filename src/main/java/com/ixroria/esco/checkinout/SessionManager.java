/*
 * Persists the device's registration and session values in the "cioprefs" preferences file. Every
 * setter writes through one shared editor and commits at once. Getters return null when a key is
 * missing, except getToken and getCountry, which return an empty string. Two flags are kept apart:
 * the registration flag, written by createLoginSession and setLogin, and the timed-in flag,
 * written by setLoggedIn and logout and read by isLoggedIn.
 */
package com.ixroria.esco.checkinout;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "cioprefs";

    public static final String KEY_EMP_ID = "emp_id";
    public static final String KEY_COMPANY_ID = "companyid";
    public static final String KEY_TIME_ZONE = "timezone";
    public static final String KEY_REMARKS = "remarks";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_IS_TIMED_IN = "istimedin";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_DAY_LOG = "daylog";
    public static final String KEY_LOGOUT = "logout";

    private static final String IS_REGISTERED = "isRegistered";

    public SessionManager(Context context) {
        this._context = context;
        // The editor is created once per instance and reused by every setter; commit writes
        // synchronously.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Writes the flag and the employee ID in one commit, so they change together.
     */
    public void createLoginSession(String empID) {
        editor.putBoolean(IS_REGISTERED, true);
        editor.putString(KEY_EMP_ID, empID);
        editor.commit();
    }

    public void setLoggedIn(boolean logged) {
        editor.putBoolean(KEY_IS_TIMED_IN, logged);
        editor.commit();
    }

    public String emp_id() {
        return pref.getString(KEY_EMP_ID, null);
    }

    public void setTimeZone(String tz) {
        editor.putString(KEY_TIME_ZONE, tz);
        editor.commit();
    }

    public String getTimeZone() {
        return pref.getString(KEY_TIME_ZONE, null);
    }

    public void setCompanyID(String cid) {
        editor.putString(KEY_COMPANY_ID, cid);
        editor.commit();
    }

    public String getCompanyID() {
        return pref.getString(KEY_COMPANY_ID, null);
    }

    public void setRemarks(String remarks) {
        editor.putString(KEY_REMARKS, remarks);
        editor.commit();
    }

    public String getRemarks() {
        return pref.getString(KEY_REMARKS, null);
    }

    public void setToken(String token) {
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public String getToken() {
        // Because putString with null removes the key, a null token stored by setToken also reads
        // back as an empty string here.
        return pref.getString(KEY_TOKEN, "");
    }

    public void setCountry(String country) {
        editor.putString(KEY_COUNTRY, country);
        editor.commit();
    }

    public String getCountry() {
        return pref.getString(KEY_COUNTRY, "");
    }

    public void setLogPerDay(String logs) {
        editor.putString(KEY_DAY_LOG, logs);
        editor.commit();
    }

    public String logPerDay() {
        return pref.getString(KEY_DAY_LOG, null);
    }

    public boolean isRegistered() {
        return pref.getBoolean(IS_REGISTERED, false);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_TIMED_IN, false);
    }

    /**
     * Despite the name, this writes the registration flag read by isRegistered, not the timed-in
     * flag.
     */
    public void setLogin(boolean status) {
        editor.putBoolean(IS_REGISTERED, status);
        editor.commit();
    }

    /**
     * Clears only the timed-in flag; the employee ID and registration stay.
     */
    public void logout() {
        editor.putBoolean(KEY_IS_TIMED_IN, false);
        editor.commit();
    }
}
