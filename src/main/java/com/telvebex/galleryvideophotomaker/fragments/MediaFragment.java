/*
 * Shows one media collection as a grid of date-grouped rows and lets the user select items and
 * hide, move, copy, rename, delete, share or palette them. Fragment arguments choose the source:
 * the all-media album renamed for a "viewAll", favourites, timeline or place screen, or the album
 * the app holds. onViewCreated runs initViews, updateViews, setListeners and loadAlbum in that
 * order. loadAlbum fills mediaItems, sort hands it to buildTimelineItems, and a worker thread
 * builds header and media rows that replace the list TimeLineAdapter reads on the UI thread.
 * Selection is a set of positions in that row list, and getSelected turns it into Media for every
 * action. Option panels on a TransferActivity or HomeActivity host are shown and hidden from here.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.FBloadads;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.Utils.MyProgressDialog;
import com.telvebex.galleryvideophotomaker.Utils.NpaGridLayoutManager;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.MediaViewPagerActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.Category;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.MediaHelper;
import com.telvebex.galleryvideophotomaker.data.Place;
import com.telvebex.galleryvideophotomaker.data.filter.FilterMode;
import com.telvebex.galleryvideophotomaker.data.filter.MediaFilter;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.data.sort.MediaComparators;
import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;
import com.telvebex.galleryvideophotomaker.dialogs.PaletteBottomDialogFragment;
import com.telvebex.galleryvideophotomaker.dialogs.SelectAlbumBuilder;
import com.telvebex.galleryvideophotomaker.loadintertialads;
import com.telvebex.galleryvideophotomaker.timeline.GroupingMode;
import com.telvebex.galleryvideophotomaker.timeline.TimelineHeaderModel;
import com.telvebex.galleryvideophotomaker.timeline.TimelineItem;
import com.telvebex.galleryvideophotomaker.util.AlertDialogsHelper;
import com.telvebex.galleryvideophotomaker.util.MediaUtils;
import com.telvebex.galleryvideophotomaker.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The host must be an AppCompatActivity, because toolbar titles and selection mode cast
 * getActivity() to it without a check.
 */
public class MediaFragment extends BaseFragment {

    /**
     * Request code for the PIN set-up screen. onActivityResult has no case for it, so its result
     * goes to the super implementation.
     */
    private static final int REQUEST_CODE_ENABLE = 111;
    /**
     * Results with this code reload the album, forward RESULT_OK through setResult and rebuild the
     * options menu.
     */
    private static final int REQUEST_HIDE_MEDIA = 222;
    /**
     * Request code for the media viewer. Any result reloads the album so that changes made in the
     * viewer show up in the grid.
     */
    private static final int REQUEST_VIEW_MEDIA = 11;
    private static String TAG = "MediaFragment";
    public RecyclerView rvMedia;
    public TimeLineAdapter timeLineAdapter;
    /**
     * A running count kept apart from selectedPositions. notifySelected adds to it, removeItem
     * resets it to zero and invalidateSelectedCount recounts it from the Media selected flags.
     */
    public int selectedCount = 0;
    /**
     * Holds indexes into timelineItems, header rows included, not into mediaItems. Every rebuild
     * of the rows can make the same numbers point at other items. Being a set, a position is
     * stored once, and iteration follows hash order rather than screen order.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    Album album;
    Place place;
    /**
     * Palette.generate with a listener works asynchronously, and this callback passes the finished
     * palette to the dialog.
     */
    Palette.PaletteAsyncListener paletteListener = palette -> showPaletteDialog(palette);
    // Picasso holds a Target only weakly, so the palette's one is kept here until it is called.
    private Target paletteTarget;
    /**
     * The flat media list for the current source and filter. Several loadAlbum branches clear and
     * refill it on worker threads, and sort and buildTimelineItems reorder it in place.
     */
    List<Media> mediaItems = new ArrayList<>();
    /**
     * Set by the bottom buttons and navigation. Only the content-provider branch of loadAlbum
     * applies it, through MediaFilter.
     */
    FilterMode filterMode = FilterMode.ALL;
    private boolean isAlbum = false;
    private BottomNavigationView bottomNavigation;
    private NpaGridLayoutManager gridLayoutManager;
    private LinearLayout llBtnAll, llBtnImage, llBtnVideo, llBtnGif, llBtnLocation, llBottomMenu;
    private ImageView ivMenuAll, ivMenuImage, ivMenuVideo, ivMenuGif, ivMenuLocation;
    private TextView tvLabelAll, tvLabelImage, tvLabelVideo, tvLabelGif, tvLabelLocation;
    private HandlingAlbums handlingAlbums;
    private boolean isHidden = false;
    private FrameLayout flLocation;
    private boolean isRefreshing = false;
    private SortingMode sortingMode;
    private SwipeRefreshLayout srl;
    private SortingOrder sortingOrder;
    private TextView tvError;
    private boolean isTimeline = false;
    private boolean isPlaceImage = false;
    private boolean isCategory = false;
    /**
     * DAY unless a timeline screen copies the grouping mode of TimelineNewFragment in
     * onCreateView.
     */
    private GroupingMode groupingMode = GroupingMode.DAY;
    /**
     * The rows the adapter, the span lookup and the selection all index. buildTimelineItems
     * replaces it as a whole on the UI thread.
     */
    private List<TimelineItem> timelineItems = new ArrayList<>();
    /**
     * getTimelineItems resets it to zero and adds one for each header it creates.
     */
    private int headerCount = 0;
    /**
     * Compared case-insensitively with "viewAll" and "favorite". Any other value, including the
     * empty default, uses the album, timeline or place path.
     */
    private String type = "";
    private boolean isFavorite = false;
    private Category category;

