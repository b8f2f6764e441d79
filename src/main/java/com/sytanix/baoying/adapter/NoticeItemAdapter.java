/*
 * Feeds a RecyclerView with a list of notices followed by one load-more footer row. The list
 * starts empty and is filled through AddHeaderItem, which replaces it, and AddFooterItem, which
 * appends; both redraw every row. getItemCount and getItemViewType together reserve the last
 * position for the footer, and onBindViewHolder picks the row kind by holder class. The footer
 * text comes from mLoadMoreStatus, which callers set through changeMoreStatus while paging.
 * Tapping a notice row opens InfoDetailActivity with the notice content passed as the URL extra.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.bean.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Footer states passed to changeMoreStatus; they reuse the values 0 and 1 of the view types
     * but are only compared with mLoadMoreStatus.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    /**
     * Starts at PULLUP_LOAD_MORE, so the footer shows the pull-up hint before any paging state is
     * set.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    Context mContext;
    List<Notice> mDatas;
    LayoutInflater mInflater;


    public NoticeItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * Parses the full timestamp pattern with seconds; a string that does not match throws
     * ParseException, which onBindViewHolder catches.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns these two types, so one of the branches is always taken.
        if (viewType == TYPE_ITEM) {
            View itemView = mInflater.inflate(R.layout.layout_notice_item, parent, false);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The footer is always the last row, so positions before it index mDatas directly.
            final Notice notice = mDatas.get(position);
            itemViewHolder.noticeAuthorTv.setText("作者: " + notice.getNoticeAuthor());
            itemViewHolder.noticeTitleTv.setText(notice.getNoticeTitle());
            // Output pattern for the row: the parsed timestamp is printed as a dotted date only,
            // dropping the time of day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date date = getDateWithDateString(notice.getNoticeCreatedate());
                itemViewHolder.noticeTimeTv.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentInfo = new Intent(mContext, InfoDetailActivity.class);
                    intentInfo.putExtra("URL", notice.getNoticeContent());
                    intentInfo.putExtra("Title", "公告详情");
                    // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called on a
                    // Context that is not an Activity.
                    intentInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentInfo);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                // No more pages: the whole footer layout is taken out of layout, not just its
                // text.
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        // The last position is the footer. With 10 notices getItemCount is 11, so positions 0 to 9
        // are notices and 10 is the footer; with none, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            type = TYPE_FOOTER;
        }
        return type;
    }

    /**
     * Replaces rather than prepends: old notices are cleared before the new page goes in at index
     * 0.
     */
    public void AddHeaderItem(List<Notice> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the notices already shown.
     */
    public void AddFooterItem(List<Notice> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, not only the footer, to show the new state.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView noticeAuthorTv, noticeTitleTv, noticeTimeTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            noticeTitleTv = (TextView) itemView.findViewById(R.id.noticeTitleTv);
            noticeAuthorTv = (TextView) itemView.findViewById(R.id.noticeAuthorTv);
            noticeTimeTv = (TextView) itemView.findViewById(R.id.noticeTimeTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }
}
