/*
 * Robolectric tests that drive Home's albums screen through its real views and then check the
 * fragment's album list, the selection count, the action bar title, the files on disk and the
 * intents started. Every test begins in openAlbums, which writes three folders of JPEGs, indexes
 * them with TestMedia.serve, builds HomeActivity and taps the Albums tile. names() and row() both
 * read the fragment currently in flContainer, so they stay correct after a lifecycle cycle or a
 * replaced fragment. The hide tests reach the PIN screen through openHiddenFoldersBehindPin and
 * the press helper, then hand its outcome back to Home by hand.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.SplashActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.data.Album;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The albums grid of Home: search, sort, select, pin, delete, hide, shortcut and open. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

    /**
     * Kept so that tests can cycle Home through pause, stop, restart and resume, as happens when
     * the PIN screen returns.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Captured once after setup. Tests that reload after a lifecycle cycle call shown() instead,
     * because the fragment in the container may have been replaced.
     */
    private AlbumsFragment albums;

    /** Alpha holds 2 photos, Bravo 3 and Charlie 1; Home is opened on its Albums tile. */
    @Before
    public void openAlbums() throws Exception {
        // This is a static field, so it is set before the activity is created rather than on an
        // instance.
        HomeActivity.hideFolder = "No";
        // The names and the counts are parallel arrays. The counts make the size sort distinct:
        // Charlie 1, Alpha 2, Bravo 3.
        String[] names = {"Alpha", "Bravo", "Charlie"};
        int[] counts = {2, 3, 1};
        for (int i = 0; i < names.length; i++) {
            File folder = TestMedia.folder(names[i]);
            for (int j = 0; j < counts[i]; j++) {
                TestMedia.jpeg(folder, "p" + j + ".jpg");
            }
        }
        // Runs after every file is written, so that all three folders are indexed before Home
        // loads.
        TestMedia.serve();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Lets Home's asynchronous loading finish before the Albums tile is tapped.
        TestMedia.settle();
        home.findViewById(R.id.Llalbum).performClick();
        TestMedia.settle();
        albums = shown();
    }

    private AlbumsFragment shown() {
        return (AlbumsFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /**
     * Reads filterAlbums rather than the laid-out views, so the result shows the effect of search
     * and sort even before a layout pass.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Album album : shown().filterAlbums) {
            names.add(album.getName());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView rv = home.findViewById(R.id.rvAlbums);
        // A 4000-pixel-tall layout binds every tile. findViewHolderForAdapterPosition only returns
        // holders for positions that are laid out.
        TestMedia.layOut(rv, 1080, 4000);
        // The index comes from names(), so the tile follows the current order. An absent name
        // gives -1 and no holder.
        return rv.findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
    }

    /**
     * String.valueOf accepts the CharSequence title and turns a null title into "null".
     */
    private String title() {
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    @Test
    public void searchFiltersByNameAndBackClearsIt() {
        // Before any sort or search, the albums appear in the order they were created.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names());
        shadowOf(home).clickMenuItem(R.id.search_action);
        assertEquals(View.VISIBLE, home.searchViewTop.getVisibility());
        // "rav" is part of "Bravo" only, so exactly one album should remain.
        home.searchViewTop.setQuery("rav", false);
        TestMedia.settle();
        assertEquals(Arrays.asList("Bravo"), names());
        // Back closes the search bar first, and closing it restores the full list.
        home.onBackPressed();
        TestMedia.settle();
        assertEquals(View.GONE, home.searchViewTop.getVisibility());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names());
    }

    @Test
    public void optionsPanelSortsBySizeThenOrder() {
        shadowOf(home).clickMenuItem(R.id.sort_action);
        assertEquals(View.VISIBLE, home.cvOptions.getVisibility());
        // Sorting by size orders by photo count, ascending: Charlie 1, Alpha 2, Bravo 3. Choosing
        // an option also closes the panel.
        home.findViewById(R.id.rbSortAsSize).performClick();
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), names());
        assertEquals(View.GONE, home.cvOptions.getVisibility());
        home.findViewById(R.id.cbOrder).performClick();
        home.findViewById(R.id.cbOrder).performClick();
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), names());
    }

    @Test
    public void longPressSelectsAndSelectAllToggles() {
        // A long press starts selection mode. The title then shows selected/total, here "1/3".
        row("Alpha").performLongClick();
        assertEquals(1, albums.selectedCount);
        assertEquals("1/3", title());
        assertEquals(View.VISIBLE, home.cvExtraOptions.getVisibility());
        // Once in selection mode, a plain tap adds the album to the selection instead of opening
        // it.
        row("Bravo").performClick();
        assertEquals(2, albums.selectedCount);
        // The Select All button selects all three albums. The select_all menu item then clears
        // them, and the title returns to "Gallery".
        home.tvBtnSelectAll.performClick();
        assertEquals(3, albums.getSelectedAlbums().size());
        shadowOf(home).clickMenuItem(R.id.select_all);
        assertEquals(0, albums.getSelectedAlbums().size());
        assertEquals("Gallery", title());
        row("Alpha").performLongClick();
        // Back ends selection mode and resets the count to zero.
        home.onBackPressed();
        assertEquals(0, albums.selectedCount);
    }

    @Test
    public void pinToTopKeepsAlbumFirstAfterReload() {
        row("Charlie").performLongClick();
        // The pinned album moves to the front even though it would sort last by name.
        home.tvBtnPinToTop.performClick();
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), names());
        // fetchAlbums reloads the albums, and the pinned one must still lead afterwards.
        albums.fetchAlbums();
        TestMedia.settle();
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), names());
    }

    @Test
    public void deleteAsksThenDeletesTheAlbumsMedia() {
        row("Alpha").performLongClick();
        shadowOf(home).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining must leave the files in place.
        dialog.findViewById(R.id.btnNo).performClick();
        assertTrue(new File(TestMedia.folder("Alpha"), "p0.jpg").exists());
        // Alpha is still selected after the refusal, so the delete menu item can be used again
        // without a new long press.
        shadowOf(home).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestMedia.settle();
        assertEquals(0, TestMedia.folder("Alpha").listFiles().length);
        assertEquals(Arrays.asList("Bravo", "Charlie"), names());
        assertEquals("Successfully Deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideMovesAlbumIntoDotFolderShownInHiddenFoldersBehindPin() {
        // With a passcode and the lock already set, a single confirmation hides the album. The
        // next test shows the longer path when no lock exists.
        LockManager.getInstance().getAppLock().setPasscode("1234");
        MyApp.getInstance().setAppLock(1);
        row("Alpha").performLongClick();
        home.findViewById(R.id.tvBtnHide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        TestMedia.settle();
        File hidden = TestMedia.folder(".Alpha");
        assertEquals(0, TestMedia.folder("Alpha").listFiles().length);
        assertTrue(new File(hidden, "p0.jpg").exists());
        // MEDIA_IGNORE_FILENAME is the .nomedia marker, which keeps the media scanner out of the
        // dotted folder.
        assertTrue(new File(hidden, MediaStore.MEDIA_IGNORE_FILENAME).exists());
        assertEquals(Arrays.asList("Bravo", "Charlie"), names());

        // Back on the PIN screen keeps the hidden folders out of sight.
        openHiddenFoldersBehindPin().onBackPressed();
        // Running Home through these lifecycle steps reproduces its return from the PIN screen.
        controller.pause().stop().restart().start().resume();
        TestMedia.settle();
        // A fresh fetch shows that the hidden album stays out of the normal list.
        shown().fetchAlbums();
        TestMedia.settle();
        assertFalse(MyApp.getInstance().isHidden());
        assertEquals(Arrays.asList("Bravo", "Charlie"), names());

        // onPinSuccess(1) stands for a correct PIN. After Home resumes, it should show only the
        // hidden folder, titled "Hidden", with Alpha's 2 photos.
        openHiddenFoldersBehindPin().onPinSuccess(1);
        controller.pause().stop().restart().start().resume();
        TestMedia.settle();
        assertEquals("Hidden", title());
        assertEquals(Arrays.asList(".Alpha"), names());
        assertEquals(2, shown().filterAlbums.get(0).getCount());
    }

    @Test
    public void firstHideAsksForASecurityQuestionAndANewPinThenHides() {
        row("Alpha").performLongClick();
        home.findViewById(R.id.tvBtnHide).performClick();
        // With no lock set, a second OK is needed before the security question dialog appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Dialog security = ShadowDialog.getLatestDialog();
        ((EditText) security.findViewById(R.id.editanswer)).setText("Rex");
        TestMedia.settle();
        security.findViewById(R.id.submit).performClick();
        // Type 0 is the PIN set-up screen, the same type the App Lock row uses when it creates a
        // PIN.
        Intent setPin = shadowOf(home).getNextStartedActivity();
        assertEquals(0, setPin.getIntExtra("type", -1));
        CustomPinActivity pinScreen = Robolectric.buildActivity(CustomPinActivity.class, setPin).setup().get();
        // "12341234" enters the new PIN and then repeats it to confirm.
        for (char digit : "12341234".toCharArray()) {
            press(pinScreen.getWindow().getDecorView(), String.valueOf(digit));
        }
        assertTrue(pinScreen.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the result
        // code is forwarded by hand.
        shadowOf(home).receiveResult(setPin, shadowOf(pinScreen).getResultCode(), null);
        TestMedia.settle();
        assertEquals(1, MyApp.getInstance().getAppLock());
        // Alpha held p0 and p1, so p1 has to arrive in the dotted folder once the PIN is set.
        assertTrue(new File(TestMedia.folder(".Alpha"), "p1.jpg").exists());
        assertEquals(Arrays.asList("Bravo", "Charlie"), names());
    }

    /**
     * Searches the view tree depth first for a Button whose text equals the given text, and clicks
     * the first match. It returns true to stop the search, or false if no button matches.
     */
    private static boolean press(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private CustomPinActivity openHiddenFoldersBehindPin() {
        ListView drawer = home.findViewById(R.id.lst_menu_items);
        // Builds row 7 of the drawer from its adapter, with no view to reuse, and clicks that
        // row's llmenu view.
        drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.llmenu).performClick();
        TestMedia.settle();
        // Two settles are used here, one for each delayed step, before the PIN screen's intent is
        // read.
        TestMedia.settle();
        Intent pin = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), pin.getComponent().getClassName());
        // Type 4 is the PIN check screen, the same type the App Lock row uses to verify an
        // existing PIN.
        assertEquals(4, pin.getIntExtra("type", 0));
        return Robolectric.buildActivity(CustomPinActivity.class, pin).setup().get();
    }

    @Test
    public void installShortcutPinsAnAlbumShortcutToTheSplash() {
        row("Bravo").performLongClick();
        home.findViewById(R.id.tvBtnInstallShortcut).performClick();
        // Reads the shortcuts pinned through the platform ShortcutManager.
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
                .getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SplashActivity.ACTION_OPEN_ALBUM, intent.getAction());
        // The shortcut carries the album's absolute path, so that SplashActivity can open that
        // album directly.
        assertEquals(TestMedia.folder("Bravo").getAbsolutePath(), intent.getStringExtra("albumPath"));
        // Installing the shortcut also ends selection mode.
        assertEquals(0, albums.selectedCount);
    }

    @Test
    public void tapOpensTheAlbumsMediaGridInTransfer() {
        row("Bravo").performClick();
        TestMedia.settle();
        // Two settles are used before reading the started intent, matching the two-step hand-over
        // used elsewhere in these tests.
        TestMedia.settle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("media", intent.getStringExtra("type"));
        assertTrue(intent.getBooleanExtra("isAlbum", false));
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        TestMedia.settle();
        assertEquals("Bravo", String.valueOf(transfer.getSupportActionBar().getTitle()));
        MediaFragment grid = (MediaFragment) transfer.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        assertEquals(3, grid.mediaItems.size());
        // Every item in the grid comes from Bravo's folder, which shows that the tapped album was
        // handed over.
        assertEquals(TestMedia.folder("Bravo"), grid.mediaItems.get(0).getFile().getParentFile());
        // Opening a normal album must not switch the app into hidden mode.
        assertFalse(MyApp.getInstance().isHidden());
    }

    @Test
    public void tapWhileASearchIsFilteringOpensTheTappedAlbum() throws Exception {
        // The row is taken before filtering, so its holder is still bound to Charlie at position
        // 2.
        View charlie = row("Charlie");
        Filter filter = albums.albumsAdapter.getFilter();
        // performFiltering is protected, so it is called through reflection.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        perform.setAccessible(true);
        // A device filters on a worker thread and publishes on the UI thread; Robolectric's Filter runs both inline.
        Object[] results = new Object[1];
        Thread worker = new Thread(() -> {
            try {
                results[0] = perform.invoke(filter, "rav");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // After join, the filtered results exist but have not been published. The adapter still
        // shows all three albums, as it would on a device between the two steps.
        worker.join();
        charlie.performClick();
        // The tap must resolve to the album that was shown on the tile, not to the filtered list's
        // entry at the same position.
        assertEquals("Charlie", MyApp.getInstance().getAlbum().getName());
        // The return type of performFiltering supplies the FilterResults class, which is protected
        // and cannot be named from this package.
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, perform.getReturnType());
        publish.setAccessible(true);
        publish.invoke(filter, "rav", results[0]);
        assertEquals(Arrays.asList("Bravo"), names());
    }

    @Test
    public void deletedAlbumStaysGoneAfterASort() {
        row("Alpha").performLongClick();
        shadowOf(home).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestMedia.settle();
        home.findViewById(R.id.rbSortAsSize).performClick();
        // The sort must work on the list without the deleted album: Charlie 1, then Bravo 3.
        assertEquals(Arrays.asList("Charlie", "Bravo"), names());
    }

    @Test
    public void pullToRefreshStopsTheSpinnerOnceTheAlbumsArrive() {
        SwipeRefreshLayout srl = home.findViewById(R.id.srl);
        // A pull shows the spinner and calls the fragment's refresh listener, fetchAlbums.
        srl.setRefreshing(true);
        albums.fetchAlbums();
        TestMedia.settle();
        // Once fetchAlbums has delivered the albums, the spinner has to be turned off.
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void photoTakenReachesTheAlbumsRestoredFromTheirSavedState() throws Exception {
        home.findViewById(R.id.imgcamera).performClick();
        // The camera intent names its output file in EXTRA_OUTPUT.
        Uri output = shadowOf(home).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG where the camera would have saved the photo, in DCIM/Camera under that
        // file name.
        TestMedia.jpeg(TestMedia.folder("DCIM/Camera"), output.getLastPathSegment());
        AlbumsFragment restored = new AlbumsFragment();
        // The new fragment takes the old one's saved state, just as a fragment recreated after the
        // camera app does.
        restored.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(albums));
        home.getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, restored).commitNow();
        restored.onActivityResult(111, Activity.RESULT_OK, null); // 111: the fragment's capture request
        TestMedia.settle();
        // names() now reads the restored fragment, which has to list the Camera folder.
        assertTrue(names().contains("Camera"));
    }

    @Test
    public void searchHidingTheOneSelectedAlbumKeepsTheMenuWorking() {
        shadowOf(home).clickMenuItem(R.id.search_action);
        TestMedia.settle();
        // The album is selected while the search bar is open.
        row("Alpha").performLongClick();
        // The filter "rav" hides Alpha, the only selected album.
        home.searchViewTop.setQuery("rav", false);
        TestMedia.settle();
        // Rebuilding the menu while the only selected album is filtered out must still work. The
        // selection is expected to drop to zero.
        home.invalidateOptionsMenu();
        TestMedia.settle();
        assertEquals(Arrays.asList("Bravo"), names());
        assertEquals(0, albums.selectedCount);
    }
}
