/*
 * Registration screen that collects account details, lets the user pick a grade and a department
 * from server-supplied lists, requests an SMS code and posts the registration. On start it fires
 * two asynchronous list requests and wires the pickers at once, so each picker shows whatever its
 * name list holds when it is opened. A pick stores the matching server id in getlevel or getGroup,
 * relying on each name list being index-aligned with its bean list. checkRegister validates the
 * fields in a fixed order and only then calls registerRequest, whose success toast is followed by
 * closing the screen.
 */
package com.sytanix.baoying.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.GetDegreeBean;
import com.sytanix.baoying.bean.GroupInfo;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.CountDownTimerUtils;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;
import com.sytanix.baoying.utils.Util;
import com.sytanix.baoying.view.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that keeps the selected ids and the fetched picker lists as shared fields between its
 * click handlers and its network callbacks.
 */
public class RegisterActivity extends BaseActivity {


    EditText accountEt, userPwEt, confirmPwEt, nameEt, idEt, verificationEt, phoneEt;
    TextView levelTv, departTv;
    Button regBtn;
    /**
     * userGroupId of the chosen department, -1 until a pick is made; checkRegister sends it as
     * text, so an unpicked value goes out as "-1".
     */
    int getGroup = -1;
    /**
     * Id of the chosen grade, taken from GetDegreeBean.getId(), -1 until a pick is made and sent
     * as text the same way.
     */
    int getlevel = -1;
    /**
     * Grade beans from the server, kept in the same order as GetGrade_list so a wheel position
     * indexes both.
     */
    List<GetDegreeBean> DegreeBeenlist = new ArrayList<>();
    /**
     * Department beans, kept in the same order as GetGroup_list for the same reason.
     */
    List<GetDegreeBean> GetGroupList = new ArrayList<>();
    List<GroupInfo> groupInfoList;
    int levelCode = -1;
    RelativeLayout backRat, levelRat;
    Button verCodeBtn;
    /**
     * Declared as ArrayList instances so the casts to ArrayList in loadDatas succeed.
     */
    private List<String> GetGrade_list = new ArrayList<>();
    private List<String> GetGroup_list = new ArrayList<>();

