/*
 * Shows a class's discussion on top of LoadMoreAdapter. Each post is drawn with its replies joined
 * into a single text block under it. A tap on 回复 reports the row's current position and its post
 * through CommectBtnListener. After the user posts a reply, setItemCommect adds it locally, so it
 * appears without reloading the list.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.MessageInfo;
import com.sytanix.baoying.bean.User;

import java.util.ArrayList;

/** A class's discussion: each post with its replies under it and a 回复 button; the load-more footer last. */
public class CommentItemAdapter extends LoadMoreAdapter<MessageInfo> {
    private CommectBtnListener commectBtnListener;

    public interface CommectBtnListener {
        void clickCommect(int position, MessageInfo messageInfo);
    }

    public CommentItemAdapter(Context context) {
        super(context, R.layout.layout_comment_item);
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

    @Override
    void bindItem(final RecyclerView.ViewHolder holder, final MessageInfo info) {
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.commentNameTv)).setText(info.getUserName());
        ((TextView) v.findViewById(R.id.commentDateTv)).setText(info.getCreateDate());
        ((TextView) v.findViewById(R.id.commentContentTv)).setText(info.getContent());
        StringBuilder replies = new StringBuilder();
        if (info.getGetChildMsgList() != null) {
            for (MessageInfo child : info.getGetChildMsgList()) {
                // A newline goes between replies, e.g. two replies give "A: hi\nB: ok".
                if (replies.length() > 0) replies.append('\n');
                replies.append(child.getUserName()).append(": ").append(child.getContent());
            }
        }
        TextView childTv = (TextView) v.findViewById(R.id.commentChildTv);
        childTv.setText(replies);
        // The reply block is hidden for a post with no replies.
        childTv.setVisibility(TextUtils.isEmpty(replies) ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.commentReplyTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time because rows can shift after binding; NO_POSITION means the
                // row is being removed, and the click is ignored.
                int pos = holder.getAdapterPosition();
                if (commectBtnListener != null && pos != RecyclerView.NO_POSITION) {
                    commectBtnListener.clickCommect(pos, info);
                }
            }
        });
    }
}
