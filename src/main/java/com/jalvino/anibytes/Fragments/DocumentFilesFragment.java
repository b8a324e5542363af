/*
 * Lists the device's document files in groups, lets the user tick files, and deletes the ticked
 * ones after a confirmation dialog. The data lives in the static group list
 * NavigationActivityDocument.sortedDocumentMediaFiles, shared with the activity; this fragment
 * only reads and edits that list and reports each change to the expandable adapter. A delete runs
 * in two passes, first removing deleted children, then dropping groups left empty. It ends with a
 * toast giving the count and total size removed.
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
import com.jalvino.anibytes.Activity.NavigationActivityDocument;
import com.jalvino.anibytes.Adapters.Document.documentExpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class DocumentFilesFragment extends Fragment {


    /**
     * Static, so the field is shared by every instance of this fragment; each onCreateView
     * replaces it, and deletes notify whichever adapter was created last.
     */
    public static  documentExpandableRecyclerViewAdapter adapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView ;
    FloatingActionButton mFloatingActionButton;
    private TextView no_document_text;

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

        View mRootView = inflater.inflate(R.layout.fragment_document_files, container, false);

        // AD
        MobileAds.initialize(getActivity(),getString(R.string.adunit));
        AdView mAdView = mRootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The cast or the action bar lookup can fail; the exception is only printed, so the screen
        // still builds, just without the title.
        try{
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Document Messages");
        }catch (Exception e){
            e.printStackTrace();
        }
        no_document_text = mRootView.findViewById(R.id.no_document_text);
        mRecyclerView = mRootView.findViewById(R.id.documentRecyclerView);
        mFloatingActionButton =  mRootView.findViewById(R.id.documentDeleteButton);
        // Using linear layout manager for our recycler view
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter is built just after this over the same static group list that
        // deleteDocumentFiles edits, so its notify calls must use that list's current indices.
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Creating adapter for recycler view

        adapter = new documentExpandableRecyclerViewAdapter(getActivity(),NavigationActivityDocument.sortedDocumentMediaFiles);
        // Setting adapter
        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirmation dialog opens only when at least one file is ticked; otherwise a
                // short toast asks for a selection.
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
                            // Deletion runs before the dialog is dismissed, so the list and
                            // adapter are already updated when the dialog closes.
                            deleteDocumentFiles();
                            mAlertDialog.dismiss();
                        }
                    });
                }
                else{
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With no groups at all, the screen starts in the empty state: no delete button and the
        // empty text shown.
        checkEmptyList();

        return mRootView;
    }

    /**
     * Only switches into the empty state when the group list is empty; with groups present it
     * changes nothing.
     */
    private void checkEmptyList(){
        if(NavigationActivityDocument.sortedDocumentMediaFiles.isEmpty()) {
            mFloatingActionButton.setVisibility(View.GONE);
            no_document_text.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Scans every group's children and returns true at the first ticked one; an empty list, or
     * groups with no ticked child, give false.
     */
    private boolean checkForFileToDelete(){
        for (int j = 0; j < NavigationActivityDocument.sortedDocumentMediaFiles.size(); j++) {
            for (int k = 0; k < NavigationActivityDocument.sortedDocumentMediaFiles.get(j).media_files.size(); k++) {
                if (NavigationActivityDocument.sortedDocumentMediaFiles.get(j).media_files.get(k).checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes ticked files from disk and keeps the group list, each group's size and the adapter
     * in step. It counts only files whose delete succeeded.
     */
    private void deleteDocumentFiles() {
        long deletedFileSize = 0;
        int deletedFileCount = 0;
        Boolean fileStatus;

        for (int j = 0; j < NavigationActivityDocument.sortedDocumentMediaFiles.size(); j++) {
            for (int k = 0; k < NavigationActivityDocument.sortedDocumentMediaFiles.get(j).media_files.size(); k++) {
                if (NavigationActivityDocument.sortedDocumentMediaFiles.get(j).media_files.get(k).checked) {
                    File file = NavigationActivityDocument.sortedDocumentMediaFiles.get(j).media_files.get(k).file;
                    // The length is read before deleting, since a deleted file reports a length of
                    // 0.
                    long fileSize = file.length();
                    fileStatus = file.delete();
                    // If delete fails, the item stays in its group, still ticked, and adds nothing
                    // to the totals.
                    if(fileStatus){
                        // E.g. a group of size 5000 losing a 2000-byte file is left at 3000.
                        NavigationActivityDocument.sortedDocumentMediaFiles.get(j).size -= fileSize;
                        deletedFileSize += fileSize;
                        deletedFileCount +=1;
                        // The adapter is told the removed child's position before k is stepped
                        // back. With ticked items at 0 and 1, item 0 goes, k becomes -1 then 0,
                        // and the former item 1 is checked next.
                        NavigationActivityDocument.sortedDocumentMediaFiles.get(j).media_files.remove(k);
                        adapter.notifyChildItemRemoved(j,k);
                        // Stay on the same index, the next item has shifted into it
                        k--;
                    }

                }
            }
        }
        // Second pass: groups left with no children are removed, with m stepped back as in the
        // child loop. Every remaining group is marked changed so its size is redrawn.
        for(int m = 0 ; m< NavigationActivityDocument.sortedDocumentMediaFiles.size(); m++){
            if(NavigationActivityDocument.sortedDocumentMediaFiles.get(m).media_files.isEmpty()){
                NavigationActivityDocument.sortedDocumentMediaFiles.remove(m);
                adapter.notifyParentItemRemoved(m);
                m--;
            }
            else{
                adapter.notifyParentItemChanged(m);
            }

        }

        // Shown even when every delete failed, then reading 0 files and a zero size.
        showCustomToast(deletedFileSize, deletedFileCount );

        checkEmptyList();
    }

    /**
     * Builds a long toast from a custom layout. StorageUtil turns the byte total into a value and
     * suffix, and the value is printed with two decimals, so 1.5 shows as 1.50 followed by the
     * suffix.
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
