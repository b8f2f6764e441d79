/*
 * Passes each lifecycle callback of this Android service on to the GTServiceManager singleton,
 * handing over the service itself on create and start. Start and bind return whatever the manager
 * returns, so the manager decides the restart mode and the binder.
 */
package gtpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

/**
 * The Getui user service given to PushManager.initialize: hands its lifecycle to GTServiceManager.
 */
public class PushService extends Service {
    /**
     * Not used by any code in this class.
     */
    public static final String TAG = PushService.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is thrown away; only the manager's return value tells the system
        // how to restart the service.
        super.onStartCommand(intent, flags, startId);
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GTServiceManager.getInstance().onLowMemory();
    }
}
