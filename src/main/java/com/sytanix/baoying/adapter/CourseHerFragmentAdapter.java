/*
 * Draws a horizontal row of course channel tabs, sizes each tab from the screen width, and shows
 * an underline image only under the selected tab. The selected index lives in mposition, which
 * starts at 0 and changes either on a tap or through setIndexSelect. Both paths rebind every tab
 * so the underline moves. A tap first hands the channel to the registered listener, if there is
 * one, and then marks that tab selected.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.CourseChannelBean;

import java.util.List;

public class CourseHerFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    List<CourseChannelBean> courseChannelBeen;
    int mposition;
    public CourseHerFragmentAdapter(Context context, List<CourseChannelBean> courseChannelBeen) {
        this.mContext = context;
        this.courseChannelBeen = courseChannelBeen;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_course_horizontal, parent, false);
        return new CourseHerFragmentAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CourseHerFragmentAdapter.ItemViewHolder) {
            final CourseChannelBean courseChannelBean = courseChannelBeen.get(position);
            ((ItemViewHolder)holder).textView.setText(courseChannelBean.getChannelName());
            if (position==0){
                ((ItemViewHolder)holder).   textView.setText(courseChannelBean.getChannelName());
            }
            // Tab width is a fraction of the default display width: more than 4 channels gives a
            // quarter each, fewer than 4 gives a third, and exactly 4 keeps the width from the
            // layout. Example: on a 1080-pixel screen, 6 channels give 270-pixel tabs and 3
            // channels give 360-pixel tabs.
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams lineParams= (LinearLayout.LayoutParams) ((ItemViewHolder)holder).itemLat.getLayoutParams();
            if (courseChannelBeen.size()>4){
                lineParams.width =width/4;
            }
            if (courseChannelBeen.size()<4){
                lineParams.width =width/3;
            }
            ((ItemViewHolder)holder).itemLat.setLayoutParams(lineParams);
        // The underline gets the same width rule as the tab and a fixed height of 6 pixels.
        ViewGroup.LayoutParams para =((ItemViewHolder)holder).imageView.getLayoutParams();
            if (courseChannelBeen.size()>4){
                para.width =width/4;
            }
            if (courseChannelBeen.size()<4){
                para.width =width/3;
            }
        para.height=6;
            ((ItemViewHolder)holder).imageView.setLayoutParams(para);
            ((ItemViewHolder)holder). imageView.postInvalidate();
            // Visibility is set both ways on every bind, because a reused tab view may still show
            // the underline from the tab it held before.
            if (mposition == position) {
                ((ItemViewHolder)holder). imageView.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder)holder). imageView.setVisibility(View.GONE);
            }
            ((ItemViewHolder)holder). itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.setHomeItemClick(courseChannelBean);
                    }
                    // The tapped position becomes selected even when no listener is set.
                    mposition = position;
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Selects the first channel whose name equals index. If none matches, the previous selection
     * stays, but all tabs are still rebound.
     */
    public void setIndexSelect(String index){
        for (int i=0;i<courseChannelBeen.size();i++){
            if (index.equals(courseChannelBeen.get(i).getChannelName())){
                this.mposition=i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public HomeItemClickListener homeItemClickListener;

    public void setHomeItemClickListener(HomeItemClickListener homeItemClickListener) {
        this.homeItemClickListener = homeItemClickListener;
    }

    public interface HomeItemClickListener {
        void setHomeItemClick(CourseChannelBean courseChannel);
    }

    @Override
    public int getItemCount() {
        return courseChannelBeen.size();
    }

    //填充onCreateViewHolder方法返回的holder中的控件
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        View itemView;
        LinearLayout itemLat;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemLat= (LinearLayout) itemView.findViewById(R.id.itemLat);
            textView = (TextView) itemView.findViewById(R.id.course_horizontal_Tv);
            imageView = (ImageView) itemView.findViewById(R.id.course_horizontal_Img);
        }
    }

}
