/*
 * Shows a paged course list with pull-to-refresh and scroll-to-end loading, next to a left sliding
 * menu that holds a channel tree of up to three levels. onCreateView inflates once and creates a
 * CoursePresenter with this fragment as its callback. onActivityCreated then binds views, the menu
 * and listeners, and calls initData. initData asks the presenter for the channel list and requests
 * page 1. currentPage and mCurrentChannelID are shared by refresh, load-more, channel clicks and
 * the getCourseList callbacks, which drop stale pages and roll back the page number on failure.
 * Presenter results return through responseCourseChannelList, which builds the tree in parseData,
 * and through onCourseDetail, which redraws the clicked row.
 */
package com.sytanix.baoying.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.SearchActivity;
import com.sytanix.baoying.adapter.CourseFragmentAdapter;
import com.sytanix.baoying.bean.CourseChannelBean;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.present.CoursePresenter;
import com.sytanix.baoying.treeview.MyNodeViewFactory;
import com.sytanix.baoying.treeview.TreeNode;
import com.sytanix.baoying.treeview.TreeView;
import com.sytanix.baoying.treeview.TreeViewAdapter;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalcurriculumFragment extends Fragment implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {
    private View view;
    private CoursePresenter mCoursepresent;
    RecyclerView menu_rcyView;
    private List<CourseChannelBean> mCourseChannelList;
    /*fragment 显示内容*/
    private RecyclerView course_recycleview;
    private CourseFragmentAdapter mCourseFragmentAdapter;
    private SwipeRefreshLayout swipeRefreshlayout,course_leftSrlt;
    private TreeNode treeNode, treeNode1, treeNode2;

    /**
     * Starts at 1. Refresh and leaf-channel clicks reset it to 1, load-more raises it before
     * requesting, and a failure of the newest page lowers it again.
     */
    private int currentPage = 1;
    /**
     * Stays empty until a leaf channel is clicked in the menu.
     */
    private String mCurrentChannelID = "";
    ImageView courseFragment_mulu, courseFragment_search;
    private SlidingMenu mCourseLeftMenu;
    ImageView noDataIv;
    private static final String TAG = LocalcurriculumFragment.class.getSimpleName();
    private RelativeLayout course_recy;
    private TextView coursefragment_title;
    private ImageView back;
    private TreeView treeView;
    private TreeViewAdapter adapter;
    int frameLayoutHeight;
    public SetViewListener setViewListener;//回调

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and returned again on later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course, null);
        }
        // A new presenter is made on every onCreateView, always with this fragment as the receiver
        // of its callbacks.
        mCoursepresent = new CoursePresenter(this,getActivity());
        return view;


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: initListener needs the refresh layouts and RecyclerViews found by
        // initView and initSlidingmeau, and initData needs the adapter from initView.
        super.onActivityCreated(savedInstanceState);
        initView();
        initSlidingmeau();
        initListener();
        initData();
    }

    private void initView() {
        back = (ImageView) view.findViewById(R.id.back);
        course_recy = (RelativeLayout) view.findViewById(R.id.course_recy);
        course_recy.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        coursefragment_title = (TextView) view.findViewById(R.id.coursefragment_title);
        coursefragment_title.setText("本土课程");
        courseFragment_mulu = (ImageView) view.findViewById(R.id.courseFragment_mulu);
        courseFragment_mulu.setVisibility(View.GONE);
        courseFragment_search = (ImageView) view.findViewById(R.id.courseFragment_search);
        courseFragment_search.setVisibility(View.GONE);
        course_recycleview = (RecyclerView) view.findViewById(R.id.courseFragment_rcyView);
        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.courseFragment_fresh);
        swipeRefreshlayout.setColorSchemeColors(Color.parseColor("#0276bc"));
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));

        mCourseFragmentAdapter = new CourseFragmentAdapter(getActivity());
        // The adapter starts in the no-more state, and the scroll listener switches it to
        // PULLUP_LOAD_MORE only when the end is reached.
        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
        course_recycleview.setAdapter(mCourseFragmentAdapter);

        // Posted to the view's queue instead of being called directly, so the spinner is set once
        // the view is attached; the getCourseList callbacks turn it off.
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });

    }

    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) view.findViewById(R.id.course_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        // menu_rcyView and course_leftSrlt are looked up only after setMenu has installed the menu
        // layout.
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        menu_rcyView = (RecyclerView) view.findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) view.findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));


    }

    public void initPullRefresh() {
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then reloads from page 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getCourseList(mCurrentChannelID, currentPage);
                    }
                }, 500);
            }
        });

        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the channels; responseCourseChannelList stops this spinner whether or
                // not a list comes back.
                mCoursepresent.getCourseChannelList("0");
            }
        });
    }

    private void initLoadMoreListener() {
        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled, so that onScrollStateChanged can check it when scrolling
            // stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the final position visible: with 11 items and
                // last visible position 10, 10 + 1 == 11 triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount()) {
                    // Skipped during a pull refresh, so a page-1 reload and a next-page request do
                    // not run together.
                    if (!swipeRefreshlayout.isRefreshing()) {// SwipeRefreshLayout错误的处理
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
                        // Raised before the request; onFailure lowers it again if this page fails
                        // while still current.
                        currentPage++;
                        getCourseList(mCurrentChannelID, currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /*隐藏时收回菜单，显示时刷新点击过的课程*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding closes an open menu. Showing calls onResume directly so the clicked course is
        // refreshed.
        if (hidden) {
            if (mCourseLeftMenu.isMenuShowing()) {
                mCourseLeftMenu.toggle();
            }
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty clickId means no course has been clicked yet. Otherwise the presenter fetches
        // that course, and the answer arrives in onCourseDetail.
        if (!"".equals(mCourseFragmentAdapter.clickId)) {
            mCoursepresent.GetCourseDetail(mCourseFragmentAdapter.clickId);
        }
    }

    private void initListener() {
        initLoadMoreListener();
        initPullRefresh();
        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCourseLeftMenu.toggle();
            }
        });
        courseFragment_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "CourseFragment");
                startActivity(intent);
            }
        });
    }

    /*初始化数据*/
    private void initData() {
        mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
        mCourseChannelList = new ArrayList<>();
        // Channel list and first page are requested together; their results arrive independently
        // through different callbacks.
        mCoursepresent.getCourseChannelList("0");
        getCourseList(mCurrentChannelID, currentPage);
    }

    /*课程频道的回调*/
    @Override
    public void responseCourseChannelList(List<CourseChannelBean> channelBeenList) {
        // The spinner is stopped before the null check, so a null result still ends the refresh.
        if (course_leftSrlt.isRefreshing()) {
            course_leftSrlt.setRefreshing(false);
        }
        if (channelBeenList != null) {
            parseData(channelBeenList);
        }
    }

    /*课程的列表*/
    @Override
    public void responseCourseInfoList(List<CourseInfo> courseInfoList) {
        // The list is only logged here; the visible list is filled by getCourseList.
        if (courseInfoList != null) {
            LogUtils.e("responseCourseInfoList", "" + courseInfoList.size());

        }
    }

    /*课程详情的回调，刷新点击的条目*/
    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo != null) {
            // Passes the fetched course as the change payload for the row at the stored click
            // position.
            mCourseFragmentAdapter.notifyItemChanged(mCourseFragmentAdapter.clickposition, courseInfo);

            LogUtils.e("courseFragment", "notifyItemChanged" + mCourseFragmentAdapter.clickposition);
        }
    }

    /*点击频道的回调 获取频道的id  并请求网络数据 刷新列表*/
    @Override
    public void onChannelClick(TreeNode treeNode) {
        // Only leaf nodes are acted on here; nodes with children are ignored by this method.
        if (treeNode != null && !treeNode.hasChild()) {
            LogUtils.e("onChannelClick", treeNode.getValue() + "--" + treeNode.getChildren());
            mCurrentChannelID = treeNode.getChannelId() + "";
            // Restarting at page 1 also makes any pending response for a higher page stale, so
            // getCourseList's callback drops it.
            currentPage = 1;
            getCourseList(mCurrentChannelID, currentPage);
            mCourseLeftMenu.toggle();
            coursefragment_title.setText(treeNode.getValue().toString());
        }

    }

    /**
     * Builds the tree with a full scan of the list at each level. Each channel with ParentId 0
     * becomes a level-0 node, channels whose parent is that node become level 1, and their
     * children become level 2. For example, A (id 5, parent 0), B (id 7, parent 5) and C (id 9,
     * parent 7) nest as A > B > C, while a channel with parent 9 is left out. Nodes keep the order
     * of the input list.
     */
    private void parseData(List<CourseChannelBean> channelList) {
        TreeNode treeNodeRoot = TreeNode.root();
        for (int i = 0; i < channelList.size(); i++) {
            CourseChannelBean courseChannelInfo = channelList.get(i);
            if (courseChannelInfo.getParentId() == 0) {
                treeNode = new TreeNode(new String(courseChannelInfo.getChannelName()));
                treeNode.setChannelId(courseChannelInfo.getChannelId());
                treeNode.setLevel(0);

                for (int j = 0; j < channelList.size(); j++) {
                    CourseChannelBean subChannelBean = channelList.get(j);
                    if (subChannelBean.getParentId() == courseChannelInfo.getChannelId()) {
                        treeNode1 = new TreeNode(new String(subChannelBean.getChannelName()));
                        treeNode1.setChannelId(subChannelBean.getChannelId());
                        treeNode1.setLevel(1);
                        for (int k = 0; k < channelList.size(); k++) {
                            CourseChannelBean subChannelBean1 = channelList.get(k);
                            if (subChannelBean1.getParentId() == subChannelBean.getChannelId()) {
                                treeNode2 = new TreeNode(new String(subChannelBean1.getChannelName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(subChannelBean1.getChannelId());
                                treeNode1.addChild(treeNode2);
                            }
                        }
                        treeNode.addChild(treeNode1);
                    }
                }
                treeNodeRoot.addChild(treeNode);
                Log.e("root", treeNode.getValue().toString());
            }
        }
        MyNodeViewFactory treeNodeFactory = new MyNodeViewFactory();
        // Every call makes a new TreeView and adapter, so a menu refresh replaces the whole tree.
        treeView = new TreeView(treeNodeRoot, getActivity(), treeNodeFactory);
        // Turns off touch splitting, so one gesture cannot reach two menu rows at the same time.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment itself is passed in; it is the type that implements onChannelClick.
        adapter = new TreeViewAdapter(getActivity(), treeNodeRoot, treeNodeFactory, this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);

    }

    /**
     * Requests 10 rows per page, sorted by Sort and then CreateDate, both descending. Page is
     * final so the callbacks can compare it with the currentPage value at the time the response
     * arrives.
     */
    public void getCourseList(String ChannelId, final int Page) {
        String url = "https://learning.example/api/mobile/GetCourseInfoList?";
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap();
        params.put("ChannelId", "260");
        params.put("Page", "" + Page);
        params.put("Rows", "10");
        params.put("Sort", "Sort,CreateDate");
        params.put("Order", "desc,desc");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(heads).setUrl(url).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // A page asked before a refresh or a channel change is dropped.
                if (Page > 1 && Page != currentPage) {
                    // Suppose page 3 is requested and a pull refresh then sets currentPage to 1:
                    // the page-3 response has 3 != 1 and is ignored. Page-1 responses are never
                    // dropped.
                    return;
                }
                // Every response that is not dropped clears the pull-refresh spinner.
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }

                String reslutString = info.getRetDetail();
                LogUtils.e("getCourseList", reslutString);
                JSONObject jsonObject = new JSONObject(reslutString);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                } else {
                    JSONObject object = jsonObject.getJSONObject("Data");
                    JSONArray jsonArray = object.getJSONArray("List");
                    List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                    // Page 1 goes to AddHeaderItem and later pages go to AddFooterItem. An empty
                    // later page also shows the all-loaded toast.
                    if (Page == 1) {
                        swipeRefreshlayout.setRefreshing(false);
                        mCourseFragmentAdapter.AddHeaderItem(courseInfos);

                    } else {
                        mCourseFragmentAdapter.AddFooterItem(courseInfos);
                        if (courseInfos.size() == 0) {
                            mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                            Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs after every non-401 response, ending the PULLUP_LOAD_MORE state set by
                    // the scroll listener.
                    mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                    // Passes the adapter count minus one, so an adapter that reports a single item
                    // counts as empty and shows the image.
                    setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                swipeRefreshlayout.setRefreshing(false);
                // The page number is lowered only if the failed page is still the newest one. For
                // example, a failure of page 3 sets currentPage back to 2, so the next scroll to
                // the end asks for page 3 again. A failed page 1 leaves the number alone.
                if (Page > 1 && Page == currentPage) {
                    currentPage = Page - 1;
                    mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                }
                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }
        });
    }

    //没有数据的时候
    public void setEmptyNoData(RecyclerView rv, ImageView iv, int size) {
        // Only a size of exactly 0 shows the image; any other value, including -1, shows the list.
        if (size == 0) {
            rv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);

        }
    }

    public void setViewHeightListener(SetViewListener setViewListener) {
        this.setViewListener = setViewListener;
    }

    /**
     * Lets a host register through setViewHeightListener to receive an int height.
     */
    public interface SetViewListener {
        void setViewHeight(int frameLayoutHeight);
    }
}
