/*
 * Shows the user's received and sent document files grouped by how long ago each was last
 * modified. onCreate takes the two file lists from WhatsClean, then a background AsyncTask runs
 * processDocumentData, which refills the shared static sortedDocumentMediaFiles with one
 * SortedMediaFiles group per age range. When the task ends, the DocumentFilesFragment is added to
 * fragment_container. If the activity is resumed this happens in onPostExecute; otherwise it
 * happens later in onPostResume, with isResumed and the progress bar's visibility telling the two
 * paths apart. An interstitial ad is loaded up front and, on back or up, is shown before returning
 * to CleanerWAActivity.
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
import com.jalvino.anibytes.Fragments.DocumentFilesFragment;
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

public class NavigationActivityDocument extends AppCompatActivity {

    /**
     * Reused for each fragment add; it only ever holds the most recent transaction.
     */
    private FragmentTransaction transaction;
    private ProgressBar mProgressBar;
    /**
     * True from onPostResume until the next onPause or onStop. onPostExecute reads it on the UI
     * thread to decide whether it may commit the fragment now, since committing after the
     * activity's state is saved throws.
     */
    private boolean isResumed = false;

    /**
     * Result of processDocumentData, public and static so other classes can read it. Each run
     * clears and refills it, oldest group first, leaving out groups that have no files.
     */
    public static ArrayList<SortedMediaFiles> sortedDocumentMediaFiles = new ArrayList<>();
    /**
     * Replaced in onCreate by the list objects held in WhatsClean, so these fields and
     * WhatsClean's fields point to the same lists.
     */
    public static ArrayList<File> documentFilesReceived = new ArrayList<>();
    public static ArrayList<File> documentFilesSent = new ArrayList<>();
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();
        try{

            documentFilesReceived = WhatsClean.documentFilesReceived;
            documentFilesSent = WhatsClean.documentFilesSent;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);

        // The data is built off the UI thread. The fragment is only added once the task finishes.
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            new processAsyncTask().execute();
        }



        // Add Unit Ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.eram));
        // This listener loads a fresh ad after each close so one is ready for the next back press.
        // onBackPressed replaces it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    /**
     * Runs on the AsyncTask worker thread. It joins the received and sent files and puts each file
     * into the first range whose cutoff day it falls on or after. Every cutoff is taken once from
     * the current time, at the start of the call.
     */
    private void processDocumentData() {
        sortedDocumentMediaFiles.clear();
        SortedMediaFiles todayDocumentFiles = new SortedMediaFiles();

        // Each Calendar is now minus an offset. Only its calendar day matters, because it is
        // formatted to yyyy-MM-dd before every comparison.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SortedMediaFiles yesterdayDocumentFiles = new SortedMediaFiles();

        Calendar oneWeekBack = Calendar.getInstance();
        oneWeekBack.add(Calendar.DATE, -7);
        SortedMediaFiles lastWeekDocumentFiles = new SortedMediaFiles();

        Calendar oneMonthBack = Calendar.getInstance();
        oneMonthBack.add(Calendar.MONTH, -1);
        SortedMediaFiles lastMonthDocumentFiles = new SortedMediaFiles();

        Calendar sixMonthBack = Calendar.getInstance();
        sixMonthBack.add(Calendar.MONTH, -6);
        SortedMediaFiles sixMonthBackDocumentFiles = new SortedMediaFiles();

        Calendar oneYearBack = Calendar.getInstance();
        oneYearBack.add(Calendar.YEAR, -1);
        SortedMediaFiles lastYearDocumentFiles = new SortedMediaFiles();

        Calendar twoYearsBack = Calendar.getInstance();
        twoYearsBack.add(Calendar.YEAR, -2);
        SortedMediaFiles twoYearsBackDocumentFiles = new SortedMediaFiles();

        Calendar fiveYearsBack = Calendar.getInstance();
        fiveYearsBack.add(Calendar.YEAR, -5);
        SortedMediaFiles fiveYearsBackDocumentFiles = new SortedMediaFiles();

        Calendar tenYearsBack = Calendar.getInstance();
        tenYearsBack.add(Calendar.YEAR, -10);
        SortedMediaFiles tenYearsBackDocumentFiles = new SortedMediaFiles();

        Calendar twentyYearsBack = Calendar.getInstance();
        twentyYearsBack.add(Calendar.YEAR, -20);
        SortedMediaFiles older = new SortedMediaFiles();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // Received files come first, then sent ones. A file present in both lists is counted
        // twice.
        ArrayList<File> allMediaFiles = new ArrayList<>();

        //group files by Today, Yesterday, Last Week, Month, 6 months and further back

        allMediaFiles.addAll(NavigationActivityDocument.documentFilesReceived);
        allMediaFiles.addAll(NavigationActivityDocument.documentFilesSent);


        for (int i = 0; i < allMediaFiles.size(); i++) {
            long fileTime = allMediaFiles.get(i).lastModified();

            Date date = new Date(fileTime);
            // Formatting and then parsing gives midnight at the start of the file's day in the
            // default time zone, so the tests below compare days, not instants. For example, a
            // file modified at 15:30 three days ago becomes midnight three days ago.
            DateTime dateTime = new DateTime(format.format(date));

            // Because the branches run newest first, each file lands in exactly one group, and
            // each later range only sees files the earlier ones rejected.
            if (DateUtils.isToday(dateTime.getMillis())) {
                File f = allMediaFiles.get(i);
                // TIME_LINE is indexed from 9 for today down to 0 for the oldest range. A group's
                // name is set only when it receives a file, but groups without files are never
                // added, so their unset name is never shown.
                todayDocumentFiles.name = Constants.TIME_LINE[9];
                todayDocumentFiles.isChecked = false;
                // The group keeps a running byte total, while each MediaFile keeps its own size.
                // File.length() gives 0 for a file that no longer exists.
                todayDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                todayDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(yesterday.getTime())))) {
                File f = allMediaFiles.get(i);
                yesterdayDocumentFiles.name = Constants.TIME_LINE[8];
                yesterdayDocumentFiles.isChecked = false;
                yesterdayDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                yesterdayDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(oneWeekBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(oneWeekBack.getTime())))) {
                File f = allMediaFiles.get(i);
                lastWeekDocumentFiles.name = Constants.TIME_LINE[7];
                lastWeekDocumentFiles.isChecked = false;
                lastWeekDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                lastWeekDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(oneMonthBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(oneMonthBack.getTime())))) {
                File f = allMediaFiles.get(i);
                lastMonthDocumentFiles.name = Constants.TIME_LINE[6];
                lastMonthDocumentFiles.isChecked = false;
                lastMonthDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                lastMonthDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(sixMonthBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(sixMonthBack.getTime())))) {
                File f = allMediaFiles.get(i);
                sixMonthBackDocumentFiles.name = Constants.TIME_LINE[5];
                sixMonthBackDocumentFiles.isChecked = false;
                sixMonthBackDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                sixMonthBackDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(oneYearBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(oneYearBack.getTime())))) {
                File f = allMediaFiles.get(i);
                lastYearDocumentFiles.name = Constants.TIME_LINE[4];
                lastYearDocumentFiles.isChecked = false;
                lastYearDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                lastYearDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(twoYearsBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(twoYearsBack.getTime())))) {
                File f = allMediaFiles.get(i);
                twoYearsBackDocumentFiles.name = Constants.TIME_LINE[3];
                twoYearsBackDocumentFiles.isChecked = false;
                twoYearsBackDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                twoYearsBackDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(fiveYearsBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(fiveYearsBack.getTime())))) {
                File f = allMediaFiles.get(i);
                fiveYearsBackDocumentFiles.name = Constants.TIME_LINE[2];
                fiveYearsBackDocumentFiles.isChecked = false;
                fiveYearsBackDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                fiveYearsBackDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(tenYearsBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(tenYearsBack.getTime())))) {
                File f = allMediaFiles.get(i);
                tenYearsBackDocumentFiles.name = Constants.TIME_LINE[1];
                tenYearsBackDocumentFiles.isChecked = false;
                tenYearsBackDocumentFiles.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                tenYearsBackDocumentFiles.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(format.format(twentyYearsBack.getTime())))
                    || dateTime.isAfter(new DateTime(format.format(twentyYearsBack.getTime())))) {
                File f = allMediaFiles.get(i);
                older.name = Constants.TIME_LINE[0];
                older.isChecked = false;
                older.size += f.length();
                MediaFile mediaFile = new MediaFile();
                mediaFile.file = f;
                mediaFile.checked = false;
                mediaFile.size = f.length();
                older.media_files.add(mediaFile);
            }

        }

        // Groups are appended from oldest to newest, so today's group, when present, ends up last.
        if (!older.media_files.isEmpty()){
           sortedDocumentMediaFiles.add(older);
        }

        if (!tenYearsBackDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(tenYearsBackDocumentFiles);
        }
        if (!fiveYearsBackDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(fiveYearsBackDocumentFiles);
        }
        if (!twoYearsBackDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(twoYearsBackDocumentFiles);
        }
        if (!lastYearDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(lastYearDocumentFiles);
        }
        if (!sixMonthBackDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(sixMonthBackDocumentFiles);
        }
        if (!lastMonthDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(lastMonthDocumentFiles);
        }
        if (!lastWeekDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(lastWeekDocumentFiles);
        }
        if (!yesterdayDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(yesterdayDocumentFiles);
        }
        if (!todayDocumentFiles.media_files.isEmpty()){
            sortedDocumentMediaFiles.add(todayDocumentFiles);
        }

        // Flags the newest range that has files. For example, with only last-year and last-week
        // files the list is [lastYear, lastWeek], and lastWeek starts expanded.
        if (!sortedDocumentMediaFiles.isEmpty()){
            sortedDocumentMediaFiles.get(sortedDocumentMediaFiles.size()-1).isInitiallyExpanded = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set here rather than in onResume, so onPostExecute only adds the fragment once the
        // activity has fully resumed.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            // A fragment restored after rotation makes the second condition false, so no second
            // fragment is stacked on it.
            transaction.add(R.id.fragment_container, new DocumentFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared in both onPause and onStop, so a task finishing in either state defers the add
        // to onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }



    /**
     * Non-static inner class, so it reaches the activity's fields and processDocumentData
     * directly. doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the
     * UI thread and toggle the spinner.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            processDocumentData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // VISIBLE marks work in progress, which stops onPostResume from adding the fragment
            // before the data is built.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hiding the spinner is also the signal onPostResume checks to learn that the data is
            // ready.
            mProgressBar.setVisibility(View.GONE);

            // If the task finishes while the activity is not resumed, onPostResume adds the
            // fragment.
            if (isResumed) {
                // Adds the fragment only when the current layout has the container.
                if (findViewById(R.id.fragment_container) != null) {

                    DocumentFilesFragment documentFilesFragment = new DocumentFilesFragment();

                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, documentFilesFragment).commit();
                }
            }
        }
    }

    /**
     * If an ad is loaded, it is shown, and leaving waits for it to close. Otherwise the user goes
     * straight to CleanerWAActivity and this activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intent);
            finish();
        }

        // Replaces the reload listener from onCreate. After any back press, closing the ad opens
        // CleanerWAActivity and finishes this activity instead of loading another ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Builds a default request each time. Called from onCreate and after each ad close in the
     * first listener.
     */
    private void requestNewInterstitial() {
        AdRequest interAdRequest = new AdRequest.Builder().build();
        
        mInterstitialAd.loadAd(interAdRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate takes the same ad-then-navigate path as the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
