/*
 * Records an employee's check-out from a location-aware form. onCreate asks for location
 * permission. Then, when the device is online and the session is registered, it has the server
 * confirm the device and asks the Google Maps Time Zone service for the zone id of the current
 * fix, saving that id in the session. A submit first fetches the employee's status and company id.
 * It then posts a one-element JSON array log built from the typed employee id, the formatted date
 * and time, the coordinates, the device id and the default time zone. When offline or when either
 * request fails, it takes a fresh fix and, if the typed id matches the session's id, shows a
 * dialog that stores the log through the app's DAO session marked "Not synced"; fields carry the
 * progress dialog, GPS tracker, coordinates and company id between onCreate and the asynchronous
 * Volley callbacks.
 */
package com.ixroria.esco.checkinout.TimeLogSelect;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.Activity.ScanViewActivity;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.Dao.TimeLog;
import com.ixroria.esco.checkinout.GPSTracker;
import com.ixroria.esco.checkinout.HomeActivity;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.Request.MainActivityRequest;
import com.ixroria.esco.checkinout.Request.TimeLogFragmentRequest;
import com.ixroria.esco.checkinout.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog and gps fields are replaced on each attempt. Callbacks dismiss or read whichever
 * instance the field holds when they run, not the one that existed when their request was queued.
 */
public class TimeOut extends AppCompatActivity{

    ///////// Initializing Objects.. /////////
    String employee_id="", time_zone="", finalAction="";
    EditText empId;
    Button submit, scan;
    GPSTracker gps;
    /**
     * Set in onCreate and on submit. The status callback reads GPS again just before building the
     * log, while the fallback paths read into local variables of the same names.
     */
    double latitude, longitude;
    TextView errMessage;
    /**
     * Endpoint for the check-out post; the body is a single form field named "json" holding an
     * array of log objects.
     */
    private static final String url = "https://timeclock.example/sync_log_dev_android.php";
    Context mContext;
    SessionManager session;
    ProgressDialog dialog;
    /**
     * device_id goes into both the posted log and the locally saved TimeLog. companyID comes from
     * the status response and is also saved to the session, where showPopUp reads it back.
     */
    String device_id, device_token, companyID;
    boolean lastAction;
    ImageView logo;
    TextView or;
    // What this screen shows, posts and stores; TimeIn sets its own.
    int layout = R.layout.timelogselect_timeout;
    /**
     * logAction is sent as the "action" key of the posted log and passed as the action of a
     * locally saved TimeLog; successMessage is shown only when the server answers "1".
     */
    String logAction = "Out", successMessage = "Check Out Successfull!";

