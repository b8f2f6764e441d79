/*
 * Holds one node of the channel tree, with a label, channel id, level, expanded flag and children.
 * TreeView walks the children lists to find the visible rows and sets the expanded flags.
 * MyNodeViewFactory reads the level, label and flags to style each row.
 */
package com.sytanix.baoying.treeview;

import java.util.ArrayList;
import java.util.List;

/** A node of the channel tree: its label (value), channel id, level 0..2 and children. */
public class TreeNode {
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private int channelId;
    /**
     * -1 marks a level that was never set; the row factory draws such a node as level 0.
     */
    private int level = -1;
    private boolean expanded;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * The root's value is null, and it is never shown, because TreeView lists only the root's
     * descendants.
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public Object getValue() { return value; }
    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    /**
     * This returns the live list, so callers that change it change the tree.
     */
    public List<TreeNode> getChildren() { return children; }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
