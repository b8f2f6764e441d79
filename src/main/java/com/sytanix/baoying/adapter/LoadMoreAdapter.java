/*
 * Base for paged RecyclerView lists: subclasses give a row layout through the constructor and fill
 * rows in bindItem, while this class owns the data list and the footer status. AddHeaderItem
 * replaces the data, as for a first page or a refresh, and AddFooterItem appends a further page.
 * changeMoreStatus sets mLoadMoreStatus, which onBindViewHolder reads to draw the footer. Each of
 * the three redraws the whole list.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.baoying.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one item layout with the load-more footer as its last row (getItemCount() is the data plus one).
 * The footer stays shown, so that a scroll can reach it: changeMoreStatus(PULLUP_LOAD_MORE) says it is
 * loading, NO_LOAD_MORE that there is no more. On a grid the footer spans the whole row.
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Only NO_LOAD_MORE shows the end text; any other status value counts as loading and shows the
     * spinner.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int NO_LOAD_MORE = 2;

    final Context mContext;
    final LayoutInflater mInflater;
    final List<T> mDatas = new ArrayList<>();
    private final int mItemLayout;
    /**
     * Starts at NO_LOAD_MORE, so a new list shows the end text in its footer until
     * changeMoreStatus is called.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    LoadMoreAdapter(Context context, int itemLayout) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemLayout = itemLayout;
    }

    /** Shows the item in the row view of holder. */
    abstract void bindItem(RecyclerView.ViewHolder holder, T item);

    public void AddHeaderItem(List<T> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<T> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With empty data the count is 1, and position 0 is the footer.
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; e.g. with 3 items the count is 4 and position 3
        // gets TYPE_FOOTER.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? mItemLayout : R.layout.load_more_footview_layout;
        // An anonymous holder is enough, because both kinds of row look up their views through
        // itemView at bind time.
        return new RecyclerView.ViewHolder(mInflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Item positions map straight onto mDatas, because the footer comes after all of them.
            bindItem(holder, mDatas.get(position));
        } else {
            boolean loading = mLoadMoreStatus != NO_LOAD_MORE;
            ((TextView) holder.itemView.findViewById(R.id.tvLoadText)).setText(loading ? "努力加载中..." : "没有更多了");
            holder.itemView.findViewById(R.id.pbLoad).setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes every span and each item takes one, so with 3 spans the
                    // footer fills a row of its own. The layout manager has to be set before the
                    // adapter, or the check above sees null and the footer takes a single cell.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
