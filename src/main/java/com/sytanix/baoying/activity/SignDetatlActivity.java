/*
 * Shows a training class's daily sign-in records in a paged, pull-to-refresh list, and lets a
 * signed-up user sign in by scanning a QR code while the AMap location client supplies
 * coordinates. onCreate reads the class and any coordinates from the Intent, maps the class status
 * to a local code and loads page 1 through getPxSignList. Pull-down refresh and scrolling to the
 * list end call the same method, which shares currentPage and isLoadingMore with the scroll
 * listener and rolls the page back when a load adds nothing. The location listener writes latitude
 * and longitude, and onActivityResult needs a nonzero coordinate before it posts the scan to
 * SignInByQRCode. A successful post reloads page 1.
 */
package com.sytanix.baoying.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.SignDetailItemAdapter;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.PxbInfo;
import com.sytanix.baoying.bean.SignData;
import com.sytanix.baoying.bean.SignInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.GpsUtil;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;
import com.sytanix.baoying.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps list paging, the user's sign-up state and the last location fix in fields that are written
 * by network and location callbacks and read by the click and scan handlers.
 */
public class SignDetatlActivity extends BaseActivity {

    RelativeLayout backRat;

    //training班次 对象
    PxbInfo pxbInfo;

    //签到详情
    List<SignData> signDataList;

