/*
 * Shows the cached files held in the static list NavigationActivityShared.sortedSharedMediaFiles,
 * titled as a thumbnail cache, as expandable groups that the user can tick and delete after
 * confirming. onCreateView loads a banner ad, sets the title, binds the list to an expandable
 * adapter and wires the delete button to a confirm dialog whose continue button runs
 * deleteSharedFiles. Deletion removes ticked entries from the shared list in place and sends each
 * change to the adapter. It then removes emptied groups, reports the count and freed size in a
 * toast and rechecks for an empty list.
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
import com.jalvino.anibytes.Activity.NavigationActivityShared;
import com.jalvino.anibytes.Adapters.Shared.SharedExpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class SharedFilesFragment extends Fragment {

    private TextView no_shared_text;
    RecyclerView mRecyclerView;
    FloatingActionButton mFloatingActionButton;
    /**
     * Static and replaced on every onCreateView; deleteSharedFiles sends its removal and change
     * notices through whichever adapter was created last.
     */
    public static SharedExpandableRecyclerViewAdapter adapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shared_files, container, false);

        // Sets up the ads library with the ad unit resource, then loads a banner into the AdView
        // from the layout.
        MobileAds.initialize(getActivity(), getString(R.string.adunit));
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String title = "Thumbnail Cache";
        // Fails if the host is not an AppCompatActivity or has no support action bar; the stack
        // trace is printed and setup goes on.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e){
            e.printStackTrace();
        }

        no_shared_text = rootView.findViewById(R.id.no_shared_text);
        mRecyclerView = rootView.findViewById(R.id.SharedRecyclerView);
        mFloatingActionButton = rootView.findViewById(R.id.sharedDeleteButton);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Built over the static list itself, not a copy, so the in-place removals below are what
        // the adapter is told about.
        adapter = new SharedExpandableRecyclerViewAdapter(getActivity(), NavigationActivityShared.sortedSharedMediaFiles);
        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without any ticked file, no dialog appears and only a short toast is shown.
                if(checkForFileToDelete()){
                    final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                    final View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout, null);
                    mBuilder.setView(mView);
                    final Button cancel_button = mView.findViewById(R.id.cancel_button);
                    final Button continue_button = mView.findViewById(R.id.continue_button);

                    final  AlertDialog mAlertDialog = mBuilder.create();
                    mAlertDialog.show();

                    cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAlertDialog.dismiss();
                        }
                    });

                    // The delete runs first; the dialog is closed only afterwards.
                    continue_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteSharedFiles();
                            mAlertDialog.dismiss();
                        }
                    });
                }else{
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only an empty list changes the screen here: the button is hidden and the empty message
        // is shown.
        checkEmptyList();

        return rootView;
    }

    /**
     * Never shows the button again or hides the message; it only switches to the empty state.
     */
    private void checkEmptyList() {
        if(NavigationActivityShared.sortedSharedMediaFiles.isEmpty()){
            mFloatingActionButton.setVisibility(View.GONE);
            no_shared_text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops at the first ticked file in any group; an empty list or no ticked file gives false.
     */
    private boolean checkForFileToDelete() {
        for(int i=0; i<NavigationActivityShared.sortedSharedMediaFiles.size(); i++){
            for(int j=0; j<NavigationActivityShared.sortedSharedMediaFiles.get(i).media_files.size(); j++){
                if(NavigationActivityShared.sortedSharedMediaFiles.get(i).media_files.get(j).checked){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each ticked file leaves the list only when File.delete returns true. A file that fails to
     * delete, including one already missing from disk, stays listed and ticked and adds nothing to
     * the totals. The group's size drops by the same bytes that are added to the toast total.
     */
    private void deleteSharedFiles() {
        long deletedSize = 0;
        int deleteCount = 0;
        for(int i=0; i<NavigationActivityShared.sortedSharedMediaFiles.size(); i++){
            for(int j=0; j<NavigationActivityShared.sortedSharedMediaFiles.get(i).media_files.size(); j++){
                if(NavigationActivityShared.sortedSharedMediaFiles.get(i).media_files.get(j).checked){
                    File fileToDelete = NavigationActivityShared.sortedSharedMediaFiles.get(i).media_files.get(j).file;
                    // Taken before delete, since a removed file reports length zero.
                    long file_size = fileToDelete.length();
                    boolean deleted = fileToDelete.delete();

                    if(deleted) {
                        NavigationActivityShared.sortedSharedMediaFiles.get(i).size = NavigationActivityShared.sortedSharedMediaFiles.get(i).size - file_size;
                        deletedSize = deletedSize + file_size;
                        deleteCount = deleteCount + 1;
                        // After the removal, later entries move down one place, so the notice uses
                        // the old index and j-- makes the next pass recheck that index. With a, b
                        // ticked at 0 and 1, a goes, j returns to 0, and b is checked there.
                        NavigationActivityShared.sortedSharedMediaFiles.get(i).media_files.remove(j);
                        adapter.notifyChildItemRemoved(i, j);
                        j--; //decrease to check changes in the list
                    }
                }
            }
        }
        // Second pass: empty groups are removed and announced, with k stepped back so the group
        // that moves into k is checked. Every other group is marked changed so its updated size is
        // redrawn.
        for(int k=0; k<NavigationActivityShared.sortedSharedMediaFiles.size(); k++){
            if(NavigationActivityShared.sortedSharedMediaFiles.get(k).media_files.isEmpty()){
                NavigationActivityShared.sortedSharedMediaFiles.remove(k);
                adapter.notifyParentItemRemoved(k);
                k--; //decrease to check changes in the list
            }else{
                adapter.notifyParentItemChanged(k);
            }
        }
        // Called even if nothing was deleted, giving a count of 0.
        showCustomToast(deletedSize, deleteCount);
        checkEmptyList();
    }

    /**
     * Long toast from a custom layout with the count and the freed size, as a value and suffix
     * from StorageUtil.
     */
    private void showCustomToast(long deletedSize, int deleteCount) {
        View customToast = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_toast_layout,
                        null);

        Toast toast = new Toast(getActivity());
        toast.setView(customToast);

        TextView tv_deleted_size = customToast.findViewById(R.id.tv_deleted_size);
        TextView tv_deleted_count = customToast.findViewById(R.id.tv_delete_count);

        StorageSize storageSize = StorageUtil.convertStorageSize(deletedSize);
        String cleanedCountText = deleteCount+" files cleaned";
        tv_deleted_count.setText(cleanedCountText);

        // Value to two decimals, then the suffix with no space, so 2.0 becomes 2.00 plus the
        // suffix.
        String savedStorage = String.format("%.2f", storageSize.value) + storageSize.suffix;
        tv_deleted_size.setText(savedStorage);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
