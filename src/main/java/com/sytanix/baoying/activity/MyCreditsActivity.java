/*
 * Shows the signed-in user's credit hours and assessment result. onCreate starts the refresh
 * spinner, binds the text views and asks UserInfoPresenter for the user info. The presenter
 * answers through responseUserInfo, which stops and disables the spinner and fills in the fields.
 * GetUserInfo separately posts the auth header to a user info endpoint and parses its Data into a
 * UserInfoBean.
 */
package com.sytanix.baoying.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.bean.UserInfoBean;
import com.sytanix.baoying.present.UserInfoPresenter;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements UserInfoInterface so that the presenter built in initData can call responseUserInfo.
 */
public class MyCreditsActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView Your_mycredits;
    private TextView Assessment_mycredits;
    private TextView Requirementtotal_mycredits;
    private TextView RequirementOne_mycredits;
    private TextView total_mycredits;
    private RelativeLayout backRat;
    TextView titie;
    private TextView Train_mycredits;
    private TextView Examination_mycredits;
    private TextView two_mycredits;
    private TextView one_mycredits;
    private TextView post_mycredits;
    private TextView Company_mycredits;
    private TextView Username_mycredits;
    private TextView OtherPcCreditHour;
    public TextView On_line;
    public TextView line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycredits);

        MyApplication.getInstance().addActivity(this);

        initView();

        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-enabled each time the activity starts, and disabled again by responseUserInfo.
        swipeRefreshLayout.setEnabled(true);
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0276bc"));
        // The spinner shows from creation until responseUserInfo runs.
        swipeRefreshLayout.setRefreshing(true);

        backRat = (RelativeLayout) findViewById(R.id.icon_back);
        titie = (TextView) findViewById(R.id.titie);
        titie.setText("我的学时");

        Username_mycredits = (TextView) findViewById(R.id.Username_mycredits);
        Company_mycredits = (TextView) findViewById(R.id.Company_mycredits);
        post_mycredits = (TextView) findViewById(R.id.post_mycredits);
        one_mycredits = (TextView) findViewById(R.id.one_mycredits);
        OtherPcCreditHour = (TextView) findViewById(R.id.OtherPcCreditHour);
        On_line = (TextView) findViewById(R.id.On_line);
        line = (TextView) findViewById(R.id.line);
        two_mycredits = (TextView) findViewById(R.id.two_mycredits);
        Examination_mycredits = (TextView) findViewById(R.id.Examination_mycredits);
        Train_mycredits = (TextView) findViewById(R.id.Train_mycredits);
        total_mycredits = (TextView) findViewById(R.id.total_mycredits);
        RequirementOne_mycredits = (TextView) findViewById(R.id.RequirementOne_mycredits);
        Requirementtotal_mycredits = (TextView) findViewById(R.id.Requirementtotal_mycredits);
        Assessment_mycredits = (TextView) findViewById(R.id.Assessment_mycredits);
        Your_mycredits = (TextView) findViewById(R.id.Your_mycredits);


        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Passing this as the second argument makes this activity the receiver of the presenter's
        // result.
        UserInfoPresenter userInfoPresenter = new UserInfoPresenter(MyCreditsActivity.this, this);
        userInfoPresenter.GetUserInfo();
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // The spinner is stopped and pulling disabled before the null check, so a null result
        // still ends the loading state.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);


        // A null bean leaves every field showing its layout default.
        if (userInfoBean != null) {


            Username_mycredits.setText(userInfoBean.getUsername());
            Company_mycredits.setText(userInfoBean.getGroupName());
            post_mycredits.setText(userInfoBean.getUserZW());
            // The inner parentheses combine the two credit getters before the result becomes text,
            // so numeric values are summed instead of being appended to the empty string.
            one_mycredits.setText("" + (userInfoBean.getRequiredCredit() + userInfoBean.getElectiveCredit()));
            LogUtils.e("On_line4444444", "" + (userInfoBean.getRequiredCredit() + userInfoBean.getElectiveCredit()));
            OtherPcCreditHour.setText("" + userInfoBean.getOtherPcCreditHour());
            On_line.setText(userInfoBean.getOnLineScore());
            line.setText("" + userInfoBean.getOffLineScore());
            LogUtils.e("On_line33333", "" + (userInfoBean.getRequiredCredit() + userInfoBean.getElectiveCredit() + userInfoBean.getOtherPcCreditHour()));
            two_mycredits.setText("90");
            Examination_mycredits.setText("" + userInfoBean.getOnlineCreditHour());
            Train_mycredits.setText("80");

            // Whole numbers gain one decimal place: a NeedCredit of "24" shows as "24.0", while
            // "24.5" is shown unchanged.
            if (userInfoBean.getNeedCredit().contains(".")) {
                total_mycredits.setText(userInfoBean.getNeedCredit());
            } else {
                total_mycredits.setText(userInfoBean.getNeedCredit() + ".0");
            }
            if (userInfoBean.getNeedRequiredCredit().contains(".")) {
                RequirementOne_mycredits.setText(userInfoBean.getNeedRequiredCredit());
            } else {
                RequirementOne_mycredits.setText(userInfoBean.getNeedRequiredCredit() + ".0");
            }
            // Requirementtotal_mycredits shows the same NeedCredit value as total_mycredits, with
            // the same decimal rule.
            if (userInfoBean.getNeedCredit().contains(".")) {
                Requirementtotal_mycredits.setText(userInfoBean.getNeedCredit());
            } else {
                Requirementtotal_mycredits.setText(userInfoBean.getNeedCredit() + ".0");
            }

            Your_mycredits.setText(userInfoBean.getScoreRank());
            // A non-empty PassStatus text is shown as it is. Otherwise PassFlag chooses 通过
            // (passed) or 未通过 (not passed).
            if (TextUtils.isEmpty(userInfoBean.getPassStatus())) {
                if (userInfoBean.isPassFlag()) {
                    Assessment_mycredits.setText("通过");
                } else {
                    Assessment_mycredits.setText("未通过");
                }
            } else {
                Assessment_mycredits.setText(userInfoBean.getPassStatus());
            }
        }
    }

    /**
     * 获取用户信息
     */
    public void GetUserInfo() {
        String url = "https://study.example/api/mobile/GetUserInfo?";
        Map<String, String> heardParams = new HashMap<>();
        // Sends the same ASPXAUTH sign header as the other requests, with no body parameters.
        heardParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl(url).addHeads(heardParams).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String result = info.getRetDetail();
                        LogUtils.e("getNodeVieo", result);
                        JSONObject jsonObject = new JSONObject(result);
                        String type = jsonObject.optString("Type");
                        // A Type of "401" shows the logged-out dialog instead of parsing Data.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(MyCreditsActivity.this);
                        } else {
                            // getJSONObject throws JSONException when Data is missing. The object
                            // is turned back into a string because JsonUitl parses from text.
                            JSONObject object = jsonObject.getJSONObject("Data");
                            UserInfoBean bean = JsonUitl.stringToObject(object.toString(), UserInfoBean.class);

                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }
}
