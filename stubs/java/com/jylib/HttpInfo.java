/*
 * Stand-in for the maker's own HTTP library (com.jylib), which no registry serves: one request and,
 * after the call, its reply. Written from the app's calls; OkHttpUtil does the work over okhttp3.
 */
package com.jylib;

import java.util.HashMap;
import java.util.Map;

public class HttpInfo {
    String url;
    int requestType;
    String paramJson;
    final Map<String, String> params = new HashMap<>();
    Map<String, String> heads = new HashMap<>();
    int retCode;
    String retDetail;

    public static Builder Builder() {
        return new Builder();
    }

    /** Before the call the request headers; after it the reply's headers (ASPXAUTH for the login). */
    public Map<String, String> getHeads() {
        return heads;
    }

    /** The HTTP status, or -1 when no reply came. */
    public int getRetCode() {
        return retCode;
    }

    /** The reply body, or the error when no reply came. */
    public String getRetDetail() {
        return retDetail;
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        /** 1 sends a form POST; anything else a GET with the parameters in the query. */
        public Builder setRequestType(int requestType) {
            info.requestType = requestType;
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            if (params != null) info.params.putAll(params);
            return this;
        }

        /** Sends this JSON text as the POST body instead of a form. */
        public Builder addParamJson(String json) {
            info.paramJson = json;
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            if (heads != null) info.heads.putAll(heads);
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
