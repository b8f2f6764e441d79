/*
 * Downloads an apk to a file and hands it to the system installer. A builder sets the url, the
 * target path and a DownloadCallBack, and then startDownload copies the stream on a new thread.
 * Each callback is posted through one main-looper Handler, so onStart, each onLoading and then
 * onComplete or onFail arrive in that order on the UI thread. Separate static helpers check or
 * request the Android O "install unknown apps" permission and start the install.
 */
package com.sytanix.baoying.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an apk on a background thread and installs it. Every callback runs on the UI thread.
 */
public class InstallUtils {

    /**
     * onLoading receives (total, current) in bytes after each chunk that is written.
     */
    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    /**
     * One Handler on the main looper serves every instance; its FIFO queue keeps the callbacks in
     * posting order.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String apkPath;
    private DownloadCallBack callBack;

    /**
     * A fresh instance is returned each time, so one download's url, path and callback never leak
     * into another.
     */
    public static InstallUtils with(Context context) {
        return new InstallUtils();
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setApkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * setApkUrl, setApkPath and setCallBack must all be called first.
     */
    public void startDownload() {
        // onStart is queued before the thread starts, so it always runs ahead of every progress
        // post.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    download();
                    // onComplete is posted after the last onLoading post and therefore arrives
                    // after it.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(apkPath);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        }.start();
    }

    private void download() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
        // getContentLength returns -1 when the server gives no length.
        final long total = conn.getContentLength();
        File file = new File(apkPath);
        // The parent folders are made so that the FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        long current = 0;
        // Try-with-resources closes both streams, and the finally block then disconnects, whether
        // or not the copy throws.
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                // The running total is copied into a final local so each posted Runnable reports
                // its own value.
                final long done = current;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no known length, total is reported as the bytes so far: after one
                        // 8192-byte chunk the call is (8192, 8192).
                        callBack.onLoading(total > 0 ? total : done, done);
                    }
                });
            }
        } finally {
            conn.disconnect();
        }
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        // Before Android O there is no per-app install permission, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /** Opens the "install unknown apps" setting; the answer is read when the activity comes back. */
    public static void openInstallPermissionSetting(final Activity activity, final InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        final Application app = activity.getApplication();
        // The settings screen returns no result, so the answer is read when this activity resumes.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    // Unregistering first makes the check run only once, on the first resume of
                    // this same activity.
                    app.unregisterActivityLifecycleCallbacks(this);
                    checkInstallPermission(activity, callBack);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        // The "package:" uri opens this app's own entry in the unknown-sources settings.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // onSuccess means the installer was launched, not that the app was installed.
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }
}
