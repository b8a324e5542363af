/*
 * Shows shared media files grouped by how long ago each was last modified. On first creation it
 * takes the file list held in WhatsClean and runs a background task. The task sorts every file
 * into one of ten day-based age groups, from today back to twenty years, and stores the non-empty
 * groups in a static list, oldest first. When the task ends, a SharedFilesFragment is added at
 * once if the activity is resumed, otherwise in onPostResume. An interstitial ad is kept loaded;
 * back and the toolbar up arrow show it when ready, then open CleanerWAActivity and finish.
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
import com.jalvino.anibytes.Fragments.SharedFilesFragment;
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

public class NavigationActivityShared extends AppCompatActivity {

    /**
     * After onCreate this refers to the same list object as WhatsClean.sharedFiles, not a copy;
     * processSharedData reads it.
     */
    public static ArrayList<File> sharedFiles = new ArrayList<>();
    /**
     * Output of processSharedData: the non-empty age groups from the oldest range to today. Being
     * static, it outlives any single activity instance, and each run clears it before refilling.
     */
    public static ArrayList<SortedMediaFiles> sortedSharedMediaFiles = new ArrayList<>();

    private FragmentTransaction transaction;
    private ProgressBar mProgressBar;
    /**
     * True only from onPostResume until the next onPause or onStop; onPostExecute uses it to
     * decide whether it may add the fragment itself or must leave that to onPostResume.
     */
    private boolean isResumed = false;
    /**
     * Its listener reloads the ad after each close until onBackPressed swaps in a listener that
     * leaves the screen instead.
     */
    InterstitialAd mInterstitialAd;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // setSupportActionBar on the previous line installed the toolbar, so the action bar is
        // present here; presses on the up arrow reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();

        try {
            sharedFiles = WhatsClean.sharedFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);

        // The progress bar is shown in onPreExecute and hidden in onPostExecute, whether or not
        // the fragment is then added.
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // The grouping walks every file and reads its modification time, so it runs on a
            // background thread while the progress bar is shown.
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.kram));
        // Requesting a fresh ad on close keeps one ready for the next back press.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; only doInBackground
     * runs off it.
     */
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            processSharedData();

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

            // Hidden even when no fragment is added next, because onPostResume treats a GONE bar
            // as the sign that the task has finished.
            mProgressBar.setVisibility(View.GONE);

            // If the activity was paused or stopped when the task finished, the fragment is not
            // added here but in onPostResume.
            if (isResumed) {
                // Adds the fragment only when the layout has the container, since the transaction
                // targets that id.
                if (findViewById(R.id.fragment_container) != null) {

                    SharedFilesFragment sharedFilesFragment = new SharedFilesFragment();


                    // Add the fragment to the 'fragment_container'
                    transaction = getSupportFragmentManager().beginTransaction();
                    // replace rather than add, so the container never holds two list fragments.
                    transaction.replace(R.id.fragment_container, sharedFilesFragment).commit();
                }
            }

        }
    }

    /**
     * Groups sharedFiles by modification day into sortedSharedMediaFiles. Each file's date and
     * each boundary are reduced to midnight of their day, so only the calendar day counts. The
     * if-else chain is tested from newest to oldest range, so a file lands in the first range it
     * fits. Example: a file changed three days ago is neither today nor yesterday but on or after
     * the day seven days back, so it joins the last-week group named by TIME_LINE[7]. A file
     * changed forty days ago fails the one-month bound and lands in the six-month group.
     */
    private void processSharedData() {


        // Without clearing, a second run would append a second set of groups to the static list.
        sortedSharedMediaFiles.clear();

        SortedMediaFiles mediaFilesToday = new SortedMediaFiles();

        Calendar yesterdayCalendar = Calendar.getInstance(); // this takes current date
        // Each boundary is the current moment minus an offset, and is later formatted to a day;
        // MONTH and YEAR offsets follow calendar lengths, so "one month back" spans 28 to 31 days.
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);

        SortedMediaFiles mediaFilesYesterday = new SortedMediaFiles();


        Calendar weekCalendar = Calendar.getInstance(); // this takes current date
        weekCalendar.add(Calendar.DAY_OF_MONTH, -7);

        SortedMediaFiles mediaFilesLastWeek = new SortedMediaFiles();


        Calendar monthCalendar = Calendar.getInstance(); // this takes current date
        monthCalendar.add(Calendar.MONTH, -1);

        SortedMediaFiles mediaFilesLastMonth = new SortedMediaFiles();

        Calendar sixMonthCalendar = Calendar.getInstance(); // this takes current date
        sixMonthCalendar.add(Calendar.MONTH, -6);


        SortedMediaFiles mediaFilesLastSixMonth = new SortedMediaFiles();

        Calendar yearCalendar = Calendar.getInstance(); // this takes current date
        yearCalendar.add(Calendar.YEAR, -1);

        SortedMediaFiles mediaFilesLastYear = new SortedMediaFiles();

        Calendar twoYearCalendar = Calendar.getInstance(); // this takes current date
        twoYearCalendar.add(Calendar.YEAR, -2);

        SortedMediaFiles mediaFilesLast2Year = new SortedMediaFiles();

        Calendar fiveYearCalendar = Calendar.getInstance(); // this takes current date
        fiveYearCalendar.add(Calendar.YEAR, -5);

        SortedMediaFiles mediaFilesLast5Year = new SortedMediaFiles();

        Calendar tenYearCalendar = Calendar.getInstance(); // this takes current date
        tenYearCalendar.add(Calendar.YEAR, -10);

        SortedMediaFiles mediaFilesLast10Year = new SortedMediaFiles();

        Calendar twentyYearCalendar = Calendar.getInstance(); // this takes current date
        twentyYearCalendar.add(Calendar.YEAR, -20);

        SortedMediaFiles mediaFilesLast20Year = new SortedMediaFiles();

        // Formatting to yyyy-MM-dd and parsing the text back with Joda DateTime yields midnight in
        // the default time zone, dropping the time of day on both sides of each comparison.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<File> tempArray = new ArrayList<File>();

        // The loop walks this new list of the same File references, so later changes to
        // sharedFiles do not affect the pass.
        tempArray.addAll(sharedFiles);

        for (int i = 0; i < tempArray.size(); i++) {
            long lastMod = tempArray.get(i).lastModified();

            Date date = new Date(lastMod);

            DateTime dateTime = new DateTime(dateFormat.format(date));

            // isToday compares the day in the device's time zone, which matches the midnight value
            // built above.
            if (DateUtils.isToday(dateTime.getMillis())) {

                File file = tempArray.get(i);
                // Name and flag are set again for every file added; they only matter if the group
                // ends up non-empty, and the TIME_LINE index runs from 9 for today down to 0 for
                // twenty years.
                mediaFilesToday.name = Constants.TIME_LINE[9];
                mediaFilesToday.isChecked = false;
                // The group size is the running byte total of its files; File.length gives 0 for a
                // file that no longer exists, which adds nothing.
                mediaFilesToday.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesToday.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(dateFormat.format(yesterdayCalendar.getTime())))) {
                File file = tempArray.get(i);
                mediaFilesYesterday.name = Constants.TIME_LINE[8];
                mediaFilesYesterday.isChecked = false;
                mediaFilesYesterday.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesYesterday.media_files.add(mediaFile);
            } else if (dateTime.equals(new DateTime(dateFormat.format(weekCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(weekCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLastWeek.name = Constants.TIME_LINE[7];
                mediaFilesLastWeek.isChecked = false;
                mediaFilesLastWeek.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLastWeek.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(monthCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(monthCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLastMonth.name = Constants.TIME_LINE[6];
                mediaFilesLastMonth.isChecked = false;
                mediaFilesLastMonth.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLastMonth.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(sixMonthCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(sixMonthCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLastSixMonth.name = Constants.TIME_LINE[5];
                mediaFilesLastSixMonth.isChecked = false;
                mediaFilesLastSixMonth.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLastSixMonth.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(yearCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(yearCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLastYear.name = Constants.TIME_LINE[4];
                mediaFilesLastYear.isChecked = false;
                mediaFilesLastYear.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLastYear.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(twoYearCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(twoYearCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLast2Year.name = Constants.TIME_LINE[3];
                mediaFilesLast2Year.isChecked = false;
                mediaFilesLast2Year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLast2Year.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(fiveYearCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(fiveYearCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLast5Year.name = Constants.TIME_LINE[2];
                mediaFilesLast5Year.isChecked = false;
                mediaFilesLast5Year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLast5Year.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(tenYearCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(tenYearCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLast10Year.name = Constants.TIME_LINE[1];
                mediaFilesLast10Year.isChecked = false;
                mediaFilesLast10Year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLast10Year.media_files.add(mediaFile);

            } else if (dateTime.equals(new DateTime(dateFormat.format(twentyYearCalendar.getTime()))) || dateTime.isAfter(new DateTime(dateFormat.format(twentyYearCalendar.getTime())))) {

                File file = tempArray.get(i);
                mediaFilesLast20Year.name = Constants.TIME_LINE[0];
                mediaFilesLast20Year.isChecked = false;
                mediaFilesLast20Year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                mediaFilesLast20Year.media_files.add(mediaFile);

            }

        }

        // Groups are appended from the oldest range to today, and empty ones are skipped so no
        // empty heading appears.
        if (!mediaFilesLast20Year.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLast20Year);
        }

        if (!mediaFilesLast10Year.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLast10Year);
        }

        if (!mediaFilesLast5Year.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLast5Year);
        }

        if (!mediaFilesLast2Year.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLast2Year);
        }

        if (!mediaFilesLastYear.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLastYear);
        }

        if (!mediaFilesLastSixMonth.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLastSixMonth);
        }

        if (!mediaFilesLastMonth.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLastMonth);
        }

        if (!mediaFilesLastWeek.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesLastWeek);
        }

        if (!mediaFilesYesterday.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesYesterday);
        }

        if (!mediaFilesToday.media_files.isEmpty()) {
            sortedSharedMediaFiles.add(mediaFilesToday);
        }

        // The last entry is the newest non-empty group; only it is marked to start expanded. With
        // no files at all the list stays empty and nothing is marked.
        if (!sortedSharedMediaFiles.isEmpty()) {
            sortedSharedMediaFiles.get(sortedSharedMediaFiles.size() - 1).isInitiallyExpanded = true;
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set here rather than in onResume, so the flag turns true only after resume processing
        // has finished.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new SharedFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here makes a task finishing in the background defer the fragment to
        // the next onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onBackPressed() {

        // Leaving is delayed by the ad when one is loaded; otherwise the screen switches to
        // CleanerWAActivity at once and this activity finishes.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intent);
            finish();
        }

        // Replaces the reload listener set in onCreate, so closing the ad now navigates to
        // CleanerWAActivity and finishes, giving the same end result as the no-ad branch.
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
     * Each load request starts from a new, empty AdRequest; the result is checked through isLoaded
     * when back is pressed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as the back key, including the ad.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
