/*
 * Shows the wallpaper files held in NavigationActivityWallpaper.sortedWallpaperMediaFiles as
 * groups of child entries, each with a checked flag, and deletes the checked ones after a
 * confirmation dialog. The list is shared static state: the adapter renders it, and the delete
 * routine edits it in place and then tells the adapter which child and group positions changed, so
 * list edits and notify calls must stay in step. After deleting, a custom toast reports the count
 * and the bytes freed. Once no groups remain, the empty-state text replaces the delete button.
 */
package com.jalvino.anibytes.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvino.anibytes.Activity.NavigationActivityWallpaper;
import com.jalvino.anibytes.Adapters.Wallpapers.WallpaperexpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class WallpaperFilesFragment extends Fragment {
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    /**
     * Static, so it outlives the fragment's view; each onCreateView replaces it with a new adapter
     * over the same shared list.
     */
    public static WallpaperexpandableRecyclerViewAdapter adapter;
    FloatingActionButton mFloatingActionButton;
    private TextView no_wallpaper_text;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallpaper_files, container, false);

        //Mobile ad initialization
        MobileAds.initialize(getActivity(), getString(R.string.adunit));
        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // If the host isn't an AppCompatActivity or has no action bar, the ClassCastException or
        // NullPointerException is caught and printed, and the title stays unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Wallpapers");
        } catch (Exception e) {
            e.printStackTrace();
        }

        no_wallpaper_text = view.findViewById(R.id.no_wallpaper_text);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mFloatingActionButton = view.findViewById(R.id.imageDeleteButton);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Recyclerview adapter initialized
        adapter = new WallpaperexpandableRecyclerViewAdapter(getActivity(), NavigationActivityWallpaper.sortedWallpaperMediaFiles );
        mRecyclerView.setAdapter(adapter);

        //Floating Action Button listener attached
        mFloatingActionButton.setOnClickListener(new MyFloatingActionButtonListener());

        checkEmptyList();

        return view;
    }

    /**
     * Only switches to the empty state: it hides the delete button and shows the no-wallpaper text
     * when no groups are left. Nothing here switches them back.
     */
    private void checkEmptyList() {
        if (NavigationActivityWallpaper.sortedWallpaperMediaFiles.isEmpty()){
            mFloatingActionButton.setVisibility(View.GONE);
            no_wallpaper_text.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Delete Confirmation to user
     */
    public class MyFloatingActionButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With nothing checked, no dialog opens and only a toast is shown.
            if (checkForFileToDelete()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout, null);
                builder.setView(dialogView);

                Button cancelButton = dialogView.findViewById(R.id.cancel_button);
                Button continueButton = dialogView.findViewById(R.id.continue_button);

                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });

                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only on Continue; Cancel just closes the dialog.
                        deleteWallpaperFiles();
                        mAlertDialog.dismiss();
                    }
                });
            }
            else {
                //Toast message if no item is selected
                Toast.makeText(getActivity(),"Select a file to delete",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checking for items if they are selected before deleting files
     */
    private boolean checkForFileToDelete(){
        // Stops at the first checked child; an empty list, or one with no checked child, gives
        // false.
        for (int i = 0; i < NavigationActivityWallpaper.sortedWallpaperMediaFiles.size(); i++) {
            for (int j = 0; j < NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.size(); j++) {
                if (NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.get(j).checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the checked files and updates the list
     */
    private void deleteWallpaperFiles(){

        // Running totals for the toast: bytes freed and entries removed.
        long storageSpaceSaved = 0;
        int deletedFilesCount = 0;
        for (int i = 0; i < NavigationActivityWallpaper.sortedWallpaperMediaFiles.size(); i++) {
            for (int j = 0; j < NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.size(); j++) {

                if (NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.get(j).checked) {
                   // A file is deleted on disk only if it exists; an entry whose file is already
                   // gone takes the else branch and is still removed and counted.
                   if (NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.get(j).file.exists()){

                       File delete = NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.get(j).file;
                       // Length is read before delete(), since File.length() reports 0 for a file
                       // that no longer exists.
                       long sizeToDeduct = delete.length();

                       // If delete() returns false, the entry stays listed and checked, and
                       // nothing is added to the totals.
                       if (delete.delete()) {
                           //Remove from the storage size from parent item
                           NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).size = NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).size - sizeToDeduct;

                           storageSpaceSaved = storageSpaceSaved + sizeToDeduct;
                           deletedFilesCount++;
                           NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.remove(j);
                           adapter.notifyChildItemRemoved(i, j);
                           // Removing shifts later children down one place, so j steps back to
                           // revisit the same index. For example, with children A, B, C and B
                           // checked at j=1, B is removed and the adapter is told position 1 went.
                           // Then j drops to 0, and the loop's j++ lands on C at index 1. The
                           // notify call comes before j-- so that it gets the removed position.
                           j--;
                       }
                   }
                   else{
                       // Uses the size recorded on the entry, because there is no file left to
                       // measure.
                       long sizeToDeduct = NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.get(j).size;
                       //Remove from the storage size from parent item
                       NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).size = NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).size - sizeToDeduct;

                       storageSpaceSaved = storageSpaceSaved + sizeToDeduct;
                       deletedFilesCount++;
                       NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.remove(j);
                       adapter.notifyChildItemRemoved(i, j);
                       j--;
                   }
                }
            }
        }

        // A second pass, after all children are handled, drops groups left with no children and
        // refreshes the rest so their reduced size totals redraw.
        for (int i = 0; i < NavigationActivityWallpaper.sortedWallpaperMediaFiles.size(); i++) {
            if (NavigationActivityWallpaper.sortedWallpaperMediaFiles.get(i).media_files.isEmpty()) {
                NavigationActivityWallpaper.sortedWallpaperMediaFiles.remove(i);
                adapter.notifyParentItemRemoved(i);
                // Same step-back as for children, so the group that moved into position i is
                // checked too.
                i--;
            } else {
                adapter.notifyParentItemChanged(i);
            }
        }
        // Also runs when every checked delete() failed; the toast then reports 0 files.
        showCustomToast(storageSpaceSaved, deletedFilesCount);
        checkEmptyList();
    }

    /**
     * Custom design toast
     */
    private void showCustomToast(long storageSpaceSaved, int deletedFilesCount){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View toastLayout = inflater.inflate(R.layout.custom_toast_layout, null);

        Toast toast = new Toast(getActivity());
        toast.setView(toastLayout);

        TextView tv_deleted_size = toastLayout.findViewById(R.id.tv_deleted_size);
        TextView tv_delete_count = toastLayout.findViewById(R.id.tv_delete_count);

        //Convert byte to readable format
        StorageSize storageSize = StorageUtil.convertStorageSize(storageSpaceSaved);

        tv_delete_count.setText(deletedFilesCount + " files cleaned");
        // Two decimals with the suffix appended without a space, so a value of 1.5 shows as 1.50
        // followed by the suffix. String.format uses the default locale, so the decimal separator
        // may be a comma.
        tv_deleted_size.setText(String.format("%.2f", storageSize.value) + storageSize.suffix);


        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
