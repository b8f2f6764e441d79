/*
 * Lists the discussion comments for one training item, whose id comes from the starting intent,
 * and lets the user reply to a comment or open a screen to post a new one. getCommentList fetches
 * one page using the shared currentPage field. It attaches each comment's nested replies and then
 * passes the page to the adapter as a replacement for page one or as an addition for later pages.
 * Page one is loaded at startup, again on every resume and on pull-to-refresh. Scrolling to the
 * last row increments currentPage and fetches again. Replies typed in a popup are posted through
 * addDiscuss, and the adapter row is updated only after the server accepts them.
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

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.CommentItemAdapter;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.MessageInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;
import com.sytanix.baoying.widget.ComtPopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论信息
 */

public class CommentActivity extends BaseActivity {

    RecyclerView commentRv;
    LinearLayoutManager mLinearLayoutManager;
    private ImageView noDataIv;
    RelativeLayout commentRat,backRat;
    CommentItemAdapter commentItemAdapter;
    /**
     * Training id from the intent; it is sent as MainId in the list request and passed on to the
     * submit screen.
     */
    private String Trainingid;
    SwipeRefreshLayout commentSrlt;
/**
 * Page used by the next getCommentList call, read when the request is built; the success callback
 * also reads it to choose between replacing and appending.
 */
int currentPage=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initListener();
        loadDatas();
    }

    public void initPullRefresh() {
        commentSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the pull gesture rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage=1;
                        getCommentList(Trainingid);
                    }
                }, 500);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate and after returning from the submit screen, so the
        // list is reloaded from page one each time the screen comes back.
        currentPage=1;
        getCommentList(Trainingid);
    }

    private void initLoadMoreListener() {
        commentRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last adapter row visible and
                // no refresh is running; for example, with 11 rows and last visible position 10,
                // 10 + 1 == 11 passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == commentItemAdapter.getItemCount()
                        && !commentSrlt.isRefreshing()) {

                    // 0: 上拉加载更多
                    commentItemAdapter.changeMoreStatus(CommentItemAdapter.PULLUP_LOAD_MORE);
                    // Increments the page before the call because getCommentList reads currentPage
                    // rather than taking a page argument.
                    currentPage = currentPage + 1;
                    getCommentList(Trainingid);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        commentRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommentActivity.this, SubmitCommectActivity.class);
                intent.putExtra("TrainingId", ""+Trainingid);
                // Starts the submit screen with request code 0; onActivityResult only calls super,
                // and the reload comes from onResume.
                startActivityForResult(intent, 0);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A reply button on a row opens a text popup; the typed text is posted with the row's
        // message id and row position.
        commentItemAdapter.setClickCommect(new CommentItemAdapter.CommectBtnListener() {
            @Override
            public void clickCommect(final int position, final MessageInfo messageInfo) {
                ComtPopWindow.liveCommentEdit(CommentActivity.this, commentRv, new ComtPopWindow.LiveCommentResult() {
                    @Override
                    public void onResult(boolean confirmed, String comment) {
                        // The value of confirmed is not checked here, so onResult always leads to
                        // a post.
                        addDiscuss(messageInfo.getId() , comment , position);
                    }
                });
            }
        });
    }

    /**
     * 添加讨论评论回复
     */
    public void addDiscuss(int mainId, final String content, final int position){

        final String url = "https://api.example/api/mobile/AddDiscuss?";
        Map<String,String> stringMap = new HashMap<>();
        // The same message id is sent as both mainId and ParentId.
        stringMap.put("mainId", ""+mainId);
        stringMap.put("ParentId", ""+mainId);
        stringMap.put("Content", content);

        Map<String,String> map = new HashMap<>();
        //设置请求头参数，没有则无需
        map.put("ASPXAUTH",""+User.getInstance().getSign());

        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(stringMap).addHeads(map).setUrl(url).setRequestType(1).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                //网络请求失败则使用以下方法获取返回字符串
                String result = info.getRetDetail();
                showToast(result);
            }
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                //网络请求成功则使用以下方法获取返回字符串
                String result = info.getRetDetail();
                HttpResult httpResult = JsonUitl.stringToObject(result, HttpResult.class);
                LogUtils.e("----addDiscuss",result.toString());
                // Type 401 shows the logout dialog, Type 1 writes the reply into the row at
                // position, and any other type shows the server's message.
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(CommentActivity.this);
                } else if (httpResult.getType() == 1) {
                    commentItemAdapter.setItemCommect(position,content);
                } else {
                    ToastUtil.showToast(httpResult.getMessage());
                }
            }
        });
    }

    public void initViews() {
        // Reads the id as a string extra; if it is absent, the id is null and null is sent as
        // MainId.
        Trainingid = getIntent().getStringExtra("TrainingId");
        noDataIv=(ImageView)findViewById(R.id.comment_noDataIv);
        commentRv  = (RecyclerView) findViewById(R.id.commentRv);
        commentSrlt = (SwipeRefreshLayout) findViewById(R.id.commentSrlt);
        commentRat = (RelativeLayout) findViewById(R.id.commentRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);

        commentSrlt = (SwipeRefreshLayout) findViewById(R.id.commentSrlt);
        commentSrlt.setColorSchemeColors(Color.parseColor("#0276bc"));
        commentRv  = (RecyclerView) findViewById(R.id.commentRv);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentRv.setItemAnimator(new DefaultItemAnimator());
        commentRv.setLayoutManager(mLinearLayoutManager);
        // The adapter is built with the application context, not with the activity.
        commentItemAdapter = new CommentItemAdapter(getApplicationContext());
        commentRv.setAdapter(commentItemAdapter);
        // 2: 没有更多数据
        commentItemAdapter.changeMoreStatus(CommentItemAdapter.NO_LOAD_MORE);
        // Shows the spinner until the first list reply clears it.
        commentSrlt.setRefreshing(true);
    }

    public void loadDatas() {
        currentPage=1;
        getCommentList(Trainingid);
    }


    public void getCommentList(final String Trainingid) {
        final String url = "https://api.example/api/mobile/DiscussList?";
        Map<String,String> map = new HashMap<>();
        //设置请求头参数，没有则无需
        map.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> stringMap = new HashMap<>();
        stringMap.put("MainId",Trainingid);
        // The page number is taken from the field when the request is built, so the caller must
        // set currentPage first.
        stringMap.put("Page","" +currentPage);
        stringMap.put("Rows","10");
        stringMap.put("Order" ,"desc");
        OkHttpUtil.Builder().build(this).
                 doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (commentSrlt.isRefreshing()) {
                    commentSrlt.setRefreshing(false);
                }
                //网络请求成功则使用以下方法获取返回字符串
                String result = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(result);
                LogUtils.e("----getCommentList",result.toString());
                String type=jsonObject.optString("Type");
                if("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(CommentActivity.this);
                }else{
                    JSONObject joValue = jsonObject.getJSONObject("Data");
                    JSONArray jsonArray = joValue.getJSONArray("List");
                    // The top-level comments are parsed once for the list, then each item's own
                    // nested List array is parsed into its child replies. Index i matches in both
                    // because both come from the same jsonArray.
                    List<MessageInfo> messageInfos = JsonUitl.stringToList(jsonArray.toString(), MessageInfo.class);

                    for(int i=0 ; i< jsonArray.length() ; i++ ){
                        JSONArray jsonArrayChild = jsonArray.getJSONObject(i).getJSONArray("List");
                        List<MessageInfo> messageInfosChild = JsonUitl.stringToList(jsonArrayChild.toString(), MessageInfo.class);
                        messageInfos.get(i).setGetChildMsgList(messageInfosChild);
                    }

                    // This reads currentPage at reply time; page one goes to AddHeaderItem and
                    // later pages go to AddFooterItem, with a toast when a later page is empty.
                    if (currentPage == 1) {
                        commentSrlt.setRefreshing(false);
                        commentItemAdapter.AddHeaderItem(messageInfos);
                    } else {
                        commentItemAdapter.AddFooterItem(messageInfos);
                        if (messageInfos.size() == 0) {
                            commentItemAdapter.changeMoreStatus(CommentItemAdapter.NO_LOAD_MORE);
                            showToast("数据已加载完毕");
                        }
                    }
                    // The footer always ends as NO_LOAD_MORE here, whatever the page size; the
                    // scroll listener does not check this status before loading.
                    commentItemAdapter.changeMoreStatus(CommentItemAdapter.NO_LOAD_MORE);
                    // The adapter count minus one decides emptiness, so an adapter reporting one
                    // row shows the no-data image.
                    setEmptyNoData(commentRv,noDataIv, commentItemAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (commentSrlt.isRefreshing()) {
                    commentSrlt.setRefreshing(false);
                }
                commentSrlt.setRefreshing(false);
                //网络请求失败则使用以下方法获取返回字符串
                String str = info.getRetDetail();
                showToast(str);
                // Failure recomputes the empty state from what the adapter already holds, so rows
                // loaded earlier stay visible.
                setEmptyNoData(commentRv, noDataIv, commentItemAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Same visibility toggle as in the course screen, but the no-data view here is an ImageView.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataView, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }
}