    /**
     * Arguments pick the album. "viewAll" and "favorite" reuse the all-media album under a new
     * name. Otherwise isAlbum takes the album held by the app, and timeline and place screens
     * rename the all-media album to the title or place name. Without arguments album stays null.
     * Sorting starts from the album's own choice (date descending for the all-media album).
     */
    @Override
    @Nullable
    public View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {

        if (getArguments() != null) {
            type = getArguments().getString("type");
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("viewAll")) {
                album = Album.getAllMediaAlbum();
                album.setName(getArguments().getString("title"));
            } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("favorite")) {
                isFavorite = true;
                album = Album.getAllMediaAlbum();
                album.setName("Favourites");
            } else {
                isAlbum = getArguments().getBoolean("isAlbum", false);
                isPlaceImage = getArguments().getBoolean("isPlaceImages", false);
                isTimeline = getArguments().getBoolean("isTimeline", false);
                // Gson returns null for a null string, so place stays null without a "place"
                // argument. The place branch below reads place.getName() and therefore needs that
                // argument.
                place = new Gson().fromJson(getArguments().getString("place"), Place.class);
                if (!isAlbum) {
                    album = Album.getAllMediaAlbum();
                    if (isTimeline) {
                        album.setName(getArguments().getString("title"));
                        // loadAlbum keeps a media item only when its header built with this mode
                        // equals the title, so this screen has to group the same way as the screen
                        // that produced the title.
                        groupingMode = TimelineNewFragment.groupingMode;
                    } else if (isPlaceImage) {
                        album.setName(place.getName());
                    }
                } else {
                    album = myApp.getAlbum();
                }

            }
        }

        // Falls back to date, descending, when no argument chose an album.
        sortingOrder = album != null ? album.getSortingOrder() : SortingOrder.DESCENDING;
        sortingMode = album != null ? album.getSortingMode() : SortingMode.DATE;
        return inflater.inflate(R.layout.frag_media, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        handlingAlbums = HandlingAlbums.getInstance(getActivity());
        // initViews creates srl, the adapter, the bottom menu views and the layout manager, which
        // updateViews, setListeners and loadAlbum all use, so it runs first.
        initViews(view);
        updateViews();
        setListeners();
        loadAlbum();
    }

    final void loadAlbum() {
        // Marks a load in progress. The refresh listener and the item click handlers ignore input
        // while this is true, and each branch clears it when the load ends.
        isRefreshing = true;
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("viewAll")) {
            llBottomMenu.setVisibility(View.GONE);
            srl.setRefreshing(true);
            new Thread(() -> {
                mediaItems.clear();

                // Copies the group list that a click on a group's last visible item stored with
                // myApp.setMediaItems before it started this screen with type "viewAll".
                mediaItems.addAll(myApp.getMediaItems());

                // If the fragment has been detached meanwhile, the list stays filled but is never
                // sorted or shown, and isRefreshing stays true.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        isRefreshing = false;
                        srl.setRefreshing(false);
                        // sort runs on the UI thread and starts the worker thread that builds the
                        // rows.
                        sort();
                    });

                }
            }).start();
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("favorite")) {
            llBottomMenu.setVisibility(View.GONE);
            srl.setRefreshing(true);
            new Thread(() -> {
                mediaItems.clear();

                // Favourites come from HandlingAlbums, and the filter mode is not applied to them.
                mediaItems.addAll(handlingAlbums.getFavoriteMedia());

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        isRefreshing = false;
                        srl.setRefreshing(false);
                        sort();
                    });

                }
            }).start();
        } else {
            if (!isPlaceImage) {
                srl.setRefreshing(true);
                isRefreshing = true;
                mediaItems.clear();
                timelineItems.clear();
                // Empties the rows at once, so the grid does not show the old items while the
                // stream refills mediaItems.
                timeLineAdapter.notifyDataSetChanged();
                // CPHelper queries on the io scheduler and delivers each media on the main thread.
                // The filter drops media that the current FilterMode rejects before they reach the
                // list.
                CPHelper.getMedia(getActivity(), album).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(media -> MediaFilter.getFilter(filterMode).accept(media))
                        .subscribe(media -> {
                                    // Builds the header text exactly as getTimelineItems does and
                                    // keeps only the media whose header equals the screen title.
                                    // For example, with DAY grouping and the title "Yesterday",
                                    // only media modified on the previous day of the same month
                                    // survive.
                                    if (isTimeline) {
                                        Calendar mediaCal = new GregorianCalendar();
                                        mediaCal.setTimeInMillis(media.getDateModified());
                                        if (groupingMode == GroupingMode.DAY) {
                                            media.setHeaderTitle(getFormattedDate(getActivity(), mediaCal.getTimeInMillis()));

                                        } else {
                                            media.setHeaderTitle(groupingMode.getGroupHeader(mediaCal));
                                        }
                                        if (media.getHeaderTitle().equals(album.getName())) {
                                            mediaItems.add(media);
                                        }
                                    } else if (isPlaceImage) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ExifInterface ei = new ExifInterface(media.getPath());
                                                    float[] latLongs = new float[2];
                                                    boolean hasLatLong = ei.getLatLong(latLongs);
                                                    if (hasLatLong) {
                                                        String data = getAddress(latLongs[0], latLongs[1]);
                                                        if (!TextUtils.isEmpty(data) && data.equals(place.getName())) {
                                                            mediaItems.add(media);
                                                        }
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    } else {
                                        mediaItems.add(media);
                                    }
                                },
                                throwable -> {
                                    // On an error the media gathered so far stay unsorted and no
                                    // rows are rebuilt. Only the spinner and the flag are reset.
                                    isRefreshing = false;
                                    srl.setRefreshing(false);
                                    timeLineAdapter.notifyDataSetChanged();
                                },
                                () -> {
                                    isRefreshing = false;
                                    srl.setRefreshing(false);
                                    // sort rebuilds the rows from everything the stream delivered.
                                    // tvError depends only on mediaItems, so it can be set before
                                    // that rebuild ends.
                                    sort();

                                    if (mediaItems.size() == 0) {
                                        tvError.setVisibility(View.VISIBLE);
                                    } else {
                                        tvError.setVisibility(View.GONE);
                                    }
                                });
            } else {
                srl.setRefreshing(true);
                new Thread(() -> {
                    mediaItems.clear();
                    // Media stored for a place are looked up by the place name that onCreateView
                    // read from the arguments.
                    mediaItems.addAll(handlingAlbums.getPlaceMediaUsingPlace(place.getName()));

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            isRefreshing = false;
                            srl.setRefreshing(false);
                            sort();
                        });

                    }
                }).start();
            }
        }
    }

    /**
     * Reverse-geocodes a point and returns the locality of the first address. It returns null when
     * the geocoder finds nothing or throws an IOException. Geocoder.getFromLocation blocks, so
     * callers should run it off the UI thread.
     */
    public String getAddress(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getLocality();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("#DEBUG", "   getAddress:  Error:  " + e.getMessage());
            return null;
        }
    }

    /**
     * Turns a timestamp into a day header. It gives "Today" for the current calendar day,
     * "Yesterday" when the day of the month is one less in the same month and year, day, short
     * month and short weekday for other days of this year, and "Old Media" for any earlier year.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)
                && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Today";
        } else if ((now.get(Calendar.DATE) - smsTime.get(Calendar.DATE)) == 1
                && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("d MMM, EEE", smsTime).toString();
        } else {
            // Every earlier year gets this same text, so in DAY grouping all their headers read
            // alike.
            return "Old Media";
        }
    }

    /**
     * Compares the number of selected timeline positions with the media rows that selectAll
     * selects, fewer than mediaItems where groups are capped. A full selection clears everything;
     * anything less selects all.
     */
    public void onClickSelectAll() {
        int selectable = 0;
        for (TimelineItem item : timelineItems) {
            selectable += item.getTimelineType() != TimelineItem.TYPE_HEADER ? 1 : 0;
        }
        if (getSelectedCount() == selectable) {
            clearSelected();
            stopSelection();
        } else {
            selectAll();
        }
    }

    public void onClickHide() {

        // One confirmation layout serves both directions, and its texts follow myApp.isHidden().
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_confirmation, null);
        dialogBuilder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnOK = dialogView.findViewById(R.id.btnOK);

        tvTitle.setText(myApp.isHidden() ? "Unhide" : "Hide");
        tvMessage.setText(myApp.isHidden() ?
                "Unhiding this media will also make the media available for other apps."
                : "Hiding this media will create a .nomedia file in the folder; this could make the media inaccessible from other apps. Use the exclude option to avoid this.");
        btnOK.setText(myApp.isHidden() ? "Unhide" : "Hide".toUpperCase());
        btnCancel.setText("Cancel");

        AlertDialog alertDialogHide = dialogBuilder.create();
        // A transparent window background lets the layout's own background draw the dialog's
        // shape.
        alertDialogHide.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        btnCancel.setOnClickListener(view -> alertDialogHide.dismiss());

        btnOK.setOnClickListener(view -> {
            alertDialogHide.dismiss();
            // Only an app lock value of 1 lets the hide or unhide go ahead. Any other value asks
            // the user to set up a PIN first.
            if (myApp.getAppLock() == 1) {
                MyProgressDialog.show(getActivity(), "Please wait...");
                try {
                    // The Handler belongs to the main thread that handles the click, so the moves
                    // run there one second later, after the progress dialog has been shown.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Starts from the saved list of hidden folder paths so that new ones
                            // are added to it rather than replacing it.
                            ArrayList<String> hideAlbumPaths = AlbumsHelper.getLastHiddenPaths();
                            if (hideAlbumPaths == null) {
                                hideAlbumPaths = new ArrayList<>();
                            }
                            try {
                                // getSelected returns a new list, so the remove calls inside the
                                // loop do not disturb this iteration.
                                for (Media media : getSelected()) {
                                    Log.e("#DEBUG", "   Media:  " + new Gson().toJson(media));

                                    int endIndex = 0;
                                    // For an album without a path, such as the all-media album,
                                    // name and path come from the media's parent folder. For
                                    // /storage/emulated/0/DCIM/Camera/a.jpg that gives name
                                    // "Camera" and path /storage/emulated/0/DCIM/Camera. Each item
                                    // gets its own folder, and the screen's album is left as it is.
                                    Album folder = MediaFragment.this.album;
                                    if (MediaFragment.this.album == null || TextUtils.isEmpty(MediaFragment.this.album.getPath())) {
                                        folder = new Album(null, media.getPath().substring(media.getPath().substring(0, media.getPath().lastIndexOf("/")).lastIndexOf("/") + 1, media.getPath().lastIndexOf("/")));
                                        folder.setPath(media.getPath().substring(0, media.getPath().lastIndexOf("/")));
                                        // For the folder /storage/emulated/0/DCIM/Camera this is
                                        // the index of the last slash, so substring(0, endIndex)
                                        // gives the parent /storage/emulated/0/DCIM.
                                        endIndex = folder.getPath().lastIndexOf('/');

                                    } else {
                                        // With a real album path the parent is found from the
                                        // album itself, which here is also the folder.
                                        endIndex = MediaFragment.this.album.getPath().lastIndexOf('/');
                                    }

                                    // A dot-prefixed folder name means the media is hidden, and it
                                    // moves to a sibling without the dot. For example,
                                    // DCIM/.Camera sends it to DCIM/Camera, and mkdirs creates
                                    // that folder when it is missing.
                                    if (folder.getName().substring(0, 1).equalsIgnoreCase(".")) {
                                        File directory = new File(folder.getPath().substring(0, endIndex) + "/" + folder.getName().substring(1));
                                        if (!directory.exists()) {
                                            directory.mkdirs();
                                        }
                                        // On success the row goes and the host gets RESULT_OK.
                                        // remove does not clear selectedPositions, so reload runs
                                        // only if the selection is already empty.
                                        if (MediaHelper.moveMedia(getActivity().getApplicationContext(), media, directory.getAbsolutePath())) {
                                            getActivity().setResult(Activity.RESULT_OK);
                                            remove(media);
                                            if (getSelectedCount() == 0) {
                                                reload();
                                            }
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), "Unable to move this file", Toast.LENGTH_SHORT).show();
                                        }
                                        timeLineAdapter.notifyDataSetChanged();
                                    } else {
                                        if (myApp.getAppLock() == 1) {
                                            // Hides by moving the media into a dot-prefixed
                                            // sibling, for example DCIM/Camera to DCIM/.Camera.
                                            File directory = new File(folder.getPath().substring(0, endIndex) + "/." + folder.getName());
                                            if (!directory.exists()) {
                                                directory.mkdirs();
                                            }
                                            if (MediaHelper.moveMedia(getActivity().getApplicationContext(), media, directory.getAbsolutePath())) {
                                                getActivity().setResult(Activity.RESULT_OK);
                                                remove(media);
                                                if (getSelectedCount() == 0) {
                                                    reload();
                                                }
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), "Unable to move this file", Toast.LENGTH_SHORT).show();
                                            }
                                            timeLineAdapter.notifyDataSetChanged();
                                            // Each folder path is recorded once, and the list is
                                            // saved after every item, so a later failure still
                                            // keeps the paths written so far.
                                            if (!hideAlbumPaths.contains(folder.getPath())) {
                                                hideAlbumPaths.add(folder.getPath());
                                            }
                                            AlbumsHelper.saveLastHiddenPaths(hideAlbumPaths);
                                            Log.e("#HIDE", "  hide albums size:  " + hideAlbumPaths.size());

                                        } else {
                                            AlertDialog alertt = AlertDialogsHelper.getTextDialog((AppCompatActivity) getActivity(),
                                                    "Hide", "Hiding this image will you create AppLock");
                                            alertt.setButton(AlertDialog.BUTTON1, "OK", (dialog, which) -> {
                                                FBloadads.getInstance().showload(getActivity(), new FBloadads.SecutiryCallback() {
                                                    @Override
                                                    public void callbackCall() {
                                                        Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                                                        intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                                                        startActivityForResult(intent, REQUEST_CODE_ENABLE);
                                                    }
                                                });
                                            });
                                            alertt.setButton(AlertDialog.BUTTON2, "CANCEL", (dialog, which) -> {
                                                alertt.dismiss();
                                            });
                                            alertt.show();
                                        }
                                    }
                                }
                                // The progress dialog is dismissed only after every item has been
                                // handled.
                                MyProgressDialog.dismiss();

                                onBackPressed();
                            } catch (Exception e) {
                                // Any exception ends the loop, so items after the failing one are
                                // neither moved nor removed.
                                MyProgressDialog.dismiss();
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Some error", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    MyProgressDialog.dismiss();
                    e.printStackTrace();
                }
            } else {
                // With no app lock, a second dialog offers to set one up instead of hiding.
                AlertDialog.Builder lockDialogBuilder = new AlertDialog.Builder(getActivity());
                View lockDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_confirmation, null);
                lockDialogBuilder.setView(lockDialogView);

                TextView tvLockTitle = lockDialogView.findViewById(R.id.tvTitle);
                TextView tvLockMessage = lockDialogView.findViewById(R.id.tvMessage);
                Button btnLockCancel = lockDialogView.findViewById(R.id.btnCancel);
                Button btnLockOK = lockDialogView.findViewById(R.id.btnOK);

                tvLockTitle.setText("Hide");
                tvLockMessage.setText("Hiding this image will you create AppLock");
                btnLockCancel.setText("CANCEL");
                btnLockOK.setText("OK");

                AlertDialog alertDialogLock = lockDialogBuilder.create();
                alertDialogLock.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                btnLockCancel.setOnClickListener(view1 -> alertDialogLock.dismiss());
                btnLockOK.setOnClickListener(view12 -> {
                    alertDialogLock.dismiss();
                    FBloadads.getInstance().showload(getActivity(), new FBloadads.SecutiryCallback() {
                        @Override
                        public void callbackCall() {
                            Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                            intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                            // Started through the activity, so the result goes to the host
                            // activity's onActivityResult and not to this fragment's.
                            getActivity().startActivityForResult(intent, REQUEST_CODE_ENABLE);
                        }
                    });
                });
                alertDialogLock.show();

            }
        }

        );

        alertDialogHide.show();
    }

    final void reload() {
        loadAlbum();
    }

    /**
     * The media must be among the rows, because its index is used both to remove it and to tell
     * the adapter which row went. Place and favourite screens also drop the stored records, so the
     * media does not come back on the next load.
     */
    public void remove(Media media) {
        int pos = timelineItems.indexOf(media);

        timelineItems.remove(pos);
        timeLineAdapter.notifyItemRemoved(pos);

        if (isPlaceImage) {
            handlingAlbums.removePlace(new Place(media.getLocalArea()));
            handlingAlbums.removePlaceMedia(media);
        }

        if (isFavorite) {
            handlingAlbums.removeFavorite(media);
        }

    }

    public void onClickAffix() {
        Toast.makeText(getActivity(), "Coming soon!", Toast.LENGTH_SHORT).show();
    }

    public void onClickCopyTo() {
        copyFilesTo();
    }

    /**
     * The folder picker calls back with the chosen path, and each selected media is copied there
     * in turn.
     */
    private void copyFilesTo() {
        SelectAlbumBuilder.with(getFragmentManager())
                .title("Copy to")
                .onFolderSelected(path -> {
                    List<Media> selectedMedia = getSelected();
                    for (Media media : selectedMedia) {
                        // The selection is read into selectedMedia before the loop, so the
                        // clearSelected after the first successful copy does not stop the copies
                        // that follow.
                        if (MediaHelper.copyMedia(getContext(), media, path)) {
                            setResult(Activity.RESULT_OK);
                            clearSelected();
                            stopSelection();
                        } else {
                            Toast.makeText(getActivity(), "Error copying file!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    public void onClickMoveTo() {
        moveFilesTo();
    }

    private void moveFilesTo() {
        SelectAlbumBuilder.with(getFragmentManager())
                .title("Move to")
                .exploreMode(true)
                .force(true)
                .onFolderSelected(path -> {
                    List<Media> selectedMedia = getSelected();
                    boolean success;
                    for (Media media : selectedMedia) {
                        success = MediaHelper.moveMedia(getContext(), media, path);
                        if (success) {
                            // Only the row is removed here. mediaItems keeps the moved media until
                            // the next load, and the adapter is notified once after the loop.
                            timelineItems.remove(media);
                            setResult(Activity.RESULT_OK);
                        } else {
                            Toast.makeText(getContext(), "Error moving files!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    clearSelected();
                    timeLineAdapter.notifyDataSetChanged();
                    stopSelection();
                })
                .show();
    }

    public void onClickPalette() {
        generatePalette();
    }

    public void onClickSetAsPreview() {
        setAsPreview();
    }

    /**
     * Uses the first entry of getSelected. With several items selected, which one that is depends
     * on the set order. The cover is saved under the album's path and also set on the album
     * object.
     */
    private void setAsPreview() {
        String path = getSelected().get(0).getPath();
        album.setCover(path);
        HandlingAlbums.getInstance(getContext().getApplicationContext()).setCover(album.getPath(), path);
        setResult(Activity.RESULT_OK);
        clearSelected();
        stopSelection();
    }

    public void onClickRename() {
        showRenameDialog();
    }

    private void showRenameDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialogRename = dialogBuilder.create();
        EditText etRename = dialogView.findViewById(R.id.etRename);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnOK = dialogView.findViewById(R.id.btnOK);

        // Prefills the field with the name that StringUtils takes from the first selected path.
        etRename.setText(StringUtils.getPhotoNameByPath(getSelected().get(0).getPath()));
        btnCancel.setOnClickListener(view -> alertDialogRename.dismiss());

        btnOK.setOnClickListener(view -> {

            // An empty name keeps the dialog open and puts the focus back on the field.
            if (TextUtils.isEmpty(etRename.getText().toString())) {
                Toast.makeText(getActivity(), "Enter file name!", Toast.LENGTH_SHORT).show();
                etRename.requestFocus();
                return;
            }

            alertDialogRename.dismiss();

            // The selection is read again when OK is pressed, not when the dialog opened.
            Media selectedFile = getSelected().get(0);

            boolean success = MediaHelper.renameMedia(getActivity(), selectedFile, etRename.getText().toString());
            // Only a failure refreshes the grid here. A successful rename changes no rows in this
            // method.
            if (!success) {
                StringUtils.showToast(getActivity(), "Unable to rename this file");
                timeLineAdapter.notifyDataSetChanged();
            }
        });

        alertDialogRename.show();
    }

    /**
     * Turns the order switch into a SortingOrder and saves it under the album's path. It then
     * scrolls to the top and sorts again. The host must be a TransferActivity, because the casts
     * below throw for any other activity.
     */
    public void onSortOrderClick(boolean checked) {
        sortingOrder = SortingOrder.fromValue(checked);

        HandlingAlbums.getInstance(getContext()).setSortingOrder(album.getPath(), sortingOrder.getValue());
        album.setSortingOrder(sortingOrder);
        rvMedia.scrollToPosition(0);
        sort();

        ((TransferActivity) getActivity()).cvOptions.setVisibility(View.GONE);
        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
    }

    /**
     * Each radio id sets the mode, saves it under the album's path, updates the album, scrolls to
     * the top and sorts again. An unknown id changes nothing but still closes the panels.
     */
    public void onSortAlbumClick(int id) {
        switch (id) {
            case R.id.rbSortAsDate:
                sortingMode = SortingMode.DATE;
                HandlingAlbums.getInstance(getContext())
                        .setSortingMode(album.getPath(), SortingMode.DATE.getValue());
                album.setSortingMode(SortingMode.DATE);

                rvMedia.scrollToPosition(0);
                sort();
                break;
            case R.id.rbSortAsName:
                sortingMode = SortingMode.NAME;
                HandlingAlbums.getInstance(getContext())
                        .setSortingMode(album.getPath(), SortingMode.NAME.getValue());
                album.setSortingMode(SortingMode.NAME);

                rvMedia.scrollToPosition(0);
                sort();
                break;
            case R.id.rbSortAsNumber:
                sortingMode = SortingMode.NUMERIC;
                HandlingAlbums.getInstance(getContext())
                        .setSortingMode(album.getPath(), SortingMode.NUMERIC.getValue());
                album.setSortingMode(SortingMode.NUMERIC);

                rvMedia.scrollToPosition(0);
                sort();
                break;
            case R.id.rbSortAsSize:
                sortingMode = SortingMode.SIZE;
                HandlingAlbums.getInstance(getContext())
                        .setSortingMode(album.getPath(), SortingMode.SIZE.getValue());
                album.setSortingMode(SortingMode.SIZE);

                rvMedia.scrollToPosition(0);
                sort();
                break;
        }

        if (getActivity() instanceof TransferActivity) {
            ((TransferActivity) getActivity()).cvOptions.setVisibility(View.GONE);
            ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        } else if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).cvOptions.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the timeline radio ids to grouping modes and rebuilds the rows. An unknown id only
     * closes the panels.
     */
    public void onTimeLineItemClicked(int id) {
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

        if (getActivity() instanceof TransferActivity) {
            ((TransferActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
            ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        } else if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the rows from the media already loaded, with no new query.
     */
    public void setGroupingMode(@NonNull GroupingMode groupingMode) {
        this.groupingMode = groupingMode;

        if (mediaItems == null) return;

        buildTimelineItems();
    }

    /**
     * Runs on a worker thread in three steps. It re-sorts mediaItems by date, inserts headers,
     * then sorts each group's children by sortingMode and sortingOrder. The new list is built apart
     * and replaces the adapter's list on the UI thread, where the adapter is notified, at the end.
     */
    private void buildTimelineItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a local list: the field the adapter reads is only replaced on the UI thread
                List<TimelineItem> timelineItems;
                // The date sort puts media of the same group next to each other, which
                // getTimelineItems relies on to open one header per run of the same group.
                Collections.sort(mediaItems, MediaComparators.getComparator(SortingMode.DATE, sortingOrder));
                // Rows come back as header, its media, next header and so on. Each group's media
                // are collected below and sorted by the user's mode before being added after their
                // header.
                timelineItems = getTimelineItems(mediaItems);

                List<TimelineItem> timelineItemsCopy = new ArrayList<>();
                List<Media> timelineItemsChild = new ArrayList<>();
                int child = 0;
                for (int i = 0; i < timelineItems.size(); i++) {
                    TimelineItem timelineItem = timelineItems.get(i);
                    if (timelineItem instanceof TimelineHeaderModel) {
                        // Row 0 is always a header, so there is no earlier group to flush yet.
                        if (i != 0) {
                            Collections.sort(timelineItemsChild, MediaComparators.getComparator(sortingMode, sortingOrder));
                            timelineItemsCopy.addAll(timelineItemsChild);
                            timelineItemsChild.clear();
                            child = 0;
                        }

                        timelineItemsCopy.add(timelineItem);
                    } else {
                        // With three columns a group keeps six children, numbered 0 to 5 with
                        // setItemCount. The rest get no row, though they stay in mediaItems. The
                        // numbers are given in date order before the group is sorted by mode.
                        if (album.getName().equalsIgnoreCase("All Media")) {
                            // "All Media" shows at most two rows per group
                            if (timelineItemsChild.size() < (myApp.getPortraitMediaCount() * 2)) {
                                ((Media) timelineItem).setItemCount(child);
                                Log.e("#DEBUG", "    ((Media) timelineItem):  " + ((Media) timelineItem).getHeaderTitle());
                                timelineItemsChild.add(((Media) timelineItem));
                                child = child + 1;
                            }
                        } else {
                            timelineItemsChild.add(((Media) timelineItem));
                        }
                    }
                }

                // The last group has no header after it, so it is sorted and added here.
                Collections.sort(timelineItemsChild, MediaComparators.getComparator(sortingMode, sortingOrder));
                timelineItemsCopy.addAll(timelineItemsChild);
                timelineItemsChild.clear();

                // The local list's contents are replaced with the finished rows, header by header.
                timelineItems.clear();
                timelineItems.addAll(timelineItemsCopy);

                // On a "viewAll" screen row 0 is removed. When the list is not empty that row is
                // always a header, so the grid starts with media.
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("viewAll")) {
                    if (timelineItems.size() != 0) {
                        timelineItems.remove(0);
                    }
                }

                // If the fragment is detached by now, the adapter keeps its old list.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is swapped and the adapter notified together on the UI
                            // thread, so the adapter never sees a list that is half built.
                            MediaFragment.this.timelineItems = timelineItems;
                            timeLineAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Walks media already sorted by date and starts a new header whenever groupingMode.isInGroup
     * says a media leaves the group of the last header. It also stamps each media with its group's
     * header text. If an exception occurs, the rows built so far are returned.
     */
    private List<TimelineItem> getTimelineItems(@NonNull List<Media> mediaItems) {
        Calendar lastCal = null;
        List<TimelineItem> timelineItems = null;
        try {
            timelineItems = new ArrayList<>();
            headerCount = 0;
            String headerTitle = "";
            for (int i = 0, a = 0; i < mediaItems.size(); i++) {
                Calendar mediaCal = new GregorianCalendar();
                mediaCal.setTimeInMillis(mediaItems.get(i).getDateModified());

                // The first media always opens a group, because lastCal is still null.
                if (lastCal == null || !groupingMode.isInGroup(lastCal, mediaCal)) {
                    TimelineHeaderModel headerModel = new TimelineHeaderModel(mediaCal);

                    if (groupingMode == GroupingMode.DAY) {
                        headerTitle = getFormattedDate(getActivity(), mediaCal.getTimeInMillis());
                        headerModel.setHeaderText(getFormattedDate(getActivity(), mediaCal.getTimeInMillis()));
                    } else {
                        headerTitle = groupingMode.getGroupHeader(mediaCal);
                        headerModel.setHeaderText(groupingMode.getGroupHeader(mediaCal));
                    }

                    // i + a is always the current list size, so the header is appended. For
                    // example, media 0 gives a header at 0 and the media at 1, and a new group at
                    // media 2 puts its header at index 3.
                    timelineItems.add(i + a, headerModel);
                    headerCount++;
                    a++;
                    lastCal = mediaCal;
                }

                // The click handlers gather a group later by matching this header title across
                // mediaItems.
                mediaItems.get(i).setHeaderTitle(headerTitle);
                timelineItems.add(mediaItems.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timelineItems;
    }

    /**
     * Closes only the first open panel, checked in the order sort options, extra options, timeline
     * options. The host must be a TransferActivity because of the cast.
     */
    public void onOptionParentClick() {
        if (((TransferActivity) getActivity()).cvOptions.getVisibility() == View.VISIBLE) {
            ((TransferActivity) getActivity()).cvOptions.setVisibility(View.GONE);
            ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        } else if (((TransferActivity) getActivity()).cvExtraOptions.getVisibility() == View.VISIBLE) {
            ((TransferActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
            ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        } else if (((TransferActivity) getActivity()).cvTimelineOptions.getVisibility() == View.VISIBLE) {
            ((TransferActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
            ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
        }
    }

    /**
     * The palette goes to myApp, and the dialog is given the first selected media.
     */
    private void showPaletteDialog(Palette palette) {
        myApp.setPalette(palette);
        PaletteBottomDialogFragment.newInstance(getSelected().get(0)).show(getActivity().getSupportFragmentManager(), "palette");
    }

    private void generatePalette() {
        // Keeping the Target in paletteTarget stops it being collected before Picasso calls it.
        Picasso.get().load(new File(getSelected().get(0).getPath())).into(paletteTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A null or recycled bitmap cannot be sampled, so no palette is made. A failed
                // load also shows nothing.
                if (bitmap == null || bitmap.isRecycled()) return;

                Palette.from(bitmap).generate(paletteListener);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    @Override
    protected void updateViews() {
        // Place screens hide the filter bar, and album screens hide only the location button.
        if (isPlaceImage) {
            llBottomMenu.setVisibility(View.GONE);
        } else {
            llBottomMenu.setVisibility(View.VISIBLE);
        }

        if (isAlbum) {
            llBtnLocation.setVisibility(View.GONE);
        } else {
            llBtnLocation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.grid_media, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        boolean selecting = isSelecting();
        int selectCount = getSelectedCount();

        // The edit items are visible only while at least one row is selected.
        menu.setGroupVisible(R.id.edit_mode_items1, selecting);
        try {

            // For the all-media album the "more" item is hidden, and sorting is hidden too when
            // nothing is selected.
            if (album.getName().equalsIgnoreCase("All Media")) {
                menu.findItem(R.id.action_more).setVisible(false);
            }
            if (selecting) {

                menu.findItem(R.id.sort_action1).setVisible(false);
                menu.findItem(R.id.action_timeline).setVisible(false);
            } else {

                if (album.getName().equalsIgnoreCase("All Media")) {
                    menu.findItem(R.id.sort_action1).setVisible(false);
                } else {
                    menu.findItem(R.id.sort_action1).setVisible(true);
                }

                // A "viewAll" screen has no timeline choice, since its rows come from one group.
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("viewAll")) {
                    menu.findItem(R.id.action_timeline).setVisible(false);
                } else {
                    menu.findItem(R.id.action_timeline).setVisible(true);
                }
            }

            // Each icon is tinted with the theme's text colour using SRC_ATOP, so it keeps its
            // shape and takes that colour.
            Drawable myDrawable = getResources().getDrawable(R.drawable.ic_action_delete);
            myDrawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.delete1).setIcon(myDrawable);

            Drawable myDrawable23 = getResources().getDrawable(R.drawable.ic_action_timeline);
            myDrawable23.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.action_timeline).setIcon(myDrawable23);

            Drawable myDrawable8 = getResources().getDrawable(R.drawable.ic_action_sort);
            myDrawable8.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.sort_action1).setIcon(myDrawable8);

            Drawable myDrawable10 = getResources().getDrawable(R.drawable.ic_action_share);
            myDrawable10.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.sharePhotos1).setIcon(myDrawable10);

            Drawable myDrawable11 = getResources().getDrawable(R.drawable.ic_action_more);
            myDrawable11.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(R.id.action_more).setIcon(myDrawable11);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

    final int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Adds every non-header position. The title compares that count with mediaItems.size(), which
     * is larger when All Media groups are capped.
     */
    public void selectAll() {
        int timelineItemsSize = this.timelineItems.size();

        for (int i = 0; i < timelineItemsSize; i++) {
            if (this.timelineItems.get(i).getTimelineType() != TimelineItem.TYPE_HEADER) {
                this.selectedPositions.add(i);
            }
        }

        this.timeLineAdapter.notifyDataSetChanged();
        this.updateTitleOnSelection(this.getString(R.string.toolbar_selection_count, this.selectedPositions.size(), this.mediaItems.size()));
    }

    private void startSelection() {
        onSelectMode(true);
    }

    /**
     * Shows the extra options panel while selecting and hides it otherwise. On a TransferActivity
     * the single-item options show only when exactly one row is selected. Pull to refresh is off
     * during selection, and the menu is rebuilt to match.
     */
    private void onSelectMode(boolean isSelectMode) {
        if (isSelectMode) {
            if (getActivity() instanceof TransferActivity) {
                ((TransferActivity) getActivity()).cvExtraOptions.setVisibility(View.VISIBLE);
                if (getSelectedCount() == 1) {
                    ((TransferActivity) getActivity()).llOptionSingle.setVisibility(View.VISIBLE);
                } else {
                    ((TransferActivity) getActivity()).llOptionSingle.setVisibility(View.GONE);
                }
            } else if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.VISIBLE);
            }
        } else {

            if (getActivity() instanceof TransferActivity) {
                ((TransferActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
                ((TransferActivity) getActivity()).llOptionSingle.setVisibility(View.GONE);
            } else if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
            }
        }

        srl.setEnabled(!isSelectMode);
        updateToolbar();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles the extra options panel. On a TransferActivity the single and multiple rows
            // depend on the selection. The select button reads "Clear Selected" only when the
            // selected count equals mediaItems.size().
            case R.id.action_more:

                if (getActivity() instanceof TransferActivity) {
                    if (((TransferActivity) getActivity()).cvExtraOptions.getVisibility() == View.VISIBLE) {
                        ((TransferActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
                        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                    } else {

                        if (isSelecting()) {
                            if (getSelectedCount() == 1) {
                                ((TransferActivity) getActivity()).llOptionSingle.setVisibility(View.VISIBLE);
                            } else {
                                ((TransferActivity) getActivity()).llOptionSingle.setVisibility(View.GONE);
                            }
                            ((TransferActivity) getActivity()).llOptionMultiple.setVisibility(View.VISIBLE);
                        } else {
                            ((TransferActivity) getActivity()).llOptionMultiple.setVisibility(View.GONE);
                        }

                        ((TransferActivity) getActivity()).cvExtraOptions.setVisibility(View.VISIBLE);
                        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                        ((TransferActivity) getActivity()).tvBtnSelectAll.setText(getSelectedCount() == mediaItems.size() ? "Clear Selected" : "Select All");
                    }
                } else if (getActivity() instanceof HomeActivity) {
                    if (((HomeActivity) getActivity()).cvExtraOptions.getVisibility() == View.VISIBLE) {
                        ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                    } else {
                        ((HomeActivity) getActivity()).cvExtraOptions.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).tvBtnSelectAll.setText(getSelectedCount() == mediaItems.size() ? "Clear Selected" : "Select All");
                    }

                }
                break;

            // Toggles the grouping panel on whichever host activity is showing this fragment.
            case R.id.action_timeline:

                if (getActivity() instanceof TransferActivity) {
                    if (((TransferActivity) getActivity()).cvTimelineOptions.getVisibility() == View.VISIBLE) {
                        ((TransferActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
                        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                    } else {
                        ((TransferActivity) getActivity()).cvTimelineOptions.setVisibility(View.VISIBLE);
                        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                    }
                } else if (getActivity() instanceof HomeActivity) {
                    if (((HomeActivity) getActivity()).cvTimelineOptions.getVisibility() == View.VISIBLE) {
                        ((HomeActivity) getActivity()).cvTimelineOptions.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                    } else {
                        ((HomeActivity) getActivity()).cvTimelineOptions.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.delete1:
                deleteSelectedFiles();
                break;
            case R.id.sharePhotos1:
                // Shares the media found at the selected positions.
                MediaUtils.shareMedia(getContext(), getSelected());
                break;
            case R.id.sort_action1:

                if (getActivity() instanceof TransferActivity) {
                    if (((TransferActivity) getActivity()).cvOptions.getVisibility() == View.VISIBLE) {
                        ((TransferActivity) getActivity()).cvOptions.setVisibility(View.GONE);
                        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                    } else {

                        ((TransferActivity) getActivity()).cvOptions.setVisibility(View.VISIBLE);
                        ((TransferActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                    }
                } else if (getActivity() instanceof HomeActivity) {

                    if (((HomeActivity) getActivity()).cvOptions.getVisibility() == View.VISIBLE) {
                        ((HomeActivity) getActivity()).cvOptions.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.GONE);
                    } else {
                        ((HomeActivity) getActivity()).cvOptions.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).rlOptions.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // super still runs after every case, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only asks for confirmation. Pressing Yes runs showDeleteBottomSheet, which does the
     * deleting.
     */
    private void deleteSelectedFiles() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirmation, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialogDelete = dialogBuilder.create();
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        Button btnNo = dialogView.findViewById(R.id.btnNo);
        Button btnYes = dialogView.findViewById(R.id.btnYes);
        tvTitle.setText("Are you sure you want to delete this media?");

        btnNo.setOnClickListener(view -> alertDialogDelete.dismiss());

        btnYes.setOnClickListener(view -> {
            alertDialogDelete.dismiss();
            showDeleteBottomSheet();
        });

        alertDialogDelete.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertDialogDelete.show();
    }

    private void showDeleteBottomSheet() {
        // Builds one deletion Observable per selected media, taking the selection once before
        // anything is removed.
        List<Media> selectedFiles = getSelected();

        List<Observable<Media>> deleteOperations = new ArrayList<>(selectedFiles.size());
        for (Media mediaItem : selectedFiles) {
            deleteOperations.add(MediaHelper.deleteMedia(getActivity(), mediaItem));
        }

        // mergeDelayError runs all deletions and holds back any error until every one has
        // finished. observeOn with delayError true lets the media that were deleted still reach
        // onNext first. The chain subscribes on a new thread.
        Observable.mergeDelayError(deleteOperations)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.newThread())
                .doFinally(() -> {
                    // Runs after either completion or error, so the selection mode always ends and
                    // the host always gets RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    stopSelection();
                })
                .subscribe(media -> {
                    // Each deleted media leaves both the rows and mediaItems. Note that removeItem
                    // empties the whole selection at the first deletion.
                    removeItem(media);
                    removeSelectedMedia(media);
                    // Media with an address also lose their stored place entries, and on the
                    // favourites screen their favourite entry too.
                    if (media.getAddress() != null && !TextUtils.isEmpty(media.getAddress())) {
                        handlingAlbums.removePlace(new Place(media.getLocalArea()));
                        handlingAlbums.removePlaceMedia(media);
                    }

                    if (isFavorite) {
                        handlingAlbums.removeFavorite(media);
                    }
                }, e -> {
                    e.printStackTrace();
                    // Shown once, after all deletions, if any of them failed. The success toast
                    // appears only when none failed.
                    Toast.makeText(getActivity(), "Unable to delete some files", Toast.LENGTH_SHORT).show();
                }, () -> Toast.makeText(getActivity(), "Successfully Deleted!", Toast.LENGTH_SHORT).show());
    }

    /**
     * Removes the media by equality from the flat list. If it is missing, remove(-1) throws and
     * the exception is caught and logged.
     */
    public void removeSelectedMedia(Media media) {
        try {
            int pos = mediaItems.indexOf(media);
            mediaItems.remove(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first media row equal to the given media and tells the adapter about it.
     */
    public void removeItem(@org.jetbrains.annotations.Nullable Media media) {
        for (int i = 0; i < timelineItems.size(); i++) {
            TimelineItem timelineItem = timelineItems.get(i);
            if (timelineItem.getTimelineType() != TimelineItem.TYPE_HEADER) {
                Media item = (Media) timelineItem;
                if (item.equals(media)) {
                    selectedCount = 0;
                    timelineItems.remove(i);
                    timeLineAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }

        // The selection is emptied whether or not a row was found, because removing a row shifts
        // the positions after it.
        selectedPositions.clear();
    }

    /**
     * Counts the Media isSelected flags in mediaItems, not selectedPositions. A count of zero ends
     * selection, and any other count goes into the title.
     */
    public void invalidateSelectedCount() {
        int selectedCount = 0;
        try {
            for (int i = 0; i < mediaItems.size(); i++) {
                selectedCount += mediaItems.get(i).isSelected() ? 1 : 0;
            }

            this.selectedCount = selectedCount;
            if (this.selectedCount == 0) {
                stopSelection();
            } else {
                if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.toolbar_selection_count, this.selectedCount, mediaItems.size()));
                }
            }
        } catch (Exception e) {
            Log.e("#DEBUG", "   Error Delete:  " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean clearSelected() {
        // Positions are copied first so that each affected row can be rebound after the set is
        // emptied. bind reads selectedPositions, and the rows then draw as unselected.
        Set<Integer> pos = new HashSet<>(selectedPositions);
        selectedPositions.clear();

        for (int position : pos) {
            timeLineAdapter.notifyItemChanged(position);
        }

        stopSelection();
        return true;
    }

    /**
     * Restores the album name as the title after leaving selection mode, so album must be set by
     * then.
     */
    private void stopSelection() {
        onSelectMode(false);


        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(album.getName());
        }
    }

    @Override
    protected void setListeners() {
        srl.setOnRefreshListener(() -> {
            // A pull during a load is ignored, so two loads never fill mediaItems at once.
            if (!isRefreshing) {
                loadAlbum();
            }
        });

        // Each filter button changes the filter only inside the callback given to
        // showfullscreenads. The filter, highlight, reload and title therefore change only when
        // that callback runs.
        llBtnAll.setOnClickListener(v -> {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    filterMode = FilterMode.ALL;
                    updateBottomSelection();
                    loadAlbum();
                    updateTitle(album.getName());
                }
            });

        });

        llBtnImage.setOnClickListener(v -> {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    filterMode = FilterMode.IMAGES;
                    updateBottomSelection();
                    loadAlbum();
                    updateTitle(album.getName());
                }
            });
        });

        llBtnVideo.setOnClickListener(v ->

        {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    filterMode = FilterMode.VIDEO;
                    updateBottomSelection();
                    loadAlbum();
                    updateTitle(album.getName());
                }
            });

        });

        llBtnGif.setOnClickListener(v ->

        {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    filterMode = FilterMode.GIF;
                    updateBottomSelection();
                    loadAlbum();
                    updateTitle(album.getName());
                }
            });

        });

        // The location button opens LocationsFragment in flLocation instead of reloading, and
        // pressing it again while it is active does nothing. commitAllowingStateLoss lets the
        // commit go ahead even after the state has been saved.
        llBtnLocation.setOnClickListener(v -> {

            if (filterMode != FilterMode.LOCATION) {
                filterMode = FilterMode.LOCATION;
                updateBottomSelection();
                LocationsFragment locationFragment = new LocationsFragment();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.flLocation, locationFragment)
                        .commitAllowingStateLoss();
            }
        });

        // Returning false tells BottomNavigationView not to mark the item itself, so each case
        // calls setChecked(true) directly.
        bottomNavigation.setOnNavigationItemSelectedListener(
                (item) -> {
                    switch (item.getItemId()) {
                        case R.id.nav_all:
                            filterMode = FilterMode.ALL;
                            item.setChecked(true);
                            loadAlbum();
                            updateTitle(album.getName());

                            break;
                        case R.id.nav_gif:
                            filterMode = FilterMode.GIF;
                            item.setChecked(true);
                            loadAlbum();
                            updateTitle(album.getName());

                            break;
                        case R.id.nav_image:
                            filterMode = FilterMode.IMAGES;
                            item.setChecked(true);
                            loadAlbum();
                            updateTitle(album.getName());

                            break;
                        case R.id.nav_video:
                            filterMode = FilterMode.VIDEO;
                            item.setChecked(true);
                            loadAlbum();
                            updateTitle(album.getName());

                            break;
                    }
                    return false;
                });
    }

    /**
     * Resets every label and icon to unselected and then highlights the current filter. flLocation
     * is visible only for LOCATION.
     */
    final void updateBottomSelection() {
        flLocation.setVisibility(View.GONE);

        tvLabelAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_menu_text));
        tvLabelImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_menu_text));
        tvLabelVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_menu_text));
        tvLabelGif.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_menu_text));
        tvLabelLocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_menu_text));

        ivMenuAll.setImageResource(R.drawable.ic_all_uns);
        ivMenuImage.setImageResource(R.drawable.ic_img_new);
        ivMenuVideo.setImageResource(R.drawable.ic_video_new);
        ivMenuGif.setImageResource(R.drawable.ic_gif_new);
        ivMenuLocation.setImageResource(R.drawable.ic_place);

        if (filterMode.equals(FilterMode.ALL)) {
            tvLabelAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_1000));
            ivMenuAll.setImageResource(R.drawable.ic_all_new);
        } else if (filterMode.equals(FilterMode.IMAGES)) {
            tvLabelImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_1000));
            ivMenuImage.setImageResource(R.drawable.ic_img_38);

        } else if (filterMode.equals(FilterMode.VIDEO)) {
            tvLabelVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_1000));
            ivMenuVideo.setImageResource(R.drawable.ic_video_38);

        } else if (filterMode.equals(FilterMode.GIF)) {
            tvLabelGif.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_1000));
            ivMenuGif.setImageResource(R.drawable.ic_gif_41);

        } else if (filterMode.equals(FilterMode.LOCATION)) {
            flLocation.setVisibility(View.VISIBLE);

            tvLabelLocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_1000));
            ivMenuLocation.setImageResource(R.drawable.ic_place_new);

        }
    }

    /**
     * mediaItems is first sorted by the user's mode for the flat list used by the viewer.
     * buildTimelineItems then sorts it by date again and applies the mode inside each group.
     */
    private void sort() {
        Collections.sort(mediaItems, MediaComparators.getComparator(sortingMode, sortingOrder));
        buildTimelineItems();
    }

    final void updateTitle(String title) {
        try {
            if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {

        // album may be null when no arguments were given. The exception is caught so that the
        // views are still set up.
        try {
            if (album.getName() != null) {
                updateTitle(album.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        srl = view.findViewById(R.id.srl);
        rvMedia = view.findViewById(R.id.rvMedia);
        tvError = view.findViewById(R.id.tvError);
        bottomNavigation = view.findViewById(R.id.bottomNavigation);
        llBtnAll = view.findViewById(R.id.llBtnAll);
        llBtnImage = view.findViewById(R.id.llBtnImage);
        llBtnVideo = view.findViewById(R.id.llBtnVideo);
        llBtnGif = view.findViewById(R.id.llBtnGif);
        llBtnLocation = view.findViewById(R.id.llBtnLocation);
        llBottomMenu = view.findViewById(R.id.llBottomMenu);

        ivMenuAll = view.findViewById(R.id.ivMenuAll);
        ivMenuImage = view.findViewById(R.id.ivMenuImage);
        ivMenuVideo = view.findViewById(R.id.ivMenuVideo);
        ivMenuGif = view.findViewById(R.id.ivMenuGif);
        ivMenuLocation = view.findViewById(R.id.ivMenuLocation);

        tvLabelAll = view.findViewById(R.id.tvLabelAll);
        tvLabelImage = view.findViewById(R.id.tvLabelImage);
        tvLabelVideo = view.findViewById(R.id.tvLabelVideo);
        tvLabelGif = view.findViewById(R.id.tvLabelGif);
        tvLabelLocation = view.findViewById(R.id.tvLabelLocation);

        flLocation = view.findViewById(R.id.flLocation);

        // The grid starts with myApp.getPortraitMediaCount() columns, and that is also the span a
        // header takes.
        timeLineAdapter = new TimeLineAdapter();
        gridLayoutManager = new NpaGridLayoutManager(getActivity(), myApp.getPortraitMediaCount());
        rvMedia.setLayoutManager(gridLayoutManager);
        rvMedia.addItemDecoration(new TimelineItemDecorator(getActivity(), R.dimen.timeline_decorator_spacing));
        // The span lookup is set before the adapter is attached, so the first layout already gives
        // headers their full width.
        setGridLayoutManager();
        rvMedia.setAdapter(timeLineAdapter);
    }

    public void setGridLayoutManager() {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int timeLineType = timelineItems.get(position).getTimelineType();
                // headers span the full row
                if (timeLineType == TimelineItem.TYPE_HEADER) {
                    return myApp.getPortraitMediaCount();
                }
                return 1;
            }
        });
    }

    /**
     * A pos of -1 means the index is found by equality in mediaItems. Any other value is used
     * directly as the index within the list the caller stored with myApp.setMediaItems. In both
     * cases the viewer starts from the callback given to showfullscreenads, with the album passed
     * as JSON.
     */
    private void displayMedia(TimelineItem timelineItem, int pos) {
        if (pos == -1) {
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).equals(timelineItem)) {
                    int finalPos = i;
                    loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                        @Override
                        public void callbackCallreturn() {
                            startActivityForResult(new Intent(getActivity(),
                                    MediaViewPagerActivity.class)
                                    .putExtra("position", finalPos)
                                    .putExtra("isAlbum", false)
                                    .putExtra("album",
                                            new Gson().toJson(album)), REQUEST_VIEW_MEDIA);
                        }
                    });
                }
            }
        } else {
            loadintertialads.getInstance().showfullscreenads(getActivity(), new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    startActivityForResult(new Intent(getActivity(),
                            MediaViewPagerActivity.class)
                            .putExtra("position", pos)
                            .putExtra("isAlbum", false)
                            .putExtra("album",
                                    new Gson().toJson(album)), REQUEST_VIEW_MEDIA);
                }
            });
        }
    }

    /**
     * Selects every media row between the nearest selected position and index. For example, with
     * {2, 9} selected, pressing 5 picks 2, at distance 3, over 9, at distance 4, and selects rows
     * 2 to 5 while skipping headers. On equal distances the first one found in set order wins.
     */
    private void triggerSelectionAllUpTo(int index) {
        int minDifference = Integer.MAX_VALUE;
        int closestIndex = -1;
        for (Integer selectedIndex : selectedPositions) {
            int difference = Math.abs(index - selectedIndex);
            if (difference < minDifference) {
                minDifference = difference;
                closestIndex = selectedIndex;
            }
        }

        // select everything between the nearest selected item and this one
        if (closestIndex != -1) {
            int start = Math.min(index, closestIndex);
            int end = Math.max(index, closestIndex);
            for (int i = start; i <= end; i++) {
                if (timelineItems.get(i) != null) {
                    if (timelineItems.get(i) instanceof Media) {
                        selectedPositions.add(i);
                        timeLineAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Toggles one position. The count taken before the change picks the title: the first selection
     * shows the count, and removing the last one shows the album name again.
     */
    private void triggerSelection(int index) {
        int selectedCount = this.selectedPositions.size();
        if (this.selectedPositions.contains(index)) {
            this.selectedPositions.remove(index);
        } else {
            this.selectedPositions.add(index);
        }
        // no pull to refresh while selecting: a reload would shift the stored positions
        srl.setEnabled(!this.isSelecting());

        // The "selectedCount == 0" case here is the local size taken before the toggle, not the
        // field of the same name.
        if (selectedCount == 0 && this.isSelecting()) {
            this.updateTitleOnSelection(this.getString(R.string.toolbar_selection_count, this.selectedPositions.size(), this.mediaItems.size()));
        } else if (selectedCount == 1 && !this.isSelecting()) {
            this.updateTitleOnSelection(album.getName());
        } else {
            this.updateTitleOnSelection(this.getString(R.string.toolbar_selection_count, this.selectedPositions.size(), this.mediaItems.size()));
        }

        this.timeLineAdapter.notifyItemChanged(index);
    }


    public void updateTitleOnSelection(String title) {
        getActivity().invalidateOptionsMenu();
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    public boolean isSelecting() {
        return !selectedPositions.isEmpty();
    }

    /**
     * Casts each stored position to Media. An exception, such as a position past the end after the
     * rows shrank, is logged and stops the loop, which returns only the media collected before it.
     */
    public ArrayList<Media> getSelected() {
        ArrayList<Media> selectedMedia = new ArrayList<>();
        try {
            for (int selectedIndex : selectedPositions) {
                Media media = (Media) timelineItems.get(selectedIndex);
                selectedMedia.add(media);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedMedia;
    }

    /**
     * Shifts the separate counter by one and shows it in the title. It starts selection when the
     * count turns positive while no position is stored, and stops it when the count reaches zero
     * while positions remain.
     */
    private void notifySelected(boolean selected) {
        selectedCount += selected ? 1 : -1;

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.toolbar_selection_count, selectedCount, mediaItems.size()));
        }

        if (selectedCount == 0 && isSelecting()) stopSelection();
        else if (selectedCount > 0 && !isSelecting()) startSelection();
    }

    /**
     * Both handled codes reload the album whatever the result, and RESULT_OK is passed on to the
     * host through setResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_HIDE_MEDIA:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
                loadAlbum();
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case REQUEST_VIEW_MEDIA:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
                loadAlbum();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void updateToolbar() {
    }

    /**
     * View types are the items' timeline types, and TYPE_HEADER makes a header row.
     */
    public class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private TimeLineAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row's view type is its TimelineItem type, so header rows get the header layout
            // and all other rows the media layout.
            if (viewType == TimelineItem.TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_timeline_header, parent, false));
            }

            return new MediaViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_timeline_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binds from the list the adapter sees at this moment. The selection tick comes from
            // whether this exact position is in selectedPositions.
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

        public class MediaViewHolder extends RecyclerView.ViewHolder {

            LinearLayout llSelected, llViewAll;
            ImageView ivPlayIcon, ivImage;
            RelativeLayout rlParent;
            TextView tvPath;

            public MediaViewHolder(@NonNull View itemView) {
                super(itemView);
                tvPath = itemView.findViewById(R.id.tvPath);
                ivImage = itemView.findViewById(R.id.ivImage);
                ivPlayIcon = itemView.findViewById(R.id.ivPlayIcon);
                llSelected = itemView.findViewById(R.id.llSelected);
                llViewAll = itemView.findViewById(R.id.llViewAll);
                rlParent = itemView.findViewById(R.id.rlParent);

                // The handlers keep this holder so that they read its current adapter position at
                // click time rather than the position it had when created.
                MediaViewHolder holder = this;

                itemView.setOnLongClickListener(v -> {
                    if (album.getName().equalsIgnoreCase("All Media")) {
                        if (!isRefreshing)
                            if (isSelecting()) {
                                // Once a selection exists, a long press counts one more in
                                // notifySelected and extends the selection to this row. Otherwise
                                // it toggles only this row. Both branches behave alike, and both
                                // do nothing during a load.
                                notifySelected(true);
                                triggerSelectionAllUpTo(holder.getAdapterPosition());
                            } else

                                triggerSelection(holder.getAdapterPosition());
                    } else {
                        if (!isRefreshing)
                            if (isSelecting()) {
                                notifySelected(true);
                                triggerSelectionAllUpTo(holder.getAdapterPosition());
                            } else

                                triggerSelection(holder.getAdapterPosition());
                    }

                    return true;
                });

                // While selecting, a tap toggles the row. Otherwise it opens the viewer or, on the
                // last visible item of an All Media group, a screen with the whole group. Taps are
                // ignored during a load.
                itemView.setOnClickListener(v -> {
                    if (!isRefreshing)
                        if (isSelecting()) {
                            if (album.getName().equalsIgnoreCase("All Media")) {
                                if (((Media) timelineItems.get(holder.getAdapterPosition())).getItemCount() == (myApp.getPortraitMediaCount() * 2) - 1) {
                                    String title = ((Media) timelineItems.get(holder.getAdapterPosition())).getHeaderTitle();
                                    List<Media> mediaList = new ArrayList<>();
                                    for (int i = holder.getAdapterPosition(); i < mediaItems.size(); i++) {
                                        boolean hasTitle = mediaItems.get(i).getHeaderTitle().equalsIgnoreCase(title);
                                    }
                                    triggerSelection(holder.getAdapterPosition());
                                } else {
                                    triggerSelection(holder.getAdapterPosition());
                                }
                            } else

                                triggerSelection(holder.getAdapterPosition());
                        } else {
                            if (album.getName().equalsIgnoreCase("All Media")) {
                                // the last visible item of a group opens the whole group
                                if (((Media) timelineItems.get(holder.getAdapterPosition())).getItemCount() == (myApp.getPortraitMediaCount() * 2) - 1) {
                                    // Gathers every loaded media with this row's header title,
                                    // capped rows included. They are handed over with
                                    // myApp.setMediaItems, and a TransferActivity is opened with
                                    // type "viewAll". Its request code 109 is not handled here, so
                                    // the result goes to super.
                                    String title = ((Media) timelineItems.get(holder.getAdapterPosition())).getHeaderTitle();
                                    List<Media> mediaList = new ArrayList<>();
                                    for (int i = 0; i < mediaItems.size(); i++) {
                                        if (mediaItems.get(i).getHeaderTitle().equalsIgnoreCase(title)) {
                                            mediaList.add(mediaItems.get(i));
                                        }
                                    }
                                    myApp.setMediaItems(mediaList);
                                    startActivityForResult(new Intent(getActivity(), TransferActivity.class)
                                                    .putExtra("title", title)
                                                    .putExtra("type", "viewAll"),
                                            109);

                                } else {
                                    // Shows only this row's group in the viewer, gathered by
                                    // header title from mediaItems.
                                    String title = ((Media) timelineItems.get(holder.getAdapterPosition())).getHeaderTitle();
                                    List<Media> mediaList = new ArrayList<>();
                                    for (int i = 0; i < mediaItems.size(); i++) {
                                        if (mediaItems.get(i).getHeaderTitle().equalsIgnoreCase(title)) {
                                            mediaList.add(mediaItems.get(i));
                                        }
                                    }

                                    // The start index is found by file name. When names repeat
                                    // within a group, the last match wins.
                                    int pos = 0;
                                    for (int i = 0; i < mediaList.size(); i++) {
                                        if (mediaList.get(i).getName().equals(((Media) timelineItems.get(holder.getAdapterPosition())).getName())) {
                                            pos = i;
                                        }
                                    }

                                    myApp.setMediaItems(mediaList);
                                    displayMedia(timelineItems.get(holder.getAdapterPosition()), pos);
                                }
                            } else {
                                // Outside All Media the viewer gets the whole flat list and
                                // searches it for the tapped media.
                                myApp.setMediaItems(mediaItems);
                                displayMedia(timelineItems.get(holder.getAdapterPosition()), -1);
                            }
                        }
                });
            }

            void bind(@NonNull Media media, boolean isSelected) {

                // The signature changes Glide's cache key with the media, so a changed file is not
                // served from the old cache entry. RGB_565 uses half the memory of ARGB_8888, and
                // DiskCacheStrategy.ALL keeps both the source and the resized image.
                RequestOptions options = new RequestOptions()
                        .signature(media.getSignature())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .centerCrop()
                        .placeholder(R.color.grey_300)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                // thumbnail(0.5f) shows a half-size load first and then replaces it with the full
                // request.
                Glide
                        .with(ivImage.getContext())
                        .load(media.getUri())
                        .apply(options)
                        .thumbnail(0.5f)
                        .into(ivImage);

                if (media.isVideo()) ivPlayIcon.setVisibility(View.VISIBLE);
                else ivPlayIcon.setVisibility(View.GONE);

                if (isSelected)
                    llSelected.setVisibility(View.VISIBLE);
                else
                    llSelected.setVisibility(View.GONE);

                // In All Media the overlay marks the last child allowed per group. With three
                // columns that is itemCount 5, which is 3 * 2 - 1. Other albums leave the overlay
                // as the recycled view had it.
                if (album.getName().equalsIgnoreCase("All Media")) {
                    if (((Media) timelineItems.get(getAdapterPosition())).getItemCount() == (myApp.getPortraitMediaCount() * 2) - 1) {
                        llViewAll.setVisibility(View.VISIBLE);
                    } else {
                        llViewAll.setVisibility(View.GONE);
                    }
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView tvHeader;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                tvHeader = itemView.findViewById(R.id.tvHeader);
            }

            void bind(@NonNull TimelineHeaderModel headerModel) {
                tvHeader.setText(headerModel.getHeaderText());
            }
        }
    }

    /**
     * Gives every row the same inset on all four sides from a dimension resource.
     */
    public static class TimelineItemDecorator extends RecyclerView.ItemDecoration {

        private int pixelOffset;

        public TimelineItemDecorator(@NonNull Context ctx, @DimenRes int decorationSize) {
            pixelOffset = ctx.getResources().getDimensionPixelOffset(decorationSize);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Neighbouring rows each add their own inset, so the gap between them is twice
            // pixelOffset. An offset of 4 px, for example, gives 8 px between tiles.
            outRect.set(pixelOffset, pixelOffset, pixelOffset, pixelOffset);
        }
    }
}
