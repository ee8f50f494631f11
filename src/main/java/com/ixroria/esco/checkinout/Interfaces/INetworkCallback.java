/*
 * Callback for reporting a failed Volley network request to its listener.
 */
package com.ixroria.esco.checkinout.Interfaces;

import com.android.volley.VolleyError;

public interface INetworkCallback {
    void OnError(VolleyError err);
}
