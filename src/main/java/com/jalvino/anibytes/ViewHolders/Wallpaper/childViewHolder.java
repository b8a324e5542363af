/*
 * Shows one wallpaper image row in an expandable grouped list and keeps its checkbox in step with
 * the shared static list NavigationActivityWallpaper.sortedWallpaperMediaFiles. The constructor
 * finds the views and adds a checkbox listener that uses the parent and child adapter positions as
 * indexes into that list. The listener writes the file's checked flag, then updates the group's
 * isChecked flag and tells WallpaperFilesFragment.adapter to redraw the parent row. bind fills in
 * the name, size, checkbox and Glide thumbnail, and opens the file in an outside viewer through a
 * FileProvider URI.
 */
package com.jalvino.anibytes.ViewHolders.Wallpaper;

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
import com.jalvino.anibytes.Activity.NavigationActivityWallpaper;
import com.jalvino.anibytes.Fragments.WallpaperFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

public class childViewHolder extends ChildViewHolder {
    private TextView name, size;
    private LinearLayout mLinearLayout;
    private CheckBox checkBox;
    private ImageView imageView;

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
                // A CheckBox has already toggled itself before onClick runs, so this is the new
                // state the user chose.
                boolean isChecked = ((CheckBox) view).isChecked();
                if (isChecked) {
                    int parentAdapterPosition = getParentAdapterPosition();
                    int childAdapterPosition = getChildAdapterPosition();
                    // The adapter positions must line up with the list's group and file order, or
                    // the wrong file's flag gets set.
                    NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).media_files.get(childAdapterPosition).checked = true;
                    // Check the parent once every child in the group is checked
                    boolean areAllChecked = true;
                    // The loop scans every file without stopping early; with three files and one
                    // unchecked, areAllChecked ends false and the group stays unchecked.
                    for (int i = 0; i < NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).media_files.size(); i++) {
                        boolean thisIsChecked = NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).media_files.get(i).checked;
                        if (!thisIsChecked)
                            areAllChecked = false;
                    }
                    if (areAllChecked) {
                        NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).isChecked = true;
                        // Only the parent row is refreshed, since the child's own checkbox already
                        // shows its new state.
                        WallpaperFilesFragment.adapter.notifyParentItemChanged(parentAdapterPosition);
                    }
                } else {
                    int parentAdapterPosition = getParentAdapterPosition();
                    int childAdapterPosition = getChildAdapterPosition();
                    NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).media_files.get(childAdapterPosition).checked = false;
                    // Unchecking any one file clears the group flag, and the parent row is redrawn
                    // only when that flag really changes.
                    if (NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).isChecked) {
                        NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(parentAdapterPosition).isChecked = false;
                        WallpaperFilesFragment.adapter.notifyParentItemChanged(parentAdapterPosition);

                    }
                }
            }
        });

    }

    public void bind(final Context mContext, final MediaFile media_file) {
        name.setText(media_file.file.getName());
        StorageSize fileSize = StorageUtil.convertStorageSize(media_file.file.length());
        // Uses the value and suffix from convertStorageSize; for example a value of 1.5 prints as
        // "1.50" followed by a space and the suffix, in the default locale.
        size.setText(String.format("%.2f", fileSize.value) + " " + fileSize.suffix);
        // setChecked does not fire the click listener, so a recycled row gets its state back
        // without writing to the shared list.
        checkBox.setChecked(media_file.checked);
        Glide.with(mContext).load(media_file.file).placeholder(R.drawable.image_thumnail).into(imageView);

        // Set again on every bind so the click opens the file now shown, not one from an earlier
        // bind.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // Lets the app that receives the intent read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // getUriForFile throws if no provider has this authority or the file is
                    // outside its paths; the empty catch then makes the click do nothing.
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file), "image/*");
                    mContext.startActivity(Intent.createChooser(intent, "Open Image using"));
                } catch (Exception e) {
                }
            }
        });
    }
}
