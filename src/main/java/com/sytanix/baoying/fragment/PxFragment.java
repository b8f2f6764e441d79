/*
 * Shows a paged list of training classes in a RecyclerView, fetched from the GetTrainingClass
 * endpoint ten rows at a time. A Pxevent from the bus sets the type and join-status filter and
 * reloads page 1. The host PxActivity's refresh callback also reloads page 1 with the current
 * filter, and scrolling to the end loads the next page. currentPage is the shared cursor:
 * load-more advances it before a request, and a failed later page steps it back. After every
 * response the list is hidden and a no-data image is shown when no rows remain besides the
 * load-more footer.
 */
package com.sytanix.baoying.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.PxActivity;
import com.sytanix.baoying.adapter.PxItemAdapter;
import com.sytanix.baoying.bean.PxbInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.event.Pxevent;
import com.sytanix.baoying.event.Screenevent;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxFragment extends Fragment {

    /**
     * Host activity, cast in initViews. initListrener needs it to register the refresh callback,
     * so initViews must run first.
     */
    PxActivity pxActivity;
    RecyclerView pxRv;
    /**
     * Class type filter from the latest Pxevent. It stays 0 until one arrives, and refresh and
     * load-more reuse it.
     */
    int typeId;
    /**
     * Page cursor starting at 1. Events and refresh reset it to 1, load-more advances it, and it
     * steps back when a later page fails.
     */
    private int  currentPage=1;
    /**
     * Join-status filter from the latest Pxevent. It is null until one arrives.
     */
    String joinStatus;
    PxItemAdapter pxItemAdapter;
    private View view;
    ImageView noDataIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, but initViews still runs each time
        // and attaches a fresh adapter to it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_px, container, false);
        }
        initViews();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListrener();
        // Registration is paired with the unregister in onDestroyView, so events are only received
        // while the view exists.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each Pxevent: it stores the new filter and reloads from page 1.
     */
    public void onEventMainThread(Pxevent event) {
        typeId = event.getTypeId();
        currentPage=1;
        joinStatus=event.getStatus();
        getPxList(currentPage,joinStatus);
    }


    public void onEventMainThread(Screenevent event) {
        // Only events whose type is "PxActivity" toggle the adapter's screen flag. getType() must
        // not be null here.
        if (event.getType().equals("PxActivity")) {
            pxItemAdapter.setIsShowScreen(event.isShow());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    public void initViews() {
        noDataIv=(ImageView)view.findViewById(R.id.px_noDataIv);
        pxActivity = (PxActivity) getActivity();
        pxRv = (RecyclerView) view.findViewById(R.id.pxRv);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pxRv.setItemAnimator(new DefaultItemAnimator());
        pxRv.setLayoutManager(mLinearLayoutManager);
        pxItemAdapter = new PxItemAdapter(getActivity());
        pxRv.setAdapter(pxItemAdapter);
        // The list starts out of the load-more state until a next-page request begins.
        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
    }

    public void initListrener() {
        // Pull-to-refresh from the host reloads page 1 with the current typeId and joinStatus. The
        // position argument is only logged.
        pxActivity.setPxRefresh(new PxActivity.PxRefreshListener() {
            @Override
            public void onPxRefresh(int position) {
                Log.e("======================",""+position);
                currentPage=1;
                getPxList(currentPage,joinStatus);
            }
        });

        initLoadMoreListener();
    }

    private void initLoadMoreListener() {
        pxRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem, lastDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops, the last adapter item is visible
                // and the last scroll step moved more than 5 pixels toward the end. Example: with
                // 11 items and last visible position 10, 10 + 1 == 11, so the next page is
                // requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == pxItemAdapter.getItemCount() && lastDy > 5) {
                    pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                    currentPage++;
                    getPxList(currentPage,joinStatus);
                }

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the latest scroll delta and last visible position so
                // onScrollStateChanged can check them when scrolling stops.
                lastDy = dy;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * Posts one page request with the session sign in the ASPXAUTH header, plus the stored typeId,
     * the given join status, the page number and 10 rows. The callbacks update the adapter and the
     * empty view.
     */
    public void getPxList(final int page, String JoinStatus) {
        String url = "https://service.example/api/mobile/GetTrainingClass?";
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String, String> params = new HashMap<>();
        params.put("TypeId", "" + typeId);
        params.put("JoinStatus",JoinStatus);
        params.put("Page", "" + page);
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(),new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(result);
                LogUtils.e("getPxList", result);
                String type = jsonObject.optString("Type");
                // A Type of "401" shows the logout dialog and leaves the list unchanged.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                } else {
                    // Data.List must be present; otherwise getJSONObject or getJSONArray throws,
                    // and neither the list nor the empty view is updated.
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                    List<PxbInfo> pxbInfos = JsonUitl.stringToList(jsonArray.toString(), PxbInfo.class);
                    // Page 1 goes through AddHeaderItem and later pages through AddFooterItem. An
                    // empty later page also shows the end-of-data toast.
                    if (page == 1) {
                        pxItemAdapter.AddHeaderItem(pxbInfos);
                    } else {
                        pxItemAdapter.AddFooterItem(pxbInfos);
                        if (pxbInfos.size() == 0) {
                            pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                            Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every successful response ends the load-more state, whether or not more
                    // pages remain.
                    pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                    // item count minus the load-more footer
                    setEmptyNoData(pxRv,noDataIv,pxItemAdapter.getItemCount()-1);
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("getPxList", info.getRetDetail());
                // A failed later page steps the cursor back so the next load-more asks for the
                // same page again. If page 3 fails, currentPage is left at 2 and the next scroll
                // requests page 3. A failed page 1 leaves the cursor unchanged.
                if (page > 1) {
                    currentPage = page - 1;
                    pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                }
                setEmptyNoData(pxRv,noDataIv,pxItemAdapter.getItemCount()-1);
            }
        });
    }

    /**
     * A count of 0 hides the list and shows the no-data image; any other count shows the list and
     * hides the image.
     */
    public void setEmptyNoData(RecyclerView recyclerView,ImageView imageView,int count){
        if (count == 0){
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }


}
