/*
 * Shows the sent and received audio files grouped by how long ago each was last modified. onCreate
 * takes the two file lists from WhatsClean and starts processAsyncTask unless a fragment already
 * fills the container. That task shows the progress bar, runs processAudioData off the UI thread
 * to fill the static sortedAudioMediaFiles, then hides the bar and puts an AudioFilesFragment in
 * the container. The isResumed flag, set in onPostResume and cleared in onPause and onStop,
 * decides whether that fragment is added when the task ends or later in onPostResume. Back and the
 * toolbar up arrow show an interstitial ad if one is loaded, and open CleanerWAActivity when it
 * closes, or at once if no ad is ready.
 */
package com.jalvino.anibytes.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvino.anibytes.Applications.WhatsClean;
import com.jalvino.anibytes.Fragments.AudioFilesFragment;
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

@SuppressWarnings({"ResultOfMethodCallIgnored", "Convert2Lambda"})
public class NavigationActivityAudio extends AppCompatActivity {

    // Its visibility doubles as a completion signal: onPreExecute makes it VISIBLE, onPostExecute
    // makes it GONE, and onPostResume reads GONE as a finished task.
    private ProgressBar mProgressBar;
    private FragmentTransaction transaction;
    // True only between onPostResume and the next onPause or onStop. Fragment transactions are
    // committed only while it holds, because committing after the activity state is saved throws
    // IllegalStateException.
    private boolean isResumed = false;

    // These are assigned the lists held by WhatsClean in onCreate, so they refer to those same
    // list objects rather than copies.
    public static ArrayList<File> audioFilesReceived = new ArrayList<>();
    public static ArrayList<File> audioFilesSent = new ArrayList<>();


    // Output of processAudioData, ordered oldest bucket first with empty buckets left out; it is
    // cleared and refilled on the background thread each time the task runs.
    public static ArrayList<SortedMediaFiles> sortedAudioMediaFiles = new ArrayList<>();

   // Created in onCreate. onBackPressed replaces its listener, so the reload-on-close listener
   // from onCreate only holds until back is first pressed.
   InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();

        // If this throws, the trace is printed and the static lists keep whatever they held
        // before.
        try {
            audioFilesReceived = WhatsClean.audioFilesReceived;
            audioFilesSent = WhatsClean.audioFilesSent;
        }catch (Exception e){
            e.printStackTrace();
        }

