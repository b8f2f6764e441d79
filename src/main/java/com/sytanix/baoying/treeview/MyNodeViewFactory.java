/*
 * Builds and fills the row views of the channel tree for TreeViewAdapter. createView inflates an
 * empty row, and bindView styles it from the node's level. It picks font size, colour and indent,
 * and shows an arrow only on nodes with children.
 */
package com.sytanix.baoying.treeview;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.utils.DensityUtil;

/** Node rows for levels 0..2: deeper levels are indented, smaller and lighter. */
public class MyNodeViewFactory {
    /**
     * Both arrays are indexed by the clamped level 0..2, so each needs exactly three entries.
     */
    private static final int[] TEXT_SIZES = {17, 15, 14};
    private static final String[] COLORS = {"#222222", "#444444", "#666666"};

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tree_node, parent, false);
    }

    public void bindView(View view, TreeNode node) {
        // Clamping keeps the arrays in range: an unset level of -1 styles as 0, and a level of 5
        // styles as 2.
        int level = Math.max(0, Math.min(2, node.getLevel()));
        TextView name = (TextView) view.findViewById(R.id.treeNodeTv);
        ImageView arrow = (ImageView) view.findViewById(R.id.treeArrowIv);
        // String.valueOf prints a null value as "null" rather than throwing.
        name.setText(String.valueOf(node.getValue()));
        name.setTextSize(TEXT_SIZES[level]);
        name.setTextColor(Color.parseColor(COLORS[level]));
        // The left indent is 16dp plus 20dp per level, so level 1 gets 36dp and level 2 gets 56dp.
        view.setPadding(DensityUtil.dip2px(view.getContext(), 16 + 20 * level), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        // INVISIBLE rather than GONE keeps the arrow's space, so leaf labels line up with their
        // siblings.
        arrow.setVisibility(node.hasChild() ? View.VISIBLE : View.INVISIBLE);
        arrow.setImageResource(node.isExpanded() ? R.mipmap.tree_expanded : R.mipmap.tree_collapsed);
    }
}
