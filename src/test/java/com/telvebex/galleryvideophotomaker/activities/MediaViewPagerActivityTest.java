/*
 * Robolectric tests of the full-screen viewer MediaViewPagerActivity. setUp writes a Trip folder
 * holding a.jpg, b.gif and c.mp4, and an Other folder holding o.jpg, then serves them. open loads
 * one album's media through CPHelper, sorts it by name and puts it in MyApp's shared media list,
 * where the viewer reads it. It then builds the viewer with a start position, isAlbum false and an
 * album encoded by Gson. The tests click the viewer's buttons by id, settling after each click.
 * They then check the files on disk, dialogs, toasts, started intents, the pager and the shared
 * list, which the viewer edits in place.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.martin.ads.omoshiroilib.ui.EditActivity;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.dialogs.PaletteBottomDialogFragment;
import com.telvebex.galleryvideophotomaker.fragments.GifFragment;
import com.telvebex.galleryvideophotomaker.fragments.SingleMediaFragment;
import com.telvebex.galleryvideophotomaker.fragments.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen viewer, opened as the timeline opens it, over media the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewPagerActivityTest {

    /**
     * A fixed modification time for a.jpg, so the date in the details dialog can be computed in
     * the test.
     */
    private static final long MAY_14_2023_NOON = 1684065600000L;

    private Application app;
    private File trip, jpg, gif;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        trip = TestMedia.folder("Trip");
        jpg = TestMedia.jpeg(trip, "a.jpg", Color.RED, MAY_14_2023_NOON);
        // A small GIF written byte for byte, so the pager gives it a GifFragment.
        gif = write(new File(trip, "b.gif"), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) 0xff, 0, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        // The video is 64 zero bytes; only its .mp4 name makes it a video.
        write(new File(trip, "c.mp4"), new byte[64]);
        // A second folder to copy and move into, and a second source for the hide tests.
        TestMedia.jpeg(TestMedia.folder("Other"), "o.jpg");
        TestMedia.serve();
    }

    /**
     * try-with-resources closes the stream even if the write fails.
     */
    private static File write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Hands the folder's media (by name) to the viewer and opens it as the timeline or an album grid does. */
    private MediaViewPagerActivity open(File folder, Album album, int position) {
        return open(new Album(folder.getPath(), folder.getName()), album, position);
    }

    /** Hands the media of one album (by name) to the viewer, opened with another album as its own. */
    private MediaViewPagerActivity open(Album media, Album album, int position) {
        // blockingGet waits for CPHelper's asynchronous list; the copy is an ArrayList that can be
        // sorted and later edited by the viewer.
        List<Media> items = new ArrayList<>(CPHelper.getMedia(app, media).toList().blockingGet());
        // Sorting by name pins the positions: in Trip, a.jpg is 0, b.gif is 1 and c.mp4 is 2.
        items.sort(Comparator.comparing(Media::getName));
        // The viewer takes its items from this shared list rather than from the intent, which is
        // why tests can check the list after deletes, moves and filters.
        MyApp.getInstance().setMediaItems(items);
        Intent intent = new Intent(app, MediaViewPagerActivity.class).putExtra("position", position)
                .putExtra("isAlbum", false).putExtra("album", new Gson().toJson(album));
        MediaViewPagerActivity activity = Robolectric.buildActivity(MediaViewPagerActivity.class, intent).setup().get();
        TestMedia.settle();
        return activity;
    }

    private MediaViewPagerActivity openTrip() {
        return open(trip, Album.getAllMediaAlbum(), 0);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, so that posts delayed up to that long
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment page(MediaViewPagerActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // false jumps straight to the page with no scroll animation; the settle lets the title and
        // buttons follow the new page.
        pager.setCurrentItem(position, false);
        TestMedia.settle();
        // For a pager whose pages are fragments, instantiateItem on a position already shown
        // returns that page's existing fragment.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static String title(Activity activity) {
        return String.valueOf(((MediaViewPagerActivity) activity).getSupportActionBar().getTitle());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestMedia.settle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestMedia.settle();
    }

    /** The chooser's target intent of the next started activity. */
    private static Intent chosen(Activity activity) {
        // Share, open with and use as all go out wrapped in a chooser; the real request is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // ---- 1. open and swipe

    @Test
    public void opensAtThePositionGivenAndSwipesEachTypeIntoItsFragment() {
        MediaViewPagerActivity activity = open(trip, Album.getAllMediaAlbum(), 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // Position 1 is shown as "2 of 3": the title counts from one over the three Trip items.
        assertEquals("2 of 3", title(activity));
        assertTrue(page(activity, 1) instanceof GifFragment);
        Fragment video = page(activity, 2);
        assertTrue(video instanceof VideoFragment);
        assertEquals("3 of 3", title(activity));
        // The video page does not play the file itself; its play button hands the file to another
        // app with a view intent.
        video.getView().findViewById(R.id.ivPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        page(activity, 1);
        assertTrue(page(activity, 0) instanceof SingleMediaFragment);
        assertEquals("1 of 3", title(activity));
    }

    // ---- 2. favourite, share, open with, use as, print

    @Test
    public void favouriteAndUnfavouriteFollowThePageShown() {
        MediaViewPagerActivity activity = openTrip();
        // Trace: favouriting a.jpg gives [a.jpg]; on page 1, b.gif makes two; back on page 0 the
        // same button removes a.jpg, leaving b.gif alone.
        click(activity, R.id.fabFavorite);
        assertEquals(jpg.getAbsolutePath(), favourites().get(0).getPath());
        page(activity, 1);
        click(activity, R.id.fabFavorite);
        assertEquals(2, favourites().size());
        page(activity, 0);
        click(activity, R.id.fabFavorite);
        assertEquals(gif.getAbsolutePath(), favourites().get(0).getPath());
        assertEquals(1, favourites().size());
    }

    /** This test's favourites (the database outlives a test; earlier tests' files are elsewhere). */
    private List<Media> favourites() {
        List<Media> favourites = HandlingAlbums.getInstance(app).getFavoriteMedia();
        favourites.removeIf(media -> !media.getPath().startsWith(trip.getPath()));
        return favourites;
    }

    @Test
    public void shareOpenWithAndUseAsSendTheFileToAChooser() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.fabshare);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream Uri ends in the file's name.
        assertEquals(jpg.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        click(activity, R.id.tvBtnOpenWith);
        Intent view = chosen(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(jpg.getName(), view.getData().getLastPathSegment());

        click(activity, R.id.tvBtnUseAs);
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
    }

    @Test
    public void printHandsTheImageToThePrintFramework() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.tvBtnPrint);
        // Printing shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // No print service here: PrintManager.print logs that and returns.
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    // ---- 3. delete, rename, copy, move, hide

    @Test
    public void deleteAsksFirstThenRemovesTheFile() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.fabdelete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No leaves the file in place; only Yes deletes it.
        click(dialog, R.id.btnNo);
        assertTrue(jpg.exists());

        click(activity, R.id.fabdelete);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
        assertFalse(jpg.exists());
        // The pager drops to two items and stays on the first; RESULT_OK is set for the caller.
        assertEquals("1 of 2", title(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteAlsoTakesTheMediaOutOfTheListTheCallerShows() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.fabdelete);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
        // The shared list shrinks from 3 to 2, without a.jpg.
        assertEquals(2, MyApp.getInstance().getMediaItems().size());
        assertFalse(MyApp.getInstance().getMediaItems().contains(Media.fromFile(jpg)));
    }

    @Test
    public void settingsOptionOpensTheSettings() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.tvBtnSettings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(TransferActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("settings", settings.getStringExtra("type"));
    }

    @Test
    public void renameRefusesAnEmptyName() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.tvBtnRename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etRename);
        // The field starts with the name without its extension.
        assertEquals("a", name.getText().toString());
        name.setText("");
        click(dialog, R.id.btnOK);
        // An empty name is refused with a toast, and the dialog stays open for another try.
        assertEquals("Enter file name!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("beach");
        click(dialog, R.id.btnOK);
        // The extension is kept, so "beach" renames a.jpg to beach.jpg in the same folder.
        assertFalse(jpg.exists());
        assertTrue(new File(trip, "beach.jpg").exists());
    }

    private static AlertDialog folderPicker(MediaViewPagerActivity activity) {
        // The folder picker is a DialogFragment tagged select_album whose dialog is an
        // AlertDialog.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("select_album");
        return (AlertDialog) picker.getDialog();
    }

    private static void clickRow(ListView list, String startingWith) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by the start of their String.valueOf form; the first match is
            // clicked, with a null view and the row index for both position and id.
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(startingWith)) {
                list.performItemClick(null, i, i);
                TestMedia.settle();
                return;
            }
        }
        // No matching row fails the test at once rather than leaving the picker open.
        throw new AssertionError("no row " + startingWith);
    }

    @Test
    public void copyToAnAlbumAndMoveToAFolder() {
        MediaViewPagerActivity activity = openTrip();
        File other = new File(trip.getParentFile(), "Other");
        click(activity, R.id.tvBtnCopyTo);
        clickRow(folderPicker(activity).findViewById(R.id.lvFolders), "Other");
        // For copy, picking the row is enough; the file appears in Other and the original stays.
        assertEquals("File copied successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(other, "a.jpg").exists());
        assertTrue(jpg.exists());

        page(activity, 1);
        click(activity, R.id.tvBtnMoveTo);
        AlertDialog picker = folderPicker(activity);
        clickRow(picker.findViewById(R.id.lvFolders), "Other");
        // For move, picking the row is not enough; the dialog's positive button confirms it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertFalse(gif.exists());
        assertTrue(new File(other, "b.gif").exists());
        // The moved GIF leaves both the pager and the shared list, 3 minus 1 giving 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, MyApp.getInstance().getMediaItems().size());
    }

    @Test
    public void hideSetsUpThePinLockThenUnhideBringsItBack() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.llBtnHide);
        // With no lock set yet, hiding first shows a dialog to OK, then a security question, then
        // starts a type 0 PIN screen; the file has not moved at that point.
        click(ShadowDialog.getLatestDialog(), R.id.btnOK);
        Dialog security = ShadowDialog.getLatestDialog();
        ((EditText) security.findViewById(R.id.editanswer)).setText("Rex");
        click(security, R.id.submit);
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(0, pin.getIntExtra("type", -1));
        assertTrue(jpg.exists());

        // The PIN screen is not run; the passcode is set directly and a successful result
        // delivered, after which the hide goes ahead.
        MyApp.getInstance().lockManager.getAppLock().setPasscode("1234");
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, null);
        // A hidden file goes to a sibling folder named after its own folder with a leading dot.
        File hidden = new File(trip.getParentFile(), ".Trip/a.jpg");
        assertTrue(hidden.exists());
        assertFalse(jpg.exists());
        assertEquals(1, MyApp.getInstance().getAppLock());

        // In hidden mode a viewer opened on .Trip offers Unhide, which moves the file back and
        // closes the viewer.
        MyApp.getInstance().setHidden(true);
        Album hiddenAlbum = new Album(hidden.getParent(), ".Trip");
        MediaViewPagerActivity hiddenViewer = open(hidden.getParentFile(), hiddenAlbum, 0);
        assertEquals("Unhide", ((TextView) hiddenViewer.findViewById(R.id.tvBtnHide)).getText().toString());
        click(hiddenViewer, R.id.llBtnHide);
        assertTrue(jpg.exists());
        assertFalse(hidden.exists());
        assertTrue(hiddenViewer.isFinishing());

        // With the lock now set, the hide button moves the file straight away, with no dialogs or
        // PIN screen.
        click(openTrip(), R.id.fabhideimage);
        assertTrue(hidden.exists());
    }

    @Test
    public void eachHideFromTheTimelineGoesToItsOwnFoldersHiddenSibling() {
        // The lock is on from the start, so hiding goes straight to moving the file.
        MyApp.getInstance().setAppLock(1);
        // All media from every folder, sorted by name: a.jpg is first and o.jpg, from Other, is
        // last.
        MediaViewPagerActivity activity = open(Album.getAllMediaAlbum(), Album.getAllMediaAlbum(), 0);
        click(activity, R.id.fabhideimage);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        page(activity, pager.getAdapter().getCount() - 1);
        click(activity, R.id.fabhideimage);
        // Each file goes beside its own folder, not beside the first one hidden.
        assertTrue(new File(trip.getParentFile(), ".Trip/a.jpg").exists());
        assertTrue(new File(trip.getParentFile(), ".Other/o.jpg").exists());
    }

    @Test
    public void hideWhenOpenedWithoutAnAlbumGoesBesideTheMediasFolder() {
        MyApp.getInstance().setAppLock(1);
        // Only the shared list is set; the intent carries no album and no position.
        MyApp.getInstance().setMediaItems(new ArrayList<>(Collections.singletonList(Media.fromFile(jpg))));
        MediaViewPagerActivity activity = Robolectric.buildActivity(MediaViewPagerActivity.class,
                new Intent(app, MediaViewPagerActivity.class)).setup().get();
        TestMedia.settle();
        click(activity, R.id.fabhideimage);
        assertTrue(new File(trip.getParentFile(), ".Trip/a.jpg").exists());
        assertFalse(jpg.exists());
    }

    // ---- 4. rotate, details, palette

    @Test
    public void rotateTurnsTheImageViewOnly() {
        MediaViewPagerActivity activity = openTrip();
        SubsamplingScaleImageView image = page(activity, 0).getView().findViewById(R.id.ivImage);
        click(activity, R.id.tvBtnRotate);
        // Rotate only shows the rotate options card; the buttons on it turn the view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvOptionsRotate).getVisibility());
        click(activity, R.id.tvBtnRR90);
        // Trace: right 90 gives 90; two left 90s give 90 − 180 = −90, that is 270; 180 then gives
        // 270 + 180 = 450, that is 90. The file on disk is not touched.
        assertEquals(90, image.getOrientation());
        click(activity, R.id.tvBtnRL90);
        click(activity, R.id.tvBtnRL90);
        assertEquals(270, image.getOrientation());
        click(activity, R.id.tvBtnR180);
        assertEquals(90, image.getOrientation());
    }

    @Test
    public void detailsShowPathSizeResolutionAndDate() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.tvBtnDetails);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(jpg.getAbsolutePath(), text(dialog, R.id.tvPathValue));
        assertEquals("image/jpeg", text(dialog, R.id.tvTypeValue));
        // Computed with the activity's own formatter, so the test fixes no byte count.
        assertEquals(MediaViewPagerActivity.formatFileSize(jpg.length()), text(dialog, R.id.tvSizeValue));
        // Width by height of the JPEG that TestMedia writes.
        assertEquals("40x30", text(dialog, R.id.tvResolutionValue));
        // Formatted with the same pattern from the fixed time set in setUp, so the date needs no
        // fixed text.
        assertEquals(DateFormat.format("MMM dd, yyyy", new Date(MAY_14_2023_NOON)).toString(),
                text(dialog, R.id.tvDateValue));
    }

    @Test
    public void imagePageReleasesItsImageWithItsViewAndNeedsNoViewToBeDestroyed() {
        MediaViewPagerActivity activity = openTrip();
        Fragment page = page(activity, 0);
        SubsamplingScaleImageView image = page.getView().findViewById(R.id.ivImage);
        assertTrue(image.hasImage());
        // Detaching the page destroys its view, and the image goes with it.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        assertFalse(image.hasImage());

        // created only: the page is added but its view is never made
        ActivityController<MediaViewPagerActivity> created = Robolectric.buildActivity(MediaViewPagerActivity.class,
                new Intent(app, MediaViewPagerActivity.class)).create();
        // The activity is only created, so this page is added but never gets a view; destroying
        // the activity must still tear it down without error.
        created.get().getSupportFragmentManager().beginTransaction()
                .add(SingleMediaFragment.newInstance(Media.fromFile(jpg)), "page").commitNow();
        created.destroy();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void paletteSheetListsTheImageColours() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.tvBtnPalette);
        TestMedia.settle();
        // The palette sheet is found by its tag.
        PaletteBottomDialogFragment sheet = (PaletteBottomDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("palette");
        assertNotNull(sheet);
        // The sheet's title is the file name with its extension.
        assertEquals("a.jpg", ((TextView) sheet.getView().findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView swatches = sheet.getView().findViewById(R.id.rvPalette);
        // The red image gives at least one swatch.
        assertTrue(swatches.getAdapter().getItemCount() > 0);
    }

    // ---- 5. quick filter

    @Test
    public void quickFilterSavesTheFilteredImageAndPutsItFirst() {
        MediaViewPagerActivity activity = openTrip();
        click(activity, R.id.fabfilter);
        // The filter screen is started after a delay, so the clock is moved on three seconds
        // before the started intent is read.
        idle(3000);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), filter.getComponent().getClassName());
        // The editor gets the source image's path as its "output" extra.
        assertEquals(jpg.getAbsolutePath(), filter.getStringExtra("output"));

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, filter).setup().get();
        // The first child of the content frame is the editor's own layout root.
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // Buttons are found by their labels: the Mono filter, then Save.
        clickButton(root, "Mono");
        clickButton(root, "Save");
        Intent result = shadowOf(editor).getResultIntent();
        // The editor's result names the new filtered file by its "path" extra.
        File filtered = new File(result.getStringExtra("path"));
        assertTrue(filtered.exists());

        // Trace: the filtered file goes to the front of the shared list, 3 + 1 = 4 items; the
        // viewer then sets RESULT_OK and finishes.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, result);
        assertEquals(filtered.getAbsolutePath(), MyApp.getInstance().getMediaItems().get(0).getPath());
        assertEquals(4, MyApp.getInstance().getMediaItems().size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first over the group's children, clicking a Button whose label matches; return ends
     * only the level where the button is found.
     */
    private static void clickButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
                return;
            } else if (child instanceof ViewGroup) {
                clickButton((ViewGroup) child, text);
            }
        }
    }

    // ---- 6. edit

    @Test
    public void editOpensTheEditorOnTheImage() {
        MediaViewPagerActivity activity = openTrip();
        FloatingActionMenu menu = activity.findViewById(R.id.menu_yellow);
        // On the video page the edit button is gone and the palette option is invisible.
        page(activity, 2);
        menu.open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.fabedit).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvBtnPalette).getVisibility());
        menu.close(false);
        page(activity, 0);
        menu.open(false);
        // On an image page the edit button shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabedit).getVisibility());
        click(activity, R.id.fabedit);
        idle(3000);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals(jpg.getAbsolutePath(), edit.getStringExtra("output"));
        // Unlike the quick filter, this start carries an "isfilter" extra, set to an empty string.
        assertEquals("", edit.getStringExtra("isfilter"));

        // Even a cancelled edit makes the viewer set RESULT_OK and finish.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
