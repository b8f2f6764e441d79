/*
 * Plays a course as a web page inside a WebView and reports viewing progress for the course. A
 * Timer fires once right away and then every minute. On each tick while the screen is in the
 * foreground, it raises a minute counter and uploads it as a time node; the pause flag set in
 * onPause and onResume is how the UI thread stops counting on the timer thread. Any URL containing
 * "back" closes the screen, whether it is the initial URL, a clicked link or a finished load, and
 * so does the page calling back() through the script bridge. A course detail request is sent once
 * at start, both server calls show the logout dialog on a 401 type, and onDestroy cancels the task
 * and timer.
 */
package com.sytanix.baoying.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:h5界面播放
 */
public class PlayH5Activity extends BaseActivity {

    private WebView mWebView = null;//webview
    private Timer timer = new Timer();
    /**
     * Starts at -1 so the immediate first tick raises it to 0, which formats to 000000 and is not
     * uploaded. Real uploads begin with minute 1, one minute later.
     */
    private int minute = -1;
    /**
     * Written on the UI thread and read on the timer thread, hence volatile.
     */
    private volatile boolean paused;
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_h5);

        // The task field is already set here because field initializers run before onCreate. The
        // first tick may run before courseId is read below, but that tick sends nothing.
        timer.schedule(task, 0, 60 * 1000);//1分钟记录一次
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        courseId = intent.getStringExtra("CourseId");
        GetCourseDetail(courseId);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings setting = mWebView.getSettings();
        // 支持运行javasrcipt(重要)
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        // 支持插件
        setting.setPluginState(WebSettings.PluginState.ON);

        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 启动缓存
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setDefaultTextEncodingName("gbk");

        // A fixed desktop Safari user agent replaces the WebView default for every request.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_4; zh-tw) AppleWebKit/533.16 (KHTML, like Gecko) Version/5.0 Safari/533.16");
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposes this activity to page script under the name montauk; on API 17 and above only
        // methods marked @JavascriptInterface, here back(), can be called.
        mWebView.addJavascriptInterface(this, "montauk");

        mWebView.setWebViewClient(new WebViewClient() {
            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this WebView, but a URL with "back" anywhere in it ends the screen
                // instead. Returning true marks the load as handled here.
                if (!url.contains("back")) {
                    view.loadUrl(url);
                } else {
                    finish();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e("-----------", url);
                // Checks again after each load, since shouldOverrideUrlLoading is not called for
                // every navigation, such as loadUrl calls.
                if (url.contains("back")) {
                    finish();
                }
            }
        });

        // The initial URL gets the same back test, so a start URL containing it closes the screen
        // at once.
        if (!url.contains("back")) {
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Freezes the minute counter while the screen is not in the foreground; the timer keeps
        // firing, but its ticks return early.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task and then the timer so no further uploads run after the screen is gone;
        // purge drops cancelled tasks from the timer queue.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //观看时长提示
    private void reminderDialog() {
        // Non-cancellable alert whose only button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( "友情提示:")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage( "本课程须观看满7分钟!")
                .setCancelable(false)
                .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @JavascriptInterface
    public void back() {
        LogUtils.e("dddddddddd", "wodia");
        finish();
    }

    //1分钟 更新一次
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Skipped ticks do not advance the counter, so it counts foreground minutes only.
            if (paused) return;//后台不计时
            minute++;
            // Formats as 00 + minute + 00 when the minute has two or more digits, and as 000 +
            // minute + 00 when it has one: minute 5 gives 000500, minute 12 gives 001200.
            if (String.valueOf(minute).length() > 1) {
                String upTime = "00" + minute + "00";
                uploadTimeNode(upTime, courseId);
            } else {
                String upTime = "000" + minute + "00";
                uploadTimeNode(upTime, courseId);
            }
        }
    };

    public void uploadTimeNode(String TimeNode, final String CourseId) {
        LogUtils.e("uploadTimeNode",TimeNode);
        // 000000 occurs only for minute 0, so the first tick sends nothing.
        if(!TimeNode.equals("000000")){
            final String url = "https://learn.example/api/mobile/UploadTimeNode?";
            Map<String, String> params = new HashMap<>();
            params.put("TimeNode", TimeNode);
            params.put("CourseId", CourseId);
            Map<String, String> heads = new HashMap<>();
            heads.put("ASPXAUTH", "" + User.getInstance().getSign());
            LogUtils.e("进度TimeNode",TimeNode);
            LogUtils.e("进度CourseId",CourseId);
            OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(heads).setRequestType(1).build(), new com.jylib.callback.Callback() {
                @Override
                public void onFailure(HttpInfo info) throws IOException {
                    String result = info.getRetDetail();
                    LogUtils.e("uploadTimeNode",result);
                }

                @Override
                public void onSuccess(HttpInfo info) throws IOException, JSONException {
                    String result = info.getRetDetail();
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.optString("Type");
                    // Any type other than 1 is treated as not accepted, but only 401 triggers the
                    // logout dialog; other types are only logged.
                    if (!"1".equals(type)) {
                        if("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(PlayH5Activity.this);
                        }
                    }
                    LogUtils.e("uploadTimeNode",result);
                    LogUtils.e("进度url",url);
                }
            });
        }
    }

    /**
     * 获取课程详细
     */
    public void GetCourseDetail(final String courseId) {
        String url = "https://learn.example/api/mobile/GetCourseDetail?";
        Map<String, String> params = new HashMap<>();
        params.put("Id", courseId);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        // Uses a separately built client with its own cache settings rather than the default one
        // used for uploads.
        OkHttpUtil.Builder().setCacheSurvivalTime(10).setCacheType(4).build(this).doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(heads).setRequestType(1).build(), new com.jylib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                LogUtils.e("GetCourseDetail",result);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String result = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.optString("Type");
                // Only the 401 case acts; otherwise the detail is just logged and not shown on
                // screen.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PlayH5Activity.this);
                } else {
                    LogUtils.e( "GetCourseDetail", result);
                }
            }
        });
    }
    private void showFinishDialog() {
        // Same dialog form as reminderDialog, with a completion message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( "友情提示:")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage( "该视频已观看满7分钟.")
                .setCancelable(false)
                .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
