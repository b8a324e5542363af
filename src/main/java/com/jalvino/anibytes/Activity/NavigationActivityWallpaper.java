/*
 * Shows wallpaper files grouped by age under a toolbar with an Up button, and sends the user away
 * through an interstitial ad. onCreate takes the shared file list from WhatsClean. Unless a
 * restored fragment already fills the container, it then runs a background task that rebuilds the
 * static sortedWallpaperMediaFiles list from each file's modification date. The fragment is added
 * only after that list is built and only while the activity is resumed, and onPostResume handles a
 * task that finished while paused. The back key and the Up button both end at CleanerWAActivity,
 * after the ad closes if one is loaded.
 */
package com.jalvino.anibytes.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvino.anibytes.Applications.WhatsClean;
import com.jalvino.anibytes.Fragments.WallpaperFilesFragment;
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

public class NavigationActivityWallpaper extends AppCompatActivity {

    /**
     * Public and static, so it outlives this activity. onCreate points it at the same list object
     * WhatsClean holds instead of copying it.
     */
    public static ArrayList<File> wallpaperFiles= new ArrayList<>();
    /**
     * Rebuilt by processWallpaperData. It runs from the oldest bucket to today's and holds only
     * buckets that received at least one file.
     */
    public static ArrayList<SortedMediaFiles> sortedWallpaperMediaFiles = new ArrayList<>();
    private FragmentTransaction transaction;
    private ProgressBar mProgressBar;
    InterstitialAd mInterstitialAd;
    /**
     * True from onPostResume until onPause or onStop, and it gates the fragment commit in
     * onPostExecute.
     */
    private boolean isResumed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();
        try {
            // Only a reference is assigned, so both names see one list; processWallpaperData
            // copies it before iterating.
            wallpaperFiles = WhatsClean.wallpaperFiles;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);

