/*
 * Lists the signed-in employee's attendance in a RecyclerView. A progress dialog that cannot be
 * cancelled is shown, one HomeLoggedInSuccessRequest is sent when online, and Gson maps the reply
 * to EmployeeInfo for AttendanceLogsAdapter. Tapping an item opens LogPerDayClicked with that
 * item's Event as text. Both callbacks return early once the fragment has no activity; otherwise
 * they cancel the dialog first.
 */
package com.ixroria.esco.checkinout.HomeFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixroria.esco.checkinout.Adapters.AttendanceLogsAdapter;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.GPSTracker;
import com.ixroria.esco.checkinout.Interfaces.IAttendanceCallback;
import com.ixroria.esco.checkinout.LoggedInSuccess.LogPerDayClicked;
import com.ixroria.esco.checkinout.POJO.EmployeeInfo;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.Request.HomeLoggedInSuccessRequest;
import com.ixroria.esco.checkinout.SessionManager;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.Gson;

public class StatusListFragment extends Fragment {

    RecyclerView attendanceRecycler;
    AttendanceLogsAdapter adapter;
    RecyclerView.LayoutManager manager;
    SessionManager session;
    Context mContext;
    GPSTracker gps;
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.status_layout_recycler, container, false);

        session = new SessionManager(getActivity());
        attendanceRecycler = (RecyclerView) view.findViewById(R.id.attendanceRecycler);


        // Shown before the online check, so every branch below has to cancel it.
        progressDialog = showLoading();
        if (AppStatus.getInstance(getActivity()).isOnline()) {
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Once its screen is gone, so are the dialog and the list.
                    if (getActivity() == null) {
                        return;
                    }
                    progressDialog.cancel();
                    Log.d("ALEX", response);
                    // Gson fills EmployeeInfo from JSON keys that match its fields; keys with no
                    // matching field are ignored.
                    EmployeeInfo emp = new Gson().fromJson(response, EmployeeInfo.class);


                    // A new adapter is built for each reply, with a callback that receives the
                    // tapped item's Event.
                    adapter = new AttendanceLogsAdapter(getContext(),emp, new IAttendanceCallback() {
                        @Override
                        public void onItemClick(Event logOfTheDay) {

                            if (logOfTheDay.toString() == "[]") {

                                Toast.makeText(getActivity(), "No log/s for this day", Toast.LENGTH_LONG).show();
                            } else {

                                Intent intent = new Intent(getActivity(), LogPerDayClicked.class);
                                // The Event is converted to its string form by concatenation and
                                // passed as the "logoftheday" extra.
                                intent.putExtra("logoftheday", logOfTheDay + "");
                                startActivity(intent);
                            }
                        }
                    });
                    // Vertical list layout; the manager and adapter are set only after data
                    // arrives.
                    manager = new LinearLayoutManager(getContext());
                    attendanceRecycler.setLayoutManager(manager);
                    attendanceRecycler.setAdapter(adapter);
                    attendanceRecycler.setItemAnimator(new DefaultItemAnimator());
                }
            };

            HomeLoggedInSuccessRequest homeLoggedInSuccessRequest = new HomeLoggedInSuccessRequest(session.emp_id(), responseListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    progressDialog.cancel();
                    Toast.makeText(getActivity(), "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                }
            });
            // Shared application queue; callbacks return on the main thread.
            RequestQueue requestQueue = AppController.getRequestQueue(getActivity());
            requestQueue.add(homeLoggedInSuccessRequest);

        }else {
            // Offline, the dialog is cancelled at once and the list stays empty.
            progressDialog.cancel();
            Toast.makeText(getActivity(), "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_LONG).show();
        }

        return view;
    }

    /**
     * Shows the dialog first and then sets its message and flags, and returns it; the caller must
     * cancel it.
     */
    public ProgressDialog showLoading(){
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());

        mProgressDialog.show();

        mProgressDialog.setMessage("Please wait..");
        mProgressDialog.setIndeterminate(true);
        // Cannot be closed by Back or by touching outside, so only the callbacks or the offline
        // branch close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        return mProgressDialog;
    }
}
