package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.MessageInfo;
import com.sytanix.baoying.bean.User;

import java.util.ArrayList;
import java.util.List;

/** A class's discussion: each post with its replies under it and a 回复 button; the load-more footer last. */
public class CommentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private final LayoutInflater mInflater;
    private final List<MessageInfo> mDatas = new ArrayList<>();
    private int mLoadMoreStatus = 0;
    private CommectBtnListener commectBtnListener;

    public interface CommectBtnListener {
        void clickCommect(int position, MessageInfo messageInfo);
    }

    public CommentItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setClickCommect(CommectBtnListener listener) {
        commectBtnListener = listener;
    }

    /** Shows a reply the user just posted under the post at this position. */
    public void setItemCommect(int position, String content) {
        MessageInfo reply = new MessageInfo();
        reply.setUserName(User.getInstance().getUserName());
        reply.setContent(content);
        MessageInfo parent = mDatas.get(position);
        if (parent.getGetChildMsgList() == null) parent.setGetChildMsgList(new ArrayList<MessageInfo>());
        parent.getGetChildMsgList().add(reply);
        notifyItemChanged(position);
    }

    public void AddHeaderItem(List<MessageInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<MessageInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** 0 "上拉加载更多...", 1 "正加载更多...", 2 no footer. */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.layout_comment_item : R.layout.load_more_footview_layout;
        return new RecyclerView.ViewHolder(mInflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        if (getItemViewType(position) == TYPE_FOOTER) {
            v.findViewById(R.id.loadLayout).setVisibility(mLoadMoreStatus == 2 ? View.GONE : View.VISIBLE);
            ((TextView) v.findViewById(R.id.tvLoadText)).setText(mLoadMoreStatus == 1 ? "正加载更多..." : "上拉加载更多...");
            return;
        }
        final MessageInfo info = mDatas.get(position);
        ((TextView) v.findViewById(R.id.commentNameTv)).setText(info.getUserName());
        ((TextView) v.findViewById(R.id.commentDateTv)).setText(info.getCreateDate());
        ((TextView) v.findViewById(R.id.commentContentTv)).setText(info.getContent());
        StringBuilder replies = new StringBuilder();
        if (info.getGetChildMsgList() != null) {
            for (MessageInfo child : info.getGetChildMsgList()) {
                if (replies.length() > 0) replies.append('\n');
                replies.append(child.getUserName()).append(": ").append(child.getContent());
            }
        }
        TextView childTv = (TextView) v.findViewById(R.id.commentChildTv);
        childTv.setText(replies);
        childTv.setVisibility(TextUtils.isEmpty(replies) ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.commentReplyTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (commectBtnListener != null && pos != RecyclerView.NO_POSITION) {
                    commectBtnListener.clickCommect(pos, info);
                }
            }
        });
    }
}
