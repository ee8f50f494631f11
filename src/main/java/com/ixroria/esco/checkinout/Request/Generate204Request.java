package com.ixroria.esco.checkinout.Request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * This class requests Google's generate_204 endpoint and records the HTTP status code of the response.
 */
public class Generate204Request extends StringRequest{

    private static final String CHECK_REQUEST_URL = "http://clients3.google.com/generate_204"; //Google's generate_204 server request
    private int status_code = -1;   //default is -1

    public Generate204Request(Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(Method.GET, CHECK_REQUEST_URL, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        setStatus_code(response.statusCode);    //remember the status code returned by the server
        return super.parseNetworkResponse(response);
    }

    //Getters and Setters
    public int getStatus_code() {
        return status_code;
    }
    private void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
