// Stand-in for the expandable list library: holder of a child row shown under an expanded parent.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    /** The adapter this holder was last bound by; set in onBindViewHolder. */
    ExpandableRecyclerAdapter<?, ?> adapter;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    /** Index of this row's parent in the parent list, or -1 if unknown. Computed at call time. */
    public int getParentAdapterPosition() {
        return adapter == null ? -1 : adapter.parentIndexAt(getAdapterPosition());
    }

    /** Index of this row in its parent's child list, or -1 if unknown. Computed at call time. */
    public int getChildAdapterPosition() {
        return adapter == null ? -1 : adapter.childIndexAt(getAdapterPosition());
    }
}
