/*
 * Shows the application's media list as a full-screen pager, one fragment per item, and runs
 * actions on the current item, such as favoriting, sharing, deleting, hiding, editing, rotating
 * and moving. onCreate reads the intent extras, then initViews creates the pager adapter before
 * fetchImages fills the local list. Item actions index mediaItems with viewPager.getCurrentItem().
 * Removals drop the item from both the local and the application list, then notify the adapter,
 * which rebuilds its pages. Changes reach the caller as RESULT_OK, an emptied list finishes the
 * activity, and a hide without an app lock can finish in onActivityResult after PIN setup.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.google.gson.Gson;
import com.martin.ads.omoshiroilib.filtercommom;
import com.martin.ads.omoshiroilib.ui.EditActivity;
import com.telvebex.galleryvideophotomaker.FBloadads;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.common.BaseActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.MediaHelper;
import com.telvebex.galleryvideophotomaker.data.Place;
import com.telvebex.galleryvideophotomaker.data.metadata.MetaDataItem;
import com.telvebex.galleryvideophotomaker.dialogs.PaletteBottomDialogFragment;
import com.telvebex.galleryvideophotomaker.dialogs.SelectAlbumBuilder;
import com.telvebex.galleryvideophotomaker.fragments.GifFragment;
import com.telvebex.galleryvideophotomaker.fragments.SingleMediaFragment;
import com.telvebex.galleryvideophotomaker.fragments.VideoFragment;
import com.telvebex.galleryvideophotomaker.loadintertialads;
import com.telvebex.galleryvideophotomaker.util.LegacyCompatFileProvider;
import com.telvebex.galleryvideophotomaker.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Item actions assume mediaItems is non-empty and that the pager's current index lies inside it.
 * Each removal path finishes the activity once the list is empty, which keeps that true after
 * deletes, moves and hides.
 */
