/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), whose push servers this machine
 * can't reach: nothing leaves this machine. Once initialize(...) has run for an application and an
 * intent service is registered for it (either order), the registered GTIntentService gets, on the
 * main thread, onReceiveClientId(a client id made here, one per run). sendPayload(context, bytes) is
 * the stand-in's local push source: it hands the bytes to that service's onReceiveMessageData as a
 * pushed pass-through message.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context app;
    private GTIntentService service;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class userService) {
        app = context.getApplicationContext();
        context.startService(new Intent(context, userService));
        handOnClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        try {
            service = intentService.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + intentService, e);
        }
        service.attach(context.getApplicationContext());
        handOnClientId();
    }

    /** Delivers a payload as the push server would; false (nothing delivered) while push is not running. */
    public boolean sendPayload(Context context, byte[] payload) {
        if (!running(context)) {
            return false;
        }
        final GTIntentService target = service;
        final Context ctx = app;
        final GTTransmitMessage msg = new GTTransmitMessage(payload);
        new Handler(Looper.getMainLooper()).post(() -> target.onReceiveMessageData(ctx, msg));
        return true;
    }

    private boolean running(Context context) {
        return app != null && service != null && app == context.getApplicationContext()
                && app == service.getApplicationContext();
    }

    private void handOnClientId() {
        if (!running(app)) {
            return;
        }
        final GTIntentService target = service;
        final Context ctx = app;
        new Handler(Looper.getMainLooper()).post(() -> target.onReceiveClientId(ctx, clientId));
    }
}
