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
import com.jalvino.anibytes.Fragments.ImageFilesFragment;
import com.jalvino.anibytes.Pojo.MediaFile;
import com.jalvino.anibytes.Pojo.SortedMediaFiles;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class NavigationActivityImage extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    public static ArrayList<File> imagesFilesReceived = new ArrayList<>();
    public static ArrayList<File> imagesFilesSent = new ArrayList<>();

    public static ArrayList<SortedMediaFiles> sortedImageMediaFiles = new ArrayList<>();
    private FragmentTransaction transaction;
    private ProgressBar mProgressBar;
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
            // These assignments share the same list objects held by WhatsClean. processImageData
            // copies both into a local list before iterating.
            imagesFilesReceived = WhatsClean.imagesFilesReceived;

            imagesFilesSent = WhatsClean.imagesFilesSent;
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
        mInterstitialAd.setAdUnitId(getString(R.string.bram));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad whenever one closes means the next back press can show an ad
                // again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // This runs on a worker thread and rebuilds the static sortedImageMediaFiles. The UI
            // is only touched in onPreExecute and onPostExecute.
            processImageData();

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


            // The fragment is only committed while the activity is resumed. If the task finishes
            // after onPause or onStop, onPostResume adds it.
            if (isResumed) {
                if (findViewById(R.id.fragment_container) != null) {

                    ImageFilesFragment firstFragment = new ImageFilesFragment();

                    transaction = getSupportFragmentManager().beginTransaction();


                    transaction.add(R.id.fragment_container, firstFragment).commit();
                }
            }
        }
    }

    // Groups received and sent images into time-line buckets by last-modified date.
    private void processImageData() {

        // The list is static and is rebuilt from scratch on each run, so a second onCreate does
        // not add duplicate buckets.
        sortedImageMediaFiles.clear();

        SortedMediaFiles todayList = new SortedMediaFiles();

        Calendar cal = Calendar.getInstance();

        // Calendar.add rolls across month and year boundaries. For example, March 1 minus one day
        // gives the last day of February.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        SortedMediaFiles yesterdayList = new SortedMediaFiles();

        Calendar sevenDayCal = Calendar.getInstance();

        sevenDayCal.add(Calendar.DATE, -7);
        SortedMediaFiles sevenDaysList = new SortedMediaFiles();

        Calendar fourWeekCal = Calendar.getInstance();

        fourWeekCal.add(Calendar.MONTH, -1);
        SortedMediaFiles fourWeeksList = new SortedMediaFiles();

        Calendar oneYearCal = Calendar.getInstance();

        // The cutoff here is six months back, and the next one is one year back, whatever the
        // variable names say.
        oneYearCal.add(Calendar.MONTH, -6);
        SortedMediaFiles oneYearList = new SortedMediaFiles();

        Calendar twoYearCal = Calendar.getInstance();

        twoYearCal.add(Calendar.YEAR, -1);
        SortedMediaFiles twoYearList = new SortedMediaFiles();

        Calendar threeYearCal = Calendar.getInstance();

        threeYearCal.add(Calendar.YEAR, -2);
        SortedMediaFiles threeYearList = new SortedMediaFiles();

        Calendar fiveYearCal = Calendar.getInstance();

        fiveYearCal.add(Calendar.YEAR, -5);
        SortedMediaFiles fiveYearList = new SortedMediaFiles();

        Calendar tenYearCal = Calendar.getInstance();

        tenYearCal.add(Calendar.YEAR, -10);
        SortedMediaFiles tenYearList = new SortedMediaFiles();

        Calendar moreYearCal = Calendar.getInstance();

        moreYearCal.add(Calendar.YEAR, -20);
        SortedMediaFiles moreYearList = new SortedMediaFiles();

        // The format uses the default locale and time zone, and a new instance is created on each
        // call rather than being shared across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        List<File> localImageList = new ArrayList<>();
        localImageList.addAll(imagesFilesReceived);
        // Received files come first, then sent files. A File present in both lists is counted
        // twice, in media_files and in the bucket size.
        localImageList.addAll(imagesFilesSent);

        for (int i = 0; i <= localImageList.size() - 1; i++) {

            long timeInLong = localImageList.get(i).lastModified();

            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so every
            // comparison below is by calendar day at midnight. For example, 2020-03-15 14:30
            // becomes 2020-03-15T00:00. A file whose lastModified() is 0 (missing or unreadable)
            // lands in 1970, matches no branch and is dropped.
            DateTime fileDate = new DateTime(dateFormat.format(new Date(timeInLong)));

            // DateUtils.isToday checks against the device's current time zone.
            if (DateUtils.isToday(fileDate.getMillis())) {
                File files = localImageList.get(i);
                todayList.name = Constants.TIME_LINE[9];
                todayList.isChecked = false;
                // A bucket's size is the running sum of its files' lengths, and each MediaFile
                // keeps its own length as well.
                todayList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                todayList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(cal.getTime())))) {
                File files = localImageList.get(i);
                yesterdayList.name = Constants.TIME_LINE[8];
                yesterdayList.isChecked = false;
                yesterdayList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                yesterdayList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(sevenDayCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(sevenDayCal.getTime())))) {
                File files = localImageList.get(i);
                sevenDaysList.name = Constants.TIME_LINE[7];
                sevenDaysList.isChecked = false;
                sevenDaysList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                sevenDaysList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(fourWeekCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(fourWeekCal.getTime())))) {
                File files = localImageList.get(i);
                fourWeeksList.name = Constants.TIME_LINE[6];
                fourWeeksList.isChecked = false;
                fourWeeksList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                fourWeeksList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(oneYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(oneYearCal.getTime())))) {
                File files = localImageList.get(i);
                oneYearList.name = Constants.TIME_LINE[5];
                oneYearList.isChecked = false;
                oneYearList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                oneYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(twoYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(twoYearCal.getTime())))) {
                File files = localImageList.get(i);
                twoYearList.name = Constants.TIME_LINE[4];
                twoYearList.isChecked = false;
                twoYearList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                twoYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(threeYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(threeYearCal.getTime())))) {
                File files = localImageList.get(i);
                threeYearList.name = Constants.TIME_LINE[3];
                threeYearList.isChecked = false;
                threeYearList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                threeYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(fiveYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(fiveYearCal.getTime())))) {
                File files = localImageList.get(i);
                fiveYearList.name = Constants.TIME_LINE[2];
                fiveYearList.isChecked = false;
                fiveYearList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                fiveYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(tenYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(tenYearCal.getTime())))) {
                File files = localImageList.get(i);
                tenYearList.name = Constants.TIME_LINE[1];
                tenYearList.isChecked = false;
                tenYearList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                tenYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(moreYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(moreYearCal.getTime())))) {
                File files = localImageList.get(i);
                moreYearList.name = Constants.TIME_LINE[0];
                moreYearList.isChecked = false;
                moreYearList.size += files.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = files;
                mediaFile.checked = false;
                mediaFile.size = files.length();
                moreYearList.media_files.add(mediaFile);
            }
        }


        if (!moreYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(moreYearList);
        }


        if (!tenYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(tenYearList);
        }


        if (!fiveYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(fiveYearList);
        }

        if (!threeYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(threeYearList);
        }

        if (!twoYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(twoYearList);
        }

        if (!oneYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(oneYearList);
        }

        if (!fourWeeksList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(fourWeeksList);
        }

        if (!sevenDaysList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(sevenDaysList);
        }

        if (!yesterdayList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(yesterdayList);
        }

        if (!todayList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(todayList);
        }

        if (!sortedImageMediaFiles.isEmpty()) {
            // Buckets are appended oldest first, so the last entry is the most recent non-empty
            // bucket, and only that one starts expanded. When there are no files, the list stays
            // empty and nothing is expanded.
            sortedImageMediaFiles.get(sortedImageMediaFiles.size() - 1).isInitiallyExpanded = true;
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is set in onPostResume, after the fragments have resumed, and is cleared in
        // both onPause and onStop.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new ImageFilesFragment()).commit();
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

    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent returnIntent = new Intent(getBaseContext(),CleanerWAActivity.class);
            startActivity(returnIntent);
            finish();
        }
        // This replaces the listener from onCreate, so closing the ad now leaves for
        // CleanerWAActivity instead of loading another ad. When no ad was loaded, the activity has
        // already been finished above.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent returnIntent = new Intent(getBaseContext(),CleanerWAActivity.class);
                startActivity(returnIntent);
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
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // The toolbar's up arrow follows the same ad-then-leave path as the back button.
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
