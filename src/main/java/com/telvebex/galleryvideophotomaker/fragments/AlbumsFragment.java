/*
 * Shows the device's media folders as a two-column grid of album cards, and lets the user search,
 * sort, multi-select, pin, delete and hide them. fetchAlbums first moves loose image and video
 * files from the storage root into an app folder. After a delay it asks MediaHelper for the album
 * list, which is kept as albums (the full list) and filterAlbums (the list the adapter shows).
 * Sorting rebuilds filterAlbums from albums, and the search filter replaces it; the selection
 * lives as flags on the Album objects plus a running selectedCount. The selection decides which
 * menu items and host-activity panels are visible, and hiding runs only once an app lock PIN is
 * set.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.telvebex.galleryvideophotomaker.FBloadads;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.Utils.MyProgressDialog;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.MediaHelper;
import com.telvebex.galleryvideophotomaker.data.StorageHelper;
import com.telvebex.galleryvideophotomaker.data.sort.AlbumsComparators;
import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;
import com.telvebex.galleryvideophotomaker.loadintertialads;
import com.telvebex.galleryvideophotomaker.util.StringUtils;
import com.telvebex.galleryvideophotomaker.util.preferences.Prefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Must be hosted by HomeActivity, since many handlers cast getActivity() to it and toggle its
 * panels (cvOptions, cvExtraOptions, rlOptions, llOptionEdit) directly. myApp is not declared here
 * and is inherited from BaseFragment; it carries the hidden mode, theme, app lock state and the
 * album handed to the media screen.
 */
public class AlbumsFragment extends BaseFragment {

  /**
   * Request codes tell the results apart in onActivityResult: the camera capture here, hide
   * results below, and the PIN setup screen at REQUEST_CODE_ENABLE.
   */
  private static final int REQUEST_CAPTURE_IMAGE = 111;
  private static final int REQUEST_HIDE_MEDIA = 321;
  private static String TAG = AlbumsFragment.class.getSimpleName();
  AppCompatActivity activity;
  public AlbumsAdapter albumsAdapter;
  private RecyclerView rvAlbums;
  TextView tvError;
  SwipeRefreshLayout srl;
  /**
   * Running count of selected albums. notifySelected moves it by one per tap, selectAll and
   * clearSelected set it outright, and invalidateSelectedCount recounts it from the flags. The
   * "Select All"/"Clear Selected" titles compare it with filterAlbums.size().
   */
  public int selectedCount = 0;
  public boolean isSearch = false;
  /**
   * Excluded folder list, read once from HandlingAlbums in onViewCreated.
   */
  ArrayList<String> excuded = new ArrayList<>();
  SQLiteDatabase db = null;
  /**
   * Full album list from the last load. sort and the search filter rebuild the shown list from it,
   * so removals must be applied here as well as to filterAlbums.
   */
  List<Album> albums = new ArrayList<>();
  private boolean isSelecting = false;
  /**
   * While true, taps and long presses on album cards are ignored; a successful load sets it back
   * to false.
   */
  boolean isRefreshing = false;
  /**
   * List the adapter shows. Adapter positions and selection flags are read against this list, and
   * publishResults may replace it with a new list object.
   */
  List<Album> filterAlbums = new ArrayList<>();
  /**
   * Last search text seen by the filter. sort reapplies it after reordering, so the shown albums
   * stay narrowed to the query.
   */
  private String queryText = "";
  private SortingOrder sortingOrder;
  private CardView imgcamera,imgrate;
  /**
   * Target file of the current camera capture. It is written into the saved state and read back in
   * onCreateView, so onActivityResult can still scan it after the fragment is recreated.
   */
  File output;
  private static final int REQUEST_CODE_ENABLE = 123;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Kept as a field because dialogs, toasts, the adapter and the ad callbacks all use it as
    // their context.
    activity = (AppCompatActivity) getActivity();
    if (savedInstanceState != null) {
      // Restores the capture file saved by onSaveInstanceState while the camera app was in front.
      output = (File) savedInstanceState.getSerializable("output");
    }

    // The sort order comes from preferences, but the sort mode is reset to NAME every time the
    // view is created.
    sortingOrder = Prefs.getAlbumSortingOrder();
    AlbumsHelper.setSortingMode(SortingMode.NAME);
    return inflater.inflate(R.layout.frag_albums, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Order matters here: initViews must create srl, tvError and the adapter before updateViews
    // and setListeners touch them, and before fetchAlbums posts the load whose callback writes to
    // them.
    super.onViewCreated(view, savedInstanceState);
    setHasOptionsMenu(true);
    excuded = db().getExcludedFolders(getActivity());
    initViews(view);
    updateViews();
    setListeners();
    fetchAlbums();

  }

  /**
   * Shared HandlingAlbums instance, obtained through the application context. It backs the
   * excluded-folder list and the pinned flags.
   */
  private HandlingAlbums db() {
    return HandlingAlbums.getInstance(getActivity().getApplicationContext());
  }

