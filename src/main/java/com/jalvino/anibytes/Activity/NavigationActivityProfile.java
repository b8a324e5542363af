/*
 * Groups the profile files held by WhatsClean into age buckets and shows them in a
 * ProfileFilesFragment, with an interstitial ad on the way back. onCreate starts processAsyncTask.
 * Its background step, processProfileData, rebuilds the static sortedProfileMediaFiles list from
 * the static profileFiles list. onPostExecute then hides the progress bar and adds the fragment if
 * the activity is resumed; otherwise onPostResume adds it later. The isResumed flag is set in
 * onPostResume and cleared in onPause and onStop, so fragment transactions are only committed
 * while the activity is in the foreground. Back and the toolbar home button both end on
 * CleanerWAActivity, after the ad if one is loaded.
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
import com.jalvino.anibytes.Fragments.ProfileFilesFragment;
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

public class NavigationActivityProfile extends AppCompatActivity {


    /**
     * Holds the latest fragment transaction; each add begins a new one rather than reusing it.
     */
    private FragmentTransaction transaction;
    private ProgressBar mProgressBar;
    InterstitialAd mInterstitialAd;
    /**
     * True only between onPostResume and the next onPause or onStop. onPostExecute reads it on the
     * main thread to decide whether it may commit now.
     */
    private boolean isResumed = false;


    /**
     * Static, so other classes can reach it. onCreate points it at the list held by WhatsClean
     * rather than copying its contents, so both names see the same list.
     */
    public static ArrayList<File> profileFiles = new ArrayList<>();
    /**
     * Output of processProfileData: the non-empty buckets, oldest first, rebuilt from scratch on
     * each run.
     */
    public static ArrayList<SortedMediaFiles> sortedProfileMediaFiles = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();



        try {
            profileFiles = WhatsClean.profileFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }


        mProgressBar = findViewById(R.id.progress_navigation);


        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // AsyncTask.execute calls onPreExecute on this thread before returning. The progress
            // bar is therefore already visible when onPostResume first runs, so that check cannot
            // add the fragment before the list is built.
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getString(R.string.lram));
        // This listener loads a fresh ad each time one is closed, keeping one ready for the next
        // back press; onBackPressed later swaps it for a listener that navigates.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    /**
     * Runs on the background thread. Each file's last-modified time is cut to its calendar day by
     * formatting it as yyyy-MM-dd and parsing that back with Joda, which gives midnight in the
     * default zone. The cutoffs are cut the same way, so all comparisons are by whole days. A file
     * lands in the first bucket it matches, checked from newest to oldest. Files older than twenty
     * years match none and are left out.
     */
    private void processProfileData() {

        // Cleared first so a second run does not append a duplicate set of buckets.
        sortedProfileMediaFiles.clear();


        SortedMediaFiles todayFiles = new SortedMediaFiles();
        // Each cutoff is now moved back by its span: 1 day, 7 days, 1 month, 6 months, then 1, 2,
        // 5, 10 and 20 years.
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
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        // Iterates a snapshot, so the loop bound stays fixed even if the shared list changes
        // during the run.
        ArrayList<File> tempFiles = new ArrayList<>();
        tempFiles.addAll(profileFiles);

        for (int i = 0; i < tempFiles.size(); i++) {

            Long lastModified = tempFiles.get(i).lastModified();
            Date mDate = new Date(lastModified);
            String mStringDate = sdf.format(mDate);
            DateTime dtYesterday = new DateTime(sdf.format(calendarYesterday.getTime()));
            DateTime dtWeek = new DateTime(sdf.format(calendarWeek.getTime()));
            DateTime dtMonth = new DateTime(sdf.format(calendarMonth.getTime()));
            DateTime dtSixMonth = new DateTime(sdf.format(calendarSixMonth.getTime()));
            DateTime dtYear = new DateTime(sdf.format(calendarYear.getTime()));
            DateTime dtTwoYear = new DateTime(sdf.format(calendarTwoYears.getTime()));
            DateTime dtFiveYear = new DateTime(sdf.format(calendarFiveYear.getTime()));
            DateTime dtTenYear = new DateTime(sdf.format(calendarTenYear.getTime()));
            DateTime dtTwentyYear = new DateTime(sdf.format(calendarTwentyYear.getTime()));


            DateTime fileDate = new DateTime(mStringDate);
            // Today has no cutoff of its own, so it is tested with DateUtils.isToday on the file's
            // midnight millis.
            if (DateUtils.isToday(fileDate.getMillis())) {

                File today = tempFiles.get(i);

                // TIME_LINE is indexed from 0 for twenty years up to 9 for today. The name and
                // flag are rewritten for every matching file, and size sums the byte lengths of
                // all files in the bucket.
                todayFiles.name = Constants.TIME_LINE[9];
                todayFiles.isChecked = false;
                todayFiles.size += today.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = today;
                mediaFile.checked = false;
                mediaFile.size = today.length();

                todayFiles.media_files.add(mediaFile);

            } else if (fileDate.equals(dtYesterday)) {

                File yesterday = tempFiles.get(i);

                yesterdayFiles.name = Constants.TIME_LINE[8];
                yesterdayFiles.isChecked = false;
                yesterdayFiles.size += yesterday.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = yesterday;
                mediaFile.checked = false;
                mediaFile.size = yesterday.length();

                yesterdayFiles.media_files.add(mediaFile);


            } else if (fileDate.equals(dtWeek) || fileDate.isAfter(dtWeek)) {


                File week = tempFiles.get(i);

                weekFiles.name = Constants.TIME_LINE[7];
                weekFiles.isChecked = false;
                weekFiles.size += week.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = week;
                mediaFile.checked = false;
                mediaFile.size = week.length();

                weekFiles.media_files.add(mediaFile);


            } else if (fileDate.equals(dtMonth) || fileDate.isAfter(dtMonth)) {

                File month = tempFiles.get(i);

                monthFiles.name = Constants.TIME_LINE[6];
                monthFiles.isChecked = false;
                monthFiles.size += month.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = month;
                mediaFile.checked = false;
                mediaFile.size = month.length();

                monthFiles.media_files.add(mediaFile);


            } else if (fileDate.equals(dtSixMonth) || fileDate.isAfter(dtSixMonth)) {


                File sixMonth = tempFiles.get(i);

                sixMonthFiles.name = Constants.TIME_LINE[5];
                sixMonthFiles.isChecked = false;
                sixMonthFiles.size += sixMonth.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = sixMonth;
                mediaFile.checked = false;
                mediaFile.size = sixMonth.length();

                sixMonthFiles.media_files.add(mediaFile);

            } else if (fileDate.equals(dtYear) || fileDate.isAfter(dtYear)) {


                File year = tempFiles.get(i);

                yearFiles.name = Constants.TIME_LINE[4];
                yearFiles.isChecked = false;
                yearFiles.size += year.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = year;
                mediaFile.checked = false;
                mediaFile.size = year.length();

                yearFiles.media_files.add(mediaFile);


            } else if (fileDate.equals(dtTwoYear) || fileDate.isAfter(dtTwoYear)) {

                File twoYear = tempFiles.get(i);

                twoYearFiles.name = Constants.TIME_LINE[3];
                twoYearFiles.isChecked = false;
                twoYearFiles.size += twoYear.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = twoYear;
                mediaFile.checked = false;
                mediaFile.size = twoYear.length();

                twoYearFiles.media_files.add(mediaFile);


            } else if (fileDate.equals(dtFiveYear) || fileDate.isAfter(dtFiveYear)) {

                File fiveYear = tempFiles.get(i);

                fiveYearFiles.name = Constants.TIME_LINE[2];
                fiveYearFiles.isChecked = false;
                fiveYearFiles.size += fiveYear.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = fiveYear;
                mediaFile.checked = false;
                mediaFile.size = fiveYear.length();

                fiveYearFiles.media_files.add(mediaFile);


            } else if (fileDate.equals(dtTenYear) || fileDate.isAfter(dtTenYear)) {

                File tenYear = tempFiles.get(i);

                tenYearFiles.name = Constants.TIME_LINE[1];
                tenYearFiles.isChecked = false;
                tenYearFiles.size += tenYear.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = tenYear;
                mediaFile.checked = false;
                mediaFile.size = tenYear.length();

                tenYearFiles.media_files.add(mediaFile);

            } else if (fileDate.equals(dtTwentyYear) || fileDate.isAfter(dtTwentyYear)) {

                File twentyYear = tempFiles.get(i);

                twentyYearFiles.name = Constants.TIME_LINE[0];
                twentyYearFiles.isChecked = false;
                twentyYearFiles.size += twentyYear.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = twentyYear;
                mediaFile.checked = false;
                mediaFile.size = twentyYear.length();

                twentyYearFiles.media_files.add(mediaFile);

            }


        }


        // Buckets are appended oldest first, and empty ones are skipped, so the list holds only
        // groups that have files.
        if (!twentyYearFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(twentyYearFiles);
        }


        if (!tenYearFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(tenYearFiles);
        }

        if (!fiveYearFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(fiveYearFiles);
        }

        if (!twoYearFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(twoYearFiles);
        }

        if (!yearFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(yearFiles);
        }

        if (!sixMonthFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(sixMonthFiles);
        }

        if (!monthFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(monthFiles);
        }


        if (!weekFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(weekFiles);
        }

        if (!yesterdayFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(yesterdayFiles);
        }

        if (!todayFiles.media_files.isEmpty()) {
            sortedProfileMediaFiles.add(todayFiles);
        }


        if (!sortedProfileMediaFiles.isEmpty()) {

            // The last entry is the newest non-empty bucket, so that group starts open.
            sortedProfileMediaFiles.get(sortedProfileMediaFiles.size() - 1).isInitiallyExpanded = true;

        }


    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set here rather than in onResume because onPostResume runs after the activity's
        // fragments have been resumed, when commits are allowed.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // A fragment restored by the fragment manager, or one already added by onPostExecute,
            // makes the check above fail, so the list is never added twice.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new ProfileFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before state is saved, so a late onPostExecute skips a commit that would
        // otherwise throw once state has been saved.
        isResumed = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Also cleared on stop, so a task ending while stopped leaves the fragment for
        // onPostResume to add on return.
        isResumed = false;
    }

    @Override
    public void onBackPressed() {

        // With no ad loaded, navigation happens at once; otherwise it waits until the ad is
        // closed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startActivity(new Intent(this.getBaseContext(), CleanerWAActivity.class));
            finish();
        }
        // Replaces the onCreate listener, so closing this ad navigates and finishes instead of
        // loading another ad. It is set on every back press, including when navigation has already
        // happened.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(NavigationActivityProfile.this.getBaseContext(), CleanerWAActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }


    private void requestNewInterstitial() {
        // Builds a default request each time. It is called once at start and again after each
        // close while the onCreate listener is in place.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as back, including the ad.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs processProfileData off the main thread; the fragment is added only after the static
     * list is complete.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            processProfileData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for the whole run; onPostResume treats a visible bar as a task still in
            // progress.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);

            // Hidden whether or not the fragment is added here, so onPostResume can tell that the
            // task has finished.
            mProgressBar.setVisibility(View.GONE);

            // If the task ends while the activity is not resumed, onPostResume adds the fragment.
            if (isResumed) {

                // Adds nothing if the current layout lacks the container.
                if (findViewById(R.id.fragment_container) != null) {

                    ProfileFilesFragment profileFilesFragment = new ProfileFilesFragment();

                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, profileFilesFragment).commit();

                }


            }


        }
    }


}
