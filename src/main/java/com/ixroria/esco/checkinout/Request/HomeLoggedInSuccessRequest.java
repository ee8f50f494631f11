package com.ixroria.esco.checkinout.Request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the function of requesting the time logs of the employee from the server.
 */
public class HomeLoggedInSuccessRequest extends StringRequest{
    private static final String CHECK_REQUEST_URL = "https://hcm-portal.example/json_view_logs.php";  //php page that returns time in and out records
    private Map<String,String> params;  //parameters to be sent via POST

    public HomeLoggedInSuccessRequest(String employee_id,
                                      Response.Listener<String> listener,
                                      Response.ErrorListener errorListener){
        super(Method.POST, CHECK_REQUEST_URL, listener, errorListener);
        params = new HashMap<>();
        params.put("emp_id", employee_id);
    }

    @Override
    public Map<String,String> getParams(){
        return params;
    }
}
