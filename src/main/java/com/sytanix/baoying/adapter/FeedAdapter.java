/*
 * Grid adapter listing feedback types as plain TextViews, one per type name. It keeps a single
 * selected index, and the selected cell is drawn in different background and text colors. A new
 * list clears the selection.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.baoying.bean.CommentTypeBean;

import java.util.List;

/** The feedback types in a grid; the chosen one is highlighted. */
public class FeedAdapter extends BaseAdapter {
    private List<CommentTypeBean> list;
    private final Context context;
    /**
     * -1 means nothing is selected; it matches no position.
     */
    private int selected = -1;

    public FeedAdapter(List<CommentTypeBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void chageFeedAdapte(List<CommentTypeBean> list) {
        this.list = list;
        // The old index referred to the previous list, so the selection is cleared.
        selected = -1;
        notifyDataSetChanged();
    }

    public void changeSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as-is, because every cell this adapter creates is a TextView.
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not dp.
        tv.setPadding(8, 20, 8, 20);
        tv.setText(list.get(position).getClassName());
        // Colors are set on every bind, so a recycled cell never keeps the highlight of its
        // previous row.
        boolean on = position == selected;
        tv.setBackgroundColor(on ? Color.parseColor("#0276bc") : Color.parseColor("#eeeeee"));
        tv.setTextColor(on ? Color.WHITE : Color.parseColor("#333333"));
        return tv;
    }
}
