/*
 * Draws one status media file row under a group header and opens the file in another app when the
 * row is tapped. The row's checkbox writes the file's flag into the static
 * NavigationActivityStatus.sortedStatusMediaFiles, found by this holder's parent and child adapter
 * positions, then brings the group's isChecked flag in line and redraws the header through
 * StatusFilesFragment.adapter only when that flag changes. bind fills name, size, box and
 * thumbnail from a MediaFile and sets the tap handler for that file.
 */
package com.jalvino.anibytes.ViewHolders.Status;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bumptech.glide.Glide;
import com.jalvino.anibytes.Activity.NavigationActivityStatus;
import com.jalvino.anibytes.Fragments.StatusFilesFragment;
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
                // The click has already toggled the box, so this is the state the user just chose.
                boolean checked = ((CheckBox) view).isChecked();

                if (checked) {
                    int parentPos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.get(childPos).checked = true;
                    // isAnyUnchecked turns true if any file in the group is still unchecked. Only
                    // when none is does the group become checked and the header get redrawn.
                    boolean isAnyUnchecked = false;
                    for (int i = 0; i < NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.size(); i++) {
                        if (!NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.get(i).checked) {
                            isAnyUnchecked = true;
                        }
                    }
                    // For a group of 3 files with 2 already checked, checking the third leaves
                    // none unchecked, so the group flag is set and only the header row is redrawn.
                    if (!isAnyUnchecked) {
                        NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).isChecked = true;
                        StatusFilesFragment.adapter.notifyParentItemChanged(parentPos);
                    }

                } else {
                    int parentPos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).media_files.get(childPos).checked = false;
                    // Once any file is unchecked the group cannot be fully checked; the header is
                    // notified only when its flag actually flips, so an already unchecked header
                    // is left alone.
                    if (NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).isChecked) {
                        NavigationActivityStatus.sortedStatusMediaFiles.get(parentPos).isChecked = false;
                        StatusFilesFragment.adapter.notifyParentItemChanged(parentPos);
                    }
                }
            }
        });
    }

    public void bind( Context mContext,MediaFile media_file) {
        name.setText(media_file.file.getName());
        // Size is read from the file on disk at each bind, not cached in the MediaFile.
        StorageSize storageSize = StorageUtil.convertStorageSize(media_file.file.length());
        size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);

        checkBox.setChecked(media_file.checked);
        // Glide loads the file off the main thread and shows the video drawable until the
        // thumbnail is ready.
        Glide.with(mContext).load(media_file.file).placeholder(R.drawable.video).into(imageView);


        // Set on every bind because the holder is recycled and the handler must refer to the file
        // this row now shows.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {    // check the file category to handle the intents
                try {
                    // The test is on the end of the file URI and is case-sensitive, so only names
                    // ending exactly in .jpg or .mp4 open; any other file makes the tap do
                    // nothing.
                    if (Uri.fromFile(media_file.file).toString().endsWith(".jpg")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // getUriForFile builds a content URI under the package name plus
                        // .fileprovider, which must match a provider declared for the app or it
                        // throws and the catch drops the tap. The read grant lets the chosen app
                        // open that URI.
                        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file), "image/*");
                        mContext.startActivity(Intent.createChooser(intent, "Open Image using"));
                    } else if (Uri.fromFile(media_file.file).toString().endsWith(".mp4")) {
                        // The file URI given here is replaced by the content URI when
                        // setDataAndType runs below.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(media_file.file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file), "video/*");
                        mContext.startActivity(Intent.createChooser(intent, "Open Video using"));
                    }
                } catch (Exception e) {

                }
            }
        });

    }
}
