/*
 * Runs the screen shown after sign-in: it checks with the server whether this device is approved
 * and reveals the floating action menu only when it is, then loads leave balances and attendance
 * history and puts each logged day on a calendar. The menu's three buttons open leave filing,
 * lunch in/out, or a check-out flow. Check-out chains three requests in order: a time zone lookup
 * at the current coordinates, a status query that picks "In" or "Out", and a POST of one
 * attendance record to the sync endpoint. The callbacks share the fields latitude, longitude,
 * finalAction, companyID, time_zone and the progress dialog. A successful check-out and the back
 * key both log the session out and put a HomeActivity fragment into R.id.activity2.
 */
package com.ixroria.esco.checkinout.LoggedInSuccess;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.Activity.LunchInOutActivity;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.GPSTracker;
import com.ixroria.esco.checkinout.HomeActivity;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.Request.HomeLoggedInSuccessRequest;
import com.ixroria.esco.checkinout.Request.MainActivityRequest;
import com.ixroria.esco.checkinout.Request.TimeLogFragmentRequest;
import com.ixroria.esco.checkinout.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeLoggedInSuccess extends AppCompatActivity {
    /**
     * Sync endpoint for the final attendance POST; only the check-out chain sends to it.
     */
    private static final String url = "https://attendance-sync.example/sync_log_dev_android.php";
    /**
     * Company id from the status response; it is saved to the session and goes into the posted
     * record's "company_id".
     */
    String companyID;
    EditText empid, sl, al;
    String device_id;
    boolean lastAction;
    GPSTracker gps;
    Event event;
    Context mContext;
    /**
     * "In" when the status response has action false and "Out" when it is true; it is empty only
     * before the first status response.
     */
    String finalAction = "";
    String employee_id = "";
    /**
     * Copied back from the session after the time zone lookup, and posted as "time_zone".
     */
    String time_zone = "";
    TextView datetitle;
    /**
     * One progress dialog field shared by every callback; check-out puts a new instance here, so a
     * late callback hides whichever dialog is current when it runs.
     */
    ProgressDialog dialog;
    FloatingActionMenu floatingMenu;
    FloatingActionButton fileleave, checkout, lunchinout;
    SessionManager session;
    /**
     * Overwritten by each location read during check-out; a zero on either axis counts as no fix.
     */
    double latitude, longitude;
    /**
     * Formats the calendar title as the full month name and four-digit year in the device's
     * default locale.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Binds the views, then starts device verification behind a blocking dialog, wires the menu
     * buttons, fills the employee id, sets the menu animation, and finally queues the leave and
     * calendar request. Nothing waits for verification before the calendar request is queued, so
     * the calendar can fill in even when the menu stays hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        setContentView(R.layout.homeloggedinsuccessmain_layout);
        datetitle = (TextView) findViewById(R.id.txttitle);
        empid = (EditText) findViewById(R.id.txtemp_id);
        sl = (EditText) findViewById(R.id.txtSL);
        al = (EditText) findViewById(R.id.txtAL);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.floatingMenu);
        fileleave = (FloatingActionButton) findViewById(R.id.fileLeaveBtn);
        checkout = (FloatingActionButton) findViewById(R.id.checkOutBtn);
        lunchinout = (FloatingActionButton) findViewById(R.id.LunchBtn);
        mContext = this;
        // A first tracker for this screen; check-out builds new ones so that each tap reads a
        // fresh position.
        gps = new GPSTracker(mContext, HomeLoggedInSuccess.this);
        // This one instance is the fragment that check-out swaps into R.id.activity2; passing it
        // to ft.replace requires HomeActivity to be a Fragment type.
        final HomeActivity ha = new HomeActivity();
        // The Firebase instance id identifies this install and is posted as "dev_id".
        device_id = FirebaseInstanceId.getInstance().getId();
        // The menu stays invisible until the server reports the device as approved.
        floatingMenu.setVisibility(View.INVISIBLE);
        dialog = new ProgressDialog(HomeLoggedInSuccess.this);
        dialog.setMessage("Verifying Device...");
        // Not cancelable, so the user cannot skip past the verification; every outcome below hides
        // it explicitly.
        dialog.setCancelable(false);
        dialog.show();
        // When offline, no request is made: the dialog closes and a connection message is shown.
        if (AppStatus.getInstance(HomeLoggedInSuccess.this).isOnline()) {
            // A session that is not registered gets the deactivated message without any request to
            // the server.
            if (session.isRegistered()) {
                Map<String, String> approved_params = new HashMap<String, String>();
                approved_params.put("id", session.emp_id());
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A missing or non-boolean "approved" value throws here and lands in
                            // the catch, which also clears the login flag.
                            boolean success = jsonResponse.getBoolean("approved");
                            String boolMsg = "" + success + "";
                            // Not approved: the dialog closes and the menu stays hidden.
                            if (success == false) {
                                dialog.hide();
                                Toast.makeText(getApplicationContext(), "Your device has been deactivated, please contact your HR for activation.", Toast.LENGTH_SHORT).show();
                            } else if (success == true) {
                                dialog.hide();
                                floatingMenu.showMenu(true);
                            } else if (boolMsg == "") {
                                Toast.makeText(getApplicationContext(), "Your device doesn't exist in database, Please register your device.", Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.hide();
                                Toast.makeText(getApplicationContext(), "Your device is not yet verified by your HR.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            dialog.hide();
                            session.setLogin(false);
                            Toast.makeText(getApplicationContext(), "Your device is not yet registered", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                };

                // Network errors are logged; any failure closes the dialog with a message.
                MainActivityRequest request = new MainActivityRequest(session.emp_id(), listener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                            Log.d("Error.Response", error.toString());
                        }
                        dialog.hide();
                        Toast.makeText(HomeLoggedInSuccess.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
                // Every request in this class goes through the app's one Volley queue.
                RequestQueue queue = AppController.getRequestQueue(HomeLoggedInSuccess.this);
                queue.add(request);
            } else {
                dialog.hide();
                Toast.makeText(getApplicationContext(), "Your device has been deactivated, please contact your HR for activation.", Toast.LENGTH_SHORT).show();
            }
        } else {
            dialog.hide();
            Toast.makeText(getApplicationContext(), "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // Opens the leave filing screen; no state is passed along.
        fileleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeLoggedInSuccess.this, HomeLoggedInSuccess_FileLeave.class);
                startActivity(intent);
            }
        });

        // Opens the lunch in/out screen; no state is passed along.
        lunchinout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeLoggedInSuccess.this, LunchInOutActivity.class);
                startActivity(intent);
            }
        });

        // Check-out first asks for confirmation; only "Yes" starts the three-request chain.
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeLoggedInSuccess.this);
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A new tracker is built on each confirmation so the coordinates are
                        // current, not those from screen start.
                        gps = new GPSTracker(mContext, HomeLoggedInSuccess.this);
                        // Without location access the settings prompt appears and no progress
                        // dialog is opened.
                        if (gps.canGetLocation()) {
                            // A fresh dialog replaces the field, so every check-out callback below
                            // hides this one.
                            dialog = new ProgressDialog(HomeLoggedInSuccess.this);
                            dialog.setMessage("Checking Out...");
                            dialog.setCancelable(false);
                            dialog.show();
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                            // Either coordinate being exactly zero aborts; for example latitude
                            // 10.25 with longitude 0.0 still shows the location message.
                            if (latitude != 0 && longitude != 0) {
                                RequestQueue Checkoutqueue = AppController.getRequestQueue(HomeLoggedInSuccess.this);
                                // First link: a time zone lookup at the current position. The
                                // doubles are concatenated into the query, so 10.25 and 20.5 give
                                // "location=10.25,20.5".
                                JsonObjectRequest timezoneReq = new JsonObjectRequest(Request.Method.GET, "https://maps.googleapis.com/maps/api/timezone/json?location=" + latitude + "," + longitude + "&timestamp=1458000000", null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                try {
                                                    // Time zone responses that lack "timeZoneId" throw
                                                    // here and go to the outer catch, so nothing further
                                                    // is sent for this tap and the dialog closes.
                                                    String timezone = response.getString("timeZoneId");
                                                    // Stored in the session and read back, so time_zone
                                                    // holds what the session returns.
                                                    session.setTimeZone(timezone);
                                                    time_zone = session.getTimeZone();
                                                    // Connectivity is checked again because the network
                                                    // may have dropped while the lookup ran.
                                                    if (AppStatus.getInstance(HomeLoggedInSuccess.this).isOnline()) {
                                                        // Either fine or coarse permission is enough; with
                                                        // neither, only fine location is requested, the
                                                        // dialog closes, and this tap ends.
                                                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                                                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                            // The position is read again after the lookup, so
                                                            // the posted coordinates are the latest available.
                                                            gps = new GPSTracker(mContext, HomeLoggedInSuccess.this);
                                                            if (gps.canGetLocation()) {
                                                                latitude = gps.getLatitude();
                                                                longitude = gps.getLongitude();
                                                                // Second link: the status reply's "action" decides
                                                                // the direction of this log and supplies the company
                                                                // id.
                                                                Response.Listener<String> statusListener = new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        try {
                                                                            JSONObject jsonResponse = new JSONObject(response);
                                                                            // A missing "action" or "company_id" throws to the
                                                                            // catch below, which closes the dialog with the
                                                                            // unknown-employee message.
                                                                            boolean action = jsonResponse.getBoolean("action");
                                                                            String company_id = jsonResponse.getString("company_id");
                                                                            if (action == false) {
                                                                                lastAction = action;
                                                                                finalAction = "In";
                                                                                companyID = company_id;
                                                                                session.setCompanyID(companyID);
                                                                            } else if (action == true) {
                                                                                lastAction = action;
                                                                                companyID = company_id;
                                                                                session.setCompanyID(companyID);
                                                                                finalAction = "Out";
                                                                            }
                                                                            SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                                            SimpleDateFormat currentTimeFormat = new SimpleDateFormat("HH:mm:ss");
                                                                            currentDateFormat.format(new Date());
                                                                            currentTimeFormat.format(new Date());
                                                                            // A third read just before the record is built;
                                                                            // these values, not the earlier ones, are posted.
                                                                            latitude = gps.getLatitude();
                                                                            longitude = gps.getLongitude();
                                                                            employee_id = session.emp_id();
                                                                            // An empty employee id in the session ends the flow
                                                                            // quietly: the dialog closes and nothing is sent.
                                                                            if (employee_id.isEmpty()) {
                                                                                dialog.hide();
                                                                            } else {
                                                                                employee_id = session.emp_id();
                                                                                // One record object goes into a one-element array;
                                                                                // the server receives the array text, roughly
                                                                                // [{"emp_id":"E1","status":"Attendance",...}].
                                                                                JSONObject jo = new JSONObject();
                                                                                JSONArray array = new JSONArray();
                                                                                try {
                                                                                    jo.put("emp_id", employee_id);
                                                                                    jo.put("status", "Attendance");
                                                                                    // The record's "time" and "date" go out as empty
                                                                                    // strings; the only clock-related field sent is
                                                                                    // "time_zone".
                                                                                    jo.put("time", "");
                                                                                    jo.put("date", "");
                                                                                    jo.put("action", finalAction);
                                                                                    jo.put("longitude", longitude);
                                                                                    jo.put("latitude", latitude);
                                                                                    jo.put("company_id", companyID);
                                                                                    jo.put("dev_id", device_id);
                                                                                    jo.put("time_zone", time_zone);
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }

                                                                                array.put(jo);


                                                                                RequestQueue requestQueue = AppController.getRequestQueue(HomeLoggedInSuccess.this);
                                                                                // Third link: a form-encoded POST to the sync
                                                                                // endpoint, with the body built by getParams below.
                                                                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                                                                        new Response.Listener<String>() {
                                                                                            @Override
                                                                                            public void onResponse(String response) {
                                                                                                dialog.hide();
                                                                                                Log.d("Response: ", "" + response);
                                                                                                if (response.equals("0")) {
                                                                                                    dialog.hide();
                                                                                                    Toast.makeText(HomeLoggedInSuccess.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                                                                                } else if (response.equals("Device not yet approved!")) {
                                                                                                    dialog.hide();
                                                                                                    Toast.makeText(HomeLoggedInSuccess.this, "Your device has been deactivated, please contact your HR for activation.", Toast.LENGTH_SHORT).show();
                                                                                                    // The deactivated case shows HomeActivity in
                                                                                                    // R.id.activity2 without logging the session out.
                                                                                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                                                                                    ft.replace(R.id.activity2, ha);
                                                                                                    ft.addToBackStack(null);
                                                                                                    ft.commit();
                                                                                                } else if (response.equals("1")) {
                                                                                                    // On success the menu button hides, the session logs
                                                                                                    // out, and then HomeActivity replaces the container.
                                                                                                    floatingMenu.hideMenuButton(true);
                                                                                                    session.logout();
                                                                                                    Toast.makeText(HomeLoggedInSuccess.this, "Check Out Successfull!", Toast.LENGTH_SHORT).show();
                                                                                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                                                                                    ft.replace(R.id.activity2, ha);
                                                                                                    ft.addToBackStack(null);
                                                                                                    ft.commit();
                                                                                                }
                                                                                            }
                                                                                        },
                                                                                        new Response.ErrorListener() {
                                                                                            @Override
                                                                                            public void onErrorResponse(VolleyError error) {
                                                                                                // Volley's error text is shown as it is, with no
                                                                                                // friendlier message.
                                                                                                dialog.hide();
                                                                                                Toast.makeText(HomeLoggedInSuccess.this, error.toString(), Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        }
                                                                                ) {
                                                                                    // The only form field is "json", holding the compact
                                                                                    // JSON text of the one-record array.
                                                                                    @Override
                                                                                    protected Map<String, String> getParams() {
                                                                                        Map<String, String> map = new HashMap<String, String>();
                                                                                        map.put("json", String.valueOf(array));
                                                                                        return map;
                                                                                    }
                                                                                };
                                                                                requestQueue.add(stringRequest);
                                                                            }

                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            dialog.hide();
                                                                            Toast.makeText(HomeLoggedInSuccess.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                };
                                                                // Queues the status request for the session's
                                                                // employee id; its reply drives statusListener
                                                                // above.
                                                                TimeLogFragmentRequest request = new TimeLogFragmentRequest(session.emp_id(), statusListener, new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        if (error instanceof NetworkError) {
                                                                            Log.d("Error.Response", error.toString());
                                                                        }
                                                                        dialog.hide();
                                                                        Toast.makeText(HomeLoggedInSuccess.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                                RequestQueue queue = AppController.getRequestQueue(HomeLoggedInSuccess.this);
                                                                queue.add(request);
                                                            } else {
                                                                dialog.hide();
                                                                gps.showSettingsAlert();
                                                            }
                                                        } else {
                                                            dialog.hide();
                                                            ActivityCompat.requestPermissions(HomeLoggedInSuccess.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                                        }
                                                    } else {
                                                        dialog.hide();
                                                        Toast.makeText(HomeLoggedInSuccess.this, "Please check your internet connection and try again", Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    dialog.hide();
                                                    Toast.makeText(HomeLoggedInSuccess.this, "Couldn't get location, Please try again.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("Error.Response", error.toString());
                                        dialog.hide();
                                        Toast.makeText(HomeLoggedInSuccess.this, "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // Queuing the time zone lookup is the only step that starts the
                                // chain; every later request is queued from inside a callback.
                                Checkoutqueue.add(timezoneReq);
                            } else {
                                dialog.hide();
                                Toast.makeText(HomeLoggedInSuccess.this, "Couldn't get location, Please try again.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            gps.showSettingsAlert();
                        }
                    }
                });
                // A null listener on Cancel means the dialog just closes with no side effect.
                alertDialogBuilder.setNegativeButton("Cancel", null).setTitle("Do you really want to check out?");
                alertDialogBuilder.show();

            }
        });

        // The employee id box shows whatever id the session currently holds.
        empid.setText(session.emp_id());


        // Must run after floatingMenu is bound, since it reads the menu's icon view.
        AnimateMenu();

        // Second independent load: leave balances and attendance history for the calendar.
        if (AppStatus.getInstance(HomeLoggedInSuccess.this).isOnline()) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {


                    try {
                        JSONObject data = new JSONObject(response);
                        // "Employee ID" and "Employee Name" are read only to require them; if
                        // either is missing the catch below only prints, and neither balances nor
                        // calendar are filled.
                        data.getString("Employee ID");
                        String sick_leave = data.getString("Sick Leave");
                        String vacation_leave = data.getString("Vacation Leave");
                        String summary = data.getString("Attendance");
                        data.getString("Employee Name");
                        // "Attendance" is read as text and parsed again as an array; text that is
                        // not an array throws to the same catch.
                        JSONArray JSArray = new JSONArray(summary);
                        // An empty balance is shown as "0" rather than left blank.
                        if (sick_leave.isEmpty()) {
                            sl.setText("0");
                        } else {
                            sl.setText(sick_leave);
                        }
                        if (vacation_leave.isEmpty()) {
                            al.setText("0");
                        } else {
                            al.setText(vacation_leave);
                        }
                        // Each attendance entry becomes one calendar event, added in array order.
                        for (int i = 0; i < JSArray.length(); i++) {
                            JSONObject evalue = JSArray.getJSONObject(i);
                            // Every pass looks up the same calendar view and applies Monday as the
                            // first day and three-letter day names again.
                            CompactCalendarView compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
                            compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
                            compactCalendarView.setUseThreeLetterAbbreviation(true);

                            // The "Date" is parsed in the default time zone, so the event time is
                            // local midnight of that day in epoch milliseconds.
                            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = null;

                            try {
                                date = originalFormat.parse(evalue.getString("Date"));
                            } catch (ParseException e) {
                                // A day that is not yyyy-MM-dd has no place on the calendar.
                                e.printStackTrace();
                                continue;
                            }

                            originalFormat.format(date);
                            System.out.println("Date in format MM/dd/yyyy: " + date.getTime());
                            evalue.getString("Attendance In");

                            // Without coordinates the event text carries 0,0 as the location
                            if (evalue.getString("Latitude").isEmpty() && evalue.getString("Longitude").isEmpty()) {
                                // Event data is seven comma-separated fields: date, in, out,
                                // latitude, longitude, lunch out, lunch in; for example
                                // D,08:00:00,17:00:00,0,0,L1,L2.
                                event = new Event(Color.BLACK, date.getTime(), evalue.getString("Date") + "," + evalue.getString("Attendance In") + "," + evalue.getString("Attendance Out") + "," + 0 + "," + 0 + "," + evalue.getString("Out for Lunch") + "," + evalue.getString("In from Lunch"));
                            } else {
                                event = new Event(Color.BLACK, date.getTime(), evalue.getString("Date") + "," + evalue.getString("Attendance In") + "," + evalue.getString("Attendance Out") + "," + evalue.getString("Latitude") + "," + evalue.getString("Longitude") + "," + evalue.getString("Out for Lunch") + "," + evalue.getString("In from Lunch"));
                            }
                            compactCalendarView.addEvent(event, true);

                            compactCalendarView.getEvents(date.getTime());

                            // The title follows the month the calendar currently shows, not the
                            // month of this entry.
                            datetitle.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

                            // The listener is set again on every pass and each one behaves the
                            // same; with an empty array no listener is set and the title keeps its
                            // layout text.
                            compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
                                @Override
                                public void onDayClick(Date dateClicked) {
                                    // Events for the tapped day are looked up again; an empty list
                                    // shows a toast instead of opening the detail screen.
                                    List<Event> events = compactCalendarView.getEvents(dateClicked);
                                    Log.d(VolleyLog.TAG, "Day was clicked: " + dateClicked + " with events " + events);
                                    Log.d("Log details", "" + events.toString());
                                    if (events.isEmpty()) {
                                        Toast.makeText(HomeLoggedInSuccess.this, "No log/s for this day", Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent intent = new Intent(HomeLoggedInSuccess.this, LogPerDayClicked.class);
                                        // The detail screen receives the whole event list as one
                                        // string from List.toString, not as separate values.
                                        intent.putExtra("logoftheday", "" + events);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onMonthScroll(Date firstDayOfNewMonth) {
                                    // The title is rebuilt from the calendar's current month on
                                    // each swipe.
                                    datetitle.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

                                    Log.d(VolleyLog.TAG, "Month was scrolled to: " + firstDayOfNewMonth);
                                }
                            });


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };

            HomeLoggedInSuccessRequest request = new HomeLoggedInSuccessRequest(session.emp_id(), listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load only shows a toast; the balance boxes and calendar stay as the
                    // layout left them.
                    Toast.makeText(HomeLoggedInSuccess.this, "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                }
            });
            RequestQueue queue = AppController.getRequestQueue(HomeLoggedInSuccess.this);
            queue.add(request);
        } else {
            Toast.makeText(HomeLoggedInSuccess.this, "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Sets the menu icon's toggle animation: a 50 ms shrink from full size to 0.2 on both axes,
     * then a 150 ms grow back to full size. The menu plays it each time it opens or closes.
     */
    private void AnimateMenu() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image is swapped as the grow starts, while the icon is smallest: an open
                // menu gets ic_menu and a closed one gets ic_close.
                floatingMenu.getMenuIconView().setImageResource(floatingMenu.isOpened()
                        ? R.drawable.ic_menu : R.drawable.ic_close);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) makes the grow pair wait for the shrink pair, so the two phases never
        // overlap.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Overshoot tension 2 applies to all four animators, so the grow passes full size briefly
        // before it settles.
        set.setInterpolator(new OvershootInterpolator(2));
        floatingMenu.setIconToggleAnimatorSet(set);

    }

    /**
     * Back never calls the superclass, so it never simply closes the screen. Each press hides the
     * menu button, logs the session out, and swaps a new HomeActivity into R.id.activity2, adding
     * another back-stack entry every time.
     */
    @Override
    public void onBackPressed() {
        HomeActivity ha = new HomeActivity();
        floatingMenu.hideMenuButton(true);
        session.logout();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity2, ha);
        ft.addToBackStack(null);
        ft.commit();

    }
}
