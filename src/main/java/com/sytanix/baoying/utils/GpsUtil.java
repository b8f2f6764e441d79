/*
 * Checks whether any location provider is on, and offers a dialog that opens the system location
 * settings. The dialog text says that sign-in needs location. Nothing reports back when the user
 * returns, so a caller has to call isGPSOpen again.
 */
package com.sytanix.baoying.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.sytanix.baoying.MyApplication;

/** Whether location is on, and the dialog that leads to the location settings when it is off. */
public class GpsUtil {
    public static boolean isGPSOpen() {
        LocationManager lm = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider counts as location being on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void showGPsDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("签到需要定位，请打开位置信息")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened without waiting for a result, so whether
                        // the user turned location on is unknown here.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
