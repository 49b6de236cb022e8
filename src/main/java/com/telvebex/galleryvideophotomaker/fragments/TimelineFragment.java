/*
 * Shows the device's photos and videos as a date-grouped grid with filter tabs for all media,
 * images, videos and locations. A tab click shows a full-screen ad, then sets filterMode and calls
 * fetchAllMedia, which streams media from CPHelper, keeps the ones the filter accepts, sorts them
 * newest first and passes them to buildTimelineItems. That method groups mediaItems under header
 * rows and caps each group, and the adapter draws the result from timelineItems. Selection is a
 * set of positions into timelineItems, so every change to that list has to clear or rebuild the
 * selection. Menu actions delete, share, change the grouping, open settings or take a camera
 * picture, and each result path ends in a reload.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.Utils.NpaGridLayoutManager;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.MediaViewPagerActivity;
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
import com.telvebex.galleryvideophotomaker.loadintertialads;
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

public class TimelineFragment extends BaseFragment {

    /**
     * Request code for the settings screen; when it returns, only the host activity's theme is
     * updated and nothing is reloaded.
     */
    private static final int REQUEST_THEME_UPDATE = 989;
    /**
     * Request code for the camera capture; its result triggers a media scan of the output file and
     * a delayed reload.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 111;
    /**
     * Grouping used when headers are built; DAY gives relative header texts from getFormattedDate,
     * and the other modes take their text from the mode itself.
     */
    private GroupingMode groupingMode = GroupingMode.DAY;
    private RecyclerView rvMedia;
    private LinearLayout llBtnAll,llBtnImage,llBtnVideo,llBtnGif;
    private TextView tvLabelAll,tvLabelImage,tvLabelVideo,tvLabelGif;
    private ImageView ivMenuAll,ivMenuImage,ivMenuVideo,ivMenuGif;
    private FrameLayout flLocation;
    TimeLineAdapter timeLineAdapter;
    /**
     * Rows the adapter draws: header models followed by at most twice the portrait column count of
     * media per group. It is replaced only on the UI thread by buildTimelineItems.
     */
    List<TimelineItem> timelineItems = new ArrayList<>();
    /**
     * Complete filtered and sorted media list. Unlike timelineItems it holds every media of a
     * group, so the group and viewer screens are built from it.
     */
    ArrayList<Media> mediaItems = new ArrayList<>();
    private NpaGridLayoutManager gridLayoutManager;
    private SwipeRefreshLayout srl;
    private TextView tvError;
    FilterMode filterMode = FilterMode.ALL;
    /**
     * Database opened at the start of each load and closed when that load completes or fails.
     */
    private SQLiteDatabase db = null;
    /**
     * Subscription of the load in progress, kept so the next fetchAllMedia can dispose it.
     */
    private Disposable loading;
    /**
     * Positions into timelineItems, not into mediaItems, so they include the header rows in their
     * numbering. Any change to timelineItems makes them stale.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    /**
     * True while a load is running; both tap listeners on media tiles do nothing during that time.
     */
    private boolean isRefreshing = false;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout without attaching it; views are looked up later in initViews.
        return inflater.inflate(R.layout.frag_timeline, container, false);
    }
    Album album;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The album that covers all media; it is the source for every load and is sent as JSON to
        // the viewer.
        album = Album.getAllMediaAlbum();
        if (savedInstanceState != null)
            output = (File) savedInstanceState.getSerializable("output");
        setHasOptionsMenu(true);
        initViews(view);
        updateViews();
        setListeners();
        // Picks the first tab from the "isimage" argument. performClick runs the tab listener,
        // which loads media only after the ad callback. With no arguments, getArguments() returns
        // null, the call throws, and the catch loads media with the default ALL filter instead.
        try{
            if(getArguments().getBoolean("isimage",false)){
                llBtnImage.performClick();
            }
            else{
                llBtnVideo.performClick();
            }
        }catch (Exception e){
            e.printStackTrace();
            fetchAllMedia();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("output", output);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Each result path ends in a reload or a theme update. Requests 109 and 201 come from the
        // group screen and the media viewer, and they reload only on RESULT_OK.
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                // Adds the new capture to the system media index so the provider query can return
                // it.
                MediaScannerConnection.scanFile(getActivity(), new String[]{output.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("timeline","call");
                            }
                        });

                // The reload waits one second instead of waiting for the scan callback, which only
                // logs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchAllMedia();
                    }
                },1000);
                break;
            case REQUEST_THEME_UPDATE:
                ((HomeActivity) getActivity()).updateTheme();
                return;
            case 109:
                if (resultCode == Activity.RESULT_OK) {
                    fetchAllMedia();
                    return;
                }
                return;
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    fetchAllMedia();
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, result);
                return;
        }
    }
    /**
     * Reload entry point for every tab, refresh and result path. It empties the shown rows at
     * once, reapplies the span lookup, opens the database and starts an asynchronous query. Only
     * the completion handler sorts the list and builds new rows, so the grid stays empty until the
     * whole query has finished. If the query fails, the database is closed but no rows are
     * rebuilt.
     */
    final void fetchAllMedia() {
        timelineItems.clear();
        if (getActivity() != null) {
            timeLineAdapter.notifyDataSetChanged();
        }
        setGridLayoutManager();
        srl.setRefreshing(false);
        isRefreshing = true;
        mediaItems.clear();
        db = HandlingAlbums.getInstance(getContext()).getReadableDatabase();
        // Loading runs on an io thread, and each media is added to mediaItems on the main thread.
        // A load still running is cancelled, so two loads never add into the same list.
        if (loading != null)
            loading.dispose();
        loading = CPHelper.getMedia(getActivity(), album)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(media -> MediaFilter.getFilter(filterMode).accept(media))
                .subscribe(
                        media -> {
                            mediaItems.add(media);
                        },
                        e -> {
                            isRefreshing = false;
                            srl.setRefreshing(false);
                            db.close();
                            e.printStackTrace();
                        },
                        () -> {
                            isRefreshing = false;
                            srl.setRefreshing(false);
                            // Newest first. getTimelineItems depends on this order, because it
                            // starts a new header whenever consecutive items fall into different
                            // groups.
                            Collections.sort(mediaItems,
                                    MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
                            buildTimelineItems();
                            db.close();
                            // tvError is shown for an empty result, which covers both an empty
                            // device and a filter that matched nothing.
                            if(mediaItems.size()==0){
                                tvError.setVisibility(View.VISIBLE);
                            }
                            else {
                                tvError.setVisibility(View.GONE);
                            }
                        }
                );
    }

    /**
     * Walks media in order and inserts a header before the first item of each group, comparing
     * every item with the calendar of the current group's first item. It also writes the group's
     * header text into each media, and the click handlers later match groups by that text. If an
     * exception is thrown, the rows built so far are returned and the rest are dropped.
     */
    final List<TimelineItem> getTimelineItems(@NonNull List<Media> media) {
        List<TimelineItem> result = null;
        int i = 0;
        try {
            result = new ArrayList<>();
            String currentGroupHeader = "";
            Calendar currentGroupCalendar = null;
            int headerItemCount = 0;
            while (i < media.size()) {
                Media item = media.get(i);
                Calendar nextCalendar = new GregorianCalendar();
                nextCalendar.setTimeInMillis(item.getDateModified());
                // A new group starts on the first item, or when the mode says the item is not in
                // the current group.
                if (currentGroupCalendar == null || !this.groupingMode.isInGroup(currentGroupCalendar, nextCalendar)) {
                    TimelineHeaderModel timelineHeaderItem = new TimelineHeaderModel(nextCalendar);
                    if (groupingMode == GroupingMode.DAY) {
                        currentGroupHeader = getFormattedDate(getActivity(), nextCalendar.getTimeInMillis());
                        timelineHeaderItem.setHeaderText(getFormattedDate(getActivity(), nextCalendar.getTimeInMillis()));
                    } else {
                        currentGroupHeader = this.groupingMode.getGroupHeader(nextCalendar);
                        timelineHeaderItem.setHeaderText(groupingMode.getGroupHeader(nextCalendar));
                    }
                    // Since one row is added per media and per header, i + headerItemCount always
                    // equals result.size(), so the header is appended. For example, media dated
                    // today, today and yesterday give Today, m0, m1, Yesterday, m2: at i = 2 the
                    // insert index is 2 + 1 = 3.
                    result.add(i + headerItemCount, timelineHeaderItem);
                    headerItemCount++;
                    currentGroupCalendar = nextCalendar;
                }
                media.get(i).setHeaderTitle(currentGroupHeader);
                result.add(media.get(i));
                i++;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_timeline, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Re-run through invalidateOptionsMenu whenever the selection changes. Having any
        // selection shows the selection group and hides more, camera and settings; selectAll stays
        // hidden in both states.
        boolean hasSelectedItems = isSelecting();
        boolean hasSingleSelection = getSelectedMedia().size() == 1;
        menu.setGroupVisible(R.id.groupSelection, hasSelectedItems);
        menu.findItem(R.id.actionMore).setVisible(!hasSelectedItems);
        menu.findItem(R.id.sort_camera).setVisible(!hasSelectedItems);
        menu.findItem(R.id.setting).setVisible(!hasSelectedItems);
        menu.findItem(R.id.selectAll).setVisible(false);

        // Each action icon is tinted with the theme's text color so it stays visible on the themed
        // toolbar.
        Drawable drawableMore = getResources().getDrawable(R.drawable.ic_action_more);
        drawableMore.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.actionMore).setIcon(drawableMore);

        Drawable drawableShare1 = getResources().getDrawable(R.drawable.ic_action_share);
        drawableShare1.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.shareSelected).setIcon(drawableShare1);

        Drawable drawableDelete = getResources().getDrawable(R.drawable.ic_action_delete);
        drawableDelete.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.deleteSelected).setIcon(drawableDelete);

        Drawable drawableSort = getResources().getDrawable(R.drawable.ic_menu_camera);
        drawableSort.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.sort_camera).setIcon(drawableSort);

        Drawable drawableSettings = getResources().getDrawable(R.drawable.ic_settings_black_24dp);
        drawableSettings.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.setting).setIcon(drawableSettings);

        // Chooses the selectAll icon by whether exactly one item is selected.
        if (hasSingleSelection) {
            Drawable drawableDeselectAll = getResources().getDrawable(R.drawable.ic_action_single_selected);
            drawableDeselectAll.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.selectAll).setIcon(drawableDeselectAll);
        } else {
            Drawable drawableSelectAll = getResources().getDrawable(R.drawable.ic_action_select_all);
            drawableSelectAll.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.selectAll).setIcon(drawableSelectAll);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionMore: {
                // Toggles the grouping options panel and its overlay in the host, which must be
                // HomeActivity.
                if (((HomeActivity)getActivity()).cvTimelineOptions.getVisibility() == View.VISIBLE) {
                    ((HomeActivity)getActivity()).cvTimelineOptions.setVisibility(View.GONE);
                    ((HomeActivity)getActivity()).rlOptions.setVisibility(View.GONE);
                } else {
                    ((HomeActivity)getActivity()).cvTimelineOptions.setVisibility(View.VISIBLE);
                    ((HomeActivity)getActivity()).rlOptions.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.selectAll: {
                // Compares against mediaItems, the full list, while selectAll only marks media
                // rows shown in timelineItems. If a group is capped, selecting all therefore never
                // equals the total, and the toggle selects again.
                if (selectedPositions.size() == mediaItems.size()) {
                    clearSelected();
                    updateTitleOnSelection("Timeline");
                } else {
                    selectAll();
                }
                break;
            }
            case R.id.deleteSelected: {
                showDeleteConfirmationDialog();
                break;
            }
            case R.id.shareSelected: {
                MediaUtils.shareMedia(getContext(), getSelectedMedia());
                break;
            }
            case R.id.setting: {
                startActivityForResult(new Intent(getActivity(), TransferActivity.class).putExtra("type","settings"), REQUEST_THEME_UPDATE);
                break;
            }
            case R.id.sort_camera: {
                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Saves into a Camera folder under the public DCIM directory and creates it
                    // first if needed. The file name uses the current time in milliseconds, so
                    // each capture gets a new file.
                    File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                    photoDirectory.mkdirs();
                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                    output = new File(photoDirectory, "capture_" + timestamp.getTime() +  ".jpeg");
                    // The file is handed to the camera as a URI from StorageHelper, and it is kept
                    // in output so onActivityResult can scan it.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, StorageHelper.getUriForFile(getActivity(), output));
                    startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "You need to allow camera permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteConfirmationDialog() {
        // Builds the custom confirmation dialog; only the yes button starts deleteSelectedItems.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirmation, null);
        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        Button btnNo = mView.findViewById(R.id.btnNo);
        Button btnYes = mView.findViewById(R.id.btnYes);

        tvTitle.setText("Are you sure you want to delete this media?");
        btnNo.setOnClickListener(v -> dialog.dismiss());

        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            deleteSelectedItems();
        });

        // A transparent window background lets the layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Deletes all selected media together. mergeDelayError lets the remaining deletions run when
     * one fails; a failure is then shown instead of the success message. doFinally runs after
     * completion or an error, then clears the selection and reloads.
     */
    private void deleteSelectedItems() {
        try {
            // The selection is captured before the deletions start, since removeItem and
            // clearSelected both empty selectedPositions while the deletions are running.
            List<Media> listItemsToBeDeleted = getSelectedMedia();
            List<Observable<Media>> completableList = new ArrayList<>(listItemsToBeDeleted.size());
            for (Media mediaItem : listItemsToBeDeleted) {
                completableList.add(MediaHelper.deleteMedia(getActivity(), mediaItem));
            }
            Observable.mergeDelayError(completableList)
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.newThread())
                    .doFinally(() -> {
                        clearSelected();
                        fetchAllMedia();
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        updateTitle("Timeline");
                    })
                    .subscribe(mediaItem -> {
                        // Removes each deleted media from the grid as soon as it is reported,
                        // before the reload in doFinally.
                        removeItem(mediaItem);
                    }, error -> Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show(),
                            () -> Toast.makeText(getActivity(), "Successfully Deleted!", Toast.LENGTH_SHORT).show());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a radio button id in the host's options panel to a grouping mode, rebuilds the rows
     * from the loaded media without a new query, and then hides the panel. Any other id changes
     * nothing, but the panel still closes.
     */
    public void onSortAlbumClick(int id) {
        //groupingMode sorting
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
        ((HomeActivity)getActivity()).cvTimelineOptions.setVisibility(View.GONE);
        ((HomeActivity)getActivity()).rlOptions.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        // Pull-to-refresh reloads with the current filter and grouping.
        srl.setOnRefreshListener(() -> fetchAllMedia());

        llBtnAll.setOnClickListener(view -> {
            // Each tab first shows an interstitial through loadintertialads; the filter change and
            // the reload happen only in its callback.
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    filterMode = FilterMode.ALL;
                    updateBottomSelection();
                    fetchAllMedia();
                    updateTitle(album.getName());
                }
            });
        });

        llBtnImage.setOnClickListener(view -> {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {

                    filterMode = FilterMode.IMAGES;
                    updateBottomSelection();
                    fetchAllMedia();
                    updateTitle(album.getName());
                }
            });
        });

        llBtnVideo.setOnClickListener(view -> {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {

                    filterMode = FilterMode.VIDEO;
                    updateBottomSelection();
                    fetchAllMedia();
                    updateTitle(album.getName());
                }
            });
        });

        llBtnGif.setOnClickListener(view -> {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {

                    // The location tab replaces the child fragment only when it is not already
                    // active, so repeated taps do not stack transactions. It does not reload the
                    // grid; updateBottomSelection makes the container that covers it visible.
                    if (filterMode != FilterMode.LOCATION) {
                        filterMode = FilterMode.LOCATION;
                        updateBottomSelection();
                        LocationsFragment locationsFragment = new LocationsFragment();
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.flLocation, locationsFragment)
                                .commitAllowingStateLoss();
                    }
                }
            });
        });
    }

    /**
     * Resets all four tabs to the unselected color and icon, then highlights the tab for
     * filterMode. flLocation is hidden first and shown again only for LOCATION, so leaving the
     * location tab uncovers the grid.
     */
    final void updateBottomSelection() {

        flLocation.setVisibility(View.GONE);

        tvLabelAll.setTextColor(ContextCompat.getColor(getActivity(),R.color.unselected_menu_text));
        tvLabelImage.setTextColor(ContextCompat.getColor(getActivity(),R.color.unselected_menu_text));
        tvLabelVideo.setTextColor(ContextCompat.getColor(getActivity(),R.color.unselected_menu_text));
        tvLabelGif.setTextColor(ContextCompat.getColor(getActivity(),R.color.unselected_menu_text));

        ivMenuAll.setImageResource(R.drawable.ic_all_uns);
        ivMenuImage.setImageResource(R.drawable.ic_img_new);
        ivMenuVideo.setImageResource(R.drawable.ic_video_new);
        ivMenuGif.setImageResource(R.drawable.ic_place);

        if (filterMode.equals(FilterMode.ALL)) {

            tvLabelAll.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_1000));
            ivMenuAll.setImageResource(R.drawable.ic_all_new);

        } else if (filterMode.equals(FilterMode.IMAGES)) {

            tvLabelImage.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_1000));
            ivMenuImage.setImageResource(R.drawable.ic_img_38);

        } else if (filterMode.equals(FilterMode.VIDEO)) {

            tvLabelVideo.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_1000));
            ivMenuVideo.setImageResource(R.drawable.ic_video_38);

        }
        else if (filterMode.equals(FilterMode.LOCATION)) {

            tvLabelGif.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_1000));
            ivMenuGif.setImageResource(R.drawable.ic_place_new);
            flLocation.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Always sets the action bar to "Timeline", whatever title is passed.
     */
    final void updateTitle(String title) {
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Timeline");
        }
    }

    @Override
    protected void updateViews() {
    }

    @Override
    protected void initViews(View view) {


        // Sets the title at setup; this assumes the host is an AppCompatActivity.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Timeline");
        }

        srl = view.findViewById(R.id.srl);
        tvError = view.findViewById(R.id.tvError);
        rvMedia = view.findViewById(R.id.rvMedia);
        llBtnAll = view.findViewById(R.id.llBtnAll);
        llBtnImage = view.findViewById(R.id.llBtnImage);
        llBtnVideo = view.findViewById(R.id.llBtnVideo);
        llBtnGif = view.findViewById(R.id.llBtnGif);

        ivMenuAll = view.findViewById(R.id.ivMenuAll);
        ivMenuImage = view.findViewById(R.id.ivMenuImage);
        ivMenuVideo = view.findViewById(R.id.ivMenuVideo);
        ivMenuGif = view.findViewById(R.id.ivMenuGif);

        tvLabelAll = view.findViewById(R.id.tvLabelAll);
        tvLabelImage = view.findViewById(R.id.tvLabelImage);
        tvLabelVideo = view.findViewById(R.id.tvLabelVideo);
        tvLabelGif = view.findViewById(R.id.tvLabelGif);

        flLocation = view.findViewById(R.id.flLocation);

        timeLineAdapter = new TimeLineAdapter();
        // The grid's span count is the portrait media count. Header rows use that same count as
        // their span size so that they fill a whole row.
        gridLayoutManager = new NpaGridLayoutManager(getActivity(), myApp.getPortraitMediaCount());


        rvMedia.setLayoutManager(gridLayoutManager);
        // Applies the spacing from R.dimen.timeline_decorator_spacing around every tile.
        rvMedia.addItemDecoration(new TimelineItemDecorator(getActivity(), R.dimen.timeline_decorator_spacing));
        // Needs gridLayoutManager to exist, so it must run after the manager has been created.
        setGridLayoutManager();
        rvMedia.setAdapter(timeLineAdapter);

        // The rate card opens the app's store listing with an ACTION_VIEW intent.
        CardView imgrate = view.findViewById(R.id.imgrate);
        imgrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent rateus = new Intent(Intent.ACTION_VIEW);
                rateus.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.telvebex.galleryvideophotomaker"));
                startActivity(rateus);

            }
        });


    }

    /**
     * Installs a fresh span lookup. It is called at setup and again at the start of every load,
     * and it reads timelineItems live on each layout pass. With four columns, a header gets span 4
     * and a media gets span 1.
     */
    public void setGridLayoutManager() {
        // Headers take the whole row so each group starts on a new line; media take one column.
        // Positions past the end of the list fall back to one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // header rows span the whole row
                    return (timelineItems.size() <= position || timelineItems.get(position).getTimelineType() != TimelineItem.TYPE_HEADER) ?
                            1 : myApp.getPortraitMediaCount();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });
    }

    /**
     * Insets every child by the same pixel offset on all four sides, so two neighbouring tiles are
     * separated by twice that offset.
     */
    public static class TimelineItemDecorator extends RecyclerView.ItemDecoration {
        private int pixelOffset;

        public TimelineItemDecorator(@NonNull Context context, @DimenRes int dimenSpaceRes) {
            // Resolves the dimension once, in whole pixels for the current density.
            pixelOffset = context.getResources().getDimensionPixelOffset(dimenSpaceRes);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(pixelOffset, pixelOffset, pixelOffset, pixelOffset);
        }
    }

    /**
     * Rows come from timelineItems; view type TYPE_HEADER is a header, and any other type is a media
     * tile.
     */
    class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView tvHeader;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                tvHeader = itemView.findViewById(R.id.tvHeader);
            }

            void bind(@NonNull TimelineHeaderModel headerItem) {
                tvHeader.setText(headerItem.getHeaderText());
            }
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder {
            TextView tvPath;
            ImageView ivImage, ivPlayIcon;
            LinearLayout llSelected,llViewAll;
            RelativeLayout rlParent;
            public MediaViewHolder(@NonNull View itemView) {
                super(itemView);
                tvPath = itemView.findViewById(R.id.tvPath);
                ivImage = itemView.findViewById(R.id.ivImage);
                ivPlayIcon = itemView.findViewById(R.id.ivPlayIcon);
                llSelected = itemView.findViewById(R.id.llSelected);
                llViewAll = itemView.findViewById(R.id.llViewAll);
                rlParent = itemView.findViewById(R.id.rlParent);

                // A long press on an idle grid starts the selection. Once a selection exists, it
                // selects a range up to the nearest selected row instead. It returns false,
                // leaving the event unconsumed.
                itemView.setOnLongClickListener(v -> {
                    if (!TimelineFragment.this.isRefreshing) {
                        if (TimelineFragment.this.isSelecting()) {
                            TimelineFragment.this.triggerSelectionAllUpTo(getAdapterPosition());
                        } else {
                            TimelineFragment.this.triggerSelection(getAdapterPosition());
                        }
                    }
                    return false;
                });

                // Every branch reads the row at getAdapterPosition() and casts it to Media; any
                // exception, including a bad cast or a stale position, is caught and printed.
                itemView.setOnClickListener(v -> {
                    try{
                        if (!TimelineFragment.this.isRefreshing){
                            if (TimelineFragment.this.isSelecting()) {
                                // itemCount 2n - 1, where n is the portrait count, marks the last
                                // shown tile of a capped group, the one with the view-all overlay.
                                // In selection mode that tile is toggled like any other.
                                if (((Media) TimelineFragment.this.timelineItems.get(getAdapterPosition())).getItemCount() == (TimelineFragment.this.myApp.getPortraitMediaCount() * 2) - 1) {

                                    String headerTitle = ((Media) TimelineFragment.this.timelineItems.get(getAdapterPosition())).getHeaderTitle();
                                    for (int i = getAdapterPosition(); i < TimelineFragment.this.mediaItems.size(); i++) {
                                        TimelineFragment.this.mediaItems.get(i).getHeaderTitle().equalsIgnoreCase(headerTitle);
                                    }
                                    TimelineFragment.this.triggerSelection(getAdapterPosition());
                                }
                                else{
                                    TimelineFragment.this.triggerSelection(getAdapterPosition());
                                }
                            } else {

                                // Tapping the view-all tile collects every media in mediaItems
                                // whose header text matches and opens the group screen with it
                                // under request 109. For n = 3, groups show six tiles and the tile
                                // with index 5 opens the list.
                                if (((Media) TimelineFragment.this.timelineItems.get(getAdapterPosition())).getItemCount() == (TimelineFragment.this.myApp.getPortraitMediaCount() * 2) - 1) {

                                    String headerTitle = ((Media) TimelineFragment.this.timelineItems.get(getAdapterPosition())).getHeaderTitle();

                                    // Matching is by header text, ignoring case. Groups that share
                                    // the same text, for example several earlier years that all
                                    // read "Old Media", are collected together.
                                    ArrayList<Media> headerList = new ArrayList<>();
                                    for (int i = 0; i < TimelineFragment.this.mediaItems.size(); i++) {
                                        if(TimelineFragment.this.mediaItems.get(i).getHeaderTitle().equalsIgnoreCase(headerTitle)) {
                                            headerList.add(TimelineFragment.this.mediaItems.get(i));
                                        }
                                    }
                                    TimelineFragment.this.myApp.setMediaItems(headerList);
                                    startActivityForResult(new Intent(TimelineFragment.this.getActivity(), TransferActivity.class).putExtra("title",headerTitle).putExtra("type","viewAll"), 109);

                                }
                                else{

                                    String headerTitle = ((Media) TimelineFragment.this.timelineItems.get(getAdapterPosition())).getHeaderTitle();

                                    ArrayList<Media> headerList = new ArrayList<>();
                                    for (int i = 0; i < TimelineFragment.this.mediaItems.size(); i++) {
                                        if(TimelineFragment.this.mediaItems.get(i).getHeaderTitle().equalsIgnoreCase(headerTitle)) {
                                            headerList.add(TimelineFragment.this.mediaItems.get(i));
                                        }
                                    }

                                    // Finds the tapped item's index inside its group by comparing
                                    // names; with duplicate names the last match wins. For a
                                    // five-item group where the third tile is tapped, the index is
                                    // 2.
                                    int selectedPosition = 0;
                                    for (int i = 0; i < headerList.size(); i++) {
                                        if(headerList.get(i).getName().equals(((Media) TimelineFragment.this.timelineItems.get(getAdapterPosition())).getName())) {
                                            selectedPosition = i;
                                        }
                                    }
                                    // The group list is passed to the viewer through myApp rather
                                    // than the intent; the intent carries only the start index.
                                    TimelineFragment.this.myApp.setMediaItems(headerList);
                                    TimelineFragment.this.displayMedia(TimelineFragment.this.timelineItems.get(getAdapterPosition()),selectedPosition);
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                });
            }

            /**
             * Loads the thumbnail through Glide and sets the play icon, the selection overlay and
             * the view-all overlay.
             */
            void bind(@NonNull Media mediaItem, boolean isSelected) {
                // The media signature is part of the cache key, so a changed file does not reuse a
                // stale cached image. RGB_565 and a half-size thumbnail that is loaded first
                // reduce memory use and shorten the wait.
                RequestOptions options = new RequestOptions()
                        .signature(mediaItem.getSignature())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .centerCrop()
                        .placeholder(R.color.grey_300)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(ivImage.getContext())
                        .load(mediaItem.getUri())
                        .apply(options)
                        .thumbnail(0.5f)
                        .into(ivImage);
                try{
                    if (mediaItem.isVideo()) {
                        ivPlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        ivPlayIcon.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (isSelected) {
                    llSelected.setVisibility(View.VISIBLE);
                } else {
                    llSelected.setVisibility(View.GONE);
                }
                // Uses the same 2n - 1 rule as the click handler, so the overlay appears on
                // exactly the tile that opens the group list.
                if(((Media) timelineItems.get(getAdapterPosition())).getItemCount() == (myApp.getPortraitMediaCount() * 2) - 1) {
                    llViewAll.setVisibility(View.VISIBLE);
                }
                else{
                    llViewAll.setVisibility(View.GONE);
                }
            }

        }

        private TimeLineAdapter() {

        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header rows get a full-width header layout, and every other view type gets a media
            // tile.
            if (viewType == TimelineItem.TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_timeline_header, parent, false));
            } else {
                return new MediaViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_timeline_media, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A holder is cast according to its own class, so the item at each position has to
            // match the type returned by getItemViewType.
            TimelineItem timelineItem = timelineItems.get(position);
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind((TimelineHeaderModel) timelineItem);
            } else if (holder instanceof MediaViewHolder) {
                ((MediaViewHolder) holder).bind((Media) timelineItem, selectedPositions.contains(position));
            }
        }

        @Override
        public int getItemCount() {
            return timelineItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return timelineItems.get(position).getTimelineType();
        }
    }

    /**
     * Finds the selected position closest to postion (ties go to whichever comes first in the
     * set's iteration order) and selects every media row between the two, inclusive, skipping
     * headers. With {3, 10} selected and a long press at 7, distance 3 beats distance 4, so rows 7
     * to 10 are selected. If nothing is selected yet, nothing happens.
     */
    private void triggerSelectionAllUpTo(int postion) {
        int closestSelectedPosition = -1;
        int closestSelectedDistance = Integer.MAX_VALUE;
        for (Integer selectedPosition : selectedPositions) {
            int currentDistance = Math.abs(postion - selectedPosition);
            if (currentDistance < closestSelectedDistance) {
                closestSelectedPosition = selectedPosition;
                closestSelectedDistance = currentDistance;
            }
        }
        if (closestSelectedPosition != -1) {
            for (int i = Math.min(postion, closestSelectedPosition); i <= Math.max(postion, closestSelectedPosition); i++) {
                if (timelineItems.get(i) != null && (timelineItems.get(i) instanceof Media)) {
                    selectedPositions.add(i);
                    timeLineAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Switches the grouping and rebuilds the rows from the media that is already loaded.
     * mediaItems is created with the field, so the check always passes.
     */
    public void setGroupingMode(@NonNull GroupingMode mode) {
        this.groupingMode = mode;
        if (mediaItems != null) {
            buildTimelineItems();
        }
    }

    /**
     * Builds the rows on a new thread and publishes them on the UI thread. Each group is trimmed
     * to twice the portrait count, and the kept media are numbered 0, 1, 2 and so on, which the
     * view-all rule reads. With n = 2 and a group of seven media, four are shown, numbered 0 to 3,
     * and tile 3 carries the view-all overlay.
     */
    private void buildTimelineItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The rows are cleared at once so that the grid never shows old rows while the
                    // new ones are being built.
                    getActivity().runOnUiThread(() -> {
                        timelineItems.clear();
                        timeLineAdapter.notifyDataSetChanged();
                    });
                }
                // Works directly on mediaItems, the list shared with the UI, and writes header
                // titles and item counts into its media.
                List<TimelineItem> items = getTimelineItems(mediaItems);

                List<TimelineItem> temporaryList = new ArrayList<>();
                int newIndex = 0;
                List<TimelineItem> list = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    TimelineItem currentItem = items.get(i);
                    if (currentItem instanceof TimelineHeaderModel) {
                        // A header after the first flushes the previous group's kept media, so
                        // each group's rows end up right after their header.
                        if (i != 0) {
                            list.addAll(temporaryList);
                            temporaryList.clear();
                            newIndex = 0;
                        }
                        list.add(currentItem);
                    } else if (temporaryList.size() < myApp.getPortraitMediaCount() * 2) {
                        ((Media) currentItem).setItemCount(newIndex);
                        Log.e("#DEBUG", "    ((Media) timelineItem):  " + ((Media) currentItem).getHeaderTitle());
                        temporaryList.add(currentItem);
                        newIndex++;
                    }
                }

                // Flushes the last group, which no following header triggers.
                list.addAll(temporaryList);
                temporaryList.clear();

                // The shared list the adapter draws from is emptied and refilled in one step on the
                // UI thread, together with its notify.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        timelineItems.clear();
                        timelineItems.addAll(list);
                        timeLineAdapter.notifyDataSetChanged();
                    });
                }
            }

        }).start();
    }

    /**
     * Shows an ad, then opens the viewer at pos within the list already placed in myApp. The album
     * travels as Gson JSON, and the result comes back under request 201.
     */
    private void displayMedia(TimelineItem timelineItem,int pos){
        loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
            @Override
            public void callbackCallreturn() {
                startActivityForResult(new Intent(getActivity(), MediaViewPagerActivity.class).putExtra("position", pos).putExtra("isAlbum",false).putExtra("album", new Gson().toJson(album)), 201);
            }
        });
    }

    public boolean isSelecting() {
        return !selectedPositions.isEmpty();
    }
    /**
     * Adds or removes one position and updates the title to the selected count over the size of
     * mediaItems, or back to "Timeline" when the last one is removed. Only that row is redrawn.
     */
    private void triggerSelection(int postion) {
        int oldSize = selectedPositions.size();
        if (selectedPositions.contains(postion)) {
            // Set.remove takes an Object, so the int is boxed and removed by value, not by index.
            selectedPositions.remove(postion);
        } else {
            selectedPositions.add(postion);
        }
        if (oldSize == 0 && isSelecting()) {
            updateTitleOnSelection( getString(R.string.toolbar_selection_count, selectedPositions.size(),mediaItems.size()));
        } else if (oldSize == 1 && !isSelecting()) {
            updateTitleOnSelection( "Timeline");
        } else {
            updateTitleOnSelection( getString(R.string.toolbar_selection_count, selectedPositions.size(),mediaItems.size()));
        }
        timeLineAdapter.notifyItemChanged(postion);
    }

    public void updateTitleOnSelection(String titile) {
        // Rebuilds the options menu so that onPrepareOptionsMenu switches between the selection
        // actions and the normal actions.
        getActivity().invalidateOptionsMenu();
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titile);
        }
    }

    public void selectAll() {
        // Marks every non-header row, which covers only the media shown, not the ones hidden by
        // the group cap.
        for (int i = 0,size = timelineItems.size(); i < size; i++) {
            if (timelineItems.get(i).getTimelineType() != TimelineItem.TYPE_HEADER) {
                selectedPositions.add(i);
            }
        }
        timeLineAdapter.notifyDataSetChanged();
        updateTitleOnSelection( getString(R.string.toolbar_selection_count, selectedPositions.size(),mediaItems.size()));
    }

    public boolean clearSelected() {
        // Copies the set before clearing it so that every previously selected row can still be
        // redrawn without its overlay.
        Set<Integer> oldSelectedPositions = new HashSet<>(selectedPositions);
        selectedPositions.clear();
        for (Integer position : oldSelectedPositions) {
            timeLineAdapter.notifyItemChanged(position);
        }
        return true;
    }


    /**
     * Turns selected positions into Media by indexing timelineItems. The order follows the set's
     * iteration, not grid order. If a position is out of range or is a header, the media collected
     * up to that point are returned.
     */
    public List<Media> getSelectedMedia() {
        List<Media> selected = new ArrayList<>();
        try {
            for (Integer index : selectedPositions) {
                selected.add((Media) timelineItems.get(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selected;
    }

    /**
     * Removes the first row that is not a header and whose Media equals item, with a removal
     * animation. The selection is cleared in every case, because positions after the removed row
     * shift down by one.
     */
    public void removeItem(@org.jetbrains.annotations.Nullable Media item) {
        for (int i = 0; i < timelineItems.size(); i++) {
            TimelineItem timelineItem = timelineItems.get(i);
            if (timelineItem.getTimelineType() != TimelineItem.TYPE_HEADER && ((Media) timelineItem).equals(item)) {
                timelineItems.remove(i);
                timeLineAdapter.notifyItemRemoved(i);
                break;
            }
        }
        selectedPositions.clear();
    }

    /**
     * Returns "Today" or "Yesterday" when day, month and year all match; another day in the
     * current year is formatted as day number, short month and short weekday; any earlier year
     * gives "Old Media". Yesterday is computed with Calendar.add, so the first of a month is
     * compared with the last day of the month before.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (now.get(Calendar.DAY_OF_MONTH) == smsTime.get(Calendar.DAY_OF_MONTH) &&
                now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Today";
        } else if (yesterday.get(Calendar.DAY_OF_MONTH) == smsTime.get(Calendar.DAY_OF_MONTH) &&
                yesterday.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) &&
                yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if(now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("d MMM, EEE", smsTime).toString();
        } else {
            return "Old Media";
        }
    }
    /**
     * Target file of the current camera capture; it is saved and restored through the instance
     * state under "output".
     */
    File output;
}
