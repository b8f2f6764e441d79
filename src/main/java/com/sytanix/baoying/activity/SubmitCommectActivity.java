/*
 * Collects a comment the user types and posts it as a discussion entry for the training item whose
 * id comes from the launching intent. onCreate sets the layout and registers the activity with the
 * application, then finds the views before attaching listeners, because the listeners use those
 * view fields. The submit button rejects empty text and otherwise calls submitComment. That method
 * sends the text, a fixed parent id and the training id, with the user's sign as a header. On a
 * success response it hides the keyboard, returns the text to the caller with result code 20 and
 * closes.
 */
package com.sytanix.baoying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SubmitCommectActivity extends BaseActivity {
    EditText commectEt;
    Button submitBtn;
    /**
     * Read from the "TrainingId" extra, so it is null when the launcher did not supply one.
     */
    private String Trainingid;
    RelativeLayout backRat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_commect);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initListener();

    }

    /**
     * Must run before initListener, which calls setOnClickListener on submitBtn and backRat.
     */
    public void initViews() {
        Trainingid = getIntent().getStringExtra("TrainingId");
        commectEt = findViewById(R.id.commectEt);
        submitBtn = findViewById(R.id.submitBtn);
        backRat = findViewById(R.id.backRat);
    }

    public void initListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comtent = commectEt.getText().toString();
                // Only zero-length text is rejected; text made only of spaces still passes and is
                // submitted.
                if (TextUtils.isEmpty(comtent)) {
                    showToast("请输入内容");
                } else {
                    submitComment(comtent, Trainingid);
                }

            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submitComment(final String content, final String Trainingid) {
        String url = "https://learning.example/api/mobile/AddDiscuss?";
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Content", content);
        // Sent as the fixed value "0" on every call; only Content and mainId vary.
        stringMap.put("ParentId", "0");
        // String concatenation turns a null id into the text "null" rather than failing.
        stringMap.put("mainId", "" + Trainingid);
        Map<String, String> map = new HashMap<>();
        // The user's sign travels as the ASPXAUTH header; a null sign becomes the text "null" here
        // too.
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                .addParams(stringMap)
                .addHeads(map)
                .setUrl(url)
                .setRequestType(1).build(), new com.jylib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Transport failures only show the raw detail text; the screen stays open so the
                // user can retry.
                String result = info.getRetDetail();
                showToast(result);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                // The body is parsed into HttpResult and branched on its type: 401 shows the
                // logged-out dialog, 1 counts as success, and any other value shows the server's
                // message.
                HttpResult httpResult = JsonUitl.stringToObject(result, HttpResult.class);
                LogUtils.e("submitComment",result);
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(SubmitCommectActivity.this);
                } else if (httpResult.getType() == 1) {
                    hideKeyboard(SubmitCommectActivity.this);
                    showToast(httpResult.getMessage());
                    // The caller receives result code 20 with the posted text under "CONTENT".
                    Intent data = new Intent();
                    data.putExtra("CONTENT", content);
                    setResult(20, data);
                    finish();
                } else {
                    ToastUtil.showToast(httpResult.getMessage());
                }

            }
        });
    }

    /**
     * Does nothing unless the input method is active and a focused view with a window token
     * exists. HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
