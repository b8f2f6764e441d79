/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), whose push servers this machine
 * can't reach: nothing leaves this machine. Once initialize(...) has run for an application and an
 * intent service is registered for it (either order), the registered GTIntentService gets, on the
 * main thread, onReceiveServicePid, onReceiveClientId(a client id made here, one per run) and
 * onReceiveOnlineState(true). sendPayload(context, bytes) is the stand-in's local push source: it
 * hands the bytes to that service's onReceiveMessageData as a pushed pass-through message.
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
    private int messages;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class userService) {
        app = context.getApplicationContext();
        GTServiceManager.context = app;
        if (userService != null) {
            context.startService(new Intent(context, userService));
        }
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

    /** The client id, or null while push is not running for this context's application. */
    public String getClientid(Context context) {
        return running(context) ? clientId : null;
    }

    /** Delivers a payload as the push server would; false (nothing delivered) while push is not running. */
    public boolean sendPayload(Context context, byte[] payload) {
        if (!running(context)) {
            return false;
        }
        final GTIntentService target = service;
        final Context ctx = app;
        final GTTransmitMessage msg = new GTTransmitMessage("task" + (++messages), "msg" + messages, payload);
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
        new Handler(Looper.getMainLooper()).post(() -> {
            target.onReceiveServicePid(ctx, android.os.Process.myPid());
            target.onReceiveClientId(ctx, clientId);
            target.onReceiveOnlineState(ctx, true);
        });
    }
}
