/*
 * Binds one file row in the profile's expandable list, showing the file's name, its formatted size
 * and a Glide thumbnail, and opening the file as an image on tap. Selection lives in the static
 * NavigationActivityProfile.sortedProfileMediaFiles, indexed by the parent and child adapter
 * positions. The checkbox updates the child's checked flag and keeps the header's isChecked in
 * step, redrawing the header through ProfileFilesFragment.adapter when it sets or clears that
 * flag.
 */
package com.jalvino.anibytes.ViewHolders.Profile;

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
import com.jalvino.anibytes.Activity.NavigationActivityProfile;
import com.jalvino.anibytes.Fragments.ProfileFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

public class childViewHolder extends ChildViewHolder {
    private TextView name,size;
    private ImageView imageView;
    private LinearLayout mLinearLayout;
    private CheckBox checkBox;
    public childViewHolder(View itemView) {
        super(itemView);
        name=itemView.findViewById(R.id.child_text_name);
        mLinearLayout=itemView.findViewById(R.id.child_click_layout);
        size=itemView.findViewById(R.id.child_text_size);
        imageView=itemView.findViewById(R.id.imageView);
        checkBox=itemView.findViewById(R.id.child_checkbox);
        // isChecked() already holds the state after the click, and positions are read now because
        // the holder is reused for other rows.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if(checkBox.isChecked())
                {
                    int p=getParentAdapterPosition();
                    int c=getChildAdapterPosition();
                    NavigationActivityProfile.sortedProfileMediaFiles.get(p).media_files.get(c).checked=true;
                    // set when at least one child of this header is still unchecked
                    boolean isAnyUnchecked=false;
                    // The header turns checked only when this scan finds no unchecked child, e.g.
                    // ticking the third of three files after the other two are ticked.
                    for(int i=0;i< NavigationActivityProfile.sortedProfileMediaFiles.get(p).media_files.size();i++)
                    {
                        if(!NavigationActivityProfile.sortedProfileMediaFiles.get(p).media_files.get(i).checked)
                            isAnyUnchecked=true;
                    }
                    if(!isAnyUnchecked)
                    {
                        NavigationActivityProfile.sortedProfileMediaFiles.get(p).isChecked=true;
                        ProfileFilesFragment.adapter.notifyParentItemChanged(p);
                    }
                }
                else {
                    int p=getParentAdapterPosition();
                    int c=getChildAdapterPosition();
                    NavigationActivityProfile.sortedProfileMediaFiles.get(p).media_files.get(c).checked=false;
                    // Any untick clears the header flag; the header is redrawn only if the flag
                    // was set.
                    if(NavigationActivityProfile.sortedProfileMediaFiles.get(p).isChecked)
                    {
                        NavigationActivityProfile.sortedProfileMediaFiles.get(p).isChecked=false;
                        ProfileFilesFragment.adapter.notifyParentItemChanged(p);
                    }
                }
            }
        });
    }
    public void bind(final Context mContext,final MediaFile media_file)
    {
        name.setText(media_file.file.getName());
        StorageSize s= StorageUtil.convertStorageSize(media_file.file.length());
        // %.2f uses the default locale, so the decimal separator can be a comma.
        size.setText(String.format("%.2f",s.value)+" "+s.suffix);
        // setChecked does not fire the click listener, so binding never changes the shared
        // selection.
        checkBox.setChecked(media_file.checked);
        Glide.with(mContext)
                .load(media_file.file)
                .placeholder(R.drawable.video)
                .into(imageView);
        // The listener is replaced on each bind so a tap opens the file now bound, not one from an
        // earlier reuse.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match the app's FileProvider; if getUriForFile or
                    // startActivity throws, the empty catch leaves the tap doing nothing.
                    Uri data = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", media_file.file);
                    intent.setDataAndType(data, "image/*");
                    mContext.startActivity(Intent.createChooser(intent, "Open Image using"));
                } catch (Exception e) {
                }
            }
        });
    }
}
