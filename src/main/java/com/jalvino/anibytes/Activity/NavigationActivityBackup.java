package com.jalvino.anibytes.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvino.anibytes.Applications.WhatsClean;
import com.jalvino.anibytes.Fragments.BackupFilesFragment;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class NavigationActivityBackup extends AppCompatActivity {

    private ProgressBar mProgressBar;
    private boolean isResumed = false;
    private FragmentTransaction transaction;
    InterstitialAd mInterstitialAd;
    public static ArrayList<File> backupFiles = new ArrayList<>();
    public static ArrayList<SortedMediaFiles> sortedBackupMediaFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();

        try {
            // This assigns the same list object, not a copy, so changes made to
            // WhatsClean.backupFiles afterwards show up here.
            backupFiles = WhatsClean.backupFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);

        NavigationActivityBackup.processAsyncTask processAsyncTask = new NavigationActivityBackup.processAsyncTask();
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            processAsyncTask.execute();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.jram));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded after each close so one is ready for the next show().
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is set here rather than in onResume because by onPostResume the fragment state
        // has been restored and transactions can be committed.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new BackupFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    private class processAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            processBackupData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressBar.setVisibility(View.GONE);

            // The fragment is committed only while resumed, since commit() throws once the state
            // has been saved. If the task finishes while paused, onPostResume adds the fragment.
            if (isResumed) {
                // This skips the transaction when the layout has no fragment_container.
                if (findViewById(R.id.fragment_container)!=null) {
                    BackupFilesFragment backupFilesFragment = new BackupFilesFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, backupFilesFragment).commit();
                }
            }
        }
    }

    // Groups the backup files into timeline buckets by their last-modified day.
    private void processBackupData() {
        // The list is static and outlives this activity, so it must be emptied first or a second
        // run would append duplicate buckets.
        NavigationActivityBackup.sortedBackupMediaFiles.clear();

        // Each calendarN is the lower bound for the bucket declared after it, not for
        // sortedMediaFilesN. For example, calendar0 (7 days back) bounds sortedMediaFiles and
        // calendar (1 month back) bounds sortedMediaFiles1.
        SortedMediaFiles sortedMediaFiles00 = new SortedMediaFiles();
        Calendar calendar00 = Calendar.getInstance();
        calendar00.add(Calendar.DATE, -1);

        SortedMediaFiles sortedMediaFiles0 = new SortedMediaFiles();
        Calendar calendar0 = Calendar.getInstance();
        calendar0.add(Calendar.DATE, -7);

        SortedMediaFiles sortedMediaFiles = new SortedMediaFiles();
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day when a month is shorter. On the 31st, one month back becomes the
        // last day of the previous month.
        calendar.add(Calendar.MONTH, -1);

        SortedMediaFiles sortedMediaFiles1 = new SortedMediaFiles();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, -6);

        SortedMediaFiles sortedMediaFiles2 = new SortedMediaFiles();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.YEAR, -1);

        SortedMediaFiles sortedMediaFiles3 = new SortedMediaFiles();
        Calendar calendar3 = Calendar.getInstance();
        calendar3.add(Calendar.YEAR, -2);

        SortedMediaFiles sortedMediaFiles4 = new SortedMediaFiles();
        Calendar calendar4 = Calendar.getInstance();
        calendar4.add(Calendar.YEAR, -5);

        SortedMediaFiles sortedMediaFiles5 = new SortedMediaFiles();
        Calendar calendar5 = Calendar.getInstance();
        calendar5.add(Calendar.YEAR, -10);

        SortedMediaFiles sortedMediaFiles6 = new SortedMediaFiles();
        Calendar calendar6 = Calendar.getInstance();
        calendar6.add(Calendar.YEAR, -20);

        SortedMediaFiles sortedMediaFiles7 = new SortedMediaFiles();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<File> listdata = new ArrayList<>();
        // The loop runs over a copy taken at this moment. Later changes to backupFiles during the
        // loop don't shift the indices.
        listdata.addAll(backupFiles);

        for (int i=0; i<listdata.size(); i++) {
            long ms = listdata.get(i).lastModified();
            // Formatting to yyyy-MM-dd and parsing back with Joda gives local midnight of the
            // file's day, so every comparison below works in whole days and ignores time of day.
            DateTime date = new DateTime(sdf.format(new Date(ms)));

            // Each branch only checks a lower bound, so the else-if order is what gives each
            // bucket its upper bound. Moving a branch up would make it swallow the newer files
            // meant for the buckets below it.
            if (DateUtils.isToday(date.getMillis())) {
                File file = listdata.get(i);
                sortedMediaFiles00.name = Constants.TIME_LINE[9];
                sortedMediaFiles00.isChecked = false;
                // File.length() returns 0 for a missing file, so such a file adds nothing to the
                // bucket size but is still listed.
                sortedMediaFiles00.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles00.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar00.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles0.name = Constants.TIME_LINE[8];
                sortedMediaFiles0.isChecked = false;
                sortedMediaFiles0.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles0.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar0.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar0.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles.name = Constants.TIME_LINE[7];
                sortedMediaFiles.isChecked = false;
                sortedMediaFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles1.name = Constants.TIME_LINE[6];
                sortedMediaFiles1.isChecked = false;
                sortedMediaFiles1.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles1.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar1.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar1.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles2.name = Constants.TIME_LINE[5];
                sortedMediaFiles2.isChecked = false;
                sortedMediaFiles2.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles2.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar2.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar2.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles3.name = Constants.TIME_LINE[4];
                sortedMediaFiles3.isChecked = false;
                sortedMediaFiles3.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles3.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar3.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar3.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles4.name = Constants.TIME_LINE[3];
                sortedMediaFiles4.isChecked = false;
                sortedMediaFiles4.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles4.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar4.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar4.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles5.name = Constants.TIME_LINE[2];
                sortedMediaFiles5.isChecked = false;
                sortedMediaFiles5.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles5.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar5.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar5.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles6.name = Constants.TIME_LINE[1];
                sortedMediaFiles6.isChecked = false;
                sortedMediaFiles6.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles6.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendar6.getTime()))) || date.isAfter(new DateTime(sdf.format(calendar6.getTime())))) {
                File file = listdata.get(i);
                sortedMediaFiles7.name = Constants.TIME_LINE[0];
                sortedMediaFiles7.isChecked = false;
                sortedMediaFiles7.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sortedMediaFiles7.media_files.add(mediaFile);
            }
        }

        // Buckets are added oldest first and empty ones are skipped, so the list runs from
        // TIME_LINE[0] toward TIME_LINE[9].
        if (!sortedMediaFiles7.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles7);
        if (!sortedMediaFiles6.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles6);
        if (!sortedMediaFiles5.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles5);
        if (!sortedMediaFiles4.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles4);
        if (!sortedMediaFiles3.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles3);
        if (!sortedMediaFiles2.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles2);
        if (!sortedMediaFiles1.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles1);
        if (!sortedMediaFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles);
        if (!sortedMediaFiles0.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles0);
        if (!sortedMediaFiles00.media_files.isEmpty()) sortedBackupMediaFiles.add(sortedMediaFiles00);

        if (!sortedBackupMediaFiles.isEmpty()) {
            // The last entry is the most recent non-empty bucket, and it is the one shown
            // expanded. Nothing is expanded when there are no backup files.
            sortedBackupMediaFiles.get(sortedBackupMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // With no ad loaded, the activity navigates away at once, and the listener set below
            // never fires.
            Intent back = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(back);
            finish();
        }

        // This replaces the reload-on-close listener. From here on, closing the ad leaves for
        // CleanerWAActivity instead of preloading another ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent back = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(back);
                finish();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow goes through the same ad-then-navigate path as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
