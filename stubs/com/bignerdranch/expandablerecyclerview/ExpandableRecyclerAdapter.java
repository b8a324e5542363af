// Stand-in for the expandable list library: a small working replacement on androidx RecyclerView,
// with only the members this app calls.
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.ParentListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows each parent as a row, followed by its children while it is expanded. Flat row positions
 * are worked out on demand from the caller's live lists and one state entry per parent, so after
 * the caller edits its lists and calls a notify method below, the rows follow.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /** What the list holds for one parent: its expansion, and its child count as last notified. */
    private static final class GroupState {
        boolean expanded;
        int childCount;

        GroupState(boolean expanded, int childCount) {
            this.expanded = expanded;
            this.childCount = childCount;
        }
    }

    private final List<? extends ParentListItem> parentItemList;
    /** One entry per parent, in the same order as parentItemList. */
    private final ArrayList<GroupState> states = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        this.parentItemList = parentItemList;
        addMissingStates();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition,
            ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition,
            int childPosition, Object childListItem);

    @Override
    public int getItemCount() {
        addMissingStates();
        return flatPositionOf(parentItemList.size());
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at != null && at[1] >= 0 ? TYPE_CHILD : TYPE_PARENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup, viewType);
        }
        return onCreateParentViewHolder(viewGroup, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at == null) {
            return;
        }
        if (at[1] < 0) {
            ((ParentViewHolder) holder).adapter = this;
            ((ParentViewHolder) holder).expanded = isExpanded(at[0]);
            onBindParentViewHolder((PVH) holder, at[0], parentItemList.get(at[0]));
        } else {
            ((ChildViewHolder) holder).adapter = this;
            onBindChildViewHolder((CVH) holder, at[0], at[1], childrenOf(at[0]).get(at[1]));
        }
    }

    /** Rebinds the row of that parent. */
    public void notifyParentItemChanged(int parentPosition) {
        rememberChildCount(parentPosition);
        notifyItemChanged(flatPositionOf(parentPosition));
    }

    /** The parent is already gone from the list: drops its row and any child rows it showed. */
    public void notifyParentItemRemoved(int parentPosition) {
        int flat = flatPositionOf(parentPosition);
        int rows = 1;
        if (parentPosition < states.size()) {
            GroupState removed = states.remove(parentPosition);
            if (removed.expanded) {
                rows += removed.childCount;
            }
        }
        notifyItemRangeRemoved(flat, rows);
    }

    /** The child is already gone from its parent's list: drops its row if it was shown. */
    public void notifyChildItemRemoved(int parentPosition, int childPosition) {
        rememberChildCount(parentPosition);
        if (isExpanded(parentPosition)) {
            notifyItemRemoved(flatPositionOf(parentPosition) + 1 + childPosition);
        }
    }

    /** Rebinds those child rows if their parent is expanded. */
    public void notifyChildItemRangeChanged(int parentPosition, int childPositionStart, int itemCount) {
        if (isExpanded(parentPosition) && itemCount > 0) {
            notifyItemRangeChanged(flatPositionOf(parentPosition) + 1 + childPositionStart, itemCount);
        }
    }

    /** Expands or collapses the parent shown by that holder, then tells the holder. */
    void toggleExpansion(ParentViewHolder holder) {
        int[] at = locate(holder.getAdapterPosition());
        if (at == null || at[1] >= 0 || at[0] >= states.size()) {
            return;
        }
        int parent = at[0];
        GroupState state = states.get(parent);
        boolean wasExpanded = state.expanded;
        int childCount = childrenOf(parent).size();
        int firstChild = flatPositionOf(parent) + 1;
        state.expanded = !wasExpanded;
        holder.expanded = state.expanded;
        state.childCount = childCount;
        if (childCount > 0) {
            if (wasExpanded) {
                notifyItemRangeRemoved(firstChild, childCount);
            } else {
                notifyItemRangeInserted(firstChild, childCount);
            }
        }
        holder.onExpansionToggled(wasExpanded);
    }

    /** Parent index of a flat row, or -1. */
    int parentIndexAt(int position) {
        int[] at = locate(position);
        return at == null ? -1 : at[0];
    }

    /** Child index of a flat row within its parent, or -1 for a parent row or an unknown one. */
    int childIndexAt(int position) {
        int[] at = locate(position);
        return at == null ? -1 : at[1];
    }

    /** Maps a flat row to {parent index, child index}, child index -1 for a parent row; null if none. */
    private int[] locate(int position) {
        if (position < 0) {
            return null;
        }
        int row = position;
        for (int parent = 0; parent < parentItemList.size(); parent++) {
            if (row == 0) {
                return new int[] {parent, -1};
            }
            row--;
            int shown = shownChildCount(parent);
            if (row < shown) {
                return new int[] {parent, row};
            }
            row -= shown;
        }
        return null;
    }

    /** Flat row of that parent, counted from the rows of the parents before it. */
    private int flatPositionOf(int parentPosition) {
        int flat = 0;
        for (int parent = 0; parent < parentPosition; parent++) {
            flat += 1 + shownChildCount(parent);
        }
        return flat;
    }

    private int shownChildCount(int parent) {
        return isExpanded(parent) ? childrenOf(parent).size() : 0;
    }

    private boolean isExpanded(int parent) {
        return parent >= 0 && parent < states.size() && states.get(parent).expanded;
    }

    private List<?> childrenOf(int parent) {
        List<?> children = parentItemList.get(parent).getChildItemList();
        return children == null ? Collections.emptyList() : children;
    }

    private void rememberChildCount(int parent) {
        if (parent >= 0 && parent < states.size() && parent < parentItemList.size()) {
            states.get(parent).childCount = childrenOf(parent).size();
        }
    }

    /** Gives parents appended to the list since the last call their initial state. */
    private void addMissingStates() {
        while (states.size() < parentItemList.size()) {
            int parent = states.size();
            states.add(new GroupState(parentItemList.get(parent).isInitiallyExpanded(),
                    childrenOf(parent).size()));
        }
    }
}
