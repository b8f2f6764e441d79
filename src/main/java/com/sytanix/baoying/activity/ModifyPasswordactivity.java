/*
 * Changes the user's password. submit checks the three fields, then posts the old and new
 * passwords with the user's sign. On success it stores the new password in User and closes. When
 * this screen is the only one in its task, success first opens MainActivity.
 */
package com.sytanix.baoying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MainActivity;
import com.sytanix.baoying.R;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.view.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the password (old one, new one twice) through SetUserPassword. Opened by the weak-password
 * gate, which finishes MainActivity, and from the settings.
 */
public class ModifyPasswordactivity extends BaseActivity {
    private EditText oldPwEt, newPwEt, confirmPwEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ((TextView) findViewById(R.id.titie)).setText("修改密码");
        oldPwEt = (EditText) findViewById(R.id.modify_oldPwEt);
        newPwEt = (EditText) findViewById(R.id.modify_newPwEt);
        confirmPwEt = (EditText) findViewById(R.id.modify_confirmPwEt);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.modify_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both passwords are trimmed, so leading or trailing spaces are never sent.
        String oldPw = oldPwEt.getText().toString().trim();
        final String newPw = newPwEt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPw)) {
            showToast("请输入原密码");
        } else if (!Validator.isPassWord(newPw)) {
            showToast("请输入 8到 20位 数字加字母组合密码");
        } else if (!newPw.equals(confirmPwEt.getText().toString().trim())) {
            showToast("两次输入的密码不一致");
        } else {
            Map<String, String> heads = new HashMap<>();
            heads.put("ASPXAUTH", "" + User.getInstance().getSign());
            Map<String, String> params = new HashMap<>();
            params.put("OldPassword", oldPw);
            params.put("NewPassword", newPw);
            OkHttpUtil.getDefault(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.SetUserPassword)
                    .addHeads(heads).addParams(params).build(), new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws Exception {
                    HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                    // Type 401 means the sign has lapsed: the login dialog shows and the fields
                    // keep what was typed.
                    if (result.getType() == 401) {
                        DialogShowUtils.showLoginOutDialog(ModifyPasswordactivity.this);
                    } else {
                        // Every other reply shows its message; only type 1 goes on to save and
                        // close.
                        showToast(result.getMessage());
                        if (result.getType() == 1) {
                            // The stored User gets the new password so it matches what the server
                            // now holds.
                            User.getInstance().setPassWord(newPw);
                            User.getInstance().save();
                            // isTaskRoot is true when nothing lies below this screen in its task;
                            // MainActivity is started before finish so the app does not close with
                            // it.
                            if (isTaskRoot()) {
                                startActivity(new Intent(ModifyPasswordactivity.this, MainActivity.class));
                            }
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(HttpInfo info) throws IOException {
                    // Any transport failure gets the same message, and the fields keep their input
                    // for a retry.
                    showToast("网络连接失败..");
                }
            });
        }
    }
}
