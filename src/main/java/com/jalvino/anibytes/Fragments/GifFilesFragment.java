/*
 * Shows the GIF files gathered by the activity as expandable groups, and deletes the files the
 * user ticks once a dialog confirms it. All list state is the static
 * NavigationActivityGif.sortedGifMediaFiles; the fragment edits that list in place and reports
 * each edit to the adapter it builds over it. Deletion removes children first and then empty
 * groups. A custom toast then sums up the files and bytes removed, and the empty state is
 * rechecked.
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
import com.jalvino.anibytes.Activity.NavigationActivityGif;
import com.jalvino.anibytes.Adapters.Gif.GifExpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class GifFilesFragment extends Fragment {

    /**
     * A static field, replaced on every onCreateView; deleteGifFiles reports changes to this most
     * recently created adapter.
     */
    public static  GifExpandableRecyclerViewAdapter adapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView ;
    FloatingActionButton mFloatingActionButton;
    private TextView no_gif_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_gif_files, container, false);
        // AD
        MobileAds.initialize(getActivity(),getString(R.string.adunit));
        AdView mAdView = mRootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Any exception from the cast or a missing action bar is printed and ignored, leaving the
        // screen untitled.
        try{
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Gif Messages");
        }catch (Exception e){
            e.printStackTrace();
        }

        no_gif_text = mRootView.findViewById(R.id.no_gif_text);
        mRecyclerView = mRootView.findViewById(R.id.GifRecyclerView);
        mFloatingActionButton =  mRootView.findViewById(R.id.gifDeleteButton);

        // Using linear layout manager for our recycler view
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Creating adapter for recycler view
        adapter = new GifExpandableRecyclerViewAdapter(getActivity(),NavigationActivityGif.sortedGifMediaFiles);

        // Setting adapter
        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing ticked a toast is shown instead of the dialog; with any tick the
                // user must press continue before anything is deleted.
                if(checkForFileToDelete()) {


                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                    View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout,null);
                    mBuilder.setView(mView);
                    final Button cancel_button = mView.findViewById(R.id.cancel_button);
                    final Button continue_button = mView.findViewById(R.id.continue_button);

                    final AlertDialog mAlertDialog = mBuilder.create();
                    mAlertDialog.show();
                    cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    });
                    continue_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Files are deleted and the adapter notified first, and only then is
                            // the dialog dismissed.
                            deleteGifFiles();
                            mAlertDialog.dismiss();
                        }
                    });

                }
                else{
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An empty list at creation hides the delete button and shows the no-GIF text.
        checkEmptyList();

        return mRootView;
    }

    /**
     * Acts only on an empty list; a non-empty list leaves both views as they are.
     */
    private void checkEmptyList(){
        if(NavigationActivityGif.sortedGifMediaFiles.isEmpty()) {
            mFloatingActionButton.setVisibility(View.GONE);
            no_gif_text.setVisibility(View.VISIBLE);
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
     * Returns true as soon as any child in any group is ticked, and false when the list or every
     * group is empty of ticks.
     */
    private boolean checkForFileToDelete(){
        for (int j = 0; j < NavigationActivityGif.sortedGifMediaFiles.size(); j++) {
            for (int k = 0; k < NavigationActivityGif.sortedGifMediaFiles.get(j).media_files.size(); k++) {
                if (NavigationActivityGif.sortedGifMediaFiles.get(j).media_files.get(k).checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every ticked GIF that the file system actually deletes, lowering its group's size
     * and tallying the count and bytes for the toast.
     */
    private void deleteGifFiles() {
        long deletedFileSize = 0;
        int deletedFileCount = 0;
        Boolean fileStatus;

        for (int j = 0; j < NavigationActivityGif.sortedGifMediaFiles.size(); j++) {
            for (int k = 0; k < NavigationActivityGif.sortedGifMediaFiles.get(j).media_files.size(); k++) {
                if (NavigationActivityGif.sortedGifMediaFiles.get(j).media_files.get(k).checked) {
                    File file = NavigationActivityGif.sortedGifMediaFiles.get(j).media_files.get(k).file;
                    // The size is taken before delete, because the file's length can no longer be
                    // read once it is gone.
                    long fileSize = file.length();
                    fileStatus = file.delete();
                    // An unsuccessful delete leaves the entry listed and ticked and out of the
                    // totals.
                    if(fileStatus){
                        NavigationActivityGif.sortedGifMediaFiles.get(j).size -= fileSize;
                        deletedFileSize += fileSize;
                        deletedFileCount +=1;
                        // Removing at k shifts later children down, so after notifying the adapter
                        // at (j, k), k is decremented. E.g. with children A, B, both ticked, A is
                        // removed at 0 and B is then found again at 0.
                        NavigationActivityGif.sortedGifMediaFiles.get(j).media_files.remove(k);
                        adapter.notifyChildItemRemoved(j,k);
                        // Stay on the same index, the next item has shifted into it
                        k--;
                    }

                }
            }
        }
        // Groups emptied by the first pass are removed and reported, with m decremented so the
        // shifted next group is not skipped. The other groups are reported as changed so their
        // reduced sizes show.
        for(int m = 0 ; m< NavigationActivityGif.sortedGifMediaFiles.size(); m++){
            if(NavigationActivityGif.sortedGifMediaFiles.get(m).media_files.isEmpty()){
                NavigationActivityGif.sortedGifMediaFiles.remove(m);
                adapter.notifyParentItemRemoved(m);
                m--;
            }
            else{
                adapter.notifyParentItemChanged(m);
            }

        }

        // Runs even if nothing was deleted, then reporting 0 files cleaned.
        showCustomToast(deletedFileSize, deletedFileCount );

        checkEmptyList();
    }

    /**
     * Inflates the toast layout and fills both lines. The byte total goes through StorageUtil and
     * is shown to two decimals, e.g. 0.256 as 0.26 plus its suffix.
     */
    private void showCustomToast(long deletedFileSize, int deletedFileCount ){
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View customView =  layoutInflater.inflate(R.layout.custom_toast_layout, null);
        Toast toast = new Toast(getActivity());
        toast.setView(customView);
        final TextView tv_deleted_size = customView.findViewById(R.id.tv_deleted_size);
        final TextView tv_delete_count = customView.findViewById(R.id.tv_delete_count);
        StorageSize storageSize = StorageUtil.convertStorageSize(deletedFileSize);
        tv_delete_count.setText(deletedFileCount +" files cleaned");
        tv_deleted_size.setText(String.format("%.2f", storageSize.value) +storageSize.suffix);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
