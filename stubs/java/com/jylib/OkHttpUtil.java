/*
 * Stand-in for the maker's own HTTP library (com.jylib), which no registry serves: sends HttpInfo
 * requests with okhttp3 and calls the Callback on the main thread. Type 1 and doPostAsync send a
 * form POST (or the JSON body given by addParamJson); other types a GET. An exception that escapes
 * a callback is logged. okhttp follows the JVM's
 * proxy setting (http.proxyHost / http.proxyPort); while one is set, https addresses are sent as
 * plain http to it, marked X-Forwarded-Proto: https, since the portal stand-in on this machine
 * speaks no TLS.
 */
package com.jylib;

import android.os.Handler;
import android.util.Log;
import android.os.Looper;

import com.jylib.callback.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtil getDefault(Object tag) {
        return new OkHttpUtil();
    }

    public static Builder Builder() {
        return new Builder();
    }

    public void doAsync(HttpInfo info, Callback callback) {
        send(info, info.requestType == 1, callback);
    }

    public void doPostAsync(HttpInfo info, Callback callback) {
        send(info, true, callback);
    }

    private void send(final HttpInfo info, boolean post, final Callback callback) {
        String url = info.url;
        Request.Builder request = new Request.Builder();
        if (System.getProperty("http.proxyHost") != null && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
            request.header("X-Forwarded-Proto", "https");
        }
        for (Map.Entry<String, String> head : info.heads.entrySet()) {
            if (head.getValue() != null) request.header(head.getKey(), head.getValue());
        }
        if (post) {
            RequestBody body;
            if (info.paramJson != null) {
                body = RequestBody.create(JSON, info.paramJson);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : info.params.entrySet()) {
                    form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
                body = form.build();
            }
            request.url(url).post(body);
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : info.params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            request.url(query.build());
        }
        CLIENT.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                info.retCode = -1;
                info.retDetail = String.valueOf(e);
                deliver(info, false, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                info.retCode = response.code();
                info.retDetail = response.body().string();
                Map<String, String> replyHeads = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String name : response.headers().names()) {
                    replyHeads.put(name, response.header(name));
                }
                info.heads = replyHeads;
                deliver(info, response.isSuccessful(), callback);
            }
        });
    }

    private void deliver(final HttpInfo info, final boolean success, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (success) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    // The callbacks declare Exception: one that escapes them is logged, not rethrown.
                    Log.e("OkHttpUtil", "callback failed for " + info.url, e);
                }
            }
        });
    }

    public static class Builder {
        public Builder setCacheSurvivalTime(int seconds) {
            return this;
        }

        public Builder setCacheType(int type) {
            return this;
        }

        public OkHttpUtil build(Object tag) {
            return new OkHttpUtil();
        }
    }
}
