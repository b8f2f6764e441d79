/*
 * Backs a course list RecyclerView: it keeps CourseInfo rows in its own list and shows one extra
 * footer row after them for the load-more state. Callers replace the rows with AddHeaderItem,
 * append a page with AddFooterItem and report paging progress with changeMoreStatus, and each of
 * these refreshes the whole list. getItemViewType marks the last position as the footer,
 * onCreateViewHolder and onBindViewHolder branch on that type, and onAttachedToRecyclerView makes
 * the footer fill a whole grid row. Tapping a course row opens a player chosen by the course type.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.PlayH5Activity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：课程列表RecyclerView
 */
public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the create and bind methods branch on them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    // 表尾状态标记
    public static final int PULLUP_LOAD_MORE = 0;  //正在加载中
    /**
     * PULLUP_LOAD_MORE and LOADING_MORE are bound the same way, with the loading text and a
     * visible spinner. A value outside 0 to 3 matches no case in onBindViewHolder, so the footer
     * keeps whatever its holder last showed.
     */
    public static final int LOADING_MORE = 1;      //正在加载中
    public static final int NO_LOAD_MORE = 2;     //显示没有更多的提示
    public static final int HIDE_MORE = 3;        //隐藏尾布局
    /**
     * Starting at NO_LOAD_MORE means the footer reads the no-more text until changeMoreStatus is
     * called.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;   //mLoadMoreStatus的状态初始化为没有加载更多

    LayoutInflater mInflater;
    /**
     * Owned by the adapter: incoming lists are copied in with addAll, so later changes to a
     * caller's list do not reach this one.
     */
    List<CourseInfo> mDatas;    //数据集合
    Context mContext;           //上下文对象

    /**
     * 构造方法
     */
    public CourseListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * 清空Items
     */
    public void clearItems() {
        // The footer row stays after clearing, because getItemCount always adds one.
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 替换为新的Items
     */
    public void AddHeaderItem(List<CourseInfo> itemList) {
        // Clearing first makes this a replace rather than a prepend; inserting at index 0 of the
        // empty list is the same as a plain addAll.
        mDatas.clear();
        mDatas.addAll(0, itemList);
        //刷新
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加Items
     */
    public void AddFooterItem(List<CourseInfo> itemList) {
        // Appending at index size puts the new page after the existing rows, and the footer still
        // follows because it is not stored in mDatas.
        mDatas.addAll(mDatas.size(), itemList);
        //刷新
        notifyDataSetChanged();
    }

    /**
     * 设置上拉加载状态
     *
     * @param loadMoreStatus 0、1.正在加载   2.没有更多   3.隐藏尾布局
     */
    public void changeMoreStatus(int loadMoreStatus) {
        // Changing the status refreshes every row, not just the footer position.
        mLoadMoreStatus = loadMoreStatus;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {

            View itemView = mInflater.inflate(R.layout.item_channal_course_list_child, parent, false);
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

            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // position is always below mDatas.size() here, because only the last position is typed
            // as the footer.
            final CourseInfo courseInfoBean = mDatas.get(position);

            // 赋值
            itemViewHolder.myCourseTitleTv.setText(courseInfoBean.getCourseName());
            itemViewHolder.myCourseBrowseTv.setText("点击量：" + courseInfoBean.getClickCount());

            // 用Glide加载图片
            Glide.with(mContext).load(courseInfoBean.getCourseImg())
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(itemViewHolder.myCourseIv);

            // Item点击监听
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toplayVideo(courseInfoBean);
                }
            });
        } else if (holder instanceof FooterViewHolder) {

            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // Each case sets both the text and the spinner visibility, since a recycled footer
            // holder keeps its previous values.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("努力加载中...");
                    footerViewHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("努力加载中...");
                    footerViewHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;

                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("没有更多了");
                    footerViewHolder.mPbLoad.setVisibility(View.GONE);
                    break;

                case HIDE_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 播放视频
     */
    private void toplayVideo(CourseInfo data) {
        // Matching is case-sensitive: Mp4 and JYAicc open the video player with the whole
        // CourseInfo serialized under "info"; h5 opens the web player with a url and CourseId; any
        // other or null type starts nothing.
        String type = data.getCourseType();

        Intent intent = null;
        if ("Mp4".equals(type) || "JYAicc".equals(type)) {
            intent = new Intent(mContext, PlayVideoActivity.class);
            Bundle flowBundle = new Bundle();
            flowBundle.putSerializable("info", data);
            intent.putExtras(flowBundle);
        }

        if ("h5".equals(type)) {
            intent = new Intent(mContext, PlayH5Activity.class);
            // An online URL containing http is passed on unchanged; otherwise it is treated as a
            // path and put after a fixed base address, so "/c/1.html" becomes that base followed
            // by "/c/1.html".
            if (data.getOnlineUrl().contains("http")) {
                intent.putExtra("url", data.getOnlineUrl());
            } else {
                intent.putExtra("url", "http://learn.example" + data.getOnlineUrl());
            }
            intent.putExtra("CourseId", data.getCourseId());
        }
        // 不支持的课程类型不跳转
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size for the footer, so an empty list still has one row: the
        // footer at position 0.
        return mDatas.size() + 1;
    }

    /**
     * With 5 courses getItemCount is 6, so position 5 is the footer and positions 0 to 4 are
     * items.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only here, so a GridLayoutManager must be set on the
        // RecyclerView before this adapter is attached. The footer takes every span, for example 2
        // of 2 columns, so it sits alone below the grid, while items take one span each; other
        // layout managers are left unchanged.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    //Item类
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        //图片，标题，点击量
        RoundImageView myCourseIv;          //课程图片
        TextView myCourseTitleTv;           //课程标题
        TextView myCourseBrowseTv;          //浏览数

        View itemView;

        /**
         * Looks up the three views once per holder, so binding does not repeat findViewById.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            myCourseIv = (RoundImageView) itemView.findViewById(R.id.myCourseIv);
            myCourseTitleTv = (TextView) itemView.findViewById(R.id.myCourseTitleTv);
            myCourseBrowseTv = (TextView) itemView.findViewById(R.id.myCourseBrowseTv);
        }
    }

    //FootView类
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        /**
         * Holds the footer's text, spinner and outer layout; HIDE_MORE hides only the outer
         * layout.
         */
        public FooterViewHolder(View footerView) {

            super(footerView);
            mTvLoadText = (TextView) footerView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) footerView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) footerView.findViewById(R.id.loadLayout);

        }

    }
}
