/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the base of the app's intent
 * service. The stand-in PushManager creates the registered subclass itself and calls these
 * callbacks on the main thread; each does nothing unless overridden.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    void attach(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onReceiveClientId(Context context, String clientid) {
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }
}
