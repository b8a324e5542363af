/*
 * Groups the video files from two shared lists by how long ago each was last modified, then shows
 * them in a list fragment, with an interstitial ad on the way out. onCreate takes the received and
 * sent lists from WhatsClean and starts processAsyncTask. The task shows the progress bar, runs
 * processVideoData off the main thread to rebuild the static sortedVideoMediaFiles, then hides the
 * bar and attaches VideoFilesFragment. The isResumed flag, set in onPostResume and cleared in
 * onPause and onStop, decides whether the task attaches the fragment itself or leaves that to
 * onPostResume. Back and the toolbar's up arrow show the ad if one is loaded, then return to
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
import com.jalvino.anibytes.Fragments.VideoFilesFragment;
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

public class NavigationActivityVideo extends AppCompatActivity {

    /**
     * Public and static, so they belong to the class rather than to one activity instance;
     * onCreate points them at the lists held by WhatsClean.
     */
    public static ArrayList<File> videoFilesReceived = new ArrayList<>();
    public static ArrayList<File> videoFilesSent = new ArrayList<>();
    /**
     * Rebuilt by processVideoData as one SortedMediaFiles per non-empty date bucket, ordered
     * oldest to newest.
     */
    public static ArrayList<SortedMediaFiles> sortedVideoMediaFiles = new ArrayList<>();

    /**
     * True only between onPostResume and the next onPause or onStop; onPostExecute reads it to
     * know whether a fragment commit is allowed now.
     */
    private boolean isResumed = false;

    private FragmentTransaction transaction;

    private ProgressBar mProgressBar;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();

        // The fields are pointed at the same list objects, not copied, so processVideoData reads
        // whatever those lists contain when it runs.
        try{
            videoFilesReceived = WhatsClean.videoFilesReceived;
            videoFilesSent = WhatsClean.videoFilesSent;
        }catch (Exception e){
            e.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            new processAsyncTask().execute();
        }


        // The interstitial starts loading as soon as the screen opens, so one may be ready by the
        // time the user presses back; this listener reloads after each close until onBackPressed
        // replaces it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.cram));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Started only from onCreate. onPreExecute and onPostExecute run on the main thread, so they
     * can touch the progress bar and fragments, while doInBackground does the file sorting.
     */
    private  class processAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {

            processVideoData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the bar here also marks the work as pending, because onPostResume treats a
            // GONE bar as a finished task.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressBar.setVisibility(View.GONE);

            // Committing a fragment transaction after the state is saved throws, so the list
            // fragment is attached here only while the activity is resumed. If the task finishes
            // while paused, onPostResume attaches it.
            if(isResumed){
                // The commit is skipped if the layout has no fragment_container view.
                if (findViewById(R.id.fragment_container) != null) {
                    VideoFilesFragment videoFilesFragment = new VideoFilesFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, videoFilesFragment).commit();
                }
            }

        }
    }

    /**
     * Sorts every received and sent file into one of ten buckets by its last-modified day, then
     * rebuilds sortedVideoMediaFiles from the non-empty ones. Each bucket keeps the total size in
     * bytes and one unchecked MediaFile per file. Its name comes from Constants.TIME_LINE, index 9
     * for today down to 0 for the twenty-year bucket.
     */
    private void processVideoData() {
        // Cleared first so that a second run does not append a second copy of every bucket.
        sortedVideoMediaFiles.clear();
        SortedMediaFiles todayModel = new SortedMediaFiles();
        // Each cutoff is now shifted back by calendar units. Only its date part is used below,
        // since it is formatted to yyyy-MM-dd before comparing.
        Calendar lastYesterdayDate = Calendar.getInstance();
        lastYesterdayDate.add(Calendar.DAY_OF_MONTH, -1);
        SortedMediaFiles yesterdayModel = new SortedMediaFiles();
        Calendar lastSevenDaysDate = Calendar.getInstance();
        lastSevenDaysDate.add(Calendar.DAY_OF_MONTH, -7);
        SortedMediaFiles lastSevenDaysModel = new SortedMediaFiles();
        Calendar lastOneMonthDate = Calendar.getInstance();
        lastOneMonthDate.add(Calendar.MONTH, -1);
        SortedMediaFiles lastOneMonthModel = new SortedMediaFiles();
        Calendar lastSixMonthDate = Calendar.getInstance();
        lastSixMonthDate.add(Calendar.MONTH, -6);
        SortedMediaFiles lastSixMonthModel = new SortedMediaFiles();
        Calendar lastOneYearDate = Calendar.getInstance();
        lastOneYearDate.add(Calendar.YEAR, -1);
        SortedMediaFiles lastOneYearModel = new SortedMediaFiles();
        Calendar lastTwoYearDate = Calendar.getInstance();
        lastTwoYearDate.add(Calendar.YEAR, -2);
        SortedMediaFiles lastTwoYearModel = new SortedMediaFiles();
        Calendar lastFiveYearDate = Calendar.getInstance();
        lastFiveYearDate.add(Calendar.YEAR, -5);
        SortedMediaFiles lastFiveYearModel = new SortedMediaFiles();
        Calendar lastTenYearDate = Calendar.getInstance();
        lastTenYearDate.add(Calendar.YEAR, -10);
        SortedMediaFiles lastTenYearModel = new SortedMediaFiles();
        Calendar lastTwentyYearDate = Calendar.getInstance();
        lastTwentyYearDate.add(Calendar.YEAR, -20);
        SortedMediaFiles lastTwentyYearModel = new SortedMediaFiles();

        // Formatting to a date string and parsing it back with DateTime drops the time of day, so
        // every file and cutoff is compared as midnight of its day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // Received and sent files are merged into one new list, so both kinds land in the same
        // buckets and the two source lists are not changed.
        ArrayList<File> videoFiles = new ArrayList<>();
        videoFiles.addAll(videoFilesReceived);
        videoFiles.addAll(videoFilesSent);

        // The branches are tried newest first and the first match wins, so a file lands in at most
        // one bucket. Example: a file modified three days ago is neither today nor yesterday, but
        // its day is after the day seven days ago, so it goes to the seven-day bucket. One from
        // exactly seven days ago also goes there through the equals test, and one from eight days
        // ago falls through to the one-month test.
        for (int i = 0; i < videoFiles.size(); i++) {

            long fileDate = videoFiles.get(i).lastModified();
            DateTime fileDateTime = new DateTime(format.format(new Date(fileDate)));
            // isToday is given the file's day at midnight, which still falls on the same day as
            // the file.
            if (DateUtils.isToday(fileDateTime.getMillis())) {
                File f = videoFiles.get(i);
                todayModel.name = Constants.TIME_LINE[9];
                todayModel.isChecked = false;
                todayModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                todayModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastYesterdayDate.getTime())))) {
                File f = videoFiles.get(i);
                yesterdayModel.name = Constants.TIME_LINE[8];
                yesterdayModel.isChecked = false;
                yesterdayModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                yesterdayModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastSevenDaysDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastSevenDaysDate.getTime())))) {
                File f = videoFiles.get(i);
                lastSevenDaysModel.name = Constants.TIME_LINE[7];
                lastSevenDaysModel.isChecked = false;
                lastSevenDaysModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastSevenDaysModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastOneMonthDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastOneMonthDate.getTime())))) {
                File f = videoFiles.get(i);
                lastOneMonthModel.name = Constants.TIME_LINE[6];
                lastOneMonthModel.isChecked = false;
                lastOneMonthModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastOneMonthModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastSixMonthDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastSixMonthDate.getTime())))) {
                File f = videoFiles.get(i);
                lastSixMonthModel.name = Constants.TIME_LINE[5];
                lastSixMonthModel.isChecked = false;
                lastSixMonthModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastSixMonthModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastOneYearDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastOneYearDate.getTime())))) {
                File f = videoFiles.get(i);
                lastOneYearModel.name = Constants.TIME_LINE[4];
                lastOneYearModel.isChecked = false;
                lastOneYearModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastOneYearModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastTwoYearDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastTwoYearDate.getTime())))) {
                File f = videoFiles.get(i);
                lastTwoYearModel.name = Constants.TIME_LINE[3];
                lastTwoYearModel.isChecked = false;
                lastTwoYearModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastTwoYearModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastFiveYearDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastFiveYearDate.getTime())))) {
                File f = videoFiles.get(i);
                lastFiveYearModel.name = Constants.TIME_LINE[2];
                lastFiveYearModel.isChecked = false;
                lastFiveYearModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastFiveYearModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastTenYearDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastTenYearDate.getTime())))) {
                File f = videoFiles.get(i);
                lastTenYearModel.name = Constants.TIME_LINE[1];
                lastTenYearModel.isChecked = false;
                lastTenYearModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastTenYearModel.media_files.add(file);
            } else if (fileDateTime.equals(new DateTime(format.format(lastTwentyYearDate.getTime()))) || fileDateTime.isAfter(new DateTime(format.format(lastTwentyYearDate.getTime())))) {
                File f = videoFiles.get(i);
                lastTwentyYearModel.name = Constants.TIME_LINE[0];
                lastTwentyYearModel.isChecked = false;
                lastTwentyYearModel.size += f.length();

                MediaFile file = new MediaFile();
                file.file = f;
                file.checked = false;
                file.size = f.length();

                lastTwentyYearModel.media_files.add(file);
            }
        }

        // Buckets are added oldest first, so the list ends with the most recent one; empty buckets
        // are skipped and get no header.
        if (!lastTwentyYearModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastTwentyYearModel);
        }

        if (!lastTenYearModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastTenYearModel);
        }

        if (!lastFiveYearModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastFiveYearModel);
        }

        if (!lastTwoYearModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastTwoYearModel);
        }

        if (!lastOneYearModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastOneYearModel);
        }

        if (!lastSixMonthModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastSixMonthModel);
        }

        if (!lastOneMonthModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastOneMonthModel);
        }

        if (!lastSevenDaysModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(lastSevenDaysModel);
        }

        if (!yesterdayModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(yesterdayModel);
        }

        if (!todayModel.media_files.isEmpty()) {
            sortedVideoMediaFiles.add(todayModel);
        }

        // Only the last, most recent non-empty bucket starts expanded; with no files the list
        // stays empty and nothing is flagged.
        if (!sortedVideoMediaFiles.isEmpty()) {
            sortedVideoMediaFiles.get(sortedVideoMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set here rather than in the empty onResume, after super.onPostResume has resumed the
        // fragments.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new VideoFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onPostResume, a finishing task hides the bar but leaves the fragment to
        // onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop follows onPause, so this repeats the clear that onPause already made.
        isResumed = false;
    }


    /**
     * With a loaded ad, the ad is shown and the activity stays open; leaving then happens in
     * onAdClosed of the listener set below. Without one, it goes straight to CleanerWAActivity and
     * finishes, so this screen is not left on the back stack.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else{
            Intent i_to_main_screen = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(i_to_main_screen);
            finish();
        }

        // Replaces the reload listener from onCreate, so closing the ad now leads to
        // CleanerWAActivity instead of loading another ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent i_to_main_screen = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(i_to_main_screen);
                finish();
            }
        });
    }

    /**
     * Builds a default request with no extra options; loading finishes later, and isLoaded in
     * onBackPressed stays false until it does.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){

            // The toolbar's up arrow, enabled in onCreate, goes through onBackPressed, so it shows
            // the ad and navigates the same way as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
