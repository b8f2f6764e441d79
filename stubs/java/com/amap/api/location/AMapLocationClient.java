/*
 * Stand-in for AMap's location client (com.amap.api.location), handing on to Android's
 * LocationManager: startLocation delivers the newest last-known fix of the GPS and network
 * providers; with none it waits for their updates (requestLocationUpdates). Results reach the
 * listener on the main thread, error code 0 with a fix; 2 when location permission is missing,
 * 1 when neither provider exists. With setOnceLocation(true) it stops after the first fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        try {
            Location best = null;
            boolean any = false;
            for (String p : PROVIDERS) {
                if (!manager.getAllProviders().contains(p)) {
                    continue;
                }
                any = true;
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (!any) {
                deliver(new AMapLocation(AMapLocation.ERROR_CODE_NO_PROVIDER, "no location provider"));
                return;
            }
            if (best != null) {
                deliver(new AMapLocation(best));
                if (option.onceLocation) {
                    return;
                }
            }
            for (String p : PROVIDERS) {
                if (manager.getAllProviders().contains(p)) {
                    // In this stub the update interval is fixed at 2000 ms with no minimum
                    // distance, whereas AMap's client takes its interval from the location option.
                    manager.requestLocationUpdates(p, 2000, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION, "missing location permission"));
        }
    }

    public void stopLocation() {
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(final AMapLocation location) {
        main.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
