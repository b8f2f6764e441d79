/* Stand-in for AMap's location callback (com.amap.api.location), called on the main thread. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
