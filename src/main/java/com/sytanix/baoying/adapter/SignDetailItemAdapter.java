package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.SignData;

/** A class's sign history, one day a row, with the load-more footer as the last row. */
public class SignDetailItemAdapter extends LoadMoreAdapter<SignData> {

    public SignDetailItemAdapter(Context context) {
        super(context, R.layout.layout_sign_item);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, SignData data) {
        SignItemAdapter.bind(holder.itemView, data, true);
    }
}
