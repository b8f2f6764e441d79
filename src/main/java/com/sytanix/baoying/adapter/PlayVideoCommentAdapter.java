/*
 * Shows course comments in a RecyclerView laid out as one header row, the comments, then one
 * load-more footer row. getItemCount adds two to the comment count, getItemViewType gives position
 * 0 to the header and the last position to the footer, and onBindViewHolder reads the comment at
 * position minus one. The header view is supplied through setHeaderView and wrapped in an
 * ItemViewHolder whose constructor skips the comment view lookups for it. The adapter works on the
 * list given to its constructor, so AddHeaderItem and AddFooterItem change that list in place.
 * Footer text follows mLoadMoreStatus, set through changeMoreStatus.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.CourseCommentBean;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.widget.MyRatingBar;

import java.util.List;

/**
 * 播放视频评论适配器
 */
public class PlayVideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * Shares the value 2 with NO_LOAD_MORE, but view types and load states are compared against
     * different values, so they never meet.
     */
    private static final int TYPE_HEADER = 2;
    private View mHeaderView;

    /**
     * Starts at NO_LOAD_MORE, so the footer stays hidden until a caller sets another state.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    Context mContext;
    List<CourseCommentBean> mDatas;
    LayoutInflater mInflater;

    public PlayVideoCommentAdapter(Context context, List<CourseCommentBean> Datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The given list is stored as is, so clearing or appending here changes the caller's list
        // as well.
        mDatas = Datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Position 0 always reuses the one supplied header view instead of inflating a layout.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new ItemViewHolder(mHeaderView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = mInflater.inflate(R.layout.item_commect, parent, false);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Only signals a row at position 0; getItemCount already counts the header slot whether or
        // not a view was set.
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on position rather than holder class, because header and comment rows both
        // use ItemViewHolder.
        if (getItemViewType(position) == TYPE_ITEM) {
            if (!(holder instanceof ItemViewHolder)) {
                return;
            }
            if (mDatas.size() <= 0) {
                return;
            }
            // Position 0 is the header, so comment i sits at position i + 1. With 3 comments
            // getItemCount is 5: position 1 reads index 0, position 3 reads index 2, position 4 is
            // the footer.
            CourseCommentBean courseCommentBean = mDatas.get(position - 1);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (courseCommentBean != null) {
                itemViewHolder.comment_name.setText(courseCommentBean.getUserName());
                itemViewHolder.comment_content.setText(courseCommentBean.getContent());
                itemViewHolder.comment_date.setText(courseCommentBean.getPostDate());
                itemViewHolder.comment_RatingBar.setStar(courseCommentBean.getScore());
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {
            // The header view's content is left to whoever supplied it; nothing is bound here.
            return;
        } else {
            if (!(holder instanceof FooterViewHolder)) {
                return;
            }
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
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        // The header check comes first, so with an empty list the count is 2, position 0 is the
        // header and position 1 the footer.
        if (position == 0) {
            type = TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            type = TYPE_FOOTER;
        }
        return type;
    }

    /**
     * Clears the list and puts the new page in its place, as for a refresh.
     */
    public void AddHeaderItem(List<CourseCommentBean> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the comments already shown.
     */
    public void AddFooterItem(List<CourseCommentBean> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        LogUtils.e("getItemCount", "" + (mDatas.size() + 2));
        // Two extra rows: the header slot and the footer.
        return mDatas.size() + 2;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView comment_name, comment_date, comment_content;
        MyRatingBar comment_RatingBar;
        ImageView comment_image;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // For the header view no comment fields are looked up, so they stay null;
            // onBindViewHolder returns before touching them for position 0.
            if (itemView == mHeaderView) {
                return;
            } else {
                this.itemView = itemView;
                comment_name = (TextView) itemView.findViewById(R.id.comment_name);
                comment_date = (TextView) itemView.findViewById(R.id.comment_date);
                comment_content = (TextView) itemView.findViewById(R.id.comment_content);
                comment_image = (ImageView) itemView.findViewById(R.id.comment_image);
                comment_RatingBar = (MyRatingBar) itemView.findViewById(R.id.comment_RatingBar);
            }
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