    /**
     * Finds the views, runs device verification and the time-zone lookup, then attaches the button
     * listeners. The listeners are attached whatever the outcome of the permission check, so a
     * submit can run before verification answers, or when verification never ran at all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout xml...
        setContentView(layout);

        //////////// Registering the objects... /////////////
        empId = (EditText)findViewById(R.id.etTimeoutID);
        submit = (Button)findViewById(R.id.btnTimeOutSubmit);
        scan = (Button)findViewById(R.id.btnTimeOutScan);
        logo = (ImageView)findViewById(R.id.timeoutlogo);
        or = (TextView)findViewById(R.id.timeoutor);
        new HomeActivity();

        session = new SessionManager(TimeOut.this);
        mContext = this;

        // The Firebase instance id is read once here and stays fixed for every log this screen
        // builds or saves.
        device_id = FirebaseInstanceId.getInstance().getId();
        device_token = FirebaseInstanceId.getInstance().getToken();

        //////////// Registering the objects... /////////////
        errMessage = (TextView)findViewById(R.id.no_connection_message);

        // Verification goes ahead if either fine or coarse location is granted. Only when both are
        // missing is fine location requested, with code 1. In that case the dialog, device check
        // and time-zone lookup are skipped until the screen is created again.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            ActivityCompat.requestPermissions(TimeOut.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }else{

            // Not cancelable, so the branches below that finish the check dismiss it themselves.
            dialog = new ProgressDialog(TimeOut.this);
            dialog.setMessage("Verifying Device...");
            dialog.setCancelable(false);
            dialog.show();

            // Offline or unregistered sessions get a toast and send no request; registered ones
            // send the session's employee id with the verification request.
            if (AppStatus.getInstance(TimeOut.this).isOnline()){
                if(session.isRegistered()){

                    Map<String, String> tokenParams = new HashMap<>();
                    tokenParams.put("id", session.emp_id());

                    // Expects a JSON body with a boolean "approved": false asks the user to
                    // contact HR, and true just closes the dialog. org.json's getBoolean also
                    // accepts the strings "true" and "false" in any letter case.
                    Response.Listener<String> approvedListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonResponse = new JSONObject(response);

                                boolean ifApproved = jsonResponse.getBoolean("approved");

                                String approved = ifApproved+"";

                                if(ifApproved == false){
                                    dialog.dismiss();
                                    Toast.makeText(TimeOut.this, "Please contact your HR for device activation", Toast.LENGTH_SHORT).show();
                                }else if(ifApproved == true){
                                    dialog.dismiss();
                                }else if(approved == ""){
                                    Toast.makeText(TimeOut.this, "Your device doesn't exist in database, Please register your device.", Toast.LENGTH_SHORT).show();
                                }else{
                                    dialog.dismiss();
                                    Toast.makeText(TimeOut.this, "Your device is not yet verified by your HR.", Toast.LENGTH_SHORT).show();
                                }



                            } catch (JSONException e) {
                                // Reached when the body isn't JSON or has no boolean "approved";
                                // the session's login flag is cleared before the message is shown.
                                dialog.dismiss();
                                session.setLogin(false);
                                Toast.makeText(TimeOut.this, "Your device is not yet registered", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    };

                    // Any Volley failure closes the dialog and shows the connection message; only
                    // a NetworkError is also logged.
                    MainActivityRequest mainActivityRequest = new MainActivityRequest(session.emp_id(), approvedListener, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(error instanceof NetworkError) {
                                Log.d("Error.Response", error.toString());
                            }
                            dialog.dismiss();
                            Toast.makeText(TimeOut.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Shared application queue, also used by the time-zone, status and log
                    // requests below.
                    RequestQueue rqueue = AppController.getRequestQueue(TimeOut.this);
                    rqueue.add(mainActivityRequest);
                }else{
                    dialog.dismiss();
                    Toast.makeText(TimeOut.this, "Your device has been deactivated, please contact your HR for activation.", Toast.LENGTH_SHORT).show();
                }
            }else{
                dialog.dismiss();
                Toast.makeText(TimeOut.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
            }

        // Initialize GPS services and read the current location
        gps = new GPSTracker(mContext, TimeOut.this);

        // check if GPS enabled
        if(gps.canGetLocation()){

            // These coordinates feed only the time-zone lookup; submit takes its own fix.
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            // Look up the time zone id (i.e. Asia/Yerevan) of the current location
            String timeZoneUrl = "https://maps.googleapis.com/maps/api/timezone/json?location="+latitude+","+longitude+"&timestamp=1458000000";

            // The Time Zone service needs a timestamp, and this request uses a fixed one. The
            // "timeZoneId" in its answer is an IANA region id like the example above.
            RequestQueue timeZoneQueue = AppController.getRequestQueue(TimeOut.this);

            JsonObjectRequest timeZoneReq = new JsonObjectRequest(Request.Method.GET, timeZoneUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parsing json object response
                            // response will be a json object
                            try {
                                // If the service answers without "timeZoneId", getString throws,
                                // the exception is only printed, and the session keeps its
                                // previous zone.
                                String name = response.getString("timeZoneId");
                                Log.d("Response one: ", name);

                                session.setTimeZone(name);

                                // The log built on submit takes its zone from
                                // TimeZone.getDefault(), not from this session value.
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
            }

            );
            // Queued without a retry policy of its own, so Volley's defaults apply.
            timeZoneQueue.add(timeZoneReq);
            }else{
            // With no location source on, only the settings alert is shown and no zone is fetched.
            gps.showSettingsAlert();
        }
        }

        // On submit: fetch the user's current status, then send the check-out log.
        // Without a connection, or if the request fails, the log is saved locally.
        submit.setOnClickListener(new View.OnClickListener() {
            // Online, it needs a granted location permission and a non-zero fix before sending any
            // request; the status request's callback then builds and posts the log. Offline, it
            // goes straight to the local-save prompt.
            @Override
            public void onClick(View v) {

                if(AppStatus.getInstance(TimeOut.this).isOnline()){
                    //----------------------------------------------------------------------------------------------------------------------
                    // Get The latitude, longitude, id and etc
                    //----------------------------------------------------------------------------------------------------------------------
                    if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
                        // Only requests the permission; the user has to press submit again after
                        // granting it.
                        ActivityCompat.requestPermissions(TimeOut.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }else{
                        // A new tracker on each click gives a fresh fix rather than the one from
                        // onCreate.
                        gps = new GPSTracker(mContext, TimeOut.this);

                        // check if GPS enabled
                        if(gps.canGetLocation()){
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();

                            // Replaces the dialog field; the status and post callbacks dismiss
                            // this instance. The permission and GPS-off branches return without
                            // creating one.
                            dialog = new ProgressDialog(TimeOut.this);
                            dialog.setMessage("Loading...");
                            dialog.setCancelable(false);
                            dialog.show();

                            // A coordinate of exactly 0.0 on either axis counts as no fix. The
                            // dialog closes and nothing is sent or saved.
                            if(latitude != 0.0 && longitude != 0.0){
                                Log.d("LatLong: ", latitude + "\n" + longitude);

                                // Parses the boolean "action" and the string "company_id"; a
                                // missing or mistyped key throws JSONException and lands in the
                                // catch below. Both branches store the same company id in the
                                // field and the session. The posted action comes from logAction
                                // whatever this status says.
                                Response.Listener<String> statusListener = new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        try {
                                            JSONObject jsonResponse = new JSONObject(response);

                                            boolean action = jsonResponse.getBoolean("action");

                                            String company_id = jsonResponse.getString("company_id");

                                            if (action == false){
                                                lastAction = action;
                                                finalAction = "In";
                                                companyID = company_id;

                                                session.setCompanyID(companyID);
                                            }else if(action == true){
                                                lastAction = action;
                                                finalAction = "Out";
                                                companyID = company_id;

                                                session.setCompanyID(companyID);
                                            }
                                            /**
                                             * Current date and time
                                             */
                                            String dateformat = "yyyy-MM-dd";
                                            // Both formatters use the device's default locale and
                                            // time zone. "HH:mm:ss" is a 24-hour clock, so a
                                            // quarter past two in the afternoon formats as
                                            // 14:15:00.
                                            SimpleDateFormat df = new SimpleDateFormat(dateformat);

