/*
 * Binds an employee's attendance records to rows of date, time in and time out, and turns a tapped
 * row into a calendar event for the callback. The list is the employee object's own attendance
 * list, taken once in the constructor, and binding and counting both read it. A tap parses the
 * row's date as yyyy-MM-dd, builds an Event whose time is that day's start in the device time zone
 * and whose text packs the record's fields, and passes it to onItemClick.
 */
package com.ixroria.esco.checkinout.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.esco.checkinout.Interfaces.IAttendanceCallback;
import com.ixroria.esco.checkinout.POJO.Attendance;
import com.ixroria.esco.checkinout.POJO.EmployeeInfo;
import com.ixroria.esco.checkinout.R;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AttendanceLogsAdapter extends RecyclerView.Adapter<AttendanceLogsAdapter.MyViewHolder> {

    private List<Attendance> attendanceList;
    private IAttendanceCallback attendanceCallback;
    private EmployeeInfo employeeInfo;
    private Context context;

    public AttendanceLogsAdapter(Context context, EmployeeInfo employeeInfo, IAttendanceCallback attendanceCallback) {
        this.context = context;
        this.employeeInfo = employeeInfo;
        this.attendanceCallback = attendanceCallback;
        this.attendanceList = employeeInfo.attendance;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView tDate, tIn, tOut;

        public MyViewHolder(View itemView) {
            super(itemView);
            tDate = (TextView) itemView.findViewById(R.id.statusDate);
            tIn = (TextView) itemView.findViewById(R.id.statusTimeIn);
            tOut = (TextView) itemView.findViewById(R.id.statusTimeOut);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // position indexes attendanceList directly, so it must stay within the count from
        // getItemCount.
        final Attendance attendance = attendanceList.get(position);
        holder.tDate.setText(attendance.date);
        holder.tOut.setText(attendance.attendanceOut);
        holder.tIn.setText(attendance.attendanceIn);

        // A new listener is set on each bind, replacing the one left by the record this view
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = dateFormat.parse(attendance.date);
                } catch (ParseException e) {
                    // A day that is not yyyy-MM-dd has no calendar time to open.
                    e.printStackTrace();
                    return;
                }
                Log.d("ATTENDANCE", "" + attendance.inFromLunch);
                // Event description is a comma-separated record; coordinates default to 0 when missing
                Event ev;
                // The description splits on commas into seven fields: date, in, out, latitude,
                // longitude, out for lunch, in from lunch. With coordinates the last two fields
                // each end with a space; if either coordinate is null, both are written as 0.
                if (attendance.latitude != null && attendance.longitude != null) {
                    ev = new Event(Color.BLACK, date.getTime(), attendance.date + "," + attendance.attendanceIn + "," +
                            attendance.attendanceOut + "," +  attendance.latitude + "," + attendance.longitude +
                            "," + attendance.outForLunch + " ," + attendance.inFromLunch + " ");
                } else {
                    ev = new Event(Color.BLACK, date.getTime(), attendance.date + "," + attendance.attendanceIn + "," +
                            attendance.attendanceOut + "," +  0 + "," + 0 + "," + attendance.outForLunch + "," +
                            attendance.inFromLunch);
                }
                // Only the callback acts on the event; the adapter keeps no state about the tap.
                attendanceCallback.onItemClick(ev);
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Requires employeeInfo.attendance to be non-null, or size throws here.
        return attendanceList.size();
    }
}