public class MediaViewPagerActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout cvOptions;
    private RelativeLayout rlOptions;
    private CardView cvOptionsRotate;
    private FloatingActionButton fabFavorite;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    /**
     * Page to open first, taken from the position extra (default 0); fetchImages applies it once
     * the list is loaded.
     */
    private int position = 0;
    /**
     * Request codes for the photo editor (555) and the filter editor (777). onActivityResult
     * finishes after the first, and after a successful second it puts the returned file at the
     * front of the shared list.
     */
    private static final int REQUEST_EDIT_IMAGE = 555, REQUEST_EDIT_IMAGE1 = 777;
    private FloatingActionButton ivBtnShare, ivBtnDelete, ivBtnEdit, ivBtnfilter, ivBtnHide;
    private LinearLayout tvBtnPalette, tvBtnRotate, tvBtnCopyTo, tvBtnMoveTo, tvBtnRename, tvBtnPrint, tvBtnDetails, tvBtnSettings;
    private TextView tvBtnEdit, tvBtnSlideShow;
    private LinearLayout tvBtnEditWith, tvBtnOpenWith, tvBtnUseAs;
    private TextView tvBtnR180, tvBtnRL90, tvBtnRR90;
    private LinearLayout llBtnHide, llImageOnlyOptions;
    private TextView tvBtnHide;
    private boolean isAlbum = false;
    /**
     * Local copy of the application's media list. The adapter's count and pages read it directly,
     * so every change here must be followed by pagerAdapter.notifyDataSetChanged().
     */
    private List<Media> mediaItems = new ArrayList<>();
    /**
     * Album passed as JSON in the album extra. hideMedia replaces it with one built from the
     * current file's folder when no album path was passed, and onActivityResult reuses whatever it
     * holds when PIN setup returns.
     */
    private Album album;
    private FloatingActionMenu menu_yellow;
    private static final int REQUEST_CODE_ENABLE = 444;
    File savedir;
    private static final int REQUEST_UPDATE_SETTINGS = 666;
    /**
     * Persistent store for favorites and places; fetched in onCreate before any listener can use
     * it.
     */
    private HandlingAlbums handlingAlbums;

    /**
     * Scales a byte count to the largest unit whose value exceeds one and prints it with two
     * decimals. Example: 1536 divides to kb = 1.5 and mb ≈ 0.0015, so the result is "1.50 KB"; 500
     * stays "500.00 Bytes".
     */
    public static String formatFileSize(long size) {
        double fileSize = size;
        double kb = fileSize / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tr = gb / 1024;
        DecimalFormat dec = new DecimalFormat("0.00");
        // The comparisons are strict, so a value of exactly one unit falls to the next smaller
        // unit: 1024 gives kb = 1.0, which fails kb > 1, and prints "1024.00 Bytes".
        if (tr > 1) {
            return dec.format(tr).concat(" TB");
        } else if (gb > 1) {
            return dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            return dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            return dec.format(kb).concat(" KB");
        } else {
            return dec.format(fileSize).concat(" Bytes");
        }
    }

    // Shows the palette dialog once the palette has been generated
    Palette.PaletteAsyncListener paletteListener = palette -> showPaletteDialog(palette);
    // Picasso holds a Target only weakly, so the palette's one is kept here until it is called.
    private Target paletteTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these calls
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_view_pager);
        // handlingAlbums is fetched first because the favorites load on the next lines reads from
        // it.
        handlingAlbums = HandlingAlbums.getInstance(activity);

        // Favorites are reloaded from storage on every creation, so the page listener's contains
        // check and the favorite button start from the saved state.
        favoriteMedias.clear();
        favoriteMedias.addAll(handlingAlbums.getFavoriteMedia());
        position = getIntent().getIntExtra("position", 0);
        isAlbum = getIntent().getBooleanExtra("isAlbum", false);
        // Without this extra, album stays null until hideMedia derives one from a file path.
        if (getIntent().hasExtra("album")) {
            album = new Gson().fromJson(getIntent().getStringExtra("album"), Album.class);
        }
        // Order matters: initViews creates pagerAdapter and the views that setListeners wires, and
        // fetchImages then calls notifyDataSetChanged on that adapter.
        initViews();
        updateViews();
        setListeners();
        fetchImages();
        updateTheme();
    }

    private void updateTheme() {
        // Tints the back arrow white with SRC_ATOP, which recolors every opaque pixel. It runs
        // again after the settings screen returns.
        Drawable mainIcon = getResources().getDrawable(R.drawable.ic_action_back_white);
        mainIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(mainIcon);
    }

    private void fetchImages() {
        // Clears before copying, so a repeated call does not duplicate items.
        mediaItems.clear();
        mediaItems.addAll(myApp.getMediaItems());
        // The adapter is notified before setCurrentItem so the pager already knows the new count;
        // ViewPager clamps a position past the end to the last page.
        pagerAdapter.notifyDataSetChanged();

        // After an editor has been launched, the pager keeps its current page instead of jumping
        // back to the page from the intent.
        if (isImageEdited) {
            viewPager.setCurrentItem(viewPager.getCurrentItem());
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_view, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the options overlay; only a second press leaves the activity.
        if (rlOptions.getVisibility() == View.VISIBLE) {
            rlOptions.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_options) {
            // Closing hides the overlay and both cards, while opening shows only the main options
            // card, so the rotate card never reappears by itself.
            if (rlOptions.getVisibility() == View.VISIBLE) {
                rlOptions.setVisibility(View.GONE);
                cvOptions.setVisibility(View.GONE);
                cvOptionsRotate.setVisibility(View.GONE);
            } else {
                rlOptions.setVisibility(View.VISIBLE);
                cvOptions.setVisibility(View.VISIBLE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListeners() {

        // Edit and filter apply only to still images, so each time the menu opens their visibility
        // is set from the current item.
        menu_yellow.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    if (mediaItems.get(viewPager.getCurrentItem()).isVideo()) {
                        ivBtnEdit.setVisibility(View.GONE);
                        ivBtnfilter.setVisibility(View.GONE);
                    } else {
                        ivBtnEdit.setVisibility(View.VISIBLE);
                        ivBtnfilter.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tapping the overlay closes it together with both option cards.
        rlOptions.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            cvOptionsRotate.setVisibility(View.GONE);
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle((position + 1) + " of " + mediaItems.size());
                }
                // Videos get no palette, rotate, print, edit-with or use-as. INVISIBLE keeps those
                // rows' space in the layout, while the image-only block and the two FABs are
                // removed with GONE.
                if (mediaItems.get(position).isVideo()) {
                    tvBtnPalette.setVisibility(View.INVISIBLE);
                    tvBtnRotate.setVisibility(View.INVISIBLE);
                    tvBtnPrint.setVisibility(View.INVISIBLE);
                    tvBtnEditWith.setVisibility(View.INVISIBLE);
                    tvBtnUseAs.setVisibility(View.INVISIBLE);
                    ivBtnfilter.setVisibility(View.GONE);
                    ivBtnEdit.setVisibility(View.GONE);
                    llImageOnlyOptions.setVisibility(View.GONE);

                } else {
                    tvBtnPalette.setVisibility(View.VISIBLE);
                    tvBtnRotate.setVisibility(View.VISIBLE);
                    tvBtnPrint.setVisibility(View.VISIBLE);
                    tvBtnEditWith.setVisibility(View.VISIBLE);
                    tvBtnUseAs.setVisibility(View.VISIBLE);
                    // For images, edit and filter follow the menu's open state, matching what the
                    // toggle listener does when the menu opens.
                    ivBtnfilter.setVisibility(menu_yellow.isOpened() ? View.VISIBLE : View.GONE);
                    ivBtnEdit.setVisibility(menu_yellow.isOpened() ? View.VISIBLE : View.GONE);
                    llImageOnlyOptions.setVisibility(View.VISIBLE);
                }

                // With no saved favorites the check is skipped, leaving isFavorite and the icon as
                // they were; contains relies on Media's equals.
                if (favoriteMedias != null && favoriteMedias.size() != 0) {
                    if (favoriteMedias.contains(mediaItems.get(position))) {
                        isFavorite = true;
                        fabFavorite.setImageDrawable(ContextCompat.getDrawable(activity,
                                R.drawable.ic_favorite_black_24dp));
                    } else {
                        isFavorite = false;
                        fabFavorite.setImageDrawable(ContextCompat.getDrawable(activity,
                                R.drawable.ic_favorite_border_black_24dp));
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the in-memory list and the stored favorite together, so the page
                // listener's contains check stays consistent with storage.
                if (isFavorite) {
                    isFavorite = false;
                    favoriteMedias.remove(mediaItems.get(viewPager.getCurrentItem()));
                    fabFavorite.setImageDrawable(ContextCompat.getDrawable(activity,
                            R.drawable.ic_favorite_border_black_24dp));
                    handlingAlbums.removeFavorite(mediaItems.get(viewPager.getCurrentItem()));
                } else {
                    isFavorite = true;
                    favoriteMedias.add(mediaItems.get(viewPager.getCurrentItem()));
                    fabFavorite.setImageDrawable(ContextCompat.getDrawable(activity,
                            R.drawable.ic_favorite_black_24dp));
                    handlingAlbums.setFavorite(mediaItems.get(viewPager.getCurrentItem()));
                }
            }
        });
        ivBtnShare.setOnClickListener(view -> shareMedia());
        ivBtnDelete.setOnClickListener(view -> showDeleteConfirmationDialog());
        // Edit and filter start their editors from the ad helper's callback, not directly from the
        // click.
        ivBtnEdit.setOnClickListener(view -> loadintertialads.getInstance().showfullscreenads(activity, new loadintertialads.MyCallbackreturn() {
            @Override
            public void callbackCallreturn() {
                editMediaWith();
            }
        }));
        ivBtnfilter.setOnClickListener(view -> loadintertialads.getInstance().showfullscreenads(activity, new loadintertialads.MyCallbackreturn() {
            @Override
            public void callbackCallreturn() {
                editMediaWithfilter("isfilter");
            }
        }));
        ivBtnHide.setOnClickListener(view -> hideMedia());
        tvBtnPalette.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            generatePalette();
        });

        tvBtnEdit.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            editMedia();
        });
        tvBtnEditWith.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            editMediaWith();
        });
        tvBtnRotate.setOnClickListener(view -> showRotateMediaOptions());
        tvBtnSlideShow.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            startSlideShow();
        });
        tvBtnOpenWith.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            openWith();
        });
        tvBtnUseAs.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            useMediaAs();
        });
        tvBtnCopyTo.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            copyTo();
        });
        tvBtnMoveTo.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            moveTo();
        });
        llBtnHide.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            hideMedia();
        });
        tvBtnRename.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            showRenameDialog();
        });
        tvBtnPrint.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            printMedia();
        });
        tvBtnDetails.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            showDetailsDialog();
        });
        tvBtnSettings.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            openSettings();
        });
        tvBtnRR90.setOnClickListener(view -> rotateMedia(90));
        tvBtnRL90.setOnClickListener(view -> rotateMedia(-90));
        tvBtnR180.setOnClickListener(view -> rotateMedia(180));
    }

    /**
     * Closes the overlay and the rotate card, then rotates only when the current page is a live
     * SingleMediaFragment. Video and GIF pages, and positions with no registered fragment, fail
     * the instanceof check (null included) and are ignored. The rotate buttons pass 90, -90 or
     * 180.
     */
    private void rotateMedia(int i) {
        rlOptions.setVisibility(View.GONE);
        cvOptionsRotate.setVisibility(View.GONE);
        Fragment registeredFragment = pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (registeredFragment instanceof SingleMediaFragment) {
            ((SingleMediaFragment) registeredFragment).rotateImage(i);
        }
    }

    private void openSettings() {
        // The settings result comes back as REQUEST_UPDATE_SETTINGS, which reapplies the theme and
        // rebuilds the options menu.
        startActivityForResult(new Intent(activity, TransferActivity.class)
                .putExtra("type", "settings"), REQUEST_UPDATE_SETTINGS);
    }

    private void showDetailsDialog() {
        // Metadata is read through the item's URI, while path, type, size, orientation and dates
        // come from the Media object itself.
        MetaDataItem metaDataItem = MetaDataItem.getMetadata(activity, mediaItems.get(viewPager.getCurrentItem()).getUri());
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_details, null);
        builder.setView(convertView);

        TextView tvPathValue = convertView.findViewById(R.id.tvPathValue);
        TextView tvTypeValue = convertView.findViewById(R.id.tvTypeValue);
        TextView tvSizeValue = convertView.findViewById(R.id.tvSizeValue);
        TextView tvOrientationValue = convertView.findViewById(R.id.tvOrientationValue);
        TextView tvResolutionValue = convertView.findViewById(R.id.tvResolutionValue);
        TextView tvDateValue = convertView.findViewById(R.id.tvDateValue);
        TextView tvTimeValue = convertView.findViewById(R.id.tvTimeValue);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Media media = mediaItems.get(viewPager.getCurrentItem());
        // An empty text field hides its row; an empty resolution instead leaves the layout's own
        // text in place.
        if (!TextUtils.isEmpty(media.getDisplayPath()))
            tvPathValue.setText(media.getDisplayPath());
        else
            tvPathValue.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(metaDataItem.getResolution()))
            tvResolutionValue.setText(metaDataItem.getResolution());
        if (!TextUtils.isEmpty(media.getMimeType()))
            tvTypeValue.setText(media.getMimeType());
        else
            tvTypeValue.setVisibility(View.GONE);
        // String.valueOf of a number always has at least one digit, so these branches always set
        // the text; size is scaled by formatFileSize.
        if (!TextUtils.isEmpty(String.valueOf(media.getSize())))
            tvSizeValue.setText(formatFileSize(media.getSize()));
        else
            tvSizeValue.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(String.valueOf(media.getOrientation())))
            tvOrientationValue.setText(String.valueOf(media.getOrientation()));
        else
            tvOrientationValue.setVisibility(View.GONE);
        // getDateModified is passed to Date as milliseconds since the epoch; "hh" with "a" gives
        // 12-hour time with an AM/PM marker.
        tvDateValue.setText(DateFormat.format("MMM dd, yyyy", new Date(media.getDateModified())).toString());
        tvTimeValue.setText(DateFormat.format("hh:mm:ss a", new Date(media.getDateModified())).toString());
        dialog.show();
    }

    private void useMediaAs() {

        try {
            // ACTION_ATTACH_DATA asks the chooser for apps that can take the file. The file goes
            // out as a content URI from LegacyCompatFileProvider with read and write grants.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setDataAndType(LegacyCompatFileProvider.getUri(this, mediaItems.get(viewPager.getCurrentItem()).getFile()), mediaItems.get(viewPager.getCurrentItem()).getMimeType());
            intent.putExtra("mimeType", mediaItems.get(viewPager.getCurrentItem()).getMimeType());
            startActivity(Intent.createChooser(intent, "Use as"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printMedia() {
        // SCALE_MODE_FIT scales the whole image onto the page without cropping.
        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        try {
            // try-with-resources closes the stream once decoding ends; the image is decoded at
            // full size before printing.
            try (InputStream stream = getContentResolver().openInputStream(mediaItems.get(viewPager.getCurrentItem()).getUri())) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // The print job name is "print_" followed by the item's display path.
                printHelper.printBitmap(String.format("print_%s", mediaItems.get(viewPager.getCurrentItem()).getDisplayPath()), bitmap);
            }
        } catch (Exception err) {
            // Any exception while opening, decoding or printing ends here with a log entry and a
            // toast.
            Log.e("print", String.format("unable to print %s",
                    mediaItems.get(viewPager.getCurrentItem()).getUri()), err);
            Toast.makeText(getApplicationContext(), "Unable to print the picture", Toast.LENGTH_SHORT).show();
        }
    }

    private void showRenameDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
        builder.setView(convertView);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        EditText etRename = convertView.findViewById(R.id.etRename);
        Button btnCancel = convertView.findViewById(R.id.btnCancel);
        Button btnOK = convertView.findViewById(R.id.btnOK);

        // The field starts with the name StringUtils takes from the file path.
        etRename.setText(StringUtils.getPhotoNameByPath(mediaItems.get(viewPager.getCurrentItem()).getPath()));
        btnCancel.setOnClickListener(view -> dialog.dismiss());

        btnOK.setOnClickListener(view -> {
            // An empty name keeps the dialog open and puts the focus back on the field.
            if (TextUtils.isEmpty(etRename.getText().toString())) {
                Toast.makeText(activity, "Enter file name!", Toast.LENGTH_SHORT).show();
                etRename.requestFocus();
            } else {
                dialog.dismiss();
                Media media = mediaItems.get(viewPager.getCurrentItem());
                boolean success = MediaHelper.renameMedia(getApplicationContext(), media, etRename.getText().toString());
                // setResult runs whether or not the rename worked, so the caller refreshes in both
                // cases; only a failure shows a toast.
                setResult(RESULT_OK);
                if (!success)
                    StringUtils.showToast(getApplicationContext(), "Unable to rename this file");
            }
        });

        dialog.show();
    }

    private void moveTo() {
        // On success the moved item leaves this pager.
        SelectAlbumBuilder.with(getSupportFragmentManager())
                .title("Move to")
                .exploreMode(true)
                .force(true)
                .onFolderSelected(folder -> {

                    Media media = mediaItems.get(viewPager.getCurrentItem());
                    if (MediaHelper.moveMedia(getApplicationContext(), media, folder)) {
                        setResult(RESULT_OK);
                        // Removing from both lists keeps the application's list in step with the
                        // pager; an empty list finishes the activity.
                        mediaItems.remove(media);
                        myApp.getMediaItems().remove(media);

                        if (mediaItems.size() == 0)
                            displayAlbums();
                    } else
                        Toast.makeText(getApplicationContext(), "Error moving files!", Toast.LENGTH_SHORT).show();
                    // The refresh runs on success and on failure. Because of POSITION_NONE the
                    // pager rebuilds its pages and clamps the current index: five items viewed at
                    // index 4 leave four items shown at index 3 after a move.
                    pagerAdapter.notifyDataSetChanged();
                    updatePageTitle(viewPager.getCurrentItem());
                }).show();
    }

    private void updatePageTitle(int index) {
        // Formats the 1-based index and the count through the "of" string resource.
        getSupportActionBar().setTitle(getString(R.string.of, index + 1, mediaItems.size()));
    }

    private void copyTo() {
        SelectAlbumBuilder.with(getSupportFragmentManager())
                .title("Copy to")
                .onFolderSelected(folder -> {

                    Media media = mediaItems.get(viewPager.getCurrentItem());
                    // Copying leaves the item in place, so neither list nor pager changes.
                    if (MediaHelper.copyMedia(getApplicationContext(), media, folder)) {
                        Toast.makeText(getApplicationContext(), "File copied successfully!", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                    } else
                        Toast.makeText(getApplicationContext(), "Error copying file!", Toast.LENGTH_SHORT).show();
                }).show();
    }

    private void openWith() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(LegacyCompatFileProvider.getUri(this, mediaItems.get(viewPager.getCurrentItem()).getFile()), mediaItems.get(viewPager.getCurrentItem()).getMimeType());
            // setFlags replaces all intent flags with the read grant alone.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Open With"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRotateMediaOptions() {
        // Swaps the main card for the rotate card while the overlay stays up; rotateMedia later
        // closes both.
        cvOptions.setVisibility(View.GONE);
        cvOptionsRotate.setVisibility(View.VISIBLE);
    }

    private void editMedia() {
    }

    /**
     * Set before either editor starts; fetchImages reads it to keep the current page instead of
     * the intent's position.
     */
    private boolean isImageEdited = false;

    final void editMediaWith() {
        try {
            isImageEdited = true;
            // The editor receives the absolute file path as output and an empty isfilter value;
            // its result, REQUEST_EDIT_IMAGE, finishes this activity.
            Intent photoEditorIntent = new Intent(this, ActivityEditor.class);
            photoEditorIntent.putExtra("output", mediaItems.get(viewPager.getCurrentItem()).getFile().getAbsolutePath());
            photoEditorIntent.putExtra("isfilter", "");
            startActivityForResult(photoEditorIntent, REQUEST_EDIT_IMAGE);
        } catch (Exception e) {
            // Any exception, such as one from resolving the file, becomes a not-found toast.
            e.printStackTrace();
            Toast.makeText(myApp, "Sorry,file is not found", Toast.LENGTH_SHORT).show();
        }
    }

    final void editMediaWithfilter(String link) {

        try {
            isImageEdited = true;
            // The filter screen gets the path twice, through the shared filtercommom instance and
            // as the output extra; its result returns as REQUEST_EDIT_IMAGE1.
            filtercommom.getInstance().path = mediaItems.get(viewPager.getCurrentItem()).getFile().getAbsolutePath();
            Intent photoEditorIntentfilter = new Intent(this, EditActivity.class);
            photoEditorIntentfilter.putExtra("output", mediaItems.get(viewPager.getCurrentItem()).getFile().getAbsolutePath());
            startActivityForResult(photoEditorIntentfilter, REQUEST_EDIT_IMAGE1);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(myApp, "Sorry,file is not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void startSlideShow() {

    }

    private void generatePalette() {
        // Loads the current file with Picasso into a Target kept in paletteTarget. Palette then
        // generates asynchronously and paletteListener shows the dialog; load failures do nothing.
        Picasso.get().load(new File(mediaItems.get(viewPager.getCurrentItem()).getPath()))
                .into(paletteTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A null or recycled bitmap cannot be read, so palette generation is
                        // skipped for it.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Palette.from(bitmap).generate(paletteListener);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

    }

    private void showPaletteDialog(Palette palette) {
        // The palette travels through the application object, while newInstance receives only the
        // media. That media is whichever page is current when generation finishes.
        myApp.setPalette(palette);
        PaletteBottomDialogFragment bottomSheetDialogFragment =
                PaletteBottomDialogFragment.newInstance(mediaItems.get(viewPager.getCurrentItem()));
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "palette");
    }

    private void hideMedia() {
        try {
            // The caller is told to refresh even if the move below fails.
            setResult(RESULT_OK);
            Media media = mediaItems.get(viewPager.getCurrentItem());

            int lastIndex;
            String directoryName;
            // lastIndex points at the slash before the album folder name. Hidden and unhidden
            // folders are built as siblings in the same parent. An album handed in with a path
            // decides; otherwise each media's own folder does, hide after hide.
            Album given = new Gson().fromJson(getIntent().getStringExtra("album"), Album.class);
            // Gson returns null for a null string, so a missing album extra takes the else branch.
            // When a path is present, lastIndex comes from the album field parsed in onCreate from
            // the same extra.
            if (given != null && !TextUtils.isEmpty(given.getPath()))
                lastIndex = album.getPath().lastIndexOf('/');
            else {
                // Example: /sdcard/DCIM/Camera/a.jpg gives the substring /sdcard/DCIM/Camera,
                // lastIndex at the slash before Camera, directoryName Camera and album path
                // /sdcard/DCIM/Camera, whose last slash is that same lastIndex.
                String substring = media.getPath().substring(0, media.getPath().lastIndexOf("/"));
                lastIndex = substring.lastIndexOf("/");
                directoryName = media.getPath().substring(lastIndex + 1, media.getPath().lastIndexOf("/"));
                album = new Album(null, directoryName);
                directoryName = media.getPath().substring(0, media.getPath().lastIndexOf("/"));
                album.setPath(directoryName);
                lastIndex = album.getPath().lastIndexOf('/');
            }

            // A name starting with a dot marks a hidden folder, so this branch unhides by moving
            // into the sibling folder without the dot, and needs no app lock. An empty album name
            // throws here and the outer catch swallows it.
            if (album.getName().substring(0, 1).equalsIgnoreCase(".")) {
                // Example: album .Camera at /sdcard/DCIM/.Camera targets /sdcard/DCIM/Camera,
                // created if missing. The mkdirs result is not checked, so moveMedia decides
                // success.
                File file = new File(album.getPath().substring(0, lastIndex) + "/" + album.getName().substring(1));
                if (!file.exists())
                    file.mkdirs();
                if (MediaHelper.moveMedia(getApplicationContext(), media, file.getAbsolutePath())) {
                    setResult(RESULT_OK);
                    mediaItems.remove(media);
                    // Media tagged with a local area also drop their place entry and place link.
                    if (!(media.getLocalArea() == null || TextUtils.isEmpty(media.getLocalArea()))) {
                        handlingAlbums.removePlace(new Place(media.getLocalArea()));
                        handlingAlbums.removePlaceMedia(media);
                    }
                    myApp.getMediaItems().remove(media);

                    if (mediaItems.size() == 0)
                        displayAlbums();
                } else
                    Toast.makeText(getApplicationContext(), "Unable to move this file", Toast.LENGTH_SHORT).show();
                pagerAdapter.notifyDataSetChanged();
                updatePageTitle(viewPager.getCurrentItem());
            } else {
                // With the app lock already on (value 1), hiding moves straight into the
                // dot-prefixed sibling, for example from /sdcard/DCIM/Camera into
                // /sdcard/DCIM/.Camera.
                if (myApp.getAppLock() == 1) {
                    File file = new File(album.getPath().substring(0, lastIndex) + "/." + album.getName());
                    if (!file.exists())
                        file.mkdirs();
                    if (MediaHelper.moveMedia(getApplicationContext(), media, file.getAbsolutePath())) {
                        setResult(RESULT_OK);
                        mediaItems.remove(media);
                        myApp.getMediaItems().remove(media);
                        if (!(media.getLocalArea() == null || TextUtils.isEmpty(media.getLocalArea()))) {
                            handlingAlbums.removePlace(new Place(media.getLocalArea()));
                            handlingAlbums.removePlaceMedia(media);
                        }
                        if (mediaItems.size() == 0)
                            displayAlbums();
                    } else
                        Toast.makeText(getApplicationContext(), "Unable to move this file", Toast.LENGTH_SHORT).show();
                    pagerAdapter.notifyDataSetChanged();
                    updatePageTitle(viewPager.getCurrentItem());
                } else {
                    // Without a lock the user is asked first. OK leads through the ad helper to
                    // PIN setup, and the move happens later in onActivityResult under
                    // REQUEST_CODE_ENABLE, using the album field set above.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                    View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_confirmation, null);
                    builder.setView(convertView);

                    TextView tvTitle = convertView.findViewById(R.id.tvTitle);
                    TextView tvMessage = convertView.findViewById(R.id.tvMessage);
                    Button btnCancel = convertView.findViewById(R.id.btnCancel);
                    Button btnOK = convertView.findViewById(R.id.btnOK);

                    tvTitle.setText("Hide");
                    tvMessage.setText("Hiding this image will you create AppLock");
                    btnCancel.setText("Cancel");
                    btnOK.setText("OK");

                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    btnCancel.setOnClickListener(view -> dialog.dismiss());

                    btnOK.setOnClickListener(view -> {
                        dialog.dismiss();
                        // The PIN screen is started only from the ad helper's callback.
                        FBloadads.getInstance().showload(MediaViewPagerActivity.this, new FBloadads.SecutiryCallback() {
                            @Override
                            public void callbackCall() {
                                Intent intent = new Intent(MediaViewPagerActivity.this, CustomPinActivity.class);
                                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                                startActivityForResult(intent, REQUEST_CODE_ENABLE);
                            }
                        });
                    });

                    dialog.show();
                }
            }
        } catch (Exception e) {
            // Any exception in the path handling or the moves is only printed; lists and pager
            // stay as they were at that point.
            e.printStackTrace();
        }
    }

    /**
     * Builds a security-question dialog. The user picks one of five questions and types an answer;
     * submit stores both through BaseFragment.setislockasBoolean with true, then starts PIN setup
     * under REQUEST_CODE_ENABLE, the same result path hideMedia uses.
     */
    public void showload(final Activity activity) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Holder so the click listener can dismiss the dialog created below
        final android.support.v7.app.AlertDialog[] alertDialog = {null};

        View customView = inflater.inflate(R.layout.dialog_security, null);
        final Spinner spinner = customView.findViewById(R.id.spinner);
        final EditText editanswer = customView.findViewById(R.id.editanswer);
        final CardView submit = customView.findViewById(R.id.submit);
        final LinearLayout llquestion = customView.findViewById(R.id.llquestion);
        // One-element array, so the anonymous listener can update the chosen question; it stays
        // empty until the spinner reports a selection.
        final String[] selectStr = {""};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectStr[0] = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //set Data to spinner(Dropdown)

        List<String> list = new ArrayList<String>();
        list.add("What's your father's name?");
        list.add("What's your mother's name?");
        list.add("What's your favourite movie?");
        list.add("What's your pets name?");
        list.add("What's your dream job?");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The question and the answer must both be non-empty; if either is missing, the
                // same toast appears and the dialog stays open.
                if (!selectStr[0].equals("") && !editanswer.getText().toString().equals("")) {
                    alertDialog[0].dismiss();
                    BaseFragment.setislockasBoolean(activity, true, selectStr[0], editanswer.getText().toString());
                    // The intent's context is this class's activity field, not the activity
                    // parameter the dialog was built with.
                    Intent intent = new Intent(MediaViewPagerActivity.this.activity, CustomPinActivity.class);
                    intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                    startActivityForResult(intent, REQUEST_CODE_ENABLE);
                } else {
                    Toast.makeText(activity, "Please enter answer", Toast.LENGTH_SHORT).show();
                }
            }
        });


        alertDialogBuilder.setView(customView);
        alertDialog[0] = alertDialogBuilder.create();
        // Touching outside dismisses the dialog without storing anything.
        alertDialog[0].setCanceledOnTouchOutside(true);

        alertDialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog[0].show();
    }

    private void showDeleteConfirmationDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirmation, null);
        builder.setView(convertView);
        android.support.v7.app.AlertDialog dialog = builder.create();

        TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        Button btnNo = convertView.findViewById(R.id.btnNo);
        Button btnYes = convertView.findViewById(R.id.btnYes);

        tvTitle.setText("Are you sure you want to delete this media?");
        btnNo.setOnClickListener(view -> dialog.dismiss());

        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            // The result is set before deletion starts, so the caller refreshes even if deletion
            // fails.
            setResult(RESULT_OK);
            deleteCurrentMedia();
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    private void deleteCurrentMedia() {
        try {
            // The current item is captured now. Place and favorite cleanup below use this object,
            // while list removal uses the item the observable emits.
            Media media = mediaItems.get(viewPager.getCurrentItem());
            // Deletion runs on the IO scheduler and its callbacks on the main thread because they
            // touch views; the subscription is handed to disposeLater.
            disposeLater(MediaHelper.deleteMedia(getApplicationContext(), media)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deletedMedia -> {
                        // Each emitted item is removed from both lists; an empty list finishes the
                        // activity.
                        mediaItems.remove(deletedMedia);
                        myApp.getMediaItems().remove(deletedMedia);
                        if (!(media.getLocalArea() == null || TextUtils.isEmpty(media.getLocalArea()))) {
                            handlingAlbums.removePlace(new Place(media.getLocalArea()));
                            handlingAlbums.removePlaceMedia(media);
                        }
                        // isFavorite holds whatever the page listener or favorite button last set,
                        // and the stored favorite is removed only when it is true.
                        if (isFavorite)
                            handlingAlbums.removeFavorite(media);
                        setResult(RESULT_OK);
                        if (mediaItems.size() == 0)
                            displayAlbums();
                    }, throwable -> Toast.makeText(getApplicationContext(), throwable.getMessage(),
                            Toast.LENGTH_SHORT).show(), () -> {
                        // Adapter and title refresh only on completion. An error shows its message
                        // in a toast and skips this refresh.
                        pagerAdapter.notifyDataSetChanged();
                        updatePageTitle(viewPager.getCurrentItem());
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayAlbums() {
        // Finishes with RESULT_OK so the caller reloads after the last item in this pager is gone.
        setResult(RESULT_OK);
        finish();
    }

    private void shareMedia() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // ACTION_SEND carries the file as EXTRA_STREAM through a content URI, with the item's
            // MIME type and a read grant.
            intent.setType(mediaItems.get(viewPager.getCurrentItem()).getMimeType());
            intent.putExtra(Intent.EXTRA_STREAM, LegacyCompatFileProvider.getUri(this, mediaItems.get(viewPager.getCurrentItem()).getFile()));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Send to"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        fabFavorite = findViewById(R.id.fabFavorite);
        cvOptions = findViewById(R.id.cvOptions);
        cvOptionsRotate = findViewById(R.id.cvOptionsRotate);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // mediaItems is filled only later by fetchImages, so the real count comes from the
            // page listener and updatePageTitle.
            getSupportActionBar().setTitle((position + 1) + " of " + mediaItems.size());
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back_white));
        }

        ivBtnShare = findViewById(R.id.fabshare);
        ivBtnDelete = findViewById(R.id.fabdelete);
        ivBtnEdit = findViewById(R.id.fabedit);
        ivBtnfilter = findViewById(R.id.fabfilter);
        ivBtnHide = findViewById(R.id.fabhideimage);

        rlOptions = findViewById(R.id.rlOptions);
        tvBtnPalette = findViewById(R.id.tvBtnPalette);

        tvBtnEdit = findViewById(R.id.tvBtnEdit);
        tvBtnEditWith = findViewById(R.id.tvBtnEditWith);
        tvBtnRotate = findViewById(R.id.tvBtnRotate);
        tvBtnSlideShow = findViewById(R.id.tvBtnSlideShow);
        tvBtnOpenWith = findViewById(R.id.tvBtnOpenWith);
        tvBtnUseAs = findViewById(R.id.tvBtnUseAs);
        tvBtnCopyTo = findViewById(R.id.tvBtnCopyTo);
        tvBtnMoveTo = findViewById(R.id.tvBtnMoveTo);
        tvBtnHide = findViewById(R.id.tvBtnHide);
        llBtnHide = findViewById(R.id.llBtnHide);
        tvBtnRename = findViewById(R.id.tvBtnRename);
        tvBtnPrint = findViewById(R.id.tvBtnPrint);
        tvBtnDetails = findViewById(R.id.tvBtnDetails);
        tvBtnSettings = findViewById(R.id.tvBtnSettings);
        llImageOnlyOptions = findViewById(R.id.llImageOnlyOptions);
        tvBtnRR90 = findViewById(R.id.tvBtnRR90);
        tvBtnRL90 = findViewById(R.id.tvBtnRL90);
        tvBtnR180 = findViewById(R.id.tvBtnR180);
        viewPager = findViewById(R.id.viewPager);
        // The adapter is created here and must exist before setListeners and fetchImages use it.
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // When the application reports hidden media, the hide controls read Unhide and show the
        // view icon instead.
        tvBtnHide.setText(myApp.isHidden() ? "Unhide" : "Hide");
        if (myApp.isHidden())
            ivBtnHide.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fbview));
        else
            ivBtnHide.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fbhide));

        menu_yellow = findViewById(R.id.menu_yellow);
        // The menu button keeps the same color whether pressed or not.
        menu_yellow.setMenuButtonColorNormal(ContextCompat.getColor(activity, R.color.fbcolor));
        menu_yellow.setMenuButtonColorPressed(ContextCompat.getColor(activity, R.color.fbcolor));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // Any result from the photo editor, a cancel included, finishes with RESULT_OK so the
            // caller reloads.
            case REQUEST_EDIT_IMAGE:
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_EDIT_IMAGE1:
                // When the filter screen returns no data, data.getStringExtra throws, the catch
                // prints it and the activity stays open.
                try {
                    // This local list shadows the field. It holds the new item first, then the
                    // application's existing items, and replaces the application list: three items
                    // become four, with the edited file at index 0.
                    ArrayList<Media> mediaItems = new ArrayList<>();
                    Media mMedia = new Media();
                    mMedia.setPath(data.getStringExtra("path"));
                    // The new Media gets only a path and the current time as its modified date.
                    mMedia.setDateModified(System.currentTimeMillis());
                    mediaItems.add(mMedia);
                    mediaItems.addAll(MyApp.getInstance().getMediaItems());
                    MyApp.getInstance().setMediaItems(mediaItems);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_UPDATE_SETTINGS:
                // An OK from settings is passed on to this activity's caller; theme and menu are
                // refreshed either way.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK);
                }
                updateTheme();
                if (activity != null)
                    invalidateOptionsMenu();
                break;
            case REQUEST_CODE_ENABLE:
                Log.e("Password set ", " : " + myApp.lockManager.getAppLock().isPasscodeSet());

                // Hiding continues only if a passcode now exists; otherwise nothing moves.
                if (myApp.lockManager.getAppLock().isPasscodeSet()) {
                    // Stores the lock flag 1 that hideMedia checks, so later hides go straight
                    // through.
                    myApp.setAppLock(1);
                    Toast.makeText(this, "AppLock enabled", Toast.LENGTH_SHORT).show();

                    Media media = mediaItems.get(viewPager.getCurrentItem());
                    // Uses the album field left by hideMedia or parsed in onCreate, and targets
                    // the dot-prefixed sibling folder, as hideMedia does.
                    int lastIndex = album.getPath().lastIndexOf('/');

                    File hideFile = new File(album.getPath().substring(0, lastIndex) + "/." + album.getName());
                    if (!hideFile.exists())
                        hideFile.mkdirs();

                    boolean status = MediaHelper.moveMedia(activity, media, hideFile.getAbsolutePath());
                    // The stored list of hidden album paths may be null, in which case it starts
                    // empty. The album path is added once, without duplicates, and saved only
                    // after a successful move.
                    ArrayList<String> list = AlbumsHelper.getLastHiddenPaths();
                    if (list == null)
                        list = new ArrayList<String>();
                    if (status) {
                        setResult(RESULT_OK);
                        mediaItems.remove(media);
                        myApp.getMediaItems().remove(media);
                        if (!(media.getLocalArea() == null || TextUtils.isEmpty(media.getLocalArea()))) {
                            handlingAlbums.removePlace(new Place(media.getLocalArea()));
                            handlingAlbums.removePlaceMedia(media);
                        }
                        // finish() does not stop this method, so the hidden path is still recorded
                        // and saved afterwards.
                        if (mediaItems.size() == 0)
                            displayAlbums();
                        if (!list.contains(album.getPath())) {
                            list.add(album.getPath());
                        }
                        AlbumsHelper.saveLastHiddenPaths(list);
                    } else
                        Toast.makeText(activity, "Unable to move this file", Toast.LENGTH_SHORT).show();
                    pagerAdapter.notifyDataSetChanged();
                    updatePageTitle(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void updateViews() {

    }

    /**
     * Supplies one fragment per entry of mediaItems and tracks live fragments by position, so
     * actions such as rotation can reach the fragment on screen.
     */
    private class MediaPagerAdapter extends FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records every fragment the pager attaches under its position, whether it was newly
            // created or restored.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Video takes precedence over GIF; anything else is shown as a single still image.
            Media media = mediaItems.get(position);
            if (media.isVideo())
                return VideoFragment.newInstance(media);
            else if (media.isGif())
                return GifFragment.newInstance(media);
            else
                return SingleMediaFragment.newInstance(mediaItems.get(position));

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping destroyed pages stops getRegisteredFragment from returning a fragment that
            // is no longer attached.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for positions without a live fragment.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount()
        {
            // The count follows mediaItems live, so a removal shrinks the pager once the adapter
            // is notified.
            return mediaItems.size();
        }
        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // POSITION_NONE makes notifyDataSetChanged recreate every attached page. Removal needs
            // this: positions shift, so fragments kept at their old indices would show the wrong
            // media.
            return POSITION_NONE;
        }
    }

    /**
     * Live page fragments keyed by pager position, filled and emptied by the adapter.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    /**
     * Favorite state of the page last checked by the page listener or toggled by the button;
     * deletion reads it.
     */
    private boolean isFavorite = false;
    /**
     * Favorites loaded in onCreate and kept in step with storage by the favorite button.
     */
    private ArrayList<Media> favoriteMedias = new ArrayList<>();
}
