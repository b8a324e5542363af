/*
 * Shows the saved profile photos held in the static list
 * NavigationActivityProfile.sortedProfileMediaFiles as expandable groups, lets the user tick files
 * and deletes the ticked ones after a confirm dialog. onCreateView loads a banner ad, sets the
 * action bar title, binds the list to an expandable adapter and wires the delete button. The
 * button checks for a ticked file, opens the dialog, and the dialog's continue button runs
 * deleteProfileFiles. That method edits the shared list in place and tells the adapter about each
 * removed child and each removed or changed group. It then shows a toast with the count and freed
 * size, and rechecks whether the list is now empty.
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
import com.jalvino.anibytes.Activity.NavigationActivityProfile;
import com.jalvino.anibytes.Adapters.Profile.ProfileexpandableRecyclerViewAdapter;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.StorageUtil;

import java.io.File;

public class ProfileFilesFragment extends Fragment {

    private TextView no_profile_text;
    RecyclerView mRecyclerView;
    FloatingActionButton mFloatingActionButton;
    LinearLayoutManager mLayoutManager;
    /**
     * Static, so it outlives the view; each onCreateView replaces it with a new adapter over the
     * same shared list, and deleteProfileFiles sends its change notices through it.
     */
    public static ProfileexpandableRecyclerViewAdapter adapter;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_files, container, false);

        // Initializes the ads library with the ad unit string resource before the banner in the
        // layout is asked to load.
        MobileAds.initialize(getActivity(), getString(R.string.adunit));
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String title = "Saved Profile Photos";
        // The cast or getSupportActionBar can throw, for example when the host is not an
        // AppCompatActivity or has no support action bar; the exception is printed and the view is
        // still built, just without the title.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e){
            e.printStackTrace();
        }

        no_profile_text = rootView.findViewById(R.id.no_profile_text);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mFloatingActionButton = rootView.findViewById(R.id.imageDeleteButton);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is given the activity's static list itself, so removals made later in
        // deleteProfileFiles change what it shows.
        adapter = new ProfileexpandableRecyclerViewAdapter(getActivity(), NavigationActivityProfile.sortedProfileMediaFiles);
        mRecyclerView.setAdapter(adapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when at least one file is ticked; otherwise a short toast
                // asks for a selection and nothing is deleted.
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

                    // Deletion runs before the dialog is dismissed, and the result toast is raised
                    // from inside deleteProfileFiles.
                    continue_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteProfileFiles();
                            mAlertDialog.dismiss();
                        }
                    });
                }else{
                    Toast.makeText(getActivity(), "Select a file to delete", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Run once on creation so that an already empty list hides the delete button and shows the
        // empty message.
        checkEmptyList();

        return rootView;
    }

    /**
     * Only acts when the list is empty; it never makes the button visible again or hides the
     * message, so a list that is not empty leaves both views as the layout set them.
     */
    private void checkEmptyList() {
        if(NavigationActivityProfile.sortedProfileMediaFiles.isEmpty()){
            mFloatingActionButton.setVisibility(View.GONE);
            no_profile_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true at the first ticked file found in any group, and false when there are no groups
     * or nothing is ticked.
     */
    private boolean checkForFileToDelete() {
        for(int i=0; i<NavigationActivityProfile.sortedProfileMediaFiles.size(); i++){
            for(int j=0; j<NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.size(); j++){
                if(NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.get(j).checked){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks every group and every ticked file, removing each handled file from its group,
     * subtracting its size from the group's size and adding it to the toast totals. A ticked file
     * that still exists on disk leaves the list only if File.delete succeeds, so a failed delete
     * stays listed and ticked. A ticked file that no longer exists is dropped anyway and counted
     * with the size stored on its entry, because its length on disk would read as zero.
     */
    private void deleteProfileFiles() {
        long deletedSize = 0;
        int deleteCount = 0;
        for(int i=0; i<NavigationActivityProfile.sortedProfileMediaFiles.size(); i++){
            for(int j=0; j<NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.size(); j++){
                if(NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.get(j).checked){
                    if(NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.get(j).file.exists()){
                        File fileToDelete = NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.get(j).file;
                        // Read before delete, because a deleted file reports a length of zero.
                        long file_size = fileToDelete.length();
                        boolean deleted = fileToDelete.delete();

                        if(deleted) {
                            NavigationActivityProfile.sortedProfileMediaFiles.get(i).size = NavigationActivityProfile.sortedProfileMediaFiles.get(i).size - file_size;
                            deletedSize = deletedSize + file_size;
                            deleteCount = deleteCount + 1;

                            // Removing index j shifts later entries down by one, so the notice
                            // uses the old j and j-- makes the loop look at j again. For files a,
                            // b, c with a and b ticked: a is removed at 0, j goes to -1 and back
                            // to 0, and b, now at 0, is handled next.
                            NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.remove(j);
                            adapter.notifyChildItemRemoved(i, j);
                            j--; //decrease to check changes in the list
                        }
                    }else {
                        long file_size = NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.get(j).size;
                        NavigationActivityProfile.sortedProfileMediaFiles.get(i).size = NavigationActivityProfile.sortedProfileMediaFiles.get(i).size - file_size;
                        deletedSize = deletedSize + file_size;
                        deleteCount = deleteCount + 1;

                        NavigationActivityProfile.sortedProfileMediaFiles.get(i).media_files.remove(j);
                        adapter.notifyChildItemRemoved(i, j);
                        j--; //decrease to check changes in the list
                    }
                }
            }
        }
        // Runs only after all child removals. Groups left with no files are removed and announced,
        // with k stepped back as in the child loop. Every remaining group gets a changed notice so
        // its reduced size is redrawn, even if nothing in it was deleted.
        for(int k=0; k<NavigationActivityProfile.sortedProfileMediaFiles.size(); k++){
            if(NavigationActivityProfile.sortedProfileMediaFiles.get(k).media_files.isEmpty()){
                NavigationActivityProfile.sortedProfileMediaFiles.remove(k);
                adapter.notifyParentItemRemoved(k);
                k--; //decrease to check changes in the list
            }else{
                adapter.notifyParentItemChanged(k);
            }
        }
        // Shown even when every delete failed, in which case it reports 0 files cleaned.
        showCustomToast(deletedSize, deleteCount);
        checkEmptyList();
    }

    /**
     * Builds a long toast from a custom layout, showing the count and the freed bytes, which
     * StorageUtil converts into a value and a suffix.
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

        // Two decimals in the default locale followed directly by the suffix; a value of 1.5 gives
        // 1.50 and then the suffix.
        String savedStorage = String.format("%.2f", storageSize.value) + storageSize.suffix;
        tv_deleted_size.setText(savedStorage);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
