package com.telvebex.galleryvideophotomaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.host.DeviceStandIn;
import com.telvebex.galleryvideophotomaker.host.MediaStoreProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test media: pictures written to the emulated external storage and served by the MediaStore stand-in. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A folder (album) under the external storage root. */
    public static File folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder;
    }

    /** A small JPEG of one colour, last modified at the given time (ms). */
    public static File jpeg(File folder, String name, int color, long modified) throws IOException {
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    public static File jpeg(File folder, String name) throws IOException {
        return jpeg(folder, name, Color.RED, System.currentTimeMillis());
    }

    /**
     * Starts the app's host as a device does (DeviceStandIn) and serves the external storage through the MediaStore
     * stand-in, with the app's database helper made anew for this test's application.
     */
    public static MediaStoreProvider serve() {
        DeviceStandIn.start(RuntimeEnvironment.getApplication());
        restartDatabase();
        return MediaStoreProvider.register();
    }

    /** A new start of the app's database helper: the singleton is made again and opens the stored file. */
    public static HandlingAlbums restartDatabase() {
        try {
            Field instance = HandlingAlbums.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((HandlingAlbums) instance.get(null)).close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return HandlingAlbums.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets background work (RxJava io threads) finish and the main looper run what it posted. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The tappable part of Home's drawer row of that title. */
    public static View drawerRow(Activity home, String title) {
        ListView rows = home.findViewById(R.id.lst_menu_items);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row.findViewById(R.id.llmenu);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Measures and lays the view out at that size, so a list makes every row that fits. */
    public static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
