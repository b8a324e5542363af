/*
 * Holds process-wide state: the running Application object, stored when the process starts, and
 * static mutable lists of File objects, one per category, shared by every screen in the same
 * process.
 */
package com.jalvino.anibytes.Applications;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's Application. CleanerWAActivity hands each category's scanned files to the next
 * screen through these static lists.
 */
public class WhatsClean extends Application {

    /**
     * Null until onCreate runs, which happens once per process.
     */
    private static WhatsClean instance;

    /**
     * The lists start empty and last as long as the process; nothing here clears them, so repeated
     * additions accumulate unless a caller clears a list first.
     */
    public static ArrayList<File> imagesFilesReceived = new ArrayList<>(),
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

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored after super.onCreate() so getInstance() hands this object to any code that runs
        // later in the process.
        instance = this;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static WhatsClean getInstance() {
        return instance;
    }
}
