/*
 * Fetches a ranking list from the server and shows it in a RecyclerView, or an image in its place
 * when there are no rows. onCreateView inflates the layout once and binds the widgets through
 * initViews. onActivityCreated then starts the request through loadDatas and getRankList. The
 * request's callback writes into the adapter, RecyclerView and image that initViews set up, so
 * initViews must run before loadDatas. A Type of "401" in the response opens the logout dialog
 * instead of filling the list.
 */
package com.sytanix.baoying.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRankFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated only while it is null and the same
     * view tree is returned afterwards.
     */
    private View view;
    RankItemAdapter rankItemAdapter;
    private TextView rank_stu,rank_srco;
    private ImageView noDataIv;
    RecyclerView rankRv;
     public GroupRankFragment() {

     }
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         if (view == null) {
             view=inflater.inflate(R.layout.fragment_rank,container,false);
         }
         initViews();
         return view;
     }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }

    public void initViews(){
        // Rebinding runs on every onCreateView, even when the cached view is reused.
        rank_stu = (TextView) view.findViewById(R.id.rankstu);
        rank_srco = (TextView) view.findViewById(R.id.rank_scro);
        rank_stu.setText("单位");

        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);

         rankRv=(RecyclerView)view.findViewById(R.id.rankRv);
         rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
         // Created here because getRankList's callbacks call into this adapter.
         rankItemAdapter=new RankItemAdapter(getActivity());
         rankRv.setAdapter(rankItemAdapter);
    }
    public void loadDatas(){
      getRankList();
    }


    public void getRankList(){
        final String url="https://learning.example/api/mobile/GetRankInfoList?";
        Map<String,String> heads=new HashMap<String,String>();
        // String concatenation turns a null sign into the text "null" instead of throwing.
        heads.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params=new HashMap<String,String>();
        // Asks for rank type 3, limited to 20 entries.
        params.put("RankType","3");
        params.put("TotalCount","20");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result=info.getRetDetail();
                JSONObject jsonObject=new JSONObject(result);
                String type=jsonObject.optString("Type");

                // In the "401" branch neither the adapter nor the empty-state image is touched.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                }else{
                    // getJSONObject and getJSONArray throw when "Data" or "List" is missing, and
                    // onSuccess lets that exception propagate.
                    JSONObject object=jsonObject.getJSONObject("Data");
                    JSONArray jsonArray=object.getJSONArray("List");
                    List<RankInfo> rankInfos= JsonUitl.stringToList(jsonArray.toString(),RankInfo.class);
                    Log.e("getRankList",rankInfos.size()+"===");
                    rankItemAdapter.AddHeaderItem(rankInfos);

                    // Uses the adapter's count after the new rows are added, so a zero count shows
                    // the image.
                    setEmptyNoData(rankRv,noDataIv,rankItemAdapter.getItemCount());

                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("getRankList",info.getRetDetail());
                // A failed request keeps whatever the adapter already holds, so the first failure
                // with no rows shows the image.
                setEmptyNoData(rankRv,noDataIv,rankItemAdapter.getItemCount());
            }
        });
    }

    /**
     * Only a count of exactly 0 hides the list; any other value, including a negative one, shows
     * the list and hides the image.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView iv, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }
}
