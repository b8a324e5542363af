/*
 * Builds a two-level list for a RecyclerView with the expandable-recycler library, using the Voice
 * view holders. Header rows come from list_header and show SortedMediaFiles groups, and child rows
 * come from list_child and show MediaFile items. The library calls the create methods for new rows
 * and the bind methods to fill them, and children are bound with the Context kept in a field.
 */
package com.jalvino.anibytes.Adapters.Voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.model.ParentListItem;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.ViewHolders.Voice.HeaderViewHolder;
import com.jalvino.anibytes.ViewHolders.Voice.childViewHolder;

import java.util.List;

public class voiceExpandableRecyclerViewAdapter extends ExpandableRecyclerAdapter<HeaderViewHolder, childViewHolder> {


    private LayoutInflater mInflator;
    private Context mContext;


    /**
     * The library keeps the parent list and reads each group's children from it. One inflater is
     * built here for every row the adapter creates.
     */
    public voiceExpandableRecyclerViewAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mContext = context;
        mInflator = LayoutInflater.from(context);


    }


    @Override
    public HeaderViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // Inflated without attaching because RecyclerView adds the row. The parent only supplies
        // layout params.
        View view = mInflator.inflate(R.layout.list_header, parentViewGroup, false);
        return new HeaderViewHolder(view);

    }

    @Override
    public childViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = mInflator.inflate(R.layout.list_child, childViewGroup, false);
        return new childViewHolder(view);

    }

    @Override
    public void onBindParentViewHolder(HeaderViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        // The cast requires SortedMediaFiles for every parent item; anything else throws
        // ClassCastException.
        parentViewHolder.bind((SortedMediaFiles) parentListItem);

    }

    @Override
    public void onBindChildViewHolder(childViewHolder childViewHolder, int parentPosition, final int childPosition, Object childListItem) {
        // Children must be MediaFile objects. The positions are ignored, so binding depends only
        // on the item and the context.
        MediaFile mediafile = (MediaFile) childListItem;
        childViewHolder.bind(mContext, mediafile);


    }
}
