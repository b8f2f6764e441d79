/*
 * Renders a class's sign records in a ListView: each row shows the four slots of one day, with
 * their hours and whether each is signed. The static bind and slot do the drawing and are shared
 * with SignDetailItemAdapter, which calls bind for its RecyclerView rows. changeDataAdapter swaps
 * in a new list.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.SignData;
import com.sytanix.baoying.bean.SignInfo;

import java.util.ArrayList;
import java.util.List;

/** The sign slots of a class per day (layout_sign_item); showDate adds the day's date to each row. */
public class SignItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<SignData> datas = new ArrayList<>();
    private final boolean showDate;

    public SignItemAdapter(Context context, List<SignData> list, boolean showDate) {
        inflater = LayoutInflater.from(context);
        this.showDate = showDate;
        // A null list keeps the empty default, so getCount returns 0 instead of failing.
        if (list != null) datas = list;
    }

    public void changeDataAdapter(List<SignData> list) {
        // The list is kept by reference and not copied, so the caller's later changes show at the
        // next redraw.
        datas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return datas.size(); }

    @Override
    public Object getItem(int position) { return datas.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_sign_item, parent, false);
        bind(row, datas.get(position), showDate);
        return row;
    }

    static void bind(View row, SignData data, boolean showDate) {
        TextView date = (TextView) row.findViewById(R.id.signDateTv);
        // When showDate is false the date is hidden with GONE rather than left empty, so its space
        // collapses.
        date.setVisibility(showDate ? View.VISIBLE : View.GONE);
        date.setText(data.getSignInDate());
        slot((TextView) row.findViewById(R.id.amInTv), "上午签到", data.getAmSignIn());
        slot((TextView) row.findViewById(R.id.amOutTv), "上午签退", data.getAmSignOut());
        slot((TextView) row.findViewById(R.id.pmInTv), "下午签到", data.getPmSignIn());
        slot((TextView) row.findViewById(R.id.pmOutTv), "下午签退", data.getPmSignOut());
    }

    private static void slot(TextView tv, String label, SignInfo info) {
        // Only the text true, in any letter case, counts as signed; null, false or any other value
        // shows as not signed.
        boolean signed = "true".equalsIgnoreCase(info.getSignFlag());
        // E.g. a signed morning sign-in slot from 08:00 to 09:00 reads 上午签到 08:00-09:00 已签.
        tv.setText(label + " " + info.getBeginTime() + "-" + info.getEndTime() + (signed ? " 已签" : " 未签"));
        tv.setTextColor(signed ? Color.parseColor("#2e7d32") : Color.parseColor("#757575"));
    }
}
