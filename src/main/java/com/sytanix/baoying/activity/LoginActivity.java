/*
 * Signs a user in and records the session. The account and password are checked on the device,
 * then posted with the app's client id and the device id; a reply with Type 1 fills and saves the
 * User singleton. The activity then either returns RESULT_OK to the activity that started it
 * (NeedCallback extra) or opens MainActivity and closes. A remember-password toggle, saved through
 * SaveDataUtil, decides whether stored credentials fill the fields. The back icon and the Back key
 * both lead to MainActivity.
 */
package com.sytanix.baoying.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MainActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.bean.UserInfo;
import com.sytanix.baoying.db.BaseDBHelper;
import com.sytanix.baoying.utils.ImeiUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ProgressDlgUtil;
import com.sytanix.baoying.utils.SaveDataUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    Button loginButton,login_bt_regin;
    EditText accountEt;
    EditText passWordEt;
    SaveDataUtil saveDataUtil;
    /**
     * Mirrors the flag stored by SaveDataUtil; loadDatas reads it and the icon click flips both
     * copies.
     */
    boolean isSavePw = false;
    ImageView pwIconTv;
    TextView Forgotpassword;
    private TextView btn_confim;
    RelativeLayout icon_back;


    String szImei;
    /**
     * Read from the "NeedCallback" extra; after a successful login it chooses between
     * setResult/finish and starting MainActivity.
     */
    boolean needCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
       // A user who is already logged in is sent to MainActivity; finish() does not return from
       // onCreate, so the layout and setup below still run before the activity closes.
       if(User.getInstance().isLogin()){
           Intent intent = new Intent(LoginActivity.this,MainActivity.class);
           intent.putExtra("Password",User.getInstance().getPassWord());
           startActivity(intent);
           finish();
       }
        setContentView(R.layout.activity_login);
        initViews();
        initListener();
        loadDatas();
        initVariables();
    }

    protected void initVariables() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            needCallback = b.getBoolean("NeedCallback", false);
        }
    }

    public void loadDatas() {
        // The device id is sent as the Mac parameter of the login request.
        szImei = ImeiUtils.getImei();


        saveDataUtil = new SaveDataUtil(LoginActivity.this);
        isSavePw = saveDataUtil.getIsSavePw();
        // When saving is on, the fields are filled from the User singleton, which login fills only
        // after a successful reply.
        if (isSavePw) {
            accountEt.setText(User.getInstance().getUserAccount());
            passWordEt.setText(User.getInstance().getPassWord());
            pwIconTv.setImageResource(R.mipmap.getpw);
        } else {
            pwIconTv.setImageResource(R.mipmap.forgetpw);
        }

    }

    public void initViews() {
        login_bt_regin= (Button) findViewById(R.id.login_bt_regin);
        Forgotpassword = (TextView) findViewById(R.id.Forgotpassword);
        pwIconTv = (ImageView) findViewById(R.id.pw_icon);
        accountEt = (EditText) findViewById(R.id.loginAccountEt);
        passWordEt = (EditText) findViewById(R.id.loginPwEt);
        loginButton = (Button) findViewById(R.id.loginBtn);
        icon_back= (RelativeLayout) findViewById(R.id.icon_back);
        TextView titie= (TextView) findViewById(R.id.titie);
        titie.setText("登录");





    }

    public void initListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });

        login_bt_regin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        pwIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the in-memory flag, the stored flag and the icon together, so
                // they stay in step.
                if (isSavePw) {
                    isSavePw = false;
                    saveDataUtil.setIsSavePw(false);
                    pwIconTv.setImageResource(R.mipmap.forgetpw);
                } else {
                    saveDataUtil.setIsSavePw(true);
                    isSavePw = true;
                    pwIconTv.setImageResource(R.mipmap.getpw);
                }
            }
        });
        Forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and its window content replaced afterwards; the
                // confirm button is then looked up in that window.
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_forgetpwd);
                btn_confim = (TextView) window.findViewById(R.id.btn_confimm);
                btn_confim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with the stored password without finishing, so this screen
                // stays on the back stack.
                String password = passWordEt.getText().toString().trim();
                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                intent.putExtra("Password",User.getInstance().getPassWord());
                startActivity(intent);
            }
        });
    }



    public void checkLogin() {
        String account = accountEt.getText().toString().trim();
        String password = passWordEt.getText().toString().trim();
        // Each character is uppercased and must be 0-9 or A-Z. Example: "ab12" passes as "AB12",
        // while "a_b" stops at '_' with a toast. Both fields are trimmed first.
        if (!TextUtils.isEmpty(account)){
            for (int i = 0; i < account.length(); i++) {
                char acc = account.toUpperCase().charAt(i);
                if ((acc >= '0' && acc <= '9') || (acc >= 'A' && acc <= 'Z')) {

                } else {
                    showToast("用户名只能是数字或者字母");
                    return;
                }

            }
        } else {
            showToast("请输入用户名");
            return;
        }

        // The password is only checked for being non-empty.
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        loginRequiest(account,password,szImei);
    }


    public void loginRequiest(final String account, final String password,String mac) {
        // The progress dialog is dismissed first in both callbacks.
        final ProgressDialog dialog = ProgressDlgUtil.showPD(LoginActivity.this,"   正在登录，请稍候......");
        String url = "https://study.example/api/mobile/ValidateUser?";
        Map<String, String> params = new HashMap<> ();
        params.put("Account", account);
        params.put("Password", password);
        params.put("CId", MyApplication.ClientId);
        params.put("Mac", mac);

        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(params)
                .setUrl(url).setRequestType(1)
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                dialog.dismiss();
                String result = info.getRetDetail();
                LogUtils.e("loginRequiest",result+info.getRetCode());
                    // Any failure shows the same network message; the detail and code go only to
                    // the log.
                    showToast("网络连接失败..");

            }
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                dialog.dismiss();
                String result=info.getRetDetail();
                HttpResult httpResult = JsonUitl.stringToObject(result, HttpResult.class);
                // The server's message is shown for every reply, including a rejected login.
                showToast(httpResult.getMessage());
                LogUtils.e("loginRequiest",result);
                // Only Type 1 goes on to store the session; any other type just shows the message.
                if (httpResult.getType() == 1){
                    try {
                        // The DB helper instance is cleared before the new user's data is stored.
                        BaseDBHelper.clearInstance();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject datanObject = jsonObject.getJSONObject("Data");
                        UserInfo userInfo = JsonUitl.stringToObject(datanObject.toString(), UserInfo.class);


                        // User is reset before being refilled, so no field of an earlier user
                        // survives. The sign comes from the ASPXAUTH response header, the same
                        // header name the article requests send back.
                        User.getInstance().reset();
                        User.getInstance().setSign(info.getHeads().get("ASPXAUTH"));
                        User.getInstance().setUserAccount(account);
                        User.getInstance().setUserName(userInfo.getUsername());
                        User.getInstance().setPassWord(password);
                        User.getInstance().setTotalCredit(userInfo.getTotalCredit());
                        User.getInstance().setScoreRank(userInfo.getScoreRank());
                        User.getInstance().setLogin(true);
                        // save() persists the filled User so the isLogin check in onCreate sees it
                        // next time.
                        User.getInstance().save();
                        if (needCallback) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                            intent.putExtra("Password",password);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back always opens MainActivity and finishes; flag stays false for it, so the key event
        // is reported as unhandled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            String password = passWordEt.getText().toString().trim();
            Intent intent = new Intent(LoginActivity.this,MainActivity.class);
            intent.putExtra("Password",User.getInstance().getPassWord());
            startActivity(intent);
                    finish();
        }else{
            flag = super.onKeyDown(keyCode,event);
        }
        return flag;
    }

}
