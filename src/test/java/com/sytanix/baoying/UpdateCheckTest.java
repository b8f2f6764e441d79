/*
 * Robolectric tests of the app's update check, with a fake server whose "shell" data supplies the
 * offered Version and ApkUrl against the installed 1.0.0. The first test follows MainActivity from
 * the update dialog through the permission request to the download and the install intent. The
 * second drives CheckVersion.down_file directly for an equal version and for a version that is
 * newer only by number. The third calls NotifyHandler alone. server and waitFor come from
 * PortalTestBase, and every dialog check goes through updateDialog.
 */
package com.sytanix.baoying;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import version.CheckVersion;
import version.NotifyHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** version/CheckVersion against the stand-in's update file "version;apkUrl" (the app is 1.0.0). */
public class UpdateCheckTest extends PortalTestBase {

    /**
     * Looks through every dialog shown so far, not just the latest, and returns the first one
     * still showing with the update title; dismissed dialogs and those without a title view are
     * skipped, and null means none was found.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) d.findViewById(R.id.dialog_title);
            if (d.isShowing() && title != null && "版本更新提示".equals(title.getText().toString())) return d;
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledOnceStorageIsGranted() throws Exception {
        server.data("shell").addProperty("Version", "1.0.1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btn_confim).performClick();
        // Confirming must have asked for permissions with code 100; Robolectric only records the
        // request, so the test grants them and calls onRequestPermissionsResult itself, with 0
        // (PERMISSION_GRANTED) for both entries.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0, 0});
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("有新版本1.0.1(当前系统版本是1.0.0)",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_confim).performClick();
        waitFor(() -> "正在安装程序".equals(ShadowToast.getTextOfLatestToast()));

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.sytanix.baoying.fileprovider/baoying/update.apk", install.getData().toString());
        assertTrue(UrlConfigs.APK_SAVE_PATH.startsWith(app.getFilesDir().getPath()));   // not on shared storage
        assertEquals("stand-in apk of the update download\n",
                new String(Files.readAllBytes(Paths.get(UrlConfigs.APK_SAVE_PATH)), "UTF-8"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());     // the progress is gone once downloaded

        new CheckVersion(main).installApk(main, "/elsewhere/update.apk");    // outside the provider's folder
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionOffersNothingAndVersionsCompareByNumber() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = "https://update-server.example:8080/update/app/androidupdate.ini";
        new CheckVersion(main).down_file(url);
        waitFor(() -> true);
        assertNull(updateDialog());
        // Installed 1.0.9 against offered 1.0.10 tells the two comparisons apart: as text "1.0.10"
        // sorts first because '1' < '9', but as numbers 10 > 9, so only a numeric compare shows
        // the dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0.9";
        server.data("shell").addProperty("Version", "1.0.10");                 // newer, though not as text
        // The 1100 '\0' chars become 1100 'a's, so the ApkUrl alone makes the update file more
        // than 1100 characters long.
        server.data("shell").addProperty("ApkUrl", "https://update-server.example/" + new String(new char[1100]).replace('\0', 'a'));
        new CheckVersion(main).down_file(url);                                 // an update file of two reads
        waitFor(() -> updateDialog() != null);
        assertEquals("有新版本1.0.10(当前系统版本是1.0.9)",
                ((TextView) updateDialog().findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void notifyHandlerShowsThePercentOfALargeDownload() {
        Application app = RuntimeEnvironment.getApplication();
        NotifyHandler handler = new NotifyHandler(app);
        // 30,000,000 of 40,000,000 bytes is 75%; 30,000,000 × 100 is 3,000,000,000, past
        // Integer.MAX_VALUE (2,147,483,647), so this size catches a percentage multiplied out in
        // int.
        handler.setFilelength(40000000);
        handler.setDownloadFileLength(30000000);
        handler.handleMessage(Message.obtain(handler, 1));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification's RemoteViews are inflated into a spare FrameLayout so the
        // label's text can be read.
        View progress = shadowOf(manager).getNotification(100).contentView.apply(app, new FrameLayout(app));
        assertEquals("75%", ((TextView) progress.findViewById(R.id.progresscounttv)).getText().toString());
    }
}
