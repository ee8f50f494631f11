package com.ixroria.esco.checkinout.Request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class posts an id to the server's device registration check.
 */
public class MainActivityRequest extends StringRequest{

    private static final String CHECK_REQUEST_URL = "https://hcm-portal.example/check_dev_registration.php"; //php page that checks the device registration
    private Map<String, String> params;

    public MainActivityRequest(String id,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener){
        super (Method.POST, CHECK_REQUEST_URL, listener, errorListener);
        params = new HashMap<>();
        params.put("id", id);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
