/*
 * Opens a date picker set to today's date and, when a date is set, writes it as zero-padded
 * year-month-day text into the EditText given at construction.
 */
package com.ixroria.esco.checkinout.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker set to today; writes the picked date into the tapped field as yyyy-MM-dd.
 */
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private EditText field;

    public DateDialog(View view) {
        field = (EditText) view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is 0-based, so it is shifted by one: month 0, day 5 becomes "-01-05".
        // Locale.US keeps the digits ASCII whatever the phone's language.
        field.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }
}
