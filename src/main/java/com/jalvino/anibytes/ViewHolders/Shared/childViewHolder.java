/*
 * Binds one file row in the shared files' list, showing its name, its size and a Glide thumbnail
 * with a document placeholder, with a checkbox backed by the static
 * NavigationActivityShared.sortedSharedMediaFiles. A click updates that child's checked flag. It
 * also sets the header's isChecked once every child is ticked, or clears it on an untick,
 * redrawing the header via SharedFilesFragment.adapter when it does so. bind must run on each
 * reuse so the box and the tap handler match the file shown.
 */
package com.jalvino.anibytes.ViewHolders.Shared;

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
import com.jalvino.anibytes.Activity.NavigationActivityShared;
import com.jalvino.anibytes.Fragments.SharedFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.FileNameUtils;
import com.jalvino.anibytes.Utils.StorageUtil;

/**
 * Child row of the shared list. It follows the same selection rules as the profile list, but on
 * sortedSharedMediaFiles; tapping the row opens the file.
 */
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
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				// isChecked() holds the state after the click, so this branch handles a tick and
				// the else branch an untick.
				if(checkBox.isChecked())
				{
					int p=getParentAdapterPosition();
					int c=getChildAdapterPosition();
					NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.get(c).checked=true;
					// set when at least one child of this header is still unchecked
					boolean isAnyUnchecked=false;
					// With two files and one still unticked, the scan sets isAnyUnchecked and the
					// header is left unchanged and not redrawn.
					for(int i=0;i< NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.size();i++)
					{
						if(!NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.get(i).checked)
							isAnyUnchecked=true;
					}
					if(!isAnyUnchecked)
					{
						NavigationActivityShared.sortedSharedMediaFiles.get(p).isChecked=true;
						SharedFilesFragment.adapter.notifyParentItemChanged(p);
					}
				}
				else {
					int p=getParentAdapterPosition();
					int c=getChildAdapterPosition();
					NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.get(c).checked=false;
					// The header is redrawn only when its flag was set, so further unticks skip
					// the notify.
					if(NavigationActivityShared.sortedSharedMediaFiles.get(p).isChecked)
					{
						NavigationActivityShared.sortedSharedMediaFiles.get(p).isChecked=false;
						SharedFilesFragment.adapter.notifyParentItemChanged(p);
					}
				}
			}
		});
	}
	public void bind(final Context mContext,final MediaFile mediaFile)
	{
		name.setText(mediaFile.file.getName());
		StorageSize s= StorageUtil.convertStorageSize(mediaFile.file.length());
		size.setText(String.format("%.2f",s.value)+" "+s.suffix);
		// setChecked does not fire the click listener, so binding never alters the shared
		// selection.
		checkBox.setChecked(mediaFile.checked);
		Glide.with(mContext)
				.load(mediaFile.file)
				.placeholder(R.drawable.document)
				.into(imageView);
		// Opens the file with a chooser of apps for its type, any type when it has none.
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// MimeTypeMap returns null when it knows no type for the extension.
					String type=MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNameUtils.getExtension(mediaFile.file));
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// The read-URI grant lets the chosen app open the FileProvider URI; any
					// exception, such as a file outside the provider's paths, is swallowed and the
					// tap does nothing.
					intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mediaFile.file),type==null ? "*/*" : type);
					mContext.startActivity(Intent.createChooser(intent,"Open File using"));
				} catch (Exception e) {
				}
			}
		});
	}
}
