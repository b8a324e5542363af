/*
 * Drives the main cleaner screen under Robolectric against WhatsApp files laid out with
 * AppTestSupport.lay. The tests check the total shown after a scan, the no-data state, that a
 * second scan counts nothing twice, and how sizes pick their units. Each test waits for the
 * progress view to turn GONE, which marks the end of the background scan, before reading the
 * screen.
 */
package com.jalvino.anibytes;

import static com.jalvino.anibytes.AppTestSupport.find;
import static com.jalvino.anibytes.AppTestSupport.fragmentView;
import static com.jalvino.anibytes.AppTestSupport.lay;
import static com.jalvino.anibytes.AppTestSupport.openCategory;
import static com.jalvino.anibytes.AppTestSupport.row;
import static com.jalvino.anibytes.AppTestSupport.startMain;
import static com.jalvino.anibytes.AppTestSupport.syncClock;
import static com.jalvino.anibytes.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.anibytes.Activity.CleanerWAActivity;
import com.jalvino.anibytes.Applications.WhatsClean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Reads the current text of a TextView on the main screen by its id.
     */
    private static String shown(CleanerWAActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Lays nine files across the WhatsApp categories. The tests expect every one of them to count
     * toward the total except notes.txt and .nomedia.
     */
    private static void layCategories() throws Exception {
        lay("Media/WhatsApp Images/IMG-1.jpg", 1000, 0);
        lay("Media/WhatsApp Images/Sent/IMG-2.jpeg", 1000, 2);
        lay("Media/WhatsApp Images/notes.txt", 5000, 0);
        lay("Media/WhatsApp Video/VID-1.mp4", 2000, 0);
        lay("Media/WhatsApp Voice Notes/202612/PTT-1.opus", 500, 0);
        lay("Media/WhatsApp Documents/report.pdf", 1500, 0);
        lay("Media/WhatsApp Documents/.nomedia", 100, 0);
        lay("Media/.Statuses/s1.mp4", 300, 0);
        lay("Databases/msgstore.db.crypt14", 700, 0);
    }

    /** The user grants the storage permission that the main screen asks for; the scan then runs. */
    @Test
    public void scanShowsTotalOfMatchedFilesOnceStorageIsGranted() throws Exception {
        layCategories();
        syncClock();
        CleanerWAActivity main = Robolectric.buildActivity(CleanerWAActivity.class).setup().get();
        // The activity must ask for storage access as it starts. Granting it in the shadow
        // application makes later permission checks pass. The result callback is called by hand
        // because Robolectric does not deliver it on its own.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the wait the total is 7000 bytes; 7000 / 1024 = 6.8359, which shows with two
        // decimals as 6.84 KB.
        waitUntil(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);

        // 7000 bytes: every file but notes.txt and .nomedia
        assertEquals("6.84 KB", shown(main, R.id.media_size));
        assertEquals(View.GONE, main.findViewById(R.id.no_data_text).getVisibility());
        // A scan that found files leaves headd enabled.
        assertTrue(main.findViewById(R.id.headd).isEnabled());
    }

    @Test
    public void noWhatsAppFolderShowsNoData() throws Exception {
        // Nothing is laid out here, so the scan finds no WhatsApp content at all.
        CleanerWAActivity main = startMain();
        assertEquals("---", shown(main, R.id.media_size));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_text).getVisibility());
    }

    /** The notice's yes button asks again once the permission is granted: nothing counts twice. */
    @Test
    public void scanningAgainCountsNoFileTwice() throws Exception {
        layCategories();
        CleanerWAActivity main = startMain();
        // Pressing yes runs the scan again over the same files. If the first results were added a
        // second time, the total would no longer read 6.84 KB.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("6.84 KB", shown(main, R.id.media_size));

        main.findViewById(R.id.main_relative_button_image).performClick();
        // This shared static list holds one entry; a second scan appending to it would make the
        // count 2.
        assertEquals(1, WhatsClean.imagesFilesReceived.size());
    }

    /** Each size shows in the largest unit in which it is at least 1. */
    @Test
    public void sizesShowInTheirUnits() throws Exception {
        // 1023 bytes stays in B because it is below 1 KB. 1536 * 1024 is 1.5 MB, 1 << 30 is 1 GB
        // and 3 << 40 is 3 TB.
        lay("Backups/a", 1023, 0);
        lay("Backups/b", 1024, 1);
        lay("Backups/c", 1536 * 1024, 3);
        lay("Backups/d", 1L << 30, 20);
        lay("Backups/e", 3L << 40, 100);
        CleanerWAActivity main = startMain();
        // The other four files add up to about 1.0015 GB, under 0.001 TB, so the total still
        // rounds to 3.00 TB.
        assertEquals("3.00 TB", shown(main, R.id.media_size));
        RecyclerView list = find(fragmentView(openCategory(main, R.id.main_relative_button_backups)), RecyclerView.class);
        // Header rows are expected largest first, so they run e, d, c, b, a.
        String[] sizes = {"3.00 TB", "1.00 GB", "1.50 MB", "1.00 KB", "1023.00 B"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], ((TextView) row(list, i).findViewById(R.id.header_size)).getText().toString());
        }
        // The row after the five header rows must carry a child size text that is not empty.
        assertFalse(((TextView) row(list, 5).findViewById(R.id.child_text_size)).getText().toString().isEmpty());
    }
}