    /**
     * Its spinner state doubles as a lock: the load-more listener will not start a request while
     * it is refreshing.
     */
    SwipeRefreshLayout signSrlt;
    RecyclerView signRv;
    SignDetailItemAdapter signDetailItemAdapter;
    LinearLayoutManager mLinearLayoutManager;
    //当前页码
    private int currentPage = 1;
    //上拉加载是否进行中
    private boolean isLoadingMore = false;
    //二维码扫描
    RelativeLayout scannerRat;
    /**
     * Request code passed to startActivityForResult when launching the QR scanner.
     */
    private final static int SCANNIN_GREQUEST_CODE = 1;
    //高德定位相关参数
    public AMapLocationClient mLocationClient = null;
    /**
     * Kept so each new location client created by initLocation gets a fresh listener that writes
     * into this activity's coordinate fields.
     */
    private MyAMapLocationListener mAMapLocationListener;
    public AMapLocationClientOption mLocationOption = null;
    //高德定位信息，主要是经纬度信息
    AMapLocation mAmapLocation;
    //纬度
    private double latitude = 0.0;
    //经度
    private double longitude = 0.0;
    /**
     * Image shown in place of the list by setEmptyNoData when the list has no rows.
     */
    private ImageView sign_nodata;
    //当前用户的报名状态：1 已报名，0 未报名，2 审核中
    int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signdetail);
        MyApplication.getInstance().addActivity(this);
        MyApplication.activityList.add(this);
        Intent intent = getIntent();
        // The class object may be absent; in that case no status is mapped and no list request is
        // made.
        pxbInfo = (PxbInfo) intent.getSerializableExtra("PxbInfo");
        // Coordinates passed by the caller are reused here; 0 for both means no fix was supplied
        // and a location request is started below.
        longitude = intent.getDoubleExtra("longitude",0);
        latitude = intent.getDoubleExtra("latitude",0);

        initViews();
        initListener();
        LogUtils.e("SignDetatlActivity",longitude+"-latitude-"+latitude);
        if (longitude==0&&latitude==0){
            initLocation();
        }
        if (pxbInfo != null) {
            // Maps the class status string to the status field: "Join" gives 1, "UnJoin" gives 0,
            // and any other value gives 2. The scan button reads this code.
            if (pxbInfo.getStatus().equals("Join") || pxbInfo.getStatus().equals("UnJoin")) {
                if (pxbInfo.getStatus().equals("Join")) {
                    this.status = 1;
                } else {
                    this.status = 0;
                }
            } else {
                this.status = 2;
            }
            currentPage = 1;
            //初始化列表数据
            getPxSignList(pxbInfo.getId(), currentPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLocationClient) {
            // Stops the location request while the activity is not visible; onResume starts a new
            // one if no usable fix has arrived yet.
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the GPS prompt while GPS is off. Otherwise it requests a location if either
        // coordinate is still 0, a looser test than the one in onCreate, which needs both to be 0.
        if (!GpsUtil.isGPSOpen()) {
            GpsUtil.showGPsDialog(this);
        }else {
            if (latitude==0||longitude==0){
                initLocation();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mLocationClient){
            // Releases the location client, which initLocation creates against the application
            // context.
            mLocationClient.onDestroy();
        }
        MyApplication.activityList.remove(this);
    }

    /**
     * 获取班次的签到列表
     *
     * @param TrainingId 班次id
     * @param page       请求页码
     */
    public void getPxSignList(int TrainingId, int page) {
        // Posts form parameters for one page of 20 rows in descending order. The ASPXAUTH header
        // carries the current user's sign token.
        String url = "https://training.example/api/mobile/GetClassUserSignList?";
        LogUtils.e("getPxSignList1111", url);

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("TrainingId", "" + TrainingId);
        stringMap.put("Page", "" + page);
        stringMap.put("Order", "desc");
        stringMap.put("Rows", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).
                addParams(stringMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Both callbacks clear isLoadingMore and stop the refresh spinner, so the scroll
                // listener can fire again whatever the outcome.
                isLoadingMore = false;
                if (signSrlt.isRefreshing()) {
                    signSrlt.setRefreshing(false);
                }
                signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                LogUtils.e("getPxSignList", info.getRetDetail());
                // The field is replaced on every response, so after a load-more it holds only the
                // rows of the last page fetched. TrainIn later updates element 0 of this list.
                signDataList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                // Type is compared as a string here, while the sign-in calls compare a parsed
                // integer type; "401" opens the logged-out dialog and nothing is added to the
                // list.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(SignDetatlActivity.this);
                } else {
                    // getJSONArray, getJSONObject and getString throw JSONException when a key is
                    // missing, which ends onSuccess before the list or the empty view is updated.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        SignData signData = new SignData();
                        signData.setTrainingId(object.getInt("TrainingId"));
                        signData.setOpenFlag(object.getBoolean("OpenFlag"));
                        signData.setSignInDate(object.getString("SignInDate"));

                        // Each day carries four slots (morning in and out, afternoon in and out),
                        // each with the same four string fields, copied one by one into SignInfo
                        // objects.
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
                    // Reads the field currentPage as it stands when the response arrives, not the
                    // page argument of the request. Page 1 goes to AddHeaderItem and later pages
                    // go to AddFooterItem.
                    if (currentPage == 1) {
                        signDetailItemAdapter.AddHeaderItem(signDataList);
                    } else {
                        signDetailItemAdapter.AddFooterItem(signDataList);
                        // An empty later page steps the page back so the next scroll asks for the
                        // same number again. For example, page 3 comes back empty, currentPage
                        // returns to 2, and the next load-more requests 3 again.
                        if (jsonArray.length() == 0) {
                            currentPage = currentPage - 1;
                            Log.e("上拉加载3", "3333");
                            signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                            ToastUtil.showToast("数据已加载完毕");
                        }
                    }
                    // Passes the adapter count minus one. An adapter reporting 1 item gives 0 and
                    // shows the no-data image; one reporting 21 gives 20 and shows the list.
                    setEmptyNoData(signRv,sign_nodata,signDetailItemAdapter.getItemCount()-1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                isLoadingMore = false;
                // Undoes the increment made by the scroll listener, so a failed load of page 4
                // leaves currentPage at 3 and the next scroll retries page 4. Page 1 is never
                // decremented.
                if (currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                if (signSrlt.isRefreshing()) {
                    signSrlt.setRefreshing(false);
                }
                signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                LogUtils.e("getPxSignList", info.getRetDetail());
                showToast("网络连接失败..");
                setEmptyNoData(signRv,sign_nodata,signDetailItemAdapter.getItemCount()-1);
            }
        });
    }

    /**
     * 设置无数据时的提示
     *
     * @param rv   ：内容展示控件
     * @param view ：暂无数据图片
     * @param len  ：rv的数据长度
     */
    public void setEmptyNoData(RecyclerView rv, ImageView view, int len) {

        // Only an exact 0 shows the image. A len of -1, which comes from an adapter reporting 0
        // items, takes the else branch and keeps the list visible.
        if (len == 0) {
            rv.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }


    }

    /**
     * 初始化界面组件
     */
    public void initViews() {
        scannerRat = (RelativeLayout) findViewById(R.id.scannerRat);
        sign_nodata = (ImageView) findViewById(R.id.sign_nodata);
        signSrlt = (SwipeRefreshLayout) findViewById(R.id.signSrlt);
        signSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
        signRv = (RecyclerView) findViewById(R.id.signRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //设置item动画
        signRv.setItemAnimator(new DefaultItemAnimator());
        signRv.setLayoutManager(mLinearLayoutManager);
        // The adapter starts in NO_LOAD_MORE, and the scroll listener switches it to
        // PULLUP_LOAD_MORE only while a page request is running.
        signDetailItemAdapter = new SignDetailItemAdapter(getApplicationContext());
        signRv.setAdapter(signDetailItemAdapter);
        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
        // The spinner shows while the first page loads from onCreate. Because it is refreshing, it
        // also blocks load-more until that first response clears it.
        signSrlt.setRefreshing(true);
        //返回
        backRat = (RelativeLayout) findViewById(R.id.backRat);
    }

    /**
     * 初始化点击事件
     */
    public void initListener() {
        //返回
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignDetatlActivity.this.finish();
            }
        });
        //二维码扫描接口
        scannerRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("ffffffff","" + status);
                // Only status 1 (signed up) opens the scanner; status 2 and status 0 each show
                // their own toast.
                if (status == 2) {
                    showToast("当前培训班报名审核中，暂不能签到或签退");
                } else if (status == 0) {
                    showToast("请先报名");
                }else {
                    Intent intent = new Intent();
                    intent.setClass(SignDetatlActivity.this, ScsnnerQrActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing scanner
                    // instance in the task before the scanner is started for a result.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }
            }
        });
        //下拉刷新
        initPullRefresh();
        //初始化上拉加载
        initLoadMoreListener();
    }

    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        signSrlt.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Waits 500 ms on a Handler created on the UI thread, then resets to page
                        // 1 and reloads. The spinner is stopped later by the request's callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentPage = 1;
                                // Reads pxbInfo directly, with no null check as in onCreate.
                                getPxSignList(pxbInfo.getId(), currentPage);
                            }
                        }, 500);

                    }
                }
        );
    }

    /**
     * 初始化上拉加载监听
     */
    private void initLoadMoreListener() {

        // Detects the end of the list from the last visible position recorded in onScrolled and
        // requests the next page when scrolling stops there.
        signRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step and read when scrolling settles.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when the last row is visible at rest. For example, with 21 items and last
                // visible position 20, 20 + 1 == 21 and the load starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == signDetailItemAdapter.getItemCount()) {
                    // isLoadingMore is set before the request and cleared in both callbacks, so
                    // repeated idle events at the list end start only one request at a time.
                    if (!signSrlt.isRefreshing() && !isLoadingMore) {
                        isLoadingMore = true;
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.PULLUP_LOAD_MORE);
                        // The page is advanced before the request; getPxSignList's callbacks step
                        // it back if the page is empty or the request fails.
                        currentPage = currentPage + 1;
                        getPxSignList(pxbInfo.getId(), currentPage);
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast holds because initViews installs a LinearLayoutManager on this list.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked; requestCode is not compared with SCANNIN_GREQUEST_CODE.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.e("qrCode11111111",Utils.getFromBase64(scanResult));
            // The decoded scan text is split on commas. Its first field must equal the class id
            // written in decimal, so for id 57 the first field must be "57".
            String s[] = Utils.getFromBase64(scanResult).split(",");
            if (s[0].equals(""+pxbInfo.getId())){
                // 0 in both coordinates means no location fix yet, so the user is asked to retry
                // instead of posting zeros.
                if (longitude != 0 || latitude != 0) {
                    try {
                        // Coordinates are sent as strings built from the doubles.
                        SignInByQRCode(pxbInfo.getId(), "" + longitude, "" + latitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("正在定位，请稍后再试");
                }
            }else {
                showToast("请选择对应培训班的二维码");
            }

        }
    }


    /**
     * 扫描二维码后提交签到
     */
    public void SignInByQRCode(int TrainingId, String Longitude, String Latitude) throws JSONException {

        // The body is posted as JSON through addParamJson, unlike the form parameters used by
        // getPxSignList and TrainIn. SignType is always "Other".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TrainingId", TrainingId);
        jsonObject.put("SignType", "Other");
        jsonObject.put("Longitude", Longitude);
        jsonObject.put("Latitude", Latitude);
        Log.e("tttttttttt","hhhhhhhhhhhhhh");
        String url = "https://training.example/api/mobile/SignInByQRCode?";

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH",""+User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParamJson(jsonObject.toString()).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("getUpdateUserInfo1111111111", info.getRetDetail());
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                // Type 401 opens the logged-out dialog and type 0 shows the server message. Type 1
                // reloads page 1 so the new sign flags appear, then shows the message. Any other
                // type shows the message only when it is not null.
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(SignDetatlActivity.this);
                }else if (httpResult.getType() ==0) {
                    showToast(httpResult.getMessage());
                }else if (httpResult.getType() == 1) {
                        currentPage = 1;
                        getPxSignList(pxbInfo.getId(), currentPage);
                        showToast(httpResult.getMessage());

                }else if (httpResult.getMessage()!=null){
                    Toast.makeText(SignDetatlActivity.this, httpResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

                // Shows the raw failure detail from the HTTP layer to the user.
                showToast(  info.getRetDetail());
                LogUtils.e("getUpdateUserInfo1111112222","" + info.getRetDetail());
            }
        });
    }


    /**
     * 按当前定位提交签到
     *
     * @param TrainingId 班次id
     */
    public void TrainIn(int TrainingId) {
        String url = "https://training.example/api/mobile/TrainingSignIn?";

        // Sends the coordinates held in the fields as they are, including 0.0 if no fix has
        // arrived, as form parameters with SignType "Other".
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("TrainingId", "" + TrainingId);
        stringMap.put("SignType", "Other");
        stringMap.put("Longitude", "" + longitude);
        stringMap.put("Latitude", "" + latitude);

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(map).setUrl(url).addParams(stringMap).setRequestType(1).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {

                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                LogUtils.e("TrainIn", info.getRetDetail());
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(SignDetatlActivity.this);

                } else {
                    // On type 1 the response's Data.SignType names the slot just recorded. That
                    // slot's flag is set to "true" on element 0 of signDataList, and the adapter
                    // is told to redraw.
                    if (httpResult.getType() == 1) {
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        String SignType = jsonObject.getJSONObject("Data").getString("SignType");
                        // Only AMIn, AMOut, PMIn and PMOut change a flag; any other SignType value
                        // changes nothing and shows no toast.
                        if (SignType.equals("AMIn")) {
                            showToast("签到成功");
                            signDataList.get(0).getAmSignIn().setSignFlag("true");
                            signDetailItemAdapter.notifyDataSetChanged();
                        } else if (SignType.equals("AMOut")) {
                            showToast("签退成功");
                            signDataList.get(0).getAmSignOut().setSignFlag("true");
                            signDetailItemAdapter.notifyDataSetChanged();
                        } else if (SignType.equals("PMIn")) {
                            showToast("签到成功");
                            signDataList.get(0).getPmSignIn().setSignFlag("true");
                            signDetailItemAdapter.notifyDataSetChanged();
                        } else if (SignType.equals("PMOut")) {
                            showToast("签退成功");
                            signDataList.get(0).getPmSignOut().setSignFlag("true");
                            signDetailItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Every non-401, non-1 type shows the server message.
                        showToast(httpResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                showToast(info.getRetDetail());
                LogUtils.e("TrainIn", info.getRetDetail());
            }
        });

    }

    /**
     * 以下为高德定位部分
     **/
    private void initLocation() {
        // Destroys any previous client first, because onCreate and onResume can both call this
        // method before a fix arrives and only one client should be left running.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        //初始化client
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        // 设置定位回调
        mAMapLocationListener = new MyAMapLocationListener();
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // Battery_Saving mode with a single fix; setOnceLocationLatest waits for a fresh Wi-Fi
        // scan and returns the newest result instead of the first one.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //单次定位，并等待wifi刷新后取最新结果
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }


    /**
     * Receives AMap results on the client started by initLocation. A successful result overwrites
     * the coordinate fields that onActivityResult and TrainIn read.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // An error code of 0 marks a successful fix. Any other code is only logged,
                // leaving the earlier coordinates, possibly 0, in place.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    mAmapLocation = amapLocation;
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                    // These fields are what make a later QR scan pass the nonzero-coordinate check
                    // in onActivityResult.
                    latitude = amapLocation.getLatitude();//获取纬度
                    longitude = amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    LogUtils.e("高德经纬度信息：",amapLocation.getLatitude()+"-->"+amapLocation.getLongitude());
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }

}
