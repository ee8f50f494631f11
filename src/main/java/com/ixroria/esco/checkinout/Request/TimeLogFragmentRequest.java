package com.ixroria.esco.checkinout.Request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the function of time in and out of the employee.
 */
public class TimeLogFragmentRequest extends StringRequest{

    private static final String CHECK_REQUEST_URL = "https://hcm-portal.example/check_if_loggedin.php"; //php page to time in and out of the employee

    private Map<String,String> params;  //parameters to be sent via POST

    public TimeLogFragmentRequest(String id,
                              Response.Listener<String> listener,
                              Response.ErrorListener errorListener){
        super(Method.POST, CHECK_REQUEST_URL, listener, errorListener);
        params = new HashMap<>();
        params.put("id", id);
    }

    @Override
    public Map<String,String> getParams(){
        return params;
    }
}
