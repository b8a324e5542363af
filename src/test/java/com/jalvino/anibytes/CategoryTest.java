/*
 * Drives the app through Robolectric against a WhatsApp folder built under the test's external
 * storage, for all twelve categories on the main screen. Each test lays files with given sizes and
 * ages, starts the main screen with storage granted and waits for its scan, then taps a category
 * and follows the started intent to that category's screen. Rows are read by adapter position
 * after a forced layout. This checks grouping by age, header sizes, check boxes, opening a file,
 * deleting, the empty state, and how the screen behaves across stops and recreation. Storage is
 * per test, so files laid in one test are not seen in another.
 */
package com.jalvino.anibytes;

import static com.jalvino.anibytes.AppTestSupport.buildNext;
import static com.jalvino.anibytes.AppTestSupport.find;
import static com.jalvino.anibytes.AppTestSupport.fragmentView;
import static com.jalvino.anibytes.AppTestSupport.lay;
import static com.jalvino.anibytes.AppTestSupport.openCategory;
import static com.jalvino.anibytes.AppTestSupport.row;
import static com.jalvino.anibytes.AppTestSupport.startMain;
import static com.jalvino.anibytes.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvino.anibytes.Activity.CleanerWAActivity;
import com.jalvino.anibytes.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /** The main screen's category buttons, in the order of the categories below. */
    private static final int[] BUTTONS = {R.id.main_relative_button_image, R.id.main_relative_button_video,
            R.id.main_relative_button_status, R.id.main_relative_button_sticker,
            R.id.main_relative_button_documents, R.id.main_relative_button_gif, R.id.main_relative_button_audio,
            R.id.main_relative_button_voiceNotes, R.id.main_relative_button_profilepic,
            R.id.main_relative_button_wallpaper, R.id.main_relative_button_shared,
            R.id.main_relative_button_backups};

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static CheckBox box(View row, int id) {
        return row.findViewById(id);
    }

    /**
     * Taps the delete button and then confirms in the dialog that opens, so it only deletes when
     * something is checked.
     */
    private static void deleteChecked(View root) {
        find(root, FloatingActionButton.class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
    }

    /**
     * Two files of today and one of yesterday in a category: the screen shows both groups, the
     * newest expanded; a file's check box checks its header once all of its group are checked;
     * the header's box checks the whole group; a row opens its file; delete removes the checked
     * files; an emptied category shows its no-files text; the up arrow goes back.
     */
    private void checkCategory(int button, int noFilesText, String todayA, String todayB, String yesterday,
                               String type) throws Exception {
        // The two files of today total 2000 bytes and yesterday's file has 500, so each header
        // size below identifies its group.
        File a = lay(todayA, 1000, 0);
        File b = lay(todayB, 1000, 0);
        File old = lay(yesterday, 500, 1);
        AppCompatActivity screen = openCategory(startMain(), button);
        View root = fragmentView(screen);
        RecyclerView list = find(root, RecyclerView.class);

        // Groups run oldest first: Yesterday at 0 and Today at 1, with Today's two files at 2 and
        // 3. 500 bytes stays below 1024 and shows as "500.00 B"; 2000 / 1024 = 1.953, which shows
        // as "1.95 KB".
        assertEquals("Yesterday", text(row(list, 0), R.id.header_title));
        assertEquals("500.00 B", text(row(list, 0), R.id.header_size));
        assertEquals("Today", text(row(list, 1), R.id.header_title));
        assertEquals("1.95 KB", text(row(list, 1), R.id.header_size));
        // The order of the two files of today is not fixed, so first is a's position and 5 - first
        // is b's: 2 gives 3, and 3 gives 2.
        int first = text(row(list, 2), R.id.child_text_name).equals(a.getName()) ? 2 : 3;
        assertEquals(b.getName(), text(row(list, 5 - first), R.id.child_text_name));
        assertEquals("1000.00 B", text(row(list, first), R.id.child_text_size));
        // Only four rows exist, because Yesterday's group is collapsed and its file has no row.
        assertNull(row(list, 4));

        // With one of Today's two files checked, the header stays unchecked; checking the second
        // one checks the header.
        box(row(list, 2), R.id.child_checkbox).performClick();
        assertFalse(box(row(list, 1), R.id.header_checkbox).isChecked());
        box(row(list, 3), R.id.child_checkbox).performClick();
        assertTrue(box(row(list, 1), R.id.header_checkbox).isChecked());
        // Tapping a checked header unchecks the whole group, and tapping it again checks both
        // files, which is the state the first delete below depends on.
        box(row(list, 1), R.id.header_checkbox).performClick();
        assertFalse(box(row(list, 2), R.id.child_checkbox).isChecked());
        assertFalse(box(row(list, 3), R.id.child_checkbox).isChecked());
        box(row(list, 1), R.id.header_checkbox).performClick();
        assertTrue(box(row(list, 2), R.id.child_checkbox).isChecked());
        assertTrue(box(row(list, 3), R.id.child_checkbox).isChecked());

        // The chooser wraps a view intent whose content URI carries a read grant; querying it
        // through the resolver shows the URI names a, not b.
        row(list, first).findViewById(R.id.child_click_layout).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (Cursor file = screen.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(a.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        assertEquals(type, view.getType());

        // Both files of today are checked, so only they go, and yesterday's file stays.
        deleteChecked(root);
        assertFalse(a.exists() || b.exists());
        assertTrue(old.exists());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast repeats the 2000 bytes as "1.95KB", with no space, unlike the header.
        assertEquals("2 files cleaned", text(toast, R.id.tv_delete_count));
        assertEquals("1.95KB", text(toast, R.id.tv_deleted_size));
        assertEquals("Yesterday", text(row(list, 0), R.id.header_title));
        // Yesterday's group is still collapsed, so no row follows its header.
        assertNull(row(list, 1));
        assertEquals(View.GONE, root.findViewById(noFilesText).getVisibility());

        // Checking a collapsed header also selects its hidden file, so this delete removes old and
        // empties the list.
        box(row(list, 0), R.id.header_checkbox).performClick();
        deleteChecked(root);
        assertFalse(old.exists());
        assertNull(row(list, 0));
        assertEquals(View.VISIBLE, root.findViewById(noFilesText).getVisibility());
        assertEquals(View.GONE, find(root, FloatingActionButton.class).getVisibility());

        // The up arrow finishes this screen and starts the main screen by its class.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
        assertEquals(CleanerWAActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void images() throws Exception {
        // Each call mixes the category's top folder with subfolders such as Sent and Private,
        // showing that files in those subfolders are counted in the same category.
        checkCategory(R.id.main_relative_button_image, R.id.no_image_text, "Media/WhatsApp Images/IMG-1.jpg",
                "Media/WhatsApp Images/Sent/IMG-2.jpeg", "Media/WhatsApp Images/Private/IMG-3.jpg", "image/*");
    }

    @Test
    public void videos() throws Exception {
        checkCategory(R.id.main_relative_button_video, R.id.no_video_text, "Media/WhatsApp Video/VID-1.mp4",
                "Media/WhatsApp Video/Sent/VID-2.mp4", "Media/WhatsApp Video/Private/VID-3.mp4", "video/*");
    }

    @Test
    public void status() throws Exception {
        checkCategory(R.id.main_relative_button_status, R.id.no_status_text, "Media/.Statuses/s1.mp4",
                "Media/.Statuses/s2.jpg", "Media/.Statuses/s3.jpg", "video/*");
    }

    @Test
    public void stickers() throws Exception {
        checkCategory(R.id.main_relative_button_sticker, R.id.no_sticker_text, "Media/WhatsApp Stickers/st1.webp",
                "Media/WhatsApp Stickers/st2.webp", "Media/WhatsApp Stickers/st3.webp", "image/*");
    }

    @Test
    public void documents() throws Exception {
        checkCategory(R.id.main_relative_button_documents, R.id.no_document_text, "Media/WhatsApp Documents/d1.pdf",
                "Media/WhatsApp Documents/Sent/d2.txt", "Media/WhatsApp Documents/Private/d3", "application/pdf");
    }

    @Test
    public void gifs() throws Exception {
        checkCategory(R.id.main_relative_button_gif, R.id.no_gif_text, "Media/WhatsApp Animated Gifs/g1.mp4",
                "Media/WhatsApp Animated Gifs/Sent/g2.mp4", "Media/WhatsApp Animated Gifs/Private/g3.mp4", "video/*");
    }

    @Test
    public void audio() throws Exception {
        checkCategory(R.id.main_relative_button_audio, R.id.no_audio_text, "Media/WhatsApp Audio/a1.mp3",
                "Media/WhatsApp Audio/Sent/a2.opus", "Media/WhatsApp Audio/Private/a3.m4a", "audio/*");
    }

    @Test
    public void voiceNotes() throws Exception {
        // Voice notes in dated subfolders and at the folder's top level land in one category.
        checkCategory(R.id.main_relative_button_voiceNotes, R.id.no_voice_text, "Media/WhatsApp Voice Notes/202612/v1.opus",
                "Media/WhatsApp Voice Notes/v2.opus", "Media/WhatsApp Voice Notes/202611/v3.aac", "audio/*");
    }

    @Test
    public void profilePhotos() throws Exception {
        checkCategory(R.id.main_relative_button_profilepic, R.id.no_profile_text, "Media/WhatsApp Profile Photos/p1.jpg",
                "Media/WhatsApp Profile Photos/p2.jpg", "Media/WhatsApp Profile Photos/p3.jpeg", "image/*");
    }

    @Test
    public void wallpapers() throws Exception {
        checkCategory(R.id.main_relative_button_wallpaper, R.id.no_wallpaper_text, "Media/WallPaper/w1.jpg",
                "Media/WallPaper/w2.jpg", "Media/WallPaper/w3.jpg", "image/*");
    }

    @Test
    public void sharedFiles() throws Exception {
        // The shared category takes .Shared, .Thumbs and .trash together; sh2 has no extension,
        // and a's type here is "image/jpeg" rather than a wildcard.
        checkCategory(R.id.main_relative_button_shared, R.id.no_shared_text, ".Shared/sh1.jpg",
                ".Thumbs/sh2", ".trash/sh3", "image/jpeg");
    }

    @Test
    public void backups() throws Exception {
        checkCategory(R.id.main_relative_button_backups, R.id.no_backup_text, "Backups/b1.crypt14",
                "Databases/msgstore.db.crypt14", "Databases/b3", "*/*");
    }

    @Test
    public void deleteWithNothingCheckedAsksForASelection() throws Exception {
        lay("Media/.Statuses/s1.jpg", 1000, 0);
        View root = fragmentView(openCategory(startMain(), R.id.main_relative_button_status));
        // Whatever dialog is latest before the tap must still be latest afterwards, which shows
        // the delete confirmation never opened.
        Dialog notice = ShadowDialog.getLatestDialog();
        find(root, FloatingActionButton.class).performClick();
        assertEquals("Select a file to delete", ShadowToast.getTextOfLatestToast());
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelDeletesNothing() throws Exception {
        File file = lay("Media/.Statuses/s1.jpg", 1000, 0);
        View root = fragmentView(openCategory(startMain(), R.id.main_relative_button_status));
        RecyclerView list = find(root, RecyclerView.class);
        // The only group is Today, expanded, so its header is row 0 and its one file is row 1.
        box(row(list, 0), R.id.header_checkbox).performClick();
        find(root, FloatingActionButton.class).performClick();
        // Cancel closes the dialog without deleting, so the file remains on disk and in the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(file.exists());
        assertEquals(file.getName(), text(row(list, 1), R.id.child_text_name));
    }

    /**
     * Every category shows its list when the sorting ends while its screen is stopped, and shows
     * it once when the screen is built again, as on a rotation.
     */
    @Test
    public void everyCategoryShowsItsListAfterAStopAndOnceAfterARotation() throws Exception {
        // One 100-byte file per category, in BUTTONS order; each path doubles as the assertion
        // message that names a failing category.
        String[] files = {"Media/WhatsApp Images/i.jpg", "Media/WhatsApp Video/v.mp4", "Media/.Statuses/s.jpg",
                "Media/WhatsApp Stickers/s.webp", "Media/WhatsApp Documents/d.pdf",
                "Media/WhatsApp Animated Gifs/g.mp4", "Media/WhatsApp Audio/a.mp3",
                "Media/WhatsApp Voice Notes/v.opus", "Media/WhatsApp Profile Photos/p.jpg", "Media/WallPaper/w.jpg",
                ".Shared/s.bin", "Backups/b.crypt14"};
        for (String file : files) {
            lay(file, 100, 0);
        }
        CleanerWAActivity main = startMain();
        for (int c = 0; c < BUTTONS.length; c++) {
            // The sorting waits behind this task until the screen has stopped.
            CountDownLatch stopped = new CountDownLatch(1);
            // The serial executor runs one task at a time in order. A new latch in each round
            // keeps this task waiting, so the screen's sorting cannot finish before the stop
            // below.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            main.findViewById(BUTTONS[c]).performClick();
            // The screen is created, started and resumed, then paused and stopped while its
            // sorting is still held back.
            ActivityController<? extends AppCompatActivity> controller = buildNext(main).setup().pause().stop();
            stopped.countDown();
            View progress = controller.get().findViewById(R.id.progress_navigation);
            // The progress view going away shows the result arrived while the screen was stopped.
            waitUntil(() -> progress.getVisibility() == View.GONE);
            // Restarting and idling lets the screen show a list whose result was delivered during
            // the stop.
            controller.start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = find(fragmentView(controller.get()), RecyclerView.class);
            assertEquals(files[c], "Today", text(row(list, 0), R.id.header_title));

            // recreate destroys the screen and builds a new one, as a rotation does; the new
            // screen sorts again, and the wait uses the new progress view.
            controller.recreate();
            View recreated = controller.get().findViewById(R.id.progress_navigation);
            waitUntil(() -> recreated.getVisibility() == View.GONE);
            ViewGroup container = controller.get().findViewById(R.id.fragment_container);
            // One child in the container shows the list was added once and not stacked on top of a
            // second copy.
            assertEquals(files[c], 1, container.getChildCount());
            list = find(container, RecyclerView.class);
            assertEquals(files[c], "Today", text(row(list, 0), R.id.header_title));
            // Only the Today header and its one file are shown; a third row would mean the files
            // were listed twice.
            assertNull(files[c], row(list, 2));
        }
    }

    /** Every category sorts its files into the ten time-line groups, oldest first, newest expanded. */
    @Test
    public void everyCategoryGroupsFilesByAge() throws Exception {
        // Each pair holds a category's folder and an extension used in file names.
        String[][] categories = {
                {"Media/WhatsApp Images/", ".jpg"}, {"Media/WhatsApp Video/", ".mp4"}, {"Media/.Statuses/", ".jpg"},
                {"Media/WhatsApp Stickers/", ".webp"}, {"Media/WhatsApp Documents/", ".pdf"},
                {"Media/WhatsApp Animated Gifs/", ".mp4"}, {"Media/WhatsApp Audio/", ".mp3"},
                {"Media/WhatsApp Voice Notes/", ".opus"}, {"Media/WhatsApp Profile Photos/", ".jpg"},
                {"Media/WallPaper/", ".jpg"}, {".Shared/", ".bin"}, {"Backups/", ".crypt14"}};
        // Ages from the oldest kept group to today; the last one, 25 years, is in no group.
        int[][] ages = {{Calendar.YEAR, 15}, {Calendar.YEAR, 7}, {Calendar.YEAR, 3}, {Calendar.DATE, 500},
                {Calendar.DATE, 300}, {Calendar.DATE, 100}, {Calendar.DATE, 20}, {Calendar.DATE, 3},
                {Calendar.DATE, 1}, {Calendar.DATE, 0}, {Calendar.YEAR, 25}};
        // Files accumulate over the loop, but each category reads its own folder, so earlier
        // categories' files do not affect later ones.
        for (int c = 0; c < categories.length; c++) {
            for (int i = 0; i < ages.length; i++) {
                Calendar modified = Calendar.getInstance();
                modified.set(Calendar.HOUR_OF_DAY, 12);
                // For example {Calendar.DATE, 500} gives noon 500 days ago, and {Calendar.YEAR,
                // 15} gives noon fifteen years ago.
                modified.add(ages[i][0], -ages[i][1]);
                // File i has 100 + i bytes, so a header showing "103.00 B" holds exactly file f3;
                // the 25-year file is f10, with 110 bytes.
                lay(categories[c][0] + "f" + i + categories[c][1], 100 + i, modified);
            }
            RecyclerView list = find(fragmentView(openCategory(startMain(), BUTTONS[c])), RecyclerView.class);
            // The ten headers follow TIME_LINE in order, each holding one file, and no header
            // shows the 110 bytes of the file that is in no group.
            for (int i = 0; i < 10; i++) {
                assertEquals(categories[c][0], Constants.TIME_LINE[i], text(row(list, i), R.id.header_title));
                assertEquals(categories[c][0], (100 + i) + ".00 B", text(row(list, i), R.id.header_size));
            }
            // Only the newest group, Today, is expanded, so its single file f9 is row 10 and
            // nothing follows it.
            assertEquals("f9" + categories[c][1], text(row(list, 10), R.id.child_text_name));
            assertNull(row(list, 11));
        }
    }
}
