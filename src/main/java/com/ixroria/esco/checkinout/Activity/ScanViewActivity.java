/*
 * Scans a code, treats its text as an employee id, and logs that employee's attendance with the
 * device's position. onCreate opens the ZXing scanner right away. It also looks up the time zone
 * for the current location and keeps it in the session and in time_zone. onActivityResult gets the
 * scanned text and queues statusRequest, whose reply gives the next action (In or Out) and the
 * company id. Only after that reply is the attendance record posted to logUrl. The fields
 * latitude, longitude, time_zone, finalAction and companyID carry values between these
 * asynchronous callbacks, so each one holds whatever the latest callback wrote.
 */
package com.ixroria.esco.checkinout.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.GPSTracker;
import com.ixroria.esco.checkinout.HomeActivity;
import com.ixroria.esco.checkinout.LoggedInSuccess.HomeLoggedInSuccess;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.Request.TimeLogFragmentRequest;
import com.ixroria.esco.checkinout.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen runs the whole scan-to-log flow, and its package-private fields are how its Volley
 * callbacks pass values to one another.
 */
public class ScanViewActivity extends AppCompatActivity {
    Context mContext;
    RelativeLayout rl;
    GPSTracker gps;
    /**
     * These are boxed Doubles taken from GPSTracker; the check before posting unboxes them when it
     * compares them with 0.0.
     */
    Double latitude, longitude;
    /**
     * Only onActivityResult creates this, so during the first onCreate it is still null.
     */
    ProgressDialog dialog;
    /**
     * Firebase instance id, sent to the server as dev_id in every attendance record.
     */
    String device_id;
    /**
     * emp_id is the raw scanned text and companyID comes from the status reply. time_zone stays
     * empty until a time-zone lookup answers.
     */
    String device_token, emp_id, companyID, time_zone;
    /**
     * Holds the last action flag from the status reply; the code here writes it but never reads
     * it.
     */
    Boolean lastAction;
    SessionManager session;
    /**
     * Built with new instead of by the system, and used as the fragment that replaces
     * R.id.activity2 when the server rejects a scan.
     */
    HomeActivity ha;
    IntentIntegrator scan;
    /**
     * Set to "In" or "Out" each time a status reply parses; it is empty only before the first
     * successful reply.
     */
    String finalAction="";
    /**
     * Default endpoint for attendance posts; the code here reaches it only through logUrl.
     */
    private static final String url = "https://attendance.example/sync_log_dev_android.php";
    /**
     * Where the scanned log goes; the lunch scanner sets its own, with statusRequest.
     */
    String logUrl = url;
    /**
     * Starts time_zone as an empty string so that a record built before the time-zone lookup
     * answers still has a time_zone key.
     */
    public ScanViewActivity() {
        time_zone = "";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanview_layout);
        mContext = this;

