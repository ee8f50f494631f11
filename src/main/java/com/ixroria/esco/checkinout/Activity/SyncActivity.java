/*
 * Shows every stored time log from the app's database session and uploads the unsynced ones when
 * the user asks. onCreate queries the logs for the list and, when there is at least one, wires the
 * sync button. Each tap shows a blocking progress dialog, checks connectivity, and queues one POST
 * per log whose status is not "Synced". Volley callbacks run later on the main thread and close
 * the dialog. On a "1" reply they mark the log "Synced" and write it back, so a later tap skips
 * it.
 */
package com.ixroria.esco.checkinout.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.Adapters.SyncLogsAdapter;
import com.ixroria.esco.checkinout.AppController;
import com.ixroria.esco.checkinout.AppStatus;
import com.ixroria.esco.checkinout.Dao.DaoSession;
import com.ixroria.esco.checkinout.Dao.TimeLog;
import com.ixroria.esco.checkinout.Dao.TimeLogDao;
import com.ixroria.esco.checkinout.R;
import com.ixroria.esco.checkinout.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing stored time logs. Each tap of the sync button posts every log not synced yet to
 * the sync endpoint, one request per log.
 */
public class SyncActivity extends AppCompatActivity{
    /**
     * Shared by the click handler and every request callback. Each tap assigns a new dialog and
     * callbacks read this field when they fire, so a late reply from an earlier tap closes
     * whichever dialog the latest tap opened.
     */
    private ProgressDialog dialog;
    private static final String url = "https://hcm.example/sync_log_dev_android.php";
    /**
     * Read on each tap for the remarks value, so every log sent in one tap carries the same
     * remarks.
     */
    private SessionManager session;
    private Button sync;
    private TextView txtEmpty;
    private LinearLayout ll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.syncable_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new SessionManager(getBaseContext());
        sync = (Button) findViewById(R.id.btnsync);
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        ll = (LinearLayout) findViewById(R.id.linearLayout);

        final DaoSession mdaoSession = ((AppController) getApplication()).getDaoSession();
        RecyclerView syncRecyclerView = (RecyclerView) findViewById(R.id.sync_recycler);
        // Sorting on the status string puts "Not synced" before "Synced" because 'N' comes before
        // 'S', so pending logs head the list.
        List<TimeLog> timeLogs = mdaoSession.getTimeLogDao().queryBuilder().orderAsc(TimeLogDao.Properties.SyncStatus).list();
        final SyncLogsAdapter slAdapter = new SyncLogsAdapter(getBaseContext(), timeLogs);

        // With no logs the empty message replaces the layout holding the list and button, and no
        // click listener is ever attached.
        if (slAdapter.getItemCount() <= 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.GONE);
            syncRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            syncRecyclerView.setItemAnimator(new DefaultItemAnimator());
            syncRecyclerView.setAdapter(slAdapter);

            // A second, full load taken once here; logs stored after this point are not sent until
            // the screen is created again.
            final List<TimeLog> tl = mdaoSession.getTimeLogDao().loadAll();
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not cancelable, so the user cannot dismiss it; only a response, an error,
                    // the offline branch or the nothing-sent check below closes it.
                    dialog = new ProgressDialog(SyncActivity.this);
                    dialog.setMessage("Loading...");
                    dialog.setCancelable(false);
                    dialog.show();

