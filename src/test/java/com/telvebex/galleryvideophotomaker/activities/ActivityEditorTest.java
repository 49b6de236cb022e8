/*
 * Robolectric tests of ActivityEditor driven through its views. Each test opens the editor on the
 * 320x240 red-and-blue JPEG written in setUp, taps or drags its controls, and checks the result by
 * rendering the StickerView or reading the background picture's pixels with colour predicates.
 * Native graphics mode makes the drawn pixels real, so pixel counts, bounding boxes and mirror
 * comparisons work. Crop and gallery-pick flows run the activity the editor requested and feed its
 * result back. Sticker downloads go through a local catalogue server, and saves are checked on
 * disk and in MyApp's media list.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.Adapter.StickerAdapter;
import com.telvebex.galleryvideophotomaker.Constant;
import com.telvebex.galleryvideophotomaker.ImgFilter.GeneralUtils;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.dialogs.loadpopup;
import com.telvebex.galleryvideophotomaker.host.MediaStoreProvider;
import com.telvebex.galleryvideophotomaker.host.StickerCatalogueServer;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker1;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor, opened on a picture as the viewer opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityEditorTest {

    /**
     * Loose colour ranges with a minimum alpha, so JPEG noise and antialiased edges still match: a
     * decoded red of (250, 12, 6) passes RED, while a faint edge pixel of alpha 30 passes none of
     * them.
     */
    private static final IntPredicate RED = p -> Color.alpha(p) > 40 && Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80;
    private static final IntPredicate GREEN = p -> Color.alpha(p) > 40 && Color.green(p) > 150 && Color.red(p) < 100 && Color.blue(p) < 100;
    private static final IntPredicate BLUE = p -> Color.alpha(p) > 40 && Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60;
    private static final IntPredicate YELLOW = p -> Color.alpha(p) > 40 && Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 100;
    /**
     * WHITE needs alpha above 128, so only solid text pixels count when locating or comparing
     * glyphs.
     */
    private static final IntPredicate WHITE = p -> Color.alpha(p) > 128 && Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200;

    private Application app;
    private MediaStoreProvider mediaStore;
    private File folder;
    private File original;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Kept so a test can scan a new file into the media store and get its Uri.
        mediaStore = TestMedia.serve();
        // The splash screen reads the font list before any editor opens.
        loadpopup.getInstance().getfont(Robolectric.buildActivity(Activity.class).get());
        // The sticker catalogue list is static; clearing it keeps one test's catalogue out of the
        // next.
        Constant.emojilist.clear();
        folder = TestMedia.folder("Pictures");
        // 320x240: left half red, right half blue.
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(160, 0, 320, 240, blue);
        original = new File(folder, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(original)) {
            // Quality 95 keeps the halves close to pure red and blue, so RED holds at (40, 120) in
            // the left half.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** As MediaViewPagerActivity.editMediaWith opens it. */
    private ActivityEditor open() {
        // setup runs create, start and resume; settle then lets background work finish and its
        // posted results run.
        ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class, intent()).setup().get();
        TestMedia.settle();
        return editor;
    }

    private Intent intent() {
        // The two extras the viewer passes: the picture path and an empty isfilter.
        return new Intent(app, ActivityEditor.class)
                .putExtra("output", original.getAbsolutePath())
                .putExtra("isfilter", "");
    }

    /** A catalogue category folder holding the asset sticker moment1.png. */
    private File momentCategory() throws IOException {
        File category = new File(app.getCacheDir(), "Moment");
        category.mkdirs();
        try (InputStream in = app.getAssets().open("moment/moment1.png")) {
            // Files.copy without REPLACE_EXISTING fails when moment1.png is already there, so a
            // second call in one test works only after the file was deleted.
            Files.copy(in, new File(category, "moment1.png").toPath());
        }
        return category;
    }

    @Test
    public void textStickerTakesEachStyle() {
        ActivityEditor editor = open();
        StickerView stickers = editor.stickerView;
        // Opening the text row adds a TextSticker1 and makes it the current sticker.
        click(editor.lltexteditor);
        TextSticker1 text = (TextSticker1) stickers.getCurrentSticker();
        // A double tap on it opens the text row and the edit card, whose field then types into it.
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        // Event times 1000 and 1150 put the two taps close enough together to count as one double
        // tap.
        tap(stickers, 1000, x, y);
        tap(stickers, 1150, x, y);
        idle();
        assertEquals(View.VISIBLE, editor.txtscrollView.getVisibility());
        assertEquals("Hello !", text.getText());
        editor.edttext.setText("Hi there");
        assertEquals("Hi there", text.getText());

        // Positions in the colour strip; the pixel checks after each pick are what tie 24, 23, 25
        // and 22 to red, green, yellow and blue.
        pickColour(editor, editor.llTextColor, 24);
        assertTrue(count(shot(stickers), RED) > 0);
        editor.seekBarColorPicker.setProgress(50);
        // With the opacity bar at 50, no pixel of the rendered stickers may exceed alpha 140.
        assertTrue("half opaque", maxAlpha(shot(stickers)) < 140);
        pickColour(editor, editor.llTextshadow, 23);
        assertTrue(count(shot(stickers), GREEN) > 0);
        pickColour(editor, editor.llborder, 25);
        // The yellow outline is counted before and after the border bar moves to 45; a wider
        // outline must cover more pixels.
        int outline = count(shot(stickers), YELLOW);
        editor.borderSeekbar.setProgress(45);
        assertTrue(outline > 0 && count(shot(stickers), YELLOW) > outline);
        pickColour(editor, editor.llTextbackground, 22);
        assertTrue(count(shot(stickers), BLUE) > 0);

        int width = text.getWidth();
        click(editor.llTextstyle);
        // Choosing the first font must change the sticker's measured width.
        clickItem(editor.RvFontlist, 0, R.id.app_name);
        assertNotEquals(width, text.getWidth());
        int height = text.getHeight();
        editor.seekbartextsize.setProgress(40);
        assertTrue(text.getHeight() > height);
        width = text.getWidth();
        editor.seekbartextspace.setProgress(50);
        assertTrue(text.getWidth() > width);
    }

    @Test
    public void thumbnailFilterChangesThePixels() {
        ActivityEditor editor = open();
        click(editor.llsticker);
        // Thumbnail 1 must turn the red left half grey: all three channels within 12 of each other
        // at (40, 120).
        clickItem(editor.Rvthumbnails, 1, R.id.thumbnail);
        int grey = picture(editor).getPixel(40, 120);
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 12 && Math.abs(Color.green(grey) - Color.blue(grey)) < 12);
        // Thumbnail 0 gives back the unfiltered picture.
        clickItem(editor.Rvthumbnails, 0, R.id.thumbnail);
        assertTrue(RED.test(picture(editor).getPixel(40, 120)));
    }

    @Test
    public void cropReplacesThePicture() {
        ActivityEditor editor = open();
        click(editor.llcrop);
        crop(editor, true);
        // realTime lets the editor's delayed work on the crop result run.
        realTime(1500);
        Bitmap picture = picture(editor);
        // Starting from 320 px wide, a width under 200 shows the crop took effect, and red near
        // its right edge shows the left half was kept.
        assertTrue(picture.getWidth() < 200);
        assertTrue(RED.test(picture.getPixel(picture.getWidth() - 3, picture.getHeight() / 2)));
    }

    @Test
    public void galleryPhotoBecomesShapedSticker() throws IOException {
        ActivityEditor editor = open();
        // scan adds the new green JPEG to the media store and returns the Uri that the pick result
        // carries.
        Uri photo = mediaStore.scan(TestMedia.jpeg(folder, "green.jpg", Color.GREEN, System.currentTimeMillis()));
        click(editor.llbackground);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered as a gallery would answer it, with the photo's Uri as data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        crop(editor, false);
        realTime(2000);
        assertTrue(editor.stickerView.getCurrentSticker() instanceof DrawableSticker);
        // The photo is clipped to the round shape: green inside, nothing at the corners of its frame.
        Bitmap shot = shot(editor.stickerView);
        int[] box = box(shot, GREEN);
        assertTrue(box[2] - box[0] > 40);
        // The top-left corner of the green box is transparent, which an unclipped square photo
        // would not be.
        assertEquals(0, Color.alpha(shot.getPixel(box[0], box[1])));
        assertEquals(View.GONE, editor.lotti.getVisibility());
    }

    @Test
    public void catalogueStickerIsDownloadedAndAdded() throws IOException {
        // The server serves the category folder and the app is pointed at it; try-with-resources
        // closes it when the block ends.
        try (StickerCatalogueServer server = StickerCatalogueServer.start(momentCategory()).pointApp(app)) {
            ActivityEditor editor = open();
            click(editor.llemoji);
            // The first tab must read Moment, the name of the category folder being served.
            assertEquals("Moment", editor.tabLayout.getTabAt(0).getText().toString());
            // The sticker grid lives inside the view pager's current page.
            clickItem((RecyclerView) editor.viewPager.findViewById(R.id.Rvthumbnails), 0, R.id.imgShape);
            realTime(3000);
            assertTrue(editor.stickerView.getCurrentSticker() instanceof DrawableSticker);
            assertEquals(96, editor.stickerView.getCurrentSticker().getWidth());
        }
    }

    @Test
    public void stickerMovesZoomsFlipsAndIsDeleted() {
        ActivityEditor editor = open();
        StickerView stickers = editor.stickerView;
        click(editor.lltexteditor);
        // A blue ground shows the sticker's whole frame.
        pickColour(editor, editor.llTextbackground, 22);
        // Bounding box of the blue ground, as left, top, right, bottom.
        int[] box = box(shot(stickers), BLUE);
        // Drags from the box centre by (30, 20); the box must move by the same amount, within one
        // pixel.
        drag(stickers, 1000, (box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f, 30, 20);
        int[] moved = box(shot(stickers), BLUE);
        assertEquals(box[0] + 30, moved[0], 1);
        assertEquals(box[1] + 20, moved[1], 1);
        // The zoom icon sits on the right-bottom corner; pull it out along the diagonal.
        drag(stickers, 2000, moved[2], moved[3], (moved[2] - moved[0]) / 4f, (moved[3] - moved[1]) / 4f);
        int[] zoomed = box(shot(stickers), BLUE);
        // Pulling the corner out by a quarter of the box size must widen the sticker by more than
        // 30 percent.
        assertTrue(zoomed[2] - zoomed[0] > (moved[2] - moved[0]) * 1.3);
        Bitmap before = shot(stickers);
        // A tap on the right-top corner flips the sticker.
        tap(stickers, 3000, zoomed[2], zoomed[1]);
        Bitmap after = shot(stickers);
        // Mirrored, the column profiles must match at least twice as well as unmirrored; for
        // example, 40 against 100 passes.
        assertTrue("mirrored", columns(before, after, zoomed, true) * 2 < columns(before, after, zoomed, false));
        // Flipped, the sticker's left-top corner, with the delete icon, shows on the right.
        tap(stickers, 4000, zoomed[2], zoomed[1]);
        assertNull(stickers.getCurrentSticker());
        assertEquals(0, count(shot(stickers), BLUE));
    }

    @Test
    public void saveWritesNewJpegBesideTheOriginalAndHandsItBack() {
        ActivityEditor editor = open();
        click(editor.lltexteditor);
        // imgdone asks for confirmation before saving.
        click(editor.imgdone);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to save this image ?", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        // Exactly one new capture_*.jpg must appear in the picture's folder.
        File[] saved = folder.listFiles((dir, name) -> name.startsWith("capture_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved JPEG has cardScreen's width, so it is a render of the edit card.
        assertEquals(editor.cardScreen.getWidth(), jpeg.getWidth());
        assertTrue("the text sticker is in it", count(jpeg, WHITE) > 0);
        // The original stays; the editor finishes with RESULT_OK, and the new file heads MyApp's
        // media list.
        assertTrue(original.exists());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(saved[0].getAbsolutePath(), MyApp.getInstance().getMediaItems().get(0).getPath());
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() {
        ActivityEditor editor = open();
        click(editor.llemoji);
        // The first back only hides the open sticker panel and shows no dialog.
        editor.onBackPressed();
        idle();
        assertEquals(View.GONE, editor.Llsticker.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        editor.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave this page ?", message(dialog));
        // Declining keeps the editor open; a third back asks again, and accepting finishes the
        // editor.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        idle();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedStickerDownloadClosesThePopupAndAddsNothing() throws IOException {
        File category = momentCategory();
        File sticker = new File(category, "moment1.png");
        try (StickerCatalogueServer server = StickerCatalogueServer.start(category).pointApp(app)) {
            ActivityEditor editor = open();
            click(editor.llemoji);
            RecyclerView grid = (RecyclerView) editor.viewPager.findViewById(R.id.Rvthumbnails);
            // The catalogue lists it, but the server no longer has it.
            assertTrue(sticker.delete());
            clickItem(grid, 0, R.id.imgShape);
            realTime(3000);
            // The failure must close the popup, add no sticker and show the error toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(editor.stickerView.getCurrentSticker());
            assertEquals("Error downloading sticker!", ShadowToast.getTextOfLatestToast());
            // After one download has worked, a failed one adds no copy of its picture.
            momentCategory();
            click(editor.llemoji);
            clickItem(grid, 0, R.id.imgShape);
            realTime(3000);
            Sticker first = editor.stickerView.getCurrentSticker();
            assertTrue(first instanceof DrawableSticker);
            assertTrue(sticker.delete());
            click(editor.llemoji);
            clickItem(grid, 0, R.id.imgShape);
            realTime(3000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The failed download leaves the earlier sticker current, the same object, with
            // nothing new added.
            assertSame(first, editor.stickerView.getCurrentSticker());
        }
    }

    @Test
    public void stickerPageComesBackInANewProcess() throws IOException {
        try (StickerCatalogueServer server = StickerCatalogueServer.start(momentCategory()).pointApp(app)) {
            ActivityController<ActivityEditor> before = Robolectric.buildActivity(ActivityEditor.class, intent()).setup();
            TestMedia.settle();
            click(before.get().llemoji);
            Bundle state = new Bundle();
            // Saves instance state and destroys the first editor while its sticker page is open.
            before.pause().saveInstanceState(state).stop().destroy();
            // A new process starts with no catalogue, and fetches it again while the saved page is restored.
            Constant.emojilist.clear();
            // The new editor is built from the saved bundle; its restored page must list the one
            // sticker once the catalogue is fetched again.
            ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class, intent()).setup(state).get();
            TestMedia.settle();
            RecyclerView grid = (RecyclerView) editor.viewPager.findViewById(R.id.Rvthumbnails);
            assertEquals(1, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void alignButtonTurnsTheTextRightLeftAndBackToCentre() {
        ActivityEditor editor = open();
        click(editor.lltexteditor);
        TextSticker1 text = (TextSticker1) editor.stickerView.getCurrentSticker();
        // A short first line over a long second one makes each alignment move the first line's
        // left edge.
        text.setText("i\nWWWWWWWW");
        text.resizeText();
        int centre = firstLineLeft(editor.stickerView);
        // Each press moves the alignment one step: from centre to right, then to left, then back
        // to centre.
        click(editor.llTextalign);
        int right = firstLineLeft(editor.stickerView);
        click(editor.llTextalign);
        int left = firstLineLeft(editor.stickerView);
        click(editor.llTextalign);
        assertTrue(left < centre && centre < right);
        assertEquals(centre, firstLineLeft(editor.stickerView));
    }

    @Test
    public void failedSaveStaysOnTheEditorAndSaysSo() {
        ActivityEditor editor = open();
        // The picture's folder is gone by the time the edit is saved beside it.
        assertTrue(original.delete() && folder.delete());
        click(editor.imgdone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertFalse(editor.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Error saving image!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerGridOfResourceIdsShowsEach() {
        ActivityEditor editor = open();
        RecyclerView list = new RecyclerView(editor);
        list.setLayoutManager(new GridLayoutManager(editor, 3));
        // A StickerAdapter over two resource ids, laid out at 600x600 in a 3-column grid, must
        // create two item views.
        list.setAdapter(new StickerAdapter(editor, new int[]{R.drawable.placeholder, R.drawable.placeholder}));
        TestMedia.layOut(list, 600, 600);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void roundThumbnailOfAPortraitIsACircle() {
        Bitmap portrait = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.RED);
        Bitmap round = GeneralUtils.generateCircularBitmap(portrait);
        assertTrue(RED.test(round.getPixel(50, 100)));
        // The 100x200 portrait gives a round image whose centre (50, 100) is red, while (50, 40),
        // 60 px above that centre, is transparent.
        assertEquals(0, Color.alpha(round.getPixel(50, 40)));
    }

    // ---- helpers

    private static void idle() {
        // Runs everything the main looper has due within one second of device time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets device time pass as fast as real time, for work that a delay waits on. */
    private static void realTime(int ms) {
        // Alternates 50 ms of real sleep with 50 ms of looper time, so background threads can
        // finish and their posted results run; realTime(1500) is 30 rounds.
        for (int t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void clickItem(RecyclerView list, int position, int id) {
        // Scrolling and then idling gets the item laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    /** Opens a colour tab of the text row and taps a colour of the strip. */
    private static void pickColour(ActivityEditor editor, View tab, int colour) {
        click(tab);
        // cardfont is the tappable view in each colour strip item.
        clickItem(editor.Rvcolorlist, colour, R.id.cardfont);
    }

    /** Runs the crop screen the editor opened (narrowed to the left half, or not) and hands its result back. */
    private static void crop(ActivityEditor editor, boolean leftHalf) {
        // Takes the crop request the editor started and runs UCropActivity on it.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        View frame = root.getChildAt(0);
        if (leftHalf) {
            // The 320x240 image is fitted into the frame and centred. With a 640x600 frame the
            // scale is 2 and the image's bottom-right corner is at (639, 539), so dragging that
            // corner 320 px left keeps the left half.
            float scale = Math.min(frame.getWidth() / 320f, frame.getHeight() / 240f);
            float right = (frame.getWidth() + 320 * scale) / 2f - 1, bottom = (frame.getHeight() + 240 * scale) / 2f - 1;
            drag(frame, 500, right, bottom, -160 * scale, 0);
        }
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled once dispatched, as MotionEvent.obtain expects.
        event.recycle();
    }

    private static void tap(View view, long time, float x, float y) {
        touch(view, time, MotionEvent.ACTION_DOWN, x, y);
        touch(view, time + 50, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View view, long time, float x, float y, float dx, float dy) {
        // Down, two moves at half and full offset, then up, each 50 ms apart, so the view sees a
        // real drag.
        touch(view, time, MotionEvent.ACTION_DOWN, x, y);
        touch(view, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, time + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, time + 150, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static Bitmap picture(ActivityEditor editor) {
        // The picture the editor shows, read from imgBg's bitmap.
        return ((BitmapDrawable) editor.imgBg.getDrawable()).getBitmap();
    }

    /** The stickers as the saved picture shows them: locked, without frame and icons. */
    private static Bitmap shot(StickerView view) {
        view.setLocked(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Unlocked again so later touches still reach the sticker.
        view.setLocked(false);
        return bitmap;
    }

    /** Where the white pixels of the upper half of the text begin. */
    private static int firstLineLeft(StickerView view) {
        Bitmap shot = shot(view);
        int[] box = box(shot, WHITE);
        // Crops to the top half of the white box and finds its leftmost white pixel: a box from y
        // 100 to 180 keeps rows 100 to 139.
        return box(Bitmap.createBitmap(shot, 0, box[1], shot.getWidth(), (box[3] - box[1]) / 2), WHITE)[0];
    }

    private static int count(Bitmap bitmap, IntPredicate test) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += test.test(bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    private static int maxAlpha(Bitmap bitmap) {
        int max = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                max = Math.max(max, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
        return max;
    }

    /** left, top, right, bottom of the pixels that pass. */
    private static int[] box(Bitmap bitmap, IntPredicate test) {
        // Starts inverted; if no pixel passes, the result stays {MAX_VALUE, MAX_VALUE, -1, -1}.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (test.test(bitmap.getPixel(x, y))) {
                    box = new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    /** How far the white columns inside the box differ, b read mirrored or not, at the best of a 1-pixel shift. */
    private static int columns(Bitmap a, Bitmap b, int[] box, boolean mirrored) {
        int best = Integer.MAX_VALUE;
        for (int shift = -1; shift <= 1; shift++) {
            int diff = 0;
            // Compares each column strictly inside the box with b's column at x, or at box[0] +
            // box[2] - x when mirrored, shifted by -1 to 1, and keeps the smallest total. With a
            // box from 10 to 50, x = 11 mirrored at shift -1 reads column 48.
            for (int x = box[0] + 1; x < box[2]; x++) {
                int bx = (mirrored ? box[0] + box[2] - x : x) + shift;
                diff += Math.abs(whites(a, x, box) - whites(b, bx, box));
            }
            best = Math.min(best, diff);
        }
        return best;
    }

    private static int whites(Bitmap bitmap, int x, int[] box) {
        int n = 0;
        // Counts rows from the top to the bottom of the box, both ends included.
        for (int y = box[1]; y <= box[3]; y++) {
            n += WHITE.test(bitmap.getPixel(x, y)) ? 1 : 0;
        }
        return n;
    }

    private static String message(AlertDialog dialog) {
        // The AlertDialog's body text lives in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
