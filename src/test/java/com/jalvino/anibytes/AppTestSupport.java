package com.jalvino.anibytes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.anibytes.Activity.CleanerWAActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Lays out a phone's WhatsApp folder and drives the app's screens as a user would. */
public class AppTestSupport {

    /** Creates WhatsApp/path of that many bytes, last modified at noon that many days ago. */
    public static File lay(String path, long bytes, int daysAgo) throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.add(Calendar.DATE, -daysAgo);
        return lay(path, bytes, noon);
    }

    public static File lay(String path, long bytes, Calendar modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/" + path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        assertTrue(file.setLastModified(modified.getTimeInMillis()));
        return file;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Sets the host's clock, which DateUtils reads, to the real time that Calendar reads. */
    public static void syncClock() {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
    }

    /** Starts the main screen with the storage permission granted and waits for its scan. */
    public static CleanerWAActivity startMain() throws Exception {
        syncClock();
        // FileProvider keeps the roots it read for the whole process; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CleanerWAActivity main = Robolectric.buildActivity(CleanerWAActivity.class).setup().get();
        View progress = main.findViewById(R.id.progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return main;
    }

    /** Starts the activity that the last intent from that screen names. */
    public static AppCompatActivity follow(Activity from) {
        return buildNext(from).setup().get();
    }

    /** Builds, without starting it, the activity that the last intent from that screen names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends AppCompatActivity> buildNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends AppCompatActivity> type =
                    (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a category on the main screen and waits until its screen shows its list. */
    public static AppCompatActivity openCategory(Activity main, int buttonId) throws InterruptedException {
        main.findViewById(buttonId).performClick();
        AppCompatActivity screen = follow(main);
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return screen;
    }

    public static View fragmentView(AppCompatActivity screen) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.getView();
    }

    /** The first view of that type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row shown at that position of the list, after the list has laid out its changes. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