    /**
     * The layout must be set before initViews looks up views, and initViews must run before
     * loadDatas, which attaches listeners to levelTv and departTv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Hands this activity to MyApplication.addActivity before any views are set up.
        MyApplication.getInstance().addActivity(this);
        initViews();
        loadDatas();
    }

    public void initViews() {
        verCodeBtn = (Button) findViewById(R.id.reg_verCodeBtn);
        phoneEt = (EditText) findViewById(R.id.reg_phoneEt);
        levelTv = (TextView) findViewById(R.id.reg_levelTv);
        idEt = (EditText) findViewById(R.id.reg_idEt);
        departTv = (TextView) findViewById(R.id.reg_departTv);
        nameEt = (EditText) findViewById(R.id.reg_nameEt);
        confirmPwEt = (EditText) findViewById(R.id.reg_confirmPwEt);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        accountEt = (EditText) findViewById(R.id.reg_accountEt);
        userPwEt = (EditText) findViewById(R.id.reg_userPwEt);
        verificationEt = (EditText) findViewById(R.id.reg_verificationEt);
        regBtn = (Button) findViewById(R.id.reg_Btn);
        levelRat = (RelativeLayout) findViewById(R.id.levelRat);
        // Both the code field and the phone field get a phone-class input type, which brings up a
        // numeric keypad.
        verificationEt.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRegister();
            }
        });
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSmgCode();

            }
        });
    }

    /**
     * Checks the phone number before any request is sent: empty input and a format rejected by
     * Validator.isMobile each show a toast and stop. The text is not trimmed here, unlike in
     * checkRegister, so surrounding spaces reach the validator as typed.
     */
    public void checkSmgCode() {
        String phoneone = phoneEt.getText().toString();

        if (TextUtils.isEmpty(phoneone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        } else if (!Validator.isMobile(phoneone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        getMySendMsg(phoneone);
    }

    /**
     * Takes the window token from getCurrentFocus(), so it expects some view to hold focus when a
     * picker is tapped.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both list requests are started before their listeners are attached, and the listeners do not
     * wait for them; a picker opened before its response arrives gets the list as it stands then.
     */
    public void loadDatas() {
        GetGradeList();
        levelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Util.alertBottomWheelOption(RegisterActivity.this, (ArrayList<String>) GetGrade_list, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        // The wheel position indexes both lists. Example: beans [A, "", C] leave
                        // names [A, C] and beans [A, C], so position 1 gives the name C and C's
                        // id.
                        levelTv.setText(GetGrade_list.get(postion));
                        getlevel = DegreeBeenlist.get(postion).getId();
                        levelTv.setTextColor(Color.parseColor("#666666"));

                    }
                });
            }
        });
        GetGroupList();
        departTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Util.alertBottomWheelOption(RegisterActivity.this, (ArrayList<String>) GetGroup_list, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        // Same index pairing as the grade picker, but the stored id comes from
                        // getUserGroupId rather than getId.
                        departTv.setText(GetGroup_list.get(postion));
                        GetDegreeBean mgetDegreeBean = GetGroupList.get(postion);
                        getGroup = mgetDegreeBean.getUserGroupId();
                        Log.e("fffff", "" + mgetDegreeBean.getUserGroupId());
                        departTv.setTextColor(Color.parseColor("#666666"));
                    }
                });
            }
        });
    }

    /**
     * Posts MobileNo with the sign header and reads the reply as an HttpResult: Type 401 shows the
     * login-out dialog, Type 1 confirms and starts the button countdown, and any other type shows
     * the server message only when it is non-null.
     */
    public void getMySendMsg(String mobileNo) {
        String url = "https://app.example/api/mobile/SendMsg?";
        Map<String, String> map = new HashMap<>();
        // String concatenation turns the sign into text, giving "null" if getSign() returns null.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("MobileNo", mobileNo);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(), new Callback() {


            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                Log.e("xxxxxxxxxxxxxxxtttt", info.getRetDetail());
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                } else if (result.getType() == 1) {
                    showToast("短信已发送");
                    // The countdown is bound to verCodeBtn with a 60000 ms span and 1000 ms steps,
                    // created anew for each successful send.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(verCodeBtn, 60000, 1000);
                    mCountDownTimerUtils.start();
                } else if(result.getMessage()!=null){
                    Toast.makeText(RegisterActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Network failure only shows a toast; no countdown is started, so the user can tap
                // again.
                showToast("网络连接失败..");
            }
        });
    }

    /**
     * Reads and trims every field except the SMS code, then checks them in order; the first
     * failing check shows its toast and returns, so each tap shows at most one message and no
     * request is sent until all pass.
     */
    public void checkRegister() {
        String account = accountEt.getText().toString().trim();
        String passWord = userPwEt.getText().toString().trim();
        String confirmPw = confirmPwEt.getText().toString().trim();
        String Name = nameEt.getText().toString().trim();
        String Group = departTv.getText().toString().trim();
        String idCard = idEt.getText().toString().trim();
        String phone = phoneEt.getText().toString().trim();
        String level = levelTv.getText().toString().trim();
        String smsCode = verificationEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入用户名");
            return;
        } else if (!TextUtils.isEmpty(account)) {
            for (int i = 0; i < account.length(); i++) {
                char acc = account.toUpperCase().charAt(i);
                if ((acc < '0' || acc > '9') && (acc < 'A' || acc > 'Z')) {
                    showToast("用户名只能是数字或者字母");
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(passWord)) {
            showToast("请输入密码");
            return;
        } else if (!Validator.isPassWord(passWord)) {
            Toast.makeText(this, "请输入 8到 20位 数字加字母组合密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation must match the trimmed password exactly, so both fields are compared
        // after trimming.
        if (TextUtils.isEmpty(confirmPw)) {
            showToast("请输入确认密码");
            return;
        } else if (!confirmPw.equals(passWord)) {
            showToast("两次输入的密码不一致");
            return;
        }
        if (TextUtils.isEmpty(Name)) {
            showToast("请输入姓名");
            return;
        }

        // Only the department label's text is checked here, not whether getGroup was set.
        if (TextUtils.isEmpty(Group)) {
            showToast("请选择部门");
            return;
        }
        // ID card and phone are optional: each is validated only when non-empty, and an empty
        // value is sent as an empty string.
        if (!TextUtils.isEmpty(idCard)) {
            if (!Validator.isIDCard(idCard)) {
                Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!TextUtils.isEmpty(phone)) {
            if (!Validator.isMobile(phone)) {
                Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The SMS code is passed without any check; getGroup and getlevel are appended to "" to
        // make strings.
        registerRequest(account, passWord, Name, getGroup + "", idCard, getlevel + "", phone, smsCode);
    }

    /**
     * Posts the form with the sign header and a fixed PortalId of "1". The reply uses the same
     * Type handling as the SMS request; on Type 1 the activity finishes after the success toast.
     */
    public void registerRequest(String account, String password, String Name, String GroupId,
                                String idCard, String level, String phone, String smsCode) {
        String url = "https://app.example/api/mobile/Register?";
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Account", account);
        params.put("PassWord", password);
        params.put("Name", Name);
        params.put("GroupId", GroupId);
        params.put("IdCard", idCard);
        params.put("Grade", level);
        params.put("Mobile", phone);
        params.put("SmgCode", smsCode);
        params.put("PortalId", "1");

        LogUtils.e("oooo", account);
        LogUtils.e("ooo2", Name);
        LogUtils.e("ooo3", GroupId);
        LogUtils.e("ooo4", GroupId);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("dddddddddddd", info.getRetDetail());
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                } else if (result.getType() == 1) {
                    showToast("注册成功");
                    finish();
                } else if(result.getMessage()!=null){
                    Toast.makeText(RegisterActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                showToast("网络连接失败..");
            }
        });
    }

    /**
     * Fetches grades and reads the reply with org.json. optString("Type") yields text for a
     * numeric Type too, so a JSON 401 matches "401". Any other type is treated as data and read
     * from Data.GroupInfoList.
     */
    public void GetGradeList() {
        String url = "https://app.example/api/mobile/GetGradeList?";
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String result = info.getRetDetail();
                LogUtils.e("getNodeVieo", result);
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("GroupInfoList");
                    // The bean list is replaced, while names are appended to GetGrade_list, which
                    // starts empty.
                    DegreeBeenlist = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);
                    for (int i = 0; i < DegreeBeenlist.size(); i++) {
                        GetDegreeBean mgetDegreeBean = DegreeBeenlist.get(i);
                        String userGroupName = mgetDegreeBean.getName();
                        if (!TextUtils.isEmpty(userGroupName)) {
                            GetGrade_list.add(userGroupName);
                        } else {
                            // Removing at i and stepping i back makes the loop recheck the same
                            // index, which now holds the next bean. Example: [A, "", "", D]
                            // removes both blanks and then adds D at index 1, keeping names and
                            // beans aligned.
                            DegreeBeenlist.remove(i--);
                        }
                    }
                }
            }

            // On failure nothing is shown and both grade lists stay as they were, empty on first
            // load.
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * Fetches departments under ParentId "1" with the same 401 check and parsing path as
     * GetGradeList, but names come from getUserGroupName.
     */
    public void GetGroupList() {
        String url = "https://app.example/api/mobile/GetGroupList?";
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("ParentId", "1");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("xxxxxxxxxxxxxxxxxxx", info.getRetDetail());
                String result = info.getRetDetail();
                LogUtils.e("getNodeVieo", result);
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("GroupInfoList");
                    GetGroupList = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);
                    for (int i = 0; i < GetGroupList.size(); i++) {
                        GetDegreeBean mgetDegreeBean = GetGroupList.get(i);
                        String userGroupName = mgetDegreeBean.getUserGroupName();
                        if (!TextUtils.isEmpty(userGroupName)) {
                            GetGroup_list.add(userGroupName);
                        } else {
                            // Same remove-and-step-back pattern as for grades, so GetGroup_list
                            // and GetGroupList stay index-aligned for the department picker.
                            GetGroupList.remove(i--);
                        }
                    }
                }
            }

            // A failed department request leaves both department lists untouched, so the picker
            // has nothing new to offer.
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

}
