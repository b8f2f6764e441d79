/*
 * Shows a student ranking list, fetched once from the GetRankInfoList endpoint when the activity
 * is created. onCreateView inflates the layout once and reuses it, initViews labels the column
 * headers and attaches the adapter, and loadDatas posts the request. The success callback adds the
 * parsed rows to the adapter. Both callbacks then hide the list and show a no-data image when the
 * adapter holds no items.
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

public class StuRankFragment extends Fragment {

    /**
     * Inflated once and reused on later onCreateView calls.
     */
    private View view;
    RecyclerView studentRankRv;
    RankItemAdapter rankItemAdapter;
    private ImageView noDataIv;

    private TextView rank_stu;
    private TextView rank_srco;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view==null){
            view=inflater.inflate(R.layout.fragment_rank,container,false);
        }
        // Runs on every onCreateView, so each view creation attaches a new, empty adapter to the
        // reused view.
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }


    public void initViews() {
        rank_stu=(TextView) view.findViewById(R.id.rankstu);
        rank_srco=(TextView) view.findViewById(R.id.rank_scro);
        // Sets this fragment's column header labels on the shared rank layout.
        rank_stu.setText("学员");
        rank_srco.setText("学分");
        noDataIv=(ImageView)view.findViewById(R.id.Rank_noDataIv);
        studentRankRv =  (RecyclerView)view.findViewById(R.id.rankRv);
        studentRankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter=new RankItemAdapter(getActivity());
        studentRankRv.setAdapter(rankItemAdapter);
    }

    public void loadDatas() {
        getRankList();
    }


    /**
     * Posts the session sign in the ASPXAUTH header with RankType 1 and TotalCount 20. There is no
     * paging, so this one request fills the whole list.
     */
    public void getRankList(){
        String url="https://service.example/api/mobile/GetRankInfoList?";
        Map<String,String>heads=new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String,String>params=new HashMap<>();
        params.put("RankType","1");
        params.put("TotalCount","20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(),new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result=info.getRetDetail();
                LogUtils.e("getRankList", info.getRetDetail());
                JSONObject jsonObject=new JSONObject(result);
                String type=jsonObject.optString("Type");
                // A Type of "401" shows the logout dialog and leaves the list and the empty view
                // as they are.
                if ("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                }else{
                    // A missing Data or List makes the parse throw before the adapter is touched.
                    JSONArray jsonArray=jsonObject.getJSONObject("Data").getJSONArray("List");
                    List<RankInfo> rankInfos= JsonUitl.stringToList(jsonArray.toString(),RankInfo.class);
                    rankItemAdapter.AddHeaderItem(rankInfos);
                    // The full item count is checked here, with no footer subtracted, unlike the
                    // paged training list.
                    setEmptyNoData(studentRankRv,noDataIv,rankItemAdapter.getItemCount());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getRankList", info.getRetDetail());
                // On failure, the empty view reflects whatever the adapter already holds, so a
                // view that was never filled shows the no-data image.
                setEmptyNoData(studentRankRv,noDataIv,rankItemAdapter.getItemCount());
            }
        });
    }


    /**
     * A count of 0 hides the list and shows the no-data image; any other count does the reverse.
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
