/*
 * Shows the device's media as a date-grouped timeline, with a header per group and one thumbnail
 * under it, and lets the user select, share, delete or capture media. On each resume fetchAllMedia
 * streams media for the all-media album from CPHelper, then filters it, sorts it newest first and
 * hands it to buildTimelineItems. getTimelineItems turns that list into the header and media rows
 * that TimeLineAdapter reads from the timelineItems field. Selection state is a set of indexes
 * into timelineItems; it drives the options menu, the toolbar title and the overlay on each
 * thumbnail. Deletes and captures both end by reloading through fetchAllMedia, so the list is
 * rebuilt from the provider rather than patched.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.MediaHelper;
import com.telvebex.galleryvideophotomaker.data.StorageHelper;
import com.telvebex.galleryvideophotomaker.data.filter.FilterMode;
import com.telvebex.galleryvideophotomaker.data.filter.MediaFilter;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.data.sort.MediaComparators;
import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;
import com.telvebex.galleryvideophotomaker.timeline.GroupingMode;
import com.telvebex.galleryvideophotomaker.timeline.TimelineHeaderModel;
import com.telvebex.galleryvideophotomaker.timeline.TimelineItem;
import com.telvebex.galleryvideophotomaker.util.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimelineNewFragment extends BaseFragment {

    /**
     * Static, so the chosen grouping is shared by every instance of this fragment and outlives a
     * recreated view; each radio handler writes it before rebuilding.
     */
    public static GroupingMode groupingMode = GroupingMode.DAY;
    /**
     * Holds adapter positions into timelineItems, not indexes into mediaItems, so any rebuild of
     * timelineItems changes what each stored number points at.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    /**
     * The request codes let onActivityResult tell a camera capture apart from the settings screen;
     * only the capture code is handled here.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 111;
    private static final int REQUEST_THEME_UPDATE = 989;

    private RecyclerView rvMedia;
    private RadioGroup rgTimelineOptions;
    private SwipeRefreshLayout srl;
    private TextView tvError;
    private TimeLineAdapter timeLineAdapter;
    /**
     * This field is replaced by a new list on each rebuild, and the adapter, the span lookup and
     * the selection code all read it at call time.
     */
    private List<TimelineItem> timelineItems = new ArrayList<>();
    /**
     * The full filtered and date-sorted media list; it can be much longer than timelineItems,
     * which shows one media row per group.
     */
    private ArrayList<Media> mediaItems = new ArrayList<>();
    private Album album;
    private FilterMode filterMode = FilterMode.ALL;
    private SQLiteDatabase db = null;
    /**
     * The running load, kept so that a new fetch can dispose it first.
     */
    private Disposable loading;
    /**
     * True while a load runs; media taps are ignored until the load completes or fails.
     */
    private boolean isRefreshing = false;
    /**
     * The file the camera app writes to; it is saved in the instance state because the fragment
     * may be recreated while the camera app is in front.
     */
    File output;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_new_timeline, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The album must be set before the first fetch in onResume, and initViews must run before
        // setListeners, because the listeners are attached to views found there.
        album = Album.getAllMediaAlbum();
        // Restores the capture target, so onActivityResult can still scan the file after
        // recreation.
        if (savedInstanceState != null)
            output = (File) savedInstanceState.getSerializable("output");
        setHasOptionsMenu(true);
        initViews(view);
        updateViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up media changed while another activity was in front.
        fetchAllMedia();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onViewCreated.
        outState.putSerializable("output", output);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                {

                // The result code is not checked; the file path is handed to the media scanner so
                // that the new photo is indexed by the system.
                MediaScannerConnection.scanFile(getActivity(), new String[]{output.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("timeline", "call");
                    }
                });
                // Reload after a short delay so the new capture is picked up
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchAllMedia();
                    }
                }, 1000);
                }
                break;
            default:
                // The settings request code also lands here and is passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Clears mediaItems and starts a fresh load; the timeline is rebuilt only in the completion
     * callback, so rows already on screen keep showing the previous list until then.
     */
    private void fetchAllMedia() {
        // The swipe spinner is switched off at once; isRefreshing, not the spinner, marks the load
        // as running.
        srl.setRefreshing(false);
        isRefreshing = true;
        mediaItems.clear();
        // The database is opened for the load and closed in both the error and the completion
        // callbacks.
        db = HandlingAlbums.getInstance(getContext()).getReadableDatabase();
        // Items arrive on the main thread because of observeOn. The filter and the add into
        // mediaItems therefore never race with the adapter reading the list. A load still running
        // is cancelled, so two loads never add into the same list.
        if (loading != null)
            loading.dispose();
        loading = CPHelper.getMedia(getActivity(), album).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(media -> MediaFilter.getFilter(filterMode).accept(media))
                .subscribe(media -> mediaItems.add(media), throwable -> {
                    isRefreshing = false;
                    srl.setRefreshing(false);
                    db.close();
                    throwable.printStackTrace();
                }, () -> {
                    isRefreshing = false;
                    srl.setRefreshing(false);
                    // Sorting newest first is what lets getTimelineItems start a new header each
                    // time the grouping test fails between neighbours.
                    Collections.sort(mediaItems, MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
                    buildTimelineItems();
                    db.close();
                    // tvError is shown only when the filter left nothing, for example an empty
                    // device.
                    if (mediaItems.size() == 0){
                        tvError.setVisibility(View.VISIBLE);
                    } else {
                        tvError.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Walks the date-sorted media and adds a header each time an item falls outside the current
     * group, then trims the result to one media row per header. The header text comes from
     * getFormattedDate for DAY grouping and from the grouping mode in all other cases.
     */
    private List<TimelineItem> getTimelineItems(@NonNull List<Media> mediaList) {
        List<TimelineItem> timelineItems = null;
        try {
            timelineItems = new ArrayList<>();
            Calendar previousGroupDate = null;
            int n = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                Calendar groupDate = new GregorianCalendar();
                groupDate.setTimeInMillis(mediaList.get(i).getDateModified());
                String groupHeader = "";

                // previousGroupDate moves only when a group starts, so every later item is
                // compared with the date of the group's first item.
                if (previousGroupDate == null || !groupingMode.isInGroup(previousGroupDate, groupDate)) {
                    previousGroupDate = groupDate;
                    TimelineHeaderModel timelineHeaderModel = new TimelineHeaderModel(groupDate);
                    Log.e("#DEBUG", "    getTimelineItems:   Date:  "+groupDate.getTimeInMillis());
                    if (groupingMode == GroupingMode.DAY) {
                        groupHeader = getFormattedDate(getActivity(),groupDate.getTimeInMillis());
                        timelineHeaderModel.setHeaderText(getFormattedDate(getActivity(),groupDate.getTimeInMillis()));
                    } else {
                        groupHeader = groupingMode.getGroupHeader(groupDate);
                        timelineHeaderModel.setHeaderText(groupingMode.getGroupHeader(groupDate));
                    }
                    // When a header is added, the list already holds i media and n headers, so
                    // index i + n is its end. With three items on one day and two on the next,
                    // headers land at 0 and 4: H, A1, A2, A3, H, B1, B2.
                    timelineItems.add(i + n, timelineHeaderModel);
                    n++;
                }
                // Only the first item of a group gets the header text; the others get an empty
                // string, and the trim below keeps exactly those first items.
                mediaList.get(i).setHeaderTitle(groupHeader);
                timelineItems.add(mediaList.get(i));
            }
        } catch (Exception e) {
            // If anything throws, the rows built so far are still trimmed and returned.
            e.printStackTrace();
        }

        // Keep only each header and the first item that follows it
        List<TimelineItem> timelineItems1 = new ArrayList<>();
        // Continuing the example, H, A1, A2, A3, H, B1, B2 becomes H, A1, H, B1; a header at the
        // very end keeps no media row.
        for (int i = 0; i < timelineItems.size(); i++) {
            if (timelineItems.get(i).getTimelineType() == TimelineItem.TYPE_HEADER) {
                timelineItems1.add(timelineItems.get(i));
                if (timelineItems.size() > i+1)
                    timelineItems1.add(timelineItems.get(i+1));
            }
        }
        return timelineItems1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_timeline, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs again on every invalidateOptionsMenu call, which updateTitleOnSelection makes
        // on each selection change.
        boolean selecting = isSelecting();
        int count = getSelectedMedia().size();
        // The selection group shows only while something is selected.
        menu.setGroupVisible(R.id.groupSelection, selecting);
        menu.findItem(R.id.actionMore).setVisible(!selecting);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_more);
        // Each icon is tinted with the theme's text color so that it stays readable on the themed
        // toolbar.
        drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        MenuItem moreItem = menu.findItem(R.id.actionMore);
        // The more item ends up hidden whatever the selection state, since this call comes after
        // the visibility set above.
        moreItem.setVisible(false);
        moreItem.setIcon(drawable);

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_action_share);
        drawable1.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.shareSelected).setIcon(drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_action_delete);
        drawable2.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.deleteSelected).setIcon(drawable2);

        Drawable drawable3 = getResources().getDrawable(R.drawable.ic_menu_camera);
        drawable3.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.sort_camera).setIcon(drawable3);

        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_settings_black_24dp);
        drawable4.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.setting).setIcon(drawable4);

        // With exactly one item selected the single-selected icon is shown, and for any other
        // count the select-all icon.
        if (count == 1) {
            Drawable selectAll1 = getResources().getDrawable(R.drawable.ic_action_single_selected);
            selectAll1.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.selectAll).setIcon(selectAll1);
        }else {
            Drawable selectAll0 = getResources().getDrawable(R.drawable.ic_action_select_all);
            selectAll0.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.selectAll).setIcon(selectAll0);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionMore:
                // Casting here requires the host activity to be HomeActivity; the options card and
                // its backdrop are toggled together.
                if (((HomeActivity) getActivity()).cvTimelineOptions.getVisibility() == View.VISIBLE) {
                    ((HomeActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
                    ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                } else {
                    ((HomeActivity) getActivity()).cvTimelineOptions.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shareSelected:
                MediaUtils.shareMedia(getContext(), getSelectedMedia());
                break;
            case R.id.selectAll:
                // When everything is already selected, the same action clears the selection
                // instead. Each group shows one media row under its header, so half the rows can
                // be selected.
                if (selectedPositions.size() == timelineItems.size() / 2) {
                    // Clearing also resets the toolbar title, which invalidates the menu so that
                    // the selection group hides again.
                    clearSelected();
                    updateTitleOnSelection("Timeline");
                } else {
                    selectAll();
                }
                break;
            case R.id.deleteSelected:
                showDeleteConfirmationDialog();
                break;
            case R.id.sort_camera:
                try {
                    // Asks an external camera app to write a full-size image to a file under the
                    // public DCIM/Camera folder.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                    long millis = System.currentTimeMillis();
                    Timestamp timestamp = new Timestamp(millis);
                    // The name is capture_ plus the current time in milliseconds, since
                    // Timestamp.getTime returns the millis it was built from.
                    output = new File(root, "capture_" + timestamp.getTime() + ".jpeg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, StorageHelper.getUriForFile(getActivity(), output));
                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building or sending the intent is reported to the user as
                    // a missing camera permission.
                    Toast.makeText(getActivity(), "You need to allow camera permission", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.setting:
                // Opens TransferActivity in settings mode, with the theme request code.
                startActivityForResult(new Intent(getActivity(), TransferActivity.class).putExtra("type", "settings"), REQUEST_THEME_UPDATE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a confirmation dialog from a custom layout; the delete starts only from the yes
     * button, after the dialog is dismissed.
     */
    private void showDeleteConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View confirmationDialog = inflater.inflate(R.layout.dialog_confirmation, null);
        builder.setView(confirmationDialog);
        AlertDialog dialog = builder.create();
        TextView tvTitle = confirmationDialog.findViewById(R.id.tvTitle);
        Button btnNo, btnYes;
        btnNo = confirmationDialog.findViewById(R.id.btnNo);
        btnYes = confirmationDialog.findViewById(R.id.btnYes);
        tvTitle.setText("Are you sure you want to delete this media?");
        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            deleteSelectedItems();
        });
        // The transparent window background lets the custom layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    private void deleteSelectedItems() {
        // With nothing selected the observable list is empty, so the merge completes at once: the
        // success toast shows and the list reloads.
        List<Media> selectedMedia = getSelectedMedia();

        List<Observable<Media>> observables = new ArrayList<>(selectedMedia.size());
        for (Media media : selectedMedia) {
            Observable<Media> mediaObservable = MediaHelper.deleteMedia(getActivity(), media);
            observables.add(mediaObservable);
        }

        // mergeDelayError lets the remaining deletes go on after one of them fails. doFinally then
        // runs once at the end, whether the deletes completed or failed. It clears the selection
        // and reloads from the provider, so the list reflects what was actually removed. Success
        // is told only when every delete completed, and a failure is shown instead.
        Observable.mergeDelayError(observables).observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.newThread()).doFinally(()->{
            // Clearing the selection before the reload keeps stale positions from pointing at rows
            // of the rebuilt list.
            clearSelected();
            fetchAllMedia();
            if(getActivity()!=null) {
                getActivity().invalidateOptionsMenu();
            }
            updateTitle("Timeline");
        }).subscribe(
                mediaItemToRemove -> {
                    // Each Media that a delete emits is taken off the visible rows at once, before
                    // the full reload in doFinally replaces the list.
                    removeItem(mediaItemToRemove);
                }, throwable -> {
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }, () -> Toast.makeText(getActivity(), "Successfully Deleted!", Toast.LENGTH_SHORT).show());
    }

    /**
     * Applies the grouping that the given radio button id stands for, then hides the host's
     * options card and its backdrop. An id that matches no case leaves the grouping as it was but
     * still hides them.
     */
    public void onSortAlbumClick(int id) {
        switch (id) {
            case R.id.rbDay:
                groupingMode = GroupingMode.DAY;
                setGroupingMode(groupingMode);
                break;
            case R.id.rbMonth:
                groupingMode = GroupingMode.MONTH;
                setGroupingMode(groupingMode);
                break;
            case R.id.rbWeek:
                groupingMode = GroupingMode.WEEK;
                setGroupingMode(groupingMode);
                break;
            case R.id.rbYear:
                groupingMode = GroupingMode.YEAR;
                setGroupingMode(groupingMode);
                break;
        }
        ((HomeActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        // Does the same grouping switch as onSortAlbumClick but leaves the host's option views as
        // they are.
        rgTimelineOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDay:
                        groupingMode = GroupingMode.DAY;
                        setGroupingMode(groupingMode);
                        break;
                    case R.id.rbMonth:
                        groupingMode = GroupingMode.MONTH;
                        setGroupingMode(groupingMode);
                        break;
                    case R.id.rbWeek:
                        groupingMode = GroupingMode.WEEK;
                        setGroupingMode(groupingMode);
                        break;
                    case R.id.rbYear:
                        groupingMode = GroupingMode.YEAR;
                        setGroupingMode(groupingMode);
                        break;
                }
            }
        });

        // A pull to refresh reruns the full load, which also disposes any load still running.
        srl.setOnRefreshListener(() -> {
            fetchAllMedia();
        });
    }

    private void updateTitle(String title) {
        // Guarded by a null check on the activity because it is called from doFinally after an
        // asynchronous delete, when the fragment may already be detached.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Timeline");
        }
    }

    @Override
    protected void initViews(View view) {
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Timeline");
        }
        srl = view.findViewById(R.id.srl);
        tvError = view.findViewById(R.id.tvError);
        rvMedia = view.findViewById(R.id.rvMedia);
        rgTimelineOptions = view.findViewById(R.id.rgTimelineOptions);
        timeLineAdapter = new TimeLineAdapter();
        // One span, so each header and each media row spans the full width of the list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        rvMedia.setLayoutManager(layoutManager);
        // Spacing between rows comes from the decorator, which reads a dimension resource.
        rvMedia.addItemDecoration(new TimelineItemDecorator(getActivity(), R.dimen.timeline_decorator_spacing));
        setGridLayoutManager(layoutManager);
        rvMedia.setAdapter(timeLineAdapter);
    }

    /**
     * Installs a span lookup that reads timelineItems at layout time; both headers and media rows
     * take one span, which with a span count of 1 is the whole row.
     */
    public void setGridLayoutManager(GridLayoutManager layout) {
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (timelineItems.get(position).getTimelineType() == TimelineItem.TYPE_HEADER) {
                    return 1;
                }
                return 1;
            }
        });
    }

    /**
     * Extends the selection from the already selected position nearest to the given one up to that
     * position, adding only media rows on the way. With {2, 12} selected and position 9, the
     * nearest is 12, so the media rows from 9 to 12 are selected. With nothing selected it does
     * nothing.
     */
    private void triggerSelectionAllUpTo(int position) {
        int leastDistance = Integer.MAX_VALUE;
        int posNearestTrigger = -1;
        for (int pos : selectedPositions) {
            int distance = Math.abs(position - pos);
            if (distance < leastDistance) {
                leastDistance = distance;
                posNearestTrigger = pos;
            }
        }
        if (posNearestTrigger != -1) {
            int firstPos = Math.min(position, posNearestTrigger);
            int lastPos = Math.max(position, posNearestTrigger);
            for (int i = firstPos; i <= lastPos; i++) {
                if (timelineItems.get(i) != null && timelineItems.get(i) instanceof Media) {
                    selectedPositions.add(i);
                    timeLineAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Stores the mode in the static field and rebuilds the rows from the media already loaded,
     * with no new fetch.
     */
    public void setGroupingMode(@NonNull GroupingMode groupingMode) {
        TimelineNewFragment.groupingMode = groupingMode;
        if (mediaItems == null) return;
        buildTimelineItems();
    }

    /**
     * Rebuilds from mediaItems and refreshes the whole adapter, since the row count and the
     * positions of every row can change.
     */
    private void buildTimelineItems() {
        timelineItems.clear();
        timelineItems = getTimelineItems(mediaItems);
        timeLineAdapter.notifyDataSetChanged();
    }

    /**
     * Selection mode is simply a non-empty set; it decides whether a tap toggles a row or opens
     * it.
     */
    public boolean isSelecting() {
        return !selectedPositions.isEmpty();
    }

    /**
     * Toggles one position and updates the toolbar title and that row's overlay.
     */
    private void triggerSelection(int position) {
        int oldSelectedSize = selectedPositions.size();

        if (selectedPositions.contains(position)) {
            // The int is boxed, so this calls the Set's remove by value, not a removal by index.
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }

        // When the selection goes from one to none, the title goes back to Timeline; otherwise it
        // shows the selected count against the total in mediaItems.
        if (oldSelectedSize == 0 && isSelecting()) {
            updateTitleOnSelection(getString(R.string.toolbar_selection_count, selectedPositions.size(), mediaItems.size()));
        } else if (oldSelectedSize == 1 && !isSelecting()) {
            updateTitleOnSelection("Timeline");
        } else {
            updateTitleOnSelection(getString(R.string.toolbar_selection_count, selectedPositions.size(), mediaItems.size()));
        }

        timeLineAdapter.notifyItemChanged(position);
    }

    @Override
    protected void updateViews() {

    }

    public void updateTitleOnSelection(String title) {
        // Invalidating the menu makes onPrepareOptionsMenu swap between the normal items and the
        // selection group.
        getActivity().invalidateOptionsMenu();
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Selects every non-header row. With three groups built from ten media, three positions are
     * selected, and the title gets 3 and 10 as its count arguments.
     */
    public void selectAll() {
        for (int i = 0, size = timelineItems.size(); i < size; i++) {
            if (timelineItems.get(i).getTimelineType() != TimelineItem.TYPE_HEADER) {
                selectedPositions.add(i);
            }
        }
        // A full refresh makes every bound row redraw its selection overlay.
        timeLineAdapter.notifyDataSetChanged();
        updateTitleOnSelection(getString(R.string.toolbar_selection_count, selectedPositions.size(), mediaItems.size()));
    }

    public boolean clearSelected() {
        // The set is copied first so that each row rebinds after the set is already empty and
        // draws itself unselected; the method returns true in every case.
        Set<Integer> selectedPositionsCopy = new HashSet<>(selectedPositions);
        selectedPositions.clear();
        for (int position : selectedPositionsCopy) {
            timeLineAdapter.notifyItemChanged(position);
        }
        return true;
    }

    /**
     * Maps selected positions to their Media in the set's iteration order, which need not follow
     * the screen order. If a cast or lookup throws, the items gathered before the failure are
     * still returned.
     */
    public List<Media> getSelectedMedia() {
        List<Media> localList = new ArrayList<>();
        try {
            for (int selectedPosition : selectedPositions) {
                localList.add((Media) timelineItems.get(selectedPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localList;
    }

    /**
     * Removes the first media row that equals the given item and tells the adapter about that
     * single removal. Headers are skipped, and the rows after the removed one move up by one
     * position.
     */
    public void removeItem(@Nullable Media mediaToRemove){
        for(int i = 0; i< timelineItems.size(); i++){
            TimelineItem timelineItem = timelineItems.get(i);
            if(timelineItem.getTimelineType() == TimelineItem.TYPE_HEADER){
                continue;
            }
            if(((Media)timelineItem).equals(mediaToRemove)){
                timelineItems.remove(i);
                timeLineAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Chooses a DAY header label from the given date compared with the current date and time.
     */
    public String getFormattedDate(Context context, long dateInMillis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateInMillis);
        final String dateTimeFormatString = "d MMM, EEE";
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        boolean sameMonth = now.get(Calendar.MONTH) == date.get(Calendar.MONTH) && now.get(Calendar.YEAR) == date.get(Calendar.YEAR);
        // Today needs the same day of the month, month and year.
        if (now.get(Calendar.DATE) == date.get(Calendar.DATE) && sameMonth) {
            return "Today";
        } else if (yesterday.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR) && yesterday.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            // Any other date in the current year is formatted as day, short month and short
            // weekday, for example 3 March gives "3 Mar," followed by that day's short weekday
            // name.
            return DateFormat.format(dateTimeFormatString, date).toString();
        }

        // Every date from an earlier year gets this same label, so separate older days show
        // headers with identical text.
        return "Old Media";
    }

    /**
     * Adapter over timelineItems. The view type is the item's timeline type, and TYPE_HEADER selects
     * the header layout.
     */
    private class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TimelineItem.TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(getActivity()).
                        inflate(R.layout.item_timeline_header, parent, false));
            } else {
                return new MediaViewHolder(LayoutInflater.from(getActivity()).
                        inflate(R.layout.item_timeline_media_new, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The row kind is read again from the item here, so the holder type and the item are
            // expected to agree, as getItemViewType makes sure.
            TimelineItem timelineItem = timelineItems.get(position);
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind((TimelineHeaderModel) timelineItem);
            } else if (holder instanceof MediaViewHolder) {
                Media media = (Media) timelineItem;
                Log.e("#DEBUG", "    Header Text:  "+media.getHeaderTitle()+"   pos:  "+position);
                ((MediaViewHolder) holder).bind(media, selectedPositions.contains(position));
            }
        }

        @Override
        public int getItemCount() {
            // The count follows whichever list the timelineItems field holds at that moment.
            return timelineItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return timelineItems.get(position).getTimelineType();
        }

        /**
         * Binds one media thumbnail with its play icon and selection overlay and handles taps on
         * it.
         */
        public class MediaViewHolder extends RecyclerView.ViewHolder {
            ImageView ivImage, ivPlayIcon;
            TextView tvPath;
            LinearLayout llSelected;
            RelativeLayout rlParent;

            public MediaViewHolder(@NonNull View view) {
                super(view);
                tvPath = view.findViewById(R.id.tvPath);
                ivImage = view.findViewById(R.id.ivImage);
                ivPlayIcon = view.findViewById(R.id.ivPlayIcon);
                llSelected = view.findViewById(R.id.llSelected);
                rlParent = view.findViewById(R.id.rlParent);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while a load runs, because the rows may be replaced
                        // once the load completes.
                        if (isRefreshing) {
                            return;
                        }

                        // A tap toggles the row only while a selection exists; the row's current
                        // position is read at click time.
                        if (isSelecting()) {
                            triggerSelection(getAdapterPosition());
                        } else {
                            // Outside selection mode a tap opens TransferActivity for the tapped
                            // row's group, passing the group's header text as the title and inside
                            // an album serialized to JSON.
                            Album show_album = new Album("",((Media) timelineItems.get(getAdapterPosition())).getHeaderTitle() );
                            startActivity(new Intent(getActivity(), TransferActivity.class)
                                    .putExtra("type", "timeline").putExtra("isAlbum", false).putExtra("isTimeline", true).
                                    putExtra("title", ((Media) timelineItems.get(getAdapterPosition())).getHeaderTitle()).putExtra("album", new Gson().toJson(show_album)));
                        }
                    }
                });
            }

            void bind(@NonNull Media item, boolean isSelected) {
                // The signature makes Glide load the image again when the item's signature
                // changes, and RGB_565 uses less memory per pixel than the default ARGB_8888.
                RequestOptions requestOptions = new RequestOptions()
                        .signature(item.getSignature())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .centerCrop()
                        .placeholder(R.color.grey_300)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                // A half-size thumbnail loads first, and the grey placeholder shows until either
                // image arrives.
                Glide.with(ivImage.getContext())
                        .load(item.getUri())
                        .apply(requestOptions)
                        .thumbnail(0.5f)
                        .into(ivImage);
                try {

                    // The play icon marks videos; if isVideo throws, the icon keeps whatever
                    // visibility it had before.
                    if (item.isVideo()) {
                        ivPlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        ivPlayIcon.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The overlay has to be set both ways on every bind because recycled holders keep
                // the state of the last item they showed.
                if (isSelected) {
                    llSelected.setVisibility(View.VISIBLE);
                } else {
                    llSelected.setVisibility(View.GONE);
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView tvHeader;
            public HeaderViewHolder(@NonNull View view) {
                super(view);
                tvHeader = view.findViewById(R.id.tvHeader);
            }

            /**
             * Shows the label that getTimelineItems stored on the header.
             */
            void bind(@NonNull TimelineHeaderModel timelineHeaderModel) {
                tvHeader.setText(timelineHeaderModel.getHeaderText());
            }
        }
    }

    /**
     * Gives every row the same padding on all four sides, read once from a dimension resource.
     */
    public static class TimelineItemDecorator extends RecyclerView.ItemDecoration {

        private int pixelOffset;

        public TimelineItemDecorator(@NonNull Context context, @DimenRes int dimenRes) {
            // The dimension is turned into whole pixels here, so the offset is not recomputed for
            // each row.
            pixelOffset = context.getResources().getDimensionPixelOffset(dimenRes);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Neighbouring rows each add their own offset, so a 4 px offset leaves 8 px between
            // two rows.
            outRect.set(pixelOffset, pixelOffset, pixelOffset, pixelOffset);
        }
    }

}
