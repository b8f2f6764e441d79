/*
 * Shows the user's courses in a pull-to-refresh list, ten per page from GET_MY_COURSE. load(1)
 * runs on resume, on pull-down and on a segment change, while reaching the last row while idle
 * asks for currentPage + 1. The listeners and the request callback share two fields: isFinish, the
 * selected segment index sent as Finish, and currentPage, which moves forward only when a page
 * arrives.
 */
package com.sytanix.baoying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.R;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.activity.SearchActivity;
import com.sytanix.baoying.adapter.CourseItemAdapter;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The my-courses tab: the list MyCourseActivity shows (same layout, request and adapter), reloaded
 * from page 1 each time the tab comes back.
 */
public class MyCourseFragment extends Fragment {
    private SwipeRefreshLayout myCourseSrlt;
    private RecyclerView courseRv;
    private ImageView noDataIv;
    private CourseItemAdapter courseItemAdapter;
    /**
     * Last page received successfully; a scroll to the end asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Index of the selected segment, sent as the Finish parameter; 0 until the user picks another
     * segment.
     */
    private int isFinish = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mycourse, container, false);
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        myCourseSrlt = (SwipeRefreshLayout) view.findViewById(R.id.myCourseSrlt);
        courseRv = (RecyclerView) view.findViewById(R.id.courseRv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        courseRv.setLayoutManager(layoutManager);
        courseItemAdapter = new CourseItemAdapter(getActivity());
        courseRv.setAdapter(courseItemAdapter);
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        courseRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The adapter holds one row besides the courses (see showEmpty), so with 10
                // courses it has 11 rows, and last visible position 10 triggers page 2. Nothing
                // loads while a page-1 refresh is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !myCourseSrlt.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() + 1 == courseItemAdapter.getItemCount()) {
                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.PULLUP_LOAD_MORE);
                    load(currentPage + 1);
                }
            }
        });
        ((SegmentControlView) view.findViewById(R.id.segmentControlView)).setOnSegmentChangedListener(
                new SegmentControlView.OnSegmentChangedListener() {
                    @Override
                    public void onSegmentChanged(int newSelectedIndex) {
                        // The segment index itself is the Finish value, and the list restarts from
                        // page 1.
                        isFinish = newSelectedIndex;
                        load(1);
                    }
                });
        view.findViewById(R.id.mycourse_searchRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "CourseFragment");
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also gives the first load, since onResume follows onCreateView.
        load(1);
    }

    /** The request of MyCourseActivity.getMyCourseRequest: one page of 10 of the chosen segment. */
    private void load(final int page) {
        // The spinner shows only for page 1; later pages rely on the adapter's load-more row.
        myCourseSrlt.setRefreshing(page == 1);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Finish", "" + isFinish);
        params.put("page", "" + page);
        params.put("pageCount", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                .setUrl(UrlConfigs.GET_MY_COURSE)
                .addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The reply can arrive after the fragment is detached; then getActivity is null
                // and no view is touched.
                if (getActivity() == null) {
                    return;
                }
                myCourseSrlt.setRefreshing(false);
                JSONObject json = new JSONObject(info.getRetDetail());
                // Type "401" opens the logout dialog and leaves the list as it is.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                List<CourseInfo> list = JsonUitl.stringToList(
                        json.getJSONObject("Data").getJSONArray("List").toString(), CourseInfo.class);
                // Set only on success, so after a failed page the next scroll asks for the same
                // page again.
                currentPage = page;
                if (page == 1) {
                    // Page 1 goes through AddHeaderItem and later pages through AddFooterItem.
                    courseItemAdapter.AddHeaderItem(list);
                } else {
                    courseItemAdapter.AddFooterItem(list);
                    if (list.isEmpty()) {
                        // An empty later page shows a toast saying all data has been loaded.
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                // Resets the load-more row after every successful page.
                courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                // A count of 1 means only the extra row is left, so the empty image replaces the
                // list.
                showEmpty(courseItemAdapter.getItemCount() - 1 == 0);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (getActivity() == null) {
                    return;
                }
                myCourseSrlt.setRefreshing(false);
                // Shows the failure text; currentPage is left unchanged.
                ToastUtil.showToast(info.getRetDetail());
                showEmpty(courseItemAdapter.getItemCount() - 1 == 0);
            }
        });
    }

    private void showEmpty(boolean empty) {
        courseRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        noDataIv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
