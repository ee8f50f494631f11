/*
 * Callback receiving the calendar Event for an item the user clicks.
 */
package com.ixroria.esco.checkinout.Interfaces;

import com.github.sundeepk.compactcalendarview.domain.Event;

public interface IAttendanceCallback {
    void onItemClick(Event event);
}
