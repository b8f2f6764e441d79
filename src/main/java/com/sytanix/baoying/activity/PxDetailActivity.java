/*
 * Shows the details of one training class passed in through the "pxb_info" intent extra, and lets
 * the user get to QR sign-in, sign records and comments for it. The class info is read in
 * loadDatas() on each onStart, which sets the registration status and asks the server for the sign
 * list; the reply feeds signDataList and the lazily created SignItemAdapter. Click handlers check
 * the user account and the status field before starting other screens. A scan result comes back
 * through onActivityResult and is sent with the last location fix. That fix comes from a one-shot
 * AMap location client, which initLocation() creates and the lifecycle methods stop and release.
 */
package com.sytanix.baoying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.SignItemAdapter;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.PxbInfo;
import com.sytanix.baoying.bean.SignData;
import com.sytanix.baoying.bean.SignInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.GpsUtil;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训详情
 */
public class PxDetailActivity extends BaseActivity {

    /**
     * The one request code used by every startActivityForResult call here. onActivityResult never
     * checks it, so only the result code and the extras decide what happens.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    ListView signLv;
    /**
     * Replaced by each successful list reply. TrainIn() later edits its first entry in place, so
     * it must share rows with the adapter.
     */
    List<SignData> signDataList;
    RelativeLayout scannerRat, backRat;
    Button signBtn;
    TextView pxObjTv, descriptionTv, pxTimeTv, pxPlanTv, pxDateTv, pxAddressTv;
    PxbInfo pxbInfo;
    ImageView pxDetailIv;
    SignItemAdapter signItemAdapter;
    LinearLayout signDetailLat;
    /**
     * Set in loadDatas() from the class status text: "Join" gives 1, "UnJoin" gives 0, any other
     * value gives 2. sign() and cancelSign() also change it, and the click handlers read it to
     * gate non-member users.
     */
    int status=0;//0未报名 1已报名 2正在审核

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before the listeners are attached, because initListener()
        // dereferences every view field. Location starts last, so the first fix can arrive while
        // the list is still loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxdetail);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initListener();
        initLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so returning from the scanner or comment
        // screens re-reads the extra and fetches the sign list again.
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With GPS off, only the dialog is shown and no location request is made. With GPS on, the
        // client is rebuilt only while a coordinate is still at its initial 0, which is the case
        // before the first successful fix.
        if (!GpsUtil.isGPSOpen()) {
            GpsUtil.showGPsDialog(this);
        } else {
            if(latitude==0||longitude==0){
                initLocation();
            }

        }
    }

    /**
     * Without the extra, nothing is filled in and no request is sent. The status, the list request
     * and the views all depend on pxbInfo.
     */
    public void loadDatas() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        pxbInfo = (PxbInfo) getIntent().getSerializableExtra("pxb_info");

        if (pxbInfo != null) {
            Log.e("====================",""+pxbInfo.getId());
            // getStatus() is compared directly, so the status must not be null. Any text other
            // than the two known values counts as under review (2).
            if(pxbInfo.getStatus().equals("Join")){
                status=1;
            }else if(pxbInfo.getStatus().equals("UnJoin")){
                status=0;
            }else{
                status=2;
            }
            // The request is asynchronous. The fields below are filled at once, and the list shows
            // up later through setDateAdapter().
            getPxSignList(pxbInfo.getId());
            // The same bundled image serves as the placeholder while loading and as the fallback
            // when the load fails.
            Glide.with(this).load(pxbInfo.getImg()).error(R.mipmap.pxbg).placeholder(R.mipmap.pxbg).into(pxDetailIv);
            descriptionTv.setText(pxbInfo.getDescription());
            pxAddressTv.setText(pxbInfo.getAddress());
            pxPlanTv.setText(pxbInfo.getTeachingPlan());
            pxObjTv.setText(""+pxbInfo.getTrainingObject());
            try {
                // Both dates must match the pattern yyyy-MM-dd HH:mm:ss. They are shown as
                // yyyy.MM.dd, so the time of day is dropped. If either one fails to parse, the
                // date view keeps its old text.
                Date dateStartTime = getDateWithDateString(pxbInfo.getStartDate());
                Date dateEndTime = getDateWithDateString(pxbInfo.getEndDate());
                pxDateTv.setText(sdf.format(dateStartTime) + " - " + sdf.format(dateEndTime));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

    }

    Date getDateWithDateString(String dateString) throws ParseException {
        // A new formatter is built on every call, so separate calls share no parser state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    public void initViews() {
        scannerRat = (RelativeLayout) findViewById(R.id.scannerRat);
        signBtn = (Button) findViewById(R.id.signBtn);
        pxDetailIv = (ImageView) findViewById(R.id.pxDetailIv);
        pxObjTv= (TextView) findViewById(R.id.px_ObjTv);
        descriptionTv= (TextView) findViewById(R.id.px_descriptionTv);
        pxTimeTv= (TextView) findViewById(R.id.pxTimeTv);
        pxPlanTv= (TextView) findViewById(R.id.px_PlanTv);
        pxDateTv= (TextView) findViewById(R.id.px_DateTv);
        pxAddressTv= (TextView) findViewById(R.id.px_AddressTv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        signLv = (ListView) findViewById(R.id.signLv);
        signDetailLat = (LinearLayout) findViewById(R.id.signDetailLat);
        //焦点不能被ListView获取
        signLv.setFocusable(false);
        signLv.setClickable(false);
    }

    public void initListener() {
        // Members always go to the scanner, whatever the status. Other users need a non-zero
        // status to open the sign detail screen, and it receives the current class info.
        signLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every click handler repeats this account check. "member" is the only value that
                // skips the status checks.
                if (User.getInstance().getUserAccount().equals("member")) {//普通会员
                    Intent intent = new Intent(PxDetailActivity.this, ScsnnerQrActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }else{
                    if(status==0){//未报名
                        showToast("请先报名");
                    }else{
                        Intent intent = new Intent(PxDetailActivity.this, SignDetatlActivity.class);
                        intent.putExtra("PxbInfo",pxbInfo);
                        startActivity(intent);
                    }
                }

            }
        });

        // For non-members the scanner opens only when status is 1. Status 2 (under review) and
        // status 0 each show a toast instead.
        scannerRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("ffffffff",""+status);
                if (User.getInstance().getUserAccount().equals("member")) {//普通会员
                    Intent intent = new Intent(PxDetailActivity.this, ScsnnerQrActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }else{
                    if(status==2){//正在审核
                    showToast("当前培训班报名审核中，暂不能签到或签退");
                    }else if(status==0){
                        showToast("请先报名");
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(PxDetailActivity.this, ScsnnerQrActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                }

            }
        });
        // The member branch starts the detail screen without the "PxbInfo" extra. The non-member
        // branch passes it, and there status 2 is allowed through.
        signDetailLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().getUserAccount().equals("member")) {//普通会员
                    Intent intent = new Intent(PxDetailActivity.this, SignDetatlActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }else{
                    if(status==0){//未报名
                        showToast("请先报名");
                    }else{
                        Intent intent = new Intent(PxDetailActivity.this, SignDetatlActivity.class);
                        intent.putExtra("PxbInfo",pxbInfo);
                        startActivity(intent);
                    }
                }

            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the comment screen with the class id as a string. The status gate is the same as
        // for the scanner area, with its own toast text for status 2.
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("ffffffff", "" + status);
                if (User.getInstance().getUserAccount().equals("member")) {//普通会员
                    Intent intent = new Intent(PxDetailActivity.this, CommentActivity.class);
                    intent.putExtra("TrainingId", ""+pxbInfo.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                } else {
                    if (status == 2) {//正在审核
                        showToast("正在审核，请稍等");
                    }else if(status == 0){
                        showToast("请先报名");
                    } else {
                        Intent intent = new Intent(PxDetailActivity.this, CommentActivity.class);
                        intent.putExtra("TrainingId", ""+pxbInfo.getId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                }
            }
        });
    }

    /**
     * The adapter is created once, on the first reply. Each later reply goes through
     * changeDataAdapter(), so the ListView keeps the same adapter instance.
     */
    public void setDateAdapter(List<SignData> signDataList) {
        if (signItemAdapter == null) {
            signItemAdapter = new SignItemAdapter(this, signDataList, false);
            signLv.setAdapter(signItemAdapter);
        }
        signItemAdapter.changeDataAdapter(signDataList);
    }

    public void getPxSignList(int TrainingId) {
        // Posts form parameters with the session token in the ASPXAUTH header. The reply is parsed
        // by hand into SignData rows.
        String url = "https://training.example/api/mobile/GetClassUserSignList?";
        Map<String, String> map = new HashMap<String, String>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("TrainingId", "" + TrainingId);
        // Sent as the string "true", like every other form value here.
        stringMap.put("TodayFlag", "true");

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        LogUtils.e("getPxSignList", "" + info.getRetDetail());
                        // The field is replaced before the Type check. After a 401 reply it
                        // therefore holds an empty list, while the adapter still shows the
                        // previous rows.
                        signDataList = new ArrayList<>();

                        JSONObject jsonObject = new JSONObject(info.getRetDetail());

                        String type = jsonObject.optString("Type");
                        // optString returns an empty string when Type is missing, so a reply
                        // without Type is parsed as data.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                        } else {
                            // Data must be an array. A missing key or a different type throws out
                            // of onSuccess before the adapter is touched.
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            // Each entry needs TrainingId, OpenFlag, SignInDate and four nested
                            // objects. One missing key throws and discards the whole reply, not
                            // just that row.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                SignData signData = new SignData();
                                signData.setTrainingId(object.getInt("TrainingId"));
                                signData.setOpenFlag(object.getBoolean("OpenFlag"));
                                signData.setSignInDate(object.getString("SignInDate"));

                                // The four sign slots (morning in/out, afternoon in/out) are
                                // parsed the same way, from BeginTime, EndTime, SignFlag and
                                // SignType. SignFlag is kept as a string, which TrainIn() later
                                // sets to "true".
                                JSONObject aminObj = object.getJSONObject("AmSignIn");
                                SignInfo signInfoAmIn = new SignInfo();
                                signInfoAmIn.setBeginTime(aminObj.getString("BeginTime"));
                                signInfoAmIn.setEndTime(aminObj.getString("EndTime"));
                                signInfoAmIn.setSignFlag(aminObj.getString("SignFlag"));
                                signInfoAmIn.setSignTyp(aminObj.getString("SignType"));
                                signData.setAmSignIn(signInfoAmIn);

                                JSONObject amoutObj = object.getJSONObject("AmSignOut");
                                SignInfo signInfoAmOut = new SignInfo();
                                signInfoAmOut.setBeginTime(amoutObj.getString("BeginTime"));
                                signInfoAmOut.setEndTime(amoutObj.getString("EndTime"));
                                signInfoAmOut.setSignFlag(amoutObj.getString("SignFlag"));
                                signInfoAmOut.setSignTyp(amoutObj.getString("SignType"));
                                signData.setAmSignOut(signInfoAmOut);

                                JSONObject pminObj = object.getJSONObject("PmSignIn");
                                SignInfo signInfoPmIn = new SignInfo();
                                signInfoPmIn.setBeginTime(pminObj.getString("BeginTime"));
                                signInfoPmIn.setEndTime(pminObj.getString("EndTime"));
                                signInfoPmIn.setSignFlag(pminObj.getString("SignFlag"));
                                signInfoPmIn.setSignTyp(pminObj.getString("SignType"));
                                signData.setPmSignIn(signInfoPmIn);

                                JSONObject pmoutObj = object.getJSONObject("PmSignOut");
                                SignInfo signInfoPmOut = new SignInfo();
                                signInfoPmOut.setBeginTime(pmoutObj.getString("BeginTime"));
                                signInfoPmOut.setEndTime(pmoutObj.getString("EndTime"));
                                signInfoPmOut.setSignFlag(pmoutObj.getString("SignFlag"));
                                signInfoPmOut.setSignTyp(pmoutObj.getString("SignType"));
                                signData.setPmSignOut(signInfoPmOut);

                                signDataList.add(signData);

                            }
                            // The adapter is updated once, after all rows parse, so the list is
                            // never shown half filled.
                            setDateAdapter(signDataList);
                        }


                    }

                    // On a failed request the current list stays unchanged and a network error
                    // message is shown.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast("网络连接失败..");
                    }
                }
        );
    }

    /**
     * 扫码签到
     *
     * @param TrainingId
     * @param Longitude
     * @param Latitude
     * @throws JSONException
     */
    public void SignInByQRCode(int TrainingId, String Longitude, String Latitude) throws JSONException {
        // The body is JSON, not form parameters. The coordinates go as strings built from the
        // stored location's doubles, and SignType is always "Other".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TrainingId", TrainingId);
        jsonObject.put("SignType", "Other");
        jsonObject.put("Longitude", Longitude);
        jsonObject.put("Latitude", Latitude);
        Log.e("tttttttttt", "hhhhhhhhhhhhhh");
        String url = "https://training.example/api/mobile/SignInByQRCode?";
        Map<String, String> map = new HashMap<String, String>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        LogUtils.e("tttttooo000", "" + TrainingId);
        LogUtils.e("tttttoo1111", "" + Longitude);
        LogUtils.e("ttttto2222", "" + Latitude);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl(url).addHeads(map).addParamJson(jsonObject.toString()).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        LogUtils.e("getUpdateUserInfo1111111111", info.getRetDetail());
                        HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // Type 401 opens the logout dialog. Type 0 shows the message, and type 1
                        // reloads the list and then shows it. Any other type shows the message
                        // only when one is present.
                        if (401 == result.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);

                        } else if (result.getType() == 0) {
                            showToast(result.getMessage());
                        } else if (result.getType() == 1) {
                            // The list is fetched again from the server instead of being patched
                            // locally, so the new sign flags come from the reply.
                            getPxSignList(pxbInfo.getId());
                            showToast(result.getMessage());
                        } else if (result.getMessage() != null) {
                            Toast.makeText(PxDetailActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On failure the raw response detail is shown as the toast text.
                        showToast(info.getRetDetail());
                        LogUtils.e("getUpdateUserInfo1111112222", "" + info.getRetDetail());
                    }
                }
        );
    }

    /**
     * 取消报名
     */
    public void cancelSign(String id) {
        // Same request shape as sign(): form "Id", session header and request type 1, but a
        // different endpoint. Success resets the state to not registered.
        String url = "https://training.example/api/mobile/UpdateTrainingStudentdown?";
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("Id", id);

        Map<String, String> map = new HashMap<String, String>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder()
                        .addHeads(map)
                        .setUrl(url)
                        .addParams(stringMap)
                        .setRequestType(1)
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // Unlike SignInByQRCode, a type other than 401, 0 or 1 shows nothing here.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                        } else if (httpResult.getType() == 0) {
                            showToast(httpResult.getMessage());
                        } else if (httpResult.getType() == 1) {
                            showToast(httpResult.getMessage());
                            // Once this is 0, the click handlers answer non-members with the
                            // "register first" toast.
                            status=0;
                            signBtn.setText("报名");
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast("网络连接失败..");
                    }
                }
        );
    }

    /**
     * 报名
     */
    public void sign(String id) {
        // On success the status becomes 2 (under review), not 1. Scanning and commenting stay
        // blocked for non-members until the class is loaded again with status "Join".
        String url = "https://training.example/api/mobile/UpdateTrainingStudentup?";
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("Id", id);

        Map<String, String> map = new HashMap<String, String>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder()
                        .addHeads(map)
                        .setUrl(url)
                        .addParams(stringMap)
                        .setRequestType(1)
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                        } else if (httpResult.getType() == 0) {
                            showToast(httpResult.getMessage());
                        } else if (httpResult.getType() == 1) {
                            showToast(httpResult.getMessage());
                            // This string is the same one cancelSign() replaces, so the button
                            // label follows the last successful call of either method.
                            status=2;
                            signBtn.setText("取消报名");
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast("网络连接失败..");
                    }
                }
        );
    }

    /*
    * 二维码扫描结果回调
    * */


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started with the shared request code that returns RESULT_OK reaches this
        // branch, and its extras must hold a "result" string.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.e("qrCode222222222", Utils.getFromBase64(scanResult));
            Log.e("qrCode222222222------", scanResult);
            // The scan text is Base64-decoded and split on commas, and the whole first field must
            // equal the class id as text. For id 12, a decoded text starting "12," matches, while
            // one starting "120," does not.
            if (Utils.getFromBase64(scanResult).split(",")[0].equals("" +pxbInfo.getId())) {//判断二维码是不是这个培训班的二维码
                // A scan is sent only once a successful location fix exists. Before the first fix
                // the user is asked to try again.
                if(mAmapLocation!=null){
                    try {
                        // The coordinates come from the stored AMapLocation, not from the latitude
                        // and longitude fields, though both are set by the same listener call.
                        SignInByQRCode(pxbInfo.getId(), "" + mAmapLocation.getLongitude(), "" + mAmapLocation.getLatitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showToast("正在定位，请稍后再试");
                }
            }else{
                showToast("请选择对应培训班的二维码");
            }
        }
    }




    /**
     * Posts the class id with SignType "Other" as form parameters. On success it reads
     * Data.SignType to decide which slot of the first list row to mark.
     */
    public void TrainIn(int TrainingId) {
        String url = "https://training.example/api/mobile/TrainingSignIn?";
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("TrainingId", "" + TrainingId);
        stringMap.put("SignType", "Other");

        Map<String, String> map = new HashMap<String, String>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder()
                        .addHeads(map)
                        .setUrl(url)
                        .addParams(stringMap)
                        .setRequestType(1)
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // Only 401 and 1 have their own branches. Every other type, 0 included,
                        // shows the message.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                        } else if (httpResult.getType() == 1) {
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            // The nested Data object and its SignType must be present, or
                            // getString/getJSONObject throws.
                            String SignType = jsonObject.getJSONObject("Data").getString("SignType");
                                // "AMIn", "AMOut", "PMIn" and "PMOut" are matched exactly. Any
                                // other value gives no toast and no change.
                                if (SignType.equals("AMIn")) {
                                    showToast("签到成功");
                                    // Only index 0 is changed and redrawn, with no reload. This
                                    // needs a finished list load with at least one row and an
                                    // existing adapter.
                                    signDataList.get(0).getAmSignIn().setSignFlag("true");
                                    signItemAdapter.notifyDataSetChanged();
                                }else if (SignType.equals("AMOut")) {
                                    showToast("签退成功");
                                    signDataList.get(0).getAmSignOut().setSignFlag("true");
                                    signItemAdapter.notifyDataSetChanged();
                                }else if (SignType.equals("PMIn")) {
                                    showToast("签到成功");
                                    signDataList.get(0).getPmSignIn().setSignFlag("true");
                                    signItemAdapter.notifyDataSetChanged();
                                }else if (SignType.equals("PMOut")) {
                                    showToast("签退成功");
                                    signDataList.get(0).getPmSignOut().setSignFlag("true");
                                    signItemAdapter.notifyDataSetChanged();
                                }

                        } else {
                            showToast(httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                    }
                }
        );
    }

    /*****************
     *高德定位
     *******************/

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Both stay 0 until the first successful fix. onResume uses that to decide whether to restart
     * location.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Time of the last successful fix, written as yyyy-MM-dd HH:mm:ss.
     */
    private String time = "";
    /**
     * Kept so that each new client from initLocation() gets a fresh listener instance.
     */
    private MyAMapLocationListener mAMapLocationListener;

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the request. The client object stays alive for onDestroy or the next
        // initLocation() to release.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // This releases the current client. Clients replaced by later initLocation() calls
            // were released there.
            mLocationClient.onDestroy();
        }
    }

    private void initLocation() {
        // The previous client is released first, so calls from onCreate and onResume never leave
        // two clients running.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mAMapLocationListener = new MyAMapLocationListener();
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置高德定位模式
        // With a single fix per start, a later position comes only from another initLocation()
        // call. onResume makes that call only while a coordinate is still 0.
        mLocationOption.setOnceLocation(true);//只定位一次
        // Asks the client to report the newest fix it has, not the first one it gets, for this
        // single request.
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * The last successful fix. It is null until the first one arrives, and onActivityResult asks
     * the user to retry while it is null.
     */
    AMapLocation mAmapLocation;

    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location or a non-zero error code leaves every stored value as it was, so an
            // earlier good fix is kept.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    mAmapLocation=amapLocation;
                    int locationType = amapLocation.getLocationType();
                    latitude = amapLocation.getLatitude();//获取纬度
                    longitude = amapLocation.getLongitude();//获取经度
                    float accuracy = amapLocation.getAccuracy();//获取精度信息
                    String address = amapLocation.getAddress();
                    // The fix time is the AMap timestamp in milliseconds, turned into a Date and
                    // formatted with the device time zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    time = df.format(date);//定位时间
                    LogUtils.e("高德经纬度信息：", amapLocation.getLatitude() + "-->" + amapLocation.getLongitude());
                } else {
                    //显示错误信息，ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }
}
