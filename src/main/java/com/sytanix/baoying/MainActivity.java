/*
 * Hosts the four bottom tabs of the main screen and swaps the matching fragment into
 * fragment_container. onCreate registers the activity with MyApplication, starts push setup,
 * builds the fragment array, revalidates a stored login in the background, checks for updates and
 * may force a password change. mTabs and fragments share one index space. currentTabIndex tracks
 * the shown tab and index the requested one; only changeFragment and toExamFragment change
 * currentTabIndex. On resume, a worker thread sends progress saved offline through
 * PlayVideoPresenter, and the back key offers an exit that cancels downloads and finishes the
 * tracked activities.
 */
package com.sytanix.baoying;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.magicwindow.Session;

import com.igexin.sdk.PushManager;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.activity.LoginActivity;
import com.sytanix.baoying.activity.ModifyPasswordactivity;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.bean.UserInfo;
import com.sytanix.baoying.db.DownFileDao;
import com.sytanix.baoying.db.NodeSaveDao;
import com.sytanix.baoying.db.NstdcProgressDao;
import com.sytanix.baoying.fragment.ContactusFragment;
import com.sytanix.baoying.fragment.HomeFragment;
import com.sytanix.baoying.fragment.MeFragment;
import com.sytanix.baoying.fragment.MyCourseFragment;
import com.sytanix.baoying.fragment.RankingFragment;
import com.sytanix.baoying.present.PlayVideoPresenter;
import com.sytanix.baoying.utils.ImeiUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.NetworkStatus;
import com.sytanix.baoying.view.Validator;

import gtpush.PushIntentService;
import gtpush.PushService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;

import version.CheckVersion;

public class MainActivity extends BaseActivity {
    protected static final String TAG = "MainActivity";

    /**
     * Tab buttons indexed by the same position as fragments; initView fills all four.
     */
    private Button[] mTabs;

    private Fragment[] fragments;

    HomeFragment homeFragment;

    private int currentTabIndex; // 当前fragment的index

    /**
     * onTabClicked sets this and changeFragment reads it; when the course tab is refused, it keeps
     * its old value.
     */
    private int index; // 即将跳转到的fragment的index

    RelativeLayout fragment_container;

    LinearLayout main_bottom;

    int width, height, main_bottomHeight, fragmentHeight, main_bottomTop; // 屏幕宽高及底栏、fragment尺寸

    private DownFileDao downFileDao;

    private NstdcProgressDao nstdcProgressDao;

    private PlayVideoPresenter playVideoPresenter;
    private NodeSaveDao nodeSaveDao;
    private SendOfflineThread sendOfflineThread;
    String cid, Password;
    /**
     * Request code for the login screen opened from the course tab; onActivityResult matches it to
     * open tab 1.
     */
    private static final int LOGIN_REDIRECT_INSIDE = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering lets MyApplication.exit finish this activity. Setting mainActivity also
        // makes PushHandler start keeping payload messages.
        MyApplication.getInstance().addActivity(this);
        MyApplication.mainActivity = this;
        setContentView(R.layout.activity_main);
        // parseManifests runs before initPush and fills appid, appkey and appsecret from the
        // manifest meta-data.
        parseManifests();
        initPush();
        // initView must run before any tab switch, because changeFragment and toExamFragment index
        // mTabs. It also marks tab 0 selected, which matches currentTabIndex's default of 0.
        initView();
        homeFragment = new HomeFragment();
        MyCourseFragment myCourseFragment = new MyCourseFragment();
        RankingFragment rankingFragment = new RankingFragment();
        ContactusFragment contactusFragment = new ContactusFragment();
        MeFragment meFragment = new MeFragment();
        fragments = new Fragment[] { homeFragment, myCourseFragment,
                rankingFragment, contactusFragment};

        fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);

        // Only the home fragment is added at start; the other tabs are put in later by replace.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, homeFragment).commit();

        // 通过WindowManager获取
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // Screen size in pixels, taken from the default display.
        height = wm.getDefaultDisplay().getHeight();
        width = wm.getDefaultDisplay().getWidth();

        downFileDao=new DownFileDao();
        nstdcProgressDao=new NstdcProgressDao();
        nodeSaveDao=new NodeSaveDao();
        playVideoPresenter=new PlayVideoPresenter(this);
        // When getNetWorkStatus reports a value above zero and a logged-in user is stored, the
        // credentials are sent again to refresh the session sign, credit and rank.
        if ((NetworkStatus.getNetWorkStatus(this))>0&& User.getInstance().isLogin()){
            loginRequiest();
        }

        // 版本更新
        new CheckVersion(this).startCheck();

        // An empty password skips this check. A stored password that Validator.isPassWord rejects
        // opens a dialog that cannot be dismissed and leads to the password screen.
        if (!TextUtils.isEmpty(User.getInstance().getPassWord()) && !Validator.isPassWord(User.getInstance().getPassWord())) {
            changePwdialog();
        }
        // The launching intent is checked too, so a cold start with TAG=PersonToExam lands on tab
        // 2.
        openExamTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch of the existing instance arrives here instead of onCreate, so the same tab
        // check runs again.
        openExamTab(intent);
    }

    /** PersonActivity's "my exam" item starts this activity with TAG=PersonToExam. */
    private void openExamTab(Intent intent) {
        // The constant is compared first, so a missing extra (null) simply fails the comparison.
        if ("PersonToExam".equals(intent.getStringExtra("TAG"))) {
            toExamFragment(2);
        }
    }

    protected void changePwdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("您好！您的密码过于简单，请修改密码！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(MainActivity.this, ModifyPasswordactivity.class);
                startActivity(intent);
                dialog.dismiss();
                // Finishing here takes the main screen off the back stack, so going back from the
                // password screen does not return to it.
                MainActivity.this.finish();
            }
        });
        // The dialog has no cancel path; only the positive button closes it.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 切换fragment
     */
    public void changeFragment() {

        // Replacing a fragment with itself is skipped. The selection flags are still reset, so
        // tapping the current tab just keeps it selected.
        if (currentTabIndex != index) {

            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.replace(R.id.fragment_container, fragments[index]);
            trx.commit();
        }
        // The old tab is deselected before the new one is selected, so when both are the same
        // index the tab ends up selected.
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * Sends the stored account, password, push client id and device id asynchronously. ClientId
     * may still be null if PushHandler has not received it yet. On a reply whose type is 1, it
     * copies the auth header and the Data object's credit and rank into User and saves it.
     * Failures and JSON errors are only logged, and User stays unchanged.
     */
    public void loginRequiest() {
        String url = "https://learning.example/api/mobile/ValidateUser?";
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Account", User.getInstance().getUserAccount());
        stringMap.put("Password", User.getInstance().getPassWord());
        stringMap.put("CId", MyApplication.ClientId);
        stringMap.put("Mac", ImeiUtils.getImei());
        LogUtils.e("loginRequiest", User.getInstance().getUserAccount()+"--id==" +MyApplication.ClientId+"imei=="+ImeiUtils.getImei());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(stringMap).setUrl(url).setRequestType(1).build(), new com.jylib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                LogUtils.e("loginRequiest",result+info.getRetCode());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                final HttpResult httpResult = JsonUitl.stringToObject(result, HttpResult.class);
                LogUtils.e("loginRequiest",result);
                // Only type 1 updates the user; any other type leaves it as it was.
                if (httpResult.getType() == 1) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result).getJSONObject("Data");
                        final UserInfo userInfo = JsonUitl.stringToObject(object.toString(), UserInfo.class);
                        // The sign comes from the ASPXAUTH response header, not from the body.
                        User.getInstance().setSign(info.getHeads().get("ASPXAUTH"));
                        User.getInstance().setTotalCredit(userInfo.getTotalCredit());
                        User.getInstance().setScoreRank(userInfo.getScoreRank());
                        User.getInstance().setLogin(true);
                        User.getInstance().save();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Works like changeFragment but takes the target as an argument. It also sets index, so a
     * later changeFragment compares against the right tab. examindex must be 0 to 3 to fit both
     * arrays.
     */
    public void toExamFragment(int examindex) {
        if (currentTabIndex != examindex) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.replace(R.id.fragment_container, fragments[examindex]);
            trx.commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[examindex].setSelected(true);
        currentTabIndex = examindex;
        index = examindex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the push payload text collected while this activity was alive.
        MyApplication.payloadData.delete(0, MyApplication.payloadData.length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 启动session监听
        Session.onResume(this);
        if ((NetworkStatus.getNetWorkStatus(this))>0 && (sendOfflineThread == null || !sendOfflineThread.isAlive())){
            // Starts an upload thread on resume while the network is up, unless one still runs.
            sendOfflineThread = new SendOfflineThread();
            sendOfflineThread.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 结束session监听
        Session.onPause(this);

    }




    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // These are read here rather than in onCreate because views have no size until laid out;
        // the values are refreshed on every focus change.
        main_bottomTop = main_bottom.getTop();// 获取底部导航栏位置和高度
        main_bottomHeight = main_bottom.getHeight();
        fragmentHeight = fragment_container.getHeight();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Four buttons, matched to the four fragments by position.
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.btn_home);
        mTabs[1] = (Button) findViewById(R.id.btn_course);
        mTabs[2] = (Button) findViewById(R.id.btn_exam);
        mTabs[3] = (Button) findViewById(R.id.btn_me);

        mTabs[0].setSelected(true);
        main_bottom = (LinearLayout) findViewById(R.id.main_bottom);
    }

    /**
     * tab点击事件
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                index = 0;
                break;
            case R.id.btn_course:
                // A guest who taps the course tab gets the login screen for a result, and index
                // stays unchanged, so changeFragment below keeps the current tab. onActivityResult
                // then opens tab 1 after a successful login.
                if (User.getInstance().isLogin()){
                    index = 1;
                }else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra(AppConstants.NeedCallback, true);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }
                break;
            case R.id.btn_exam:
                index = 2;
                break;
            case R.id.btn_me:
                index = 3;
                break;
        }
        changeFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login from the course tab switches to it; a cancelled login keeps the
        // current tab.
        if (requestCode == LOGIN_REDIRECT_INSIDE && resultCode == RESULT_OK) {
            toExamFragment(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is not passed to super; it only shows the exit dialog. Menu is consumed, and every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog("确定退出应用吗?");
            handled = false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    protected void dialog(String msg) {
        // The dialog is shown first and its window then gets the custom layout, so the content
        // text and buttons below are looked up in that layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
        dialog_content.setText(msg);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Every running download is cancelled before the activities are finished; null
                // entries in the map are skipped.
                for (Cancelable value : MyApplication.downloadInfoMap.values()) {
                    if (value!=null){
                        value.cancel();
                    }
                }
                MyApplication.getInstance().exit();
            }
        });
    }

    /**
     * Runs off the main thread so the database reads do not block the UI. It does nothing unless a
     * user name is stored and the user is logged in.
     */
    class SendOfflineThread extends Thread {

        public SendOfflineThread() {

        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(User.getInstance().getUserName())&& User.getInstance().isLogin()){
                //Nstdc离线上传
                HashMap<String, String> offlineprogress = nstdcProgressDao.findCourseNum("offline");
                if (offlineprogress != null) {
                    if (offlineprogress.size() > 0) {
                        for (Map.Entry<String, String> entry : offlineprogress
                                .entrySet()) {
                            LogUtils.e("Nstdc离线上传","Key = " + entry.getKey() + ", Value = "
                                    + entry.getValue());

                            // The key and value of each offline progress entry go unchanged to
                            // UploadOfflineTimeNode.
                            playVideoPresenter.UploadOfflineTimeNode(entry.getKey(),
                                    entry.getValue());
                        }
                    }
                }
                //NEWS离线上传
                ArrayList<List<String>> offlinelist = nodeSaveDao.findCourselist("offline");
                if (offlinelist != null) {
                    if (offlinelist.size() > 0) {
                        for (int i = 0; i < offlinelist.size(); i++) {
                            // Each row holds the course id, node id and saved data at positions 0,
                            // 1 and 2; a shorter row throws and ends the thread. The dao is passed
                            // on to the presenter with the data.
                            List<String> result = offlinelist.get(i);
                            String courseId = result.get(0);
                            String nodeId = result.get(1);
                            String Data = result.get(2);
                            LogUtils.e("News离线上传",courseId + ":" + nodeId
                                    + "Data" + Data);
                            playVideoPresenter.postOfflineUserStudyData(courseId,nodeId,Data,nodeSaveDao);
                        }

                    }
                }

            }
        }
    }

    /**
     * 解析清单文件
     */
    private void parseManifests() {
        // Reads the push SDK keys from the manifest meta-data. Without meta-data the three fields
        // keep their empty defaults, and any lookup error is only printed.
        String packageName = getApplicationContext().getPackageName();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (null == appInfo || null == appInfo.metaData) {
                return;
            }
            appid = appInfo.metaData.getString("PUSH_APPID");
            appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
            appkey = appInfo.metaData.getString("PUSH_APPKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code for the startup permission prompt; code 100 is handled separately.
     */
    private static final int REQUEST_PERMISSION = 0;

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Both branches initialize the push SDK; a full grant of both permissions only skips
            // the warning log. The SDK therefore starts whatever the user chooses.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            } else {
                Log.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");
                //未授权时同样初始化SDK
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            }
        } else if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // CheckVersion's update button asked for storage with code 100: check and offer the update again.
            new CheckVersion(this).startCheck();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private String appid = "";
    private String appkey = "";
    private String appsecret = "";

    /**
     * Service class handed to the push SDK's initialize call.
     */
    private Class userPushService = PushService.class;

    /**
     * Initializes the push SDK at once when the permissions are present. Otherwise it asks for
     * them and leaves initialization to onRequestPermissionsResult.
     */
    public void initPush() {
        Log.d(TAG, "initializing sdk...");
        boolean sdCardWritePermission =
                getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean phoneSatePermission =
                getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Java reads this as (API 23+ and no storage write) or no phone state. A missing
        // phone-state permission asks on any API, while missing storage asks only on 23 and later.
        // Example: on API 21 with phone state granted and storage denied, the SDK initializes at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
        }

        // 注册推送 intentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
    }


}
