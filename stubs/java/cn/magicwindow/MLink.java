/*
 * Stand-in for the MagicWindow deep-link SDK's MLink (cn.magicwindow), done on this machine.
 * router(context, uri) picks the callback registered under the uri's key: its query parameter
 * "mlink" if present, else its last path segment, else its host (so baoying://JyMLink_key?Type=Notice&Id=3
 * and baoying://open/JyMLink_key?... both name "JyMLink_key"); with no such callback it takes the
 * default one. The callback gets the uri's query parameters (all but "mlink"), on the main thread.
 */
package cn.magicwindow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.magicwindow.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MLink {
    private static final MLink INSTANCE = new MLink();
    private final Map<String, MLinkCallback> callbacks = new HashMap<>();
    private MLinkCallback defaultCallback;

    public static MLink getInstance(Context context) {
        return INSTANCE;
    }

    public void register(String key, MLinkCallback callback) {
        callbacks.put(key, callback);
    }

    public void registerDefault(MLinkCallback callback) {
        defaultCallback = callback;
    }

    public void router(final Context context, final Uri uri) {
        String key = uri.getQueryParameter("mlink");
        if (key == null) {
            key = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.getHost();
        }
        MLinkCallback found = callbacks.get(key);
        final MLinkCallback callback = found != null ? found : defaultCallback;
        if (callback == null) {
            return;
        }
        final Map<String, String> params = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("mlink")) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        Runnable call = () -> callback.execute(params, uri, context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
