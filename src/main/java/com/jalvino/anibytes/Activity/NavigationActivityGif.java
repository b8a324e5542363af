/*
 * Shows the device's GIF files, grouped by how long ago each was last modified, and routes the
 * back action through an interstitial ad. onCreate takes the received and sent file lists from
 * WhatsClean and starts processAsyncTask, which builds sortedGifMediaFiles off the UI thread. When
 * the task ends, a GifFilesFragment is placed in fragment_container. If the activity is not
 * resumed at that moment, onPostResume places it instead. The isResumed flag, set in onPostResume
 * and cleared in onPause and onStop, decides which of the two commits the fragment.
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
import com.jalvino.anibytes.Fragments.GifFilesFragment;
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

public class NavigationActivityGif extends AppCompatActivity {

    /**
     * Static, so the list outlives this activity; onCreate points it at the same list object held
     * by WhatsClean rather than a copy.
     */
    public static ArrayList<File> gifFilesReceived = new ArrayList<>();
    public static ArrayList<File> gifFilesSent = new ArrayList<>();

    /**
     * Rebuilt from scratch by each processGifData run, oldest bucket first and only non-empty
     * buckets included.
     */
    public static ArrayList<SortedMediaFiles> sortedGifMediaFiles = new ArrayList<>();
    private ProgressBar mProgressBar;

    private FragmentTransaction transaction;
    /**
     * True only between onPostResume and the next onPause or onStop, so it marks when a fragment
     * commit cannot hit saved state.
     */
    private boolean isResumed = false;
    /**
     * Loaded in onCreate and reloaded each time an ad closes, until onBackPressed swaps the
     * listener for one that leaves the activity.
     */
    InterstitialAd mInterstitialAd;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getIntent().getExtras();
        try {
            // Plain reference assignment: processGifData later reads whatever WhatsClean's lists
            // hold at that time.
            gifFilesReceived = WhatsClean.gifFilesReceived;
            gifFilesSent = WhatsClean.gifFilesSent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgressBar = findViewById(R.id.progress_navigation);
        // Grouping runs off the UI thread. The fragment is created only after the grouping has
        // finished.
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // execute() runs onPreExecute on this thread before it returns, so the progress bar is
            // already visible when onPostResume checks it.
            new processAsyncTask().execute();
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fram));
        // Reloading on close keeps an ad ready for the next back press; onBackPressed replaces
        // this listener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }





    /**
     * Sorts every received and sent GIF into one of ten age buckets by last-modified date, then
     * adds the non-empty buckets to sortedGifMediaFiles from oldest to newest. Each cutoff is a
     * Calendar moved back from now by a day, a week, one or six months, or one, two, five, ten or
     * twenty years. Dates are compared at day precision, and the first matching branch wins, so a
     * file lands only in its most recent bucket. Files older than twenty years match no branch and
     * are dropped. With no files at all the result list stays empty.
     */
    private void processGifData() {
        // Clearing first stops a second run from appending duplicate buckets to the static list.
        sortedGifMediaFiles.clear();
        SortedMediaFiles mediaFiles_today = new SortedMediaFiles(); //0
        Calendar current_day = Calendar.getInstance();
        // Used only for an exact date match, so only files from exactly the previous calendar day
        // land in the yesterday bucket.
        current_day.add(Calendar.DATE, -1);
        SortedMediaFiles mediaFiles_yesterday = new SortedMediaFiles(); //1


        Calendar current_week = Calendar.getInstance();
        current_week.add(Calendar.DATE, -7);
        SortedMediaFiles mediaFiles_lastWeek = new SortedMediaFiles(); //2

        Calendar current_month = Calendar.getInstance();
        current_month.add(Calendar.MONTH, -1);
        SortedMediaFiles mediaFiles_lastMonth = new SortedMediaFiles(); //3

        Calendar current_six_month = Calendar.getInstance();
        current_six_month.add(Calendar.MONTH, -6);
        SortedMediaFiles mediaFiles_lastSixMonth = new SortedMediaFiles(); //4

        Calendar current_year = Calendar.getInstance();
        current_year.add(Calendar.YEAR, -1);
        SortedMediaFiles mediaFiles_lastYear = new SortedMediaFiles(); //5

        Calendar current_two_year = Calendar.getInstance();
        current_two_year.add(Calendar.YEAR, -2);
        SortedMediaFiles mediaFiles_lastTwoYear = new SortedMediaFiles(); //6

        Calendar current_five_year = Calendar.getInstance();
        current_five_year.add(Calendar.YEAR, -5);
        SortedMediaFiles mediaFiles_five_year = new SortedMediaFiles(); //7

        Calendar current_ten_year = Calendar.getInstance();
        current_ten_year.add(Calendar.YEAR, -10);
        SortedMediaFiles mediaFiles_ten_year = new SortedMediaFiles(); //8

        Calendar current_twenty_year = Calendar.getInstance();
        current_twenty_year.add(Calendar.YEAR, -20);

        SortedMediaFiles mediaFiles_twenty_year = new SortedMediaFiles(); //9

        // Formatting both file times and cutoffs to a bare date and parsing them back gives
        // midnight of that day, so comparisons ignore time of day.
        SimpleDateFormat onlyDate = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<File> allGifFiles = new ArrayList<>();
        allGifFiles.addAll(gifFilesReceived);
        // Received and sent files share the same buckets, so the grouped list does not tell them
        // apart.
        allGifFiles.addAll(gifFilesSent);

        for (int i = 0; i < allGifFiles.size(); i++) {

            long lastModified = allGifFiles.get(i).lastModified();
            // Joda parses the ISO date string as midnight in the default zone, which matches how
            // the cutoffs below are built.
            DateTime dateTime = new DateTime(onlyDate.format(new Date(lastModified)));

            // Bucket names are read from TIME_LINE in reverse: today takes index 9 and the
            // twenty-year bucket takes index 0.
            if (DateUtils.isToday(dateTime.getMillis())) {
                File currentFile = allGifFiles.get(i);
                mediaFiles_today.name = Constants.TIME_LINE[9];
                mediaFiles_today.isChecked = false;
                // A bucket's size is the running sum of its files' lengths, while each MediaFile
                // keeps only its own length.
                mediaFiles_today.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_today.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(onlyDate.format(current_day.getTime())))) {
                File currentFile = allGifFiles.get(i);
                mediaFiles_yesterday.name = Constants.TIME_LINE[8];
                mediaFiles_yesterday.isChecked = false;
                mediaFiles_yesterday.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_yesterday.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_week.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_week.getTime())))) {
                // Inclusive of the cutoff day: a file from 3 days ago fails today and yesterday,
                // then its date is after the date 7 days back, so it lands here.
                File currentFile = allGifFiles.get(i);
                mediaFiles_lastWeek.name = Constants.TIME_LINE[7];
                mediaFiles_lastWeek.isChecked = false;
                mediaFiles_lastWeek.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_lastWeek.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_month.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_month.getTime())))) {
                // Only files older than a week reach here, so this bucket holds files from 8 days
                // back up to one month back.
                File currentFile = allGifFiles.get(i);
                mediaFiles_lastMonth.name = Constants.TIME_LINE[6];
                mediaFiles_lastMonth.isChecked = false;
                mediaFiles_lastMonth.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_lastMonth.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_six_month.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_six_month.getTime())))) {
                // For example, a file 40 days old fails the week and one-month tests and passes
                // here, because its date is after the date six months back.
                File currentFile = allGifFiles.get(i);
                mediaFiles_lastSixMonth.name = Constants.TIME_LINE[5];
                mediaFiles_lastSixMonth.isChecked = false;
                mediaFiles_lastSixMonth.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_lastSixMonth.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_year.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_year.getTime())))) {
                File currentFile = allGifFiles.get(i);
                mediaFiles_lastYear.name = Constants.TIME_LINE[4];
                mediaFiles_lastYear.isChecked = false;
                mediaFiles_lastYear.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_lastYear.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_two_year.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_two_year.getTime())))) {
                File currentFile = allGifFiles.get(i);
                mediaFiles_lastTwoYear.name = Constants.TIME_LINE[3];
                mediaFiles_lastTwoYear.isChecked = false;
                mediaFiles_lastTwoYear.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_lastTwoYear.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_five_year.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_five_year.getTime())))) {
                File currentFile = allGifFiles.get(i);
                mediaFiles_five_year.name = Constants.TIME_LINE[2];
                mediaFiles_five_year.isChecked = false;
                mediaFiles_five_year.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_five_year.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_ten_year.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_ten_year.getTime())))) {
                // Every test from here down compares against a cutoff further back than the
                // previous one, so the buckets never overlap.
                File currentFile = allGifFiles.get(i);
                mediaFiles_ten_year.name = Constants.TIME_LINE[1];
                mediaFiles_ten_year.isChecked = false;
                mediaFiles_ten_year.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_ten_year.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(onlyDate.format(current_twenty_year.getTime()))) || dateTime.isAfter(new DateTime(onlyDate.format(current_twenty_year.getTime())))) {
                File currentFile = allGifFiles.get(i);
                mediaFiles_twenty_year.name = Constants.TIME_LINE[0];
                mediaFiles_twenty_year.isChecked = false;
                mediaFiles_twenty_year.size += currentFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = currentFile;
                mediaFile.checked = false;
                mediaFile.size = currentFile.length();
                mediaFiles_twenty_year.media_files.add(mediaFile);
            }
        }


        // Buckets are appended from oldest to newest, so the list's last element is the most
        // recent non-empty bucket.
        if (!mediaFiles_twenty_year.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_twenty_year);

        if (!mediaFiles_ten_year.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_ten_year);

        if (!mediaFiles_five_year.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_five_year);

        if (!mediaFiles_lastTwoYear.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_lastTwoYear);

        if (!mediaFiles_lastYear.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_lastYear);

        if (!mediaFiles_lastSixMonth.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_lastSixMonth);

        if (!mediaFiles_lastMonth.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_lastMonth);

        if (!mediaFiles_lastWeek.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_lastWeek);

        if (!mediaFiles_yesterday.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_yesterday);

        if (!mediaFiles_today.media_files.isEmpty())
            sortedGifMediaFiles.add(mediaFiles_today);

        if (!sortedGifMediaFiles.isEmpty()) {
            // Only the newest bucket starts expanded; the guard keeps get(size - 1) from failing
            // when no file matched.
            sortedGifMediaFiles.get(sortedGifMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after super.onPostResume so that fragment state is restored before a commit is
        // allowed.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // A GONE progress bar means the task has finished, and an empty container means its
            // result was never shown.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new GifFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here, before state can be saved, makes a task that finishes later skip its
        // commit.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }




    @Override
    public void onBackPressed() {
        // With an ad loaded the activity stays open until the ad closes; otherwise it moves to
        // CleanerWAActivity and finishes at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent i = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(i);
            finish();
        }
        // Replaces the reload listener from onCreate, so closing the ad now leaves for
        // CleanerWAActivity instead of loading another ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent i = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(i);
                finish();
            }
        });

    }



    private void requestNewInterstitial() {
        // A default request with no targeting, used both at start-up and after each ad closes.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow takes the same path as the back key, ad included.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the grouping on a background thread and shows the progress bar while it works. It may
     * only place the fragment on the UI thread once the grouping is done.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Writes the static sortedGifMediaFiles and returns nothing; onPostExecute learns of
            // completion only through the callback itself.
            processGifData();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread during execute(), before any background work starts.
            mProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hiding the bar is also the signal onPostResume reads to know the task has finished.
            mProgressBar.setVisibility(View.GONE);


            // Committing a fragment transaction after the state has been saved throws
            // IllegalStateException. The commit is skipped unless the activity is resumed, and
            // onPostResume then adds the fragment.
            if (isResumed) {
                // Skips the commit when the layout has no fragment_container, leaving only the
                // hidden progress bar.
                if (findViewById(R.id.fragment_container) != null) {

                    // Create a new Fragment to be placed in the activity layout
                    GifFilesFragment fragment = new GifFilesFragment();

                    // Add the fragment to the 'fragment_container' FrameLayout

                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment).commit();
                }
            }

        }
    }
}
