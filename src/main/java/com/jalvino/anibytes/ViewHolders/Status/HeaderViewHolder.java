/*
 * Draws the header row for one group of status media files in an expandable list and keeps the
 * group's check flag and its files' check flags in step. The group data lives in the static list
 * NavigationActivityStatus.sortedStatusMediaFiles, indexed by this header's parent adapter
 * position, so that list's order must match the adapter's parent order. Ticking or clearing the
 * header box writes the same flag to the group and to every file in it, then asks the static
 * StatusFilesFragment.adapter to redraw the group's children. bind redraws the title, total size,
 * box and arrow from one SortedMediaFiles.
 */
package com.jalvino.anibytes.ViewHolders.Status;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.jalvino.anibytes.Activity.NavigationActivityStatus;
import com.jalvino.anibytes.Fragments.StatusFilesFragment;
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
                // The box has already toggled when this listener runs, so isChecked is the new
                // state; the header itself needs no notify because the box already shows it.
                if (((CheckBox) view).isChecked()) {
                    int parentPos = getParentAdapterPosition();
                    NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).isChecked = true;
                    for (int i = 0; i < NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.size(); i++) {
                        NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.get(i).checked = true;
                    }
                    // Redraws children 0 up to size minus one of this group, so a 4-file group
                    // gets all 4 rows rebound and each child's bind then shows the flag just
                    // written.
                    StatusFilesFragment.adapter.notifyChildItemRangeChanged(parentPos, 0, NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.size());
                } else {
                    int parentPos = getParentAdapterPosition();
                    NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).isChecked = false;
                    for (int i = 0; i < NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.size(); i++) {
                        NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.get(i).checked = false;
                    }
                    StatusFilesFragment.adapter.notifyChildItemRangeChanged(parentPos, 0, NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.size());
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

        // Two decimals in the default locale, so a value of 3.14159 shows as 3.14 followed by a
        // space and the suffix.
        header_size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);
        // setChecked does not fire the click listener above, so rebinding never writes back to the
        // shared data.
        header_checkbox.setChecked(sortedMediaFiles.isChecked);

        if (isExpanded()) {
            btn_expand_toggle.setImageResource(R.drawable.down_arrows);
        } else {
            btn_expand_toggle.setImageResource(R.drawable.up_arrows);
        }
    }
}
