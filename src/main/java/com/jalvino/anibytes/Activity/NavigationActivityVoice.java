/*
 * Shows the files from WhatsClean.voiceFiles grouped by how long ago each was last modified, under
 * a toolbar with an up button. On first creation it runs a background task that sorts the files
 * into age groups in the static sortedVoiceMediaFiles list while a progress bar shows. When the
 * task ends, a VoiceNotesFragment is added to the container, either at once or later from
 * onPostResume, depending on the isResumed flag kept by the lifecycle callbacks. An interstitial
 * ad is loaded at start, and leaving by back or up shows it if it is ready before moving to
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
import com.jalvino.anibytes.Fragments.VoiceNotesFragment;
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

public class NavigationActivityVoice extends AppCompatActivity {

    private ProgressBar mProgressBar;
    /**
     * Each use begins a new transaction and commits it at once, so nothing carries over between
     * uses.
     */
    private FragmentTransaction transaction;
    /**
     * True only between onPostResume and the next onPause or onStop, and it tells whether a
     * fragment commit is allowed now. It starts false, so a task that ends before the first resume
     * leaves the adding to onPostResume.
     */
    private boolean isResumed = false;

    /**
     * Static, so it keeps the list it was last given across instances of this activity; onCreate
     * points it at WhatsClean.voiceFiles and processVoiceData reads it.
     */
    public static ArrayList<File> voiceFiles = new ArrayList<>();

    /**
     * Static result of processVoiceData: one entry per non-empty age group, oldest first. It is
     * cleared and refilled on each run, so only the latest run's groups remain.
     */
    public static ArrayList<SortedMediaFiles> sortedVoiceMediaFiles = new ArrayList<>();

    /**
     * Reloaded after every close until onBackPressed swaps its listener for one that leaves this
     * screen.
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
            // Assigns the same list object, not a copy, so later changes to WhatsClean.voiceFiles
            // show here too; if this throws, the trace is printed and the previous static list
            // stays in use.
            voiceFiles = WhatsClean.voiceFiles;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);
        // Sorting reads file metadata for every file, so it runs off the main thread. The progress
        // bar shows until it finishes.
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.hram));

        // Until onBackPressed replaces it, this listener starts a fresh load whenever an ad is
        // closed, so one can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, so an ad may be ready by the time the user leaves.
        requestNewInterstitial();

    }

    /**
     * Wraps processVoiceData so the file scan runs on a worker thread, while the progress bar is
     * shown before it and hidden after it on the main thread.
     */
    private class processAsyncTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            processVoiceData();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);

            // This runs on the main thread, so hiding the bar and committing the fragment are
            // allowed here. The bar being GONE is also what onPostResume checks to know the task
            // has ended.
            mProgressBar.setVisibility(View.GONE);

            // A fragment transaction committed after the activity has saved its state throws
            // IllegalStateException, so the fragment is added only while the activity is resumed.
            // If the task finishes while the activity is paused or stopped, onPostResume adds
            // the fragment.
            if (isResumed) {
                // The fragment is added only when the current layout has the container view.
                if(findViewById(R.id.fragment_container)!=null){
                    VoiceNotesFragment voiceNotesFragment = new VoiceNotesFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, voiceNotesFragment).commit();
                }
            }
        }
    }

    /**
     * Sorts every file in voiceFiles into ten age groups by the calendar day of its last-modified
     * time and writes the non-empty groups to sortedVoiceMediaFiles. The cutoffs are measured from
     * when the method starts, and each file goes to the first branch it matches, so a group holds
     * the files between its own cutoff and the next newer one.
     */
    private void processVoiceData() {

        // Clearing first keeps groups from an earlier run out of the result.
        sortedVoiceMediaFiles.clear();
        SortedMediaFiles todayWAVoiceNotes = new SortedMediaFiles();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SortedMediaFiles yesterdayWAVoiceNotes = new SortedMediaFiles();
        Calendar aWeekAgo = Calendar.getInstance();
        aWeekAgo.add(Calendar.DATE, -7);
        SortedMediaFiles aWeekAgoWAVoiceNotes= new SortedMediaFiles();
        Calendar aMonthAgo = Calendar.getInstance();
        // Calendar month and year arithmetic clamps the day, so on the 31st one month back lands
        // on the last day of a shorter month.
        aMonthAgo.add(Calendar.MONTH, -1);
        SortedMediaFiles aMonthAgoWAVoiceNotes = new SortedMediaFiles();
        Calendar sixMonthAgo = Calendar.getInstance();
        sixMonthAgo.add(Calendar.MONTH, -6);
        SortedMediaFiles sixMonthAgoWAVoiceNotes = new SortedMediaFiles();
        Calendar oneYearAgo = Calendar.getInstance();
        oneYearAgo.add(Calendar.YEAR, -1);
        SortedMediaFiles oneYearAgoWAVoiceNotes = new SortedMediaFiles();
        Calendar twoYearAgo = Calendar.getInstance();
        twoYearAgo.add(Calendar.YEAR, -2);
        SortedMediaFiles twoYearAgoWAVoiceNotes = new SortedMediaFiles();
        Calendar fiveYearAgo = Calendar.getInstance();
        fiveYearAgo.add(Calendar.YEAR, -5);
        SortedMediaFiles fiveYearAgoWAVoiceNotes = new SortedMediaFiles();
        Calendar tenYearAgo = Calendar.getInstance();
        tenYearAgo.add(Calendar.YEAR, -10);
        SortedMediaFiles tenYearAgoWAVoiceNotes = new SortedMediaFiles();
        Calendar twentyYearAgo = Calendar.getInstance();
        twentyYearAgo.add(Calendar.YEAR, -20);
        SortedMediaFiles twentyYearAgoWAVoiceNotes = new SortedMediaFiles();

        // Formatting to a date-only string and parsing it back with Joda drops the time of day,
        // giving midnight in the default time zone, so files and cutoffs below are compared by
        // calendar day.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

        // The loop walks this copy, so it sees a fixed snapshot of voiceFiles.
        ArrayList<File> fileArrayList = new ArrayList<>();
        fileArrayList.addAll(voiceFiles);


        for(int x=0; x<fileArrayList.size(); x++){

            long lastModDate = fileArrayList.get(x).lastModified();
            Date date = new Date(lastModDate);

            String initialStartDate = fmt.format(date);
            DateTime jodatimeStartDate = new DateTime(initialStartDate);

            // isToday is given midnight of the file's day, which still falls within the current
            // day when the file is from today.
            if (DateUtils.isToday(jodatimeStartDate.getMillis())) {

                File file = fileArrayList.get(x);

                // A group's name and flag are set when it gets a file, so groups that stay empty
                // keep their defaults. Each file adds its length to the group total and gets its
                // own unchecked MediaFile entry; the other branches do the same for their groups.
                todayWAVoiceNotes.name = Constants.TIME_LINE[9];
                todayWAVoiceNotes.isChecked = false;
                todayWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                todayWAVoiceNotes.media_files.add(mediaFile);


            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(yesterday.getTime())))){

                File file = fileArrayList.get(x);

                yesterdayWAVoiceNotes.name = Constants.TIME_LINE[8];
                yesterdayWAVoiceNotes.isChecked = false;
                yesterdayWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                yesterdayWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(aWeekAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(aWeekAgo.getTime())))){

                // Reached when the file's day is on or after the week cutoff. A file from three
                // days ago fails the today and yesterday tests and lands here; one from ten days
                // ago is before this cutoff but on or after the month cutoff, so it falls to the
                // next branch and the group named TIME_LINE[6]. A file dated after today also
                // reaches this branch.
                File file = fileArrayList.get(x);

                aWeekAgoWAVoiceNotes.name = Constants.TIME_LINE[7];
                aWeekAgoWAVoiceNotes.isChecked = false;
                aWeekAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                aWeekAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(aMonthAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(aMonthAgo.getTime())))){

                File file = fileArrayList.get(x);

                aMonthAgoWAVoiceNotes.name = Constants.TIME_LINE[6];
                aMonthAgoWAVoiceNotes.isChecked = false;
                aMonthAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                aMonthAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(sixMonthAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(sixMonthAgo.getTime())))){

                File file = fileArrayList.get(x);

                sixMonthAgoWAVoiceNotes.name = Constants.TIME_LINE[5];
                sixMonthAgoWAVoiceNotes.isChecked = false;
                sixMonthAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                sixMonthAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(oneYearAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(oneYearAgo.getTime())))){

                File file = fileArrayList.get(x);

                oneYearAgoWAVoiceNotes.name = Constants.TIME_LINE[4];
                oneYearAgoWAVoiceNotes.isChecked = false;
                oneYearAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                oneYearAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(twoYearAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(twoYearAgo.getTime())))){

                File file = fileArrayList.get(x);

                twoYearAgoWAVoiceNotes.name = Constants.TIME_LINE[3];
                twoYearAgoWAVoiceNotes.isChecked = false;
                twoYearAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                twoYearAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(fiveYearAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(fiveYearAgo.getTime())))){

                File file = fileArrayList.get(x);

                fiveYearAgoWAVoiceNotes.name = Constants.TIME_LINE[2];
                fiveYearAgoWAVoiceNotes.isChecked = false;
                fiveYearAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                fiveYearAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(tenYearAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(tenYearAgo.getTime())))){

                File file = fileArrayList.get(x);

                tenYearAgoWAVoiceNotes.name = Constants.TIME_LINE[1];
                tenYearAgoWAVoiceNotes.isChecked = false;
                tenYearAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                tenYearAgoWAVoiceNotes.media_files.add(mediaFile);

            } else if(jodatimeStartDate.equals(new DateTime(fmt.format(twentyYearAgo.getTime()))) || jodatimeStartDate.isAfter(new DateTime(fmt.format(twentyYearAgo.getTime())))){

                File file = fileArrayList.get(x);

                twentyYearAgoWAVoiceNotes.name = Constants.TIME_LINE[0];
                twentyYearAgoWAVoiceNotes.isChecked = false;
                twentyYearAgoWAVoiceNotes.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();
                twentyYearAgoWAVoiceNotes.media_files.add(mediaFile);

            }

        }

        // A file older than the twenty-year cutoff matched no branch above and appears in no
        // group. Groups are added from oldest to newest and empty ones are skipped, so the list
        // runs from TIME_LINE[0] towards TIME_LINE[9].
        if(!twentyYearAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(twentyYearAgoWAVoiceNotes);
        }

        if(!tenYearAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(tenYearAgoWAVoiceNotes);
        }

        if(!fiveYearAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(fiveYearAgoWAVoiceNotes);
        }

        if(!twoYearAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(twoYearAgoWAVoiceNotes);
        }

        if(!oneYearAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(oneYearAgoWAVoiceNotes);
        }

        if(!sixMonthAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(sixMonthAgoWAVoiceNotes);
        }

        if(!aMonthAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(aMonthAgoWAVoiceNotes);
        }

        if(!aWeekAgoWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(aWeekAgoWAVoiceNotes);
        }

        if(!yesterdayWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(yesterdayWAVoiceNotes);
        }

        if(!todayWAVoiceNotes.media_files.isEmpty()){
            sortedVoiceMediaFiles.add(todayWAVoiceNotes);
        }

        if(!sortedVoiceMediaFiles.isEmpty()) {

            // The last entry is the newest non-empty group, today's when any file is from today,
            // and only it is marked to open expanded.
            sortedVoiceMediaFiles.get(sortedVoiceMediaFiles.size() - 1).isInitiallyExpanded = true;

        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the activity and its fragments have resumed, so a commit from
        // here happens after state restoring is done and before any new save.
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new VoiceNotesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared as early as pause, before the state may be saved, so a task that ends in the
        // background leaves the commit to onPostResume.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onBackPressed() {
        // If an ad is ready it is shown and the navigation waits for it to close; otherwise the
        // user goes straight to CleanerWAActivity and this activity finishes.
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else{
            Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intent);
            finish();
        }
        // Replaces the reloading listener set in onCreate, so closing the ad now opens
        // CleanerWAActivity and finishes this activity instead of loading another ad. show() does
        // not wait for the ad to close, so this listener is in place before onAdClosed fires.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    private void requestNewInterstitial(){
        // A default request with no extra options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it shows the ad and navigates
            // the same way as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
