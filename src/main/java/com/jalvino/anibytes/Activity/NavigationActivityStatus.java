/*
 * Shows the status media files grouped by age, from today back to twenty years, and shows an
 * interstitial ad when leaving. onCreate takes the shared file list from WhatsClean and, unless a
 * fragment already exists, starts an AsyncTask that sorts the files into the static
 * sortedStatusMediaFiles on a background thread. The task then attaches StatusFilesFragment,
 * either in onPostExecute while the activity is resumed or later in onPostResume. isResumed is set
 * in onPostResume and cleared in onPause and onStop, and it decides which of the two paths adds
 * the fragment. Back and the toolbar up arrow both go through onBackPressed, which shows a loaded
 * ad before returning to CleanerWAActivity.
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
import com.jalvino.anibytes.Fragments.StatusFilesFragment;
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

public class NavigationActivityStatus extends AppCompatActivity {

    private ProgressBar mProgressBar;
    /**
     * Public and static, so other classes can reach it; onCreate points it at the same list object
     * as WhatsClean.statusFiles rather than copying it.
     */
    public static ArrayList<File> statusFiles = new ArrayList<File>();
    /**
     * Rebuilt by processStatusData on the background thread, with the oldest group first and the
     * newest last; it holds only groups that contain at least one file.
     */
    public static ArrayList<SortedMediaFiles> sortedStatusMediaFiles = new ArrayList<SortedMediaFiles>();
    InterstitialAd mInterstitialAd;
    private FragmentTransaction transaction;
    /**
     * True only between onPostResume and the next onPause or onStop, which is when a fragment
     * commit cannot hit a saved state.
     */
    private boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();

        try {
            statusFiles = WhatsClean.statusFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgressBar = findViewById(R.id.progress_navigation);
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            new processAsyncTask().execute();
        }


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.aram));
        // After each close this listener loads a fresh ad, so one is ready for the next back
        // press; onBackPressed later replaces it with a listener that leaves the screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and touches no views; the progress bar is changed only in
            // onPreExecute and onPostExecute, which run on the main thread.
            processStatusData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostResume reads this bar's visibility: once onPostExecute sets it to GONE, the
            // sorting counts as finished.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressBar.setVisibility(View.GONE);
            // Committing a fragment transaction after the activity state is saved throws
            // IllegalStateException. The fragment is therefore attached here only while
            // isResumed is set, and else in onPostResume.
            if (isResumed) {
                // Skips the commit when the layout has no container to hold the fragment.
                if (findViewById(R.id.fragment_container) != null) {
                    StatusFilesFragment fragment = new StatusFilesFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment).commit();
                }
            }
        }
    }

    //Helper function to sort files
    private void processStatusData() {
        // Clearing first keeps a second run from adding the same groups again.
        sortedStatusMediaFiles.clear();

        SortedMediaFiles todayFiles = new SortedMediaFiles();
        // Each cutoff is counted back from the current moment, so the group limits move with the
        // day the task runs.
        Calendar calendarYesterday = Calendar.getInstance();
        calendarYesterday.add(Calendar.DATE, -1);
        SortedMediaFiles yesterdayFiles = new SortedMediaFiles();
        Calendar calendarWeek = Calendar.getInstance();
        calendarWeek.add(Calendar.DATE, -7);
        SortedMediaFiles weekFiles = new SortedMediaFiles();
        Calendar calendarMonth = Calendar.getInstance();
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

        // Formatting to a day string and parsing it back drops the time of day, so every
        // comparison below is by calendar day at midnight, for files and cutoffs alike.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<File> filesTemp = new ArrayList<>();
        // The loop walks a snapshot, so a later change to statusFiles cannot change the list while
        // it is being read.
        filesTemp.addAll(statusFiles);

        for (int i = 0; i < filesTemp.size(); i++) {

            long lastModified = filesTemp.get(i).lastModified();
            // Midnight of the file's modification day; a file modified late in the evening and a
            // cutoff taken early the same day both become that same midnight.
            DateTime dateTime = new DateTime(sdf.format(new Date(lastModified)));

            if (DateUtils.isToday(dateTime.getMillis())) {
                File statusFile = filesTemp.get(i);

                // Groups use TIME_LINE indexes 9 for today down to 0 for twenty years; the name is
                // set again for each file, so a group with no files keeps its defaults but is
                // never added to the list.
                todayFiles.name = Constants.TIME_LINE[9];
                todayFiles.isChecked = false;
                // The group total adds up File.length of every member, in bytes, and each
                // MediaFile keeps its own length as well.
                todayFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                todayFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarYesterday.getTime())))) {
                File statusFile = filesTemp.get(i);

                yesterdayFiles.name = Constants.TIME_LINE[8];
                yesterdayFiles.isChecked = false;
                yesterdayFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                yesterdayFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarWeek.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarWeek.getTime())))) {
                File statusFile = filesTemp.get(i);

                weekFiles.name = Constants.TIME_LINE[7];
                weekFiles.isChecked = false;
                weekFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                weekFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarMonth.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarMonth.getTime())))) {
                File statusFile = filesTemp.get(i);

                monthFiles.name = Constants.TIME_LINE[6];
                monthFiles.isChecked = false;
                monthFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                monthFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarSixMonth.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarSixMonth.getTime())))) {
                File statusFile = filesTemp.get(i);

                sixMonthFiles.name = Constants.TIME_LINE[5];
                sixMonthFiles.isChecked = false;
                sixMonthFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                sixMonthFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarYear.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarYear.getTime())))) {
                File statusFile = filesTemp.get(i);

                yearFiles.name = Constants.TIME_LINE[4];
                yearFiles.isChecked = false;
                yearFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                yearFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarTwoYears.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarTwoYears.getTime())))) {
                File statusFile = filesTemp.get(i);

                twoYearFiles.name = Constants.TIME_LINE[3];
                twoYearFiles.isChecked = false;
                twoYearFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                twoYearFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarFiveYear.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarFiveYear.getTime())))) {
                File statusFile = filesTemp.get(i);

                fiveYearFiles.name = Constants.TIME_LINE[2];
                fiveYearFiles.isChecked = false;
                fiveYearFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                fiveYearFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarTenYear.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarTenYear.getTime())))) {
                File statusFile = filesTemp.get(i);

                tenYearFiles.name = Constants.TIME_LINE[1];
                tenYearFiles.isChecked = false;
                tenYearFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                tenYearFiles.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(calendarTwentyYear.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(calendarTwentyYear.getTime())))) {
                File statusFile = filesTemp.get(i);

                twentyYearFiles.name = Constants.TIME_LINE[0];
                twentyYearFiles.isChecked = false;
                twentyYearFiles.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                twentyYearFiles.media_files.add(mediaFile);
            }
        }

        // Groups are added from the oldest to the newest, so the list ends with the most recent
        // non-empty group.
        if (!twentyYearFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(twentyYearFiles);
        }

        if (!tenYearFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(tenYearFiles);
        }

        if (!fiveYearFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(fiveYearFiles);
        }

        if (!twoYearFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(twoYearFiles);
        }

        if (!yearFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(yearFiles);
        }

        if (!sixMonthFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(sixMonthFiles);
        }

        if (!monthFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(monthFiles);
        }

        if (!weekFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(weekFiles);
        }

        if (!yesterdayFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(yesterdayFiles);
        }

        if (!todayFiles.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(todayFiles);
        }

        // Marks the last entry, the newest group that has files, as initially expanded; if only
        // the month and yesterday groups have files, yesterday is the one expanded.
        if (!sortedStatusMediaFiles.isEmpty()) {
            sortedStatusMediaFiles.get(sortedStatusMediaFiles.size()-1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is set before the check below, so a task that finishes after this point adds
        // the fragment in onPostExecute instead.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new StatusFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onPostResume, onPostExecute adds no fragment and leaves that to
        // onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here too, so a stop that follows with no pause still blocks commits after the
        // state is saved.
        isResumed = false;
    }

    @Override
    public void onBackPressed() {

        // With an ad loaded, leaving the screen waits for the ad to close, through the listener
        // set below; without one, the activity leaves at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Opens CleanerWAActivity and finishes this one, rather than returning to whatever
            // screen was below it.
            final Intent intentGoBack = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intentGoBack);
            finish();
        }
        // Replaces the reloading listener from onCreate, so the next close of the ad leaves the
        // screen instead of loading another ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                final Intent intentGoBack = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(intentGoBack);
                finish();
            }
        });
    }

    /**
     * Builds a request with no extra settings and loads it into the single interstitial that the
     * activity shares across both listeners.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow takes the same path as the back button, including the ad.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
