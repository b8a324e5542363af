package com.jalvino.anibytes.ViewHolders.Audio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bumptech.glide.Glide;
import com.jalvino.anibytes.Activity.NavigationActivityAudio;
import com.jalvino.anibytes.Fragments.AudioFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

/**
 * Row for one audio file inside a group. Its check box keeps the group's isChecked flag in step
 * with its children, and a tap on the row opens the file.
 */
public class childViewHolder extends ChildViewHolder {

    private TextView name;
    private LinearLayout mLinearLayout;
    private TextView size;
    private ImageView imageView;
    private CheckBox checkBox;

    public childViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.child_text_name);
        mLinearLayout = itemView.findViewById(R.id.child_click_layout);
        size = itemView.findViewById(R.id.child_text_size);
        imageView = itemView.findViewById(R.id.imageView);
        checkBox = itemView.findViewById(R.id.child_checkbox);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when the click listener runs, so this is the new
                // state.
                boolean checked = ((CheckBox) view).isChecked();

                if (checked) {
                    int parentPos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).media_files.get(childPos).checked = true;
                    // isAnyUnchecked turns true if any file in the group is still unchecked. Only
                    // when none is does the group become checked and the header get redrawn.
                    boolean isAnyUnchecked = false;
                    for (int i = 0; i < NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).media_files.size(); i++) {
                        if (!NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).media_files.get(i).checked) {
                            isAnyUnchecked = true;
                        }
                    }
                    if (!isAnyUnchecked) {
                        NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).isChecked = true;
                        AudioFilesFragment.adapter.notifyParentItemChanged(parentPos);
                    }
                } else {
                    int parentPos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).media_files.get(childPos).checked = false;
                    // Unchecking any file clears the group flag; the header is redrawn only when
                    // that flag actually changed.
                    if (NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).isChecked) {
                        NavigationActivityAudio.sortedAudioMediaFiles.get(parentPos).isChecked = false;
                        AudioFilesFragment.adapter.notifyParentItemChanged(parentPos);
                    }
                }
            }
        });
    }

    public void bind(final Context mContext, final MediaFile media_file) {
        name.setText(media_file.file.getName());
        StorageSize storageSize = StorageUtil.convertStorageSize(media_file.file.length());
        size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);

        checkBox.setChecked(media_file.checked);
        // The document drawable shows until Glide has loaded the file's thumbnail.
        Glide.with(mContext).load(media_file.file).placeholder(R.drawable.document).into(imageView);

        // Set again on every bind so a recycled holder opens the file it now shows.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file), "audio/*");
                    mContext.startActivity(Intent.createChooser(intent, "Open Audio using"));
                } catch (Exception e) {
                }
            }
        });
    }
}
