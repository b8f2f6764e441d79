/*
 * Splash screen that waits two seconds and then either hands an incoming deep-link URI to the
 * MLink router or opens the main screen. initMW sets up the SDK and registers two link callbacks
 * before the timer is scheduled, so a routed link finds them in place. The default callback just
 * closes this screen. The keyed callback opens a notice page or plays a course when the user is
 * logged in, and otherwise starts login for a result. onActivityResult sends a successful login to
 * the main screen and closes the splash on any other login outcome, while onPause and onResume
 * report lifecycle to the SDK's Session.
 */
package com.sytanix.baoying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.magicwindow.MLink;
import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.MLinkCallback;

import com.sytanix.baoying.MainActivity;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
    /**
     * Request code used to recognise the login result in onActivityResult.
     */
    private static final int LOGIN_REDIRECT_OUTSIDE = 3000;
    /**
     * Kept in a field so onDestroy can cancel the delayed task if the screen closes within the two
     * seconds.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_welcome);
        initMW();
        Intent intent = new Intent(this, MainActivity.class);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs this on its own background thread, not the main thread,
                // after the single 2000 ms delay set below.
                if (getIntent().getData() != null) {
                    MLinkAPIFactory.createAPI(WelcomeActivity.this).router(WelcomeActivity.this, getIntent().getData());
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * 初始化MagicWindow SDK
     */
    private void initMW() {
        MWConfiguration config = new MWConfiguration(this);
        config.setDebugModel(true).setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
        register(this);
    }

    @Override
    protected void onPause() {
        Session.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Session.onResume(this);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void register(Context context) {
        //使用默认的callback注册
        MLink.getInstance(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {

                finish();
            }
        });
        //register方法中的key对应唤醒链接中的key
        MLink.getInstance(context).register("JyMLink_key", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri uri, Context context) {
                if (User.getInstance().isLogin()) {
                    if (paramMap != null) {
                        String Type = paramMap.get("Type");
                        // A "Notice" link opens InfoDetailActivity. The Id is URI-encoded so
                        // characters such as & or spaces cannot break the query string, and the
                        // link's Title is passed along.
                        if (!TextUtils.isEmpty(Type) && Type.equals("Notice")) {
                            Intent intentInfo = new Intent(context, InfoDetailActivity.class);
                            intentInfo.putExtra("URL", "http://learning.example/api/mobile/GetNoticeInfoContent?id=" + Uri.encode(paramMap.get("Id")));
                            intentInfo.putExtra("Title", paramMap.get("Title"));
                            intentInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentInfo);
                            finish();
                        } else if (!TextUtils.isEmpty(Type) && Type.equals("Course")) {
                            CourseInfo courseInfo = new CourseInfo();
                            courseInfo.setCourseId("" + paramMap.get("Id"));
                            courseInfo.setCourseType("Mp4");
                            toplayVideo(courseInfo, context);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    // NeedCallback asks the login screen to report back. The link's parameters are
                    // not kept, so a successful login leads to MainActivity rather than the linked
                    // content.
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_OUTSIDE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for the login request opens the main screen, and other request codes are
        // ignored. Any non-OK login result also closes the splash so the user is not left on it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REDIRECT_OUTSIDE:
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else if (requestCode == LOGIN_REDIRECT_OUTSIDE) {
            finish();
        }
    }

    private void toplayVideo(CourseInfo courseInfo, Context mContext) {
        Intent intent = null;
        String courseType = courseInfo.getCourseType();
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            intent = new Intent(mContext, PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", courseInfo);
            intent.putExtras(bundle);
        }
        if ("h5".equals(courseType)) {
            intent = new Intent(mContext, PlayH5Activity.class);
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "http://learning.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
        }
        startActivity(intent);
        finish();
    }
}
