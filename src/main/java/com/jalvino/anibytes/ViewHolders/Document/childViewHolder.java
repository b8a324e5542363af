/*
 * Binds one document row under a group in the document list, showing its name, size, thumbnail and
 * checkbox, and opens the document in another app on tap. Checkbox clicks store the file's flag in
 * the shared static NavigationActivityDocument.sortedDocumentMediaFiles, indexed by parent then
 * child adapter position. They keep the group flag consistent and ask
 * DocumentFilesFragment.adapter to redraw the header only when that flag changes. bind must run
 * for every shown row, as it resets all views and the open action.
 */
package com.jalvino.anibytes.ViewHolders.Document;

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
import com.jalvino.anibytes.Activity.NavigationActivityDocument;
import com.jalvino.anibytes.Fragments.DocumentFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.FileNameUtils;
import com.jalvino.anibytes.Utils.StorageUtil;

public class childViewHolder extends ChildViewHolder {
  private TextView name;
  private TextView size;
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

    // Attached once in the constructor; positions are looked up at click time, so the listener
    // stays right after the row is recycled.
    checkBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            CheckBox check = (CheckBox) v;
            if (check.isChecked()) {
              int pos = getParentAdapterPosition();
              int childPos = getChildAdapterPosition();
              NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).media_files.get(childPos).checked = true;
              // isAnyUnchecked becomes true if any document in the group is still unchecked.
              // Only when none are is the group flag set, so the header is checked only when all
              // its files are.
              boolean isAnyUnchecked = false;
              for (int i = 0; i < NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).media_files.size(); i++) {
                if (!NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).media_files.get(i).checked) {
                  isAnyUnchecked = true;
                }
              }
              if (!isAnyUnchecked) {
                NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).isChecked = true;
                // Redraws just this group's header, which then picks up the new group flag.
                DocumentFilesFragment.adapter.notifyParentItemChanged(pos);
              }
            } else {
              // Unchecking one document leaves the group not fully checked, so the flag is cleared
              // and the header redrawn, only when it was set, to avoid a redundant redraw.
              int pos = getParentAdapterPosition();
              int childPos = getChildAdapterPosition();
              NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).media_files.get(childPos).checked = false;
              if (NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).isChecked) {
                NavigationActivityDocument.sortedDocumentMediaFiles.get(pos).isChecked = false;
                DocumentFilesFragment.adapter.notifyParentItemChanged(pos);
              }
            }
          }
        });
  }

  public void bind(Context context, MediaFile mediaFile) {
    name.setText(mediaFile.file.getName());
    StorageSize storageSize = StorageUtil.convertStorageSize(mediaFile.file.length());
    // Shows the file's length on disk, converted and formatted with two decimals, e.g. 3.456
    // appears as "3.46" then a space and the suffix.
    size.setText(String.format("%.2f", storageSize.value) + " " + storageSize.suffix);
    checkBox.setChecked(mediaFile.checked);
    // Glide keeps the docfile drawable in place until the document loads as an image.
    Glide.with(context).load(mediaFile.file).placeholder(R.drawable.docfile).into(imageView);

    // Opens the document with a chooser of apps for its type, any type when it has none.
    mLinearLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The listener is created on each bind around the current mediaFile, so a reused row
            // opens the document it now displays.
            try {
              // getMimeTypeFromExtension gives null for an extension it does not recognise.
              String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNameUtils.getExtension(mediaFile.file));
              Intent intent = new Intent(Intent.ACTION_VIEW);
              // The grant allows the chosen app to read the content URI set below.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              // The authority is the package name plus ".fileprovider" and must match the app's
              // declared FileProvider; getUriForFile throws for files outside its configured
              // paths.
              intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mediaFile.file), type == null ? "*/*" : type);
              context.startActivity(Intent.createChooser(intent, "Open Document using"));
            } catch (Exception e) {
            }
          }
        });
  }
}
