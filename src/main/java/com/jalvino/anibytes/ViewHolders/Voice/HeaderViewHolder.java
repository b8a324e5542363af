package com.jalvino.anibytes.ViewHolders.Voice;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.jalvino.anibytes.Activity.NavigationActivityVoice;
import com.jalvino.anibytes.Fragments.VoiceNotesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

/**
 * Parent row of the expandable voice note list. Its check box reads and writes
 * NavigationActivityVoice.sortedVoiceMediaFiles at this holder's parent adapter position.
 */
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

        // A header click gives the group flag and every file in the group the same new state.
        header_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    int parentPos = getParentAdapterPosition();
                    NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).isChecked = true;
                    for (int i = 0; i < NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).media_files.size(); i++) {
                        NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).media_files.get(i).checked = true;
                    }
                    // Redraws children 0 to size-1 of this group so their boxes show the new state.
                    VoiceNotesFragment.adapter.notifyChildItemRangeChanged(parentPos, 0, NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).media_files.size());
                } else {
                    int parentPos = getParentAdapterPosition();
                    NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).isChecked = false;
                    for (int i = 0; i < NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).media_files.size(); i++) {
                        NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).media_files.get(i).checked = false;
                    }
                    VoiceNotesFragment.adapter.notifyChildItemRangeChanged(parentPos, 0, NavigationActivityVoice.sortedVoiceMediaFiles.get(parentPos).media_files.size());
                }
            }
        });
    }

    /**
     * expanded is the state before the toggle, so the same arrows as in bind are used.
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
        header_size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);
        // setChecked does not fire the click listener, so binding never changes the model.
        header_checkbox.setChecked(sortedMediaFiles.isChecked);

        if (isExpanded()) {
            btn_expand_toggle.setImageResource(R.drawable.down_arrows);
        } else {
            btn_expand_toggle.setImageResource(R.drawable.up_arrows);
        }
    }
}
