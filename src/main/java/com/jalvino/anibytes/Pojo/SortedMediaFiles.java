package com.jalvino.anibytes.Pojo;

import com.bignerdranch.expandablerecyclerview.model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One time-line group of files; size is the running sum of its files' lengths in bytes.
 */
public class SortedMediaFiles implements ParentListItem {
    public String name;
    public boolean isChecked;
    public long size;
    public List<MediaFile> media_files = new ArrayList<>();
    public boolean isInitiallyExpanded;

    @Override
    public List<?> getChildItemList() {
        return media_files;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return isInitiallyExpanded;
    }
}
