/*
 * Reports whether the device has a network connection and working internet access. One shared
 * instance keeps the application context from getInstance, which must run before any check because
 * each check reads that context. CheckConnectivity reads only the active network state. isOnline
 * adds isNetworkAvailable, which runs AsyncInternetCheck on a helper thread and waits until its
 * HTTP probe gets status 204, fails or times out. CheckConnection instead queues a Volley request
 * to the same probe address and reports only failures through its callback.
 */
package com.ixroria.esco.checkinout;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixroria.esco.checkinout.Interfaces.INetworkCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AppStatus {
    /**
     * Created once at class load; every getInstance call returns this object, so the fields below
     * are shared by all callers.
     */
    private static AppStatus instance = new AppStatus();
    private static INetworkCallback cb;
    static Context context;
    ConnectivityManager connectivityManager;
    boolean connected = false;
    /**
     * Written by the probe thread and again by the task callback on the main thread;
     * isNetworkAvailable returns whatever it holds once that thread ends.
     */
    boolean hasInternetAccess;

    public static AppStatus getInstance(Context ctx) {
        // The application context is stored rather than the caller's, so the shared instance does
        // not keep an activity alive; each call overwrites it.
        context = ctx.getApplicationContext();
        return instance;
    }

    /**
     * Blocks the caller until the helper thread ends, and that thread waits on get, so the result
     * is set when join returns. Example: a 204 reply within 3.5 s gives true; a probe still
     * running at 3.5 s gives false.
     */
    public boolean isNetworkAvailable() {

        Thread t = new Thread() {

            public void run() {
                try {
                    AsyncInternetCheck internetCheck = new AsyncInternetCheck(new AsyncResponse() {
                        @Override
                        public void processFinish(boolean output) {
                            // Runs later on the main thread from onPostExecute and stores the same
                            // value that get already returned.
                            hasInternetAccess = output;
                            Log.d("NetworkCon", "******************** isNA" + hasInternetAccess + "WALA NA FINISH NA");

                        }

                    });
                    internetCheck.execute();
                    // Waits up to 3.5 s for the check itself, not for its post to the main thread,
                    // which the caller below holds while it joins this thread.
                    hasInternetAccess = internetCheck.get(3500, TimeUnit.MILLISECONDS);
                    Log.d("NetworkCon", "******************** isNA" + hasInternetAccess + " FINISHED");
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // Timeout, interruption and task failure all count as no internet access.
                    hasInternetAccess = false;
                    Log.e("NetworkCon", "" + e);
                }
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Log.e("NetworkCon", "" + e);
        }
        return hasInternetAccess;
    }

    /**
     * True only when an active network is available and connected and the probe also succeeds; the
     * network part is kept in the connected field first.
     */
    public boolean isOnline() {
        try {

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            Log.d("NetworkCon", connected + "123");
            if (connected && isNetworkAvailable())
                return true;
            else
                return false;


        } catch (Exception e) {
            Log.d("NetworkCon", "" + e.getMessage());
        }
        // Reached only after an exception; returns connected as last set, by this call or an
        // earlier one, starting from false.
        return connected;
    }

    /**
     * Same network-state test as isOnline but without the probe. The local connected shadows the
     * field, so this never changes it, and any exception gives false.
     */
    public boolean CheckConnectivity() {

        try {

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();

            if (connected)
                return true;
            else
                return false;


        } catch (Exception e) {
            Log.d("NetworkCon", "" + e.getMessage());
            return false;
        }

    }

    /**
     * Returns true when a request was queued, not when it succeeded: a reply is ignored and only
     * an error reaches cb.OnError. When CheckConnectivity fails, nothing is sent and the result is
     * false.
     */
    public boolean CheckConnection(final INetworkCallback cb) {
        if (CheckConnectivity()) {
            String link = "http://clients3.google.com/generate_204";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, link,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    cb.OnError(error);
                }
            });
            AppController.getRequestQueue(context).add(stringRequest);
            return true;
        }
        return false;
    }

    public interface AsyncResponse {
        void processFinish(boolean output);
    }

    private class AsyncInternetCheck extends AsyncTask<Void, Void, Boolean> {

        private AsyncResponse asyncResponse;
        private Context mcontext;
        private ProgressDialog pb;

        public AsyncInternetCheck(AsyncResponse asyncResponse) {
            this.asyncResponse = asyncResponse;

        }

        public AsyncInternetCheck() {
        }


        /**
         * Connects with a 1.5 s connect timeout and returns true only for status 204; a 200 reply,
         * for example, returns false, and any IOException also returns false.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                HttpURLConnection c = (HttpURLConnection) new URL("http://clients3.google.com/generate_204").openConnection();
                c.setConnectTimeout(1500);
                c.connect();
                Log.d("NetworkCon", c.getResponseCode() + " | " + c.getContentLength());

                boolean is204 = c.getResponseCode() == 204;
                c.disconnect();
                return is204;

            } catch (IOException e) {
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean hasInternet) {
            super.onPostExecute(hasInternet);
            Log.d("NetworkCon", hasInternet + " | " + "POST");
            asyncResponse.processFinish(hasInternet);

        }


    }
}
