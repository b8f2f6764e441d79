/*
 * Shows a ranking of courses by play count. The header columns are relabelled, and one POST after
 * the activity is created fills the list. A reply with Type "401" shows the login-out dialog.
 * Otherwise Data.List is parsed into RankInfo items and given to the adapter. After a reply,
 * success or failure, the no-data image takes the list's place when the adapter is empty.
 */
package com.sytanix.baoying.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.RankItemAdapter;
import com.sytanix.baoying.bean.RankInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseRankFragment extends Fragment {
    private View view;
    RecyclerView rankRv;
    RankItemAdapter rankItemAdapter;
    private TextView rank_stu;
    private TextView rank_srco;

    public CourseRankFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, with attachToRoot false. initViews still runs on every
        // onCreateView, looking the views up again and setting a new adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads once the activity exists, because the request callback uses getActivity for the
        // 401 dialog.
        loadDatas();
    }


    public void initViews() {
        rank_stu = (TextView) view.findViewById(R.id.rankstu);
        rank_srco = (TextView) view.findViewById(R.id.rank_scro);
        rank_stu.setText("课程");
        rank_srco.setText("播放次数");
        rankRv = (RecyclerView) view.findViewById(R.id.rankRv);
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter = new RankItemAdapter(getActivity());
        rankRv.setAdapter(rankItemAdapter);
    }

    public void loadDatas() {
        getRankList();
    }

    public void getRankList() {
        // POSTs the rank request with the user's sign in the ASPXAUTH header.
        String url = "https://learning.example/api/mobile/GetRankInfoList?";
        Map<String, String> heads = new HashMap<>();
        //token
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();

        //排行类型 2：课程排行；记录数 20
        params.put("RankType", "2");
        params.put("TotalCount", "20");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                } else {
                    // getJSONObject and getJSONArray throw JSONException when Data or List is
                    // missing, and then the adapter and the empty state are left as they are.
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                    List<RankInfo> rankInfos = JsonUitl.stringToList(jsonArray
                            .toString(), RankInfo.class);
                    LogUtils.e("getRankList", rankInfos.size() + "===");
                    rankItemAdapter.AddHeaderItem(rankInfos);
                    // The full item count is passed, so the image shows only when the adapter
                    // holds no rows.
                    setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure only logs the reply and updates the empty state; rows already shown
                // stay.
                LogUtils.e("getRankList", info.getRetDetail());
                setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
            }
        });
    }

    private ImageView noDataIv;

    //空数据监听
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int itemSize) {
        // Hides the list and shows the image when itemSize is 0, and does the reverse otherwise.
        if (itemSize == 0) {//为空数据 显示NoData
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            //不为空数据
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

}
