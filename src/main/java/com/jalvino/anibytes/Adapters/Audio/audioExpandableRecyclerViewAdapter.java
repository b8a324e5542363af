/*
 * Shows audio files as a two-level expandable list, with one header row for each SortedMediaFiles
 * group and one child row for each MediaFile inside it. The library base class flattens the parent
 * list, tracks which groups are expanded, and calls the create and bind methods below. This class
 * inflates the two row layouts and passes each item, cast to its concrete type, to the audio view
 * holders.
 */
package com.jalvino.anibytes.Adapters.Audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.model.ParentListItem;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.ViewHolders.Audio.HeaderViewHolder;
import com.jalvino.anibytes.ViewHolders.Audio.childViewHolder;

import java.util.List;

public class audioExpandableRecyclerViewAdapter extends ExpandableRecyclerAdapter<HeaderViewHolder, childViewHolder> {
    /**
     * Built once in the constructor so that every row creation reuses the same inflater.
     */
    private LayoutInflater mInflator;
    private Context mContext;

    public audioExpandableRecyclerViewAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mContext=context;
        mInflator = LayoutInflater.from(mContext);
    }

    @Override
    public HeaderViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve against it.
        View view = mInflator.inflate(R.layout.list_header, parentViewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public childViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = mInflator.inflate(R.layout.list_child, childViewGroup, false);
        return new childViewHolder(view);
    }


    @Override
    public void onBindChildViewHolder(childViewHolder childViewHolder, int parentPosition, int childPosition, Object childListItem) {
        // Every child item must be a MediaFile, or this cast throws ClassCastException.
        MediaFile mediaFile = (MediaFile) childListItem;
        childViewHolder.bind(mContext, mediaFile);
    }

    @Override
    public void onBindParentViewHolder(HeaderViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        SortedMediaFiles sortedList = (SortedMediaFiles) parentListItem;
        parentViewHolder.bind(sortedList);
    }

}
