/*
 * Launches the app from SplashActivity and prints the main screen's size text, plus its no-data
 * message when that message is visible. A folder named by the whatsapp system property is first
 * copied into the WhatsApp folder of the emulated external storage. With the property unset,
 * nothing is copied and the scan sees no WhatsApp content. Read and write storage permissions are
 * granted before launch so the app can reach that folder.
 */
package com.jalvino.anibytes;

import static com.jalvino.anibytes.AppTestSupport.follow;
import static com.jalvino.anibytes.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalvino.anibytes.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the app from its launcher with the folder named by -Dwhatsapp laid out as the phone's
 * WhatsApp folder, and prints what the main screen shows. Run it by name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        // The empty default means the copy below is skipped.
        String folder = System.getProperty("whatsapp", "");
        if (!folder.isEmpty()) {
            Path from = new File(folder).toPath();
            Path to = new File(Environment.getExternalStorageDirectory(), "WhatsApp").toPath();
            // Files.walk yields the root first and each directory before its contents, so every
            // target directory exists before files are copied into it. The try-with-resources
            // closes the directory handles the walk keeps open.
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    // Copying a directory creates an empty one at the target; its contents follow
                    // as the walk reaches them. COPY_ATTRIBUTES keeps the source times on each
                    // copy.
                    Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is awaited until it finishes, and only then followed to the screen it opened.
        waitUntil(splash::isFinishing);
        View main = follow(splash).getWindow().getDecorView();
        // As in the other tests, progress turning GONE marks the end of the scan, so the printed
        // values are final.
        waitUntil(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        TextView noData = main.findViewById(R.id.no_data_text);
        System.out.println("media_size: " + ((TextView) main.findViewById(R.id.media_size)).getText());
        if (noData.getVisibility() == View.VISIBLE) {
            System.out.println(noData.getText());
        }
    }
}
