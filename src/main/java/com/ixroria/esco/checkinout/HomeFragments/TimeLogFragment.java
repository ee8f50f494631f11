/*
 * Hosts the time-in, time-out and sync buttons, and a badge showing how many locally stored time
 * logs still have sync status "Not synced". Time-in and time-out go ahead only when the device's
 * automatic time setting is on and the session holds a company ID. For company ID "11", time-in
 * first shows a remarks dialog and stores the answer in the session before opening TimeIn. The
 * badge count is computed when the view is created and again on every resume, so it changes after
 * the user returns from the other screens.
 */
package com.ixroria.esco.checkinout.HomeFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.esco.checkinout.Activity.SyncActivity;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.Dao.TimeLogDao;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.SessionManager;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeIn;
import com.ixroria.esco.checkinout.TimeLogSelect.TimeOut;

import java.util.List;

public class TimeLogFragment extends Fragment{
    /**
     * These views are only assigned in onCreateView, so updateSyncCount and the click listeners
     * depend on it having run first.
     */
    Button timein, timeout,sync;
    SessionManager session;
    RelativeLayout badgeHolder;
    TextView txtBadge;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.time_log_layout, container, false);
        timein = (Button) v.findViewById(R.id.btnTimein);
        timeout = (Button) v.findViewById(R.id.btnTimeOut);
        sync = (Button) v.findViewById(R.id.btnSync);
        txtBadge = (TextView)v.findViewById(R.id.badger);
        badgeHolder = (RelativeLayout)v.findViewById(R.id.badge_holder);
        // Shared by all three listeners; remarks are stored here rather than passed in the Intent
        // that opens TimeIn.
        session = new SessionManager(getActivity());
        updateSyncCount();
        timein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext().getApplicationContext();
                int autoTime = 0;
                try {
                    // If the AUTO_TIME setting cannot be read, the click does nothing for the user
                    // apart from printing a stack trace; only a value of exactly 1 counts as
                    // enabled.
                    autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                if (autoTime==1)
                {
                    // A null company ID blocks time-in entirely, with a toast and no navigation.
                    if (session.getCompanyID()==null){
                        Toast.makeText(context,"Device not yet approved, Please Contact HR/Admin!",Toast.LENGTH_SHORT).show();
                    }else {
                        // Only company ID "11" gets the remarks dialog; any other non-null ID goes
                        // straight to TimeIn.
                        if(session.getCompanyID().equals("11"))
                        {
                            LayoutInflater factory= getActivity().getLayoutInflater();
                            // A null parent is passed because the dialog becomes the parent
                            // through setView below.
                            View v = factory.inflate(R.layout.dialog_remarks, null);
                            AlertDialog diaBox = new AlertDialog.Builder(getActivity()).create();
                            diaBox.setTitle("Remarks");
                            // Not cancelable, so back or an outside tap cannot dismiss it; the
                            // user must press Submit or Cancel, and both open TimeIn.
                            diaBox.setCancelable(false);
                            diaBox.setMessage("Please state your comments/remarks on the field");
                            final EditText etComments = (EditText)v.findViewById(R.id.etComments);
                            diaBox.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Empty input is stored as "n/a", the same value Cancel
                                    // stores, so the session never holds an empty remark;
                                    // whitespace-only input is not treated as empty.
                                    if (etComments.getText().toString().equals(""))
                                    {
                                        session.setRemarks("n/a");
                                        Intent in = new Intent(getActivity(), TimeIn.class);
                                        startActivity(in);
                                    }
                                    else
                                    {
                                        session.setRemarks(etComments.getText().toString());
                                        Intent in = new Intent(getActivity(), TimeIn.class);
                                        startActivity(in);

                                    }
                                }
                            });
                            diaBox.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel still proceeds to time-in; it only skips the user's
                                    // remark.
                                    session.setRemarks("n/a");
                                    Intent in = new Intent(getActivity(), TimeIn.class);
                                    startActivity(in);
                                }
                            });
                            diaBox.setView(v);
                            diaBox.show();
                        }
                        else
                        {
                            Intent in = new Intent(getActivity(), TimeIn.class);
                            startActivity(in);

                        }

                    }

                }else
                {
                    Toast.makeText(getActivity(),"Please turn on the Automatic date & time and Automatic time zone on your phone under the settings.",Toast.LENGTH_LONG).show();
                }

            }
        });
        timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext().getApplicationContext();
                int autoTime = 0;
                try {
                    autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                if (autoTime==1)
                {
                    // Time-out makes the same automatic time and approval checks as time-in but
                    // never asks for remarks.
                    if (session.getCompanyID()==null){
                        Toast.makeText(context,"Device not yet approved, Please Contact HR/Admin!",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent in = new Intent(getActivity(), TimeOut.class);
                        startActivity(in);

                    }

                }else
                {
                    Toast.makeText(getActivity(),"Please turn on the Automatic date & time and Automatic time zone on your phone under the settings.",Toast.LENGTH_LONG).show();

                }

            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sync opens without the automatic time or approval checks.
                Intent in = new Intent(getActivity(), SyncActivity.class);
                startActivity(in);
            }
        });
        return v;
    }
    /**
     * Loads every time log whose SyncStatus equals the exact string "Not synced" and uses the list
     * size as the badge count. For example, three such rows make the badge visible showing "3",
     * and zero rows hide it.
     */
    void updateSyncCount(){
        AppController db = (AppController)getActivity().getApplication();
        TimeLogDao timeLogDao= db.getDaoSession().getTimeLogDao();
        List timeLogList = timeLogDao.queryBuilder()
                .where(TimeLogDao.Properties.SyncStatus.eq("Not synced")).build().list();
        if(timeLogList.size()<1)
        {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            badgeHolder.setVisibility(View.INVISIBLE);
        }
        else
        {
            badgeHolder.setVisibility(View.VISIBLE);
            // Concatenating with a string is needed because setText with a plain int would treat
            // the number as a resource ID.
            txtBadge.setText(""+timeLogList.size());
        }
    }

    /**
     * Refreshing here makes the badge reflect logs added or synced while another screen was in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSyncCount();
    }
}
