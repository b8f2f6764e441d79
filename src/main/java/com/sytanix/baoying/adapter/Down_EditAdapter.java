/*
 * Shows the downloaded courses, each row with a checkbox that is visible only in edit mode. isShow
 * switches the mode and refreshes every row; a checkbox tap records its checked state by position
 * in checkStates and forwards it through the optional CheckInterface. Tapping a row's layout opens
 * DownNodeActivity with that course, but only while edit mode is on.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.DownNodeActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.utils.GlideOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: Down_EditAdapter
 * @Package com.sytanix.baoying.adapter
 * @Description: 下载编辑状态下的adapter
 */
public class Down_EditAdapter extends RecyclerView.Adapter<Down_EditAdapter.DownLoadHolder> {

    private Context mContext;
    private boolean isShow = false;//默认编辑状态为false
    private CheckInterface checkInterface;  //声明接口
    private List<CourseInfo> mDatas = new ArrayList<CourseInfo>();
    /**
     * SparseBooleanArray returns false for positions never set, so rows start unchecked; entries
     * are keyed by adapter position and nothing here removes them.
     */
    private SparseBooleanArray checkStates = new SparseBooleanArray();//各行复选框的选中状态

    public Down_EditAdapter(Context mContext, List<CourseInfo> mDatas) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so the caller's changes show after a refresh.
        this.mDatas = mDatas;
    }

    @Override
    public DownLoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_download, parent, false);
        return new DownLoadHolder(inflate);
    }

    @Override
    public void onBindViewHolder(DownLoadHolder holder, final int position) {

        final CourseInfo courseInfo = mDatas.get(position);//获取当前需要显示的下载数据
        holder.down_title.setText(courseInfo.getCourseName());
        holder.down_teacher.setText(courseInfo.getTeacherName());
        holder.down_progress.setText(courseInfo.getBrowseScore());
        holder.down_credithour.setText(courseInfo.getCredit());
        GlideOptions.displayByUrl(mContext, courseInfo.getCourseImg(), holder.down_image);
        // Visibility and the check are set on every bind, because recycled holders keep whatever
        // the previous row left.
        if (isShow) {//编辑状态显示
            holder.down_ck.setVisibility(View.VISIBLE);
        } else {//默认隐藏
            holder.down_ck.setVisibility(View.GONE);
        }
        // Restoring the tick from checkStates on each bind stops a recycled checkbox from showing
        // another row's choice.
        holder.down_ck.setChecked(checkStates.get(position));

        holder.down_ck.setOnClickListener(new View.OnClickListener() {           //下载管理单选事件
            @Override
            public void onClick(View v) {
                // Stored before the callback so the tick survives rebinds even when no listener is
                // set.
                checkStates.put(position, ((CheckBox) v).isChecked());
                if (checkInterface != null) {
                    checkInterface.checkGroup(position, ((CheckBox) v).isChecked());//回调方法
                }
            }
        });

        holder.download_layout.setOnClickListener(new View.OnClickListener() {   //下载管理单击事件
            @Override
            public void onClick(View v) {
                // Opening the course depends on edit mode: with isShow false a tap on the layout
                // does nothing.
                if (isShow) {
                    Intent intent = new Intent(mContext, DownNodeActivity.class);//子布局
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CourseListInfo", courseInfo);//传递对象
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 展示单选按钮
     */
    public void isShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();//全局刷新数据让编辑状态的页面显示
    }

    class DownLoadHolder extends RecyclerView.ViewHolder {
        CheckBox down_ck;//复选框
        ImageView down_image;//图片
        TextView down_title;//标题
        TextView down_teacher;//教师
        TextView down_progress;//进度
        TextView down_credithour;//课时
        LinearLayout download_layout;//线性布局

        public DownLoadHolder(View itemView) {
            super(itemView);
            down_ck = (CheckBox) itemView.findViewById(R.id.download_ck);
            down_image = (ImageView) itemView.findViewById(R.id.down_image);
            down_title = (TextView) itemView.findViewById(R.id.down_title);
            down_teacher = (TextView) itemView.findViewById(R.id.down_teacher);
            down_progress = (TextView) itemView.findViewById(R.id.down_progress);
            down_credithour = (TextView) itemView.findViewById(R.id.down_credithour);
            download_layout = (LinearLayout) itemView.findViewById(R.id.download_layout);
        }
    }

    //定义暴露给外界的一个接口
    public interface CheckInterface {
        /**
         * groupPosition is the adapter position of the tapped checkbox and isChecked is its new
         * state.
         */
        public void checkGroup(int groupPosition, boolean isChecked);//复选框的点击事件
    }

    /**
     * Optional; the checkbox handler skips the callback while this is null.
     */
    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;//赋值
    }

}
