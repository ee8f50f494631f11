/*
 * Shows the time log layout on creation; the activity has no other behaviour.
 */
package com.ixroria.esco.checkinout.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ixroria.esco.checkinout.R;

public class OfflineTimeLogActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_log_layout);
    }
}