        // The task is started before the ad setup, so the progress bar shows while the files are
        // bucketed off the main thread.
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.iram));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so a later back press has one to show;
                // onBackPressed later replaces this listener.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a worker
     * thread.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills the static sortedWallpaperMediaFiles off the main thread; the fragment is
            // added only after this returns.
            processWallpaperData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // GONE also marks the task as finished for the check in onPostResume.
            mProgressBar.setVisibility(View.GONE);
            // A fragment transaction committed after the state is saved throws
            // IllegalStateException, so the fragment is added here only while resumed. If the task
            // finishes while paused, onPostResume adds it.
            if (isResumed && findViewById(R.id.fragment_container) != null) {
                // Create a new Fragment to be placed in the activity layout
                WallpaperFilesFragment fragment = new WallpaperFilesFragment();

                transaction = getSupportFragmentManager().beginTransaction();

                // Add the fragment to the 'fragment_container' FrameLayout
                transaction.add(R.id.fragment_container, fragment).commit();
            }
        }
    }

    /**
     * Buckets each file by the calendar date of its last modification. Each cutoff is now minus a
     * span. Both the file time and the cutoff are reduced to a yyyy-MM-dd string, which Joda
     * parses back as midnight, so only whole dates are compared. The else-if chain tests from
     * newest to oldest, so a file lands in the first bucket whose cutoff date it is on or after.
     */
    private void processWallpaperData() {
        // Cleared first because the list is static and would otherwise keep the previous run's
        // buckets.
        sortedWallpaperMediaFiles.clear();

        SortedMediaFiles todayCategoriesObj = new SortedMediaFiles();
        // Each cutoff keeps the current time of day; formatting to yyyy-MM-dd below drops it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        SortedMediaFiles dayCategoriesObj = new SortedMediaFiles();
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, -7);
        SortedMediaFiles weekCategoriesObj = new SortedMediaFiles();
        Calendar month = Calendar.getInstance();
        // Calendar clamps the day when subtracting months: from the 31st, one month back gives the
        // last day of a shorter previous month.
        month.add(Calendar.MONTH, -1);
        SortedMediaFiles monthCategoriesObj = new SortedMediaFiles();
        Calendar sixMonth = Calendar.getInstance();
        sixMonth.add(Calendar.MONTH, -6);
        SortedMediaFiles sixMonthCategoriesObj = new SortedMediaFiles();
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, -1);
        SortedMediaFiles yearCategoriesObj = new SortedMediaFiles();
        Calendar twoYear = Calendar.getInstance();
        twoYear.add(Calendar.YEAR, -2);
        SortedMediaFiles twoYearCategoriesObj = new SortedMediaFiles();
        Calendar five = Calendar.getInstance();
        five.add(Calendar.YEAR, -5);
        SortedMediaFiles fiveCategoriesObj = new SortedMediaFiles();
        Calendar ten = Calendar.getInstance();
        ten.add(Calendar.YEAR, -10);
        SortedMediaFiles tenCategoriesObj = new SortedMediaFiles();
        Calendar twenty = Calendar.getInstance();
        twenty.add(Calendar.YEAR, -20);
        SortedMediaFiles twentyCategoriesObj = new SortedMediaFiles();

        // Gives the ISO date form that Joda's DateTime(Object) constructor parses from a String,
        // which yields midnight of that date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<File> duplicateFiles = new ArrayList<>();
        // Iterating a copy means later changes to the shared static list do not change the set of
        // files being bucketed during the loop.
        duplicateFiles.addAll(wallpaperFiles);
        for (int i = 0; i < duplicateFiles.size(); i++) {
            long milli = duplicateFiles.get(i).lastModified();
            // Example: a file modified three days ago in the afternoon becomes that date at 00:00.
            // It is not today and not yesterday's midnight, but it is after the midnight seven
            // days ago, so it goes to the week bucket.
            DateTime dt = new DateTime(format.format(new Date(milli)));
            // The today bucket takes Constants.TIME_LINE[9]. Each older bucket takes the next
            // lower index, down to 0 for the twenty-year bucket.
            if (DateUtils.isToday(dt.getMillis())) {
                File media = duplicateFiles.get(i);
                todayCategoriesObj.name = Constants.TIME_LINE[9];
                todayCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                // The bucket size sums the byte lengths of all its files, while each MediaFile
                // records its own length; every item starts unchecked.
                todayCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                todayCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(day.getTime())))) {
                File media = duplicateFiles.get(i);
                dayCategoriesObj.name = Constants.TIME_LINE[8];
                dayCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                dayCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                dayCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(week.getTime()))) || dt.isAfter(new DateTime(format.format(week.getTime())))) {
                File media = duplicateFiles.get(i);
                weekCategoriesObj.name = Constants.TIME_LINE[7];
                weekCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                weekCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                weekCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(month.getTime()))) || dt.isAfter(new DateTime(format.format(month.getTime())))) {
                File media = duplicateFiles.get(i);
                monthCategoriesObj.name = Constants.TIME_LINE[6];
                monthCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                monthCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                monthCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(sixMonth.getTime()))) || dt.isAfter(new DateTime(format.format(sixMonth.getTime())))) {
                File media = duplicateFiles.get(i);
                sixMonthCategoriesObj.name = Constants.TIME_LINE[5];
                sixMonthCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                sixMonthCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                sixMonthCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(year.getTime()))) || dt.isAfter(new DateTime(format.format(year.getTime())))) {
                File media = duplicateFiles.get(i);
                yearCategoriesObj.name = Constants.TIME_LINE[4];
                yearCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                yearCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                yearCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(twoYear.getTime()))) || dt.isAfter(new DateTime(format.format(twoYear.getTime())))) {
                File media = duplicateFiles.get(i);
                twoYearCategoriesObj.name = Constants.TIME_LINE[3];
                twoYearCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                twoYearCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                twoYearCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(five.getTime()))) || dt.isAfter(new DateTime(format.format(five.getTime())))) {
                File media = duplicateFiles.get(i);
                fiveCategoriesObj.name = Constants.TIME_LINE[2];
                fiveCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                fiveCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                fiveCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(ten.getTime()))) || dt.isAfter(new DateTime(format.format(ten.getTime())))) {
                File media = duplicateFiles.get(i);
                tenCategoriesObj.name = Constants.TIME_LINE[1];
                tenCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                tenCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                tenCategoriesObj.media_files.add(mediaFile);
            } else if (dt.equals(new DateTime(format.format(twenty.getTime()))) || dt.isAfter(new DateTime(format.format(twenty.getTime())))) {
                File media = duplicateFiles.get(i);
                twentyCategoriesObj.name = Constants.TIME_LINE[0];
                twentyCategoriesObj.isChecked = false;
                MediaFile mediaFile = new MediaFile();
                twentyCategoriesObj.size += media.length();
                mediaFile.file = media;
                mediaFile.checked = false;
                mediaFile.size = media.length();
                twentyCategoriesObj.media_files.add(mediaFile);
            }
        }

        // Adds non-empty buckets oldest first, so the list runs from the twenty-year bucket down
        // to today.
        if (!twentyCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(twentyCategoriesObj);
        }
        if (!tenCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(tenCategoriesObj);
        }
        if (!fiveCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(fiveCategoriesObj);
        }
        if (!twoYearCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(twoYearCategoriesObj);
        }
        if (!yearCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(yearCategoriesObj);
        }
        if (!sixMonthCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(sixMonthCategoriesObj);
        }
        if (!monthCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(monthCategoriesObj);
        }
        if (!weekCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(weekCategoriesObj);
        }
        if (!dayCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(dayCategoriesObj);
        }
        if (!todayCategoriesObj.media_files.isEmpty()) {
            sortedWallpaperMediaFiles.add(todayCategoriesObj);
        }

        // The last entry is the newest non-empty bucket, and it alone is flagged to start
        // expanded. With no files the list stays empty and nothing is flagged.
        if (!sortedWallpaperMediaFiles.isEmpty()) {
            sortedWallpaperMediaFiles.get(sortedWallpaperMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after super.onPostResume, once fragment transactions can be committed again.
        isResumed =true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new WallpaperFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a task that finishes now leaves the fragment commit to onPostResume.
        isResumed = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onBackPressed() {
        // With an ad loaded, navigation waits for the ad to close; without one, it goes straight
        // to CleanerWAActivity.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else {
            Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intent);
            finish();
        }
        // Replaces the reload listener from onCreate, so closing the ad opens CleanerWAActivity
        // instead of loading another ad. Setting it after show() still works, because onAdClosed
        // fires later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button reuses onBackPressed, so it gets the same ad and navigation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
