/*
 * Application object holding process-wide state that screens share through static fields: the push
 * client id, collected push payload text, download maps and the activities that exit() finishes.
 * onCreate sets up crash reporting, xUtils, preferences, night mode and AppUtils. It also creates
 * the main-thread PushHandler and registers callbacks that remove destroyed activities from
 * activityList. Push code posts messages through sendMessage: PushHandler stores a client id for
 * what 1, and for what 0 it appends payload text while mainActivity is set.
 */
package com.sytanix.baoying;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import book.utils.AppUtils;
import book.utils.SharedPreferencesUtil;

import com.jylib.base.BaseApplication;
import com.sytanix.baoying.bean.FilterEntity;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.downmanager.DownFileInfo;
import com.sytanix.baoying.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import gtpush.PushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class MyApplication extends BaseApplication {

    // 个推推送的客户端id
    public static String ClientId;
    /**
     * Set to the running application in onCreate; getInstance returns it.
     */
    private static MyApplication myApplication = null;
    /**
     * Application context, set in onCreate; getContext returns null before that.
     */
    private static Context context;
    /**
     * Two filter selections held by the application instance; each getter returns null until its
     * setter is called.
     */
    private FilterEntity pxSelectFilterEntity;
    private FilterEntity examSelectFilterEntity;
    public FilterEntity getExamSelectFilterEntity() {
        return examSelectFilterEntity;
    }

    public void setExamSelectFilterEntity(FilterEntity examSelectFilterEntity) {
        this.examSelectFilterEntity = examSelectFilterEntity;
    }

    public FilterEntity getPxSelectFilterEntity() {
        return pxSelectFilterEntity;
    }

    public void setPxSelectFilterEntity(FilterEntity pxSelectFilterEntity) {
        this.pxSelectFilterEntity = pxSelectFilterEntity;
    }

    public static User myUser = new User();
    public static HashMap<String, DownFileInfo> downMap = new HashMap<>();
    public static HashMap<String, Callback.Cancelable> downloadInfoMap = new HashMap<>();
    /**
     * MainActivity adds itself here; the lifecycle callback registered in onCreate removes
     * destroyed activities.
     */
    public static List<Activity> activityList = new ArrayList<>();

    /**
     * Set by MainActivity.onCreate; while it is non-null, PushHandler keeps payload messages.
     */
    public static MainActivity mainActivity;
    public static StringBuilder payloadData = new StringBuilder();//收到的透传消息

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        x.Ext.init(this);
        context = getApplicationContext();
        // initPrefs must come before initNightMode, which reads the isNight flag through
        // SharedPreferencesUtil.
        initPrefs();
        initNightMode();
        AppUtils.init(this);
        // Created on the main thread with no looper argument, so its messages run there even when
        // posted from other threads. The null check keeps an existing handler.
        if (handler == null) {
            handler = new PushHandler();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity leaves activityList, so the list holds no finished screens.
                activityList.remove(activity);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    protected void initPrefs() {
        // One preferences file, named after the package plus _preference, opened in multi-process
        // mode.
        SharedPreferencesUtil.init(getApplicationContext(), getPackageName() + "_preference",
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * 全局处理子线程和主线程通信
     */
    private static PushHandler handler;
    private Class userPushService = PushService.class;

    /**
     * Dispatches on msg.what: 0 carries payload text and 1 carries the push client id; other
     * values are ignored.
     */
    public static class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mainActivity != null) {
                        Log.e(PushService.TAG, "msg ccccc= " + msg.obj);
                        // Payloads that arrive before MainActivity exists are dropped; each kept
                        // one is followed by a newline.
                        payloadData.append((String) msg.obj);
                        payloadData.append("\n");
                    }
                    break;
                case 1:
                    // Kept for loginRequiest, which sends it as CId.
                    ClientId = (String) msg.obj;
                    LogUtils.e("ClientId",ClientId);
                    break;
            }
        }
    }



    /**
     * Needs onCreate to have created the handler; before that the handler is null and this call
     * throws.
     */
    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected void initNightMode() {
        // Falls back to day mode when the flag was never saved; the mode applies to activities
        // created afterwards.
        boolean isNight = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        if (isNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * The running application, set in onCreate; synchronized so that concurrent first calls
     * before that create only one instance.
     */
    public static synchronized MyApplication getInstance() {
        if (myApplication == null){
            myApplication = new MyApplication();
        }
        return myApplication;
    }

    public void addActivity(Activity activity){
        activityList.add(activity);
    }

    /**
     * Finishes the activities; each leaves activityList when it is destroyed.
     */
    public void exit() {
        // finish() only schedules destruction, so the callback's removals from activityList come
        // after this loop ends.
        for (Activity activity: activityList) {
            activity.finish();
        }
    }

}