                    // Connectivity is checked once before the loop. Every log in tl that is not
                    // synced yet is sent.
                    if (AppStatus.getInstance(SyncActivity.this).isOnline()) {
                        // Becomes true once at least one request has been queued in this tap.
                        boolean sent = false;
                        // One request per unsynced log, each sent as a single-element JSON array
                        for (int i = 0; i < tl.size(); i++) {
                            final TimeLog t = tl.get(i);
                            // Exact, case-sensitive match; any other value, including null, counts
                            // as unsynced and is sent.
                            if ("Synced".equals(t.getSyncStatus())) {
                                continue;
                            }
                            sent = true;

                            JSONObject postparams = new JSONObject();
                            final JSONArray array = new JSONArray();

                            try {

                                // With Android's org.json, put with a null value removes the key,
                                // so a field whose value is null is left out of the object.
                                postparams.put("emp_id", t.getEmp_id());
                                // The status sent is MANUAL whatever the stored log holds.
                                postparams.put("status", "MANUAL");
                                postparams.put("time", t.getTime());
                                postparams.put("date", t.getDate());
                                postparams.put("action", t.getAction());
                                postparams.put("longitude", t.getLongitude());
                                postparams.put("latitude", t.getLatitude());
                                postparams.put("company_id", t.getCompany_id());
                                postparams.put("dev_id", t.getDev_id());
                                postparams.put("remarks", session.getRemarks());
                                postparams.put("time_zone", t.getTimezone());
                                Log.d("LOGG", postparams.toString());
                            } catch (JSONException e) {
                                // If a put fails, the fields added before it stay and the object
                                // is still sent.
                                e.printStackTrace();
                            }

                            // The server receives a one-element array such as
                            // [{"emp_id":…,"status":"MANUAL",…}].
                            array.put(postparams);

                            // Each log is its own request on the app's queue, so responses can
                            // arrive in any order.
                            final RequestQueue queue = AppController.getRequestQueue(SyncActivity.this);
                            // t and array are final per pass, so each request's body and callbacks
                            // refer to their own log, not the loop's last one.
                            StringRequest sr = new StringRequest(Request.Method.POST, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The first response to arrive closes the dialog, even
                                            // if other requests are still pending.
                                            dialog.dismiss();
                                            Log.d("Response: ", "" + response);
                                            // Replies are matched as exact strings: "0" and the
                                            // approval message only show a toast, "1" marks the
                                            // log synced, and any other text only closes the
                                            // dialog, leaving the log to be sent again on the next
                                            // tap.
                                            if (response.equals("0")) {
                                                dialog.dismiss();
                                                Toast.makeText(SyncActivity.this, "Employee ID does not exist in database", Toast.LENGTH_SHORT).show();
                                            } else if (response.equals("Device not yet approved!")) {
                                                dialog.dismiss();
                                                Toast.makeText(SyncActivity.this, "Please contact your HR for device approval", Toast.LENGTH_SHORT).show();
                                            } else if (response.equals("1")) {
                                                if (tl.indexOf(t) > 0) {
                                                    Log.d("NetworkCon", tl.indexOf(t) - 1 + " COUNT");
                                                    slAdapter.notifyDataSetChanged();
                                                } else {
                                                    slAdapter.notifyDataSetChanged();
                                                }
                                                // The status is set on the entity and written with
                                                // update, so the next tap's check skips this log.
                                                t.setSyncStatus("Synced");
                                                mdaoSession.update(t);

                                                Toast.makeText(SyncActivity.this, "Check in Successfull!", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Errors are only logged under "NetworkCon"; no toast is shown
                                    // and the log stays unsynced.
                                    dialog.cancel();
                                    if (error instanceof NetworkError) {
                                        Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                    } else if (error instanceof ServerError) {
                                        Log.d("NetworkCon","The server could not be found. Please try again after some time!!");
                                    } else if (error instanceof AuthFailureError) {
                                        Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                    } else if (error instanceof ParseError) {
                                        Log.d("NetworkCon", "Parsing error! Please try again after some time!!");
                                    } else if (error instanceof NoConnectionError) {
                                        Log.d("NetworkCon", "Cannot connect to Internet...Please check your connection!");
                                    } else if (error instanceof TimeoutError) {
                                        Log.d("NetworkCon", "Connection TimeOut! Please check your internet connection.");
                                        Log.d("NetworkCon", getLocalClassName() + ": ##########timeout..");
                                    }
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams () {
                                    // Volley form-encodes this map as the POST body, so the server
                                    // gets one field named json holding the array text.
                                    Map<String, String> params = new HashMap<>();
                                    String json = String.valueOf(array);
                                    params.put("json", json);
                                    return params;
                                }
                            };
                            // 13000 ms per attempt with at most one retry; Volley's backoff adds
                            // timeout × 1.0, so the retry waits up to 26000 ms, about 39 s in all
                            // before the error listener runs.
                            int socketTimeout = 13000;
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                            sr.setRetryPolicy(policy);
                            queue.add(sr);
                        }
                        // With nothing queued no callback will fire, so the dialog is closed here;
                        // otherwise it stays up until the first response or error.
                        if (!sent) {
                            dialog.dismiss();
                        }
                    }
                    else {
                        // Offline: nothing is queued and the dialog just shown is closed at once.
                        dialog.cancel();
                        Toast.makeText(getBaseContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // The action-bar home button finishes the screen, returning to the caller.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
