/*
 * Shows the user's courses as a paged list of 10 per page, filtered by the segment control, whose
 * index is sent as the Finish parameter. Every load goes through getMyCourseRequest: onStart and
 * pull-to-refresh reload page 1 after 500 ms, a segment change reloads page 1 at once, and
 * scrolling to the end asks for the next page. The asynchronous callback shares currentPage and
 * loadingMore with the scroll listener, so it can drop stale pages and step back after a failed
 * one. After a course is clicked, onResume asks PlayVideoPresenter for that course's detail, and
 * onCourseDetail redraws the clicked row.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.CourseItemAdapter;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.present.PlayVideoPresenter;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CourseDetailCallBack so that the PlayVideoPresenter built in onCreate can deliver
 * results to onCourseDetail.
 */
public class MyCourseActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack {
    SwipeRefreshLayout myCourseSrlt;
    RecyclerView courseRv;
    private CourseItemAdapter courseItemAdapter;
    ImageView noDataIv;
    /**
     * The 1-based page last asked for. It is reset to 1 by onStart, pull-to-refresh and a segment
     * change, raised by load-more, and lowered again when that page's request fails.
     */
    private int currentPage = 1;
    /**
     * True from the moment load-more asks for a page until a response for some page above 1
     * arrives, so a second load-more cannot start in between.
     */
    private boolean loadingMore;
    private LinearLayoutManager mLinearLayoutManager;
    SegmentControlView segmentControlView;
    RelativeLayout searchRat;
    RelativeLayout backRat;
    /**
     * The selected segment index, sent as the Finish parameter. It starts at 0, the first segment.
     */
    int isFinish = 0;
    private PlayVideoPresenter playVideoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse);
        MyApplication.getInstance().addActivity(this);
        initView();
        initListener();

        playVideoPresenter=new PlayVideoPresenter(this,this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including after returning from
        // SearchActivity, so the list always starts again from page 1.
        currentPage =1;
        loadDatas();
    }

    @Override
    public void onResume() {
        super.onResume();

        // clickId must be non-empty for the detail request to run, and the result is delivered to
        // onCourseDetail. courseItemAdapter is created in initView, so this depends on onCreate
        // having run initView.
        if(!"".equals(courseItemAdapter.clickId)){
            playVideoPresenter.GetCourseDetail(courseItemAdapter.clickId);
        }
    }

    /**
     * 初始化视图
     */
    public void initView(){

        noDataIv= (ImageView) findViewById(R.id.noDataIv);
        searchRat= (RelativeLayout) findViewById(R.id.mycourse_searchRat);
        backRat= (RelativeLayout) findViewById(R.id.backRat);
        backRat.setVisibility(View.VISIBLE);
        segmentControlView= (SegmentControlView) findViewById(R.id.segmentControlView);
        myCourseSrlt= (SwipeRefreshLayout) findViewById(R.id.myCourseSrlt);
        myCourseSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
        courseRv= (RecyclerView) findViewById(R.id.courseRv);
        mLinearLayoutManager = new LinearLayoutManager(MyCourseActivity.this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);
        courseItemAdapter  = new CourseItemAdapter(MyCourseActivity.this);
        courseRv.setAdapter(courseItemAdapter);
        // The footer starts with no load-more indicator.
        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
        // initListener, which onCreate calls after initView, sets a new click listener on
        // searchRat, and that later listener replaces this one.
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyCourseActivity.this,SearchActivity.class);
                intent.putExtra("SRARCH_TYPE","myCourse");
                startActivity(intent);
            }
        });

        // Posted so that the spinner is turned on after the layout is attached, and the first load
        // in onStart shows progress.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });

    }

    /**
     * 延迟加载数据
     */
    public void loadDatas(){
        // The runnable reads isFinish and currentPage when it fires, not when it is posted. The
        // Handler is created on the main thread, so the request also starts there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCourseRequest(isFinish,currentPage,10);
            }
        },500);
    }

    /**
     * 监听事件
     */
    public void initListener(){
        //初始化下拉刷新监听
        initPullRefresh();
        //加载更多
        initLoadMoreListener();
        //课程内容切换
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Picking the second segment, for example, sends Finish=1, and paging restarts at
                // page 1.
                isFinish=newSelectedIndex;
                currentPage=1;
                myCourseSrlt.setRefreshing(true);
                getMyCourseRequest(isFinish,currentPage,10);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyCourseActivity.this,SearchActivity.class);
                intent.putExtra("SRARCH_TYPE","CourseFragment");
                startActivity(intent);
            }
        });
    }

    /**
     * 下拉刷新
     */
    public void initPullRefresh(){
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the same 500 ms delay as loadDatas, and it too resets currentPage only when
                // the delay ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getMyCourseRequest(isFinish,currentPage,10);
                    }
                }, 500);
            }
        });
    }

    /**
     * 添加上拉加载更多的监听事件
     */
    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the position from the latest onScrolled, so the idle check sees where the
            // scroll ended.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A page is asked for only when scrolling has stopped, the last visible position
                // is the adapter's last item, no refresh is running and no load-more is pending.
                // With 10 rows plus the footer, getItemCount is 11, so lastVisibleItem must be 10.
                super.onScrollStateChanged(recyclerView, newState);
                //滚动停止时 newState为0
                if (newState == RecyclerView.SCROLL_STATE_IDLE&&lastVisibleItem + 1 == courseItemAdapter.getItemCount()&&!myCourseSrlt.isRefreshing()&&!loadingMore) {
                    //设置正在加载更多
                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.PULLUP_LOAD_MORE);
                    loadingMore = true;
                    // currentPage is raised before the request, so the callback can compare the
                    // page it asked for with this value.
                    currentPage++ ;
                    getMyCourseRequest(isFinish,currentPage,10);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast holds because initView gives courseRv a LinearLayoutManager.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * 我的课程请求
     */
    public void getMyCourseRequest(int isFinish,int page,int pageCount){
        String url= "https://study.example/api/mobile/getusercourseinfolist?";
        Map<String,String> heardParams=new HashMap<>();
        // The login sign travels as the ASPXAUTH header, and every parameter is sent as a string.
        heardParams.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params=new HashMap<>();
        params.put("Finish",""+isFinish);
        params.put("page",""+page);
        params.put("pageCount",""+pageCount);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl(url).addHeads(heardParams).addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Only load-more responses clear loadingMore. For example, if page 3 is
                        // pending and the user pulls to refresh, currentPage becomes 1, and the
                        // late page 3 response clears the flag and is dropped.
                        if (page>1){
                            loadingMore = false;
                            // A page asked before a refresh or a segment change is dropped.
                            if (page!=currentPage) return;
                        }
                        if (myCourseSrlt.isRefreshing()){
                            myCourseSrlt.setRefreshing(false);
                        }
                        String result=info.getRetDetail();
                        JSONObject jsonObject=new JSONObject(result);
                        LogUtils.e("GET_MY_COURSE",result+"lll");
                        String type=jsonObject.optString("Type");
                        // A Type of "401" shows the logged-out dialog and leaves the list
                        // unchanged.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(MyCourseActivity.this);
                        }else {
                            // getJSONObject and getJSONArray throw JSONException out of onSuccess
                            // when Data or List is missing.
                            JSONArray jsonArray=jsonObject.getJSONObject("Data").getJSONArray("List");
                            List<CourseInfo> courseInfos= JsonUitl.stringToList(jsonArray.toString(),CourseInfo.class);
                            // Page 1 goes to the header path, and later pages are appended through
                            // the footer path.
                            if (page==1){
                                myCourseSrlt.setRefreshing(false);
                                courseItemAdapter.AddHeaderItem(courseInfos);
                            }else {
                                courseItemAdapter.AddFooterItem(courseInfos);
                                // An empty later page shows the end-of-data toast. currentPage
                                // keeps that page number, so the next scroll to the end asks for
                                // the page after it.
                                if (courseInfos.size()==0){
                                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                                    showToast("数据已加载完毕");
                                }
                            }
                            // The footer goes back to NO_LOAD_MORE after every list response,
                            // whichever page it was.
                            courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                            //减去底部加载项
                            setEmptyNoData(courseRv,noDataIv,courseItemAdapter.getItemCount()-1);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (myCourseSrlt.isRefreshing()){
                            myCourseSrlt.setRefreshing(false);
                        }
                        myCourseSrlt.setRefreshing(false);
                        if (page>1){
                            loadingMore = false;
                            // The failed page is asked again by the next scroll.
                            if (page==currentPage){
                                // For example, if page 3 fails while currentPage is 3, currentPage
                                // drops to 2 and the next scroll asks for page 3 again. If a
                                // refresh has reset currentPage to 1 in the meantime, it is left
                                // alone.
                                currentPage--;
                                courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                            }
                        }
                        showToast(info.getRetDetail());
                        // Uses the same count rule as on success, so a failed first load with no
                        // rows shows the empty image.
                        setEmptyNoData(courseRv,noDataIv,courseItemAdapter.getItemCount()-1);
                    }
                });
    }
    /**
     * 根据数量切换列表与空数据提示
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int lenght) {
        // lenght counts the rows without the footer, so 0 hides the list and shows noDataIv.
        if (lenght == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 课程详情
     */
    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        // Passes courseInfo as a payload to the row at clickposition, so the adapter can redraw
        // just that row. A null result changes nothing.
        if (courseInfo!=null){
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition,courseInfo);
        }
    }
}
