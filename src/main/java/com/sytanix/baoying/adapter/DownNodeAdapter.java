/*
 * Lists the download entries of one course and lets each row be started, paused or played. A row
 * is first filled from the DownFileInfo in the supplied list, then from the live entry in the
 * shared MyApplication.downMap when one exists under course name plus download name. The row
 * button switches that entry between paused and downloading, writes it back to downMap, passes it
 * to DownManager and updates the hosting activity's all-start label, while tapping the row opens
 * the video player. The context must be a DownNodeActivity, because binding and the button handler
 * cast it to one.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.DownNodeActivity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.db.DownCourseIndoDao;
import com.sytanix.baoying.db.DownFileDao;
import com.sytanix.baoying.downmanager.DownFileInfo;
import com.sytanix.baoying.downmanager.DownManager;
import com.sytanix.baoying.utils.Filehelper;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: DownNodeAdapter
 * @Package com.sytanix.baoying.adapter
 * @Description: 下载页面子布局adapter
 */
public class DownNodeAdapter extends RecyclerView.Adapter<DownNodeAdapter.DownNoadHolder> {

    private Context mContext;
    private List<DownFileInfo> mDatas = new ArrayList<>();
    /**
     * The parent course; only its id is used, to reload the stored course record before playback.
     */
    private CourseInfo courseInfo;  //存放子集对象

    private DownFileDao downFileDao;
    private DownCourseIndoDao downCourseIndoDao;

    public DownNodeAdapter(Context mContext, CourseInfo downCourseInfo, List<DownFileInfo> list, DownFileDao downFileDao, DownCourseIndoDao downCourseIndoDao) {
        this.mContext = mContext;
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // appear here after a refresh.
        this.mDatas = list;
        this.courseInfo = downCourseInfo;
        this.downFileDao = downFileDao;
        this.downCourseIndoDao = downCourseIndoDao;
    }

