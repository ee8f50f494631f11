/*
 * Runs the device check and registration screen of the timekeeping app. onCreate first asks
 * AppStatus whether the device is online. If it is and SessionManager marks it registered, it
 * sends the stored employee ID through MainActivityRequest and shows the tabbed HomeActivity
 * fragment when the reply marks the device approved. When offline with a stored company ID, it
 * offers a popup that leads to TimeLogFragment instead. The register button checks both fields and
 * posts them with token and device ID to url; a reply of "1" records the session and shows the
 * home fragment. Two receivers, registered in onCreate and removed in onDestroy, restart the
 * screen on an INTERNET_LOST broadcast and keep the latest token.
 */
package com.ixroria.esco.checkinout;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.HomeFragments.TimeLogFragment;
import com.ixroria.esco.checkinout.Request.MainActivityRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Registration endpoint that the register button posts the form fields to.
     */
    public static final String url = "https://timekeeping.example/json_firstregister.php";
    public static final String check_dev_url = "https://timekeeping.example/check_dev_registration.php";
    private static MainActivity instance;
    ProgressDialog dialog, dialogRegister;
    Button register;
    EditText empID, serialNumber;
    RelativeLayout rl;
    LinearLayout lr;
    Boolean isShown = false;
    SessionManager session;
    /**
     * Finishing and restarting with the same intent reruns onCreate, so verification starts over
     * with a fresh dialog.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            startActivity(getIntent());
        }
    };
    /**
     * A null token extra leaves the previous value in place; registration sends the token kept by
     * SessionManager, not this field.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                finalToken = token;
            }

        }
    };
    String finalToken;
    /**
     * Firebase instance ID read in onCreate and sent as dev_id when registering.
     */
    String device_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        session = new SessionManager(getApplicationContext());
        register = (Button) findViewById(R.id.btnRegister);
        empID = (EditText) findViewById(R.id.etEmpID);
        serialNumber = (EditText) findViewById(R.id.etSN);


        rl = (RelativeLayout) findViewById(R.id.activity_main);
        lr = (LinearLayout) findViewById(R.id.lr);
        final HomeActivity homeFragment = new HomeActivity();
        // Registered on the activity context, not the local broadcast manager, so it gets
        // INTERNET_LOST broadcasts sent through a Context; both registrations are undone in
        // onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_LOST"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        dialog = new ProgressDialog(MainActivity.this);
        dialog.setMessage("Verifying Device...");
        dialog.setCancelable(false);
        // Shown before the blocking check below; the branches hide it once an answer or a failure
        // is known.
        dialog.show();
        device_id = FirebaseInstanceId.getInstance().getId();

        Log.d("NetworkCon", "###################Checking..");
        // isOnline waits for the network probe before returning, so this screen holds here until
        // the probe ends.
        if (AppStatus.getInstance(this.getBaseContext()).isOnline()) {
            Log.d("NetworkCon", "##########online??..");
            // Set by createLoginSession after a registration reply of "1", and cleared by
            // setLogin(false) when an approval reply can't be parsed.
            if (session.isRegistered()) {
                HashMap<String, String> u = new HashMap<>();
                u.put("id", session.emp_id());
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a JSON object with a boolean approved and a string
                            // company_id; if either is missing, the catch below runs. Example:
                            // {"approved":false} without company_id throws at getString, and the
                            // device is treated as unregistered.
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("approved");
                            String company_id = jsonResponse.getString("company_id");
                            String approvedMessage = "" + success;

                            // When approved is false, the registration form stays in view and the
                            // user is told that approval is pending.
                            if (!success) {
                                dialog.hide();
                                Toast.makeText(getApplicationContext(), "Your device is not yet verified by your HR.", Toast.LENGTH_SHORT).show();
                            } else if (success) {
                                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                dialog.hide();
                                Toast.makeText(getApplicationContext(), "Device Successfully Verified.", Toast.LENGTH_SHORT).show();
                                // Stored so that a later offline start can tell a verified device
                                // from one never verified.
                                session.setCompanyID(company_id);
                                lr.setVisibility(View.INVISIBLE);
                                // Hides the form and puts the tabbed home fragment into the
                                // activity2 container.
                                ft.replace(R.id.activity2, homeFragment);
                                ft.addToBackStack(null);
                                ft.commit();
                            } else if (approvedMessage == "") {
                                Toast.makeText(getApplicationContext(), "Please register your device.", Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.hide();
                                Toast.makeText(getApplicationContext(), "Your device is not yet verified by your HR.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            dialog.hide();
                            // Clearing the registration flag makes the next start skip the server
                            // check and report the device as not registered.
                            session.setLogin(false);
                            Toast.makeText(getApplicationContext(), "Your device is not yet registered", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                };

                MainActivityRequest approvedRequest = new MainActivityRequest(session.emp_id(), responseListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are also logged; each error hides the dialog and shows
                        // the same message.
                        if (error instanceof NetworkError) {
                            Log.d("Error.Response", error.toString());
                        }
                        dialog.hide();
                        Toast.makeText(getApplicationContext(), "Failed to communicate to server.\nPlease check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                });

                RequestQueue queue = AppController.getRequestQueue(this);
                queue.add(approvedRequest);
            } else {
                dialog.hide();
                Toast.makeText(getApplicationContext(), "Your device is not yet registered.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Offline: registration is allowed only when no company ID is stored. A device
            // verified before gets the popup that opens the time log instead.
            dialog.hide();
            register.setEnabled(false);
            if (session.getCompanyID() == null) {
                Toast.makeText(getApplicationContext(), "Please register this device to use the application.", Toast.LENGTH_SHORT).show();
                register.setEnabled(true);
            } else
                showPopUp("");
        }

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogRegister = new ProgressDialog(MainActivity.this);
                dialogRegister.setMessage("Registering device...");
                dialogRegister.setCancelable(false);
                dialogRegister.show();

                // Stores a fresh token at click time, so getParams below sends it as dev_token.
                session.setToken(FirebaseInstanceId.getInstance().getToken());

                // With both fields empty, both get an error here, and the chain below then stops
                // at the employee ID.
                if (empID.getText().toString().isEmpty() && serialNumber.getText().toString().isEmpty()) {
                    dialogRegister.cancel();
                    empID.setError("Please enter a valid Employee ID");
                    serialNumber.setError("Please enter a valid serial number");
                }

                // A request goes out only when both fields are filled; otherwise the first empty
                // field found gets the error.
                if (empID.getText().toString().isEmpty()) {
                    dialogRegister.cancel();
                    empID.setError("Please enter a valid Employee ID");
                } else if (serialNumber.getText().toString().isEmpty()) {
                    dialogRegister.cancel();
                    serialNumber.setError("Please enter a valid serial number");
                } else {
                    // Captured now for createLoginSession; getParams reads the fields again when
                    // the request is built.
                    final String id = empID.getText().toString();
                    // Rechecks connectivity at click time, blocking like the check in onCreate.
                    if (AppStatus.getInstance(MainActivity.this).isOnline()) {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        // The server answers in plain text: "0" rejects the ID or
                                        // serial, "1" accepts the device, and any other text is
                                        // shown as it is.
                                        if (response.equals("0")) {
                                            dialogRegister.cancel();
                                            Toast.makeText(getApplicationContext(),
                                                    "Please Enter a valid Employee ID/Serial Key",
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (response.equals("1")) {
                                            dialogRegister.cancel();
                                            // Marks the device registered; the company ID stays
                                            // unset until a later start gets an approved reply.
                                            session.createLoginSession(id);
                                            Toast.makeText(getApplicationContext(),
                                                    "Device Registration Success! \n" + "Please contact your HR for approval of your device.",
                                                    Toast.LENGTH_SHORT).show();
                                            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                            lr.setVisibility(View.INVISIBLE);
                                            ft.replace(R.id.activity2, homeFragment);
                                            ft.addToBackStack(null);
                                            ft.commit();
                                        } else {
                                            dialogRegister.cancel();
                                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialogRegister.cancel();
                                Toast.makeText(getApplicationContext(), error.toString() + "sss", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            // Volley calls this when it builds the POST body, so the values sent
                            // are those in the fields at that moment.
                            @Override
                            protected Map<String, String> getParams() {
                                //this is the method that sends data to server
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("emp_id", empID.getText().toString());
                                map.put("serial", serialNumber.getText().toString());
                                map.put("dev_token", session.getToken());
                                map.put("dev_id", device_id);
                                map.put("dev_type", "android");

                                return map;
                            }
                        };
                        RequestQueue r = AppController.getRequestQueue(MainActivity.this);
                        r.add(stringRequest);
                    } else {
                        dialogRegister.hide();
                        Toast.makeText(MainActivity.this, "Please check your internet connection and try again", Toast.LENGTH_LONG).show();
                    }
                }


            }
        });

        // Darkens the button while pressed and restores its color on release. Returning false
        // leaves the event unconsumed, so the click listener above still fires.
        register.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    register.setBackgroundColor(Color.parseColor("#8dc13a"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    register.setBackgroundColor(Color.parseColor("#698f2b"));
                }
                return false;
            }
        });

    }

    /**
     * Undoes both receiver registrations made in onCreate; each unregister must match one
     * register.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    /**
     * Replaces the default back handling. After a Yes, an ACTION_MAIN intent with the home
     * category brings up the home screen, and this activity is not finished.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        b.setNegativeButton("Cancel", null).setTitle("Do you really want to exit?");
        b.show();

    }

    /**
     * Builds a non-cancelable dialog with a colored title bar showing s and a body from
     * alert_layout, so only Ok closes it. Ok hides the form and shows TimeLogFragment directly,
     * without the tabbed home fragment.
     */
    private void showPopUp(String s) {
        TextView title = new TextView(MainActivity.this);
        title.setText(s);
        title.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
        title.setPadding(10, 15, 15, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(15);
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setCustomTitle(title);
        alert.setView(R.layout.alert_layout);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                TimeLogFragment homeFragment = new TimeLogFragment();
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                lr.setVisibility(View.INVISIBLE);
                ft.replace(R.id.activity2, homeFragment);
                ft.addToBackStack("");
                ft.commit();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();

    }
}
