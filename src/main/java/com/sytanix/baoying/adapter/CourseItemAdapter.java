/*
 * Shows a list of courses with their study progress, followed by one load-more footer row, and
 * opens a course in a player screen when its row is tapped. The footer always takes the last
 * position: getItemCount adds one to the course count, and getItemViewType gives the footer type
 * only to that index. AddHeaderItem replaces the courses, AddFooterItem appends them and
 * changeMoreStatus sets the footer text, and each rebinds every row. A payload bind updates only
 * the progress text and keeps the stored item in step, so a later full bind shows the same value.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.PlayH5Activity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CourseInfo> mDatas;
    Context mContext;

    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    public static final int PULLUP_LOAD_MORE = 0;//上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载中
    public static final int NO_LOAD_MORE = 2;
    // 上拉加载更多状态-默认为2
    private int mLoadMoreStatus = NO_LOAD_MORE;
    /**
     * Position and course id of the last tapped row, stored in the click handler just before the
     * player screen opens. AddHeaderItem clears the id but not the position.
     */
    public int clickposition;

    public String clickId = "";

    public CourseItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    //清空Item
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null only for a view type other than the two constants, and getItemViewType
        // never returns one.
        RecyclerView.ViewHolder holder = null;

        View view;
        if (viewType == TYPE_ITEM) {
            //Item View进行布局
            view = mInflater.inflate(R.layout.layout_course_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            //底部FootView布局
            view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }


    private void toplayVideo(CourseInfo info) {
        Intent intent = null;
        String type = info.getCourseType();
        // Mp4 and JYAicc courses open PlayVideoActivity with the whole CourseInfo serialized under
        // "info". The new-task flag lets startActivity work even when mContext is not an Activity;
        // the h5 intent below is built without it.
        if ("Mp4".equals(type) || ("JYAicc".equals(type))) {
            intent = new Intent(mContext, PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if ("h5".equals(type)) {
            intent = new Intent(mContext, PlayH5Activity.class);
            // An online URL containing "http" is used as it is. Otherwise it is treated as a path
            // and appended to the fixed base address.
            if (info.getOnlineUrl().contains("http")) {
                intent.putExtra("url", info.getOnlineUrl());
                Log.e("hhhhhhhhhhhh", info.getOnlineUrl());
            } else {
                intent.putExtra("url", "http://courses.example" + info.getOnlineUrl());
                Log.e("hhhhhhhhhhhh", "22222222222ttttttt");
            }
            intent.putExtra("CourseId", info.getCourseId());
        }
        // 不支持的课程类型没有可打开的页面
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With an empty payload list the row is fully bound. Otherwise the first payload must be a
        // CourseInfo; its browse score is copied into the stored item and only the progress text
        // is redrawn. The holder is cast to ItemViewHolder, so payloads must be sent only for
        // course positions and never for the footer.
        if (null != payloads && payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CourseInfo info = (CourseInfo) payloads.get(0);
            mDatas.get(position).setBrowseScore(info.getBrowseScore());
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            LogUtils.e("CourseItemAdapter", "局部刷新");
            // A score containing a dot keeps only the part before the first dot, plus a percent
            // sign: "85.5" shows "学习进度:85%". A score without a dot is appended as it is, with no
            // percent sign, so "100" shows "学习进度:100".
            if (info.getBrowseScore()!=null && info.getBrowseScore().contains(".")){
                String percent= info.getBrowseScore().split("\\.")[0];
                itemViewHolder.courseProgressTv.setText("学习进度:"+percent+"%");
            }else {
                itemViewHolder.courseProgressTv.setText("学习进度:"+info.getBrowseScore());
            }
        }


    }

    //RecyclerView显示数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final CourseInfo info = mDatas.get(position);
            // A new listener is set on every bind and captures this bind's course and position, so
            // a reused row opens the course it currently shows.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clickId = info.getCourseId();
                    clickposition = position;
                    toplayVideo(info);
                }
            });
            itemViewHolder.courseTeacherTv.setText("讲师: " + info.getTeacherName());
            itemViewHolder.courseNameTv.setText(info.getCourseName());
            // Credit gets at least one decimal place: "2" becomes "2.0学时", while "1.5" stays
            // "1.5学时".
            if (info.getCredit().contains(".")){
                itemViewHolder.courseScoreTv.setText(info.getCredit() + "学时");
            }else {
                itemViewHolder.courseScoreTv.setText(info.getCredit() + ".0学时");
            }
            // Only these three type strings set the label, and they are the same ones toplayVideo
            // uses to pick a screen. Any other type leaves the label as it was.
            if ("Mp4".equals(info.getCourseType())) {
                itemViewHolder.courseTypeTv.setText("MP4");
                itemViewHolder.courseTypeTv.setBackgroundColor(mContext.getResources().getColor(R.color.course_typeMp4));
            } else if ("JYAicc".equals(info.getCourseType())) {
                itemViewHolder.courseTypeTv.setText("精品");
                itemViewHolder.courseTypeTv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryy));
            } else if ("h5".equals(info.getCourseType())) {
                itemViewHolder.courseTypeTv.setText("H5");
                itemViewHolder.courseTypeTv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryYy));
            }
            // Same progress rule as the payload bind above.
            if (info.getBrowseScore()!=null && info.getBrowseScore().contains(".")){
                String percent= info.getBrowseScore().split("\\.")[0];
                itemViewHolder.courseProgressTv.setText("学习进度:"+percent+"%");
            }else {
                itemViewHolder.courseProgressTv.setText("学习进度:"+info.getBrowseScore());
            }
            // Glide shows the fallback image while the picture loads and if loading fails.
            Glide.with(mContext).load(info.getCourseImg())
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(itemViewHolder.courseImgIv);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A status outside the three constants matches no case, so the footer keeps its
            // previous visibility and text.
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
                    //隐藏加载更多
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //判断当前item是否是FooterView
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 courses getItemCount is 4, so position 3 is the footer. With no courses,
        // position 0 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    //填充onCreateViewHolder方法返回的holder中布局
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView courseNameTv, courseTeacherTv, courseScoreTv, courseTypeTv, courseProgressTv;
        ImageView courseImgIv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            courseScoreTv = (TextView) itemView.findViewById(R.id.courseScoreTv);
            courseProgressTv = (TextView) itemView.findViewById(R.id.courseProgressTv);
            courseImgIv = (ImageView) itemView.findViewById(R.id.courseImgIv);
            courseTypeTv = (TextView) itemView.findViewById(R.id.courseTypeTv);
            courseNameTv = (TextView) itemView.findViewById(R.id.courseNameTv);
            courseTeacherTv = (TextView) itemView.findViewById(R.id.courseTeacherTv);

        }
    }

    //填充onCreateViewHolder方法返回的holder中布局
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


    //添加集合中的item
    public void AddHeaderItem(List<CourseInfo> courseScores) {
        clickId = "";
        mDatas.clear();
        // Replaces the whole list with the given courses, so the footer moves to index
        // courseScores.size().
        mDatas.addAll(0, courseScores);
        notifyDataSetChanged();
    }

    //添加集合中的item
    public void AddFooterItem(List<CourseInfo> courseScores) {
        // Appends after the existing courses. The footer moves to the new end, and every row is
        // rebound, not only the added ones.
        mDatas.addAll(mDatas.size(), courseScores);
        notifyDataSetChanged();
    }

    /**
     * 更新加载更多状态
     *
     * @param status
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;//注意，当使用了上拉加载之后这里一定要+1,给底部的FootView加了一个位置
    }
}
