/*
 * Flattens history sections into one row list of titles and courses, then chooses a header or
 * course layout for each row by the row's Java type. A course row shows the name, progress as a
 * whole number, the last study date and an image. A tap starts the H5 player with a URL and course
 * id, or the video player with the course passed as a Serializable. Each setData call replaces
 * every row and refreshes the whole list.
 */
package sectionRecycleview.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.PlayH5Activity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.HistotyCourseBean;
import com.sytanix.baoying.utils.GlideOptions;

import java.util.ArrayList;
import java.util.List;

/** Play history in sections: a title row (今天/更早) before each non-empty section's courses. */
public class HistoryEntityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final Context mContext;
    /** Rows in order: a String for a section title, a CourseInfo for a course. */
    private final List<Object> rows = new ArrayList<>();

    public HistoryEntityAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<HistotyCourseBean> sections) {
        rows.clear();
        for (HistotyCourseBean section : sections) {
            // A section with a null or empty list adds neither its title nor any rows, so no title
            // appears without courses under it.
            if (section.getList() == null || section.getList().isEmpty()) continue;
            rows.add(section.getTitle());
            rows.addAll(section.getList());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type is the only mark of its kind, so titles must be Strings and courses
        // CourseInfo objects.
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(viewType == TYPE_HEADER ? R.layout.item_history_header : R.layout.item_history_course, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass; child views are looked up
        // again on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_HEADER) {
            ((TextView) view.findViewById(R.id.historyHeaderTv)).setText((String) rows.get(position));
            return;
        }
        final CourseInfo info = (CourseInfo) rows.get(position);
        ((TextView) view.findViewById(R.id.historyNameTv)).setText(info.getCourseName());
        // Keeps only the part before the first dot, so "87.5" shows as 87%; a null score shows 0%.
        String score = info.getBrowseScore() == null ? "0" : info.getBrowseScore().split("\\.")[0];
        ((TextView) view.findViewById(R.id.historyProgressTv)).setText("学习进度:" + score + "%");
        ((TextView) view.findViewById(R.id.historyTimeTv)).setText("最近学习: " + info.getActiveDate());
        GlideOptions.displayByUrl(mContext, info.getCourseImg(), (ImageView) view.findViewById(R.id.historyImgIv));
        // A new listener is set on every bind, so a recycled view opens the course it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    private void play(CourseInfo info) {
        Intent intent;
        // Only the exact type "h5" uses the web player; any other value, null included, goes to
        // the video player.
        if ("h5".equals(info.getCourseType())) {
            intent = new Intent(mContext, PlayH5Activity.class);
            String url = info.getOnlineUrl();
            // A URL that contains "http" anywhere is used as is; any other value is treated as a
            // path and gets the host prefix.
            intent.putExtra("url", url.contains("http") ? url : "http://courses.example" + url);
            intent.putExtra("CourseId", info.getCourseId());
        } else {
            intent = new Intent(mContext, PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
        }
        // NEW_TASK lets startActivity work when mContext is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
