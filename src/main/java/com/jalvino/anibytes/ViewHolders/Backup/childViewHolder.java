/*
 * Binds one file row under a backup group, showing its name, size, thumbnail and checkbox, and
 * opens the file in another app on tap. Checkbox clicks write the file's flag into the shared
 * static NavigationActivityBackup.sortedBackupMediaFiles, indexed by parent then child adapter
 * position. They keep the group flag consistent and tell BackupFilesFragment.adapter to redraw the
 * header only when that flag changes. bind must run for each row shown, since it resets every view
 * and the open action for the current file.
 */
package com.jalvino.anibytes.ViewHolders.Backup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bumptech.glide.Glide;
import com.jalvino.anibytes.Activity.NavigationActivityBackup;
import com.jalvino.anibytes.Fragments.BackupFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.FileNameUtils;
import com.jalvino.anibytes.Utils.StorageUtil;

public class childViewHolder extends ChildViewHolder {

    private TextView name;
    private LinearLayout mLinearLayout;
    private TextView size;
    private CheckBox checkBox;
    private ImageView imageView;

    public childViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.child_text_name);
        mLinearLayout = itemView.findViewById(R.id.child_click_layout);
        size = itemView.findViewById(R.id.child_text_size);
        imageView = itemView.findViewById(R.id.imageView);
        checkBox = itemView.findViewById(R.id.child_checkbox);

        // Set once per holder; positions are read at click time, so a recycled row updates the
        // file it currently shows.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;
                if (check.isChecked()) {
                    int pos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.get(childPos).checked = true;
                    // isAnyUnchecked becomes true if any file in the group is still unchecked. The
                    // group flag is set only when none are, so the header is checked only when
                    // every file is.
                    boolean isAnyUnchecked = false;
                    for (int i = 0; i < NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.size(); i++) {
                        if (!NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.get(i).checked) {
                            isAnyUnchecked = true;
                        }
                    }
                    if (!isAnyUnchecked) {
                        NavigationActivityBackup.sortedBackupMediaFiles.get(pos).isChecked = true;
                        // Redraws only this group's header, which then binds the new group flag.
                        BackupFilesFragment.adapter.notifyParentItemChanged(pos);
                    }
                } else {
                    // One unchecked file means the group is no longer fully checked, so the flag
                    // is cleared and the header redrawn, but only when it was set, which skips a
                    // needless redraw.
                    int pos = getParentAdapterPosition();
                    int childPos = getChildAdapterPosition();
                    NavigationActivityBackup.sortedBackupMediaFiles.get(pos).media_files.get(childPos).checked = false;
                    if (NavigationActivityBackup.sortedBackupMediaFiles.get(pos).isChecked) {
                        NavigationActivityBackup.sortedBackupMediaFiles.get(pos).isChecked = false;
                        BackupFilesFragment.adapter.notifyParentItemChanged(pos);
                    }
                }
            }
        });
    }

    public void bind(Context context, MediaFile mediaFile) {
        name.setText(mediaFile.file.getName());
        StorageSize storageSize = StorageUtil.convertStorageSize(mediaFile.file.length());
        // Size is the file's current length on disk, converted and shown with two decimals, e.g.
        // 3.456 becomes "3.46" followed by the suffix.
        size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);
        checkBox.setChecked(mediaFile.checked);
        // Glide shows the database drawable until the file loads as an image.
        Glide.with(context).load(mediaFile.file).placeholder(R.drawable.database).into(imageView);

        // Opens the file with a chooser of apps for its type, any type when it has none.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is built anew on every bind around the current mediaFile, so a
                // recycled row opens the file it now shows.
                try {
                    // getMimeTypeFromExtension returns null for an extension it does not know.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNameUtils.getExtension(mediaFile.file));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The grant lets the chosen app read the content URI built below.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".fileprovider" and must match the
                    // app's declared FileProvider; getUriForFile throws for a file outside its
                    // configured paths.
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mediaFile.file), type == null ? "*/*" : type);
                    context.startActivity(Intent.createChooser(intent, "Open File using"));
                } catch (Exception e) {
                }
            }
        });
    }
}
