/*
 * Records a lunch "In" or "Out" punch for an employee ID that is typed in, and opens
 * ScanViewLunchActivity for scanning. If location permission is held, onCreate shows a blocking
 * progress dialog and checks the device's approval with MainActivityRequest, keyed by the
 * session's employee ID. It also looks up the time zone of the current GPS fix and keeps it in the
 * session and in time_zone. Submit first asks LunchInOutRequest for the ID's last action and turns
 * it into "In" or "Out", then posts a one-element JSON array to url. time_zone stays "" until a
 * time zone reply arrives, so a submit made before then posts an empty zone.
 */
package com.ixroria.esco.checkinout.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.GPSTracker;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.Request.LunchInOutRequest;
import com.ixroria.esco.checkinout.Request.MainActivityRequest;
import com.ixroria.esco.checkinout.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LunchInOutActivity extends AppCompatActivity {
    Button submit;
    Button scan;
    GPSTracker gps;
    ProgressDialog dialog;
    Context mContext;
    SessionManager session;
    EditText empid;
    /**
     * Set from the boolean "action" of the lookup reply on every successful submit; the activity
     * itself reads only finalAction.
     */
    boolean lastAction;
    /**
     * "In" or "Out", chosen from the lookup reply just before the post. It starts as "" and keeps
     * its last value between submits.
     */
    String finalAction = "";
    /**
     * Overwritten from a new GPSTracker at creation and on every submit. In submit, 0.0 in either
     * coordinate counts as having no fix.
     */
    double latitude, longitude;
    /**
     * Filled from the text field just before posting, and passed to createLoginSession when the
     * server answers "1".
     */
    String employee_id = "";
    /**
     * Both come from the Firebase instance ID service at creation; device_id is posted as
     * "dev_id".
     */
    String device_id, device_token;
    /**
     * Endpoint that receives the lunch record as the form field "json" in a POST.
     */
    static final String url = "https://attendance.example/sync_log_lunch_dev_android.php";
    /**
     * Filled only by the time zone callbacks, from what the session holds after setTimeZone, and
     * posted as "time_zone".
     */
    String time_zone = "";
    /**
     * Copied from the "company_id" of the lookup reply, stored in the session and posted with the
     * record.
     */
    String companyID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lunchinout_layout);
        empid = (EditText) findViewById(R.id.etTimeinIDLunch);
        submit = (Button) findViewById(R.id.btnTimeInSubmitLunch);
        scan = (Button) findViewById(R.id.btnScanLunch);
        mContext = this;
        session = new SessionManager(this);
        device_id = FirebaseInstanceId.getInstance().getId();
        device_token = FirebaseInstanceId.getInstance().getToken();
        //get first GPS location for verification, and also store time zone id in session.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // This runs only when neither fine nor coarse location is granted, and it asks for
            // fine location with request code 1. In that case this pass of onCreate skips device
            // verification and the time zone lookup entirely, and only the click listeners below
            // are set up.
            ActivityCompat.requestPermissions(LunchInOutActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {

            // The dialog cannot be cancelled, so it stays on screen until one of the branches
            // below, or a response callback, hides it.
            dialog = new ProgressDialog(this);
            dialog.setMessage("Verifying Device...");
            dialog.setCancelable(false);
            dialog.show();

            // Connectivity and registration are checked before any network call; each failing case
            // hides the dialog and shows its own message.
            if (AppStatus.getInstance(this).isOnline()) {
                if (session.isRegistered()) {
                    final Map<String, String> params = new HashMap<>();
                    params.put("id", session.emp_id());
                    final Response.Listener<String> listener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String idResponse) {
                            try {
                                // getBoolean throws JSONException when the reply is not JSON or
                                // has no boolean "approved". That lands in the catch below, which
                                // also clears the login flag.
                                JSONObject jsonResponse = new JSONObject(idResponse);
                                boolean approved = jsonResponse.getBoolean("approved");
                                String status = "" + approved;
                                if (!approved) {
                                    //if it is equal to false
                                    dialog.hide();
                                    Toast.makeText(LunchInOutActivity.this, "Please contact your HR for device activation", Toast.LENGTH_SHORT).show();
                                } else if (approved) {
                                    dialog.hide();
                                    // After approval, a logged-in session queues another time zone
                                    // lookup besides the one at the end of onCreate. Whichever
                                    // reply arrives last sets time_zone.
                                    if (session.isLoggedIn()) {
                                        gps = new GPSTracker(mContext, LunchInOutActivity.this);
                                        //check if gps location is good
                                        if (gps.canGetLocation()) {
                                            //get geolocation of longitude & latitude
                                            latitude = gps.getLatitude();
                                            longitude = gps.getLongitude();
                                            // The coordinates go into the Google Maps Time Zone
                                            // API query with a fixed timestamp parameter; only
                                            // "timeZoneId" is read from the reply.
                                            String timezoneurl = "https://maps.googleapis.com/maps/api/timezone/json?location=" + latitude + "," + longitude + "&timestamp=1458000000";
                                            JsonObjectRequest timeJsonRequest = new JsonObjectRequest(Request.Method.GET, timezoneurl, null,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            try {
                                                                String timezone = response.getString("timeZoneId");
                                                                Log.d("Response one: ", timezone);
                                                                // Stored in the session first and read back, so
                                                                // time_zone always matches what the session holds.
                                                                session.setTimeZone(timezone);
                                                                time_zone = session.getTimeZone();
                                                                Log.d("Response to:", response.toString());
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // A failed lookup is only logged, and time_zone
                                                    // keeps whatever value it had, which may be "".
                                                    Log.d("Error.Response", error.toString());
                                                }
                                            });
                                            AppController.getRequestQueue(LunchInOutActivity.this).add(timeJsonRequest);

                                        } else {
                                            // No fix here means no time zone lookup from this
                                            // callback, and the dialog has already been hidden.
                                            gps.showSettingsAlert();
                                        }
                                    }
                                } else if (status == "") {
                                    Toast.makeText(LunchInOutActivity.this, "Your device doesn't exist in database, Please register your device.", Toast.LENGTH_SHORT).show();
                                } else {
                                    dialog.hide();
                                    Toast.makeText(LunchInOutActivity.this, "Your device is not yet verified by your HR.", Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                // JSON error
                                dialog.hide();
                                // Any unparseable verification reply marks the session as logged
                                // out, not just a missing device.
                                session.setLogin(false);
                                Toast.makeText(LunchInOutActivity.this, "Your device is not yet registered", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                    };
                    // NetworkError is logged; any failure closes the dialog with a message.
                    MainActivityRequest mainActivityRequest = new MainActivityRequest(session.emp_id(), listener, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error instanceof NetworkError) {
                                Log.d("Error.Response", error.toString());

                            }
                            dialog.hide();
                            Toast.makeText(LunchInOutActivity.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppController.getRequestQueue(LunchInOutActivity.this).add(mainActivityRequest);
                } else {
                    // An unregistered device gets no verification request at all.
                    dialog.hide();
                    Toast.makeText(this, "Your device has been deactivated, please contact your HR for activation.", Toast.LENGTH_SHORT).show();


                }
            } else {
                // Offline at creation: the dialog closes at once, but the GPS and time zone step
                // below still runs.
                dialog.hide();
                Toast.makeText(this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();

            }
            // This runs right after the verification request is queued, without waiting for its
            // reply. The time zone is therefore fetched even when the device later turns out to be
            // unapproved, unregistered or offline.
            gps = new GPSTracker(mContext, this);
            //check if gps location is good
            if (gps.canGetLocation()) {
                //get geolocation of longitude & latitude
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                // Same lookup as in the approval callback, queued on the activity's request queue.
                String timezoneurl = "https://maps.googleapis.com/maps/api/timezone/json?location=" + latitude + "," + longitude + "&timestamp=1458000000";
                JsonObjectRequest timeJsonRequest = new JsonObjectRequest(Request.Method.GET, timezoneurl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    String timezone = response.getString("timeZoneId");
                                    Log.d("Response one: ", timezone);
                                    session.setTimeZone(timezone);
                                    time_zone = session.getTimeZone();
                                    Log.d("Response to:", response.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
                // The request is only queued; time_zone is filled later on the network response
                // thread's callback.
                AppController.getRequestQueue(this).add(timeJsonRequest);

            } else {
                gps.showSettingsAlert();
            }
        }


        // A submit takes two requests in order: LunchInOutRequest decides In or Out from the typed
        // ID, and only its success callback builds and posts the record.
        submit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View V) {

                        // Connectivity is checked again on each tap, because it can change after
                        // onCreate.
                        if (AppStatus.getInstance(LunchInOutActivity.this).isOnline()) {

                            // Permission is checked again here, so a tap made before the grant
                            // only repeats the request and does nothing else.
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(LunchInOutActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            } else {
                                // A fresh tracker on each tap gives a current fix instead of the
                                // one taken at creation.
                                gps = new GPSTracker(mContext, LunchInOutActivity.this);
                                // check if GPS enabled
                                if (gps.canGetLocation()) {

                                    latitude = gps.getLatitude();
                                    longitude = gps.getLongitude();
                                    // Each tap replaces the dialog field, so the callbacks below
                                    // hide the dialog of the most recent tap.
                                    dialog = new ProgressDialog(LunchInOutActivity.this);
                                    dialog.setMessage("Loading...");
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // Both coordinates must be non-zero. For example, latitude
                                    // 14.5 with longitude 0.0 is rejected as "Couldn't get
                                    // location".
                                    if (latitude != 0.0 && longitude != 0.0) {
                                        Log.d("LatLong: ", latitude + "\n" + longitude);
                                        final Response.Listener<String> listener = new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonResponse = new JSONObject(response);

                                                    // Both keys are required; a missing "action" or
                                                    // "company_id" throws into the catch, which reports
                                                    // an unknown ID.
                                                    boolean action = jsonResponse.getBoolean("action");
                                                    String companyId = jsonResponse.getString("company_id");
                                                    String status = "" + action;

                                                    // Since action is a boolean, status is always "true"
                                                    // or "false". For a reply
                                                    // {"action":true,"company_id":"7"}, finalAction
                                                    // becomes "Out" and "7" is saved as the company ID;
                                                    // false gives "In".
                                                    if (status.equals("false")) {
                                                        lastAction = action;
                                                        finalAction = "In";
                                                        companyID = companyId;
                                                        session.setCompanyID(companyID);
                                                    } else if (status.equals("true")) {
                                                        lastAction = action;
                                                        companyID = companyId;
                                                        session.setCompanyID(companyID);
                                                        finalAction = "Out";
                                                    }


                                                    Log.d("Final Action: ", finalAction);

                                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                    final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                                                    final String currentDate = sdf.format(new Date());
                                                    final String currentTime = sdf2.format(new Date());
                                                    //get geolocation of longitude & latitude
                                                    latitude = gps.getLatitude();
                                                    longitude = gps.getLongitude();
                                                    // The typed ID is posted, as the action lookup used.
                                                    employee_id = empid.getText().toString();

                                                    // An empty field stops here with a field error and
                                                    // nothing is posted, even though the lookup already
                                                    // ran.
                                                    if (employee_id.isEmpty()) {
                                                        dialog.hide();
                                                        empid.setError("Please enter a valid Employee ID");
                                                    } else {
                                                        employee_id = empid.getText().toString();
                                                        //If it is 1, then it will show success page, if not, then ask user to repeat action.
                                                        JSONObject jsonobj = new JSONObject();
                                                        // The server receives an array holding this single
                                                        // record.
                                                        JSONArray array = new JSONArray();
                                                        try {
                                                            // Time and date are sent as empty strings. The
                                                            // record also carries the action chosen above, fresh
                                                            // coordinates, the company ID and the device's
                                                            // instance ID.
                                                            jsonobj.put("emp_id", employee_id);
                                                            jsonobj.put("status", "Attendance");
                                                            jsonobj.put("time", "");
                                                            jsonobj.put("date", "");
                                                            jsonobj.put("action", finalAction);
                                                            jsonobj.put("longitude", longitude);
                                                            jsonobj.put("latitude", latitude);
                                                            jsonobj.put("company_id", companyID);
                                                            jsonobj.put("dev_id", device_id);
                                                            jsonobj.put("time_zone", time_zone);

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        array.put(jsonobj);

                                                        // The body is form-encoded from getParams below.
                                                        // Volley runs the listeners on the main thread, so
                                                        // they can touch the views.
                                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {

                                                                        dialog.hide();
                                                                        Log.d("Response: ", "" + response);
                                                                        // Replies are matched exactly. Any other text, such
                                                                        // as "1" with a trailing newline, only hides the
                                                                        // dialog and shows no message.
                                                                        if (response.equals("0")) {
                                                                            dialog.hide();
                                                                            Toast.makeText(LunchInOutActivity.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                                                        } else if (response.equals("Device not yet approved!")) {
                                                                            dialog.hide();
                                                                            Toast.makeText(LunchInOutActivity.this, "Please contact your HR for device approval", Toast.LENGTH_SHORT).show();
                                                                        } else if (response.equals("1")) {
                                                                            //put data
                                                                            session.createLoginSession(employee_id);
                                                                            session.setLoggedIn(true);
                                                                            Toast.makeText(LunchInOutActivity.this, "Check in Successfull!", Toast.LENGTH_SHORT).show();
                                                                            Intent intent = new Intent(LunchInOutActivity.this, HomeLoggedInSuccess.class);
                                                                            // The home screen is started without finishing this
                                                                            // activity, so Back returns here.
                                                                            startActivity(intent);
                                                                        }
                                                                    }
                                                                },
                                                                new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        // Network and HTTP failures show Volley's error text
                                                                        // as it is.
                                                                        dialog.hide();
                                                                        Toast.makeText(LunchInOutActivity.this, error.toString(), Toast.LENGTH_SHORT).show();


                                                                    }
                                                                }) {
                                                            // Volley calls this when building the POST body, so
                                                            // the array is serialised at send time, for example
                                                            // as json=[{"emp_id":"123","action":"In",...}].
                                                            @Override
                                                            protected Map<String, String> getParams() {
                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("json", String.valueOf(array));
                                                                return params;
                                                            }

                                                        };
                                                        AppController.getRequestQueue(LunchInOutActivity.this).add(stringRequest);

                                                    }
                                                } catch (JSONException e) {
                                                    // Not JSON, such as "0" for an ID the server
                                                    // does not know.
                                                    e.printStackTrace();
                                                    // A failure here also hides the dialog. An empty
                                                    // field gets the field error and a filled one the
                                                    // unknown-ID toast.
                                                    dialog.hide();
                                                    if (empid.getText().toString().isEmpty()) {
                                                        empid.setError("Please enter a valid Employee ID");
                                                    } else {
                                                        Toast.makeText(LunchInOutActivity.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                                    }
                                                }


                                            }
                                        };

                                        // The direction is decided from the typed employee ID
                                        // before anything is posted.
                                        LunchInOutRequest lunchInOutRequest = new LunchInOutRequest(empid.getText().toString(), listener, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                dialog.hide();
                                                Toast.makeText(LunchInOutActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        AppController.getRequestQueue(LunchInOutActivity.this).add(lunchInOutRequest);
                                    } else {
                                        // This path hides the dialog it just showed, so a lost fix
                                        // does not leave the screen blocked.
                                        dialog.hide();
                                        Toast.makeText(LunchInOutActivity.this, "Couldn't get location, Please try again.", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    // can't get location
                                    // GPS or Network is not enabled
                                    // Ask user to enable GPS/network in settings
                                    gps.showSettingsAlert();
                                }
                            }
                        } else {
                            // Offline: no permission or GPS check is made and nothing is queued.
                            Toast.makeText(LunchInOutActivity.this, "Please check your internet connection and try again", Toast.LENGTH_LONG).show();

                        }
                    }
                }
        );

        scan.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View V) {
                        // Scanning happens in a separate activity; this one stays on the back
                        // stack below it.
                        Intent intent = new Intent(LunchInOutActivity.this, ScanViewLunchActivity.class);
                        startActivity(intent);

                    }
                }
        );
    }
}
