package com.telvebex.galleryvideophotomaker.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as a device would. Not a test; run it with
 * mvn -B test -Dtest=StartApp -Dmedia=FOLDER -Dshots=FOLDER
 * It starts the host as a device does (DeviceStandIn: permissions granted, public folders inside the external
 * storage, the manifest's providers created), copies the pictures and videos of FOLDER to the external storage,
 * serves them through the MediaStore stand-in, launches the manifest's launcher activity, follows each activity
 * that is started, prints each screen's activity, title and listed items, and saves a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        File media = new File(System.getProperty("media", "media"));
        File shots = new File(System.getProperty("shots", "target/screens"));
        shots.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIn.start(app);
        File album = new File(Environment.getExternalStorageDirectory(), media.getName());
        copy(media, album);
        MediaStoreProvider.register(Environment.getExternalStorageDirectory());
        StickerCatalogueServer stickers = StickerCatalogueServer.start(new File("src/main/assets/moment"),
                new File("src/main/assets/textsticker"), new File("src/main/assets/textexpression")).pointApp(app);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            report(activity, new File(shots, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        stickers.close();
    }

    /** Lets the main looper and the app's background work run for a few seconds of device time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void report(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Toolbar toolbar = find(root, Toolbar.class);
        CharSequence title = toolbar != null && toolbar.getTitle() != null ? toolbar.getTitle() : activity.getTitle();
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + " | title: " + title);
        for (View list : findAll(root, new ArrayList<>())) {
            int count = list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null
                    ? ((RecyclerView) list).getAdapter().getItemCount()
                    : list instanceof AdapterView && ((AdapterView<?>) list).getAdapter() != null
                    ? ((AdapterView<?>) list).getAdapter().getCount() : 0;
            System.out.println("  list " + activity.getResources().getResourceEntryName(list.getId()) + ": " + count + " items");
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(((ViewGroup) list).getChildAt(i), texts);
                System.out.println("    - " + (texts.isEmpty() ? "(picture)" : String.join(" | ", texts)));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog: " + String.join(" | ", texts));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<View> findAll(View view, List<View> lists) {
        if ((view instanceof RecyclerView || view instanceof AdapterView) && view.isShown() && view.getId() != View.NO_ID) {
            lists.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), lists);
            }
        }
        return lists;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
