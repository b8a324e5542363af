/*
 * Binds a group header in the shared files' expandable list, showing a title, the total size, a
 * select-all checkbox and an expand arrow. Ticking or unticking the header writes the same value
 * to its isChecked and to every child's checked flag in the static
 * NavigationActivityShared.sortedSharedMediaFiles. It then has SharedFilesFragment.adapter redraw
 * the group's children so their boxes rebind from those flags.
 */
package com.jalvino.anibytes.ViewHolders.Shared;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.jalvino.anibytes.Activity.NavigationActivityShared;
import com.jalvino.anibytes.Fragments.SharedFilesFragment;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

public class HeaderViewHolder extends ParentViewHolder {
	private ImageView btn_expand_toggle;
	private TextView header_title,header_size;
	private CheckBox header_checkbox;
	public HeaderViewHolder(View itemView) {
		super(itemView);
		header_title=itemView.findViewById(R.id.header_title);
		btn_expand_toggle=itemView.findViewById(R.id.btn_expand_toggle);
		header_size=itemView.findViewById(R.id.header_size);
		header_checkbox=itemView.findViewById(R.id.header_checkbox);
		header_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox=(CheckBox)v;
				if(checkBox.isChecked())
				{
					// The group index is read at click time because the holder is reused across
					// groups.
					int p=getParentAdapterPosition();
					NavigationActivityShared.sortedSharedMediaFiles.get(p).isChecked=true;
					for(int i=0;i< NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.size();i++)
					{
						NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.get(i).checked=true;
					}
					// The range starts at child 0 and spans the whole group, so every child row
					// rebinds.
					SharedFilesFragment.adapter.notifyChildItemRangeChanged(p,0, NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.size());
				}
				else
				{
					int p=getParentAdapterPosition();
					// Unticking clears every child, including ones that were ticked one by one.
					NavigationActivityShared.sortedSharedMediaFiles.get(p).isChecked=false;
					for(int i=0;i< NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.size();i++)
					{
						NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.get(i).checked=false;
					}
					SharedFilesFragment.adapter.notifyChildItemRangeChanged(p,0, NavigationActivityShared.sortedSharedMediaFiles.get(p).media_files.size());
				}
			}
		});
	}
	@Override
	public void onExpansionToggled(boolean expanded) {
		super.onExpansionToggled(expanded);
		// expanded is the state before the toggle: the arrow points down while the group is open.
		if(expanded)
		{
			btn_expand_toggle.setImageResource(R.drawable.up_arrows);
		}
		else {
			btn_expand_toggle.setImageResource(R.drawable.down_arrows);
		}
	}
	public void bind(SortedMediaFiles sortedMediaFiles)
	{
		header_title.setText(sortedMediaFiles.name);
		StorageSize s= StorageUtil.convertStorageSize(sortedMediaFiles.size);
		header_size.setText(String.format("%.2f",s.value)+" "+s.suffix);
		// setChecked does not fire the click listener, so rebinding never cascades to the
		// children.
		header_checkbox.setChecked(sortedMediaFiles.isChecked);
		// The arrow is reset from the current expansion state on every bind, since a reused holder
		// may still show another group's image.
		if(isExpanded())
		{
			btn_expand_toggle.setImageResource(R.drawable.down_arrows);
		}
		else
			{
				btn_expand_toggle.setImageResource(R.drawable.up_arrows);
			}
	}
}
