/*
 * Opens the page named by the "H5PageUrl" extra in a WebView with JavaScript on, and finishes when
 * the back icon is tapped.
 */
package com.sytanix.baoying.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;

/** Shows the partner H5 page of extra "H5PageUrl" in a WebView. */
public class H5blendActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5blend);
        MyApplication.getInstance().addActivity(this);
        WebView webView = (WebView) findViewById(R.id.h5WebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("H5PageUrl"));
        findViewById(R.id.h5BackIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5blendActivity.this.finish();
            }
        });
    }
}
