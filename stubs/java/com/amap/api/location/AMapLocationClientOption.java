/* Stand-in for AMap's location options (com.amap.api.location): the ones the app sets; only once-location changes what the client does. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving }

    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    /** The client always delivers the newest fix, so this changes nothing. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }
}
