/*
 * Draws the header row for one group of sticker files in an expandable list and keeps the group's
 * check flag and its files' flags in step. Groups live in the static list
 * NavigationActivitySticker.sortedStickerMediaFiles, indexed by the header's parent adapter
 * position, so that list's order must match the adapter's parent order. A tap on the header box
 * copies its new state to the group and to every file in it, then the static
 * StickerFilesFragment.adapter redraws the group's children. bind redraws title, total size, box
 * and arrow from a SortedMediaFiles.
 */
package com.jalvino.anibytes.ViewHolders.Sticker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.jalvino.anibytes.Activity.NavigationActivitySticker;
import com.jalvino.anibytes.Fragments.StickerFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

public class HeaderViewHolder extends ParentViewHolder {

    private ImageView btn_expand_toggle;
    private TextView header_title;
    private TextView header_size;
    private CheckBox header_checkbox;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        header_title = itemView.findViewById(R.id.header_title);
        btn_expand_toggle = itemView.findViewById(R.id.btn_expand_toggle);
        header_size = itemView.findViewById(R.id.header_size);
        header_checkbox = itemView.findViewById(R.id.header_checkbox);

        header_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled by the time this runs, so isChecked gives the new
                // state and the header needs no redraw of its own.
                if (((CheckBox) view).isChecked()) {
                    int parentPos = getParentAdapterPosition();
                    NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).isChecked = true;
                    for (int i = 0; i < NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.size(); i++) {
                        NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.get(i).checked = true;
                    }
                    // Range starts at child 0 and spans the whole group, so with 5 stickers all 5
                    // rows rebind and pick up the new flag.
                    StickerFilesFragment.adapter.notifyChildItemRangeChanged(parentPos, 0, NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.size());
                } else {
                    int parentPos = getParentAdapterPosition();
                    NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).isChecked = false;
                    for (int i = 0; i < NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.size(); i++) {
                        NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.get(i).checked = false;
                    }
                    StickerFilesFragment.adapter.notifyChildItemRangeChanged(parentPos, 0, NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.size());
                }
            }
        });
    }

    /**
     * expanded is the state before the toggle: the arrow points down while open, up while closed.
     */
    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        if (expanded) {
            btn_expand_toggle.setImageResource(R.drawable.up_arrows);
        } else {
            btn_expand_toggle.setImageResource(R.drawable.down_arrows);
        }
    }


    public void bind(SortedMediaFiles sortedMediaFiles) {
        header_title.setText(sortedMediaFiles.name);
        StorageSize storageSize = StorageUtil.convertStorageSize(sortedMediaFiles.size);

        // Formats to two decimals in the default locale, so 0.5 shows as 0.50 then a space and the
        // suffix.
        header_size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);
        // A programmatic setChecked does not trigger the click listener, so binding never changes
        // the shared flags.
        header_checkbox.setChecked(sortedMediaFiles.isChecked);

        // The arrow points down while open and up while closed, matching onExpansionToggled.
        if (isExpanded()) {
            btn_expand_toggle.setImageResource(R.drawable.down_arrows);
        } else {
            btn_expand_toggle.setImageResource(R.drawable.up_arrows);
        }
    }
}
