// Stand-in for the expandable list library: holder of a parent row. A click on the row's own view
// expands or collapses that parent.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {

    /** The adapter this holder was last bound by; set in onBindViewHolder. */
    ExpandableRecyclerAdapter<?, ?> adapter;
    /** Whether this row's parent is expanded; set on each bind and toggle. */
    boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.toggleExpansion(this);
            }
        });
    }

    /** Index of this row's parent in the parent list, or -1 if unknown. Computed at call time. */
    public int getParentAdapterPosition() {
        return adapter == null ? -1 : adapter.parentIndexAt(getAdapterPosition());
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Called after a click toggled this parent. {@code expanded} tells whether the parent was
     * expanded before the toggle, so true means it has just collapsed.
     */
    public void onExpansionToggled(boolean expanded) {
    }
}
