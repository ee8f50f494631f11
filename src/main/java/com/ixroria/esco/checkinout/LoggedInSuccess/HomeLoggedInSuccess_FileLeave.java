/*
 * Collects a leave request from a form and posts it to a remote endpoint with Volley. onCreate
 * wires the views, prefills the employee ID from the session and today's date, and sets the
 * listeners. The spinner listener keeps sTypeOfLeave current. The submit click copies every field
 * into the s* strings, validates them, and only then queues a POST whose getParams reads those
 * same strings. The server's plain-text reply decides the outcome: "0" and "1" have fixed
 * messages, and any other text is shown as is. onStart attaches date-picker dialogs to the From
 * and To fields.
 */
package com.ixroria.esco.checkinout.LoggedInSuccess;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.Dialog.DateDialog;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeLoggedInSuccess_FileLeave extends AppCompatActivity {

    /**
     * Form inputs; emp_id and current_date are prefilled in onCreate, and the rest are typed or
     * picked by the user.
     */
    EditText emp_id,from,to,noofdays, reason, current_date;
    Button submit;
    ProgressDialog dialog;
    Spinner sp;
    ArrayAdapter<CharSequence> adapter;
    /**
     * Snapshot of the form taken at click time; getParams reads these fields when Volley builds
     * the request body, so they carry the values from the latest submit click.
     */
    String sEmpId, sCurrentDate, sFrom, sTo, sTypeOfLeave, sNoOfDays, sReason;
    SessionManager session;

    /**
     * Endpoint that receives the POSTed leave form.
     */
    private static final String url="https://hcm-server.example/json_leave.php";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeloggedinsucces_fileleave);
        session=new SessionManager(this);


        emp_id=(EditText)findViewById(R.id.hlflEmpID);
        current_date=(EditText)findViewById(R.id.hlflCurrentDate);
        sp=(Spinner)findViewById(R.id.hlflSP);
        from=(EditText)findViewById(R.id.hlflFrom);
        to=(EditText)findViewById(R.id.hlflTo);


        submit=(Button)findViewById(R.id.hlbtnSubmitLeave);

        noofdays=(EditText)findViewById(R.id.hlflNoOfDays);
        reason=(EditText)findViewById(R.id.hlflReason);

        // Spinner entries come from the leavetype string array; the checks against "Type of Leave"
        // below treat that entry as the unselected placeholder.
        adapter = ArrayAdapter.createFromResource(this,
                R.array.leavetype, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the label text rather than the position, so the value sent as type_leave
                // is exactly the text the user sees.
                sTypeOfLeave=parentView.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Swaps the button background on press and release. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                    submit.setBackgroundResource(R.drawable.button_background);
                    submit.setTextColor(Color.parseColor("#ffffff"));
                }
                else if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    submit.setBackgroundResource(R.drawable.button_pressed_background);
                    submit.setTextColor(Color.parseColor("#ffffff"));
                }
                return false;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sEmpId=emp_id.getText().toString();
                sCurrentDate=current_date.getText().toString();
                sNoOfDays=noofdays.getText().toString();
                sFrom=from.getText().toString();
                sTo=to.getText().toString();
                sReason=reason.getText().toString();
                // When every field is blank and the placeholder is chosen, all four text fields
                // get error marks at once. Otherwise the chain stops at the first gap in the order
                // days, from, to, type, reason, so only one error shows per click.
                if(sNoOfDays.isEmpty() && sFrom.isEmpty() && sTo.isEmpty() && sTypeOfLeave.equals("Type of Leave") && sReason.isEmpty()){
                    noofdays.setError("This field is required");
                    from.setError("This field is required");
                    to.setError("This field is required");
                    reason.setError("This field is required");
                }
                else if(sNoOfDays.isEmpty()){
                    noofdays.setError("This field is required");
                }
                else if(sFrom.isEmpty()){
                    from.setError("This field is required");
                }
                else if(sTo.isEmpty()){
                    to.setError("This field is required");
                }
                else if(sTypeOfLeave.equals("Type of Leave")){
                    // A Spinner has no setError like the text fields, so the missing leave type is
                    // reported with a toast.
                    Toast.makeText(HomeLoggedInSuccess_FileLeave.this, "Please fill up the required fields", Toast.LENGTH_LONG).show();
                }
                else if(sReason.isEmpty()){
                    reason.setError("This field is required");
                }

                else
                {

                    // The non-cancelable dialog blocks the form until the reply listener, the
                    // error listener or the offline branch hides it.
                    dialog=new ProgressDialog(HomeLoggedInSuccess_FileLeave.this);
                    dialog.setMessage("Loading...");
                    dialog.setCancelable(false);
                    dialog.show();
                    // Connectivity is checked before the request is built; when offline, the
                    // dialog is hidden at once and nothing is queued.
                    if(AppStatus.getInstance(HomeLoggedInSuccess_FileLeave.this).isOnline())
                    {
                        RequestQueue queue= AppController.getRequestQueue(HomeLoggedInSuccess_FileLeave.this);
                        StringRequest request=new StringRequest(Request.Method.POST,url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        dialog.hide();
                                        Log.d("Response: ",response+"");
                                        // The body is compared as a whole string, so "0" and "1"
                                        // must arrive with no extra whitespace to match these
                                        // branches.
                                        if(response.equals("0")){
                                            dialog.hide();
                                            Toast.makeText(HomeLoggedInSuccess_FileLeave.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                        }
                                        else if((response.equals("1"))){


                                            Toast.makeText(HomeLoggedInSuccess_FileLeave.this, "Leave filing Successfull!\n" +
                                                    "Please wait for the approval of your HR", Toast.LENGTH_SHORT).show();
                                            // On "1" the home screen is opened with a plain
                                            // intent.
                                            Intent i = new Intent(HomeLoggedInSuccess_FileLeave.this, HomeLoggedInSuccess.class);
                                            startActivity(i);

                                        }
                                        else{
                                            // Any other reply text, such as a message from the
                                            // server, is shown verbatim.
                                            Toast.makeText(HomeLoggedInSuccess_FileLeave.this, response, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.hide();
                                // Network and HTTP failures land here; the dialog is hidden and
                                // the error's string form is shown.
                                Toast.makeText(HomeLoggedInSuccess_FileLeave.this, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }){
                            @Override
                            protected Map<String,String>getParams() {
                                // Keys are the parameter names the endpoint reads; each value
                                // comes from the fields captured on the submit click.
                                Map<String, String> parameters=new HashMap<String, String>();
                                parameters.put("emp_id", sEmpId);
                                parameters.put("date_filed", sCurrentDate);
                                parameters.put("reason", sReason);
                                parameters.put("no_days", sNoOfDays);
                                parameters.put("from_date", sFrom);
                                parameters.put("to_date", sTo);
                                parameters.put("type_leave", sTypeOfLeave);
                                return parameters;

                            }
                        };
                        queue.add(request);


                    }
                    else
                    {
                        dialog.hide();
                        Toast.makeText(HomeLoggedInSuccess_FileLeave.this, "Unable to file leave, Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Today's date in zero-padded year-month-day form fills current_date, which is sent as
        // date_filed.
        SimpleDateFormat mdformatDay = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat mdformatTime = new SimpleDateFormat("HH:mm:ss");
        String strDay = mdformatDay.format(new Date());
        String strTime = mdformatTime.format(new Date());
        // The employee ID comes from the stored session, so the user does not type it.
        emp_id.setText(session.emp_id());
        current_date.setText(strDay);
    }
    @Override
    public void onStart() {
        // onStart runs on every start, so these click listeners are set again each time the
        // activity becomes visible.
        super.onStart();

        EditText edittext = (EditText) findViewById(R.id.hlflFrom);
        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DateDialog is given the tapped view, so one dialog class serves both the From
                // and the To field.
                DateDialog dFragment = new DateDialog(v);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Show the date picker dialog fragment
                dFragment.show(fm, "datePicker");
            }
        });
        EditText edittext2 = (EditText) findViewById(R.id.hlflTo);
        edittext2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateDialog dFragment = new DateDialog(v);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Show the date picker dialog fragment
                dFragment.show(fm, "datePicker");
            }
        });

    }
}
