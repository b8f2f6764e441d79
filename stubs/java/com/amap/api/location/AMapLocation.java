/*
 * Stand-in for AMap's location result (com.amap.api.location): an android.location.Location with an
 * error code, 0 for a fix; the callers only test for 0 and log the rest. The codes and location types
 * below are this stand-in's own.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    private static final int LOCATION_TYPE_GPS = 1;
    private static final int LOCATION_TYPE_NETWORK = 2;
    static final int ERROR_CODE_NO_PROVIDER = 1;
    static final int ERROR_CODE_NO_PERMISSION = 2;
    private int errorCode;
    private String errorInfo = "success";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_NETWORK;
    }

    /** No geocoding here, so no address. */
    public String getAddress() {
        return "";
    }
}
