package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.SignData;

import java.util.ArrayList;
import java.util.List;

/** A class's sign history, one day a row, with the load-more footer as the last row. */
public class SignDetailItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private final LayoutInflater mInflater;
    private final List<SignData> mDatas = new ArrayList<>();
    private int mLoadMoreStatus = 0;

    public SignDetailItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void AddHeaderItem(List<SignData> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<SignData> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** 0 "上拉加载更多...", 1 "正加载更多...", 2 no footer. */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.layout_sign_item : R.layout.load_more_footview_layout;
        return new RecyclerView.ViewHolder(mInflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            SignItemAdapter.bind(holder.itemView, mDatas.get(position), true);
        } else {
            holder.itemView.findViewById(R.id.loadLayout).setVisibility(mLoadMoreStatus == 2 ? View.GONE : View.VISIBLE);
            ((TextView) holder.itemView.findViewById(R.id.tvLoadText)).setText(mLoadMoreStatus == 1 ? "正加载更多..." : "上拉加载更多...");
        }
    }
}
