/*
 * Lists training classes in a RecyclerView with one load-more footer row, and lets the user sign
 * up for a class from its row. Pages arrive through AddHeaderItem, which replaces the list, and
 * AddFooterItem, which appends; the footer follows mLoadMoreStatus set by changeMoreStatus. Each
 * bound row shows name with sign-up count, place, training dates and sign-up deadline, and its
 * button takes text, background and clickability from the class status string. Tapping an UnJoin
 * button calls sign, which posts the class id with the user's auth value and, on success, marks
 * the class as under review and redraws.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.PxDetailActivity;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.PxbInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PxItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * Starts at PULLUP_LOAD_MORE, so the footer shows the pull-up hint before any paging state is
     * set.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    Context mContext;
    List<PxbInfo> mDatas;
    LayoutInflater mInflater;
    int status = 0;
    /**
     * When true, tapping a row no longer opens the detail screen; the flag is read at tap time.
     */
    private boolean isShowScreen;

    public PxItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * Redraws every row after the flag changes; the row listeners read the field when tapped.
     */
    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    /**
     * Empties the list; the footer row remains, since getItemCount always adds one.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Parses the full timestamp pattern with seconds; a string that does not match throws
     * ParseException, caught in onBindViewHolder.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View itemView = mInflater.inflate(R.layout.layout_px_item, parent, false);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are told apart by holder class; the footer is always last, so position indexes
        // mDatas directly.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final PxbInfo pxbInfo = mDatas.get(position);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isShowScreen) {
                        Intent intent = new Intent(mContext, PxDetailActivity.class);
                        // The whole PxbInfo goes to the detail screen as an extra, so the class
                        // must be Serializable or Parcelable for this call to compile.
                        intent.putExtra("pxb_info", pxbInfo);
                        mContext.startActivity(intent);
                    }
                }
            });


            itemViewHolder.pxAddressTv.setText("培训地点: " + pxbInfo.getAddress());
            // The name is followed by the sign-up count in brackets, so a class with 12 users
            // reads as its name plus " (12人报名)".
            itemViewHolder.pxNameTv.setText(pxbInfo.getName() + " (" + pxbInfo.getUserCount() + "人报名)");
            // Output pattern: parsed timestamps are shown as dotted dates without the time of day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // All four dates are parsed in one block. If any of them fails to parse, the training
            // time and the sign-up time show their labels without dates.
            try {
                Date dateStartTime = getDateWithDateString(pxbInfo.getStartDate());
                Date dateEndTime = getDateWithDateString(pxbInfo.getEndDate());
                getDateWithDateString(pxbInfo.getSignStartDate());
                Date dateSignEndTime = getDateWithDateString(pxbInfo.getSignEndDate());

                itemViewHolder.pxTimeTv.setText("培训时间: " + sdf.format(dateStartTime) + " - " + sdf.format(dateEndTime));
                itemViewHolder.signTimeTv.setText("报名时间: 截止到" + sdf.format(dateSignEndTime));
            } catch (ParseException e) {
                e.printStackTrace();
                itemViewHolder.pxTimeTv.setText("培训时间: ");
                itemViewHolder.signTimeTv.setText("报名时间: ");
            }
            // The listener is set on every bind but calls sign only while the status is still
            // UnJoin, so taps in any other state do nothing.
            itemViewHolder.pxStatusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("gggggggg", "hhhhhhhhhh");
                    if (pxbInfo.getStatus().equals("UnJoin")) {
                        sign(pxbInfo.getId() + "", itemViewHolder.pxStatusTv, pxbInfo);
                    }
                }
            });
            // These calls must stay after setOnClickListener, because setting a listener makes a
            // view clickable; setClickable here decides the final state. Any status other than
            // Join and UnJoin, including the UnAudit that sign sets, shows as under review.
            if (pxbInfo.getStatus().equals("Join")) {
                itemViewHolder.pxStatusTv.setText("已报名");
                itemViewHolder.pxStatusTv.setBackgroundResource(R.drawable.btn_blue);
                itemViewHolder.pxStatusTv.setClickable(false);
            } else if (pxbInfo.getStatus().equals("UnJoin")) {
                itemViewHolder.pxStatusTv.setBackgroundResource(R.drawable.btn_nomal);
                itemViewHolder.pxStatusTv.setText("报名");
                itemViewHolder.pxStatusTv.setClickable(true);
            } else {
                itemViewHolder.pxStatusTv.setBackgroundResource(R.drawable.btn_blue);
                itemViewHolder.pxStatusTv.setText("审核中");
                itemViewHolder.pxStatusTv.setClickable(false);
            }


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
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Sends the sign-up request for one class. The class id goes as the Id parameter and the
     * user's sign value as the ASPXAUTH header; the reply body is parsed into HttpResult and
     * handled by its type code. The button and PxbInfo are passed in so a successful reply can
     * update both.
     */
    public void sign(String Id, final TextView textView, final PxbInfo pxbInfo) {
        String url = "https://training.example/api/mobile/UpdateTrainingStudentup?";

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Id", Id);
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
//        按回调处理
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(map).setUrl(url).addParams(stringMap).setRequestType(1).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                // Type 401: the login-out dialog is shown and the method returns before redrawing
                // the list.
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(mContext);
                    return;
                } else if (httpResult.getType() == 0) {
                    ToastUtil.showToast(httpResult.getMessage());
                    LogUtils.e("ggggggggghhhhhh====", httpResult.getMessage());

                } else if (httpResult.getType() == 1) {
                    ToastUtil.showToast(httpResult.getMessage());
                    LogUtils.e("ggggggggghhhhhh++++++", httpResult.getMessage());
                    pxbInfo.setStatus("UnAudit");
                    textView.setText("审核中");
                    textView.setBackgroundResource(R.drawable.btn_blue);
                }
                // Rebinding routes the changed row into the final else branch of onBindViewHolder,
                // which also turns its button unclickable.
                notifyDataSetChanged();

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        // The last position is the footer: with 5 classes getItemCount is 6 and position 5 is the
        // footer.
        if (position + 1 == getItemCount()) {
            type = TYPE_FOOTER;
        }
        return type;
    }

    /**
     * Clears the list and puts the new page in its place, as for a refresh.
     */
    public void AddHeaderItem(List<PxbInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the classes already shown.
     */
    public void AddFooterItem(List<PxbInfo> items) {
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
        TextView pxNameTv, signTimeTv, pxAddressTv, pxTimeTv;
        Button pxStatusTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            pxNameTv = (TextView) itemView.findViewById(R.id.pxNameTv);
            signTimeTv = (TextView) itemView.findViewById(R.id.signTimeTv);
            pxAddressTv = (TextView) itemView.findViewById(R.id.pxAddressTv);
            pxTimeTv = (TextView) itemView.findViewById(R.id.pxTimeTv);
            pxStatusTv = (Button) itemView.findViewById(R.id.pxStatusTv);

            // Only a starting value; each bind sets clickability again from the class status.
            pxStatusTv.setClickable(true);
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
