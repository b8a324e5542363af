/*
 * Lists the files held in the static list NavigationActivityStatus.sortedStatusMediaFiles under
 * the title Viewed Story Cache, as groups of tickable entries, and deletes the ticked ones on
 * confirmation. onCreateView loads a banner ad, sets the action bar title, attaches an expandable
 * adapter over the list and sets the delete button to open a confirm dialog. The dialog's continue
 * button calls deleteStatusFiles, which changes the shared list in place and tells the adapter
 * about each child and group change. A toast then reports how many files went and how much space
 * they took, and the empty state is rechecked.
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
import com.jalvino.anibytes.Activity.NavigationActivityStatus;
import com.jalvino.anibytes.Adapters.Status.StatusExpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class StatusFilesFragment extends Fragment {

    private TextView no_status_text;
    RecyclerView mRecyclerView;
    FloatingActionButton mFloatingActionButton;
    /**
     * Static; every new view overwrites it, and deleteStatusFiles notifies this field's current
     * adapter.
     */
    public static StatusExpandableRecyclerViewAdapter adapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_files, container, false);

        // The ads library is initialized with the ad unit resource before the layout's banner
        // requests an ad.
        MobileAds.initialize(getActivity(), getString(R.string.adunit));
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String title = "Viewed Story Cache";
        // A host that is not an AppCompatActivity, or that has no support action bar, throws here;
        // the error is printed and the view is built anyway.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        no_status_text = rootView.findViewById(R.id.no_status_text);
        mRecyclerView = rootView.findViewById(R.id.StatusRecyclerView);
        mFloatingActionButton = rootView.findViewById(R.id.statusDeleteButton);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Wraps the activity's static list directly, so removing entries from it below is
        // reflected after each notify call.
        adapter = new StatusExpandableRecyclerViewAdapter(getActivity(), NavigationActivityStatus.sortedStatusMediaFiles);
        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only with at least one ticked file does the confirm dialog open; otherwise a
                // short toast asks for a selection.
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

                    // deleteStatusFiles runs, and shows its toast, before the dialog is dismissed.
                    continue_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteStatusFiles();
                            mAlertDialog.dismiss();
                        }
                    });
                }else{
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // On an empty list the delete button is hidden and the no-files message shown from the
        // start.
        checkEmptyList();

        return rootView;
    }

    /**
     * One-way: it can hide the button and show the message but never undoes either.
     */
    private void checkEmptyList() {
        if(NavigationActivityStatus.sortedStatusMediaFiles.isEmpty()){
            mFloatingActionButton.setVisibility(View.GONE);
            no_status_text.setVisibility(View.VISIBLE);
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
     * True as soon as any group holds a ticked file; false for no groups or no ticks.
     */
    private boolean checkForFileToDelete() {
        for(int i=0; i<NavigationActivityStatus.sortedStatusMediaFiles.size(); i++){
            for(int j=0; j<NavigationActivityStatus.sortedStatusMediaFiles.get(i).media_files.size(); j++){
                if(NavigationActivityStatus.sortedStatusMediaFiles.get(i).media_files.get(j).checked){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A ticked file is removed from its group only after File.delete succeeds; a file that cannot
     * be deleted, or is already gone, stays in the list and ticked and is not counted. Each
     * success lowers the group's size and raises the toast's total by the same bytes.
     */
    private void deleteStatusFiles() {
        long deletedSize = 0;
        int deleteCount = 0;
        for(int i=0; i<NavigationActivityStatus.sortedStatusMediaFiles.size(); i++){
            for(int j=0; j<NavigationActivityStatus.sortedStatusMediaFiles.get(i).media_files.size(); j++){
                if(NavigationActivityStatus.sortedStatusMediaFiles.get(i).media_files.get(j).checked){
                    File fileToDelete = NavigationActivityStatus.sortedStatusMediaFiles.get(i).media_files.get(j).file;
                    // Must come before delete, because afterwards length reports zero.
                    long file_size = fileToDelete.length();
                    boolean deleted = fileToDelete.delete();
                    if(deleted) {
                        NavigationActivityStatus.sortedStatusMediaFiles.get(i).size = NavigationActivityStatus.sortedStatusMediaFiles.get(i).size - file_size;
                        deletedSize = deletedSize + file_size;
                        deleteCount = deleteCount + 1;

                        // The removal shifts the remaining files left, so the notice uses the old
                        // j and j-- stops the next file from being skipped. Files a, b ticked at 0
                        // and 1: a is removed, j goes -1 then 0, and b is handled at 0.
                        NavigationActivityStatus.sortedStatusMediaFiles.get(i).media_files.remove(j);
                        adapter.notifyChildItemRemoved(i, j);
                        j--; //decrease to check changes in the list
                    }
                }
            }
        }
        // After all children are handled, groups with no files left are removed and notified, with
        // k stepped back as above. Every other group is marked changed so its new size shows.
        for(int k=0; k<NavigationActivityStatus.sortedStatusMediaFiles.size(); k++){
            if(NavigationActivityStatus.sortedStatusMediaFiles.get(k).media_files.isEmpty()){
                NavigationActivityStatus.sortedStatusMediaFiles.remove(k);
                adapter.notifyParentItemRemoved(k);
                k--; //decrease to check changes in the list
            }else{
                adapter.notifyParentItemChanged(k);
            }
        }
        // Runs even when no delete succeeded, so it can report 0 files.
        showCustomToast(deletedSize, deleteCount);
        checkEmptyList();
    }

    /**
     * Long toast from a custom layout showing the count and the freed bytes, converted by
     * StorageUtil into a value and a suffix.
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

        // Formats the value to two decimals in the default locale and appends the suffix directly;
        // 0.5 gives 0.50 then the suffix.
        String savedStorage = String.format("%.2f", storageSize.value) + storageSize.suffix;
        tv_deleted_size.setText(savedStorage);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
