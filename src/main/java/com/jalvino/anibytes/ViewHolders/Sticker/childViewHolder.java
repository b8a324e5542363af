/*
 * Draws one sticker file row under a group header and opens it as an image in another app when
 * tapped. The row's checkbox writes the file's flag into the static
 * NavigationActivitySticker.sortedStickerMediaFiles, located by this holder's parent and child
 * adapter positions, then updates the group's isChecked flag and redraws the header through
 * StickerFilesFragment.adapter only when that flag changes. bind fills name, size, box and
 * thumbnail and sets the tap handler for the shown file.
 */
package com.jalvino.anibytes.ViewHolders.Sticker;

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
import com.jalvino.anibytes.Activity.NavigationActivitySticker;
import com.jalvino.anibytes.Fragments.StickerFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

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
                // Read after the click toggled the box, so this is the user's new choice.
                boolean checked = ((CheckBox) view).isChecked();

                if (checked) {
                    int parentPos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.get(childPos).checked = true;
                    // isAnyUnchecked turns true if any file in the group is still unchecked. The
                    // group is marked checked and the header redrawn only when every file is
                    // checked.
                    boolean isAnyUnchecked = false;
                    for (int i = 0; i < NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.size(); i++) {
                        if (!NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.get(i).checked) {
                            isAnyUnchecked = true;
                        }
                    }
                    // With 4 stickers of which 3 are checked, checking the last leaves none
                    // unchecked, so the group flag turns true and the header row redraws.
                    if (!isAnyUnchecked) {
                        NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).isChecked = true;
                        StickerFilesFragment.adapter.notifyParentItemChanged(parentPos);
                    }

                } else {
                    int parentPos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).media_files.get(childPos).checked = false;
                    // Any unchecked file clears a checked group; when the group flag was already
                    // false nothing is notified.
                    if (NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).isChecked) {
                        NavigationActivitySticker.sortedStickerMediaFiles.get(parentPos).isChecked = false;
                        StickerFilesFragment.adapter.notifyParentItemChanged(parentPos);
                    }
                }
            }
        });
    }

    public void bind(Context mContext, MediaFile media_file) {
        name.setText(media_file.file.getName());
        // Length is read from disk on each bind, so the shown size follows the file's current
        // size.
        StorageSize storageSize = StorageUtil.convertStorageSize(media_file.file.length());
        size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);

        checkBox.setChecked(media_file.checked);
        // Glide loads asynchronously and shows the thumbnail drawable until the image is ready.
        Glide.with(mContext).load(media_file.file).placeholder(R.drawable.image_thumnail).into(imageView);

        // Replaced on every bind so the recycled row opens the file it currently shows.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus .fileprovider and must match a
                    // declared provider, else getUriForFile throws and the catch leaves the tap
                    // without effect.
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file), "image/*");
                    mContext.startActivity(Intent.createChooser(intent, "Open Sticker using"));
                } catch (Exception e) {
                }
            }
        });
    }
}
