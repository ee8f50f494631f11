package com.ixroria.esco.checkinout.TimeLogSelect;

import com.ixroria.esco.checkinout.R;

/**
 * Time In: TimeOut's flow, showing, posting and storing "In".
 */
public class TimeIn extends TimeOut {
    public TimeIn() {
        layout = R.layout.timelogselect_timein;
        logAction = "In";
        successMessage = "Check In Successfull!";
    }
}