  /**
   * Also wired to swipe-to-refresh. File moves happen synchronously on the calling thread, while
   * the album query is posted one second later on the same thread's looper. Each phase has its own
   * catch, so a failure in the move phase still lets the load run.
   */
  public void fetchAlbums() {
    try {
      // mkdir's result is ignored; when the folder already exists it returns false and nothing
      // changes.
      File file = new File(Environment.getExternalStorageDirectory()
          .getAbsolutePath() + "/Gallaryapp");
      file.mkdir();

      String path = Environment.getExternalStorageDirectory().toString();
      // move loose media files from the storage root into the app folder
      File[] files = new File(path).listFiles();
      // If the root cannot be listed, listFiles returns null; the exception this raises is caught
      // below and skips only the move loop.
      for (int i = 0; i < files.length; i++) {

        // The match uses contains and is case-sensitive. "trip.jpg" and "trip.jpg.bak" both move,
        // while "trip.JPG" stays in the root.
        if (files[i].getName().contains(".jpg") || files[i].getName().contains(".mp4") || files[i].getName().contains(".png") || files[i].getName().contains(".jpeg") || files[i].getName().contains(".gif")) {
          File mFile = new File(Environment.getExternalStorageDirectory()
              .getAbsolutePath() + "/Gallaryapp/" + files[i].getName());
          // A file that cannot be moved stays in the root. A moved file's old row is dropped from
          // the media db and its new path is scanned.
          if (files[i].renameTo(mFile)) {
            getActivity().getContentResolver().delete(MediaHelper.external, "_data=?", new String[]{files[i].getPath()});
            MediaHelper.scanFile(getActivity(), new String[]{mFile.getAbsolutePath()});
          }

        }
      }

      // Asks the media scanner to index the app folder itself; the completion listener does
      // nothing.
      MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null,
          new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // The Handler is bound to the calling thread's looper, which is the UI thread when this is
      // called from onViewCreated or the refresh listener. The load callback therefore touches the
      // views on that thread.
      Handler handler = new Handler();
      try {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            MediaHelper.getProgressI(activity, new GetAlbums() {
              @Override
              public void onSuccess(List<Album> albums, int position) {

                // The result replaces both lists. filterAlbums is cleared and refilled rather than
                // reassigned, and the app object gets the same list for other screens.
                AlbumsFragment.this.albums = albums;
                myApp.setAlbums(albums);
                isRefreshing = false;
                srl.setRefreshing(false);
                filterAlbums.clear();
                filterAlbums.addAll(albums);

                albumsAdapter.notifyDataSetChanged();

                // An empty result shows an error text, and the wording depends on whether the app
                // is in hidden mode.
                if (albums.size() == 0) {
                  tvError.setVisibility(View.VISIBLE);
                  if (myApp.isHidden()) {
                    tvError.setText("No hidden files found!");
                  } else {
                    tvError.setText("No files found!");
                  }
                } else {
                  tvError.setVisibility(View.GONE);
                }

              }

              @Override
              public void onFailure(String err) {
                // A failed load only stops the spinner; albums and filterAlbums keep their
                // previous contents.
                srl.setRefreshing(false);
              }
            });

          }
        }, 1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is inflated once here; visibility, titles and icons are set each time in
    // onPrepareOptionsMenu, which runs after every invalidateOptionsMenu call.
    inflater.inflate(R.menu.grid_albums, menu);
    super.onCreateOptionsMenu(menu, inflater);

  }

  @Override
  protected void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    boolean isEditMode = isSelecting;
    // Only when exactly one album is selected is the pin title read from that album.
    boolean singleSelection = getSelectedCount() == 1;

    // In search mode the search, sort and more icons are hidden; otherwise they are shown and the
    // general group appears only outside selection mode.
    if (isSearch) {
      menu.findItem(R.id.search_action).setVisible(false);
      menu.findItem(R.id.sort_action).setVisible(false);
      menu.findItem(R.id.action_more).setVisible(false);
    } else {
      menu.findItem(R.id.search_action).setVisible(true);
      menu.findItem(R.id.sort_action).setVisible(true);
      menu.findItem(R.id.action_more).setVisible(true);
      menu.setGroupVisible(R.id.general_album_items, !isEditMode);
    }

    // The edit group follows selection mode, while the shortcut, hide and rename items are always
    // hidden here.
    menu.setGroupVisible(R.id.edit_mode_items, isEditMode);
    menu.findItem(R.id.shortcut).setVisible(false);
    menu.findItem(R.id.hide).setVisible(false);

    // Equal counts give "Clear Selected". With 3 albums shown and 3 selected the item clears; with
    // 3 shown and 2 selected it selects all. An empty list with nothing selected also reads "Clear
    // Selected".
    String selectAllTitle = getSelectedCount() == filterAlbums.size() ? "Clear Selected" : "Select All";
    menu.findItem(R.id.select_all).setTitle(selectAllTitle);
    menu.findItem(R.id.select_all).setVisible(isEditMode);
    // With exactly one album selected, the pin item reads "Remove from top" when that album is
    // pinned, and the select icon switches to the single-selection drawable.
    if (singleSelection) {
      Album album = getFirstSelectedAlbum();
      menu.findItem(R.id.pin_album).setTitle(album.isPinned() ? "Remove from top" : "Pin to top");

      Drawable drawable_select_all = getResources().getDrawable(R.drawable.ic_action_single_selected);
      // Each icon is tinted with the theme's text color using SRC_ATOP, so the icon keeps its
      // shape and takes the color.
      drawable_select_all.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
      menu.findItem(R.id.select_all).setIcon(drawable_select_all);

    } else {
      Drawable drawable_select_all = getResources().getDrawable(R.drawable.ic_action_select_all);
      drawable_select_all.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
      menu.findItem(R.id.select_all).setIcon(drawable_select_all);

    }
    menu.findItem(R.id.rename).setVisible(false);

