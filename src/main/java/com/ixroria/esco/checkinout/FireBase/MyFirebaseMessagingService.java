/*
 * Handles incoming Firebase Cloud Messaging messages by writing the sender and, when a
 * notification payload is present, its body to the debug log; nothing else is done with a message.
 */
package com.ixroria.esco.checkinout.FireBase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag shared by both debug lines.
     */
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage message) {

          //Log data to Log Cat
        Log.d(TAG, "From: " + message.getFrom());
        // Data-only messages carry no notification payload
        if (message.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());
        }
    }
}