    @Override
    public DownNoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //创建一个View
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_downnoad_adapter, parent, false);

        //创建一个 DownNoadHolder 并返回
        return new DownNoadHolder(view);
    }

    @Override
    public void onBindViewHolder(DownNoadHolder holder, final int position) {

        final DownFileInfo downInfo = mDatas.get(position);  //子集I对象（数据库）
        //赋值
        holder.downnode_title.setText(downInfo.getNodeName());
        // The sizes and progress set here are replaced by either branch below; only the title is
        // left from this step.
        holder.downnode_currentsize.setText(downInfo.getCurrentLength());
        holder.downnode_totalsize.setText(downInfo.getSize());
        holder.downnode_progress.setText(downInfo.getProgress() + "");

        // The key is the plain joining of course name and download name, so course "A" with file
        // "b" is looked up as "Ab", the same key the button handler writes under.
        DownFileInfo downFileInfo = MyApplication.downMap.get(downInfo.getCourseName() + downInfo.getDownName());
        if (downFileInfo != null) {
            //下载过程中
            int progress = downFileInfo.getProgress();
            holder.downnode_progressbar.setProgress(progress);
            holder.downnode_progress.setText(progress + "%");
            holder.downnode_currentsize.setText(downFileInfo.getCurrentLength());
            holder.downnode_totalsize.setText(downFileInfo.getSize());

            // 状态：1下载中 2暂停 3等待 4完成
            int state = downFileInfo.getState();
            // A state other than 1 to 4 changes neither the button image nor its enabled flag, so
            // the holder keeps its previous look.
            if (state == 1) {
                holder.downnode_bt.setImageResource(R.mipmap.download_pause);
                holder.downnode_bt.setEnabled(true);
            }
            if (state == 2 || state == 3) {
                holder.downnode_bt.setImageResource(R.mipmap.download_start);
                holder.downnode_bt.setEnabled(true);
            }
            // The activity's hideAllStartLayout runs on every bind of a finished row, including
            // rebinds while scrolling.
            if (state == 4) {
                holder.downnode_bt.setImageResource(R.mipmap.downlaod_finish);
                holder.downnode_bt.setEnabled(false);
                //通知Activity隐藏全部开始布局
                ((DownNodeActivity) mContext).hideAllStartLayout();
            }
        } else {
            //下载前默认状态UI
            holder.downnode_progressbar.setProgress(0);
            // With no downMap entry the row shows zero progress and an enabled start button,
            // whatever values the list entry holds.
            holder.downnode_progress.setText("0%");
            holder.downnode_currentsize.setText("0M");
            holder.downnode_totalsize.setText("0M");
            holder.downnode_bt.setImageResource(R.mipmap.download_start);
            holder.downnode_bt.setEnabled(true);
        }

        //下载或开始监听
        holder.downnode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //根据position获取当前的downFile对象
                DownFileInfo downFile1 = mDatas.get(position);
                // The downMap entry is preferred over the list object, so the state read here is
                // the one earlier clicks stored.
                DownFileInfo tempDownFile = MyApplication.downMap.get(downFile1.getCourseName() + downFile1.getDownName());
                if (tempDownFile == null) {
                    //尚未开始下载，使用列表中的对象
                    tempDownFile = downFile1;
                }

                // State 1 or 3 pauses and state 2 starts; 4 or any other state leaves the click
                // without effect.
                if (tempDownFile.getState() == 1 || tempDownFile.getState() == 3) {
                    //当前是下载状态暂停
                    LogUtils.e("下载", "pause");
                    tempDownFile.setState(2);
                    // Writing back under the same key lets the next bind of this row show the new
                    // state.
                    MyApplication.downMap.put(tempDownFile.getCourseName() + tempDownFile.getDownName(), tempDownFile);
                    DownManager.getInstance().pause(tempDownFile);
                    ((DownNodeActivity) mContext).updateAllStart("");
                } else if (tempDownFile.getState() == 2) {
                    //当前是暂停状态
                    //开始
                    LogUtils.e("下载", "start");
                    tempDownFile.setState(1);
                    MyApplication.downMap.put(tempDownFile.getCourseName() + tempDownFile.getDownName(), tempDownFile);
                    DownManager.getInstance().download(tempDownFile);
                    ((DownNodeActivity) mContext).updateAllStart("全部暂停");
                }
            }
        });

        //需要播放的位置
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //根据position获取当前的downFile对象
                DownFileInfo DownFile1 = mDatas.get(position);
                LogUtils.e("播放", position + "downInfo" + downInfo.getDownName() + "DownFile1" + DownFile1.getDownName());

                //获取下载地址的扩展名
                String name = Filehelper.getInstance().getExtensionName(DownFile1.getDownloadUrl());

                //拼接路径  /store/emulated/0/download/xxx.mp4
                String path = DownFile1.getSdPath() + "/" + DownFile1.getDownName() + "." + name;
                // The local path is the entry's storage folder, then its download name, then the
                // extension from the download URL; folder /sd/dl, name n1 and an extension of mp4
                // give /sd/dl/n1.mp4.
                Log.e("nativeFilePath", path);

                //原来下载存储在本地的父集课程对象（加在课程页面播放传递的课程对象）
                CourseInfo downCourseInfo = downCourseIndoDao.findCourseInfo(courseInfo.getCourseId());

                // Playback opens only if that file exists or the network status is above zero;
                // otherwise the tap does nothing. The player receives the stored parent course and
                // this row's index as NODEPOSITION, not the DownFileInfo itself.
                if (Filehelper.getInstance().fileIsExists(path) || NetworkStatus.getNetWorkStatus(mContext) > 0) {
                    //文件存在或者有网络

                    Intent intent = new Intent(MyApplication.getContext(), PlayVideoActivity.class);
                    Bundle flowBundle = new Bundle();
                    flowBundle.putSerializable("info", downCourseInfo);
                    intent.putExtra("NODEPOSITION", position);
                    intent.putExtras(flowBundle);

                    mContext.startActivity(intent);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class DownNoadHolder extends RecyclerView.ViewHolder {
        ImageView downnode_bt;  //下载按钮
        TextView downnode_title;//标题
        TextView downnode_currentsize;//当前下载大小
        TextView downnode_totalsize;//总大小
        TextView downnode_progress;//进度百分比
        ProgressBar downnode_progressbar;//进度条

        /**
         * Looks up the six row views once per holder so binding only sets their values.
         */
        public DownNoadHolder(View itemView) {
            super(itemView);

            downnode_bt = (ImageView) itemView.findViewById(R.id.downnode_bt);
            downnode_title = (TextView) itemView.findViewById(R.id.downnode_title);
            downnode_currentsize = (TextView) itemView.findViewById(R.id.downnode_currentsize);
            downnode_totalsize = (TextView) itemView.findViewById(R.id.downnode_totalsize);
            downnode_progress = (TextView) itemView.findViewById(R.id.downnode_progress);
            downnode_progressbar = (ProgressBar) itemView.findViewById(R.id.downnode_progressbar);
        }
    }
}