         rl = (RelativeLayout) findViewById(R.id.scanViewMain);
        gps = new GPSTracker(mContext, ScanViewActivity.this);
        // The scan starts as soon as the screen is created, and its result comes back through
        // onActivityResult. The prompt is blank and the beep is off.
        scan = new IntentIntegrator(ScanViewActivity.this);
        scan.setPrompt("");
        scan.setBeepEnabled(false);
        scan.initiateScan();
        // getId and getToken are read once here; only device_id goes into the record.
        device_id = FirebaseInstanceId.getInstance().getId();
        device_token = FirebaseInstanceId.getInstance().getToken();
        ha =new HomeActivity();
        session = new SessionManager(ScanViewActivity.this);
        // Location is requested only when neither fine nor coarse permission is granted, and only
        // fine is asked for, with request code 1. If either one is already granted, the else
        // branch runs.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION ) !=PackageManager.PERMISSION_GRANTED){
            // Guarded because the dialog is still null on the first create; it is only set once a
            // scan result has been handled.
            if (dialog != null) {
                dialog.cancel();
            }
            ActivityCompat.requestPermissions(ScanViewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        else{

            // A logged-in user gets a time-zone lookup here and is sent to HomeLoggedInSuccess.
            // Then the block below runs as well, so that user sends a second lookup.
            if(this.session.isLoggedIn()==true) {
                gps = new GPSTracker(mContext, ScanViewActivity.this);
                if(gps.canGetLocation()){
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();

                    RequestQueue queue = AppController.getRequestQueue(this);
                    // Time-zone GET for the current coordinates with a fixed timestamp parameter.
                    // The reply's timeZoneId is saved in the session and copied back into
                    // time_zone.
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://maps.googleapis.com/maps/api/timezone/json?location=" + latitude + "," + longitude + "&timestamp=1458000000", null, new Response.Listener < JSONObject > () {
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
                            // Failures are only logged; the record later sends whatever time_zone
                            // already holds.
                            Log.d("Error.Response", error.toString());
                        }
                    });
                    queue.add(jsObjRequest);

                }else{
                    gps.showSettingsAlert();
                }
                // Started whether or not a location fix was available.
                Intent home = new Intent(ScanViewActivity.this, HomeLoggedInSuccess.class);
                startActivity(home);

            }

            // This runs for every user who has location permission, logged in or not, so it
            // repeats the lookup above for logged-in users.
            gps = new GPSTracker(mContext, ScanViewActivity.this);
            if(gps.canGetLocation()){
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                RequestQueue queue = AppController.getRequestQueue(this);
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://maps.googleapis.com/maps/api/timezone/json?location=" + latitude + "," + longitude + "&timestamp=1458000000", null, new Response.Listener < JSONObject > () {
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
                queue.add(jsObjRequest);

            }else{
                gps.showSettingsAlert();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to the superclass at the end.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan ended without a code, for example when the user backs
            // out.
            if (result.getContents() == null) {
                Toast.makeText(this, "Scanning canceled", Toast.LENGTH_LONG).show();
            } else {
                // Checked again because permission may have been refused after onCreate asked for
                // it.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION ) !=PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ScanViewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                else {
                    // The scanned text is used as-is as the employee id; the only check later is
                    // isEmpty.
                    emp_id = result.getContents();
                    gps = new GPSTracker(mContext, ScanViewActivity.this);
                    if(gps.canGetLocation()){
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();

                        // The dialog cannot be cancelled, so every branch below has to dismiss it
                        // itself.
                        dialog = new ProgressDialog(ScanViewActivity.this);
                        dialog.setMessage("Loading...");
                        dialog.setCancelable(false);
                        dialog.show();
                        // An exact 0.0 on either axis counts as no fix. For example, latitude 0.0
                        // with any longitude shows "Couldn't get location" and sends nothing.
                        if(latitude!=0.0 && longitude!=0.0) {

                            Map<String, String> params = new HashMap<>();
                            params.put("id", emp_id);
                            // Request a string response from the provided URL.
                            Response.Listener<String> statusListener = new Response.Listener<String>() {
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jObj = new JSONObject(response);
                                        // getBoolean and getString throw when "action" or
                                        // "company_id" is missing. In that case nothing below
                                        // runs: the catch closes the dialog instead.
                                        final Boolean action = jObj.getBoolean("action");
                                        final String  company_id = jObj.getString("company_id");
                                        // If bool action is false, this scan checks in
                                        if(action == false) {
                                            lastAction = action;
                                            finalAction="In";
                                            companyID = company_id;
                                            session.setCompanyID(companyID);

                                        }
                                        // Else if bool action is true, this scan checks out
                                        else if(action==true){
                                            lastAction = action;
                                            companyID = company_id;
                                            session.setCompanyID(companyID);

                                            finalAction="Out";
                                        }

                                        SimpleDateFormat mdformat1 = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat mdformat2 = new SimpleDateFormat("HH:mm:ss");
                                        final String time=(mdformat2.format(new Date()));
                                        String currentDate = (mdformat1.format(new Date()));
                                        // Coordinates are read again when the reply arrives, so
                                        // the sent position can differ from the one checked before
                                        // the lookup.
                                        latitude = gps.getLatitude();
                                        longitude = gps.getLongitude();
                                        //Make a check for invalid user ID
                                        if (emp_id.isEmpty()) {
                                            dialog.dismiss();

                                            Toast.makeText(ScanViewActivity.this, "Invalid", Toast.LENGTH_LONG).show();

                                        }
                                        // Else send query to server

                                        else {
                                            // When offline, nothing is queued and the user is told
                                            // to check the connection.
                                            if(AppStatus.getInstance(ScanViewActivity.this).isOnline()) {

                                                // time and date go out empty, so the server gets no
                                                // device clock in the record. action is the In or
                                                // Out chosen above.
                                                final JSONObject attend = new JSONObject();
                                                final JSONArray attendToArray = new JSONArray();
                                                try {
                                                    attend.put("emp_id", emp_id);
                                                    attend.put("status", "Attendance");
                                                    attend.put("time", "");
                                                    attend.put("date", "");
                                                    attend.put("action", finalAction);
                                                    attend.put("longitude", longitude);
                                                    attend.put("latitude", latitude);
                                                    attend.put("company_id", companyID);
                                                    attend.put("dev_id", device_id);
                                                    attend.put("time_zone", time_zone);


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The record is wrapped in a one-element array. The
                                                // server gets it as the form field json, for example
                                                // json=[{"emp_id":"123",...}].
                                                attendToArray.put(attend);

                                                // Every request goes through the app's one queue.
                                                RequestQueue queue = AppController.getRequestQueue(ScanViewActivity.this);
                                                    final StringRequest sendAttend = new StringRequest(Request.Method.POST, logUrl,
                                                        new Response.Listener <String >() {
                                                            public void onResponse(String response) {
                                                                // Dismissed first, so the later dismiss calls in
                                                                // each branch repeat it.
                                                                dialog.dismiss();
                                                                Log.d("Response: ", "" + response);
                                                                // Replies are matched as exact strings. Any other
                                                                // text just closes the dialog and shows nothing.
                                                                if (response.equals("0")) {
                                                                    dialog.dismiss();
                                                                    Toast.makeText(ScanViewActivity.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                                                    ft.replace(R.id.activity2, ha);
                                                                    ft.addToBackStack(null);
                                                                    ft.commit();
                                                                } else if (response.equals("Device not yet approved!")) {
                                                                    dialog.dismiss();
                                                                    Toast.makeText(ScanViewActivity.this, "Please contact your HR for device approval", Toast.LENGTH_SHORT).show();
                                                                    FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
                                                                    ft1.replace(R.id.activity2, ha);
                                                                    ft1.addToBackStack(null);
                                                                    ft1.commit();
                                                                } else if(response.equals("1")) {
                                                                    dialog.dismiss();
                                                                    session.createLoginSession(emp_id);
                                                                    session.setLoggedIn(true);
                                                                    Toast.makeText(ScanViewActivity.this, "Check in Successfull!", Toast.LENGTH_SHORT).show();
                                                                    Intent home = new Intent(ScanViewActivity.this, HomeLoggedInSuccess.class);
                                                                    startActivity(home);
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                            public void onErrorResponse (VolleyError error){
                                                                dialog.dismiss();
                                                                // The raw Volley error text is shown to the user.
                                                                Toast.makeText(ScanViewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }) {
                                                            @Override
                                                            protected Map<String, String> getParams()
                                                            {
                                                                // Volley form-encodes this map into the POST body,
                                                                // so the record reaches the server as one string
                                                                // field.
                                                                Map<String, String> attendMap = new HashMap<String, String>();
                                                                attendMap.put("json", String.valueOf(attendToArray));
                                                                return attendMap;
                                                            }
                                                        };

                                                        queue.add(sendAttend);

                                            }else{
                                                dialog.dismiss();
                                                Toast.makeText(ScanViewActivity.this,"Please check your internet connection and try again",Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        // This runs as soon as the POST is queued, not when its
                                        // reply comes in, so the dialog is already closed while
                                        // the server answers.
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                        // A reply that is not JSON, or lacks action or company_id,
                                        // ends here. The user is told the employee id does not
                                        // exist, and nothing is posted.
                                        e.printStackTrace();
                                        dialog.dismiss();
                                        Toast.makeText(ScanViewActivity.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            };
                            // This lookup returns the action/company_id JSON read by
                            // statusListener. It must finish before the attendance record can be
                            // built.
                            StringRequest reqIn = statusRequest(emp_id, statusListener, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network errors are logged; any failure of this lookup
                                    // closes the dialog with a message.
                                    if (error instanceof NetworkError) {
                                        Log.d("Error.Response", error.toString());
                                    }
                                    dialog.dismiss();
                                    Toast.makeText(ScanViewActivity.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Queued on the same shared queue as the other requests; its reply
                            // drives statusListener.
                            RequestQueue queue = AppController.getRequestQueue(this);
                            queue.add(reqIn);
                        }else{
                            // Closed right after it was shown, because no request was sent.
                            dialog.dismiss();
                            Toast.makeText(ScanViewActivity.this,"Couldn't get location, Please try again.",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // No dialog was shown in this branch, so there is nothing to dismiss.
                        gps.showSettingsAlert();
                    }
                }
            }
        } else {
            // Results that did not come from the scanner are left to the activity's default
            // handling.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Asks the server whether the scanned employee's next log is In or Out.
     */
    StringRequest statusRequest(String id, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The id and both listeners are passed straight to TimeLogFragmentRequest. The caller
        // queues the returned request, and statusListener expects a JSON reply with action and
        // company_id.
        return new TimeLogFragmentRequest(id, listener, errorListener);
    }
}
