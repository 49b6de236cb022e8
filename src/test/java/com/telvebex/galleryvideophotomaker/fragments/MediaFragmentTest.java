/*
 * Tests the media grid, MediaFragment, both as TransferActivity shows it for an album ("media"
 * type) or a day group ("viewAll" type) and as Home shows it through drawer rows. setUp writes
 * five files into Trip with chosen modification times: two JPEGs today, a GIF and an MP4 written
 * byte by byte, and a JPEG 800 days old, so the grid splits into "Today" and "Old Media" groups.
 * Helpers open the activities, lay out tiles and read the fragment's private timelineItems by
 * reflection, so assertions see headers and names in list order. The tests cover tab filters,
 * per-album sorting, selection actions, hiding and unhiding, regrouping, renaming and the cover,
 * the viewer, and Home's All Media and Favourites.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.MediaViewPagerActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.timeline.GroupingMode;
import com.telvebex.galleryvideophotomaker.timeline.TimelineHeaderModel;
import com.telvebex.galleryvideophotomaker.timeline.TimelineItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media grid (MediaFragment) hosted by TransferActivity for an album, and by HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {

    private File trip;
    private long today;

    @Before
    public void setUp() throws IOException {
        // Noon is used so that offsets of a few seconds, down to today-16000 ms for the Camera
        // photos, all stay on today's date.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        today = noon.getTimeInMillis();
        trip = TestMedia.folder("Trip");
        TestMedia.jpeg(trip, "b2.jpg", Color.RED, today);
        TestMedia.jpeg(trip, "a10.jpg", Color.BLUE, today - 1000);
        write(new File(trip, "anim.gif"), today - 2000, 0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80, 0, 0,
                0, 0, 0, 0xff, 0xff, 0xff, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b);
        write(new File(trip, "clip.mp4"), today - 3000, 0, 0, 0, 0x18, 'f', 't', 'y', 'p');
        // The final multiplication by 1000L makes the arithmetic long. 800 days is 69,120,000,000
        // ms, far beyond the int limit.
        TestMedia.jpeg(trip, "old.jpg", Color.GREEN, today - 800 * 24 * 3600 * 1000L);
        // Runs after every file exists, so all five are indexed.
        TestMedia.serve();
    }

    @Test
    public void albumGridGroupsByDateFiltersByTabAndSortsPerAlbum() {
        TransferActivity activity = openAlbum();
        MediaFragment fragment = fragment(activity);
        // Within a group, newest comes first: b2 (today), a10 (-1 s), anim.gif (-2 s), clip.mp4
        // (-3 s).
        assertEquals(Arrays.asList("Today", "b2.jpg", "a10.jpg", "anim.gif", "clip.mp4", "Old Media", "old.jpg"),
                grid(fragment));

        tab(activity, R.id.llBtnImage);
        // The Image tab includes the GIF. Video shows only the MP4, and GIF shows only anim.gif.
        // Inside an album, the Location tab is hidden.
        assertEquals(Arrays.asList("Today", "b2.jpg", "a10.jpg", "anim.gif", "Old Media", "old.jpg"), grid(fragment));
        tab(activity, R.id.llBtnVideo);
        assertEquals(Arrays.asList("Today", "clip.mp4"), grid(fragment));
        tab(activity, R.id.llBtnGif);
        assertEquals(Arrays.asList("Today", "anim.gif"), grid(fragment));
        assertEquals(View.GONE, activity.findViewById(R.id.llBtnLocation).getVisibility());
        tab(activity, R.id.llBtnAll);

        ((RadioGroup) activity.findViewById(R.id.rgSortAlbum)).check(R.id.rbSortAsName);
        TestMedia.settle();
        assertEquals(Arrays.asList("Today", "clip.mp4", "b2.jpg", "anim.gif", "a10.jpg", "Old Media", "old.jpg"),
                grid(fragment));
        // Flipping the order makes names ascend, and it also reverses the groups, so "Old Media"
        // comes first.
        activity.findViewById(R.id.cbOrder).performClick();
        TestMedia.settle();
        assertEquals(Arrays.asList("Old Media", "old.jpg", "Today", "a10.jpg", "anim.gif", "b2.jpg", "clip.mp4"),
                grid(fragment));

        // the choice is the album's: opened again, the album keeps it
        MediaFragment again = fragment(openAlbum());
        assertEquals(Arrays.asList("Old Media", "old.jpg", "Today", "a10.jpg", "anim.gif", "b2.jpg", "clip.mp4"),
                grid(again));
    }

    @Test
    public void selectedMediaAreSharedCopiedDeletedAfterConfirmingAndMoved() throws IOException {
        File holiday = TestMedia.folder("Holiday");
        TestMedia.jpeg(holiday, "sea.jpg");
        TestMedia.serve();
        TransferActivity activity = openAlbum();
        MediaFragment fragment = fragment(activity);

        activity.findViewById(R.id.tvBtnSelectAll).performClick();
        // Select All counts the 5 media only, not the headers. A second tap clears the selection.
        assertEquals(5, fragment.getSelected().size());
        activity.findViewById(R.id.tvBtnSelectAll).performClick();
        assertTrue(fragment.getSelected().isEmpty());

        // Position 0 is the "Today" header, so positions 1 and 2 are b2.jpg and a10.jpg, and the
        // title reads "2/5".
        tile(fragment, 1).performLongClick();
        tile(fragment, 2).performClick();
        assertEquals("2/5", activity.getSupportActionBar().getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.sharePhotos1);
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.findViewById(R.id.tvBtnCopyTo).performClick();
        TestMedia.settle();
        pickFolder("Holiday");
        assertTrue(new File(holiday, "b2.jpg").exists() && new File(holiday, "a10.jpg").exists());
        // Copying leaves the originals in place and ends the selection.
        assertTrue(new File(trip, "b2.jpg").exists() && fragment.getSelected().isEmpty());

        // Position 4 is clip.mp4: after the header come b2, a10 and anim.
        tile(fragment, 4).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.delete1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(new File(trip, "clip.mp4").exists());
        shadowOf(activity).clickMenuItem(R.id.delete1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestMedia.settle();
        assertFalse(new File(trip, "clip.mp4").exists());
        assertEquals("Successfully Deleted!", ShadowToast.getTextOfLatestToast());
        assertFalse(grid(fragment).contains("clip.mp4"));

        // With clip.mp4 gone, position 5 is old.jpg: Today, b2, a10, anim, Old Media, old.jpg.
        tile(fragment, 5).performLongClick();
        activity.findViewById(R.id.tvBtnMoveTo).performClick();
        TestMedia.settle();
        pickFolder("Holiday");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertTrue(new File(holiday, "old.jpg").exists());
        assertFalse(new File(trip, "old.jpg").exists() || grid(fragment).contains("old.jpg"));
    }

    @Test
    public void hidingSetsUpThePinFirstThenMovesIntoTheDottedFolderAndUnhidingBack() {
        TransferActivity activity = openAlbum();
        MediaFragment fragment = fragment(activity);
        tile(fragment, 1).performLongClick();
        activity.findViewById(R.id.tvBtnHide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // no lock yet: the security question, then the PIN set-up
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        ((Spinner) question.findViewById(R.id.spinner)).setSelection(1);
        // Runs the main looper so the spinner's selection callback is delivered before the answer
        // is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) question.findViewById(R.id.editanswer)).setText("Rex");
        question.findViewById(R.id.submit).performClick();
        Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(0, pin.getIntExtra("type", -1));
        // Nothing has moved yet, because hiding waits for the PIN set-up.
        assertTrue(new File(trip, "b2.jpg").exists());
        // The passcode is set directly and RESULT_OK is delivered, instead of driving the PIN
        // screen.
        MyApp.getInstance().lockManager.getAppLock().setPasscode("1234");
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, null);
        assertEquals(1, MyApp.getInstance().getAppLock());

        activity.findViewById(R.id.tvBtnHide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        TestMedia.settle();
        // The hidden copy sits in a dotted sibling of the album folder.
        File hidden = new File(trip.getParentFile(), ".Trip");
        assertTrue(new File(hidden, "b2.jpg").exists());
        assertFalse(new File(trip, "b2.jpg").exists());
        // The album's original path is recorded, so unhiding knows where to move files back to.
        assertTrue(AlbumsHelper.getLastHiddenPaths().contains(trip.getAbsolutePath()));

        // The dotted folder is opened in hidden mode, and there the same Hide action moves the
        // file back to Trip.
        MyApp.getInstance().setHidden(true);
        MyApp.getInstance().setAlbum(new Album(hidden.getAbsolutePath(), ".Trip"));
        activity = open(new Intent().putExtra("type", "media").putExtra("isAlbum", true).putExtra("title", ".Trip"));
        fragment = fragment(activity);
        assertEquals(Arrays.asList("Today", "b2.jpg"), grid(fragment));
        tile(fragment, 1).performLongClick();
        activity.findViewById(R.id.tvBtnHide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        TestMedia.settle();
        assertTrue(new File(trip, "b2.jpg").exists());
        assertFalse(new File(hidden, "b2.jpg").exists());
    }

    @Test
    public void hidingFilesOfTwoFoldersInADayGroupMovesEachBesideItsOwnFolder() throws IOException {
        File sea = TestMedia.jpeg(TestMedia.folder("Holiday"), "sea.jpg", Color.RED, today - 500);
        // The day group's items come from the app singleton and mix two folders.
        MyApp.getInstance().setMediaItems(new ArrayList<>(Arrays.asList(Media.fromFile(new File(trip, "b2.jpg")),
                Media.fromFile(sea))));
        MyApp.getInstance().setAppLock(1);
        TransferActivity activity = open(new Intent().putExtra("type", "viewAll").putExtra("title", "Today"));
        MediaFragment fragment = fragment(activity);
        // A viewAll grid begins with a media tile, so positions 0 and 1 are both photos.
        tile(fragment, 0).performLongClick();
        tile(fragment, 1).performClick();
        activity.findViewById(R.id.tvBtnHide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        TestMedia.settle();
        assertTrue(new File(trip.getParentFile(), ".Trip/b2.jpg").exists());
        // Each file moves into the dotted sibling of its own folder, not into a shared one.
        assertTrue(new File(trip.getParentFile(), ".Holiday/sea.jpg").exists());
        assertEquals("Today", fragment.album.getName());
        // The day group's album keeps its title and has an empty path.
        assertEquals("", fragment.album.getPath());
    }

    @Test
    public void longPressTurnsPullToRefreshOffUntilTheSelectionEnds() {
        MediaFragment fragment = fragment(openAlbum());
        View refresh = fragment.getView().findViewById(R.id.srl);
        tile(fragment, 1).performLongClick();
        // Pull to refresh is disabled while a selection exists. Tapping the only selected tile
        // ends the selection and turns it back on.
        assertFalse(refresh.isEnabled());
        tile(fragment, 1).performClick();
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void regroupingLeavesTheGridsListAloneUntilTheUiThreadTakesTheNewOne() throws InterruptedException {
        MediaFragment fragment = fragment(openAlbum());
        List<String> shown = grid(fragment);
        // Regrouping runs on a worker thread and posts its result to the main looper.
        fragment.setGroupingMode(GroupingMode.MONTH);
        // the worker is done once it has posted its result to the main looper
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Until the looper runs, the grid's list must still be the old one.
        assertEquals(shown, grid(fragment));
        TestMedia.settle();
        // After the swap, the list is grouped by month, so the "Today" header is gone.
        assertFalse(grid(fragment).contains("Today"));
    }

    @Test
    public void renameRefusesAnEmptyNameAndCoverIsKeptForTheAlbum() {
        TransferActivity activity = openAlbum();
        MediaFragment fragment = fragment(activity);
        // Position 2 is a10.jpg. The more action shows the options for a single item.
        tile(fragment, 2).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llOptionSingle).getVisibility());
        activity.findViewById(R.id.tvBtnRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.etRename);
        // The rename field is prefilled with the name without its extension.
        assertEquals("a10", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.btnOK).performClick();
        assertEquals("Enter file name!", ShadowToast.getTextOfLatestToast());
        // An empty name is refused, and the dialog stays open.
        assertTrue(rename.isShowing());
        name.setText("beach");
        rename.findViewById(R.id.btnOK).performClick();
        // The new name keeps the original extension.
        assertTrue(new File(trip, "beach.jpg").exists());
        assertFalse(new File(trip, "a10.jpg").exists());

        fragment.clearSelected();
        tile(fragment, 1).performLongClick();
        // b2.jpg, at position 1, is set as the album's cover.
        activity.findViewById(R.id.tvBtnSetAsPreview).performClick();
        HandlingAlbums albums = HandlingAlbums.getInstance(activity);
        Album stored = new Album(trip.getAbsolutePath(), "Trip")
                .withSettings(albums.getSettings(albums.getReadableDatabase(), trip.getAbsolutePath()));
        // The cover is read back from the album settings stored for Trip's path.
        assertEquals(new File(trip, "b2.jpg").getAbsolutePath(), stored.getCover().getPath());
    }

    @Test
    public void tappingATileOpensTheViewerOnIt() {
        TransferActivity activity = openAlbum();
        tile(fragment(activity), 2).performClick();
        TestMedia.settle();
        TestMedia.settle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        int position = viewer.getIntExtra("position", -1);
        // The position extra indexes the app's shared media list, and the entry there is the
        // tapped a10.jpg.
        assertEquals("a10.jpg", MyApp.getInstance().getMediaItems().get(position).getName());

        MediaViewPagerActivity pager = Robolectric.buildActivity(MediaViewPagerActivity.class, viewer).setup().get();
        TestMedia.settle();
        // The viewer opens on that same position.
        assertEquals(position, ((ViewPager) pager.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void homeAllMediaCapsEachDayWithAViewAllTileAndFavouritesListsTheFavourites() throws IOException {
        File camera = TestMedia.folder("Camera");
        for (int i = 0; i < 7; i++) {
            // Seven Camera photos are dated today-10000 to today-16000 ms, all newer than old.jpg
            // and still today.
            TestMedia.jpeg(camera, "c" + i + ".jpg", Color.YELLOW, today - 10000 - i * 1000);
        }
        TestMedia.serve();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.settle();
        drawerRow(home, "All Media");
        MediaFragment all = (MediaFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // The Today group shows only six tiles, ending at c1.jpg, even though it holds more
        // photos.
        assertEquals(Arrays.asList("Today", "b2.jpg", "a10.jpg", "anim.gif", "clip.mp4", "c0.jpg", "c1.jpg",
                "Old Media", "old.jpg"), grid(all));
        home.findViewById(R.id.llBtnLocation).performClick();
        TestMedia.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.flLocation).getVisibility());
        // On Home, the Location tab shows LocationsFragment as a child fragment in flLocation.
        assertTrue(all.getChildFragmentManager().findFragmentById(R.id.flLocation) instanceof LocationsFragment);
        // Position 6 is c1.jpg, the last tile shown, which carries the View All overlay.
        View viewAll = tile(all, 6);
        assertEquals(View.VISIBLE, viewAll.findViewById(R.id.llViewAll).getVisibility());
        viewAll.performClick();
        Intent group = shadowOf(home).getNextStartedActivity();
        assertEquals("viewAll", group.getStringExtra("type"));
        assertEquals("Today", group.getStringExtra("title"));
        TransferActivity day = open(group);
        // The full day holds 11 entries: 4 photos from Trip and 7 from Camera.
        assertEquals(11, grid(fragment(day)).size());
        assertEquals("Today", day.getSupportActionBar().getTitle().toString());

        // Marks a10.jpg as a favourite directly in the store, before the Favourites row is opened.
        HandlingAlbums.getInstance(home).setFavorite(Media.fromFile(new File(trip, "a10.jpg")));
        drawerRow(home, "Favourites");
        MediaFragment favourites = (MediaFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        assertEquals(Arrays.asList("Today", "a10.jpg"), grid(favourites));
        assertEquals("Favourites", home.getSupportActionBar().getTitle().toString());
        // Favourites hides the bottom menu of media tabs.
        assertEquals(View.GONE, home.findViewById(R.id.llBottomMenu).getVisibility());
    }

    // ---- helpers

    private TransferActivity openAlbum() {
        // as the album list hands it over: with the album's stored settings
        HandlingAlbums albums = HandlingAlbums.getInstance(RuntimeEnvironment.getApplication());
        String path = trip.getAbsolutePath();
        // The album carries its stored settings, so a sort chosen earlier is applied when it is
        // opened again.
        MyApp.getInstance().setAlbum(new Album(path, "Trip").withSettings(albums.getSettings(albums.getReadableDatabase(), path)));
        return open(new Intent().putExtra("type", "media").putExtra("isAlbum", true).putExtra("title", "Trip"));
    }

    private static TransferActivity open(Intent extras) {
        // Gives the intent an explicit component and copies the test's extras onto it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtras(extras);
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        TestMedia.settle();
        return activity;
    }

    /** The grid's tile at that adapter position, laid out on a tall screen so that every tile exists. */
    private static View tile(MediaFragment fragment, int position) {
        RecyclerView grid = fragment.rvMedia;
        TestMedia.layOut(grid, 720, 5000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the drawer row of that title; a row behind an ad switches two seconds later. */
    private static void drawerRow(HomeActivity home, String title) {
        TestMedia.drawerRow(home, title).performClick();
        TestMedia.settle();
        TestMedia.settle();
    }

    /** Taps the folder of that name in the folder picker. */
    private static void pickFolder(String name) {
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.lvFolders);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Folders are matched by the start of the item's text. If none matches, an
            // AssertionError names the folder.
            if (folders.getAdapter().getItem(i).toString().startsWith(name)) {
                // The click passes no view, and uses the position as the id too.
                folders.performItemClick(null, i, i);
                TestMedia.settle();
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private static MediaFragment fragment(TransferActivity activity) {
        return (MediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** A bottom tab: its ad step takes two seconds before the grid reloads. */
    private static void tab(TransferActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestMedia.settle();
        TestMedia.settle();
    }

    /** What the grid lists: header texts and media file names, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> grid(MediaFragment fragment) {
        List<String> shown = new ArrayList<>();
        try {
            // timelineItems is private, so it is read by reflection. This reads the fragment's own
            // list, not the adapter's.
            Field field = MediaFragment.class.getDeclaredField("timelineItems");
            field.setAccessible(true);
            for (TimelineItem item : (List<TimelineItem>) field.get(fragment)) {
                shown.add(item instanceof TimelineHeaderModel ? ((TimelineHeaderModel) item).getHeaderText()
                        : ((Media) item).getName());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return shown;
    }

    private static void write(File file, long modified, int... bytes) throws IOException {
        // OutputStream.write(int) writes only the low 8 bits of each value.
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int b : bytes) {
                out.write(b);
            }
        }
        // The time is set after the stream is closed, because writing would otherwise change it.
        file.setLastModified(modified);
    }
}