                                            Date date = new Date();

                                            String timeformat = "HH:mm:ss";
                                            SimpleDateFormat sdf = new SimpleDateFormat(timeformat);

                                            Date time = new Date();

                                            //----------------------------------------------------------------------------------------------------------------------
                                            // Format the date and the time, then refresh the longitude and latitude
                                            //----------------------------------------------------------------------------------------------------------------------
                                            String Date = df.format(date);

                                            String Time = sdf.format(time);

                                            // Read again because the status request took time
                                            // after the first fix.
                                            latitude = gps.getLatitude();
                                            longitude = gps.getLongitude();

                                            // The posted log uses the typed id, while the status
                                            // request was sent with the session's id.
                                            employee_id = empId.getText().toString();

                                            // The posted zone is the device default's id, a region
                                            // id such as Europe/Paris; the println only echoes it
                                            // to standard output.
                                            TimeZone timeZone = TimeZone.getDefault();
                                            System.out.println("TimeZone   "+timeZone.getDisplayName(false, TimeZone.SHORT)+" Timezon id :: " +timeZone.getID());

                                            // Only an empty string is rejected; whitespace-only
                                            // input is sent as typed.
                                            if(employee_id.isEmpty()){
                                                dialog.dismiss();
                                                empId.setError("Please enter a valid Employee ID");
                                            }else{
                                                empId.getText().toString();

                                                // One log goes in each post, wrapped in an array.
                                                // org.json's put throws JSONException only for
                                                // non-finite numbers; here the exception is printed
                                                // and the array is still sent with the keys set so
                                                // far.
                                                JSONObject eachLog = new JSONObject();
                                                JSONArray logArrayToJson = new JSONArray();

                                                try {
                                                    eachLog.put("emp_id", employee_id);
                                                    eachLog.put("status", "Attendance");
                                                    eachLog.put("time", Time);
                                                    eachLog.put("date", Date);
                                                    eachLog.put("action", logAction);
                                                    eachLog.put("longitude", longitude);
                                                    eachLog.put("latitude", latitude);
                                                    eachLog.put("company_id", companyID);
                                                    eachLog.put("dev_id", device_id);
                                                    eachLog.put("time_zone", timeZone.getID());

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                logArrayToJson.put(eachLog);

                                                RequestQueue queue = AppController.getRequestQueue(TimeOut.this);

                                                // With a 13000 ms timeout, one retry and a backoff
                                                // multiplier of 1, Volley waits 13 s. It then
                                                // retries with 13000 + 13000 × 1 = 26000 ms, so the
                                                // error callback can take about 39 s to arrive.
                                                int socketTimeout = 13000;//13 seconds
                                                RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {

                                                        // the response string.
                                                        dialog.dismiss();
                                                        // The server replies in plain text: "0" for an
                                                        // unknown id, "Device not yet approved!" for an
                                                        // unapproved device and "1" for success. Any other
                                                        // body only closes the dialog and is logged.
                                                        Log.d("Response: ", response+"");
                                                        if(response.equals("0")){
                                                            dialog.dismiss();
                                                            Toast.makeText(TimeOut.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                                        }else if(response.equals("Device not yet approved!")){
                                                            dialog.dismiss();
                                                            Toast.makeText(TimeOut.this, "Please contact your HR for device approval", Toast.LENGTH_SHORT).show();
                                                        }else if(response.equals("1")){
                                                            // Success records the typed id as the logged-in
                                                            // employee and opens the home screen; this activity
                                                            // is not finished here.
                                                            session.createLoginSession(employee_id);
                                                            session.setLoggedIn(true);
                                                            Toast.makeText(TimeOut.this, successMessage, Toast.LENGTH_SHORT).show();

                                                            Intent homeActivity = new Intent(TimeOut.this, HomeLoggedInSuccess.class);
                                                            startActivity(homeActivity);
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    // Runs when the post fails after its retry. The
                                                    // error type is only logged, then the same
                                                    // local-save fallback as the offline path runs.
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                        dialog.cancel();

                                                        if (volleyError instanceof NetworkError) {
                                                            Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                                        }
                                                        else if (volleyError instanceof ServerError) {
                                                            Log.d("NetworkCon", "The server could not be found. Please try again after some time!!");
                                                        }
                                                        else if (volleyError instanceof AuthFailureError) {
                                                            Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                                        }
                                                        else if (volleyError instanceof ParseError) {
                                                            Log.d("NetworkCon", "Parsing error! Please try again after some time!!");
                                                        }
                                                        else if (volleyError instanceof NoConnectionError) {
                                                            Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                                        }
                                                        else if (volleyError instanceof TimeoutError) {
                                                            Log.d("NetworkCon", "Connection TimeOut! Please check your internet connection.");
                                                            Log.d("NetworkCon", getLocalClassName() + ": ##########timeout..");
                                                        }

                                                        // A fresh tracker and local variables shadow the
                                                        // fields, so a saved entry carries this fix and a
                                                        // new timestamp rather than the values in the failed
                                                        // post.
                                                        gps = new GPSTracker(mContext, TimeOut.this);

                                                        // check if GPS enabled
                                                        if(gps.canGetLocation()){
                                                            double latitude = gps.getLatitude();
                                                            double longitude = gps.getLongitude();

                                                            String dateformat = "yyyy-MM-dd";
                                                            SimpleDateFormat df = new SimpleDateFormat(dateformat);

                                                            Date date = new Date();

                                                            String timeformat = "HH:mm:ss";
                                                            SimpleDateFormat sdf = new SimpleDateFormat(timeformat);

                                                            Date time = new Date();

                                                            //----------------------------------------------------------------------------------------------------------------------
                                                            // Format the date and the time
                                                            //----------------------------------------------------------------------------------------------------------------------
                                                            String Date = df.format(date);
                                                            String Time = sdf.format(time);

                                                            // Local saving is allowed only when the typed id
                                                            // equals the session's id exactly, letter case and
                                                            // spaces included. Otherwise a toast is shown and
                                                            // nothing is stored.
                                                            if(session.emp_id().equals(empId.getText().toString())) {
                                                                // The order must stay date, time, longitude,
                                                                // latitude, because showPopUp passes values[0] to
                                                                // values[3] to TimeLog in that order.
                                                                showPopUp("", new String[]{Date, Time, "" + longitude, "" + latitude});
                                                            }else{
                                                                Toast.makeText(getBaseContext(), "Invalid Employee ID", Toast.LENGTH_LONG).show();
                                                            }
                                                        }else{
                                                            gps.showSettingsAlert();
                                                        }
                                                    }

                                                }){
                                                    @Override
                                                    protected Map<String, String> getParams() {
                                                        Map<String, String> allLogParams = new HashMap<String, String>();

                                                        /*****************************************
                                                         * CREATE AN INDEX KEY FOR THE ARRAY
                                                         *****************************************/

                                                        allLogParams.put("json", String.valueOf(logArrayToJson));

                                                        return allLogParams;
                                                    }
                                                };

                                                stringRequest.setRetryPolicy(retryPolicy);

                                                // Add the request to the RequestQueue.
                                                queue.add(stringRequest);
                                            }
                                        }

