/*
 * Runs node downloads through xUtils and keeps three records of each in step: the info in downMap,
 * the xUtils handle in downloadInfoMap, and the database row. download registers and saves the
 * info as state 1, then starts a resumable GET to getFilePath. Each callback passes through live()
 * and then changed, which sets the state, saves it and runs the listener. pause removes the handle
 * before cancelling it, so later callbacks from that request fail live() and change nothing.
 */
package com.sytanix.baoying.downmanager;

import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.db.DownFileDao;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Locale;

/**
 * Downloads course nodes with xUtils into their sdPath. Live downloads are in MyApplication.downMap
 * (by course name + download name) and their xUtils handles in downloadInfoMap; each change is saved
 * in DownFileDao and reported to the listener.
 */
public class DownManager {
    /**
     * Lazily created single instance; getInstance is synchronized so that only one instance is
     * ever created.
     */
    private static DownManager instance;
    private final DownFileDao downFileDao = new DownFileDao();
    private Runnable listener;

    public static synchronized DownManager getInstance() {
        if (instance == null) {
            instance = new DownManager();
        }
        return instance;
    }

    /** Called on the main thread after every change of a download. */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    public void download(final DownFileInfo info) {
        final String key = info.getKey();
        // The state is set to 1 and saved before the request starts, so the row exists even if the
        // request fails at once.
        info.setState(1);
        MyApplication.downMap.put(key, info);
        downFileDao.save(info);
        // Creates the course folder so xUtils can write the file into it.
        new File(info.getSdPath()).mkdirs();
        RequestParams params = new RequestParams(info.getDownloadUrl());
        params.setSaveFilePath(info.getFilePath());
        // Auto-resume continues from a partly written file at the same path; no auto-rename keeps
        // the exact name that getFilePath returns.
        params.setAutoResume(true);
        params.setAutoRename(false);
        // One-slot array lets the callback reach the Cancelable, which x.http().get returns only
        // after the callback object has been built.
        final Callback.Cancelable[] handle = new Callback.Cancelable[1];
        Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                if (live()) changed(info, 3);
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (!live()) return;
                info.setSize(megabytes(total));
                info.setCurrentLength(megabytes(current));
                // Percent in long arithmetic: total 2,000,000 and current 500,000 give 25; an
                // unknown total of 0 gives 0 instead of dividing by zero.
                info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                changed(info, 1);
            }

            @Override
            public void onSuccess(File result) {
                if (!live()) return;
                // The final size comes from the saved file's real length, not from the last
                // progress report.
                info.setSize(megabytes(result.length()));
                info.setCurrentLength(info.getSize());
                info.setProgress(100);
                changed(info, 4);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error is recorded as paused (2), the same state pause sets.
                if (live()) changed(info, 2);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            /** False once this download was paused or deleted: its late callbacks change nothing. */
            private boolean live() {
                return MyApplication.downloadInfoMap.get(key) == handle[0];
            }

            @Override
            public void onFinished() {
                // The two-argument remove drops the entry only while it still holds this request's
                // handle, so a newer download of the same key is left registered.
                MyApplication.downloadInfoMap.remove(key, handle[0]);
            }
        });
        handle[0] = cancelable;
        MyApplication.downloadInfoMap.put(key, cancelable);
    }

    public void pause(DownFileInfo info) {
        // Removing the handle before cancelling makes live() false for every callback that this
        // request still delivers.
        Callback.Cancelable cancelable = MyApplication.downloadInfoMap.remove(info.getKey());
        if (cancelable != null) {
            cancelable.cancel();
        }
        // Marks the node paused and saves it even when no download was running.
        changed(info, 2);
    }

    private void changed(DownFileInfo info, int state) {
        info.setState(state);
        downFileDao.save(info);
        if (listener != null) {
            listener.run();
        }
    }

    private static String megabytes(long bytes) {
        // Example: 5,242,880 bytes give "5.00M"; Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.2fM", bytes / 1048576f);
    }
}
