/*
 * Loads notices page by page into NoticeItemAdapter. load(1) fills or refreshes the list, and
 * scrolling down to the last item asks for the page after the last one that returned rows. The
 * loading flag keeps the scroll listener from sending a second request while one is out, and page
 * only moves on when a page comes back with notices. The footer state set after each reply tells
 * the adapter whether more may follow.
 */
package com.sytanix.baoying.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.NoticeItemAdapter;
import com.sytanix.baoying.bean.Notice;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 通知公告: the notices, newest first, ten a page; the next page loads at the end of the list. */
public class NoticeListActivity extends BaseActivity {
    /**
     * Page size sent as Rows; a reply shorter than this is taken as the last page.
     */
    private static final int ROWS = 10;
    private NoticeItemAdapter adapter;
    private SwipeRefreshLayout refresh;
    /**
     * Last page that returned notices; the next scroll asks for page + 1.
     */
    private int page = 1;
    /**
     * True from sending a request until its reply or failure arrives.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ((TextView) findViewById(R.id.titie)).setText(R.string.home_notice_list);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh = (SwipeRefreshLayout) findViewById(R.id.homeListSrl);
        RecyclerView list = (RecyclerView) findViewById(R.id.homeListRv);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        adapter = new NoticeItemAdapter(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only when scrolling down (dy > 0) shows the last adapter item and no
                // request is out.
                if (dy > 0 && !loading && manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    adapter.changeMoreStatus(NoticeItemAdapter.LOADING_MORE);
                    load(page + 1);
                }
            }
        });
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        load(1);
    }

    private void load(final int requested) {
        // Set before the request so scroll events that come before the reply do not send another.
        loading = true;
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Page", requested + "");
        params.put("Rows", ROWS + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetNoticeInfoList?")
                .addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                loading = false;
                refresh.setRefreshing(false);
                JSONObject job = new JSONObject(info.getRetDetail());
                // A lapsed login shows the dialog; the flags are already reset, but the list and
                // footer stay as they were.
                if ("401".equals(job.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(NoticeListActivity.this);
                    return;
                }
                List<Notice> notices = JsonUitl.stringToList(job.getJSONObject("Data").getJSONArray("List").toString(), Notice.class);
                // Page 1 goes through AddHeaderItem, for both the first load and pull-to-refresh;
                // later pages are appended with AddFooterItem.
                if (requested == 1) {
                    adapter.AddHeaderItem(notices);
                } else if (notices.isEmpty()) {
                    showToast("数据已加载完毕");
                } else {
                    adapter.AddFooterItem(notices);
                }
                // An empty page leaves page where it was, so the next scroll asks for the same
                // number again.
                if (!notices.isEmpty()) page = requested;
                // For example, a page of 7 notices sets NO_LOAD_MORE, while a full page of 10 lets
                // the footer offer more.
                adapter.changeMoreStatus(notices.size() < ROWS ? NoticeItemAdapter.NO_LOAD_MORE : NoticeItemAdapter.PULLUP_LOAD_MORE);
            }

            @Override
            public void onFailure(HttpInfo info) {
                loading = false;
                refresh.setRefreshing(false);
                // A failure resets the footer to pull-up so another scroll can retry; page is
                // unchanged.
                adapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                showToast(info.getRetDetail());
            }
        });
    }
}
