/*
 * Shows a leave-filing form prefilled with the session's employee ID and today's date, checks the
 * fields on submit, then posts them as form parameters to a server endpoint through Volley. The
 * leave type comes from a spinner listener that stores the chosen label in a field. The submit
 * handler copies the other field texts into string fields, which getParams reads when the request
 * is sent. A progress dialog that cannot be cancelled is shown before the online check and is
 * closed by the offline branch or by either Volley callback. onStart attaches date-picker dialogs
 * to the From and To fields.
 */
package com.ixroria.esco.checkinout.HomeFragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class LeaveFilingFragment extends Fragment {

    /**
     * Form widgets, bound once in onCreateView and used by the listeners below.
     */
    EditText from, to, noofdays, emp_id, current_date, reason;
    Spinner sp;
    ArrayAdapter<CharSequence> adapter;
    Button submit;
    SessionManager session;
    /**
     * Snapshots of the field texts taken at submit time; getParams reads these strings, not the
     * widgets, so the posted values are the ones that passed the checks.
     */
    String sEmpId, sCurrentDate, sTypeOfLeave, sFrom, sTo, sNoOfDays, sReason;
    ProgressDialog dialog;
    /**
     * POST target for every filing; the server's reply decides the outcome.
     */
    private static final String url = "https://leave-server.example/json_leave.php";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.leave_filing_layout, container, false);

        // Session source of the employee ID shown in the form.
        session = new SessionManager(getActivity());

        emp_id = (EditText) view.findViewById(R.id.flEmpID);
        current_date = (EditText) view.findViewById(R.id.flCurrentDate);
        sp = (Spinner) view.findViewById(R.id.flSP);
        from = (EditText) view.findViewById(R.id.flFrom);
        to = (EditText) view.findViewById(R.id.flTo);
        submit = (Button) view.findViewById(R.id.btnSubmitLeave);
        noofdays = (EditText) view.findViewById(R.id.flNoOfDays);
        reason = (EditText) view.findViewById(R.id.flReason);

        //DIRI NAMIN I IMPORT ANG LAYOUT FOR SPINNER
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.leavetype, R.layout.spinner_item);
        //DIRI NAMIN I INFLATE O I DROP DOWN NGA DAPAT GANINA
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The label of the selected entry becomes sTypeOfLeave through the listener below.
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Stores the chosen label as text; the checks on submit treat the label "Type of
                // Leave" as no choice made.
                sTypeOfLeave = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Swaps the button background on press and release to give touch feedback.
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    submit.setBackgroundResource(R.drawable.button_background);
                    // Text stays white in both states; only the background changes.
                    submit.setTextColor(Color.parseColor("#ffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    submit.setBackgroundResource(R.drawable.button_pressed_background);
                    submit.setTextColor(Color.parseColor("#ffffff"));
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires on release.
                return false;
            }
        });



        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads every field at click time so later edits cannot change a request already
                // queued.
                sEmpId = emp_id.getText().toString();
                sCurrentDate = current_date.getText().toString();
                sNoOfDays = noofdays.getText().toString();
                sFrom = from.getText().toString();
                sTo = to.getText().toString();
                sReason = reason.getText().toString();

                // All four errors are set together only when every field is empty and the
                // placeholder type is chosen. Otherwise the chain flags just the first gap, in the
                // order days, from, to, type, reason. For example, with days filled but From and
                // Reason empty, only From gets an error.
                if (sNoOfDays.isEmpty() && sFrom.isEmpty() && sTo.isEmpty() && sTypeOfLeave.equals("Type of Leave") && sReason.isEmpty()) {

                    noofdays.setError("This field is required");
                    from.setError("This field is required");
                    to.setError("This field is required");
                    reason.setError("This field is required");
                } else if (sNoOfDays.isEmpty()) {

                    noofdays.setError("This field is required");
                } else if (sFrom.isEmpty()) {

                    from.setError("This field is required");
                } else if (sTo.isEmpty()) {

                    to.setError("This field is required");
                } else if (sTypeOfLeave.equals("Type of Leave")) {
                    // The spinner has no error slot, so a missing leave type is reported with a
                    // toast.
                    Toast.makeText(getActivity(), "Please fill up the required fields", Toast.LENGTH_LONG).show();
                } else if (sReason.isEmpty()) {
                    reason.setError("This field is required");
                } else {

                    // Not cancelable, so only the offline branch or the response or error callback
                    // removes it.
                    dialog = new ProgressDialog(getActivity());
                    dialog.setMessage("Loading...");
                    dialog.setCancelable(false);
                    dialog.show();

                    // Connectivity is checked after the dialog appears, so the offline branch
                    // below must dismiss it itself.
                    if (AppStatus.getInstance(getActivity()).isOnline()) {

                        // Shared application queue; the request runs off the main thread, and its
                        // callbacks return on it.
                        RequestQueue queue = AppController.getRequestQueue(getActivity());
                        // Volley sends the map from getParams as the form body of this POST.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Dismissed first, whatever the reply says.
                                dialog.dismiss();
                                Log.d("Response: ", "" + response);

                                // The body is matched as exact text: "0" means the employee ID is
                                // unknown and "1" means the filing was stored. Any other body is
                                // only logged, and the user sees nothing.
                                if (response.equals("0")) {

                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                } else if (response.equals("1")) {

                                    Toast.makeText(getActivity(), "Leave filing Successfull!\nPlease wait for the approval of your HR", Toast.LENGTH_SHORT).show();
                                    // Clears the entered values but keeps the employee ID, the
                                    // date filed and the leave type for a next filing.
                                    noofdays.getText().clear();
                                    from.getText().clear();
                                    to.getText().clear();
                                    reason.getText().clear();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                dialog.dismiss();
                                // Shows Volley's error text as it is, for both network failures
                                // and HTTP error codes.
                                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {

                                // These keys are the field names the endpoint receives; renaming
                                // one changes what the server gets.
                                Map<String, String> params = new HashMap<>();

                                params.put("emp_id", sEmpId);
                                params.put("date_filed", sCurrentDate);
                                params.put("reason", sReason);
                                params.put("no_days", sNoOfDays);
                                params.put("from_date", sFrom);
                                params.put("to_date", sTo);
                                params.put("type_leave", sTypeOfLeave);

                                return params;
                            }
                        };
                        queue.add(stringRequest);
                    } else {

                        dialog.dismiss();
                        // No request is made offline, and the form keeps its values.
                        Toast.makeText(getActivity(), "Unable to file leave, Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Date filed is sent in yyyy-MM-dd form, taken from the device clock in its default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat currenttime = new SimpleDateFormat("HH:mm:ss");

        // DIRI MUN CLASS NGA DATETIME
        Date current_datetime = new Date();
        // DIRI KAY IYANG FORMAT MUN AN KADTO
        Date current_time = new Date();

        String strcurrent_datetime = sdf.format(current_datetime); // DIRI I STORE NAY CURRENT DATE
        String strcurrent_time = currenttime.format(current_time); // DIRI I STORE NAY CURRENT TIME

        // The employee ID comes from the session and is submitted exactly as shown in the field.
        emp_id.setText(session.emp_id());
        // Fills the date filed once, when the view is created.
        current_date.setText(strcurrent_datetime);

        return view;
    }


    //DIRI NGA PART UPOG N I KLIK NIYA ANG FILE LEAVE IYANG DATE FILED
    @Override
    public void onStart() {
        super.onStart();

        // Looked up through the activity rather than the inflated view, which works because by
        // onStart this fragment's layout is attached to the activity.
        final EditText editText1 = (EditText) getActivity().findViewById(R.id.flFrom);

        editText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a new picker and hands it the field that was tapped.
                DateDialog dialog = new DateDialog(v);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Shown through the activity's framework FragmentManager under the tag
                // "datePicker", the same tag the To field uses.
                dialog.show(getActivity().getFragmentManager(), "datePicker");
            }
        });

        final EditText editText2 = (EditText) getActivity().findViewById(R.id.flTo);

        // Same picker setup as the From field.
        editText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DateDialog dialog = new DateDialog(v);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                dialog.show(getActivity().getFragmentManager(), "datePicker");
            }
        });
    }
}
