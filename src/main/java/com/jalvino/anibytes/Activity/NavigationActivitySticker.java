/*
 * Sorts sticker files into age buckets and shows them in a fragment, with an interstitial ad shown
 * on leaving. onCreate takes the file list from WhatsClean and, unless a fragment was restored,
 * starts processAsyncTask. That task's background step, processStickerData, fills the static
 * sortedStickerMediaFiles list from oldest bucket to newest. The fragment is committed in
 * onPostExecute if the activity is resumed, or else in onPostResume; the progress bar's visibility
 * and the isResumed flag are the state shared between the task and the lifecycle callbacks. Back
 * and the toolbar up button both go through onBackPressed, which shows a loaded ad before opening
 * CleanerWAActivity.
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
import com.jalvino.anibytes.Fragments.StickerFilesFragment;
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

public class NavigationActivitySticker extends AppCompatActivity {

    /**
     * Loaded in onCreate and reloaded each time an ad closes, until onBackPressed swaps in a
     * listener that navigates instead.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Made visible in onPreExecute and hidden in onPostExecute, so onPostResume reads GONE as "the
     * task has finished".
     */
    private ProgressBar mProgressBar;
    private FragmentTransaction transaction;
    /**
     * True only from onPostResume until the next onPause or onStop; tells onPostExecute whether a
     * fragment transaction may be committed right now.
     */
    private boolean isResumed = false;
    /**
     * Static, so the list outlives this activity instance and is shared by every instance.
     */
    public static ArrayList<File> stickerFiles = new ArrayList<>();
    /**
     * Result of processStickerData: only non-empty buckets, oldest first, cleared and rebuilt on
     * each run. It is written on the background thread, and the fragment is only created after the
     * task ends.
     */
    public static ArrayList<SortedMediaFiles> sortedStickerMediaFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getIntent().getExtras();

        try {
            // Assigns a reference to the same list object, so later changes to
            // WhatsClean.stickerFiles are seen here too.
            stickerFiles = WhatsClean.stickerFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);

        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // execute() runs onPreExecute at once on the main thread, so the progress bar is
            // already VISIBLE when onPostResume first checks it.
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.dram));
        // This listener keeps a fresh ad ready after each close; onBackPressed later replaces it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Runs the bucketing off the main thread and shows the progress bar while it works; only
     * onPostExecute touches fragments.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            processStickerData();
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

            // A fragment transaction committed after the state is saved throws, so the fragment is
            // added here only while resumed. If the task finishes while paused or stopped,
            // onPostResume adds it.
            if (isResumed) {
                if (findViewById(R.id.fragment_container) != null) {

                    // Create a new Fragment to be placed in the activity layout
                    StickerFilesFragment firstFragment = new StickerFilesFragment();

                    // Replace the contents of 'fragment_container' with the fragment
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, firstFragment).commit();
                }
            }

        }
    }

    /**
     * Puts each file into the newest bucket whose cutoff it reaches, sums byte sizes per bucket,
     * then publishes the non-empty buckets into sortedStickerMediaFiles. Each test in the chain
     * below is only a lower bound, so testing from newest to oldest is what keeps each file in
     * exactly one bucket.
     */
    private void processStickerData() {
        NavigationActivitySticker.sortedStickerMediaFiles.clear();
        SortedMediaFiles sorted_today = new SortedMediaFiles();
        // Each cutoff is now minus its span. Only its calendar day matters, because it is
        // formatted to yyyy-MM-dd and parsed back at midnight before comparing.
        Calendar cal_yesterday = Calendar.getInstance();
        cal_yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        SortedMediaFiles sorted_yesterday = new SortedMediaFiles();

        Calendar cal_last_week = Calendar.getInstance();
        cal_last_week.add(java.util.Calendar.DAY_OF_MONTH, -7);
        SortedMediaFiles sorted_last_week = new SortedMediaFiles();
        Calendar cal_last_one_month = Calendar.getInstance();
        cal_last_one_month.add(java.util.Calendar.MONTH, -1);

        SortedMediaFiles sorted_last_one_month = new SortedMediaFiles();
        Calendar cal_last_six_month = Calendar.getInstance();
        cal_last_six_month.add(java.util.Calendar.MONTH, -6);

        SortedMediaFiles sorted_last_six_month = new SortedMediaFiles();
        Calendar cal_last_one_year = Calendar.getInstance();
        cal_last_one_year.add(java.util.Calendar.YEAR, -1);
        SortedMediaFiles sorted_last_one_year = new SortedMediaFiles();

        Calendar cal_last_two_years = Calendar.getInstance();
        cal_last_two_years.add(java.util.Calendar.YEAR, -2);
        SortedMediaFiles sorted_last_two_years = new SortedMediaFiles();

        Calendar cal_last_five_years = Calendar.getInstance();
        cal_last_five_years.add(java.util.Calendar.YEAR, -5);
        SortedMediaFiles sorted_last_five_years = new SortedMediaFiles();

        Calendar cal_last_ten_years = Calendar.getInstance();
        cal_last_ten_years.add(java.util.Calendar.YEAR, -10);
        SortedMediaFiles sorted_last_ten_years = new SortedMediaFiles();

        Calendar cal_last_twenty_years = Calendar.getInstance();
        cal_last_twenty_years.add(java.util.Calendar.YEAR, -20);
        SortedMediaFiles sorted_last_twenty_years = new SortedMediaFiles();

        // Drops the time of day, so file dates and cutoffs are compared as whole days.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<File> sourceFile = new ArrayList<>();
        // Iterates over a local copy of the elements, so the loop does not walk the static list
        // directly.
        sourceFile.addAll(stickerFiles );
        for (int i = 0; i < sourceFile.size(); i++) {
            long lastModified = sourceFile.get(i).lastModified();

            // Joda's string constructor parses the ISO date as the start of that day in the
            // default zone, so every comparison below is between day-start instants.
            org.joda.time.DateTime time_dateTime = new org.joda.time.DateTime(simpleDateFormat.format(new Date(lastModified)));

            // A file modified at any time today has today's midnight, which isToday accepts.
            if (DateUtils.isToday(time_dateTime.getMillis())) {
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                // TIME_LINE indexes run from 9 for today down to 0 for twenty years. name and
                // isChecked are set again for each file added, always to the same values.
                sorted_today.name = Constants.TIME_LINE[9];
                sorted_today.isChecked = false;
                sorted_today.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_today.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_yesterday.getTime())))) {
                // Matches only the exact day before today, not a range.
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_yesterday.name = Constants.TIME_LINE[8];
                sorted_yesterday.isChecked = false;
                sorted_yesterday.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_yesterday.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_week.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_week.getTime())))) {

                // Reached for files from two to seven days back. For example, a file from three
                // days ago has a midnight after the cutoff's midnight. One from exactly seven days
                // ago equals the cutoff. One from eight days ago falls through to the one-month
                // test.
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_week.name = Constants.TIME_LINE[7];
                sorted_last_week.isChecked = false;
                sorted_last_week.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_week.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_one_month.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_one_month.getTime())))) {
                // Month and year cutoffs come from Calendar.add, so their lengths follow the
                // calendar, not a fixed number of days.
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_one_month.name = Constants.TIME_LINE[6];
                sorted_last_one_month.isChecked = false;
                sorted_last_one_month.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_one_month.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_six_month.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_six_month.getTime())))) {
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_six_month.name = Constants.TIME_LINE[5];
                sorted_last_six_month.isChecked = false;
                sorted_last_six_month.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_six_month.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_one_year.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_one_year.getTime())))) {
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_one_year.name = Constants.TIME_LINE[4];
                sorted_last_one_year.isChecked = false;
                sorted_last_one_year.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_one_year.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_two_years.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_two_years.getTime())))) {
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_two_years.name = Constants.TIME_LINE[3];
                sorted_last_two_years.isChecked = false;
                sorted_last_two_years.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_two_years.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_five_years.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_five_years.getTime())))) {
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_five_years.name = Constants.TIME_LINE[2];
                sorted_last_five_years.isChecked = false;
                sorted_last_five_years.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_five_years.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_ten_years.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_ten_years.getTime())))) {
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_ten_years.name = Constants.TIME_LINE[1];
                sorted_last_ten_years.isChecked = false;
                sorted_last_ten_years.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_ten_years.media_files.add(mf);
            } else if (time_dateTime.equals(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_twenty_years.getTime()))) || time_dateTime.isAfter(new org.joda.time.DateTime(simpleDateFormat.format(cal_last_twenty_years.getTime())))) {
                // Files dated before the twenty-year cutoff match no branch, so they appear in no
                // bucket and are not counted in any size.
                File file = sourceFile.get(i);
                MediaFile mf = new MediaFile();
                sorted_last_twenty_years.name = Constants.TIME_LINE[0];
                sorted_last_twenty_years.isChecked = false;
                sorted_last_twenty_years.size += file.length();
                mf.file = file;
                mf.checked = false;
                mf.size = file.length();
                sorted_last_twenty_years.media_files.add(mf);
            }
        }

        // Buckets are added from oldest to newest, and empty ones are skipped, so the list may
        // hold anywhere from zero to ten entries.
        if (!sorted_last_twenty_years.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_twenty_years);
        if (!sorted_last_ten_years.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_ten_years);
        if (!sorted_last_five_years.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_five_years);
        if (!sorted_last_two_years.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_two_years);
        if (!sorted_last_one_year.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_one_year);
        if (!sorted_last_six_month.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_six_month);
        if (!sorted_last_one_month.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_one_month);
        if (!sorted_last_week.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_last_week);
        if (!sorted_yesterday.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_yesterday);
        if (!sorted_today.media_files.isEmpty())
            sortedStickerMediaFiles.add(sorted_today);

        if (!NavigationActivitySticker.sortedStickerMediaFiles.isEmpty()) {
            // The last entry is the newest non-empty bucket. For example, if only the one-month
            // and yesterday buckets have files, the yesterday bucket starts expanded. If no file
            // matched, nothing is marked.
            sortedStickerMediaFiles.get(sortedStickerMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set before the check, so a task that finishes from now on commits its own fragment in
        // onPostExecute.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // The null check in the condition prevents a second fragment when onPostExecute
            // already added one or one was restored.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new StickerFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared as soon as the activity pauses, so onPostExecute leaves the commit to
        // onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cleared on stop, which keeps the flag false after the state may have been saved.
        isResumed = false;
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, navigation waits for the ad to close. Otherwise CleanerWAActivity
        // opens right away and this activity finishes.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startActivity(new Intent(getBaseContext(), CleanerWAActivity.class));
            finish();
        }

        // Closing happens after show() returns, so this listener handles it. It replaces the
        // reload listener from onCreate, so closing the ad navigates instead of loading another
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent newAct = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(newAct);
                finish();
            }
        });
    }

    private void requestNewInterstitial() {
        // A plain request with no targeting options; loadAd fills mInterstitialAd, and isLoaded
        // reports when it is ready.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it gets the same ad and
            // navigation as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
