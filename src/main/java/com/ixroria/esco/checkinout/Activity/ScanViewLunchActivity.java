package com.ixroria.esco.checkinout.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.Request.LunchInOutRequest;

/**
 * Scans an employee's code for lunch: ScanViewActivity's flow against the lunch endpoints.
 */
public class ScanViewLunchActivity extends ScanViewActivity {
    public ScanViewLunchActivity() {
        logUrl = LunchInOutActivity.url;
    }

    @Override
    StringRequest statusRequest(String id, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new LunchInOutRequest(id, listener, errorListener);
    }
}
