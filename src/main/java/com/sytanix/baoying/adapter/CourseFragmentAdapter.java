/*
 * Shows a list of courses followed by one load-more footer row, and opens a course in a player
 * screen when its row is tapped. The footer always takes the last position: getItemCount adds one
 * to the course count, and getItemViewType gives the footer layout only to that last index.
 * Callers replace the list with AddHeaderItem, append with AddFooterItem and set the footer text
 * through changeMoreStatus, and each of these rebinds every row. A tap stores the course id and
 * row position in public fields before toplayVideo builds the intent, and a later payload bind can
 * restyle only that row's selection badge.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.sytanix.baoying.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

public class CourseFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
     * Row position of the last tapped course, set in the click handler just before toplayVideo
     * runs. AddHeaderItem does not reset it.
     */
    public int clickposition;

    public CourseFragmentAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }
    /**
     * Course id of the last tapped row. It starts empty, and AddHeaderItem sets it back to empty
     * when the list is replaced.
     */
    public String clickId = "";
     CoursePresenter coursePresenter;

    public void setCoursePresenter(CoursePresenter coursePresenter) {
        this.coursePresenter = coursePresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null only for a view type other than the two constants, and getItemViewType
        // never returns one.
        RecyclerView.ViewHolder holder = null;

        View view;
        if (viewType == TYPE_ITEM) {
            //Item View进行布局
            view = mInflater.inflate(R.layout.layout_coursefragment_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            //底部FootView布局
            view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With an empty payload list the row is fully bound. Otherwise the first payload must be a
        // CourseInfo. Its select flag is copied into the stored item, so a later full bind shows
        // the same badge, and only the badge is restyled. The holder is cast to ItemViewHolder, so
        // payloads must be sent only for course positions and never for the footer index.
        if (null != payloads && payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }else {
            CourseInfo courseInfo= (CourseInfo) payloads.get(0);
            mDatas.get(position).setSelectFlag(courseInfo.getSelectFlag());
            ItemViewHolder itemViewHolder= (ItemViewHolder) holder;
            // Same three-way badge rule as the full bind: each of the two literal flags gets its
            // own color and text, and any other flag value gets the third, completed style.
            if (courseInfo.getSelectFlag().equals("未选")) {
                itemViewHolder.course_selected.setBackgroundColor(Color.parseColor("#bfbfbf"));
                itemViewHolder.course_selected.setText("未选");
            } else if (courseInfo.getSelectFlag().equals("已选")) {
                itemViewHolder.course_selected.setBackgroundColor(Color.parseColor("#00b4ff"));
                itemViewHolder.course_selected.setText("已选");
            } else {
                itemViewHolder.course_selected.setBackgroundColor(Color.parseColor("#00a900"));
                itemViewHolder.course_selected.setText("已完成");
            }
        }

    }

    //RecyclerView显示数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
          final   CourseInfo  courseInfo = mDatas.get(position);
            itemViewHolder.course_author.setText("讲师:  " + courseInfo.getTeacherName());
            itemViewHolder.course_title.setText(courseInfo.getCourseName());
            // Credit is shown with at least one decimal place: "1.5" keeps its text and becomes
            // "1.5学时", while "2" gets ".0" appended and becomes "2.0学时".
            if (courseInfo.getCredit().contains(".")){
                itemViewHolder.course_credithour.setText(courseInfo.getCredit() + "学时");
            }else {
                itemViewHolder.course_credithour.setText(courseInfo.getCredit() + ".0学时");
            }
            if (courseInfo.getSelectFlag().equals("未选")) {
                itemViewHolder.course_selected.setBackgroundColor(Color.parseColor("#bfbfbf"));
                itemViewHolder.course_selected.setText("未选");
            } else if (courseInfo.getSelectFlag().equals("已选")) {
                itemViewHolder.course_selected.setBackgroundColor(Color.parseColor("#00b4ff"));
                itemViewHolder.course_selected.setText("已选");
            } else {
                itemViewHolder.course_selected.setBackgroundColor(Color.parseColor("#00a900"));
                itemViewHolder.course_selected.setText("已完成");
            }
            // Only these three type strings show a type label; any other clears it. toplayVideo uses
            // the same strings to pick a player.
            if ("Mp4".equals(courseInfo.getCourseType())) {
                itemViewHolder.course_imagetype.setText("MP4");
                itemViewHolder.course_imagetype.setBackgroundColor(mContext.getResources().getColor(R.color.course_typeMp4));
            } else if ("JYAicc".equals(courseInfo.getCourseType())) {
                itemViewHolder.course_imagetype.setText("精品");
                itemViewHolder.course_imagetype.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryy));
            } else if ("h5".equals(courseInfo.getCourseType())) {
                itemViewHolder.course_imagetype.setText("H5");
                itemViewHolder.course_imagetype.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryYy));
            } else {
                itemViewHolder.course_imagetype.setText("");
                itemViewHolder.course_imagetype.setBackgroundColor(Color.TRANSPARENT);
            }

            // Glide shows the fallback image while the picture loads and again if it cannot be
            // loaded.
            Glide.with(mContext).load(courseInfo.getCourseImg())
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(itemViewHolder.courseIv);
            // A new listener is set on each bind and captures this bind's course and position, so
            // a reused row opens the course it currently shows. The id and position are stored
            // before toplayVideo starts the next screen.
            itemViewHolder.course_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courseInfo != null) {
                        clickId = courseInfo.getCourseId();
                        clickposition = position;
                        toplayVideo(courseInfo);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A status outside the three constants matches no case, so the footer keeps whatever
            // visibility and text it had before.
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

    //清空Item
    public void clearItems() {
        // Afterwards only the footer row remains, because getItemCount still adds one.
        mDatas.clear();
        notifyDataSetChanged();
    }

    //判断当前item是否是FooterView
    @Override
    public int getItemViewType(int position) {
        // Example: with 5 courses getItemCount is 6, so position 5 is the footer and positions 0
        // to 4 are courses. With an empty list, position 0 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    //填充onCreateViewHolder方法返回的holder中布局
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView course_title;
        TextView course_selected;
        TextView course_author;
        TextView course_credithour;
        ImageView courseIv;
        LinearLayout course_Layout;
        View itemView;
        TextView course_imagetype;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            courseIv = (ImageView) itemView.findViewById(R.id.fragment_CourseIv);
            course_title = (TextView) itemView.findViewById(R.id.courseFragment_title);
            course_author = (TextView) itemView.findViewById(R.id.courseFragment_author);
            course_credithour = (TextView) itemView.findViewById(R.id.courseFragment_credithour);
            course_selected = (TextView) itemView.findViewById(R.id.courseFragment_selected);
            course_imagetype = (TextView) itemView.findViewById(R.id.courseFragment_imagetype);
            course_Layout = (LinearLayout) itemView.findViewById(R.id.courseFragment_Layout);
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
    public void AddHeaderItem(List<CourseInfo> courseInfo) {
        clickId = "";
        mDatas.clear();
        // Replaces the whole list with the given courses, so the footer moves to index
        // courseInfo.size().
        mDatas.addAll(0, courseInfo);
        notifyDataSetChanged();
    }

    //添加集合中的item
    public void AddFooterItem(List<CourseInfo> courseInfo) {
        // Appends after the existing courses, which pushes the footer to the new end.
        // notifyDataSetChanged rebinds all rows, not only the new ones.
        mDatas.addAll(mDatas.size(), courseInfo);
        notifyDataSetChanged();
    }

    /**
     * 更新加载更多状态
     *
     * @param status
     */
    public void changeMoreStatus(int status) {
        // Only the footer reads this status, but notifyDataSetChanged rebinds every row to update
        // it.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;//注意，当使用了上拉加载之后这里一定要+1,给底部的FootView加了一个位置
    }


    private void toplayVideo(CourseInfo info) {
        Intent intent = null;
        String type = info.getCourseType();
        // Mp4 and JYAicc courses open PlayVideoActivity with the whole CourseInfo serialized under
        // "info". h5 courses open PlayH5Activity with "url" and "CourseId" extras instead.
        if ("Mp4".equals(type) || ("JYAicc".equals(type))) {
            intent = new Intent(mContext, PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
        }
        if ("h5".equals(type)) {
            intent = new Intent(mContext, PlayH5Activity.class);
            // An online URL containing "http" is passed as it is. Any other value is treated as a
            // path and appended to the fixed base address, so "/c/1.html" becomes the base
            // followed by "/c/1.html".
            if (info.getOnlineUrl().contains("http")) {
                intent.putExtra("url", info.getOnlineUrl());
            } else {
                intent.putExtra("url", "http://courses.example" + info.getOnlineUrl());
            }
            intent.putExtra("CourseId", info.getCourseId());
        }
        // 不支持的课程类型没有可打开的页面
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

}
