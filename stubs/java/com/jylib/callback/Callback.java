/* Stand-in for com.jylib's request callback; both methods are called on the main thread. */
package com.jylib.callback;

import com.jylib.HttpInfo;

import java.io.IOException;

public interface Callback {
    void onSuccess(HttpInfo info) throws Exception;

    void onFailure(HttpInfo info) throws IOException;
}
