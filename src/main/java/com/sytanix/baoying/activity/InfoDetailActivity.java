/*
 * Shows the web page named by the "URL" intent extra in a WebView, with a header title from
 * "Title" and an optional read count from "ClickCount". The swipe layout is disabled for pulling
 * and serves only as a loading spinner, which the WebViewClient turns on at page start and off at
 * page finish or error. Links are loaded inside the same WebView, and downloads are handed to any
 * app that can view the URL.
 */
package com.sytanix.baoying.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;

public class InfoDetailActivity extends BaseActivity {
    WebView webView;
    RelativeLayout backRat;
    TextView webTitleTv;
    TextView title;
    String url;
    Button infodetail_ClickCount;
    SwipeRefreshLayout webSrLat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodetail);
        MyApplication.getInstance().addActivity(this);
        webView = (WebView) findViewById(R.id.webView);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        webSrLat = (SwipeRefreshLayout) findViewById(R.id.webSrLat);
        webTitleTv = (TextView) findViewById(R.id.webTitleTv);
        title = (TextView) findViewById(R.id.webTitleTv);
        // Disabling it blocks the user's pull gesture, but setRefreshing can still show the
        // spinner programmatically.
        webSrLat.setEnabled(false);
        webSrLat.setColorSchemeColors(Color.parseColor("#0276bc"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT uses cached resources when HTTP caching headers allow it and goes to the
        // network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        infodetail_ClickCount = (Button) findViewById(R.id.infodetail_ClickCount);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("URL");
            Log.e("-----------------------", url);
            String clickCount = intent.getStringExtra("ClickCount");
            String messagetitle = intent.getStringExtra("Title");
            title.setText(messagetitle);
            webView.loadUrl(url);

            // When the extra is missing, INVISIBLE hides the button but keeps its layout space; a
            // count of "12" is shown as "12阅读".
            if (clickCount != null) {
                infodetail_ClickCount.setVisibility(View.VISIBLE);
                infodetail_ClickCount.setText(clickCount + "阅读");
            } else {
                infodetail_ClickCount.setVisibility(View.INVISIBLE);
            }

        }


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webSrLat.setRefreshing(true);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webSrLat.setRefreshing(false);

            }

            // This overload is only called on API 23 and above, and it also fires for failed
            // subresources, not just the main page.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error) {
                super.onReceivedError(view, request, error);
                webSrLat.setRefreshing(false);
            }


        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDetailActivity.this.finish();
            }
        });
        // 下载链接交给外部应用打开
        webView.setDownloadListener(new MyDownloadStart());
    }

    /**
     * An inner class, so that it can call the activity's startActivity and showToast. It passes
     * the download URL to an ACTION_VIEW intent, and the catch shows a toast when no installed app
     * can handle that URL.
     */
    class MyDownloadStart implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Log.e("abcd", "走到下载附件这一栏没有。。。。");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("无法打开附件");
            }
        }

    }


}
