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
    public static ArrayList<File> statusFiles = new ArrayList<File>();
    public static ArrayList<SortedMediaFiles> sortedStatusMediaFiles = new ArrayList<SortedMediaFiles>();
    InterstitialAd mInterstitialAd;
    private FragmentTransaction transaction;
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
            // The field is reassigned only if this read succeeds; otherwise the existing static
            // list is kept.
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
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed ad triggers a request for the next one.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            processVideoData();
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
            // Committing a fragment transaction after the activity state is saved throws
            // IllegalStateException. The fragment is therefore attached here only while
            // isResumed is set, and else in onPostResume.
            if (isResumed) {
                if (findViewById(R.id.fragment_container) != null) {
                    StatusFilesFragment fragment = new StatusFilesFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment).commit();
                }
            }
        }
    }

    //Helper function to sort files
    private void processVideoData() {
        // The static list is rebuilt on every run so groups from an earlier pass never remain. It
        // is filled on the background thread before onPostExecute attaches the fragment.
        sortedStatusMediaFiles.clear();

        SortedMediaFiles recentSortedMediaFilesOne = new SortedMediaFiles();
        // Each cutoff is the current moment moved back by a day, seven days, one or six months, or
        // one, two, five, ten or twenty years. Calendar clamps month ends, so going back one month
        // from March 31 gives the last day of February.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, -1);
        SortedMediaFiles recentSortedMediaFilesTwo = new SortedMediaFiles();
        Calendar nowTwo = Calendar.getInstance();
        nowTwo.add(Calendar.DATE, -7);
        SortedMediaFiles recentSortedMediaFilesThree = new SortedMediaFiles();
        Calendar nowThree = Calendar.getInstance();
        nowThree.add(Calendar.MONTH, -1);
        SortedMediaFiles recentSortedMediaFilesFour = new SortedMediaFiles();
        Calendar nowFour = Calendar.getInstance();
        nowFour.add(Calendar.MONTH, -6);
        SortedMediaFiles recentSortedMediaFilesFive = new SortedMediaFiles();
        Calendar nowFive = Calendar.getInstance();
        nowFive.add(Calendar.YEAR, -1);
        SortedMediaFiles recentSortedMediaFilesSix = new SortedMediaFiles();
        Calendar nowSix = Calendar.getInstance();
        nowSix.add(Calendar.YEAR, -2);
        SortedMediaFiles recentSortedMediaFilesSeven = new SortedMediaFiles();
        Calendar nowSeven = Calendar.getInstance();
        nowSeven.add(Calendar.YEAR, -5);
        SortedMediaFiles recentSortedMediaFilesEight = new SortedMediaFiles();
        Calendar nowEight = Calendar.getInstance();
        nowEight.add(Calendar.YEAR, -10);
        SortedMediaFiles recentSortedMediaFilesNine = new SortedMediaFiles();
        Calendar nowNine = Calendar.getInstance();
        nowNine.add(Calendar.YEAR, -20);
        SortedMediaFiles recentSortedMediaFilesTen = new SortedMediaFiles();

        // Formatting to a date-only string and parsing it back with Joda drops the time of day, so
        // every comparison is per calendar day. For example, files modified at 00:10 and 23:50 on
        // the same date compare equal.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<File> filesTemp = new ArrayList<>();
        // The loop walks a copy, so adding to or removing from statusFiles during the pass does
        // not change what is iterated.
        filesTemp.addAll(statusFiles);

        for (int i = 0; i < filesTemp.size(); i++) {

            long lastModified = filesTemp.get(i).lastModified();
            DateTime dateTime = new DateTime(sdf.format(new Date(lastModified)));

            // The branches run from newest to oldest and the first match wins. Every later test is
            // "on or after a cutoff", so each range also covers all newer dates, and only this
            // order keeps files out of the wider groups. Files dated after today pass the
            // seven-day test and land there. Files older than twenty years match no branch and are
            // left out.
            if (DateUtils.isToday(dateTime.getMillis())) {
                File statusFile = filesTemp.get(i);

                // Group names index TIME_LINE in reverse: the newest group uses index 9 and the
                // oldest uses index 0. size is the running sum of file lengths in bytes.
                recentSortedMediaFilesOne.name = Constants.TIME_LINE[9];
                recentSortedMediaFilesOne.isChecked = false;
                recentSortedMediaFilesOne.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesOne.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(now.getTime())))) {
                // Only files dated exactly yesterday go here. equals compares the midnight
                // instants of the two dates.
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesTwo.name = Constants.TIME_LINE[8];
                recentSortedMediaFilesTwo.isChecked = false;
                recentSortedMediaFilesTwo.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesTwo.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowTwo.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowTwo.getTime())))) {
                // Example: on the 10th the cutoff is the 3rd, so files from the 3rd through the
                // 8th go here, because today and the 9th were taken by the branches above.
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesThree.name = Constants.TIME_LINE[7];
                recentSortedMediaFilesThree.isChecked = false;
                recentSortedMediaFilesThree.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesThree.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowThree.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowThree.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesFour.name = Constants.TIME_LINE[6];
                recentSortedMediaFilesFour.isChecked = false;
                recentSortedMediaFilesFour.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesFour.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowFour.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowFour.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesFive.name = Constants.TIME_LINE[5];
                recentSortedMediaFilesFive.isChecked = false;
                recentSortedMediaFilesFive.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesFive.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowFive.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowFive.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesSix.name = Constants.TIME_LINE[4];
                recentSortedMediaFilesSix.isChecked = false;
                recentSortedMediaFilesSix.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesSix.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowSix.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowSix.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesSeven.name = Constants.TIME_LINE[3];
                recentSortedMediaFilesSeven.isChecked = false;
                recentSortedMediaFilesSeven.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesSeven.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowSeven.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowSeven.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesEight.name = Constants.TIME_LINE[2];
                recentSortedMediaFilesEight.isChecked = false;
                recentSortedMediaFilesEight.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesEight.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowEight.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowEight.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesNine.name = Constants.TIME_LINE[1];
                recentSortedMediaFilesNine.isChecked = false;
                recentSortedMediaFilesNine.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesNine.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(sdf.format(nowNine.getTime())))
                    || dateTime.isAfter(new DateTime(sdf.format(nowNine.getTime())))) {
                File statusFile = filesTemp.get(i);

                recentSortedMediaFilesTen.name = Constants.TIME_LINE[0];
                recentSortedMediaFilesTen.isChecked = false;
                recentSortedMediaFilesTen.size += statusFile.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = statusFile;
                mediaFile.checked = false;
                mediaFile.size = statusFile.length();
                recentSortedMediaFilesTen.media_files.add(mediaFile);
            }
        }

        // Groups are added oldest first, so the list ends with the newest non-empty group. Empty
        // groups are never added.
        if (!recentSortedMediaFilesTen.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesTen);
        }

        if (!recentSortedMediaFilesNine.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesNine);
        }

        if (!recentSortedMediaFilesEight.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesEight);
        }

        if (!recentSortedMediaFilesSeven.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesSeven);
        }

        if (!recentSortedMediaFilesSix.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesSix);
        }

        if (!recentSortedMediaFilesFive.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesFive);
        }

        if (!recentSortedMediaFilesFour.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesFour);
        }

        if (!recentSortedMediaFilesThree.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesThree);
        }

        if (!recentSortedMediaFilesTwo.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesTwo);
        }

        if (!recentSortedMediaFilesOne.media_files.isEmpty()) {
            sortedStatusMediaFiles.add(recentSortedMediaFilesOne);
        }

        if (!sortedStatusMediaFiles.isEmpty()) {
            // Only the last entry, which is the newest group present, starts expanded.
            sortedStatusMediaFiles.get(sortedStatusMediaFiles.size()-1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set in onPostResume rather than onResume because the activity and its fragments have
        // resumed by then and transactions can be committed.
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
        // Cleared in both onPause and onStop so a task that finishes in the background commits no
        // transaction.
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
            final Intent intentGoBack = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intentGoBack);
            finish();
        }
        // This replaces the reloading listener. After back is pressed, closing the ad returns to
        // CleanerWAActivity instead of loading another ad. If no ad was loaded, the activity has
        // already been started and finished above.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                final Intent intentGoBack = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(intentGoBack);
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
        if (id == android.R.id.home) {
            // The toolbar up arrow goes through onBackPressed so it gets the same ad and
            // navigation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
