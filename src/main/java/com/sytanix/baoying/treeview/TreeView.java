package com.sytanix.baoying.treeview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The tree's state: which nodes show (the children of expanded nodes) and expand/collapse. */
public class TreeView {
    private final TreeNode root;

    /** context and factory go unused here: TreeViewAdapter makes the rows. */
    public TreeView(TreeNode root, Context context, MyNodeViewFactory factory) {
        this.root = root;
    }

    public List<TreeNode> getVisibleNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        addVisible(root, nodes);
        return nodes;
    }

    private void addVisible(TreeNode parent, List<TreeNode> nodes) {
        for (TreeNode child : parent.getChildren()) {
            nodes.add(child);
            if (child.isExpanded()) addVisible(child, nodes);
        }
    }

    /** Expands a collapsed node or collapses an expanded one with everything below it. */
    public void toggle(TreeNode node) {
        if (node.isExpanded()) {
            collapse(node);
        } else {
            node.setExpanded(true);
        }
    }

    private void collapse(TreeNode node) {
        node.setExpanded(false);
        for (TreeNode child : node.getChildren()) collapse(child);
    }
}
