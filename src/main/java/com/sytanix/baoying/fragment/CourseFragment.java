/*
 * Shows a paged list of courses for one channel, with a sliding left menu that holds a channel
 * tree and a horizontal strip of top-level channels. onActivityCreated sets up views, the menu and
 * listeners, then asks the presenter for the channel list and fetches page 1 for the empty channel
 * id. The presenter answers through responseCourseChannelList, which rebuilds both the tree and
 * the strip. Picking a channel in the strip or the tree, pulling to refresh and scrolling to the
 * bottom all call getCourseList, and they share mCurrentChannelID and currentPage with it. After
 * each reply the no-data image is swapped in or out from the adapter's item count.
 */
package com.sytanix.baoying.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.sytanix.baoying.adapter.CourseHerFragmentAdapter;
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

/**
 * Acts as the presenter's callback, handed over when the presenter is created, and as the tree's
 * click callback, handed to TreeViewAdapter in parseData.
 */
public class CourseFragment extends Fragment implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {

    private View view;
    private SlidingMenu mCourseLeftMenu;
    private RecyclerView course_recycleview;
    private CourseFragmentAdapter mCourseFragmentAdapter;
    private CoursePresenter mCoursepresent;
    private SwipeRefreshLayout swipeRefreshlayout;
    private SwipeRefreshLayout course_leftSrlt;
    private List<CourseChannelBean> mCourseChannelList;
    RecyclerView menu_rcyView;
    private TreeViewAdapter adapter;
    private TreeView treeView;
    /**
     * One-based page last requested for the course list. It is reset to 1 on a channel change or a
     * refresh, raised by load-more, and lowered by one when that page fails.
     */
    private int currentPage = 1;
    /**
     * Stays empty until a channel is picked, and initData sends it unchanged as ChannelId.
     */
    private String mCurrentChannelID = "";
    private TextView coursefragment_title;
    ImageView courseFragment_mulu;
    ImageView courseFragment_search;
    RecyclerView course_recy_horizontal;
    ViewPager viewPager;
    /**
     * Holds only the top-level channels, those with parentId 0. The strip adapter is built on this
     * same list, so it is cleared and refilled in place and never replaced.
     */
    private List<CourseChannelBean> courseChannelBeen = new ArrayList<>();
    private CourseHerFragmentAdapter courseHerFragmentAdapter;
    /**
     * Scratch nodes reused by parseData's nested loops while it builds each level of the tree.
     */
    private TreeNode treeNode,treeNode1,treeNode2;
    public SetViewListener setViewListener;
    private ImageView back;
    int frameLayoutHeight;
    private List<String> titles = new ArrayList<>();
    List<Fragment> fragments = new ArrayList<>();
    private static final String TAG = CourseFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and then kept. When the view is created again, it is
        // first removed from its old parent, because a view that still has a parent cannot be
        // attached to another one. The presenter is also created only on the first pass.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course, null);
            mCoursepresent = new CoursePresenter(this, getActivity());
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initView creates the course adapter and initSlidingmeau finds
        // course_leftSrlt, and the listeners and initData use both.
        initView();
        initSlidingmeau();
        initListener();
        initData();
    }

    private void initView() {
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // This field is declared further down, beside getCourseList, which passes it to
        // setEmptyNoData.
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        coursefragment_title = (TextView) view.findViewById(R.id.coursefragment_title);
        courseFragment_mulu = (ImageView) view.findViewById(R.id.courseFragment_mulu);
        courseFragment_search = (ImageView) view.findViewById(R.id.courseFragment_search);
        course_recycleview = (RecyclerView) view.findViewById(R.id.courseFragment_rcyView);
        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.courseFragment_fresh);//SwipeRefreshLayout
        swipeRefreshlayout.setColorSchemeColors(Color.parseColor("#0276bc"));
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCourseFragmentAdapter = new CourseFragmentAdapter(getActivity());
        // The list starts with its footer in the no-load-more state until a scroll asks for the
        // next page.
        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
        course_recycleview.setAdapter(mCourseFragmentAdapter);
        course_recy_horizontal = (RecyclerView) view.findViewById(R.id.course_recy_horizontal);
        course_recy_horizontal.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        course_recy_horizontal.setLayoutManager(linearLayoutManager);
        courseHerFragmentAdapter = new CourseHerFragmentAdapter(getActivity(), courseChannelBeen);
        course_recy_horizontal.setAdapter(courseHerFragmentAdapter);


        // Posted so the spinner is set after the layout has run, and it stays on while the first
        // page loads.
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });

        // A strip click works like a tree click: it stores the channel, goes back to page 1, loads
        // it and shows the channel name as the title.
        courseHerFragmentAdapter.setHomeItemClickListener(new CourseHerFragmentAdapter.HomeItemClickListener() {
            @Override
            public void setHomeItemClick(CourseChannelBean bean) {
                mCurrentChannelID = "" + bean.getChannelId();
                currentPage = 1;
                getCourseList("" + bean.getChannelId(), currentPage);
                coursefragment_title.setText(bean.getChannelName());
                swipeRefreshlayout.setRefreshing(true);
            }
        });
    }

    private void initSlidingmeau() {
        // The menu content is inflated by setMenu, so menu_rcyView and course_leftSrlt can only be
        // found after that call.
        mCourseLeftMenu = (SlidingMenu) view.findViewById(R.id.course_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        //阴影图像的引用
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        menu_rcyView = (RecyclerView) view.findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) view.findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
    }

    public void initPullRefresh() {
        // A pull on the course list waits 500 ms and then reloads page 1 of the current channel.
        // Page 1's reply always clears the spinner.
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getCourseList(mCurrentChannelID, currentPage);
                    }
                }, 500);
            }
        });

        // A pull on the menu asks for the whole channel list again with parent id "0". The reply
        // rebuilds the tree and stops this spinner.
        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCoursepresent.getCourseChannelList("0");
            }
        });
    }

    /**
     * onScrolled records the last visible position, and a stop at the end asks for the next page.
     * With 11 items, for example, position 10 gives 10 + 1 == 11 and triggers a load. The
     * isRefreshing check keeps a load-more from starting while a page-1 reload is running.
     */
    private void initLoadMoreListener() {
        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount()) {
                    if (!swipeRefreshlayout.isRefreshing()) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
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


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // clickId is set by the adapter. When it is non-empty, the presenter fetches that course's
        // detail, and onCourseDetail then updates the row.
        if (!"".equals(mCourseFragmentAdapter.clickId)) {
            mCoursepresent.GetCourseDetail(mCourseFragmentAdapter.clickId);
        }
    }

    private void initListener() {
        initLoadMoreListener();
        initPullRefresh();
        //目录
        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCourseLeftMenu.toggle();
            }
        });
        //搜索
        courseFragment_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "CourseFragment");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The adapter gets the presenter before any data arrives. The channel request and the
        // page-1 course request then run at the same time.
        mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
        mCourseChannelList = new ArrayList<>();
        mCoursepresent.getCourseChannelList("0");
        getCourseList(mCurrentChannelID, currentPage);
    }


    //获取所有频道列表 数据
    @Override
    public void responseCourseChannelList(List<CourseChannelBean> channelList) {
        // Stops the menu spinner, rebuilds the tree from the full list and refills the strip with
        // only the entries whose parentId is 0. A null list leaves both unchanged.
        if (course_leftSrlt.isRefreshing()) {
            course_leftSrlt.setRefreshing(false);
        }
        if (channelList != null) {
            parseData(channelList);
            courseChannelBeen.clear();
            for (CourseChannelBean bean : channelList) {
                if (bean.getParentId() == 0) {
                    courseChannelBeen.add(bean);
                }
            }
            courseHerFragmentAdapter.notifyDataSetChanged();
        }
    }

    //获取频道内的课程数据
    @Override
    public void responseCourseInfoList(List<CourseInfo> courseInfoList) {
        // Only logs the size; the course rows themselves come from getCourseList.
        if (courseInfoList != null) {
            LogUtils.e("responseCourseInfoList", courseInfoList.size() + "");
        }

    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo != null) {
            // Updates just the row at the adapter's clickposition, passing courseInfo as the
            // change payload.
            mCourseFragmentAdapter.notifyItemChanged(mCourseFragmentAdapter.clickposition, courseInfo);
            LogUtils.e("courseFragment", "notifyItemChanged" + mCourseFragmentAdapter.clickposition);
        }
    }

    @Override
    public void onChannelClick(TreeNode bean) {
        // Stores the node's channel, reloads page 1, selects the strip item whose name matches the
        // node's value and sets the title. Only leaf nodes close the menu and start the spinner;
        // nodes with children leave the menu open.
        if (bean != null) {
            LogUtils.e("onChannelClick", bean.getValue() + "--" + bean.getChildren());
            mCurrentChannelID = "" + bean.getChannelId();
            currentPage = 1;
            getCourseList(mCurrentChannelID, currentPage);
            courseHerFragmentAdapter.setIndexSelect(bean.getValue().toString());
            coursefragment_title.setText(bean.getValue().toString());
            if (!bean.hasChild()) {
                mCourseLeftMenu.toggle();
                swipeRefreshlayout.setRefreshing(true);
            }
        }
    }

    //对数据进行操作
    private void parseData(List<CourseChannelBean> channelList) {
        //添加数据到树
        TreeNode root = TreeNode.root();
        // Builds at most three levels. Roots have parentId 0, level 1 holds children of a root's
        // channelId, and level 2 holds children of a level-1 id; deeper entries are dropped. Each
        // level rescans the whole list, so list order does not matter. For example, A(id 1, parent
        // 0), B(id 5, parent 1) and C(id 9, parent 5) give A > B > C.
        for (int i = 0; i < channelList.size(); i++) {
            final CourseChannelBean putongTreeList = channelList.get(i);

            if (putongTreeList.getParentId() == 0) {
                treeNode = new TreeNode(new String(putongTreeList.getChannelName()));
                treeNode.setChannelId(putongTreeList.getChannelId());
                treeNode.setLevel(0);

                for (int j = 0; j < channelList.size(); j++) {
                    CourseChannelBean putongTreeList1 = channelList.get(j);
                    if (putongTreeList1.getParentId() == putongTreeList.getChannelId()) {

                        treeNode1 = new TreeNode(new String(putongTreeList1.getChannelName()));
                        treeNode1.setChannelId(putongTreeList1.getChannelId());
                        treeNode1.setLevel(1);

                        for (int k = 0; k < channelList.size(); k++) {
                            CourseChannelBean putongTreeList2 = channelList.get(k);
                            if (putongTreeList2.getParentId() == putongTreeList1.getChannelId()) {

                                treeNode2 = new TreeNode(new String(putongTreeList2.getChannelName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(putongTreeList2.getChannelId());
                                treeNode1.addChild(treeNode2);
                            }
                        }
                        treeNode.addChild(treeNode1);
                    }
                }
                root.addChild(treeNode);

                Log.e("root", treeNode.getValue().toString());
            }
        }
        MyNodeViewFactory myNodeViewFactory = new MyNodeViewFactory();
        // Each call makes a new TreeView and TreeViewAdapter over the new root, replacing the
        // menu's earlier ones.
        treeView = new TreeView(root, getActivity(), myNodeViewFactory);
        // Turning off splitting keeps two fingers from sending touches to two tree rows at once.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TreeViewAdapter(getActivity(), root, myNodeViewFactory, this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);
    }


    /**
     * POSTs ChannelId, Page and 10 rows, sorted by Sort and then CreateDate, both descending. The
     * user's sign goes in the ASPXAUTH header. Page is final so the callback can compare it with
     * the current currentPage.
     */
    public void getCourseList(String ChannelId, final int Page) {
        String url = "https://learning.example/api/mobile/GetCourseInfoList?";
        Map<String, String> heads = new HashMap<>();
        //token
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", ChannelId);
        params.put("Page", "" + Page);
        params.put("Rows", "10");
        params.put("Sort", "Sort,CreateDate");
        params.put("Order", "desc,desc");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(heads).setUrl(url).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // A page asked before a refresh or a channel change is dropped.
                if (Page > 1 && Page != currentPage) {
                    return;
                }
                //判断刷新加载
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("getCourseList", retDetail);

                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                // A Type of "401" shows the login-out dialog and leaves the list as it is.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                } else {
                    // getJSONObject and getJSONArray throw JSONException when Data or List is
                    // missing, so nothing further runs for that reply.
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                    List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                    // Page 1 goes to AddHeaderItem and later pages to AddFooterItem. An empty
                    // later page sets the footer to no-load-more and shows an all-loaded toast.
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
                    // The footer is put back to no-load-more after every good reply, so the next
                    // scroll to the end shows the load-more state again.
                    mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                    // One is taken off the item count, so the no-data image shows when the adapter
                    // reports exactly one item.
                    setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // When a load-more page fails and is still the current one, the page is stepped
                // back so the next scroll asks for it again. For example, if page 3 fails,
                // currentPage goes back to 2 and the next load asks for 3.
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                swipeRefreshlayout.setRefreshing(false);
                if (Page > 1 && Page == currentPage) {
                    currentPage = Page - 1;
                    mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                }
                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }
        });
    }

    ImageView noDataIv;

    //空数据监听
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int itemSize) {
        // Shows the list when itemSize is non-zero, and shows the image in its place when itemSize
        // is 0.
        if (itemSize == 0) {//为空数据 显示NoData
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            //不为空数据
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a height to whoever registers it through setViewHeightListener.
     */
    public interface SetViewListener {
        void setViewHeight(int height);
    }

    public void setViewHeightListener(SetViewListener setViewListener) {
        this.setViewListener = setViewListener;
    }
}
