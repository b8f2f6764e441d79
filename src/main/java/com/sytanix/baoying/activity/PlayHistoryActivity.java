/*
 * Shows the user's play history as two sections, today and earlier, in a RecyclerView with
 * pull-to-refresh. onCreate builds the views with the spinner already showing, starts the first
 * fetch, then wires the back and refresh listeners; each pull waits 500 ms and fetches again. A
 * successful response either shows the logout dialog on type 401 or parses Data.List into courses.
 * Those courses are split by days since their active date, and both sections go to the adapter. A
 * failure shows the no-data image instead.
 */
package com.sytanix.baoying.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.HistotyCourseBean;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sectionRecycleview.adapter.HistoryEntityAdapter;

/**
 * 功能：播放历史记录
 */

public class PlayHistoryActivity extends BaseActivity {

    RelativeLayout backRat;
    ImageView noDataIv;
    SwipeRefreshLayout historySrlt;
    RecyclerView historyRv;

    HistoryEntityAdapter historyEntityAdapter;

    LinearLayoutManager mLinearLayoutManager;

    /**
     * Holds the sections handed to the adapter; the same list instance is cleared and refilled on
     * every successful load.
     */
    List<HistotyCourseBean> histotyCourseBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        MyApplication.getInstance().addActivity(this);
        initView();
        // Runs after initView so the views the callback touches already exist.
        loadDatas();
        initListener();
    }

    private void initView() {
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        historySrlt = (SwipeRefreshLayout) findViewById(R.id.historySrlt);
        historyRv = (RecyclerView) findViewById(R.id.historyRv);
        historySrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyRv.setItemAnimator(new DefaultItemAnimator());
        historyRv.setLayoutManager(mLinearLayoutManager);
        historyEntityAdapter = new HistoryEntityAdapter(getApplicationContext());
        historyRv.setAdapter(historyEntityAdapter);

        // The spinner shows during the first load, and both callbacks turn it off.
        historySrlt.setRefreshing(true);
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initPullRefresh();
    }

    public void loadDatas() {
        getHistoryList();
    }

    public void getHistoryList() {
        String url = "https://learn.example/api/mobile/GetHistoryCourse?";
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        // Requests every history entry rather than a filtered subset.
        params.put("Type", "All");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(), new com.jylib.callback.Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("getHistoryList", info.getRetDetail());
                List<CourseInfo> TodayList = new ArrayList<CourseInfo>();
                List<CourseInfo> TestList = new ArrayList<CourseInfo>();
                List<CourseInfo> EarlierList = new ArrayList<CourseInfo>();
                // Cleared before refilling so repeated refreshes do not add more sections.
                histotyCourseBeanList.clear();
                // Turned off before parsing, so a parse failure below still leaves the spinner
                // stopped.
                if (historySrlt.isRefreshing()) {
                    historySrlt.setRefreshing(false);
                }
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PlayHistoryActivity.this);
                } else {
                    // getJSONObject and getJSONArray throw if Data or List is absent, which ends
                    // the handler before the adapter is updated.
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                    List<CourseInfo> courseInfoList = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                    if (courseInfoList != null && courseInfoList.size() > 0) {
                        noDataIv.setVisibility(View.GONE);
                        historyRv.setVisibility(View.VISIBLE);
                        for (CourseInfo courseInfo : courseInfoList) {
                            // A course counts as today when fewer than one day separates its
                            // active date from now: 0 days goes to today, 1 or more to earlier.
                            if (TimeUtil.daysBetween(courseInfo.getActiveDate(), TimeUtil.getNowTime()) < 1) {
                                TodayList.add(courseInfo);
                            } else {
                                EarlierList.add(courseInfo);
                            }

                        }
                    } else {
                        noDataIv.setVisibility(View.VISIBLE);
                        historyRv.setVisibility(View.GONE);
                    }
                    // Both sections are always added, empty or not; with no courses the list is
                    // hidden and the no-data image is shown instead.
                    histotyCourseBeanList.add(new HistotyCourseBean("今天", TodayList));
                    histotyCourseBeanList.add(new HistotyCourseBean("更早", EarlierList));
                    historyEntityAdapter.setData(histotyCourseBeanList);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (historySrlt.isRefreshing()) {
                    historySrlt.setRefreshing(false);
                }
                // A failed request shows the no-data image even if an earlier load had filled the
                // list.
                noDataIv.setVisibility(View.VISIBLE);
                historyRv.setVisibility(View.GONE);
            }
        });
    }

    public void initPullRefresh() {
        historySrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetches after a 500 ms delay. The Handler is created on the thread that delivers
                // onRefresh, the UI thread, so the fetch starts there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHistoryList();
                    }
                }, 500);
            }
        });
    }
}
