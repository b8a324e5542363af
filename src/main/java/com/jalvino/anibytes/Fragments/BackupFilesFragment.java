/*
 * Shows the backup media groups held in the static NavigationActivityBackup.sortedBackupMediaFiles
 * list in an expandable RecyclerView and lets the user delete checked files. The floating button
 * first checks for any checked child, then asks for confirmation in a custom dialog. On continue,
 * deleteBackupFiles removes files from disk, from the shared list and from the adapter, drops
 * emptied groups, and shows a toast with the count and freed size. The list and the static adapter
 * are shared state, so edits made here reach any other code that reads them.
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
import com.jalvino.anibytes.Activity.NavigationActivityBackup;
import com.jalvino.anibytes.Adapters.Backup.BackupExpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class BackupFilesFragment extends Fragment {
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    FloatingActionButton mFloatingActionButton;
    /**
     * Public and static, so other code can reach it without a fragment instance. It is replaced on
     * each onCreateView and wraps the same list the delete code edits.
     */
    public static BackupExpandableRecyclerViewAdapter adapter;
    private TextView no_backup_text;

    public BackupFilesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup_files, container, false);
        // Initializes the Mobile Ads SDK before the banner in this layout requests an ad.
        MobileAds.initialize(getActivity(), getString(R.string.adunit));
        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The cast or the action-bar lookup can fail if the host is not an AppCompatActivity or
        // has no support action bar. The exception is printed and the view still builds.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Backup Files");
        } catch (Exception e) {
            e.printStackTrace();
        }
        no_backup_text = view.findViewById(R.id.no_backup_text);
        mRecyclerView = view.findViewById(R.id.BackupRecyclerView);
        mFloatingActionButton = view.findViewById(R.id.backupDeleteButton);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is built over the shared list, so each removal from that list below is
        // paired with a notify call that keeps the adapter's rows in step.
        adapter = new BackupExpandableRecyclerViewAdapter(getActivity(), NavigationActivityBackup.sortedBackupMediaFiles);

        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation dialog appears only when at least one child is checked.
                // Otherwise a short toast asks for a selection.
                if (checkForFileToDelete()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout, null);

                    builder.setView(mView);

                    Button cancel_button = mView.findViewById(R.id.cancel_button);
                    Button continue_button = mView.findViewById(R.id.continue_button);

                    // Final so the anonymous button listeners below can capture it and dismiss it.
                    final AlertDialog mAlertDialog;
                    mAlertDialog = builder.create();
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
                            deleteBackupFiles();

                            mAlertDialog.dismiss();
                        }
                    });
                } else
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();

            }


        });
        // Runs once at creation so an empty list hides the delete button and shows the no-backup
        // text from the start.
        checkEmptyList();

        return view;
    }

    /**
     * Only hides the button and shows the message; a non-empty list changes nothing here.
     */
    private void checkEmptyList() {
        if (NavigationActivityBackup.sortedBackupMediaFiles.isEmpty()) {
            mFloatingActionButton.setVisibility(View.GONE);
            no_backup_text.setVisibility(View.VISIBLE);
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
     * Scans every group's media_files and returns true at the first checked file. An empty list,
     * or a list with no checked files, gives false.
     */
    private boolean checkForFileToDelete() {

        for (int i = 0; i < NavigationActivityBackup.sortedBackupMediaFiles.size(); i++) {
            for (int j = 0; j < NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.size(); j++) {

                if (NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.get(j).checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs in two passes. The first deletes checked files and removes them from their groups, and
     * the second removes groups left empty and refreshes the others so their headers show the new
     * sizes.
     */
    private void deleteBackupFiles() {

        long cleanSize = 0;
        int count = 0;


        // Example: take a group holding a and b checked, then c unchecked. At j=0, a is deleted
        // and b shifts to 0; j-- followed by the loop's j++ returns to 0, so b is deleted too, and
        // c, now at 0, is kept.
        for (int i = 0; i < NavigationActivityBackup.sortedBackupMediaFiles.size(); i++) {
            for (int j = 0; j < NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.size(); j++) {

                if (NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.get(j).checked) {

                    File fileToDelete = NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.get(j).file;
                    // Length is read before delete because File.length returns 0 once the file is
                    // gone, which would lose the freed size.
                    long fileSize = fileToDelete.length();
                    // If delete fails, the file stays in the list, still checked, and is not
                    // counted; j simply moves on.
                    if (fileToDelete.delete()) {
                        NavigationActivityBackup.sortedBackupMediaFiles.get(i).size = NavigationActivityBackup.sortedBackupMediaFiles.get(i).size - fileSize;
                        cleanSize += fileSize;
                        count++;
                        NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.remove(j);
                        // Notified after the list removal with the same group and child indices,
                        // so the adapter drops exactly that row.
                        adapter.notifyChildItemRemoved(i, j);
                        // the next item moved into this index
                        j--;
                    }
                }

            }
        }

        // Emptied groups are removed only after all children are handled, so group indices stay
        // fixed during the first pass. i-- rechecks the group that slid into i. Every remaining
        // group gets notifyParentItemChanged, even if nothing in it was deleted.
        for (int i = 0; i < NavigationActivityBackup.sortedBackupMediaFiles.size(); i++) {
            if (NavigationActivityBackup.sortedBackupMediaFiles.get(i).media_files.isEmpty()) {
                NavigationActivityBackup.sortedBackupMediaFiles.remove(i);
                adapter.notifyParentItemRemoved(i);
                i--;
            } else {
                adapter.notifyParentItemChanged(i);
            }

        }

        // Shown even when every delete failed, in which case it reports 0 files.
        showCustomToast(cleanSize, count);
        checkEmptyList();


    }

    /**
     * Builds a toast from custom_toast_layout. StorageUtil turns the byte total into a value and a
     * suffix for display.
     */
    private void showCustomToast(long cleanSize, int count) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast_layout, null);

        Toast toast = new Toast(getActivity());
        toast.setView(view);

        TextView tv_deleted_size = view.findViewById(R.id.tv_deleted_size);
        TextView tv_delete_count = view.findViewById(R.id.tv_delete_count);

        StorageSize size = StorageUtil.convertStorageSize(cleanSize);

        tv_delete_count.setText(count + " files cleaned");
        // %.2f keeps two decimals, so a value of 3.14159 prints as 3.14, and the suffix follows
        // with no space. The decimal separator follows the default locale.
        tv_deleted_size.setText(String.format("%.2f", size.value) + size.suffix);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
