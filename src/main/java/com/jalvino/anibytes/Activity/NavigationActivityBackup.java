/*
 * Shows backup files grouped by how long ago each was last modified, and shows an interstitial ad
 * when the user leaves. onCreate takes the file list from WhatsClean. Unless a fragment is already
 * in the container, it then starts processAsyncTask, which shows the progress bar, runs
 * processBackupData on a background thread to fill the static sortedBackupMediaFiles, then hides
 * the bar and puts a BackupFilesFragment in the container. The fragment is committed at once only
 * while isResumed is true; otherwise onPostResume adds it later, using the hidden progress bar as
 * the sign that the task has finished. Back and the toolbar's up button both go through
 * onBackPressed, which shows a loaded ad before opening CleanerWAActivity and finishing.
 */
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

    /**
     * Its visibility also records task state: onPostExecute sets it to GONE, and onPostResume
     * reads that to know the sorted list is ready.
     */
    private ProgressBar mProgressBar;
    /**
     * True from onPostResume until the next onPause or onStop; onPostExecute commits the fragment
     * only while it is true.
     */
    private boolean isResumed = false;
    /**
     * A FragmentTransaction can be committed only once, so a new one is begun for each commit and
     * stored here.
     */
    private FragmentTransaction transaction;
    InterstitialAd mInterstitialAd;
    /**
     * Replaced in onCreate by the list from WhatsClean; being static, it is shared by every
     * instance of this activity, and processBackupData reads it from the background thread.
     */
    public static ArrayList<File> backupFiles = new ArrayList<>();
    /**
     * Rebuilt by each processBackupData run, oldest bucket first; being static, its contents
     * remain after the activity finishes and are cleared only by the next run.
     */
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
            // Copies the reference, not the list, so both fields then name the same list. If this
            // throws, the field keeps its previous contents, which are empty on first use.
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
        // This listener loads the next ad each time one is closed; onBackPressed later replaces it
        // with one that leaves the activity instead.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first ad so it may be ready when the user presses back; isLoaded() in
        // onBackPressed stays false until loading finishes.
        requestNewInterstitial();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // From here until onPause, a task that finishes commits its fragment directly in
        // onPostExecute.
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
        // Cleared here and in onStop, so a task finishing in between leaves the commit to the next
        // onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * Runs processBackupData off the main thread, while onPreExecute and onPostExecute run on the
     * main thread and may touch the views. As an inner class it holds a reference to the activity
     * until it finishes.
     */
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
                // Also checks that the current layout still holds the container before committing
                // into it.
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
        // Cleared first so a rerun does not append a second copy of each bucket; this runs on the
        // background thread and touches shared static state.
        NavigationActivityBackup.sortedBackupMediaFiles.clear();

        // Each calendar is the lower bound for the bucket declared after it. For example,
        // calendarWeek (7 days back) bounds weekFiles and calendarMonth (1 month back) bounds
        // monthFiles.
        SortedMediaFiles todayFiles = new SortedMediaFiles();
        Calendar calendarYesterday = Calendar.getInstance();
        calendarYesterday.add(Calendar.DATE, -1);

        SortedMediaFiles yesterdayFiles = new SortedMediaFiles();
        Calendar calendarWeek = Calendar.getInstance();
        calendarWeek.add(Calendar.DATE, -7);

        SortedMediaFiles weekFiles = new SortedMediaFiles();
        Calendar calendarMonth = Calendar.getInstance();
        // Calendar.add with MONTH keeps the day of month where it can and clamps it otherwise:
        // from March 31, one month back is the last day of February.
        calendarMonth.add(Calendar.MONTH, -1);

        SortedMediaFiles monthFiles = new SortedMediaFiles();
        Calendar calendarSixMonth = Calendar.getInstance();
        calendarSixMonth.add(Calendar.MONTH, -6);

        SortedMediaFiles sixMonthFiles = new SortedMediaFiles();
        Calendar calendarYear = Calendar.getInstance();
        calendarYear.add(Calendar.YEAR, -1);

        SortedMediaFiles yearFiles = new SortedMediaFiles();
        Calendar calendarTwoYears = Calendar.getInstance();
        calendarTwoYears.add(Calendar.YEAR, -2);

        SortedMediaFiles twoYearFiles = new SortedMediaFiles();
        Calendar calendarFiveYear = Calendar.getInstance();
        calendarFiveYear.add(Calendar.YEAR, -5);

        SortedMediaFiles fiveYearFiles = new SortedMediaFiles();
        Calendar calendarTenYear = Calendar.getInstance();
        calendarTenYear.add(Calendar.YEAR, -10);

        SortedMediaFiles tenYearFiles = new SortedMediaFiles();
        Calendar calendarTwentyYear = Calendar.getInstance();
        calendarTwentyYear.add(Calendar.YEAR, -20);

        SortedMediaFiles twentyYearFiles = new SortedMediaFiles();
        // Dates are cut to yyyy-MM-dd and parsed back, so every comparison below is between
        // midnights in the default time zone and ignores the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<File> listdata = new ArrayList<>();
        // Loops over a copy, so the loop bound stays fixed even if the shared list changes during
        // the run.
        listdata.addAll(backupFiles);

        for (int i=0; i<listdata.size(); i++) {
            long ms = listdata.get(i).lastModified();
            // Example: a file modified at 23:50 three days ago becomes midnight of that day. A
            // file that does not exist reports 0, which is 1970 and so matches no bucket.
            DateTime date = new DateTime(sdf.format(new Date(ms)));

            // The branches run newest to oldest and the first match wins. Example: a file from 10
            // days ago fails today, yesterday and the 7-day bound, then lands in monthFiles
            // because it is on or after the date one month back. A file dated in the future passes
            // the 7-day bound and lands in weekFiles.
            if (DateUtils.isToday(date.getMillis())) {
                File file = listdata.get(i);
                // Name and flag are set only once a file falls in the bucket, and size sums the
                // byte lengths of its files.
                todayFiles.name = Constants.TIME_LINE[9];
                todayFiles.isChecked = false;
                todayFiles.size += file.length();

                // Each file gets its own unchecked MediaFile entry holding its length.
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                todayFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarYesterday.getTime())))) {
                // Only a file dated exactly one day back lands here; today's files were caught
                // above.
                File file = listdata.get(i);
                yesterdayFiles.name = Constants.TIME_LINE[8];
                yesterdayFiles.isChecked = false;
                yesterdayFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                yesterdayFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarWeek.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarWeek.getTime())))) {
                // On or after the date seven days back: a file exactly seven days old lands here,
                // and one eight days old falls to the month test.
                File file = listdata.get(i);
                weekFiles.name = Constants.TIME_LINE[7];
                weekFiles.isChecked = false;
                weekFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                weekFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarMonth.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarMonth.getTime())))) {
                File file = listdata.get(i);
                monthFiles.name = Constants.TIME_LINE[6];
                monthFiles.isChecked = false;
                monthFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                monthFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarSixMonth.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarSixMonth.getTime())))) {
                File file = listdata.get(i);
                sixMonthFiles.name = Constants.TIME_LINE[5];
                sixMonthFiles.isChecked = false;
                sixMonthFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                sixMonthFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarYear.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarYear.getTime())))) {
                File file = listdata.get(i);
                yearFiles.name = Constants.TIME_LINE[4];
                yearFiles.isChecked = false;
                yearFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                yearFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarTwoYears.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarTwoYears.getTime())))) {
                File file = listdata.get(i);
                twoYearFiles.name = Constants.TIME_LINE[3];
                twoYearFiles.isChecked = false;
                twoYearFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                twoYearFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarFiveYear.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarFiveYear.getTime())))) {
                File file = listdata.get(i);
                fiveYearFiles.name = Constants.TIME_LINE[2];
                fiveYearFiles.isChecked = false;
                fiveYearFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                fiveYearFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarTenYear.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarTenYear.getTime())))) {
                File file = listdata.get(i);
                tenYearFiles.name = Constants.TIME_LINE[1];
                tenYearFiles.isChecked = false;
                tenYearFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                tenYearFiles.media_files.add(mediaFile);
            } else if (date.equals(new DateTime(sdf.format(calendarTwentyYear.getTime()))) || date.isAfter(new DateTime(sdf.format(calendarTwentyYear.getTime())))) {
                // The last bound: a file dated before the day twenty years back matches no branch
                // and is left out of every bucket.
                File file = listdata.get(i);
                twentyYearFiles.name = Constants.TIME_LINE[0];
                twentyYearFiles.isChecked = false;
                twentyYearFiles.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                twentyYearFiles.media_files.add(mediaFile);
            }
        }

        // Only nonempty buckets are added, oldest first, so the list ends with the newest one.
        if (!twentyYearFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(twentyYearFiles);
        if (!tenYearFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(tenYearFiles);
        if (!fiveYearFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(fiveYearFiles);
        if (!twoYearFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(twoYearFiles);
        if (!yearFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(yearFiles);
        if (!sixMonthFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(sixMonthFiles);
        if (!monthFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(monthFiles);
        if (!weekFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(weekFiles);
        if (!yesterdayFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(yesterdayFiles);
        if (!todayFiles.media_files.isEmpty()) sortedBackupMediaFiles.add(todayFiles);

        if (!sortedBackupMediaFiles.isEmpty()) {
            // Marks the newest nonempty bucket, the last one added, to start expanded; the check
            // skips this when no file fell in any bucket.
            sortedBackupMediaFiles.get(sortedBackupMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // If the ad is not loaded yet the user leaves at once; otherwise leaving waits until the
        // ad is closed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Opens CleanerWAActivity explicitly and finishes this activity.
            Intent back = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(back);
            finish();
        }

        // Set on every press, replacing the listener from onCreate, so closing the ad opens
        // CleanerWAActivity instead of loading another ad. It is set after show(), but onAdClosed
        // fires only once the user closes the ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent back = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(back);
                finish();
            }
        });
    }

    /**
     * Builds a request with default settings; it is called on start and, until the first back
     * press, after each closed ad.
     */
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
            // The up button takes the same path as Back, so it too may show the ad before leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
