/*
 * Stand-in for the Getui push SDK's GTServiceManager (com.igexin.sdk): the helper the app's push
 * user service hands its lifecycle to. It only remembers the context push runs in (`context`:
 * the application given to PushManager.initialize, then the user service once it is created).
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    public static Context context;
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Context service) {
        context = service;
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        context = service;
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
