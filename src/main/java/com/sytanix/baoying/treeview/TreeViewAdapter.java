/*
 * Adapts the channel tree to a RecyclerView. It keeps a flat list of the currently visible nodes
 * taken from TreeView, and MyNodeViewFactory draws each row. A tap on a node with children expands
 * or collapses it through TreeView, rebuilds the list and redraws. Every tap is then reported to
 * the callback.
 */
package com.sytanix.baoying.treeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sytanix.baoying.ChnnelCallBack;

import java.util.List;

/** Shows the visible nodes of a TreeView; a tap expands or collapses the node and reports it. */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MyNodeViewFactory factory;
    private final ChnnelCallBack.TreeViewCallBack callBack;
    private TreeView treeView;
    /**
     * This is a snapshot of the visible rows, so it has to be rebuilt after every expand or
     * collapse, or positions go stale.
     */
    private List<TreeNode> nodes;

    public TreeViewAdapter(Context context, TreeNode root, MyNodeViewFactory factory, ChnnelCallBack.TreeViewCallBack callBack) {
        this.factory = factory;
        this.callBack = callBack;
        // This goes through setTreeView so that the first visible list is built before
        // getItemCount is ever asked.
        setTreeView(new TreeView(root, context, factory));
    }

    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
        nodes = treeView.getVisibleNodes();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(factory.createView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TreeNode node = nodes.get(position);
        factory.bindView(holder.itemView, node);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves are not toggled and the list is left as it is, but the tap is still
                // reported below.
                if (node.hasChild()) {
                    treeView.toggle(node);
                    nodes = treeView.getVisibleNodes();
                    notifyDataSetChanged();
                }
                // The callback runs after the list is rebuilt, for both parent and leaf nodes.
                callBack.onChannelClick(node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
