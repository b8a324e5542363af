/*
 * Shows one image file as a child row of an expandable list: its name, formatted size, check state
 * and a Glide thumbnail, and opens it in an outside viewer when tapped. The checkbox listener
 * writes check flags straight into the static NavigationActivityImage.sortedImageMediaFiles list,
 * using the holder's parent and child adapter positions as indexes. It also keeps the parent
 * group's flag in step with its children and redraws the parent row through
 * ImageFilesFragment.adapter. bind must run on every reuse so the row shows the current file's
 * flag rather than a previous row's.
 */
package com.jalvino.anibytes.ViewHolders.Image;

import android.app.Activity;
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
import com.jalvino.anibytes.Activity.NavigationActivityImage;
import com.jalvino.anibytes.Fragments.ImageFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Custom class for Child ViewHolders in image files of recycler view
 */

public class childViewHolder extends ChildViewHolder {

    private TextView name, size;
    private ImageView imageView;
    private CheckBox checkBox;
    private LinearLayout mLinearLayout;
    private Activity activity;
    private ArrayList<File> filesList;

    //Assign all variables in constructor
    public childViewHolder(View v) {
        super(v);
        name = v.findViewById(R.id.child_text_name);
        mLinearLayout = v.findViewById(R.id.child_click_layout);
        size = v.findViewById(R.id.child_text_size);
        imageView = v.findViewById(R.id.imageView);
        checkBox = v.findViewById(R.id.child_checkbox);
        // The listener is set once per holder, but it reads the positions only at click time, so
        // it still hits the right model entry after the holder is rebound to another file.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if(checked) { //Check the child item
                    int parent_pos = getParentAdapterPosition();
                    int child_pos = getChildAdapterPosition();
                    // The clicked child is marked first so the loop below counts it as checked.
                    // For a group of three where the other two are already checked, the loop finds
                    // nothing unchecked and the parent becomes checked too.
                    NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).media_files.get(child_pos).checked = true;
                    boolean isAnyUnchecked = false;
                    // isAnyUnchecked becomes true as soon as any child is still unchecked, so the
                    // parent is checked only when this loop leaves it false.
                    for(int i = 0; i < NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).media_files.size(); ++i) {
                        if(NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).media_files.get(i).checked == false)
                            isAnyUnchecked = true;
                    }
                    if(isAnyUnchecked == false) { //Check if all the child elements are checked
                        //Check the parent item as well
                        NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).isChecked = true;
                        ImageFilesFragment.adapter.notifyParentItemChanged(parent_pos);
                    }
                } else { //Uncheck the child item
                    int parent_pos = getParentAdapterPosition();
                    int child_pos = getChildAdapterPosition();
                    NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).media_files.get(child_pos).checked = false;
                    // The parent flag is cleared, and the parent row redrawn, only when it was
                    // set, so unchecking a child in a partly checked group skips the refresh.
                    if(NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).isChecked == true) {
                        //One or more item is unchecked so uncheck the parent item as well
                        NavigationActivityImage.sortedImageMediaFiles.get(parent_pos).isChecked = false;
                        ImageFilesFragment.adapter.notifyParentItemChanged(parent_pos);
                    }
                }
            }
        });
    }

    //Bind all variables
    public void bind(Context mContext, final MediaFile media_file) {
        name.setText(media_file.file.getName());
        StorageSize fileSize = StorageUtil.convertStorageSize(media_file.file.length());
        // The value is rounded to two decimals in the default locale, so a value of 1.5 shows as
        // "1.50" followed by the suffix that StorageUtil chose.
        size.setText(String.format("%.2f", fileSize.value) + " " + fileSize.suffix);
        // setChecked does not fire the OnClickListener, so restoring the saved state here never
        // writes back to the model.
        checkBox.setChecked(media_file.checked);
        Glide.with(mContext).load(media_file.file)
                .placeholder(R.drawable.image_thumnail)  //Placeholder image thumbnail for the image view
                .into(imageView);
        // The click listener is replaced on every bind so that it holds the file now shown in this
        // row.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent openImageIntent = new Intent();
                    openImageIntent.setAction(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because mContext may not be an Activity.
                    openImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a FileProvider declared for this package. The read
                    // grant above lets the chosen app open the resulting content URI.
                    openImageIntent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file), "image/*");
                    mContext.startActivity((Intent.createChooser(openImageIntent, "Open Image using")));
                } catch (Exception e) { }
            }
        });
    }

}
