/*
 * Scans fixed folders under external storage, sorts the files it finds into one list per category,
 * and sums their sizes into one total that the screen shows. onCreate sets up ads, crash
 * reporting, the toolbar and every click handler, then calls RequestPermissions.
 * RequestPermissions starts scanAsyncTask at once if read access is already held; otherwise
 * onRequestPermissionsResult starts it after the user grants access. The task runs scanFolder on a
 * worker thread: scanFolder resets the total and lists, then calls one scan method per folder it
 * finds, and each of those adds to media_size and to its lists. Each category panel hands its list
 * objects (references, not copies) to static fields on WhatsClean, opens that category's screen
 * and finishes this one.
 */
package com.jalvino.anibytes.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.widget.Switch;
import com.splunk.mint.Mint;
import com.jalvino.anibytes.Applications.WhatsClean;
import com.jalvino.anibytes.Models.StorageSize;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.FileNameUtils;
import com.jalvino.anibytes.Utils.SharedPreferencesManager;
import com.jalvino.anibytes.Utils.StorageUtil;
import com.jalvino.anibytes.receivers.SetAlarmBroadcastReciever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class CleanerWAActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this same value.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 0;
    /**
     * Hidden while a scan runs. It shows either the formatted total or "---" once onPostExecute
     * decides whether any known folder was found.
     */
    private TextView total_media_size;
    /**
     * Running byte total across every category, including shared and backup files. It is the only
     * figure the screen shows; like the lists it starts again from zero on each scan.
     */
    private long media_size = 0;
    /**
     * Spinner shown between onPreExecute and onPostExecute. onCreate makes it indeterminate
     * because the scan reports no progress steps.
     */
    private ProgressBar progressBar;
    /**
     * scanFolder sets this to true as soon as any scanned folder exists, even an empty one.
     * onPostExecute reads it to choose between showing the total and showing the no-data text.
     * Nothing in this class sets it back to false, so once a scan finds a folder it stays true for
     * the life of this activity instance.
     */
    private boolean ifPresent = false;
    /**
     * Only the scan methods fill these lists. scanFolder clears them first, so a second scan (the
     * notice's yes button asks again once the permission is granted) counts no file twice.
     */
    private ArrayList<File>  imagesFilesReceived = new ArrayList<>(),
            imagesFilesSent = new ArrayList<>(),
            videoFilesReceived = new ArrayList<>(),
            videoFilesSent = new ArrayList<>(),
            gifFilesReceived = new ArrayList<>(),
            gifFilesSent = new ArrayList<>(),
            statusFiles = new ArrayList<>(),
            audioFilesReceived = new ArrayList<>(),
            audioFilesSent = new ArrayList<>(),
            documentFilesReceived = new ArrayList<>(),
            documentFilesSent = new ArrayList<>(),
            voiceFiles = new ArrayList<>(),
            wallpaperFiles = new ArrayList<>(),
            profileFiles = new ArrayList<>(),
            stickerFiles = new ArrayList<>(),
            sharedFiles = new ArrayList<>(), backupFiles = new ArrayList<>();

    /**
     * Disabled in onPreExecute. It is re-enabled only in the ifPresent branch of onPostExecute, so
     * it stays disabled when no folder was found.
     */
    private LinearLayout nextButton;
    /**
     * Text shown only when a finished scan found none of the expected folders.
     */
    private TextView no_data;

    /**
     * Interstitial ad object. It is created and loaded in onCreate, and requestNewInterstitial
     * reloads it whenever an ad is closed.
     */
    InterstitialAd mInterstitialAd ;

    int backpress=0;

    /**
     * The view lookups must finish before the RequestPermissions call at the end. A scan may start
     * straight away, and its onPreExecute and onPostExecute use progressBar, total_media_size,
     * nextButton and no_data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner_w);

        // Initializes the Mobile Ads SDK with the id held in a string resource before the banner
        // below sends its first request.
        MobileAds.initialize(getBaseContext(), getString(R.string.adunit));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Starts the crash-reporting session for this activity using the key string given here.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        //set toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);


        // Builds the interstitial here, but its ad unit id, listener and first load are set in the
        // lines that follow.
        mInterstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.ram));

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // A closed interstitial cannot be shown again, so the listener requests a new one
            // right away to keep a loaded ad ready.
            @Override
            public void onAdClosed() {
                // Load the next ad
                requestNewInterstitial();
            }

        });


        // First load. Later loads come only from onAdClosed.
        requestNewInterstitial();

        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar exists. After setSupportActionBar with a toolbar,
        // one is expected, so the call to hide below can rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //hide title bar
        try {
            // The toolbar becomes the action bar above and is then hidden, so the screen shows no
            // title bar. Any exception is printed and setup goes on.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressBar =  findViewById(R.id.progress);
        // Indeterminate mode: the bar animates without a percentage because the scan reports no
        // progress.
        progressBar.setIndeterminate(true);
        total_media_size = findViewById(R.id.media_size);

        nextButton = findViewById(R.id.headd);


        //rate us on play store button event
        RelativeLayout starlayout = findViewById(R.id.starlayout);
        // Shows a toast, then opens the app's store page by package name. FLAG_ACTIVITY_NO_HISTORY
        // keeps the opened page out of the back stack once the user leaves it. If no activity
        // matches the flagged intent, the catch tries again with a plain ACTION_VIEW intent for
        // the same address and no flags.
        starlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(CleanerWAActivity.this, "Please rate 5 stars!", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                Intent goToStore = new Intent(Intent.ACTION_VIEW, uri);
                goToStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToStore);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        //share app button event
        RelativeLayout share = findViewById(R.id.sharebtn);
        // Sends plain text through the system chooser, so the user picks the target app. The text
        // ends with the store address built from this app's package name.
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Cleaner app for whatsapp");
                String shareText = "Well, this is the only app on playstore that let you clean all unwanted files *including cache, according to date/week/month/year wise*, how about you try it once!!! http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(i, "Share to Friends!"));
            }
        });

        //click handler for more apps button
        RelativeLayout moreAppsButton = findViewById(R.id.moreapps);
        // Opens a fixed web address in whatever app handles ACTION_VIEW for that link.
        moreAppsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://apps.example/download/index.html")));

        }});

        //click handler for images category
        RelativeLayout imageCategoryPanel = findViewById(R.id.main_relative_button_image);
        // Like every category panel below, this assigns the scan's list objects to static
        // WhatsClean fields, starts that category's screen and finishes this activity. Because
        // these are the same list objects scanFolder fills and clears, a panel clicked while a
        // scan is still running passes lists that are still changing. Finishing here means
        // pressing back on the category screen does not come back to this one.
        imageCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsClean.imagesFilesReceived = imagesFilesReceived;
                WhatsClean.imagesFilesSent = imagesFilesSent;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityImage.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for video category
        RelativeLayout videoCategoryPanel = findViewById(R.id.main_relative_button_video);
        videoCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Received and sent videos go over as two separate lists. Sent also holds files
                // from the Private subfolder, because scanVideos adds those to videoFilesSent.
                WhatsClean.videoFilesReceived = videoFilesReceived;
                WhatsClean.videoFilesSent = videoFilesSent;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityVideo.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for status category
        RelativeLayout statusCategoryPanel = findViewById(R.id.main_relative_button_status);
        statusCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status has a single list, filled only from the hidden .Statuses folder.
                WhatsClean.statusFiles = statusFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityStatus.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for sticker category
        RelativeLayout stickerCategoryPanel = findViewById(R.id.main_relative_button_sticker);
        stickerCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsClean.stickerFiles = stickerFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivitySticker.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for document category
        RelativeLayout  documentCategoryPanel = findViewById(R.id.main_relative_button_documents);
        documentCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Document lists carry every file type except .nomedia, since scanDocument filters
                // by name rather than by extension.
                WhatsClean.documentFilesReceived = documentFilesReceived;
                WhatsClean.documentFilesSent = documentFilesSent;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityDocument.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for gif category
        RelativeLayout gifCategoryPanel = findViewById(R.id.main_relative_button_gif);
        gifCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gif lists hold only mp4 files, because scanGif matches only that extension.
                WhatsClean.gifFilesReceived = gifFilesReceived;
                WhatsClean.gifFilesSent = gifFilesSent;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityGif.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for audio category
        RelativeLayout audioCategoryPanel = findViewById(R.id.main_relative_button_audio);
        audioCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsClean.audioFilesReceived = audioFilesReceived;
                WhatsClean.audioFilesSent = audioFilesSent;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityAudio.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for voice notes category
        RelativeLayout voiceCategoryPanel = findViewById(R.id.main_relative_button_voiceNotes);
        voiceCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The voice list holds files from the voice folder and from each subfolder one
                // level below it.
                WhatsClean.voiceFiles = voiceFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityVoice.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for profile category
        RelativeLayout profileCategoryPanel = findViewById(R.id.main_relative_button_profilepic);
        profileCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsClean.profileFiles = profileFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityProfile.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for wallpaper category
        RelativeLayout wallPaperCategoryPanel = findViewById(R.id.main_relative_button_wallpaper);
        wallPaperCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsClean.wallpaperFiles = wallpaperFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityWallpaper.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for shared category
        RelativeLayout sharedCategoryPanel = findViewById(R.id.main_relative_button_shared);
        sharedCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // sharedFiles combines four hidden folders under the root folder, so this screen
                // receives files from all of them in one list.
                WhatsClean.sharedFiles = sharedFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityShared.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        sharedCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsClean.sharedFiles = sharedFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityShared.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        //click handler for backups category
        RelativeLayout backupsCategoryPanel = findViewById(R.id.main_relative_button_backups);
        backupsCategoryPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // backupFiles holds every regular file from both the Backups and Databases
                // folders.
                WhatsClean.backupFiles = backupFiles;
                Intent intent = new Intent(CleanerWAActivity.this, NavigationActivityBackup.class);
                startActivity(intent);
                CleanerWAActivity.this.finish();
            }
        });

        ImageButton settingsButton = findViewById(R.id.settingsButton);

        // Opens the settings sheet, whose only control shown here is the notification switch.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomDialog();
            }
        });


        // Looked up before the scans start, because onPostExecute changes its visibility.
        no_data = findViewById(R.id.no_data_text);


        //run receiver class
        Intent intent = new Intent(CleanerWAActivity.this, SetAlarmBroadcastReciever.class);
        sendBroadcast(intent);


        //show alert dialog to user
        if(isFirstTime()) {
            LayoutInflater li = LayoutInflater.from(CleanerWAActivity.this);
            View noticeView = li.inflate(R.layout.diloglay, null);

            final AlertDialog noticeDialog = new AlertDialog.Builder(CleanerWAActivity.this).create();
            // Not cancelable, so back presses and outside taps do not close it; only the yes
            // button does.
            noticeDialog.setCancelable(false);
            // requireNonNull throws if the dialog has no window. The window gets a transparent
            // background so only the inflated layout's own drawing shows.
            Objects.requireNonNull(noticeDialog.getWindow()).setGravity(Gravity.CENTER);
            noticeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            noticeDialog.setView(noticeView);

            // Asks for permission again, or starts a scan if it is already granted, and then
            // closes the notice. If both the first-run prompt and this button lead to a granted
            // scan, the list clearing in scanFolder keeps files from being counted twice.
            noticeView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestPermissions();
                    noticeDialog.dismiss();
                }
            });

            noticeDialog.show();
        }

        //request storage permission
        RequestPermissions();

    }

    /**
     * Reads the flag from this activity's own preferences file (getPreferences is keyed to the
     * activity). On the first call ranBefore is false, so it writes true and returns true. Every
     * later call reads true and returns false until the app's data is cleared. apply writes to
     * disk in the background, but later reads in the same process already see the new value.
     */
    private boolean isFirstTime()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.apply();
        }
        return !ranBefore;
    }

    /**
     * After the default back handling, finish is called again on this activity; no category list
     * is handed over on this path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



    /**
     * Builds a fresh, empty request for each load. It is called from onCreate and from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }




    //show bottom dialog
    private void showBottomDialog() {
        // Inflates the sheet and makes it only as tall as its content. cancelable(true) lets the
        // user dismiss it by tapping outside or pressing back.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.contentView(view)
                .heightParam(ViewGroup.LayoutParams.WRAP_CONTENT)
                .cancelable(true);
        Switch aSwitch = view.findViewById(R.id.notification_switch);

        // The stored value defaults to true, so the switch shows as on until the user turns it
        // off. The key string must match wherever else this preference is read.
        aSwitch.setChecked(SharedPreferencesManager.getBooleanPreference("com.richlabs.statussavercleaner.user_notification_pref", true));

        // Writes the switch's new state under the same key each time it changes: b true stores
        // true, b false stores false. There is no save button; the change takes effect at once.
        aSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {
                if(b){
                    SharedPreferencesManager.setBooleanPreference("com.richlabs.statussavercleaner.user_notification_pref", true);
                }else{
                    SharedPreferencesManager.setBooleanPreference("com.richlabs.statussavercleaner.user_notification_pref", false);
                }
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Only READ_EXTERNAL_STORAGE decides the path. If it is granted, a scan starts here. If not,
     * on API 23 and up, one system prompt asks for both read and write access, and
     * onRequestPermissionsResult takes over. Below API 23, storage permissions are granted at
     * install, so the request branch normally does not run there.
     */
    private void RequestPermissions() {
        if (ContextCompat.checkSelfPermission(CleanerWAActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CleanerWAActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            new scanAsyncTask().execute();
        }
    }

    /**
     * Only grantResults[0] is checked, which is the read permission because it comes first in the
     * requested array; the write result does not change anything here. An empty result array,
     * which arrives when the prompt is interrupted, starts no scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new scanAsyncTask().execute();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; doInBackground runs
     * scanFolder on a worker thread. An AsyncTask instance can execute only once, so every caller
     * creates a new one.
     */
    private class scanAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // File.listFiles returns null for a folder it cannot read, and the for-each loops
                // in the scan methods then throw NullPointerException. It is caught here, so the
                // scan stops partway and onPostExecute shows whatever the lists and total reached
                // by then.
                scanFolder();
            } catch (NullPointerException ignored) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner, hides the size text and disables the button before the worker
            // starts, so no stale total is shown during a rescan.
            progressBar.setVisibility(View.VISIBLE);
            total_media_size.setVisibility(View.GONE);
            nextButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            total_media_size.setVisibility(View.VISIBLE);

            // Chooses what to show based on whether any folder existed, not on the byte count. A
            // folder that exists but holds no matching files still takes this branch and shows a
            // zero size.
            if (ifPresent) {
                no_data.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                // StorageUtil turns the raw byte count into a value and a unit suffix. The value
                // is printed with two decimals, so a value of 1.5 shows as "1.50" followed by a
                // space and the suffix. String.format uses the default locale, so some devices
                // show a comma as the decimal separator.
                StorageSize size = StorageUtil.convertStorageSize(media_size);
                total_media_size.setText(String.format("%.2f", size.value) + " " + size.suffix);
            } else {
                // Placeholder text when none of the expected folders exists.
                total_media_size.setText("---");
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    //method to scan folder
    private void scanFolder() {
        // The total is reset before any scan method adds to it; otherwise a rescan would add its
        // bytes on top of the previous result. This method runs on the worker thread, while the
        // category click handlers on the main thread can read the same lists.
        media_size = 0;
        for (ArrayList<File> list : Arrays.asList(imagesFilesReceived, imagesFilesSent, videoFilesReceived,
                videoFilesSent, gifFilesReceived, gifFilesSent, statusFiles, audioFilesReceived, audioFilesSent,
                documentFilesReceived, documentFilesSent, voiceFiles, wallpaperFiles, profileFiles, stickerFiles,
                sharedFiles, backupFiles)) {
            list.clear();
        }
        // The root folder sits directly under the primary external storage directory. If it is
        // missing, nothing below runs and the lists stay empty.
        String whatsappPath = Environment.getExternalStorageDirectory() + "/WhatsApp";
        File whatsAppFolder = new File(whatsappPath);
        if (whatsAppFolder.exists() && whatsAppFolder.isDirectory()) {
            //scan in media folder
            String mediaPath = whatsAppFolder.getPath() + "/Media";
            File media_dir = new File(mediaPath);
            if (media_dir.exists() && media_dir.isDirectory()) {
                //scan in whatsapp image folder
                String whatsappImage = media_dir.getPath() + "/WhatsApp Images";
                File images = new File(whatsappImage);
                if (images.exists() && images.isDirectory()) {
                    // The flag is set before scanning, based only on whether the folder exists, so
                    // an existing but empty folder still counts as present.
                    ifPresent = true;
                    scanImages(images);
                }

                //scan in whatsapp video folder
                String whatsappVideo = media_dir.getPath() + "/WhatsApp Video";
                File videos = new File(whatsappVideo);
                if (videos.exists() && videos.isDirectory()) {
                    ifPresent = true;
                    scanVideos(videos);
                }

                //scan in whatsapp gif folder
                String whatsappGifImage = media_dir.getPath() + "/WhatsApp Animated Gifs";
                File gifImage = new File(whatsappGifImage);
                if (gifImage.exists() && gifImage.isDirectory()) {
                    ifPresent = true;
                    scanGif(gifImage);
                }


                //scan in whatsapp audio folder
                String whatsappAudio = media_dir.getPath() + "/WhatsApp Audio";
                File audio = new File(whatsappAudio);
                if (audio.exists() && audio.isDirectory()) {
                    ifPresent = true;
                    scanAudio(audio);
                }

                //scan in whatsapp voice notes folder
                String voiceNotes = media_dir.getPath() + "/WhatsApp Voice Notes";
                File voice = new File(voiceNotes);
                if (voice.exists() && voice.isDirectory()) {
                    ifPresent = true;
                    scanVoiceNotes(voice);
                }

                //scan in whatsapp document folder
                String document = media_dir.getPath() + "/WhatsApp Documents";
                File document_file = new File(document);
                if (document_file.exists() && document_file.isDirectory()) {
                    ifPresent = true;
                    scanDocument(document_file);
                }

                //scan in whatsapp sticker folder
                String sticker = media_dir.getPath() + "/WhatsApp Stickers";
                File sticker_file = new File(sticker);
                if (sticker_file.exists() && sticker_file.isDirectory()) {
                    ifPresent = true;
                    scanSticker(sticker_file);
                }

                //scan in whatsapp profile folder
                String profile = media_dir.getPath() + "/WhatsApp Profile Photos";
                File profile_file = new File(profile);
                if (profile_file.exists() && profile_file.isDirectory()) {
                    ifPresent = true;
                    scanProfile(profile_file);
                }

                //scan in whatsapp wallpaper folder
                String wallpaper = media_dir.getPath() + "/WallPaper";
                File wallpaper_file = new File(wallpaper);
                if (wallpaper_file.exists() && wallpaper_file.isDirectory()) {
                    ifPresent = true;
                    scanWallpaper(wallpaper_file);
                }

                //scan in whatsapp status folder
                String status = media_dir.getPath() + "/.Statuses";
                File status_file = new File(status);
                if (status_file.exists() && status_file.isDirectory()) {
                    ifPresent = true;
                    scanStatus(status_file);
                }
            }


            //scan in whatsapp shared folder
            String shared = whatsAppFolder.getPath() + "/.StickerThumbs";
            File shared_file = new File(shared);
            if (shared_file.exists() && shared_file.isDirectory()) {
                ifPresent = true;
                scanShared(shared_file);
            }

            //scan in whatsapp shared folder
            String shared_file_one = whatsAppFolder.getPath() + "/.Thumbs";
            File shared_file_one_file = new File(shared_file_one);
            if (shared_file_one_file.exists() && shared_file_one_file.isDirectory()) {
                ifPresent = true;
                scanShared(shared_file_one_file);
            }

            //scan in whatsapp shared folder
            String shared_file_second = whatsAppFolder.getPath() + "/.trash";
            File shared_file_second_file = new File(shared_file_second);
            if (shared_file_second_file.exists() && shared_file_second_file.isDirectory()) {
                ifPresent = true;
                scanShared(shared_file_second_file);
            }

            //scan in whatsapp shared folder
            String shared_file_third = whatsAppFolder.getPath() + "/.Shared";
            File shared_file_third_file = new File(shared_file_third);
            if (shared_file_third_file.exists() && shared_file_third_file.isDirectory()) {
                ifPresent = true;
                scanShared(shared_file_third_file);
            }


            //scan in whatsapp backup file
            String backup = whatsAppFolder.getPath() + "/Backups";
            File backup_file = new File(backup);
            if (backup_file.exists() && backup_file.isDirectory()) {
                ifPresent = true;
                scanBackup(backup_file);
            }

            //scan in whatsapp backup file
            String backup_second = whatsAppFolder.getPath() + "/Databases";
            File backup_second_file = new File(backup_second);
            if (backup_second_file.exists() && backup_second_file.isDirectory()) {
                ifPresent = true;
                scanBackup(backup_second_file);
            }

        }
    }

    //method to scan images
    private void scanImages(File images) {
        // Top-level jpg and jpeg files count as received. Files in the Sent and Private subfolders
        // both count as sent, and deeper subfolders are not searched. Example: 2 MB at the top, 1
        // MB in Sent and 1 MB in Private add 4 MB to media_size, with one entry in the received
        // list and two in the sent list.
        File[] imageList = images.listFiles();
        for (File images_file : imageList) {
            if (!images_file.isDirectory()) {
                if (FileNameUtils.getExtension(images_file).equals("jpg") || FileNameUtils.getExtension(images_file).equals("jpeg")) {
                    // File.length is in bytes and gives 0 for a file that vanished after listing,
                    // so such a file adds an entry but no size.
                    media_size = media_size + images_file.length();
                    imagesFilesReceived.add(images_file);
                }
            }
        }

        //scan in sent folder of image
        File sent_folder = new File(images.getPath() + "/Sent");
        if (sent_folder.exists() && sent_folder.isDirectory()) {
            File sent_images[] = sent_folder.listFiles();
            for (File sent_image : sent_images) {
                if (!sent_image.isDirectory()) {
                    if (FileNameUtils.getExtension(sent_image).equals("jpg") || FileNameUtils.getExtension(sent_image).equals("jpeg")) {
                        //scan all the jpg and jpeg images
                        media_size = media_size + sent_image.length();
                        imagesFilesSent.add(sent_image);

                    }
                }
            }
        }

        //scan in private folder of image
        File private_folder = new File(images.getPath() + "/Private");
        if (private_folder.exists() && private_folder.isDirectory()) {
            File private_folder_image[] = private_folder.listFiles();
            for (File private_images : private_folder_image) {
                if (!private_images.isDirectory()) {
                    if (FileNameUtils.getExtension(private_images).equals("jpg") || FileNameUtils.getExtension(private_images).equals("jpeg")) {
                        //scan all the jpg and jpeg images
                        media_size = media_size + private_images.length();
                        imagesFilesSent.add(private_images);

                    }
                }
            }
        }
    }

    //method to scan videos

    private void scanVideos(File videos) {
        // Same layout as scanImages, with mp4 as the only accepted extension: top-level files go
        // to the received list, and Sent and Private files go to the sent list.
        File[] videoList = videos.listFiles();
        for (File videos_file : videoList) {
            if (!videos_file.isDirectory()) {
                if (FileNameUtils.getExtension(videos_file).equals("mp4")) {
                    media_size = media_size + videos_file.length();
                    videoFilesReceived.add(videos_file);
                }
            }
        }

        //scan in sent folder of video
        File sent_folder = new File(videos.getPath() + "/Sent");
        if (sent_folder.exists() && sent_folder.isDirectory()) {
            File sent_videos[] = sent_folder.listFiles();
            for (File sent_video : sent_videos) {
                if (!sent_video.isDirectory()) {
                    if (FileNameUtils.getExtension(sent_video).equals("mp4")) {
                        //scan all the mp4 videos
                        media_size = media_size + sent_video.length();
                        videoFilesSent.add(sent_video);

                    }
                }
            }
        }

        //scan in private folder of video
        File private_folder = new File(videos.getPath() + "/Private");
        if (private_folder.exists() && private_folder.isDirectory()) {
            File private_videos[] = private_folder.listFiles();
            for (File private_video : private_videos) {
                if (!private_video.isDirectory()) {
                    if (FileNameUtils.getExtension(private_video).equals("mp4")) {
                        //scan all the mp4 videos
                        media_size = media_size + private_video.length();
                        videoFilesSent.add(private_video);

                    }
                }
            }
        }

    }


    //method to scan gif images
    private void scanGif(File gifs) {
        // Only mp4 files count here, in the same received, Sent and Private pattern as scanVideos;
        // any other extension in the gif folder is ignored.
        File[] gifList = gifs.listFiles();
        for (File gif_file : gifList) {
            if (!gif_file.isDirectory()) {
                if (FileNameUtils.getExtension(gif_file).equals("mp4")) {
                    media_size = media_size + gif_file.length();
                    gifFilesReceived.add(gif_file);
                }
            }
        }

        //scan in sent folder of gif
        File sent_folder = new File(gifs.getPath() + "/Sent");
        if (sent_folder.exists() && sent_folder.isDirectory()) {
            File sent_gifs[] = sent_folder.listFiles();
            for (File sent_gif : sent_gifs) {
                if (!sent_gif.isDirectory()) {
                    if (FileNameUtils.getExtension(sent_gif).equals("mp4")) {
                        //scan all the mp4 gifs
                        media_size = media_size + sent_gif.length();
                        gifFilesSent.add(sent_gif);

                    }
                }
            }
        }

        //scan in private folder of gif
        File private_folder = new File(gifs.getPath() + "/Private");
        if (private_folder.exists() && private_folder.isDirectory()) {
            File private_gifs[] = private_folder.listFiles();
            for (File private_gif : private_gifs) {
                if (!private_gif.isDirectory()) {
                    if (FileNameUtils.getExtension(private_gif).equals("mp4")) {
                        //scan all the mp4 gifs
                        media_size = media_size + private_gif.length();
                        gifFilesSent.add(private_gif);

                    }
                }
            }
        }

    }

    //method to scan sticker
    private void scanSticker(File sticker) {
        // Only webp files directly in the sticker folder count; subfolders are skipped.
        File[] stickerList = sticker.listFiles();
        for (File sticker_file : stickerList) {
            if (!sticker_file.isDirectory()) {
                if (FileNameUtils.getExtension(sticker_file).equals("webp")) {
                    media_size = media_size + sticker_file.length();
                    stickerFiles.add(sticker_file);
                }
            }
        }
    }

    //method to scan status
    private void scanStatus(File status) {
        // Accepts mp4 and jpg only, so a jpeg status is not counted, unlike in scanImages.
        // Subfolders are skipped.
        File[] statusList = status.listFiles();
        for (File status_file : statusList) {
            if (!status_file.isDirectory()) {
                if (FileNameUtils.getExtension(status_file).equals("mp4") ||
                        FileNameUtils.getExtension(status_file).equals("jpg")) {
                    media_size = media_size + status_file.length();
                    statusFiles.add(status_file);
                }
            }
        }
    }

    //method to scan audio
    private void scanAudio(File audio) {
        // The same ten extensions are accepted at the top level, in Sent and in Private. Top-level
        // files are received, and Sent and Private files are sent. A file with any other extension
        // adds nothing to the total.
        File[] audioFiles = audio.listFiles();
        for (File audio_file : audioFiles) {
            if (!audio_file.isDirectory()) {
                if (FileNameUtils.getExtension(audio_file).equals("aac") ||
                        FileNameUtils.getExtension(audio_file).equals("mp3") ||
                        FileNameUtils.getExtension(audio_file).equals("m4a") ||
                        FileNameUtils.getExtension(audio_file).equals("amr") ||
                        FileNameUtils.getExtension(audio_file).equals("wav") ||
                        FileNameUtils.getExtension(audio_file).equals("ogg") ||
                        FileNameUtils.getExtension(audio_file).equals("tta") ||
                        FileNameUtils.getExtension(audio_file).equals("wma") ||
                        FileNameUtils.getExtension(audio_file).equals("m4p") ||
                        FileNameUtils.getExtension(audio_file).equals("opus")) {
                    media_size = media_size + audio_file.length();
                    audioFilesReceived.add(audio_file);
                }
            }
        }

        //scan in sent folder of audio
        File sent_folder = new File(audio.getPath() + "/Sent");
        if (sent_folder.exists() && sent_folder.isDirectory()) {
            File sent_audios[] = sent_folder.listFiles();
            for (File sent_audio : sent_audios) {
                if (!sent_audio.isDirectory()) {
                    if (FileNameUtils.getExtension(sent_audio).equals("aac") ||
                            FileNameUtils.getExtension(sent_audio).equals("mp3") ||
                            FileNameUtils.getExtension(sent_audio).equals("m4a") ||
                            FileNameUtils.getExtension(sent_audio).equals("amr") ||
                            FileNameUtils.getExtension(sent_audio).equals("wav") ||
                            FileNameUtils.getExtension(sent_audio).equals("ogg") ||
                            FileNameUtils.getExtension(sent_audio).equals("tta") ||
                            FileNameUtils.getExtension(sent_audio).equals("wma") ||
                            FileNameUtils.getExtension(sent_audio).equals("m4p") ||
                            FileNameUtils.getExtension(sent_audio).equals("opus")) {
                        media_size = media_size + sent_audio.length();
                        audioFilesSent.add(sent_audio);

                    }
                }
            }
        }

        //scan in private folder of audio
        File private_folder = new File(audio.getPath() + "/Private");
        if (private_folder.exists() && private_folder.isDirectory()) {
            File private_audios[] = private_folder.listFiles();
            for (File private_audio : private_audios) {
                if (!private_audio.isDirectory()) {
                    if (FileNameUtils.getExtension(private_audio).equals("aac") ||
                            FileNameUtils.getExtension(private_audio).equals("mp3") ||
                            FileNameUtils.getExtension(private_audio).equals("m4a") ||
                            FileNameUtils.getExtension(private_audio).equals("amr") ||
                            FileNameUtils.getExtension(private_audio).equals("wav") ||
                            FileNameUtils.getExtension(private_audio).equals("ogg") ||
                            FileNameUtils.getExtension(private_audio).equals("tta") ||
                            FileNameUtils.getExtension(private_audio).equals("wma") ||
                            FileNameUtils.getExtension(private_audio).equals("m4p") ||
                            FileNameUtils.getExtension(private_audio).equals("opus")) {
                        media_size = media_size + private_audio.length();
                        audioFilesSent.add(private_audio);

                    }
                }
            }
        }

    }

    //method to scan document
    private void scanDocument(File document) {
        // Every regular file except one named .nomedia (any letter case) is kept, so documents of
        // any type count. The same rule applies in Sent and Private, whose files go to the sent
        // list.
        File[] documentList = document.listFiles();
        for (File document_file : documentList) {
            if (!document_file.isDirectory()) {
                if (!document_file.isDirectory() && !document_file.getName().equalsIgnoreCase(".nomedia")) {
                    media_size = media_size + document_file.length();
                    documentFilesReceived.add(document_file);
                }
            }
        }

        //scan in sent folder of document
        File sent_folder = new File(document.getPath() + "/Sent");
        if (sent_folder.exists() && sent_folder.isDirectory()) {
            File sent_documents[] = sent_folder.listFiles();
            for (File sent_document : sent_documents) {
                if (!sent_document.isDirectory()) {
                    if (!sent_document.isDirectory() && !sent_document.getName().equalsIgnoreCase(".nomedia")) {
                        //scan all the document files
                        media_size = media_size + sent_document.length();
                        documentFilesSent.add(sent_document);

                    }
                }
            }
        }

        //scan in private folder of document
        File private_folder = new File(document.getPath() + "/Private");
        if (private_folder.exists() && private_folder.isDirectory()) {
            File private_documents[] = private_folder.listFiles();
            for (File private_document : private_documents) {
                if (!private_document.isDirectory()) {
                    if (!private_document.isDirectory() && !private_document.getName().equalsIgnoreCase(".nomedia")) {
                        //scan all the document files
                        media_size = media_size + private_document.length();
                        documentFilesSent.add(private_document);

                    }
                }
            }
        }
    }

    //method to scan voice notes
    private void scanVoiceNotes(File voice) {
        // Accepts the same ten audio extensions as scanAudio. A file directly in the folder is
        // checked as is; a directory is listed once and its regular files are checked too. Folders
        // two or more levels down are not searched, and all matches go into voiceFiles.
        File[] voiceList = voice.listFiles();
        for (File voice_file : voiceList) {
            if (!voice_file.isDirectory()) {
                if (FileNameUtils.getExtension(voice_file).equals("aac") ||
                        FileNameUtils.getExtension(voice_file).equals("mp3") ||
                        FileNameUtils.getExtension(voice_file).equals("m4a") ||
                        FileNameUtils.getExtension(voice_file).equals("amr") ||
                        FileNameUtils.getExtension(voice_file).equals("wav") ||
                        FileNameUtils.getExtension(voice_file).equals("ogg") ||
                        FileNameUtils.getExtension(voice_file).equals("tta") ||
                        FileNameUtils.getExtension(voice_file).equals("wma") ||
                        FileNameUtils.getExtension(voice_file).equals("m4p") ||
                        FileNameUtils.getExtension(voice_file).equals("opus")) {
                    media_size = media_size + voice_file.length();
                    voiceFiles.add(voice_file);
                }
            } else if (voice_file.isDirectory()) {
                File[] folder = voice_file.listFiles();
                for (File files : folder) {
                    if (!files.isDirectory()) {
                        if (FileNameUtils.getExtension(files).equals("aac") ||
                                FileNameUtils.getExtension(files).equals("mp3") ||
                                FileNameUtils.getExtension(files).equals("m4a") ||
                                FileNameUtils.getExtension(files).equals("amr") ||
                                FileNameUtils.getExtension(files).equals("wav") ||
                                FileNameUtils.getExtension(files).equals("ogg") ||
                                FileNameUtils.getExtension(files).equals("tta") ||
                                FileNameUtils.getExtension(files).equals("wma") ||
                                FileNameUtils.getExtension(files).equals("m4p") ||
                                FileNameUtils.getExtension(files).equals("opus")) {
                            media_size = media_size + files.length();
                            voiceFiles.add(files);

                        }
                    }
                }

            }
        }
    }

    //method to scan profile
    private void scanProfile(File profile) {
        // Only jpg and jpeg files directly in the profile folder count.
        File[] profileList = profile.listFiles();
        for (File profile_file : profileList) {
            if (!profile_file.isDirectory()) {
                if (FileNameUtils.getExtension(profile_file).equals("jpg") || FileNameUtils.getExtension(profile_file).equals("jpeg")) {
                    media_size = media_size + profile_file.length();
                    profileFiles.add(profile_file);
                }
            }
        }
    }

    //method to scan wallpaper
    private void scanWallpaper(File wallpaper) {
        // Same rule as scanProfile, applied to the wallpaper folder.
        File[] wallpaperList = wallpaper.listFiles();
        for (File wallpaper_file : wallpaperList) {
            if (!wallpaper_file.isDirectory()) {
                if (FileNameUtils.getExtension(wallpaper_file).equals("jpg") || FileNameUtils.getExtension(wallpaper_file).equals("jpeg")) {
                    media_size = media_size + wallpaper_file.length();
                    wallpaperFiles.add(wallpaper_file);
                }
            }
        }
    }

    //method to scan shared folder

    private void scanShared(File shared) {
        // No extension filter: every regular file adds its length and an entry, including a
        // .nomedia file if one exists. Because four folders call this method, sharedFiles and
        // media_size grow across all four calls within one scan.
        File[] sharedList = shared.listFiles();
        for (File shared_file : sharedList) {
            if (!shared_file.isDirectory()) {

                media_size = media_size + shared_file.length();
                sharedFiles.add(shared_file);

            }
        }
    }

    //method to scan backup file
    private void scanBackup(File backup) {
        // Counts every regular file with no filter. Called for both Backups and Databases, so
        // backupFiles holds files from both, and subfolders in either are skipped.
        File[] backupList = backup.listFiles();
        for (File backup_file : backupList) {
            if (!backup_file.isDirectory()) {

                media_size = media_size + backup_file.length();
                backupFiles.add(backup_file);

            }
        }
    }
}