        mProgressBar = findViewById(R.id.progress_navigation);
        // A fragment restored after a rotation already shows the sorted list, so the list is not
        // sorted again under it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // execute runs onPreExecute on this thread before returning, so the progress bar is
            // already VISIBLE when onPostResume first checks it.
            new processAsyncTask().execute();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.gram));
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is dismissed, so one can be ready the next
                // time.
                requestNewInterstitial();
            }
        });

        // First load; isLoaded in onBackPressed stays false until this request completes.
        requestNewInterstitial();
    }

    // Sorts every file from both lists into one of ten age buckets by its last-modified day,
    // summing bytes per bucket, then publishes the non-empty buckets to sortedAudioMediaFiles. It
    // runs on the AsyncTask worker thread and touches no views.
    private void processAudioData() {
        sortedAudioMediaFiles.clear();

        SortedMediaFiles today = new SortedMediaFiles();
        // Each cutoff is the current moment moved back by its span; only its date part is used,
        // through format below.
        Calendar yesterday_calendar = Calendar.getInstance();
        yesterday_calendar.add(Calendar.DATE, -1);
        SortedMediaFiles yesterday = new SortedMediaFiles();

        Calendar week_calendar = Calendar.getInstance();
        week_calendar.add(Calendar.DATE, -7);
        SortedMediaFiles week = new SortedMediaFiles();

        Calendar month_calendar = Calendar.getInstance();
        month_calendar.add(Calendar.MONTH, -1);
        SortedMediaFiles month = new SortedMediaFiles();

        Calendar six_month_calendar = Calendar.getInstance();
        six_month_calendar.add(Calendar.MONTH, -6);
        SortedMediaFiles six_month = new SortedMediaFiles();

        Calendar last_year_calendar = Calendar.getInstance();
        last_year_calendar.add(Calendar.YEAR, -1);
        SortedMediaFiles last_year = new SortedMediaFiles();

        Calendar two_year_calendar = Calendar.getInstance();
        two_year_calendar.add(Calendar.YEAR, -2);
        SortedMediaFiles two_year = new SortedMediaFiles();

        Calendar five_year_calendar = Calendar.getInstance();
        five_year_calendar.add(Calendar.YEAR, -5);
        SortedMediaFiles five_year = new SortedMediaFiles();

        Calendar ten_year_calendar = Calendar.getInstance();
        ten_year_calendar.add(Calendar.YEAR, -10);
        SortedMediaFiles ten_year = new SortedMediaFiles();

        Calendar twenty_year_calendar = Calendar.getInstance();
        twenty_year_calendar.add(Calendar.YEAR, -20);
        SortedMediaFiles twentyyear = new SortedMediaFiles();

        // Formatting to yyyy-MM-dd and parsing that back into a DateTime drops the time of day, so
        // every comparison below is between midnights in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // Received and sent files are bucketed together, so a bucket mixes both.
        ArrayList<File> combined_audio = new ArrayList<>();
        combined_audio.addAll(audioFilesReceived);
        combined_audio.addAll(audioFilesSent);

        // The else-if chain takes the first match and each cutoff is older than the one before, so
        // a file goes to the newest bucket it qualifies for. Example: a file modified ten days ago
        // is not today, not yesterday and before the seven-day cutoff, but is on or after the date
        // one month back, so it lands in month.
        for (int i = 0; i < combined_audio.size(); i++) {
            long lastModified = combined_audio.get(i).lastModified();
            DateTime now = new DateTime(format.format(new Date(lastModified)));

            if (DateUtils.isToday(now.getMillis())) {
                // Bucket names come from TIME_LINE by fixed index, from 9 for today down to 0 for
                // the twenty-year bucket; name and isChecked are rewritten with the same values
                // for each file added.
                String folderName = Constants.TIME_LINE[9];

                File file = combined_audio.get(i);

                today.name = folderName;
                today.isChecked = false;
                // size holds the bucket's total length in bytes, while each MediaFile keeps its
                // own length.
                today.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                today.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(yesterday_calendar.getTime())))) {
                // Matches only when the file's day equals the date exactly one day back.
                String folderName = Constants.TIME_LINE[8];
                File file = combined_audio.get(i);

                yesterday.name = folderName;
                yesterday.isChecked = false;
                yesterday.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                yesterday.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(week_calendar.getTime()))) || now.isAfter(new DateTime(format.format(week_calendar.getTime())))) {
                // Matches a day on or after the date seven days back; a file dated after today
                // also lands here, since it is neither today nor yesterday but is after this
                // cutoff.
                String folderName = Constants.TIME_LINE[7];
                File file = combined_audio.get(i);

                week.name = folderName;
                week.isChecked = false;
                week.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                week.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(month_calendar.getTime()))) || now.isAfter(new DateTime(format.format(month_calendar.getTime())))) {
                String folderName = Constants.TIME_LINE[6];
                File file = combined_audio.get(i);

                month.name = folderName;
                month.isChecked = false;
                month.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                month.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(six_month_calendar.getTime()))) || now.isAfter(new DateTime(format.format(six_month_calendar.getTime())))) {
                String folderName = Constants.TIME_LINE[5];
                File file = combined_audio.get(i);

                six_month.name = folderName;
                six_month.isChecked = false;
                six_month.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                six_month.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(last_year_calendar.getTime()))) || now.isAfter(new DateTime(format.format(last_year_calendar.getTime())))) {
                String folderName = Constants.TIME_LINE[4];
                File file = combined_audio.get(i);

                last_year.name = folderName;
                last_year.isChecked = false;
                last_year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                last_year.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(two_year_calendar.getTime()))) || now.isAfter(new DateTime(format.format(two_year_calendar.getTime())))) {
                String folderName = Constants.TIME_LINE[3];
                File file = combined_audio.get(i);

                two_year.name = folderName;
                two_year.isChecked = false;
                two_year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                two_year.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(five_year_calendar.getTime()))) || now.isAfter(new DateTime(format.format(five_year_calendar.getTime())))) {
                String folderName = Constants.TIME_LINE[2];
                File file = combined_audio.get(i);

                five_year.name = folderName;
                five_year.isChecked = false;
                five_year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                five_year.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(ten_year_calendar.getTime()))) || now.isAfter(new DateTime(format.format(ten_year_calendar.getTime())))) {
                String folderName = Constants.TIME_LINE[1];
                File file = combined_audio.get(i);

                ten_year.name = folderName;
                ten_year.isChecked = false;
                ten_year.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                ten_year.media_files.add(mediaFile);
            } else if (now.equals(new DateTime(format.format(twenty_year_calendar.getTime()))) || now.isAfter(new DateTime(format.format(twenty_year_calendar.getTime())))) {
                // A file whose day is before the date twenty years back matches no branch and is
                // left out of every bucket.
                String folderName = Constants.TIME_LINE[0];
                File file = combined_audio.get(i);

                twentyyear.name = folderName;
                twentyyear.isChecked = false;
                twentyyear.size += file.length();

                MediaFile mediaFile = new MediaFile();
                mediaFile.file = file;
                mediaFile.checked = false;
                mediaFile.size = file.length();

                twentyyear.media_files.add(mediaFile);
            }
        }

        // Buckets are appended from oldest to newest and empty ones are skipped, so the list holds
        // between zero and ten entries.
        if (!twentyyear.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(twentyyear);
        }
        if (!ten_year.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(ten_year);
        }
        if (!five_year.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(five_year);
        }
        if (!two_year.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(two_year);
        }
        if (!last_year.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(last_year);
        }
        if (!six_month.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(six_month);
        }
        if (!month.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(month);
        }
        if (!week.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(week);
        }
        if (!yesterday.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(yesterday);
        }
        if (!today.media_files.isEmpty()) {
            sortedAudioMediaFiles.add(today);
        }
        // Only the last entry, the newest non-empty bucket, starts expanded; with no files the
        // list stays empty and nothing is marked.
        if (!sortedAudioMediaFiles.isEmpty()) {
            sortedAudioMediaFiles.get(sortedAudioMediaFiles.size() - 1).isInitiallyExpanded = true;
        }

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;
        // A task that finished while the activity was paused or stopped added no fragment.
        if (mProgressBar.getVisibility() == View.GONE
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // replace keeps a single fragment in the container.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new AudioFilesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared in both onPause and onStop so no commit is tried once the activity leaves the
        // foreground.
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @SuppressWarnings("Convert2Lambda")
    @Override
    public void onBackPressed() {

        // When an ad is ready it is shown and navigation waits for it to close; otherwise
        // CleanerWAActivity starts at once and this activity finishes.
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else {
            Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
            startActivity(intent);
            finish();
        }
        // Set after show, which returns before the ad is dismissed, so this listener is in place
        // for onAdClosed; it replaces the reload listener from onCreate.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getBaseContext(), CleanerWAActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    // Being an inner class, it can call processAudioData and reach the activity's views, and it
    // keeps a reference to the activity while it runs.
    private class processAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // The result travels through the static sortedAudioMediaFiles, not the return value,
            // which is always null.
            processAudioData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mProgressBar.setVisibility(View.GONE);

            // If the task finishes while the activity is not resumed, only the progress bar is
            // hidden here, and onPostResume adds the fragment.
            if (isResumed) {


                // With no container in the layout, no fragment is added.
                if (findViewById(R.id.fragment_container) != null) {


                    AudioFilesFragment audioFilesFragment = new AudioFilesFragment();


                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, audioFilesFragment)
                            .commit();
                }
            }
        }
    }

   // Builds a default request and starts loading; the ad can be shown once isLoaded turns true.
   private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate takes the same ad-then-navigate path as the back
        // button; returning true consumes the item.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}//-->End of the class