    Drawable drawable_search = getResources().getDrawable(R.drawable.ic_action_search);
    drawable_search.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
    menu.findItem(R.id.search_action).setIcon(drawable_search);

    Drawable drawable_sort = getResources().getDrawable(R.drawable.ic_action_sort);
    drawable_sort.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
    menu.findItem(R.id.sort_action).setIcon(drawable_sort);

    Drawable drawable_get_info = getResources().getDrawable(R.drawable.ic_action_more);
    drawable_get_info.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
    menu.findItem(R.id.action_more).setIcon(drawable_get_info);

    Drawable drawable_delete = getResources().getDrawable(R.drawable.ic_action_delete);
    drawable_delete.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
    menu.findItem(R.id.delete).setIcon(drawable_delete);

    super.onPrepareOptionsMenu(menu);
  }

  private int getSelectedCount() {
    return selectedCount;
  }

  /**
   * Returns null whenever selectedCount is 0, even if an album still carries a selected flag.
   * Otherwise it returns the first selected album in display order, or null if no flag is set.
   */
  public Album getFirstSelectedAlbum() {
    if (selectedCount > 0) {
      // The stream path needs API 24; older devices take the equivalent loop.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return filterAlbums.stream()
            .filter(Album::isSelected)
            .findFirst()
            .orElse(null);
      } else {
        for (Album album : filterAlbums) {
          if (album.isSelected()) {
            return album;
          }
        }
      }
    }
    return null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Every case falls through to the superclass call, so this method always returns the
    // superclass result.
    switch (item.getItemId()) {
      // Opens the host's top search view expanded and removes the toolbar navigation icon.
      // isSearch then hides the search, sort and more items on the next menu preparation.
      case R.id.search_action:
        ((HomeActivity) getActivity()).llSearchView.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).searchViewTop.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).searchViewTop.setIconified(false);
        ((HomeActivity) getActivity()).toolbar.setNavigationIcon(null);

        isSearch = true;
        getActivity().invalidateOptionsMenu();
        break;

      case R.id.sort_action:

        // Toggles the sort panel and its backdrop together.
        if (((HomeActivity) getActivity()).cvOptions.getVisibility() == View.VISIBLE) {
          ((HomeActivity) getActivity()).cvOptions.setVisibility(View.GONE);
          ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        } else {
          ((HomeActivity) getActivity()).cvOptions.setVisibility(View.VISIBLE);
          ((HomeActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
        }
        break;

      case R.id.select_all:
        onClickSelectAll();
        break;
      case R.id.action_more:

        // A second tap on "more" closes the extra-options panel. Otherwise it opens the panel with
        // the edit row shown only in selection mode, and sets the select-all label with the same
        // count comparison the menu uses.
        if (((HomeActivity) getActivity()).cvExtraOptions.getVisibility() == View.VISIBLE) {
          ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
          ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        } else {

          if (isSelecting) {
            ((HomeActivity) getActivity()).llOptionEdit.setVisibility(View.VISIBLE);
          } else {
            ((HomeActivity) getActivity()).llOptionEdit.setVisibility(View.GONE);
          }

          ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.VISIBLE);
          ((HomeActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);


          ((HomeActivity) getActivity()).tvBtnSelectAll.setText(getSelectedCount() == filterAlbums.size() ? "Clear Selected" : "Select All");


          // Pin to top is offered for zero or one selected album. Only with exactly one is its
          // label set from that album's pinned state.
          if (getSelectedCount() > 1) {
            ((HomeActivity) getActivity()).tvBtnPinToTop.setVisibility(View.GONE);
          } else {
            ((HomeActivity) getActivity()).tvBtnPinToTop.setVisibility(View.VISIBLE);
          }
          if (getSelectedCount() == 1) {
            ((HomeActivity) getActivity()).tvBtnPinToTop.setText(getFirstSelectedAlbum().isPinned() ? "Remove from top" : "Pin to top");
          }

        }
        break;
      case R.id.delete:
        showDeleteConfirmationDialog();
        break;
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * Custom layout inside an AlertDialog. "Yes" dismisses the dialog first and then starts the
   * delete.
   */
  private void showDeleteConfirmationDialog() {

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirmation, null);
    alertDialog.setView(view);
    AlertDialog alert = alertDialog.create();

    TextView tvTitle = view.findViewById(R.id.tvTitle);
    Button btnNo = view.findViewById(R.id.btnNo);
    Button btnYes = view.findViewById(R.id.btnYes);


    tvTitle.setText("Are you sure, you want to delete this filterAlbums?");
    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alert.dismiss();
      }
    });

    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alert.dismiss();
        deleteSelectedAlbums();
      }
    });


    // A transparent window background lets the layout's own shape show instead of the default
    // dialog frame.
    alert.getWindow().setBackgroundDrawable(new ColorDrawable(
        Color.TRANSPARENT));
    alert.show();


  }


  /**
   * Builds one delete Observable per selected album from MediaHelper and merges them. Each album
   * emitted as deleted is passed to removeAlbum on the main thread.
   */
  private void deleteSelectedAlbums() {

    List<Album> selectedAlbums = getSelectedAlbums();
    List<Observable<Album>> deleteOperations =
        new ArrayList<>(selectedAlbums.size());

    for (Album album : selectedAlbums) {
      Observable<Album> operation = MediaHelper.deleteAlbum(getActivity(),
          album);
      deleteOperations.add(operation);
    }

    // With mergeDelayError, one failing delete does not cancel the others, and errors are held
    // until every operation ends. The success message shows on completion and a failure message on
    // an error. doFinally runs after completion and after an error alike.
    Observable.mergeDelayError(deleteOperations)
        .observeOn(AndroidSchedulers.mainThread(), true)
        .subscribeOn(Schedulers.newThread())
        .doFinally(() -> {
          // After all deletes finish, the selection is recounted from the remaining flags, which
          // ends selection mode when none are left.
          invalidateSelectedCount();
          albumsAdapter.notifyDataSetChanged();

          if (albumsAdapter.getItemCount() == 0) {
            tvError.setVisibility(View.VISIBLE);
            if (myApp.isHidden()) {
              tvError.setText("No hidden files found!");
            } else {
              tvError.setText("No files found!");
            }
          } else {
            tvError.setVisibility(View.GONE);
          }

        })
        .subscribe(this::removeAlbum, throwable -> Toast.makeText(activity, "Unable to delete!", Toast.LENGTH_SHORT).show(),
            () -> Toast.makeText(activity, "Successfully Deleted!", Toast.LENGTH_SHORT).show());

  }

  /**
   * notifyItemRemoved animates just that row instead of rebinding the whole grid.
   */
  private void removeAlbum(Album album) {

    // The album must still be in filterAlbums, matched by Album.equals. Otherwise indexOf gives -1
    // and remove(-1) throws. It also leaves the full list, from which sort and search rebuild.
    albums.remove(album);
    int index = filterAlbums.indexOf(album);
    filterAlbums.remove(index);
    albumsAdapter.notifyItemRemoved(index);
  }

  /**
   * Recomputes the count from the flags of the shown albums. Used after deletes and after a filter
   * changes which albums are shown; a count of 0 leaves selection mode.
   */
  private void invalidateSelectedCount() {
    int newSelectedCount = 0;

    for (Album album : filterAlbums) {
      newSelectedCount += album.isSelected() ? 1 : 0;
    }

    selectedCount = newSelectedCount;
    if (selectedCount == 0) {
      stopSelection();
    }
  }

  /**
   * Returns a new list in display order, so callers may change filterAlbums while walking the
   * result.
   */
  public List<Album> getSelectedAlbums() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return filterAlbums.stream().filter(Album::isSelected)
          .collect(Collectors.toList());
    } else {
      // selectedCount only sizes the list; the flags decide what goes in.
      List<Album> selections = new ArrayList<>(selectedCount);
      for (Album album : filterAlbums) {
        if (album.isSelected()) {
          selections.add(album);
        }
      }
      return selections;
    }
  }

  /**
   * Only rows for which setSelected(true) reports true are redrawn. The count is then set to the
   * full shown size, e.g. 4 for 4 albums, and selection mode starts.
   */
  public void selectAll() {
    for (int i = 0; i < filterAlbums.size(); i++) {
      final Album album = filterAlbums.get(i);
      if (album.setSelected(true)) {
        albumsAdapter.notifyItemChanged(i);
      }
    }

    // Must match the flags just set, or the select-all title comparison goes wrong.
    selectedCount = filterAlbums.size();
    startSelection();
  }

  /**
   * Enters selection mode by showing the extras panel, disabling pull-to-refresh and rebuilding
   * the menu.
   */
  private void startSelection() {
    isSelecting = true;
    onSelectMode(true);
  }

  /**
   * Clears every flag in the shown list and leaves selection mode. The return value is true only
   * if setSelected(false) reported true for every album: with 3 albums of which 2 were selected,
   * it returns false. An empty list returns true.
   */
  public boolean clearSelected() {
    boolean changed = true;
    for (int i = 0; i < filterAlbums.size(); i++) {
      final Album album = filterAlbums.get(i);
      boolean out = album.setSelected(false);
      if (out) {
        albumsAdapter.notifyItemChanged(i);
      }
      changed &= out;
    }

    selectedCount = 0;
    stopSelection();

    return changed;
  }

  /**
   * The braceless if covers the whole inner if/else. With an action bar, the title goes back to
   * "Hidden" or "Gallery" depending on the mode.
   */
  private void stopSelection() {
    isSelecting = false;
    onSelectMode(false);
    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
      if (myApp.isHidden()) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Hidden");
      } else {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Gallery");
      }
  }

  /**
   * Pull-to-refresh is disabled while selecting, so a reload cannot replace the lists under a
   * selection.
   */
  public void onSelectMode(boolean select) {

    if (select) {
      ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.VISIBLE);
    } else {
      ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
    }

    srl.setEnabled(!select);

    updateToolbar();
    getActivity().invalidateOptionsMenu();
  }

  /**
   * Same count comparison as the menu title: a full selection is cleared, anything less selects
   * every shown album.
   */
  public  void  onClickSelectAll(){
    if (getSelectedCount() == filterAlbums.size()) {
      clearSelected();
    } else {
      selectAll();
    }
  }


  /**
   * Shortcuts are created for the selected albums before the selection is cleared, since clearing
   * resets the flags getSelectedAlbums reads.
   */
  public  void onClickInstallShortcut(){
    AlbumsHelper
        .createShortcuts(getActivity(), getSelectedAlbums());
    clearSelected();
  }

  public void onClickHide(){
    hideSelectedMedia();
  }

  /**
   * The first dialog confirms hide or unhide, with its texts chosen by the app's hidden mode. On
   * OK the actual move needs an app lock: with one already set it runs at once, otherwise the user
   * is sent to set a PIN first.
   */
  private void hideSelectedMedia() {

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_confirmation, null);
    alertDialog.setView(view);

    TextView tvTitle = view.findViewById(R.id.tvTitle);
    TextView tvMessage = view.findViewById(R.id.tvMessage);
    Button btnCancel = view.findViewById(R.id.btnCancel);
    Button btnOk = view.findViewById(R.id.btnOK);


    tvTitle.setText(myApp.isHidden() ? "Unhide" : "Hide");
    tvMessage.setText(myApp.isHidden() ? "Unhiding this album will also make the media available for other apps." : "Hiding this album will create a .nomedia file in the folder; this could make the media inaccessible from other apps. Use the exclude option to avoid this.");
    btnOk.setText(myApp.isHidden() ? "Unhide" : "Hide".toUpperCase());
    btnCancel.setText("Cancel");


    AlertDialog alert = alertDialog.create();
    alert.getWindow().setBackgroundDrawable(new ColorDrawable(
        Color.TRANSPARENT));
    btnCancel.setOnClickListener(view1 -> alert.dismiss());

    btnOk.setOnClickListener(view1 -> {
      alert.dismiss();
      // An app lock value of 1 means a PIN is set. The move runs one second later on this thread,
      // after the progress dialog is shown, and the dialog is dismissed on success and on any
      // caught exception.
      if (myApp.getAppLock() == 1) {
        MyProgressDialog.show(getActivity(), "Please wait...");
        final Handler handler = new Handler();
        try {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                hideOnAppLockEnabled();
                MyProgressDialog.dismiss();
              } catch (Exception e) {
                MyProgressDialog.dismiss();
                e.printStackTrace();
              }

            }
          }, 1000);
        } catch (Exception e) {
          MyProgressDialog.dismiss();
          e.printStackTrace();
        }
      } else {

        // A second dialog explains that hiding needs an app lock. OK shows an ad and then opens
        // the PIN setup screen, whose result comes back as REQUEST_CODE_ENABLE.
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(activity);
        View view12 = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_confirmation, null);
        alertDialog1.setView(view12);

        TextView tvTitle1 = view12.findViewById(R.id.tvTitle);
        TextView tvMessage1 = view12.findViewById(R.id.tvMessage);
        Button btnCancel1 = view12.findViewById(R.id.btnCancel);
        Button btnOk1 = view12.findViewById(R.id.btnOK);

        tvTitle1.setText("Hide");
        tvMessage1.setText("Hiding this image will you create AppLock");
        btnCancel1.setText("Cancel");
        btnOk1.setText("OK");
        AlertDialog alert1 = alertDialog1.create();
        alert1.getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        btnCancel1.setOnClickListener(view2 -> alert1.dismiss());

        btnOk1.setOnClickListener(view2 -> {
          alert1.dismiss();
          FBloadads.getInstance().showload(getActivity(), new FBloadads.SecutiryCallback() {
            @Override
            public void callbackCall() {
                Intent intent = new Intent(getActivity(), CustomPinActivity.class).putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                // onActivityResult checks that a passcode was really set before hiding anything.
                startActivityForResult(intent, REQUEST_CODE_ENABLE);

            }
          });

        });
        alert1.show();
      }
    });
    alert.show();
  }

  /**
   * Flips the first selected album's pin flag, stores the new state by path, clears the selection
   * and re-sorts so pinned albums can move.
   */
  public void onClickPinToTop(){
    Album album = getFirstSelectedAlbum();
    if (album != null) {
      boolean state = album.togglePinAlbum();
      db().setPined(album.getPath(), state);
      clearSelected();
      sort();

    }


  }
  /**
   * Sorts the full list with the comparator for the current mode and order from AlbumsHelper,
   * copies it into filterAlbums and redraws. If the host's search view is open, the stored query
   * is filtered again.
   */
  final void sort() {

    Log.e("#DEBUG",
        "   sort:  mode:  " + AlbumsHelper.getSortingMode() + "  order:  " + AlbumsHelper.getSortingOrder());
    Collections.sort(albums, AlbumsComparators
        .getComparator(AlbumsHelper.getSortingMode(),
            AlbumsHelper.getSortingOrder()));

    filterAlbums.clear();
    filterAlbums.addAll(albums);

    albumsAdapter.notifyDataSetChanged();
    // searchViewTop not iconified means a search is active; the filter then narrows the freshly
    // sorted list back to queryText.
    if (getActivity() != null && !(((HomeActivity) getActivity()).searchViewTop.isIconified())) {
      albumsAdapter.getFilter().filter(queryText);
    }
  }

  @Override
  protected void updateViews() {
    // In hidden mode the camera and rate buttons are hidden; they are not shown again here
    // otherwise.
    if(myApp.isHidden())
    {
      imgcamera.setVisibility(View.GONE);
      imgrate.setVisibility(View.GONE);
    }
  }

  @Override
  protected void setListeners() {
    // Pulling down reruns the whole fetch, including the file move step.
    srl.setOnRefreshListener(this::fetchAlbums);
  }

  @Override
  protected void initViews(View view) {
    srl = view.findViewById(R.id.srl);
    rvAlbums = view.findViewById(R.id.rvAlbums);
    tvError = view.findViewById(R.id.tvError);
    imgcamera=view.findViewById(R.id.imgcamera);
    imgrate=view.findViewById(R.id.btnrate);
    albumsAdapter = new AlbumsAdapter();
    // Two-column grid; each cell is an item_album card bound by AlbumsAdapter.
    rvAlbums.setLayoutManager(new GridLayoutManager(activity, 2));
    rvAlbums.setAdapter(albumsAdapter);

    // The host's hide button label follows the current mode when it exists.
    if (getActivity() != null && ((HomeActivity) getActivity()).tvBtnHide != null) {
      ((HomeActivity) getActivity()).tvBtnHide.setText(myApp.isHidden() ? "Unhide" : "Hide");
    }
    imgcamera.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try
        {
          // The camera writes into DCIM/Camera, which is created when missing.
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
              "Camera");
          photoDirectory.mkdirs();

          Timestamp stamp = new Timestamp(System.currentTimeMillis());

          // The name uses the epoch milliseconds, e.g. capture_123.jpeg for a time of 123 ms, so
          // repeated shots get distinct names.
          output = new File(photoDirectory,"capture_"+stamp.getTime()+".jpeg");
          // The output location is passed as a Uri from StorageHelper. Any exception while
          // building or starting the intent shows a permission hint instead.
          intent.putExtra(MediaStore.EXTRA_OUTPUT,
              StorageHelper.getUriForFile(getActivity(), output));
          startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        }catch (Exception e)
        {
          e.printStackTrace();
          Toast.makeText(getActivity(), "You need to allow camera permission",Toast.LENGTH_SHORT).show();
        }

      }
    });

    imgrate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the store page for this app's own package name in any app that handles a VIEW
        // intent.
        String url = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
      }
    });
  }
  public void onSortOrderClick(boolean sortOrderMode) {
    // Maps the boolean to a SortingOrder, stores it in AlbumsHelper, re-sorts and closes the sort
    // panel.
    sortingOrder = SortingOrder.fromValue(sortOrderMode);
    AlbumsHelper.setSortingOrder(sortingOrder);
    sort();
    ((HomeActivity) getActivity()).cvOptions.setVisibility(View.GONE);
    ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
  }

  /**
   * Each radio button sets one sorting mode and re-sorts. An unknown id changes nothing but still
   * closes the panel.
   */
  public void onSortAlbumClick(int id) {

    switch (id) {
      case R.id.rbSortAsDate:
        AlbumsHelper.setSortingMode(SortingMode.DATE);
        sort();
        break;
      case R.id.rbSortAsName:
        AlbumsHelper.setSortingMode(SortingMode.NAME);
        sort();
        break;
      case R.id.rbSortAsNumber:
        AlbumsHelper.setSortingMode(SortingMode.NUMERIC);
        sort();
        break;
      case R.id.rbSortAsSize:
        AlbumsHelper.setSortingMode(SortingMode.SIZE);
        sort();
        break;
    }

    ((HomeActivity) getActivity()).cvOptions.setVisibility(View.GONE);
    ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
  }

  /**
   * A tap on the backdrop closes the sort panel if it is open, otherwise the extras panel; only
   * one of them closes per tap.
   */
  public void onOptionParentClick(){
  if (((HomeActivity) getActivity()).cvOptions.getVisibility() == View.VISIBLE) {
      ((HomeActivity) getActivity()).cvOptions.setVisibility(View.GONE);
      ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
    }else if ( ((HomeActivity) getActivity()).cvExtraOptions.getVisibility()==View.VISIBLE){
      ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
      ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
    }
  }
  /**
   * Paths of the shown albums in display order, so with a search active only matching albums are
   * included.
   */
  public ArrayList<String> getAlbumsPaths() {
    final ArrayList<String> paths = new ArrayList<>();
    for (final Album album : filterAlbums) {
      paths.add(album.getPath());
    }
    return paths;
  }

  /**
   * Adds one for a newly selected album and subtracts one for a deselected one. The title then
   * shows the count against the shown total, e.g. 2 of 5.
   */
  private void notifySelected(boolean sustain) {
    selectedCount += sustain ? 1 : -1;
    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
      ((AppCompatActivity) getActivity()).getSupportActionBar()
          .setTitle(getString(R.string.toolbar_selection_count,
              selectedCount, filterAlbums.size()));

    // The first selection enters selection mode and deselecting the last one leaves it; changes in
    // between only update the title.
    if (selectedCount == 0 && isSelecting) {
      stopSelection();
    } else if (selectedCount > 0 && !isSelecting) {
      startSelection();
    }
  }

  /**
   * This removes the selected entries from filterAlbums and from the full albums list, from which
   * sort and search rebuild.
   */
  public void removeSelectedAlbums() {
    // Albums come out of the full list first, while getSelectedAlbums can still find them in
    // filterAlbums by their flags.
    albums.removeAll(getSelectedAlbums());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      filterAlbums.removeIf(Album::isSelected);

    } else {
      for (Iterator<Album> it = filterAlbums.iterator(); it.hasNext(); ) {
        final Album album = it.next();
        if (album.isSelected()) {
          it.remove();
        }
      }
    }
    selectedCount = 0;
    albumsAdapter.notifyDataSetChanged();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // The capture file must outlive a recreation while the camera app is open.
    outState.putSerializable("output", output);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes not handled here go to the superclass.
    switch (requestCode) {


      case REQUEST_HIDE_MEDIA:
        // A successful hide result reloads the albums and passes RESULT_OK on through setResult;
        // the menu is rebuilt either way.
        if (resultCode == Activity.RESULT_OK) {
          fetchAlbums();
          setResult(Activity.RESULT_OK);
        }
        if (getActivity() != null) {
          getActivity().invalidateOptionsMenu();
        }
        break;
      case REQUEST_CODE_ENABLE:
        // The PIN screen's result code is ignored; only whether a passcode now exists decides. If
        // it does, the app lock is recorded as set and the pending hide runs.
        Log.e("Password set ", " : " + myApp.lockManager.getAppLock().isPasscodeSet());
        if (myApp.lockManager.getAppLock().isPasscodeSet()) {
          myApp.setAppLock(1);

          Toast.makeText(activity, "AppLock enabled", Toast.LENGTH_SHORT).show();
          hideOnAppLockEnabled();
        }
        break;
      case REQUEST_CAPTURE_IMAGE:

        // The capture file is scanned whatever the result code, so a canceled capture is also
        // handed to the scanner. The list is reloaded only on RESULT_OK.
        MediaScannerConnection.scanFile(getActivity(), new String[]{
                output.getAbsolutePath()}, null,
            new MediaScannerConnection.OnScanCompletedListener() {
              @Override
              public void onScanCompleted(String path, Uri uri) {

              }
            });
        if(resultCode==Activity.RESULT_OK)
        {
          fetchAlbums();
          setResult(Activity.RESULT_OK);
        }
        if (getActivity() != null) {
          getActivity().invalidateOptionsMenu();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }

  }



  /**
   * Moves each selected album's files into a hidden sibling folder, updates the media database for
   * each moved file, marks the album hidden, and records its path. The loop walks its own list
   * from getSelectedAlbums, so removing albums from the fields inside the loop does not shorten
   * it.
   */
  public void hideOnAppLockEnabled() {
    // Paths hidden earlier are kept, and each newly hidden album is appended before the list is
    // saved again.
    ArrayList<String> paths = AlbumsHelper.getLastHiddenPaths();
    if (paths == null) {
      paths = new ArrayList<>();
    }


    List<Album> albums = getSelectedAlbums();
    int size = albums.size();
    for (int i = 0; i < size; i++) {
      final Album album = albums.get(i);
      int pos = album.getPath().lastIndexOf('/');
      boolean success = false;

      // hidden copy of the album: a dot-prefixed sibling folder
      File fileDir = new File(album.getPath().substring(0, pos) + "/." + album.getName());
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }

      Log.e("Get Path ", " : " + fileDir.getPath());

      File imagesDir = new File(album.getPath());
      Log.e("Get Path 1", " : " + album.getPath());
      File[] list = imagesDir.listFiles();

      Log.e("files ", " : " + list.length);
      for (int j = 0; j < list.length; j++) {

        try {
          File source = new File(list[j].getPath());
          File dest = new File(fileDir.getAbsolutePath(), source.getName());
          // Each file moves under its own name. The catch is per file, so one failed move does not
          // stop the others.
          success = StorageHelper.moveFile(getActivity(),
              source, dest);
          // After a move, the old path's row is deleted from the media database and the path
          // computed by StringUtils is scanned.
          if (success) {

            // delete from media db
            getActivity().getContentResolver()
                .delete(MediaHelper.external, "_data=?",
                    new String[]{source.getPath()});

            MediaHelper.scanFile(getActivity(),
                new String[]{StringUtils
                    .getPhotoPathMoved(album.getPath(),
                        fileDir.getAbsolutePath())});

          }
          Log.e("success ", " : " + success);

          // The destination is scanned whether or not the move succeeded; the listener only logs.
          MediaScannerConnection
              .scanFile(getActivity(), new String[]{dest
                      .toString()},
                  null,
                  new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(
                        String path, Uri uri) {
                      Log.e("ExternalStorage", "Scanned " + path + ":");
                      Log.e("ExternalStorage", "-> uri=" + uri);
                    }
                  });


        } catch (Exception e) {
          Log.e("success ", " Error : " + success);
          e.printStackTrace();

        }

      }

      // The album is marked hidden by path even if some of its files failed to move.
      AlbumsHelper.hideAlbum(album.getPath(), getActivity());


      paths.add(album.getPath());
      AlbumsHelper.saveLastHiddenPaths(paths);

      // The first pass removes every selected album from both lists and clears the selection, so
      // later passes find none selected.
      removeSelectedAlbums();
      updateToolbar();
      clearSelected();


    }


  }

  final void updateToolbar() {

  }



  /**
   * Inner adapter that reads and writes the fragment's filterAlbums directly, so every position it
   * uses refers to that list. Taps drive selection through notifySelected, and the filter swaps
   * the list the grid shows.
   */
  public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumHolder> implements Filterable {



    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
      // The selected overlay is shown or hidden on every bind, since recycled holders may still
      // show it from another album.
      Album album = AlbumsFragment.this.filterAlbums.get(position);
      if (album.isSelected()) {
        holder.viewSelected.setVisibility(View.VISIBLE);
      } else {
        holder.viewSelected.setVisibility(View.GONE);
      }

      Media cover = album.getCover();
      // The cover's signature becomes part of Glide's cache key, so a changed cover is not served
      // from an old cache entry. Only the decoded, center-cropped resource is kept on disk.
      RequestOptions options = new RequestOptions()
          .signature(cover.getSignature())
          .format(DecodeFormat.PREFER_ARGB_8888)
          .centerCrop()
          .placeholder(R.color.grey_300)
          .error(R.color.red_700)
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE);


      Glide.with(getActivity())
          .load(cover.getPath())
          .apply(options)
          .into(holder.ivImage);

      holder.tvName.setText(album.getName());
      // For an album with 12 items the count reads "12 Media".
      String count = album.getCount() + " " + "Media";
      holder.tvCount.setText(count);
    }

    @Override
    public int getItemCount() {
      return filterAlbums.size();
    }

    @Override
    public Filter getFilter() {
      // A new Filter is returned on each call. It matches against the full albums list, not the
      // currently shown one, so a new query can widen the results again.
      return new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
          String query = constraint.toString();
          queryText = query;
          String charString = constraint.toString().toUpperCase();
          // This runs on a worker thread, so it builds a new list and leaves filterAlbums, which the
          // adapter reads, to publishResults on the UI thread.
          List<Album> filteredList = new ArrayList<>();
          if (query.isEmpty()) {
            filteredList.addAll(albums);
          } else {
            for (Album row : albums) {
              // The match ignores case: the query "cam" becomes "CAM" and matches an album named
              // "Camera".
              if (row.getName().toUpperCase().contains(charString)) {
                filteredList.add(row);
              }
            }
          }

          FilterResults filterResults = new FilterResults();
          filterResults.values = filteredList;
          return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
          // The cast holds because performFiltering always builds an ArrayList. The selection is
          // recounted over the albums now shown.
          filterAlbums = (ArrayList<Album>) results.values;
          notifyDataSetChanged();
          invalidateSelectedCount();
        }
      };
    }

    /**
     * Holds a card's views and attaches its click handlers once. The handlers look the album up by
     * adapter position at tap time, so they follow the current contents of filterAlbums.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {
      TextView tvName;
      TextView tvCount;
      ImageView ivImage;
      View viewSelected;

      AlbumHolder(@NonNull View view) {
        super(view);

        tvName = view.findViewById(R.id.tvName);
        tvCount = view.findViewById(R.id.tvCount);
        ivImage = view.findViewById(R.id.ivImage);
        viewSelected = view.findViewById(R.id.viewSelected);
        AlbumHolder holder = this;
        // A long press toggles the album's flag in or out of the selection and redraws the card.
        // It works in and out of selection mode, so it is how selection starts.
        view.setOnLongClickListener(v -> {
          if (!isRefreshing && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (filterAlbums.get(holder.getAdapterPosition()).isSelected()) {
              filterAlbums.get(holder.getAdapterPosition()).setSelected(false);
            } else {
              filterAlbums.get(holder.getAdapterPosition()).setSelected(true);
            }
            // The count changes by one based on the new flag, which also starts or ends selection
            // mode.
            notifySelected(filterAlbums.get(holder.getAdapterPosition()).isSelected());
            notifyItemChanged(holder.getAdapterPosition());
          }
          return true;
        });

        view.setOnClickListener(v -> {

          if (!isRefreshing) {
            // In selection mode a plain tap toggles like a long press; outside it, the tap opens
            // the album.
            if (AlbumsFragment.this.isSelecting) {
              if (filterAlbums.get(holder.getAdapterPosition()).isSelected()) {
                filterAlbums.get(holder.getAdapterPosition()).setSelected(false);
              } else {
                filterAlbums.get(holder.getAdapterPosition()).setSelected(true);
              }
              notifySelected(filterAlbums.get(holder.getAdapterPosition()).isSelected());
              notifyItemChanged(holder.getAdapterPosition());
            } else {
              final int position = holder.getAdapterPosition();
              // A holder reports NO_POSITION while it is being removed or rebound. The click is
              // dropped in that case.
              if (position == RecyclerView.NO_POSITION) {
                return;
              }
              // The album is stored in the app object before its media screen opens, and the
              // screen starts only from the ad callback.
              myApp.setAlbum(filterAlbums.get(position));

              // The media screen opens only from the full-screen ad callback, and it takes its
              // title from the album stored in the app object.
              loadintertialads.getInstance().showfullscreenads(activity, new  loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                  Intent intent = new Intent(activity, TransferActivity.class);
                  intent.putExtra("type", "media").putExtra("isAlbum", true).putExtra("title", myApp.getAlbum().getName());
                  startActivity(intent);
                }
              });
            }
          }

        });
      }
    }
  }


}
