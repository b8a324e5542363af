/*
 * Shows a device's received and sent image files grouped into time-line buckets by last-modified
 * day, with an interstitial ad shown on the way back. onCreate takes the two file lists from
 * WhatsClean and starts processAsyncTask, which shows the progress bar, fills the static
 * sortedImageMediaFiles on a worker thread, then hides the bar and adds an ImageFilesFragment. The
 * isResumed flag and the progress bar's visibility decide whether the fragment is added as soon as
 * the task finishes or later in onPostResume. An ad is requested in onCreate and again after each
 * close, and the back button and the toolbar's up arrow show it when it has loaded.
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
    /**
     * Both lists are replaced in onCreate by the lists held in WhatsClean, so they refer to the
     * same list objects rather than copies; the empty initial lists remain only if that assignment
     * does not run.
     */
    public static ArrayList<File> imagesFilesReceived = new ArrayList<>();
    public static ArrayList<File> imagesFilesSent = new ArrayList<>();

    /**
     * Output of processImageData, holding only non-empty buckets in order from oldest to newest.
     * It is static, so it survives from one activity instance to the next until it is cleared
     * again.
     */
    public static ArrayList<SortedMediaFiles> sortedImageMediaFiles = new ArrayList<>();
    private FragmentTransaction transaction;
    private ProgressBar mProgressBar;
    /**
     * True from onPostResume until onPause or onStop. It tells the task's onPostExecute whether a
     * fragment transaction may be committed now.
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
            imagesFilesReceived = WhatsClean.imagesFilesReceived;

            imagesFilesSent = WhatsClean.imagesFilesSent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgressBar = findViewById(R.id.progress_navigation);

        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // execute() runs onPreExecute right away on this thread, so the progress bar is
            // already VISIBLE before onPostResume first checks it.
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.bram));
        // Requesting a new ad after each close means the next back press can find one loaded.
        // onBackPressed later replaces this listener with one that leaves the screen instead.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Order of work: onPreExecute shows the bar on the UI thread, doInBackground sorts the files
     * on a worker thread, and onPostExecute on the UI thread hides the bar and adds the fragment.
     * onPostResume uses the hidden bar as its sign that sorting is done.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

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
                // Nothing is added if the current layout has no fragment_container view.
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

        // Without this clear, every new instance of the activity would add its buckets after those
        // left in the static list by an earlier run.
        sortedImageMediaFiles.clear();

        SortedMediaFiles todayList = new SortedMediaFiles();

        Calendar yesterdayCal = Calendar.getInstance();

        // Each boundary is now minus a fixed period, with the time of day kept: one day, seven
        // days, one calendar month (in fourWeekCal), six months, one, two, five, ten and twenty
        // years. Each is cut to its day by the same format-and-parse step as the files' dates.
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
        SortedMediaFiles yesterdayList = new SortedMediaFiles();

        Calendar sevenDayCal = Calendar.getInstance();

        sevenDayCal.add(Calendar.DATE, -7);
        SortedMediaFiles sevenDaysList = new SortedMediaFiles();

        Calendar fourWeekCal = Calendar.getInstance();

        fourWeekCal.add(Calendar.MONTH, -1);
        SortedMediaFiles fourWeeksList = new SortedMediaFiles();

        Calendar sixMonthCal = Calendar.getInstance();

        sixMonthCal.add(Calendar.MONTH, -6);
        SortedMediaFiles sixMonthList = new SortedMediaFiles();

        Calendar oneYearCal = Calendar.getInstance();

        oneYearCal.add(Calendar.YEAR, -1);
        SortedMediaFiles oneYearList = new SortedMediaFiles();

        Calendar twoYearCal = Calendar.getInstance();

        twoYearCal.add(Calendar.YEAR, -2);
        SortedMediaFiles twoYearList = new SortedMediaFiles();

        Calendar fiveYearCal = Calendar.getInstance();

        fiveYearCal.add(Calendar.YEAR, -5);
        SortedMediaFiles fiveYearList = new SortedMediaFiles();

        Calendar tenYearCal = Calendar.getInstance();

        tenYearCal.add(Calendar.YEAR, -10);
        SortedMediaFiles tenYearList = new SortedMediaFiles();

        Calendar moreYearCal = Calendar.getInstance();

        moreYearCal.add(Calendar.YEAR, -20);
        SortedMediaFiles moreYearList = new SortedMediaFiles();

        // Formatting to yyyy-MM-dd and parsing the text back with Joda's DateTime(String) drops
        // the time of day, so every comparison below is between midnights in the default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        List<File> localImageList = new ArrayList<>();
        localImageList.addAll(imagesFilesReceived);
        localImageList.addAll(imagesFilesSent);

        // Received files come before sent files, and each file lands in at most one bucket, the
        // first branch whose test it passes.
        for (int i = 0; i <= localImageList.size() - 1; i++) {

            long timeInLong = localImageList.get(i).lastModified();

            // For example, a file last modified late in the evening six days ago becomes midnight
            // of that day.
            DateTime fileDate = new DateTime(dateFormat.format(new Date(timeInLong)));

            // The midnight of the file's day is still within today, so isToday matches any file
            // changed today.
            if (DateUtils.isToday(fileDate.getMillis())) {
                File file = localImageList.get(i);
                // TIME_LINE indexes run from 9 for today down to 0 for the oldest bucket. The name
                // and flag are set again for each file, always to the same values.
                todayList.name = Constants.TIME_LINE[9];
                todayList.isChecked = false;
                // The bucket size is the sum of its files' lengths in bytes, and each MediaFile
                // holds its own length too.
                todayList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                todayList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(yesterdayCal.getTime())))) {
                File file = localImageList.get(i);
                yesterdayList.name = Constants.TIME_LINE[8];
                yesterdayList.isChecked = false;
                yesterdayList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                yesterdayList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(sevenDayCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(sevenDayCal.getTime())))) {
                File file = localImageList.get(i);
                sevenDaysList.name = Constants.TIME_LINE[7];
                sevenDaysList.isChecked = false;
                sevenDaysList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                sevenDaysList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(fourWeekCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(fourWeekCal.getTime())))) {
                File file = localImageList.get(i);
                fourWeeksList.name = Constants.TIME_LINE[6];
                fourWeeksList.isChecked = false;
                fourWeeksList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                fourWeeksList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(sixMonthCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(sixMonthCal.getTime())))) {
                File file = localImageList.get(i);
                sixMonthList.name = Constants.TIME_LINE[5];
                sixMonthList.isChecked = false;
                sixMonthList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                sixMonthList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(oneYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(oneYearCal.getTime())))) {
                File file = localImageList.get(i);
                oneYearList.name = Constants.TIME_LINE[4];
                oneYearList.isChecked = false;
                oneYearList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                oneYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(twoYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(twoYearCal.getTime())))) {
                File file = localImageList.get(i);
                twoYearList.name = Constants.TIME_LINE[3];
                twoYearList.isChecked = false;
                twoYearList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                twoYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(fiveYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(fiveYearCal.getTime())))) {
                File file = localImageList.get(i);
                fiveYearList.name = Constants.TIME_LINE[2];
                fiveYearList.isChecked = false;
                fiveYearList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                fiveYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(tenYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(tenYearCal.getTime())))) {
                File file = localImageList.get(i);
                tenYearList.name = Constants.TIME_LINE[1];
                tenYearList.isChecked = false;
                tenYearList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                tenYearList.media_files.add(mediaFile);
            } else if (fileDate.equals(new DateTime(dateFormat.format(moreYearCal.getTime()))) || fileDate.isAfter(new DateTime(dateFormat.format(moreYearCal.getTime())))) {
                File file = localImageList.get(i);
                moreYearList.name = Constants.TIME_LINE[0];
                moreYearList.isChecked = false;
                moreYearList.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                moreYearList.media_files.add(mediaFile);
            }
        }


        // Buckets are appended from oldest to newest, skipping empty ones, so the list's order
        // matches the display order from the oldest group down to today.
        if (!moreYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(moreYearList);
        }


        if (!tenYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(tenYearList);
        }


        if (!fiveYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(fiveYearList);
        }

        if (!twoYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(twoYearList);
        }

        if (!oneYearList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(oneYearList);
        }

        if (!sixMonthList.media_files.isEmpty()) {
            sortedImageMediaFiles.add(sixMonthList);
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

        // The last entry is the newest non-empty bucket, so the most recent group is the one
        // marked to open expanded.
        if (!sortedImageMediaFiles.isEmpty()) {
            sortedImageMediaFiles.get(sortedImageMediaFiles.size() - 1).isInitiallyExpanded = true;
        }

    }

    @Override
    protected void onPostResume() {
        // Committing here is allowed because the activity's state has been restored and it is
        // resumed again.
        super.onPostResume();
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
        // Setting the flag to false keeps a late onPostExecute from committing a fragment
        // transaction after the activity's state may already have been saved.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isResumed = false;
    }

    /**
     * If the ad has loaded it is shown, and the listener set below replaces the reloading one, so
     * closing the ad opens CleanerWAActivity and finishes this screen. If no ad has loaded, that
     * happens at once.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent returnIntent = new Intent(getBaseContext(),CleanerWAActivity.class);
            startActivity(returnIntent);
            finish();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent returnIntent = new Intent(getBaseContext(),CleanerWAActivity.class);
                startActivity(returnIntent);
                finish();
            }
        });
    }

    /**
     * loadAd runs asynchronously, so isLoaded stays false until the request completes. A back
     * press before then skips the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also shows the ad and returns
        // to CleanerWAActivity. Any other item goes to the default handling.
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