                                        //----------------------------------------------------------------------------------------------------------------------
                                        // If exception occurs in any line of coding, this catch block will stop the exception and specify the error
                                        //----------------------------------------------------------------------------------------------------------------------
                                        catch (JSONException e) {
                                            // JSON error
                                            e.printStackTrace();
                                            // Also reached when the status body lacks "action" or
                                            // "company_id", so this message covers more than an
                                            // unknown id.
                                            dialog.dismiss();
                                            Toast.makeText(TimeOut.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };

                                // Fetches the status for the session's employee id. On any
                                // failure, the local-save fallback runs with its id check.
                                TimeLogFragmentRequest timeLogFragmentRequest = new TimeLogFragmentRequest(session.emp_id(), statusListener, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        dialog.cancel();

                                        // Logging only; whichever branch is taken, the fallback
                                        // below runs the same way.
                                        if (volleyError instanceof NetworkError) {
                                            Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                        }
                                        else if (volleyError instanceof ServerError) {
                                            Log.d("NetworkCon", "The server could not be found. Please try again after some time!!");
                                        }
                                        else if (volleyError instanceof AuthFailureError) {
                                            Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                        }
                                        else if (volleyError instanceof ParseError) {
                                            Log.d("NetworkCon", "Parsing error! Please try again after some time!!");
                                        }
                                        else if (volleyError instanceof NoConnectionError) {
                                            Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                        }
                                        else if (volleyError instanceof TimeoutError) {
                                            Log.d("NetworkCon", "Connection TimeOut! Please check your internet connection.");
                                            Log.d("NetworkCon", getLocalClassName() + ": ##########timeout..");
                                        }

                                        gps = new GPSTracker(mContext, TimeOut.this);

                                        // check if GPS enabled
                                        if(gps.canGetLocation()){
                                            double latitude = gps.getLatitude();
                                            double longitude = gps.getLongitude();

                                            String dateformat = "yyyy-MM-dd";
                                            SimpleDateFormat df = new SimpleDateFormat(dateformat);

                                            Date date = new Date();

                                            String timeformat = "HH:mm:ss";
                                            SimpleDateFormat sdf = new SimpleDateFormat(timeformat);

                                            Date time = new Date();

                                            //----------------------------------------------------------------------------------------------------------------------
                                            // Format the date and the time
                                            //----------------------------------------------------------------------------------------------------------------------
                                            String Date = df.format(date);
                                            String Time = sdf.format(time);

                                            if(session.emp_id().equals(empId.getText().toString())) {
                                                showPopUp("", new String[]{Date, Time, "" + longitude, "" + latitude});
                                            }else{
                                                Toast.makeText(getBaseContext(), "Invalid Employee ID", Toast.LENGTH_LONG).show();
                                            }
                                        }else{
                                            gps.showSettingsAlert();
                                        }
                                    }
                                });

                                RequestQueue timeLogRequest = AppController.getRequestQueue(TimeOut.this);
                                // Volley's defaults are one retry and a backoff multiplier of 1,
                                // so the timing matches the log post: 13 s, then 26 s.
                                timeLogFragmentRequest.setRetryPolicy(new DefaultRetryPolicy(13000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                timeLogRequest.add(timeLogFragmentRequest);

                            }else{
                                dialog.dismiss();
                                Toast.makeText(TimeOut.this, "Couldn't get location, Please try again.", Toast.LENGTH_LONG).show();
                            }

                        }else{
                            gps.showSettingsAlert();
                        }
                    }
                }else{
                    //hide the progressdialog...
                    if (dialog != null) {
                        // The field can still be null when submit runs before any dialog was made,
                        // for example after the permission branch in onCreate. Otherwise this
                        // closes a leftover dialog.
                        dialog.cancel();
                    }

                    // The offline path saves locally after the same id check, without contacting
                    // the server.
                    gps = new GPSTracker(mContext, TimeOut.this);

                    // check if GPS enabled
                    if(gps.canGetLocation()){
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();

                        String dateformat = "yyyy-MM-dd";
                        SimpleDateFormat df = new SimpleDateFormat(dateformat);

                        Date date = new Date();

                        String timeformat = "HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(timeformat);

                        Date time = new Date();

                        //----------------------------------------------------------------------------------------------------------------------
                        // Format the date and the time
                        //----------------------------------------------------------------------------------------------------------------------
                        String Date = df.format(date);
                        String Time = sdf.format(time);

                        if(session.emp_id().equals(empId.getText().toString())) {
                            showPopUp("", new String[]{Date, Time, "" + longitude, "" + latitude});
                        }else{
                            Toast.makeText(getBaseContext(), "Invalid Employee ID", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // With location off, only the settings alert is shown and nothing is
                        // saved.
                        gps.showSettingsAlert();
                    }
                }
            }
        });
        // Opens the scanner once the camera permission has been granted
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera permission also uses request code 1, so its result goes through the
                // location case in onRequestPermissionsResult.
                if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(TimeOut.this, new String[]{Manifest.permission.CAMERA}, 1);
                }else{
                    // The scanner opens on a later press once permission is granted; the grant
                    // itself doesn't launch it.
                    Intent scanner = new Intent(TimeOut.this, ScanViewActivity.class);
                    startActivity(scanner);
                }
            }
        });

        // Gives press feedback: the background switches colour on down and back on up. Returning
        // false leaves the event unconsumed, so the click listener still fires.
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    submit.setBackgroundColor(Color.parseColor("#8dc13a"));
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    submit.setBackgroundColor(Color.parseColor("#698f2b"));
                }
                return false;
            }
        });

        // Same press feedback as the submit button.
        scan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    scan.setBackgroundColor(Color.parseColor("#8dc13a"));
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    scan.setBackgroundColor(Color.parseColor("#698f2b"));
                }
                return false;
            }
        });
    }

    /**
     * Builds a non-cancelable dialog with a custom title and the saving layout; its only button
     * saves the entry. Callers pass an empty message, so the title bar shows only its colour.
     * values must hold date, time, longitude and latitude in that order.
     */
    private void showPopUp(String dialog_message, final String[] values){
        TextView title = new TextView(this);
        title.setText(dialog_message);
        title.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        title.setPadding(10, 15, 15, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);

        // The zone is read when the dialog is built, not when OK is pressed.
        final  TimeZone timeZone = TimeZone.getDefault();

        title.setTextSize(15);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        builder.setView(R.layout.alert_saving_to_local);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                // The employee and company come from the session, not the text field. Callers only
                // reach this after checking that the typed id equals session.emp_id(). The
                // constant strings "MANUAL" and "Not synced" are stored with every entry saved
                // this way.
                TimeLog timeLog = new TimeLog(session.emp_id(),
                        session.getCompanyID(),
                        logAction,
                        "MANUAL",
                        values[0],
                        values[1],
                        values[2],
                        values[3],
                        device_id, timeZone.getID(), session.getRemarks(), "Not synced");

                // Stored through the DaoSession held by the application object; the screen then
                // closes through the back action.
                AppController appCon = (AppController)getApplication();
                appCon.getDaoSession().insert(timeLog);

                onBackPressed();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    ///////////// CHECK THE ANDROID PLATFORM VERSION AND CHECK PERMISSION ALLOWED /////////////
    private ArrayList findUnAskedPermissions(ArrayList wanted) {
        // Keeps, in input order, each entry whose toString() names a permission not yet granted.
        // Below API 23 hasPermission returns true, so the result there is empty.
        ArrayList result = new ArrayList();

        for (Object perm : wanted) {
            if (!hasPermission(perm.toString())) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Returns true below API 23 without checking, since permissions there are granted at install.
     */
    private boolean hasPermission(String permission) {
        if (usesRuntimePermissions()) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    /**
     * LOLLIPOP_MR1 is API 22, so this is true from API 23 onward.
     */
    private boolean usesRuntimePermissions() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Handles code 1, which both the location and camera requests use, and looks only at the first
     * result. A grant rebuilds the tracker and shows the settings alert if no location source is
     * on. It doesn't rerun the verification or time-zone lookup from onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gps = new GPSTracker(mContext, TimeOut.this);

                    // check if GPS enabled
                    if(gps.canGetLocation()){

                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                    }else{
                        gps.showSettingsAlert();
                    }

                } else {
                    // Permission Denied
                    Toast.makeText(mContext, "You need to grant permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
