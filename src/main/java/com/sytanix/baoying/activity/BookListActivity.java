/*
 * Shows a paged three-column grid of books from the server, with a sliding side menu that lists
 * book categories as a tree. Startup requests the category list and page 1 of all books. Choosing
 * a category, pulling to refresh or scrolling to the end each call getBookList, whose asynchronous
 * callbacks write into one shared adapter. The fields currentPage, bookTypeId and loadingMore are
 * shared by the scroll listener, the refresh listeners, the category callback and the response
 * handlers, and the handlers check them to drop out-of-date pages and roll back failed ones.
 * onCreate must run initViews and initSlidingmeau before initListener, which uses views that both
 * of them look up.
 */
package com.sytanix.baoying.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.adapter.BookItemAdapter;
import com.sytanix.baoying.bean.BookBean;
import com.sytanix.baoying.bean.BookInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.treeview.MyNodeViewFactory;
import com.sytanix.baoying.treeview.TreeNode;
import com.sytanix.baoying.treeview.TreeView;
import com.sytanix.baoying.treeview.TreeViewAdapter;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives category taps through onChannelClick, because parseData passes this activity to
 * TreeViewAdapter as its callback.
 */
public class BookListActivity extends BaseActivity implements ChnnelCallBack.TreeViewCallBack {
    ImageView backRat;
    ImageView searchBookRat;
    RecyclerView bookRv;
    BookItemAdapter bookItemAdapter;
    /**
     * Category filter sent with every book request. It starts as "-1", the same value loadDatas
     * sends, and is replaced by the tapped node's channel id.
     */
    private String bookTypeId = "-1";
    /**
     * 1-based number of the last page requested. Load-more increments it, refresh or a category
     * change resets it to 1, and a failed load-more decrements it so the same page is requested
     * again.
     */
    int currentPage = 1;
    /**
     * True while a page-2-or-later request is in flight, so repeated idle-at-bottom scroll events
     * do not stack requests. Either callback clears it for any page above 1.
     */
    private boolean loadingMore;
    SwipeRefreshLayout bookSrlt;
    private SlidingMenu mCourseLeftMenu;
    private ImageView courseFragment_mulu;
    TextView coursefragment_title;
    RecyclerView menu_rcyView;
    TreeView treeView;
    /**
     * Scratch references reused while parseData builds the tree; after it returns they hold only
     * the last nodes created.
     */
    private TreeNode treeNode, treeNode1, treeNode2;
    private SwipeRefreshLayout swipeRefreshlayout;
    private SwipeRefreshLayout course_leftSrlt;
    private ImageView noDataIv;                 //没有数据的占位imageview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_book_list);
        initViews();
        initSlidingmeau();
        initListener();
        loadDatas();
    }

    public void initViews() {
        courseFragment_mulu = (ImageView) findViewById(R.id.courseFragment_mulu);
        coursefragment_title = (TextView) findViewById(R.id.coursefragment_title);
        noDataIv = (ImageView) findViewById(R.id.booklist_nodataiv);

        bookRv = (RecyclerView) findViewById(R.id.bookRv);
        searchBookRat = (ImageView) findViewById(R.id.searchBookRat);
        backRat = (ImageView) findViewById(R.id.book);
        bookSrlt = (SwipeRefreshLayout) findViewById(R.id.bookSrlt);

        bookSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));

        // GridLayoutManager extends LinearLayoutManager, which is why onScrolled can cast the
        // manager and call findLastVisibleItemPosition.
        bookRv.setLayoutManager(new GridLayoutManager(this, 3));
        bookItemAdapter = new BookItemAdapter(this);
        bookRv.setAdapter(bookItemAdapter);

        // Posted rather than called directly, so the spinner is set after the layout is attached.
        // It stays on until a page-1 response or a failure clears it.
        bookSrlt.post(new Runnable() {
            @Override
            public void run() {
                bookSrlt.setRefreshing(true);
            }
        });

        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCourseLeftMenu.toggle();
            }
        });
    }

    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) findViewById(R.id.course_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        menu_rcyView = (RecyclerView) findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
    }

    private void initLoadMoreListener() {
        bookRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the adapter's last position visible. For
                // example, with 21 adapter rows and lastVisibleItem 20, 20 + 1 == 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == bookItemAdapter.getItemCount()) {
                    // Skipped during a pull-to-refresh or another load-more, so at most one
                    // next-page request is pending. The adapter's more-status is not checked, so
                    // reaching the end after NO_LOAD_MORE still requests the next page.
                    if (!bookSrlt.isRefreshing() && !loadingMore) {
                        bookItemAdapter.changeMoreStatus(BookItemAdapter.PULLUP_LOAD_MORE);
                        loadingMore = true;
                        // Incremented before the request, so the response can compare its own page
                        // against currentPage.
                        currentPage++;
                        try {
                            getBookList(currentPage, bookTypeId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();  //获取最后一个可见的item位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void loadDatas() {
        // The category tree and the first page are requested in parallel. Their callbacks update
        // separate views and may arrive in either order.
        getBookChannelList();
        try {
            getBookList(currentPage, "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getBookList(final int page, String bookTypeId) throws JSONException {

        String url = UrlConfigs.GET_BOOK_LIST;
        Map<String, String> map = new HashMap<String, String>();
        // The User singleton's sign is sent as the ASPXAUTH header. Concatenating with "" turns a
        // null sign into the text "null" rather than throwing.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Keyword", "");
        jsonObject.put("bookTypeId", bookTypeId);
        // This page size of 20 must match the 20 used below to decide whether more pages exist.
        jsonObject.put("Rows", "20");
        jsonObject.put("page", page + "");

        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        okHttpUtil.doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParamJson(jsonObject.toString()).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // A reply for page 2 or later always clears the load-more guard, but is ignored if
                // currentPage has moved meanwhile. For example, loading page 3 and then refreshing
                // sets currentPage to 1, so the late page-3 reply (3 != 1) is dropped. Page-1
                // replies are never dropped this way.
                if (page > 1) {
                    loadingMore = false;
                    if (page != currentPage) {
                        return;
                    }
                }
                if (bookSrlt.isRefreshing()) {
                    bookSrlt.setRefreshing(false);
                }
                String result = info.getRetDetail();
                Log.e("111111111", result.toString());
                LogUtils.e("getBookList", result);
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.optString("Type");
                // A "401" Type shows the logged-out dialog and leaves the list unchanged.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(BookListActivity.this);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                    List<BookInfo> bookLists = JsonUitl.stringToList(jsonArray.toString(), BookInfo.class);
                    // Page 1 goes through AddHeaderItem and later pages through AddFooterItem. An
                    // empty later page also shows a toast saying all data is loaded.
                    if (page == 1) {
                        bookSrlt.setRefreshing(false);
                        bookItemAdapter.AddHeaderItem(bookLists);
                    } else {
                        bookItemAdapter.AddFooterItem(bookLists);
                        if (bookLists.size() == 0) {
                            bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
                            showToast("数据已加载完毕");
                        }
                    }
                    // The final more-status comes from the batch size and overrides any status set
                    // above. A full batch of 20 keeps load-more available, while 12 or 0 marks
                    // that no further page exists.
                    bookItemAdapter.changeMoreStatus(bookLists.size() < 20 ? BookItemAdapter.NO_LOAD_MORE : BookItemAdapter.PULLUP_LOAD_MORE);
                    // The adapter count minus one is taken as the number of books, so an adapter
                    // holding a single row hides the grid and shows the placeholder.
                    setEmptyNoData(bookRv, noDataIv, bookItemAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

                if (bookSrlt.isRefreshing()) {
                    bookSrlt.setRefreshing(false);
                }
                // Only a failed load-more that is still current is rolled back. For example, if
                // page 2 fails while currentPage is 2, it returns to 1, so the next scroll to the
                // end requests page 2 again.
                if (page > 1) {
                    loadingMore = false;
                    if (page == currentPage) {
                        currentPage--;
                        bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
                    }
                }
                LogUtils.e("getBookList", info.getRetDetail());
                showToast(info.getRetDetail());
                setEmptyNoData(bookRv, noDataIv, bookItemAdapter.getItemCount() - 1);
            }
        });

    }

    /**
     * Posts with no headers or parameters to get the flat category list. A successful non-"401"
     * reply rebuilds the side-menu tree; that reply and a failure both stop the menu's spinner,
     * but a "401" reply leaves it running.
     */
    public void getBookChannelList() {
        String url = UrlConfigs.GetBookSort;
        Map<String, String> map = new HashMap<String, String>();

        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        okHttpUtil.doPostAsync(HttpInfo.Builder().setUrl(url).addParams(map).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (course_leftSrlt.isRefreshing()) {
                    course_leftSrlt.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String result = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(result);
                LogUtils.e("getBookChannelList", result + "");
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(BookListActivity.this);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    List<BookBean> list = JsonUitl.stringToList(jsonArray.toString(), BookBean.class);
                    if (list != null) {
                        parseData(list);
                    }
                    if (course_leftSrlt.isRefreshing()) {
                        course_leftSrlt.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Builds at most three levels: parentId 0 nodes, their children and their grandchildren, each
     * found by scanning the whole list. Given A(id 1, parent 0), B(id 5, parent 1), C(id 9, parent
     * 5) and D(id 12, parent 9), the menu shows A > B > C and omits D. An entry whose parent is
     * not on those levels never appears.
     */
    private void parseData(List<BookBean> list) {
        TreeNode root = TreeNode.root();
        for (int i = 0; i < list.size(); i++) {
            BookBean cinfo = list.get(i);
            if (cinfo.getParentId() == 0) {
                treeNode = new TreeNode(new String(cinfo.getBookTypeName()));
                treeNode.setChannelId(cinfo.getBookTypeId());
                treeNode.setLevel(0);
                for (int j = 0; j < list.size(); j++) {
                    int channel_id = cinfo.getBookTypeId();
                    BookBean cinfo1 = list.get(j);
                    if (cinfo1.getParentId() == channel_id) {
                        treeNode1 = new TreeNode(new String(cinfo1.getBookTypeName()));
                        treeNode1.setChannelId(cinfo1.getBookTypeId());
                        treeNode1.setLevel(1);
                        for (int k = 0; k < list.size(); k++) {
                            int channel_id2 = cinfo1.getBookTypeId();
                            BookBean cinfo2 = list.get(k);
                            if (cinfo2.getParentId() == channel_id2) {
                                treeNode2 = new TreeNode(new String(cinfo2.getBookTypeName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(cinfo2.getBookTypeId());
                                treeNode1.addChild(treeNode2);
                            }
                        }
                        treeNode.addChild(treeNode1);
                    }
                }
                root.addChild(treeNode);
            }
        }

        final MyNodeViewFactory nodeViewFactory = new MyNodeViewFactory();
        // Each call creates a new TreeView and adapter, so refreshing the menu replaces the
        // previous tree entirely.
        treeView = new TreeView(root, this, nodeViewFactory);

        // Disabling motion-event splitting sends a gesture to one row only, so two rows cannot be
        // tapped at once.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(this));
        TreeViewAdapter treeViewAdapter = new TreeViewAdapter(this, root, nodeViewFactory, this);
        treeViewAdapter.setTreeView(treeView);
        menu_rcyView.setAdapter(treeViewAdapter);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBookRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookListActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "bookList");
                startActivity(intent);
            }
        });
    }

    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then requests page 1 of the current category. The spinner stays on
                // until that response clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        try {
                            getBookList(currentPage, bookTypeId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });

        // Refreshing the side menu reloads only the category tree, not the book list.
        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBookChannelList();
            }
        });
    }

    /**
     * A size of 0 hides the list and shows the placeholder; any other value, including a negative
     * one, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int size) {
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onChannelClick(TreeNode treeNode) {
        if (treeNode != null) {
            bookTypeId = treeNode.getChannelId() + "";
            currentPage = 1;
            try {
                getBookList(currentPage, bookTypeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            coursefragment_title.setText(treeNode.getValue().toString());
            if (!treeNode.hasChild()) {
                mCourseLeftMenu.toggle();
                bookSrlt.setRefreshing(true);
            }
        }

    }
}
