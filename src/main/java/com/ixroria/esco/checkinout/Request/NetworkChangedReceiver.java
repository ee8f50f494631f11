package com.ixroria.esco.checkinout.Request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class broadcasts the action INTERNET_LOST whenever it receives a broadcast.
 */
public class NetworkChangedReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent("INTERNET_LOST");
        context.sendBroadcast(i);
    }


}
