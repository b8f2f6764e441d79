/*
 * A single no-argument callback that an implementer runs when notified.
 */
package com.sytanix.baoying;

public interface FragmentCallBack {
    void callBack();
}
