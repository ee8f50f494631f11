/*
 * Shows the signed-in employee's sick and vacation leave balances and marks each attendance day on
 * a compact calendar. The data comes from one HomeLoggedInSuccessRequest, sent only when online.
 * The reply is a JSON object whose "Attendance" value is read as text and parsed as a JSON array
 * of day records. Each record becomes a calendar event whose data string packs the date, the in
 * and out times, the coordinates and the lunch times, separated by commas. Tapping a day passes
 * that day's events as text to LogPerDayClicked. The month title is updated by the response loop
 * and by the month-scroll listener.
 */
package com.ixroria.esco.checkinout.HomeFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.GPSTracker;
import com.ixroria.esco.checkinout.LoggedInSuccess.LogPerDayClicked;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.Request.HomeLoggedInSuccessRequest;
import com.ixroria.esco.checkinout.SessionManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusCalendarFragment extends Fragment {

    /**
     * Title format: full month name and four-digit year, in the device locale.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    TextView datetitle;
    EditText empid, sl, al;
    SessionManager session;
    GPSTracker gps;
    Context mContext;
    /**
     * Reused for each record; only the latest event stays in this field.
     */
    Event event;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.status_layout, container, false);

        empid = (EditText) view.findViewById(R.id.sEmpID);
        sl = (EditText) view.findViewById(R.id.sSL);
        al = (EditText) view.findViewById(R.id.sAL);
        datetitle = (TextView) view.findViewById(R.id.sTitle);

        session = new SessionManager(getActivity());
        mContext = getActivity();
        gps = new GPSTracker(mContext, getActivity());

        empid.setText(session.emp_id());

        // Offline, no request is made, and the balances and calendar stay empty.
        if (AppStatus.getInstance(getActivity()).isOnline()) {

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Any missing key throws JSONException, caught below, which leaves the
                        // balances and calendar unfilled; inside the loop, the same exception
                        // stops all later records.
                        JSONObject jsonResponse = new JSONObject(response);
                        String sEmpID = jsonResponse.getString("Employee ID");
                        String sSL = jsonResponse.getString("Sick Leave");
                        String sAL = jsonResponse.getString("Vacation Leave");
                        String sAttendance = jsonResponse.getString("Attendance");
                        String sEmpName = jsonResponse.getString("Employee Name");

                        JSONArray attendance = new JSONArray(sAttendance);

                        // An empty balance is shown as "0" rather than a blank field.
                        if (sSL.isEmpty()){

                            sl.setText("0");
                        }else {
                            sl.setText(sSL);
                        }

                        if (sAL.isEmpty()){
                            al.setText("0");
                        }else {
                            al.setText(sAL);
                        }

                        // One pass per day record; an empty array leaves the calendar blank and
                        // the title unset.
                        for (int i = 0; i < attendance.length(); i++) {

                            JSONObject object = attendance.getJSONObject(i);

                            // Looked up and configured again on each pass; the settings are the
                            // same each time, so the result matches a single setup.
                            final CompactCalendarView compactCalendarView = (CompactCalendarView) view.findViewById(R.id.sCalendarView);
                            compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
                            compactCalendarView.setUseThreeLetterAbbreviation(true);


                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date mDate = null;

                            try {
                                // A date-only pattern, so the parsed Date is midnight of that day
                                // in the device time zone.
                                mDate = dateFormat.parse(object.getString("Date"));
                            } catch (ParseException e) {
                                // A day that is not yyyy-MM-dd has no place on the calendar.
                                e.printStackTrace();
                                // Skips only this record; the loop goes on with the next one.
                                continue;
                            }
                            String newdate = dateFormat.format(mDate);
                            System.out.println("Date in format MM/dd/yyyy: " + mDate.getTime());
                            // Epoch milliseconds used as the event's position on the calendar.
                            long time = mDate.getTime();
                            String sAI = object.getString("Attendance In");

                            String sLat = object.getString("Latitude");
                            String sLong = object.getString("Longitude");

                            // When both coordinates are empty, the slots are filled with 0 and 0
                            // so the data string keeps seven comma-separated parts. When only one
                            // is empty, both are copied as they are.
                            if (sLat.isEmpty() && sLong.isEmpty()){

                                // For a record with date D, in time I, out time O, no coordinates,
                                // lunch out L1 and lunch in L2, the data string is
                                // "D,I,O,0,0,L1,L2".
                                event = new Event(Color.BLACK, time, object.getString("Date")+","+object.getString("Attendance In")+","+object.getString("Attendance Out")+",0,0,"+object.getString("Out for Lunch")+","+object.getString("In from Lunch"));

                            }else {
                                event = new Event(Color.BLACK, time, object.getString("Date")+","+object.getString("Attendance In")+","+object.getString("Attendance Out")+","+object.getString("Latitude")+","+object.getString("Longitude")+","+object.getString("Out for Lunch")+","+object.getString("In from Lunch"));
                            }

                            compactCalendarView.addEvent(event, true);
                            compactCalendarView.getEvents(time);
                            // Sets the title from the month the calendar is showing.
                            datetitle.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

                            // Each pass replaces the listener, so the last one stays; all of them
                            // capture the same view and behave alike.
                            compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
                                @Override
                                public void onDayClick(Date dateClicked) {

                                    List<Event> events = compactCalendarView.getEvents(dateClicked);
                                    Log.d(VolleyLog.TAG, "Day was clicked: " + dateClicked + " with events " + events);
                                    Log.d("Log details", events.toString());

                                    // The list's text "[]" means no events for that day.
                                    if ("[]".equals(events.toString())) {

                                        Toast.makeText(getActivity(), "No log/s for this day", Toast.LENGTH_LONG).show();
                                    } else {

                                        Intent intent = new Intent(getActivity(), LogPerDayClicked.class);
                                        // The event list is converted to its string form by
                                        // concatenation, and the whole list goes to the next
                                        // screen as one extra.
                                        intent.putExtra("logoftheday", events+"");
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onMonthScroll(Date firstDayOfNewMonth) {
                                    // Reads the calendar's current month, which after a scroll is
                                    // the new month passed in.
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

            // Requests data for the session's employee ID; a failed request only shows a toast.
            HomeLoggedInSuccessRequest homeLoggedInSuccessRequest = new HomeLoggedInSuccessRequest(session.emp_id(), responseListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getActivity(), "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                }
            });
            RequestQueue requestQueue = AppController.getRequestQueue(getActivity());
            requestQueue.add(homeLoggedInSuccessRequest);

        }else {

            Toast.makeText(getActivity(), "PLEASE CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_LONG).show();
        }

        return view;
    }
}
