package com.ixroria.esco.checkinout.Request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the function of time in and out for lunch of the employee.
 */
public class LunchInOutRequest extends StringRequest{

    private static final String CHECK_REQUEST_URL = "https://hcm-portal.example/check_if_loggedin_lunch.php";   //php page for time in and out for lunch
    private Map<String,String> params; //paramters to be sent via POST

    public LunchInOutRequest(String id,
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
