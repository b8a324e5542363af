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
import com.jalvino.anibytes.Activity.NavigationActivitySticker;
import com.jalvino.anibytes.Adapters.Sticker.StickerExpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

/**
 * Shows sticker files grouped in NavigationActivitySticker.sortedStickerMediaFiles and deletes the
 * checked ones from disk and from that static list.
 */
public class StickerFilesFragment extends Fragment {

    private TextView no_sticker_text;
    RecyclerView mRecyclerView;
    FloatingActionButton mFloatingActionButton;
    /**
     * Static and reassigned on every onCreateView, so it points at the adapter of the latest view.
     * The view holders and the delete pass report changes through it.
     */
    public static StickerExpandableRecyclerViewAdapter adapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_files, container, false);

        MobileAds.initialize(getActivity(), getString(R.string.adunit));
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String title = "Stickers";
        // A host that is not an AppCompatActivity, or a missing action bar, is caught so the view
        // is still built.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        no_sticker_text = rootView.findViewById(R.id.no_sticker_text);
        mRecyclerView = rootView.findViewById(R.id.stickerRecyclerView);
        mFloatingActionButton = rootView.findViewById(R.id.stickerDeleteButton);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new StickerExpandableRecyclerViewAdapter(getActivity(), NavigationActivitySticker.sortedStickerMediaFiles);
        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog opens only when at least one file is checked.
                if (checkForFileToDelete()) {
                    final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                    final View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout, null);
                    mBuilder.setView(mView);
                    final Button cancel_button = mView.findViewById(R.id.cancel_button);
                    final Button continue_button = mView.findViewById(R.id.continue_button);

                    final AlertDialog mAlertDialog = mBuilder.create();
                    mAlertDialog.show();

                    cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAlertDialog.dismiss();
                        }
                    });

                    continue_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteStickerFiles();
                            mAlertDialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkEmptyList();

        return rootView;
    }

    /**
     * Hides the delete button and shows the empty text once no groups remain. It never reverses
     * this.
     */
    private void checkEmptyList() {
        if (NavigationActivitySticker.sortedStickerMediaFiles.isEmpty()) {
            mFloatingActionButton.setVisibility(View.GONE);
            no_sticker_text.setVisibility(View.VISIBLE);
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
     * True at the first checked file in any group; false for an empty list or no selection.
     */
    private boolean checkForFileToDelete() {
        for (int i = 0; i < NavigationActivitySticker.sortedStickerMediaFiles.size(); i++) {
            for (int j = 0; j < NavigationActivitySticker.sortedStickerMediaFiles.get(i).media_files.size(); j++) {
                if (NavigationActivitySticker.sortedStickerMediaFiles.get(i).media_files.get(j).checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two passes: children first, then groups left empty, so the group index i stays valid for
     * every notifyChildItemRemoved(i, j).
     */
    private void deleteStickerFiles() {
        long deletedSize = 0;
        int deleteCount = 0;
        for (int i = 0; i < NavigationActivitySticker.sortedStickerMediaFiles.size(); i++) {
            for (int j = 0; j < NavigationActivitySticker.sortedStickerMediaFiles.get(i).media_files.size(); j++) {
                if (NavigationActivitySticker.sortedStickerMediaFiles.get(i).media_files.get(j).checked) {
                    File fileToDelete = NavigationActivitySticker.sortedStickerMediaFiles.get(i).media_files.get(j).file;
                    // Read before deleting, since File.length() returns 0 for a missing file.
                    long file_size = fileToDelete.length();
                    boolean deleted = fileToDelete.delete();
                    // A file that fails to delete stays listed and checked and is not counted.
                    if (deleted) {
                        NavigationActivitySticker.sortedStickerMediaFiles.get(i).size = NavigationActivitySticker.sortedStickerMediaFiles.get(i).size - file_size;
                        deletedSize = deletedSize + file_size;
                        deleteCount = deleteCount + 1;

                        NavigationActivitySticker.sortedStickerMediaFiles.get(i).media_files.remove(j);
                        adapter.notifyChildItemRemoved(i, j);
                        j--; //decrease to check changes in the list
                    }
                }
            }
        }
        // Groups with no files left are removed; the others are re-bound to show their new size.
        for (int k = 0; k < NavigationActivitySticker.sortedStickerMediaFiles.size(); k++) {
            if (NavigationActivitySticker.sortedStickerMediaFiles.get(k).media_files.isEmpty()) {
                NavigationActivitySticker.sortedStickerMediaFiles.remove(k);
                adapter.notifyParentItemRemoved(k);
                k--; //decrease to check changes in the list
            } else {
                adapter.notifyParentItemChanged(k);
            }
        }
        showCustomToast(deletedSize, deleteCount);
        checkEmptyList();
    }

    private void showCustomToast(long deletedSize, int deleteCount) {
        View customToast = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_toast_layout, null);

        Toast toast = new Toast(getActivity());
        toast.setView(customToast);

        TextView tv_deleted_size = customToast.findViewById(R.id.tv_deleted_size);
        TextView tv_delete_count = customToast.findViewById(R.id.tv_delete_count);

        StorageSize storageSize = StorageUtil.convertStorageSize(deletedSize);
        tv_delete_count.setText(deleteCount + " files cleaned");
        tv_deleted_size.setText(String.format("%.2f", storageSize.value) + storageSize.suffix);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
