/*
 * Shows a two-column grid of courses for one channel at a time, with channel tabs, pull-to-refresh
 * and scroll-to-end paging. Startup asks the course presenter for the channel list. The presenter
 * calls back into responseCourseChannelList, which builds the tabs and loads page one of the first
 * real channel. Tab selection, refresh and paging all go through getCourseList, which posts an
 * async request and then merges the JSON reply into the adapter. The fields currentPage, channedId
 * and loadingMore are shared by these paths. A reply is used only while its channel and page still
 * match them, so late replies after a refresh or a tab change are dropped.
 */
package com.sytanix.baoying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.SpaceItemDecoration;
import com.sytanix.baoying.adapter.CourseListAdapter;
import com.sytanix.baoying.bean.CourseChannelBean;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.present.CoursePresenter;
import com.sytanix.baoying.utils.DensityUtil;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.widget.CustomTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLearnActivity extends BaseActivity implements ChnnelCallBack.CourseCallBack {
    private CourseListAdapter courseListAdapter;
    private CoursePresenter mCoursepresent;       // 课程presenter
    private SwipeRefreshLayout courseSRL;     // 下拉刷新控件
    private RecyclerView  course_recycler;
    /**
     * Page that was most recently requested for the current channel; it goes back to 1 on refresh
     * or channel change and goes up by one per scroll-to-end load.
     */
    private int currentPage=1;
    /**
     * Set while a page above one is in flight, so that repeated idle scroll events do not each
     * request a further page; every reply for a page above one clears it.
     */
    private boolean loadingMore;
    /**
     * Holds the channels in the same order as the tabs, so a tab position can be used directly as
     * an index here; index 0 is always the synthetic entry added in responseCourseChannelList.
     */
    List<CourseChannelBean> channelBeanListRoot=new ArrayList<>();
    private CustomTabLayout customTabLayout;
    private RelativeLayout courseNoDataRat;
    /**
     * Channel id of the selected tab as a string; replies whose channel differs from it are
     * ignored.
     */
    private String channedId;
    ImageView cloudCourseSearchIv;
    ImageView cloudLearnBackIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.cloud_learn_course);
        course_recycler = (RecyclerView) findViewById(R.id.courseListRv);
        customTabLayout = (CustomTabLayout) findViewById(R.id.course_tab_layout);
        courseSRL = (SwipeRefreshLayout) findViewById(R.id.courseSRL);
        courseNoDataRat = (RelativeLayout) findViewById(R.id.courseNoDataRat);
        cloudCourseSearchIv=(ImageView)findViewById(R.id.cloudCourseSearchIv);
        cloudLearnBackIv=(ImageView)findViewById(R.id.cloudLearnBackIv);

        cloudLearnBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cloudCourseSearchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudLearnActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "CourseFragment");
                startActivity(intent);
            }
        });

        // 下拉刷新课程
        courseSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts the current channel at page one, and the reply then goes to
                // AddHeaderItem rather than being appended.
                currentPage = 1;
                getCourseList(channedId, currentPage);
            }
        });
        mCoursepresent = new CoursePresenter(this, this);
        // Requests the channel list under a fixed parent id; the result arrives asynchronously in
        // responseCourseChannelList.
        mCoursepresent.getCourseChannelList("290");  // 获取云学习下的所有课程频道列表
        initCourseList();
        initListeners();
        customTabLayout.setSelectListener(new CustomTabLayout.SelectPositionListener() {
            @Override
            public void onSelectPosition(int position) {
                // Positions above zero are real channels; position 0 is the synthetic entry, which
                // opens a web page instead of loading courses.
                if (position > 0) {
                    if (channelBeanListRoot.size() > 0) {
                        currentPage = 1;
                        Log.e("channelId",channelBeanListRoot.get(position).getChannelId()+"    "+position);
                        // channedId must be set before the request so the reply's channel check in
                        // onSuccess matches it.
                        channedId=""+channelBeanListRoot.get(position).getChannelId();
                        getCourseList("" + channelBeanListRoot.get(position).getChannelId(), currentPage);
                    }
                } else {
                   // The page address carries the current user's account as a query parameter.
                   Intent intentH5 = new Intent(CloudLearnActivity.this,H5blendActivity.class);
                   intentH5.putExtra("H5PageUrl","http://wechat.example/wechat/#/bindMobile?platformAccount="+ User.getInstance().getUserAccount()+"&platformNumber=789");
                   startActivity(intentH5);
                }
            }
        });
    }



    public void initListeners() {
        initLoadMoreListener();
    }

    private void initLoadMoreListener() {
        course_recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped with the last adapter row
                // visible and no refresh or load is running; for example, with 11 rows and last
                // visible position 10, the check 10 + 1 == 11 passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == courseListAdapter.getItemCount()
                        && !courseSRL.isRefreshing() && !loadingMore) {

                    // 0: 上拉加载更多
                    courseListAdapter.changeMoreStatus(CourseListAdapter.PULLUP_LOAD_MORE);
                    // Sets the guard and moves the page forward before the request, so that the
                    // reply sees Page equal to currentPage.
                    loadingMore = true;
                    currentPage += 1;
                    getCourseList(channedId, currentPage);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast works because GridLayoutManager is a subclass of LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initCourseList() {
        // Two columns, with spacing of 10 dp converted to pixels for the screen density.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        course_recycler.setLayoutManager(gridLayoutManager);

        courseListAdapter = new CourseListAdapter(this);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(DensityUtil.dip2px(this,10)) ;
        course_recycler.addItemDecoration(spaceItemDecoration);
        course_recycler.setAdapter(courseListAdapter);
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> courseInfos) {
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> channelBeanList) {
        // Clears the earlier channels so that the indexes stay aligned with the tabs added below.
        channelBeanListRoot.clear();
        CourseChannelBean courseChannelBean = new CourseChannelBean();
        courseChannelBean.setChannelName(" \"分秒\" 课程");
        courseChannelBean.setChannelId(-1);
        // Inserts a synthetic tab with id -1 at the front of the caller's list, so it becomes tab
        // 0 and the real channels start at index 1.
        channelBeanList.add(0, courseChannelBean);
        for (int i = 0; i < channelBeanList.size(); i++) {
            CourseChannelBean channelBean = channelBeanList.get(i);
           // Skips the entry with this name; it gets no tab and is not kept in
           // channelBeanListRoot, which keeps tab positions and list indexes equal.
           if(!channelBean.getChannelName().equals("全部")){
               customTabLayout.addTabItem(channelBean.getChannelName(), false);
               channelBeanListRoot.add(channelBean);
           }
        }

        // At least one real channel is needed after the synthetic entry; with none, no tab is
        // preselected and no courses are loaded.
        if(channelBeanListRoot.size()>1){
            customTabLayout.getTabLayout().getTabAt(1).select();
            channedId=""+channelBeanListRoot.get(1).getChannelId();
            getCourseList(channedId,currentPage);
        }


    }

    /**
     * Both arguments are final because the callback uses them to tell whether its reply is still
     * wanted.
     */
    public void getCourseList(final String ChannelId, final int Page) {
        final String url ="https://api.example/api/mobile/GetCourseInfoList?";
        Map<String, String> map = new HashMap<>();
        //设置请求头参数，没有则无需
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> stringMap = new HashMap<>();
        //设置请求参数，没有则无需
        stringMap.put("ChannelId", ChannelId);
        stringMap.put("Page", "" + Page);
        // Asks for 10 rows per page; the same 10 is used below to decide whether more pages exist.
        stringMap.put("Rows", "10");
        // Sort fields and directions are matched by position: Sort desc, then CreateDate desc.
        stringMap.put("Sort", "Sort,CreateDate");
        stringMap.put("Order", "desc,desc");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(map).setUrl(url).addParams(stringMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // The guard is cleared before the stale check, so a discarded reply still allows
                // the next scroll-to-end load.
                if (Page > 1) {
                    loadingMore = false;
                }
                // 刷新或换频道之前请求的页不再使用
                if (Page > 1 && Page != currentPage || !ChannelId.equals(channedId)) return;
                // Any reply that passes the stale check ends a running refresh.
                if (courseSRL.isRefreshing()) {
                    courseSRL.setRefreshing(false);
                }
                //网络请求成功则使用以下方法获取返回字符串
                String result = info.getRetDetail();
                LogUtils.e("getCourseList", result);
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.optString("Type");

                // The server reports an expired login through the Type field, and the list is then
                // left unchanged.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(CloudLearnActivity.this);
                } else {
                    JSONObject joValue = jsonObject.getJSONObject("Data");
                    JSONArray jsonArray = joValue.getJSONArray("List");
                    List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                    // Page one goes to AddHeaderItem and later pages go to AddFooterItem; an empty
                    // later page also shows a toast that all data is loaded.
                    if (Page == 1) {
                        courseSRL.setRefreshing(false);
                        courseListAdapter.AddHeaderItem(courseInfos);
                    } else {
                        courseListAdapter.AddFooterItem(courseInfos);
                        if (courseInfos.size() == 0) {
                            // 2: 没有更多数据
                            courseListAdapter.changeMoreStatus(CourseListAdapter.NO_LOAD_MORE);
                            Toast.makeText(CloudLearnActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // 2: 没有更多数据, 不满一页时; 0: 还有下一页
                    courseListAdapter.changeMoreStatus(courseInfos.size() < 10 ? CourseListAdapter.NO_LOAD_MORE : CourseListAdapter.PULLUP_LOAD_MORE);
                    // The adapter count is passed minus one, so an adapter reporting one row
                    // counts as empty.
                    setEmptyNoData(course_recycler, courseNoDataRat, courseListAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (courseSRL.isRefreshing()) {
                    courseSRL.setRefreshing(false);
                }

                courseSRL.setRefreshing(false);
                // Only paged loads need the guard cleared and the page rolled back; a failure on
                // page one just stops the refresh.
                if (Page > 1) {
                    loadingMore = false;
                    // 失败的页下次上拉时重新请求
                    if (Page == currentPage) {
                        // Rolls back the page number so the next scroll-to-end requests the same
                        // page again; for example, if page 3 fails, currentPage returns to 2 and
                        // the next load asks for 3. A failure for a page that is no longer current
                        // leaves the counter alone.
                        currentPage -= 1;
                        courseListAdapter.changeMoreStatus(CourseListAdapter.NO_LOAD_MORE);
                    }
                }
                //网络请求失败则使用以下方法获取返回字符串
                String str = info.getRetDetail();
                // Shows the library's failure text to the user as it is.
                Toast.makeText(CloudLearnActivity.this,str,Toast.LENGTH_SHORT).show();

                setEmptyNoData(course_recycler, courseNoDataRat, courseListAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * A count of zero hides the list and shows the no-data view; any other count does the reverse.
     */
    public void setEmptyNoData(RecyclerView recyclerView, RelativeLayout noDataView, int count) {
            if (count == 0) {
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }

    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {

    }
}
