/*
 * Receives Firebase Cloud Messaging messages but ignores them, because the handler body is empty.
 */
package com.dalvatia.pricetrackerforsamsclub;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

}
