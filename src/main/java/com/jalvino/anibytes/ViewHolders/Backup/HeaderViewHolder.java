/*
 * Binds a group header row of the backup list and keeps its checkbox in step with the group's
 * files. It reads and writes the shared static NavigationActivityBackup.sortedBackupMediaFiles,
 * indexed by parent adapter position. After a change it asks the shared
 * BackupFilesFragment.adapter to redraw the children. bind must run for each shown group so a
 * recycled row resets its title, size, check state and arrow.
 */
package com.jalvino.anibytes.ViewHolders.Backup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.jalvino.anibytes.Activity.NavigationActivityBackup;
import com.jalvino.anibytes.Fragments.BackupFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

public class HeaderViewHolder extends ParentViewHolder {

    private TextView header_title;
    private TextView header_size;
    private CheckBox header_checkbox;
    private ImageView btn_expand_toggle;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        header_title = itemView.findViewById(R.id.header_title);
        btn_expand_toggle = itemView.findViewById(R.id.btn_expand_toggle);
        header_size = itemView.findViewById(R.id.header_size);
        header_checkbox = itemView.findViewById(R.id.header_checkbox);

        // Set once per holder; the position is read at click time, so a recycled row acts on the
        // group it shows now.
        header_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                if (box.isChecked()) {
                    // Checking the header checks the group and every file in it; the position
                    // indexes the list directly, so adapter parent order must match list order.
                    int pos = getParentAdapterPosition();
                    NavigationActivityBackup.sortedBackupMediaFiles.get(pos).isChecked = true;
                    for (int i = 0; i < NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.size(); i++) {
                        NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.get(i).checked = true;
                    }
                    // Redraws this group's children from index 0 for its file count, e.g. children
                    // 0 to 3 for 4 files, so their checkboxes show the new state.
                    BackupFilesFragment.adapter.notifyChildItemRangeChanged(pos, 0, NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.size());
                } else {
                    // Mirrors the branch above, clearing the group and all its files.
                    int pos = getParentAdapterPosition();
                    NavigationActivityBackup.sortedBackupMediaFiles.get(pos).isChecked = false;
                    for (int i = 0; i < NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.size(); i++) {
                        NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.get(i).checked = false;
                    }
                    BackupFilesFragment.adapter.notifyChildItemRangeChanged(pos, 0, NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.size());
                }
            }
        });

    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        if (expanded) {
            btn_expand_toggle.setImageResource(R.drawable.up_arrows);
        } else {
            btn_expand_toggle.setImageResource(R.drawable.down_arrows);
        }
    }

    public void bind(SortedMediaFiles sortedMedia) {
        header_title.setText(sortedMedia.name);
        StorageSize calSize = StorageUtil.convertStorageSize(sortedMedia.size);
        // Two decimals then the suffix, so a value of 3.456 reads "3.46" plus a space and the
        // suffix; the decimal mark follows the default locale.
        header_size.setText(String.format("%.2f", calSize.value) + " " + calSize.suffix);
        header_checkbox.setChecked(sortedMedia.isChecked);

        // Sets the arrow from the current expansion state so a recycled row does not keep the icon
        // of the group it showed before.
        if (isExpanded()) {
            btn_expand_toggle.setImageResource(R.drawable.down_arrows);
        } else {
            btn_expand_toggle.setImageResource(R.drawable.up_arrows);
        }
    }
}
