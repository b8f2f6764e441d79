/*
 * Shows a paged list of articles for one channel, with a left sliding menu that holds a
 * three-level channel tree. onCreate builds the views, creates the presenter, sets up the menu and
 * listeners, then loadDatas asks the presenter for channels and, 500 ms later, fetches page 1 for
 * channel "-1". The channel list arrives in responseInformationChannelList, and parseData turns it
 * into TreeNodes bound to the left RecyclerView. A leaf click comes back through onChannelClick,
 * which switches the channel and reloads from page 1. Pull-to-refresh, scroll-to-load-more and the
 * network callbacks share currentPage, loadingMore and mCurrentChannelID, and a late response for
 * a page that is no longer current is dropped.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.sytanix.baoying.adapter.InfoItemAdapter;
import com.sytanix.baoying.bean.ArticleInfo;
import com.sytanix.baoying.bean.InformaticaChannelBean;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.present.InformationPresenter;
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
import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements ChnnelCallBack.InformationCallBack, ChnnelCallBack.TreeViewCallBack {

    /**
     * Next page to request: load-more raises it, pull-to-refresh and a channel click reset it to
     * 1, and a failed load-more for the current page lowers it back by one.
     */
    private int currentPage=1;
    /**
     * Set when a scroll starts loading the next page and cleared by either callback for pages
     * above 1, so a second page request cannot start while one is in flight.
     */
    private boolean loadingMore;
    ImageView noDataIv;
    RecyclerView infoRv;
    RelativeLayout backRat,searchRat;
    SwipeRefreshLayout infoSrlt;
    LinearLayoutManager mLinearLayoutManager;
    InfoItemAdapter infoItemAdapter;
    private InformationPresenter informationPresenter;
    private RecyclerView left_rlv;

    private SlidingMenu mLeftMenu;
    private TextView info_title;
    private TreeView treeView;
    private TreeViewAdapter adapter;
    private ImageButton info_mulu;
    SwipeRefreshLayout info_leftSrlt;

    private TreeNode treeNode,treeNode1,treeNode2;
    /**
     * Channel id sent before any tree leaf is chosen; it is kept as a String because it goes
     * straight into the request parameters.
     */
    private String mCurrentChannelID="-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_info);
        initViews();
        // The presenter must exist before loadDatas, and initSlidingmeau2 must run before the
        // channel response arrives, because that response uses info_leftSrlt and left_rlv.
        informationPresenter=new InformationPresenter(InformationActivity.this,this);

        initSlidingmeau2();//侧拉
        initListener();
        loadDatas();
    }

    /**
     * 侧拉初始化
     */
    private void initSlidingmeau2() {

        mLeftMenu = (SlidingMenu) findViewById(R.id.info_slidingmenulayout);

        mLeftMenu.setMode(SlidingMenu.LEFT);
        // Swiping over the content does not open the menu; in this class it changes state only
        // through toggle() in onChannelClick.
        mLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mLeftMenu.setShadowDrawable(R.drawable.shadow);
        mLeftMenu.setMenu(R.layout.info_leftmenu);

        left_rlv = (RecyclerView) findViewById(R.id.info_leftrcyView);
        info_mulu = (ImageButton) findViewById(R.id.info_mulu);
        // The menu button is hidden, so the layout gives no visible button for the tree.
        info_mulu.setVisibility(View.GONE);

        info_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.info_leftSrlt);
        info_leftSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));



    }
    /**
     * Builds a separate SlidingMenu in code, opened by a full-screen swipe, with a behind offset
     * and a 0.35 fade, and uses the same left-menu layout.
     */
    private void initSlidingmeau(){
        SlidingMenu menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        // 设置触摸屏幕的模式
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);

        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);

        // SLIDING_CONTENT wraps the activity's content view, so the whole content slides aside to
        // show the menu.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // 为侧滑菜单设置布局
        menu.setMenu(R.layout.info_leftmenu);


    }

    public void initViews() {
        noDataIv=(ImageView) findViewById(R.id.noDataIv);
        info_title= (TextView) findViewById(R.id.info_title);
        backRat=(RelativeLayout) findViewById(R.id.backRat);
        searchRat=(RelativeLayout) findViewById(R.id.searchRat);
        infoSrlt=(SwipeRefreshLayout) findViewById(R.id.infoSrlt);
        infoRv=(RecyclerView) findViewById(R.id.infoRv);

        infoSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
        mLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        infoRv.setItemAnimator(new DefaultItemAnimator());
        infoRv.setLayoutManager(mLinearLayoutManager);
        infoItemAdapter=new InfoItemAdapter(getApplicationContext());
        infoRv.setAdapter(infoItemAdapter);
        // The list starts in the no-load-more footer state until the first page decides whether
        // more pages may follow.
        infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);



        //自动刷新
        infoSrlt.post(new Runnable() {
            @Override
            public void run() {
                infoSrlt.setRefreshing(true);
            }
        });
    }
    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationActivity.this.finish();
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(InformationActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE","information");
                startActivity(intent);
            }
        });
    }

    public void initPullRefresh() {
        infoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms, resets to page 1 and refetches the current channel; because it
                // runs after the delay, it also wipes out any currentPage change made in the
                // meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage=1;
                        getArticleInfoList(currentPage,mCurrentChannelID);
                    }
                },500);

            }
        });
    }
    private void initLoadMoreListener() {
        infoRv.setOnScrollListener(new RecyclerView.OnScrollListener() {


            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page only when scrolling stops on the adapter's last row, no
                // refresh is running and no page is already loading. Example: 10 articles plus one
                // extra row gives getItemCount() 11, and lastVisibleItem 10 meets 10 + 1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == infoItemAdapter.getItemCount() && !infoSrlt.isRefreshing() && !loadingMore) {
                    infoItemAdapter.changeMoreStatus(InfoItemAdapter.PULLUP_LOAD_MORE);
                    loadingMore = true;
                    // The field is raised before the request; the callback compares its own page
                    // number against this field to spot stale replies.
                    currentPage++;
                    getArticleInfoList(currentPage,mCurrentChannelID);
                }


            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Updated on every scroll step so the idle check above uses the latest position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * The channel list is requested at once, and the first article page 500 ms later.
     */
    public void loadDatas() {
        informationPresenter.getInformationChannelList();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //加载第多少页，频道的id
                getArticleInfoList(currentPage,mCurrentChannelID);
            }
        },500);
    }

    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> list) {
        // Stops the left menu's spinner whether or not a list came back.
        if (info_leftSrlt.isRefreshing()){
            info_leftSrlt.setRefreshing(false);
        }
        // A null list leaves the channel tree unbuilt.
        if (list!=null){
           parseData(list);
        }
    }

    @Override
    public void responseInformationList(List<ArticleInfo> ArticleInfos) {

    }

    /**
     * 获取指定频道的文章列表
     * @param currentPage
     * @param mCurrentChannelID
     */
    public void getArticleInfoList(final int currentPage, String mCurrentChannelID){

        String url= "https://study.example/api/mobile/GetArticleInfoList?";
        Map<String, String> map=new HashMap<>();
        // The session sign from login goes in the ASPXAUTH header; string concatenation turns a
        // null sign into "null" instead of throwing.
        map.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String, String> params=new HashMap<>();
        params.put("CategoryId",mCurrentChannelID);
        params.put("page",currentPage+"");
        // Page size 10; the same number is the threshold for "no more pages" in onSuccess.
        params.put("Rows","10");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url)
                        .addHeads(map)
                        .addParams(params)
                        .build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // For later pages, loadingMore is cleared first, then the reply is dropped
                        // if the field has moved on. Example: page 3 is requested, the user pulls
                        // to refresh and the field becomes 1, so the page-3 reply is ignored.
                        if (currentPage>1){
                            loadingMore=false;
                            if (currentPage!=InformationActivity.this.currentPage){
                                return;
                            }
                        }
                        if (infoSrlt.isRefreshing()){
                            infoSrlt.setRefreshing(false);
                        }
                        String result=info.getRetDetail();
                        LogUtils.e("GET_ARTICLE_LIST",result);
                        JSONObject jsonObject=new JSONObject(result);
                        String type= jsonObject.optString("Type");
                        // A Type of "401" only shows the logout dialog and leaves the list
                        // untouched.
                        if ("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(InformationActivity.this);
                        }else {
                            JSONObject data = jsonObject.getJSONObject("Data");
                            final JSONArray jsonArray = data.getJSONArray("List");
                            final List<ArticleInfo> articleInfos = JsonUitl.stringToList(jsonArray.toString(), ArticleInfo.class);
                            // Page 1 results go through AddHeaderItem, while later pages are
                            // appended with AddFooterItem.
                            if (currentPage==1){
                                infoSrlt.setRefreshing(false);
                                infoItemAdapter.AddHeaderItem(articleInfos);
                            }else {
                                infoItemAdapter.AddFooterItem(articleInfos);
                                if (articleInfos.size()==0){
                                    infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                    showToast("数据已加载完毕");
                                }
                            }
                            // Fewer than 10 rows ends paging. Example: 7 rows gives NO_LOAD_MORE,
                            // and 10 rows keeps PULLUP_LOAD_MORE.
                            infoItemAdapter.changeMoreStatus(articleInfos.size()<10?InfoItemAdapter.NO_LOAD_MORE:InfoItemAdapter.PULLUP_LOAD_MORE);
                            // One is subtracted from the adapter count, so an adapter holding a
                            // single row counts as no data and shows the empty image.
                            setEmptyNoData(infoRv, noDataIv, infoItemAdapter.getItemCount() - 1);

                        }
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (infoSrlt.isRefreshing()){
                            infoSrlt.setRefreshing(false);
                        }
                        // If the failed page is still the current one, the page number is rolled
                        // back so the next scroll asks for it again. Example: page 4 fails,
                        // currentPage goes back to 3, and the next scroll raises it to 4 again.
                        if (currentPage>1){
                            loadingMore=false;
                            if (currentPage==InformationActivity.this.currentPage){
                                InformationActivity.this.currentPage--;
                                infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                            }
                        }
                        showToast(info.getRetDetail());
                        setEmptyNoData(infoRv, noDataIv, infoItemAdapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * Only a count of exactly 0 hides the list and shows the image; any other value, negative
     * included, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noData, int currentNum) {
        if (currentNum == 0) {
            recyclerView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChannelClick(TreeNode node) {
        // Only leaf nodes select a channel; nodes with children are ignored here.
        if (node!=null&&!node.hasChild()){
            LogUtils.e("onChannelClick",node.getValue()+"--"+node.getChildren());
            mCurrentChannelID=node.getChannelId()+"";
            currentPage=1;
            getArticleInfoList(currentPage,mCurrentChannelID);
            // toggle() flips the menu's state; the click came from inside the open menu, so this
            // closes it.
            mLeftMenu.toggle();
            info_title.setText(node.getValue().toString());
            // The spinner is shown by hand here, since the fetch above starts without the pull
            // gesture; onSuccess or onFailure turns it off.
            infoSrlt.setRefreshing(true);

        }
    }

    /**
     * Builds the tree by full scans of the flat list: nodes with parentId 0 become level 0, then
     * every node whose parent is that id becomes level 1, then their children become level 2.
     * Example: ids 1(parent 0), 5(parent 1) and 9(parent 5) give root→1→5→9, while a node whose
     * parent is 9 is never attached. Children keep list order, and the work grows with the cube of
     * the list size.
     */
    private void parseData(List<InformaticaChannelBean> list) {


        TreeNode treeNode_root = TreeNode.root();
        for (int i = 0; i <list.size() ; i++) {
            InformaticaChannelBean bean=list.get(i);
            if (bean.getParentId()==0){
                // treeNode, treeNode1 and treeNode2 are reused as scratch fields; each one ends up
                // holding the last node built.
                treeNode= new TreeNode(new String(bean.getName()));
                treeNode.setChannelId(bean.getId());
                treeNode.setLevel(0);
                for (int j = 0; j <list.size() ; j++) {
                    int id=bean.getId();
                    InformaticaChannelBean bean1 = list.get(j);
                    if (bean1.getParentId()==id){
                        treeNode1= new TreeNode(new String(bean1.getName()));
                        treeNode1.setChannelId(bean1.getId());
                        treeNode1.setLevel(1);
                        for (int k = 0; k <list.size() ; k++) {
                            int _id=bean1.getId();
                            InformaticaChannelBean bean2 = list.get(k);
                            if (bean2.getParentId()==_id){
                                treeNode2 = new TreeNode(new String(bean2.getName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(bean2.getId());
                                treeNode1.addChild(treeNode2);
                            }
                        }
                        treeNode.addChild(treeNode1);
                    }
                }
                treeNode_root.addChild(treeNode);
                Log.e("root",treeNode.getValue().toString());
            }
        }
        MyNodeViewFactory factory=new MyNodeViewFactory();
        // The same factory and root go to both the TreeView and the adapter, and this activity is
        // passed to the adapter as its callback so leaf clicks can reach onChannelClick.
        treeView=new TreeView(treeNode_root, this,factory);
        // Turns off split touch dispatch, so one touch stream reaches only one row of the tree at
        // a time.
        left_rlv.setMotionEventSplittingEnabled(false);
        left_rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TreeViewAdapter(InformationActivity.this, treeNode_root, factory,this);
        adapter.setTreeView(treeView);
        left_rlv.setAdapter(adapter);
    }
}
