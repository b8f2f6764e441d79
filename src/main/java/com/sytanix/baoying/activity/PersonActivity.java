/*
 * Shows the signed-in user's profile screen. The stored user name appears at once, and each time
 * the screen resumes a presenter fetches fresh user info, but only when the user is logged in and
 * the network status is above zero. That info comes back through responseUserInfo, which fills the
 * name and credit labels. Clicks on the menu rows open the matching screens. Logout goes through a
 * confirmation dialog that cancels every pending entry in the application's download map, sends a
 * logout request carrying the device id, clears and saves the local user, and opens the login
 * screen.
 */
package com.sytanix.baoying.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.MainActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.bean.UserInfoBean;
import com.sytanix.baoying.present.UserInfoPresenter;
import com.sytanix.baoying.utils.DlgAnimatorUtil;
import com.sytanix.baoying.utils.ImeiUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.NetworkStatus;

import org.xutils.common.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:我的界面
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener,ChnnelCallBack.UserInfoInterface {
    /**
     * Device id read in initViews; LoginOut sends it as the Mac parameter.
     */
    String szImei;
    /**
     * Created on the first logout prompt and reused after that; each prompt shows it again and
     * installs fresh content and listeners.
     */
    AlertDialog showDlg;

    Button outLoginBtn;
    LinearLayout setRat;//设置
    LinearLayout fg_mycredits;//我的学分
    LinearLayout fg_mycourse;//我的课程
    LinearLayout fg_feedbackLat;//意见反馈
    LinearLayout myExamLat;//我的考试

    private TextView title;//标题
    private RelativeLayout icon_back;//返回
    private UserInfoPresenter userInfoPresenter;

    private ImageView me_head;//头像
    private LinearLayout me_download;//下载

    private TextView fg_requireCreditsTv,fg_getCreditsTv,fg_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_me);
        MyApplication.getInstance().addActivity(this);
        initViews();
        // Created after the views exist, and onResume, which runs after onCreate, relies on it
        // being set. The activity is passed in both arguments and implements the interface whose
        // responseUserInfo receives the result.
        userInfoPresenter = new UserInfoPresenter(this,this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a sub-screen such as settings fetches the user
        // info again.
        initData();
    }

    //获取界面组件
    public void initViews() {
        // Read once here and kept for the logout request.
        szImei = ImeiUtils.getImei();

        outLoginBtn = (Button) findViewById(R.id.outLoginBtn);
        setRat=(LinearLayout)findViewById(R.id.fg_set_rat);
        fg_mycredits = (LinearLayout) findViewById(R.id.fg_mycredits);
        fg_mycourse=(LinearLayout)  findViewById(R.id.fg_mycourse);
        fg_feedbackLat = (LinearLayout) findViewById(R.id.fg_feedbackLat);
        myExamLat = (LinearLayout) findViewById(R.id.myExamLat);
        me_head = (ImageView) findViewById(R.id.me_head);
        me_download = (LinearLayout) findViewById(R.id.me_download);
        fg_name = (TextView)findViewById(R.id.fg_name);
        fg_requireCreditsTv = (TextView)findViewById(R.id.fg_requireCreditsTv);
        fg_getCreditsTv = (TextView)findViewById(R.id.fg_getCreditsTv);

        setRat.setOnClickListener(this);
        fg_mycredits.setOnClickListener(this);
        fg_mycourse.setOnClickListener(this);
        me_head.setOnClickListener(this);
        fg_feedbackLat.setOnClickListener(this);
        me_download.setOnClickListener(this);
        outLoginBtn.setOnClickListener(this);
        myExamLat.setOnClickListener(this);

        title = (TextView) findViewById(R.id.titie);
        title.setVisibility(View.GONE);
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Placeholder from the cached user, replaced when responseUserInfo delivers server data.
        fg_name.setText(User.getInstance().getUserName());

    }

    private void initData(){
        // Nothing is requested for a logged-out user or with no network, so the labels keep their
        // current text.
        if(User.getInstance().isLogin()){
            if(NetworkStatus.getNetWorkStatus(this)>0){
                userInfoPresenter.GetUserInfo();
            }
        }
    }

    /**
     * 界面监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        // Each row id maps to a target screen; the back button has its own listener and is not
        // handled here.
        switch (view.getId()) {
            case R.id.fg_mycredits:
                intent = new Intent(this, MyCreditsActivity.class);
                startActivity(intent);
                break;
            case R.id.fg_mycourse:
                intent = new Intent(this, MyCourseActivity.class);
                startActivity(intent);
                break;
            case R.id.me_download:
                intent = new Intent(this, DownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.myExamLat:
                // The exam entry opens the main screen with a TAG extra instead of a dedicated
                // exam activity, leaving MainActivity to decide what to show.
                Intent intent_exam = new Intent(this, MainActivity.class);
                intent_exam.putExtra("TAG", "PersonToExam");
                startActivity(intent_exam);
                break;
            case R.id.fg_feedbackLat:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.fg_set_rat:
                intent = new Intent(this, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.outLoginBtn:
                showLoginOutDialog("提醒","确定要退出登录吗?");
                break;
        }
    }
    public void showLoginOutDialog(String title,String msg){
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(this).create();
        }
        // Not cancellable, so back or an outside tap cannot close it; only the two buttons do.
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();
        DlgAnimatorUtil.showDialogAnimator(300, window.getDecorView());//显示Dialog动画效果
        // Set after show() because the AlertDialog builds its own content when first shown, so the
        // custom layout must be installed afterwards to replace it. The views below are then
        // looked up in that layout.
        window.setContentView(R.layout.dialog_exitapp);
        TextView dialog_content=(TextView)window.findViewById(R.id.dialog_content);
        dialog_content.setText(msg);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim=(Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDlg.dismiss();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDlg.dismiss();
                // Stops each running download before the session ends; null entries in the map are
                // skipped.
                for( Callback.Cancelable value: MyApplication.downloadInfoMap.values() ){
                    if(value!=null){
                        value.cancel();
                    }
                }
                // The request is asynchronous, so the local user is reset and the login screen
                // opened right away without waiting for the server.
                LoginOut(szImei);
                Intent intent=new Intent(PersonActivity.this, LoginActivity.class);
                User.getInstance().reset();
                User.getInstance().save();
                intent.putExtra("NeedCallback", false);
                startActivity(intent);
            }
        });
    }
    /**
     * Posts the logout with the device id and with the user's sign as the ASPXAUTH header. Joining
     * the sign to an empty string turns it into text, which is "null" if the sign is null.
     * Failures are ignored; on success the response is parsed and logged.
     */
    public void LoginOut(String Mac){
        String url = "https://learn.example/api/mobile/LoginOut?";
        Map<String, String> params = new HashMap<>();
        params.put("Mac",Mac);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(heads).addParams(params).setUrl(url).setRequestType(1).build(), new com.jylib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(),HttpResult.class);
                LogUtils.e("LoginOut",httpResult.toString());
                // Type 1 marks success; the user is then reset and saved again, repeating what the
                // confirm button already did.
                if(httpResult.getType()==1){
                    //清空数据
                    User.getInstance().reset();
                    User.getInstance().save();
                }
            }
        });
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // A null bean leaves the labels as they were.
        if(userInfoBean!=null){
            fg_name.setText(userInfoBean.getUsername());
            // Required credit always shows a decimal part: "20" becomes "20.0", while "20.5" is
            // shown unchanged.
            if(userInfoBean.getNeedCredit().contains(".")){
                fg_requireCreditsTv.setText("规定学分： " + userInfoBean.getNeedCredit());
            } else{
                fg_requireCreditsTv.setText("规定学分： " + userInfoBean.getNeedCredit()+".0");
            }
            // The parentheses combine the online and training credit values before the result is
            // joined to the label.
            fg_getCreditsTv.setText("获得学分:  " + (userInfoBean.getOnlineCreditHour()+userInfoBean.getTrainningCredit()));
        }
    }
}
