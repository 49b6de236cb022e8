/*
 * Runs a photo editor over one image file whose path arrives in the "output" intent extra. The
 * image is shown as an EXIF-corrected, screen-fitted background, and text, emoji, downloaded and
 * shaped-image stickers are layered on it through a StickerView. Toolbar clicks all pass through
 * onClick, which closes open panels and then opens the chosen tool. Color swatches, seekbars and
 * the text field then write into the current sticker, routed by the mode string in TAG. Crop,
 * gallery, sticker-picker and filter screens report back through onActivityResult, or through a
 * shared singleton read in onResume. Saving snapshots the card to a JPEG beside the input file,
 * puts it at the front of the app's media list and finishes with RESULT_OK.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.florent37.shapeofview.ShapeOfView;
import com.martin.ads.omoshiroilib.filtercommom;
import com.martin.ads.omoshiroilib.ui.EditActivity;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.telvebex.galleryvideophotomaker.Adapter.ColorPickerAdapter;
import com.telvebex.galleryvideophotomaker.Adapter.FontPickerAdapter;
import com.telvebex.galleryvideophotomaker.Adapter.StickerAdapter;
import com.telvebex.galleryvideophotomaker.Adapter.ViewPagerAdapter;
import com.telvebex.galleryvideophotomaker.Constant;
import com.telvebex.galleryvideophotomaker.ImgFilter.ThumbnailCallback;
import com.telvebex.galleryvideophotomaker.ImgFilter.ThumbnailItem;
import com.telvebex.galleryvideophotomaker.ImgFilter.ThumbnailsAdapter;
import com.telvebex.galleryvideophotomaker.ImgFilter.ThumbnailsManager;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.StorageHelper;
import com.telvebex.galleryvideophotomaker.dialogs.loadpopup;
import com.telvebex.galleryvideophotomaker.viewcontroller.DottedSeekbar;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker1;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.yalantis.ucrop.UCrop;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements the font, color and sticker picker callbacks, the filter thumbnail callback and the
 * text watcher itself, so the adapters and edttext all report straight back into this activity.
 */
public class ActivityEditor extends AppCompatActivity implements View.OnClickListener, FontPickerAdapter.AdapterCallback, ColorPickerAdapter.AdapterCallback, StickerAdapter.AdapterstickerCallback, ThumbnailCallback, TextWatcher {

    /**
     * Progress animation. While it is visible the save button does nothing, and it stays visible
     * during the one-second build of a shaped-image sticker.
     */
    @BindView(R.id.lotti)
    LottieAnimationView lotti;
    /**
     * Container whose drawing is snapshotted when saving, so what it shows is what ends up in the
     * output JPEG.
     */
    @BindView(R.id.cardScreen)
    CardView cardScreen;
    /**
     * Shown when a panel finishes sliding up and hidden as soon as any panel slides down. Tapping
     * it acts as a back press.
     */
    @BindView(R.id.imgdown)
    ImageView imgdown;
    @BindView(R.id.llTextColor)
    LinearLayout llTextColor;
    @BindView(R.id.llTextstyle)
    LinearLayout llTextstyle;
    @BindView(R.id.llTextalign)
    LinearLayout llTextalign;
    @BindView(R.id.llTextshadow)
    LinearLayout llTextshadow;
    @BindView(R.id.seekbartextspace)
    SeekBar seekbartextspace;
    @BindView(R.id.seekbartextsize)
    SeekBar seekbartextsize;
    @BindView(R.id.txtscrollView)
    LinearLayout txtscrollView;
    @BindView(R.id.RvFontlist)
    RecyclerView RvFontlist;
    @BindView(R.id.sticker_view)
    StickerView stickerView;

    /**
     * Font file names read from the loadpopup singleton when the activity is constructed. The same
     * array feeds FontPickerAdapter, so an adapter index passed to onMethodCallback picks the
     * matching asset under fonts/.
     */
    public String[] fontpath = loadpopup.getInstance().fontpath;
    @BindView(R.id.Llsticker)
    LinearLayout Llsticker;
    @BindView(R.id.Rvstickerlist)
    RecyclerView Rvstickerlist;
    @BindView(R.id.Rvshapelist)
    RecyclerView Rvshapelist;
    @BindView(R.id.Llcolor)
    LinearLayout Llcolor;
    @BindView(R.id.Rvcolorlist)
    RecyclerView Rvcolorlist;
    @BindView(R.id.Cardtext)
    CardView Cardtext;
    @BindView(R.id.edttext)
    AutoCompleteTextView edttext;
    @BindView(R.id.Rltextview)
    RelativeLayout Rltextview;
    /**
     * Mode string naming where the next color change goes. T_color, T_bgcolor, T_shadowcolor and
     * T_bcolor target the current text sticker, and b_color targets the background tint. It is
     * also passed as the log tag. Until a color tool is opened it is empty, and updateResultData
     * then matches none of its branches.
     */
    public String TAG = "";
    @BindView(R.id.imgdone)
    ImageView imgdone;
    @BindView(R.id.llAddText)
    LinearLayout llAddText;
    @BindView(R.id.llcrop)
    LinearLayout llcrop;
    @BindView(R.id.llback)
    LinearLayout llback;
    @BindView(R.id.llsticker)
    LinearLayout llsticker;
    @BindView(R.id.llemoji)
    LinearLayout llemoji;
    @BindView(R.id.Rvthumbnails)
    RecyclerView Rvthumbnails;
    @BindView(R.id.llfilter)
    LinearLayout llfilter;
    @BindView(R.id.llTextbackground)
    LinearLayout llTextbackground;
    @BindView(R.id.lltexteditor)
    LinearLayout lltexteditor;
    @BindView(R.id.seekBarshadowcolor)
    DottedSeekbar seekBarshadowcolor;
    @BindView(R.id.seekbartextpadding)
    SeekBar seekbartextpadding;
    @BindView(R.id.llborder)
    LinearLayout llborder;
    @BindView(R.id.borderSeekbar)
    SeekBar borderSeekbar;
    @BindView(R.id.llbgcolor)
    LinearLayout llbgcolor;
    @BindView(R.id.seekBarColorPicker)
    SeekBar seekBarColorPicker;
    @BindView(R.id.imgaddl)
    ShapeOfView imgaddl;
    @BindView(R.id.tempshape)
    ImageView tempshape;
    @BindView(R.id.imgBg)
    ImageView imgBg;
    @BindView(R.id.llbackground)
    LinearLayout llbackground;
    @BindView(R.id.scrollView)
    LinearLayout scrollView;
    /**
     * Gradient stops for the alpha seekbar's track. Slot 0 is replaced by the picked swatch in
     * oncolorCallback, and slot 1 stays white.
     */
    private int[] mColors = new int[]{
            Color.BLACK,
            Color.WHITE
    };
    /**
     * Pager adapter for the emoji tabs, rebuilt each time setemoji runs.
     */
    ViewPagerAdapter viewPagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Position in the three-step alignment cycle, kept for the activity rather than per sticker.
     * After a tap, 1 means center was applied, 2 opposite and 0 normal. It starts at 1, matching
     * the centered text that Addnewtext creates.
     */
    int align = 1;
    /**
     * Two values that the shadow seekbar derives from its progress. They are passed with
     * shadowRadius and color to setTextNeonDefault, and both start at 2.
     */
    int x = 2, y = 2;
    int shadowRadius = 3;
    /**
     * Single reusable toast created lazily by showAToast.
     */
    Toast toast;
    /**
     * Stroke width for text borders, set to the border seekbar's progress divided by 10; the
     * initial 1.5 equals a progress of 15. updateResultData reuses it when only the border color
     * changes.
     */
    float borderProgress = 1.5f;
    /**
     * Full image as loaded by Glide, without the screen fit applied by createBitmap. Filter
     * thumbnails and filtered previews are built from it, and a background crop replaces it.
     */
    Bitmap bitmap;

    /**
     * Content URI for the input file. The crop button starts from it, and the first filter
     * thumbnail reloads the background from it.
     */
    Uri imageUri;
    /**
     * True only between a click on the crop button and the next click on any toolbar view.
     * onActivityResult uses it to tell a background crop from a gallery image that should become a
     * shaped sticker.
     */
    boolean iscrop = false;
    /**
     * Last picked swatch. Alpha changes build a new value from its RGB each time without storing
     * it back, so repeated alpha moves don't compound.
     */
    private int color = Color.BLACK;

    /**
     * Temporary JPEG handed to the filter screen by saveImage. onResume deletes it.
     */
    File tempfilepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Views must be bound before inti runs, because inti registers listeners on them straight
        // away.
        ButterKnife.bind(this);
        Fresco.initialize(getApplication());
        loadpopup.getInstance().getstickerfromasset(this);
        inti();
    }

    @OnClick(R.id.llback)
    void callonback() {
        // Takes the same path as the hardware back key, so it closes one open panel before
        // offering to leave.
        onBackPressed();
    }

    /**
     * Wires every toolbar view to onClick and each seekbar to the current sticker, and loads the
     * input image. It then fills the font and color lists, sticker icons, text watcher and emoji
     * pager.
     */
    void inti() {
        imgdown.setOnClickListener(this);
        llbackground.setOnClickListener(this);
        llTextColor.setOnClickListener(this);
        llTextstyle.setOnClickListener(this);
        llTextalign.setOnClickListener(this);
        llTextshadow.setOnClickListener(this);
        lltexteditor.setOnClickListener(this);
        llTextbackground.setOnClickListener(this);
        llsticker.setOnClickListener(this);
        llemoji.setOnClickListener(this);
        imgdone.setOnClickListener(this);
        llAddText.setOnClickListener(this);
        llback.setOnClickListener(this);
        llborder.setOnClickListener(this);
        llbgcolor.setOnClickListener(this);
        llcrop.setOnClickListener(this);
        llfilter.setOnClickListener(this);
        // Dots are drawn at progress 9, 19 and 29, while the listener below maps 10, 20 and 30 to
        // zero for both shadow values.
        seekBarshadowcolor.setDots(new int[]{9, 19, 29});
        seekBarshadowcolor.setDotsDrawable(R.drawable.seekbar_line);
        seekbartextspace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    if (stickerView.getCurrentSticker() != null) {
                        if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                            TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                            // Progress is divided by 100 for letter spacing, so progress 50 gives
                            // 0.5. resizeText recomputes the sticker bounds before the redraw.
                            textSticker.setlettesspace(((float) i) / 100);
                            textSticker.resizeText();
                            stickerView.invalidate();
                        }
                    } else {
                        // With nothing selected, the move only brings up the shared "Please select
                        // object" toast.
                        showAToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbartextsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    if (stickerView.getCurrentSticker() != null) {
                        if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                            TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                            // Progress is used directly as the maximum text size, so the bar's
                            // range is the size range.
                            textSticker.setMaxTextSize(i);
                            textSticker.resizeText();
                            stickerView.invalidate();
                        }
                    } else {
                        showAToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarshadowcolor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress falls into four bands, and each band gives x and y their own signs.
                // Traced: 5 gives x = y = -5, 15 gives x = -5 and y = 5, 25 gives x = 5 and y =
                // -5, 35 gives x = y = 5, and 10, 20 or 30 give 0 for both.
                if (i < 10) {
                    x = i - 10;
                    y = i - 10;
                } else if (i == 10 || i == 20 || i == 30) {
                    x = 0;
                    y = 0;
                } else if (i < 20 && i > 10) {
                    x = 10 - i;
                    y = i - 10;
                } else if (i < 30 && i > 20) {
                    x = i - 20;
                    y = 20 - i;
                } else {
                    x = i - 30;
                    y = i - 30;
                }
                // Applies the stored color through updateResultData, which only touches the shadow
                // when TAG is T_shadowcolor. The shadow tool, the only tool that shows this bar,
                // sets that TAG.
                updateResultData(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        borderSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                try {
                    if (stickerView.getCurrentSticker() != null) {
                        // Progress 15 becomes width 1.5. The current color is applied together
                        // with it, whatever TAG holds.
                        borderProgress = i / 10f;
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        textSticker.setBorderTextColor(color);
                        textSticker.setStrokeWidth(borderProgress);
                        textSticker.resizeText();
                        stickerView.invalidate();
                    } else {
                        showAToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarColorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps progress to alpha in reverse: 0 is fully opaque and 100 is fully clear.
                // Progress 40 gives 255 - (int)(0.4 * 255) = 255 - 102 = 153.
                if (i == 100) {
                    setAlpha(0);
                } else if (i == 0) {
                    setAlpha(255);
                } else {
                    setAlpha(255 - (int) ((((float) i) / 100) * 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        try {
            lotti.setVisibility(View.GONE);
            // The output extra is a file path. The URI built from it is what Glide, the crop
            // screen and createBitmap read.
            imageUri = StorageHelper.getUriForFile(this, new File(getIntent().getStringExtra("output")));
            // Saved captures go into the directory that holds the input file.
            savedir = new File(new File(getIntent().getStringExtra("output")).getParent());
            // The background view gets the rotated, screen-fitted decode. Glide below delivers a
            // separate bitmap for filters, and thumbnails are built only once that load arrives.
            imgBg.setImageBitmap(createBitmap(imageUri));
            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            bitmap = resource;
                            initHorizontalList();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            llbgcolor.setVisibility(View.GONE);
            // An empty isfilter extra shows the main toolbar and hides the filter strip. Any other
            // value does the reverse.
            if (getIntent().getStringExtra("isfilter").equals("")) {
                scrollView.setVisibility(View.VISIBLE);
                Rvthumbnails.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.GONE);
                Rvthumbnails.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while loading, such as an absent extra, ends here. The background is
            // tinted with a fixed color and the rest of setup still runs.
            imgBg.setColorFilter(Color.parseColor("#56C1EC"), android.graphics.PorterDuff.Mode.SRC_ATOP);
            lotti.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // Fonts show in a four-column grid and colors in a horizontal row. Their adapters call
        // back into onMethodCallback and oncolorCallback.
        RvFontlist.setLayoutManager(new GridLayoutManager(this, 4));
        RvFontlist.setHasFixedSize(true);
        FontPickerAdapter mAdapter = new FontPickerAdapter(this, fontpath);
        RvFontlist.setAdapter(mAdapter);
        Rvcolorlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        Rvcolorlist.setHasFixedSize(true);
        ColorPickerAdapter mCP = new ColorPickerAdapter(this, loadpopup.COLORS);
        Rvcolorlist.setAdapter(mCP);
        setstickerview();
        setsuggestion();
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
                // Deleting a sticker while the text panel is open also backs out of that panel.
                if (Rltextview.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                // Double-tapping a text sticker opens the text tools. The main toolbar slides away
                // for the text toolbar, and the done button is hidden until back is pressed.
                if (sticker instanceof TextSticker1) {
                    setconstanttab();
                    Rltextview.setVisibility(View.VISIBLE);
                    imgdone.setVisibility(View.GONE);
                    slideUpdown(scrollView, txtscrollView);
                    // setText also fires onTextChanged, which writes the text back into whichever
                    // sticker is current.
                    edttext.setText(((TextSticker1) sticker).getText());
                    // The simulated click runs onClick for llAddText, which opens the text card.
                    llAddText.performClick();
                }
            }

            @Override
            public void onStickerNotClicked() {
                // A tap that misses every sticker only redraws.
                stickerView.invalidate();
            }
        });
        // Looked up by id rather than bound. They must be set before setemoji, which builds the
        // emoji pager into them.
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        setemoji();

    }

    /**
     * Builds the emoji pager from Constant.emojilist. An empty list is fetched first, with the
     * progress popup showing, and the pager is built in the callback only when it reports false. A
     * list that is already filled is used at once.
     */
    public void setemoji() {
        if (Constant.emojilist.size() == 0) {
            loadpopup.getInstance().showprogress(this);
            Constant.getemoji(new Constant.MyCallback() {
                @Override
                public void callbackCall(boolean enable) {
                    loadpopup.getInstance().hideprogress();
                    if (!enable) {
                        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Constant.emojilist);
                        viewPager.setAdapter(viewPagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                }
            });

        } else {
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Constant.emojilist);
            viewPager.setAdapter(viewPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onMethodCallbackforsticker(String value) {
        new DownloadFile().execute(value);
        onBackPressed();
    }

    void setsuggestion() {
        try {
            // The activity is its own watcher, so every change to edttext, typed or set from code,
            // reaches onTextChanged.
            edttext.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMethodCallback(int index) {
        // Turns a font grid index into the asset path fonts/<name> and applies that typeface to
        // the current text sticker. An index past fontpath or an absent asset throws, and the
        // catch leaves the sticker as it was.
        try {
            if (stickerView.getCurrentSticker() != null) {
                if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                    String path = "fonts/" + fontpath[index];
                    Typeface tf = Typeface.createFromAsset(getAssets(), path);
                    TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                    textSticker.setTypeface(tf);
                    textSticker.resizeText();
                    stickerView.invalidate();
                }
            } else {
                showAToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the URI at full size, rotates it by its EXIF orientation, then shrinks it to fit the
     * screen. If the EXIF read or the rotation throws, the unrotated decode is returned. If
     * decoding itself fails, null is returned.
     */
    private Bitmap createBitmap(Uri imageuri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageuri);
            if (bitmap != null) {
                // ExifInterface's String constructor takes a file path, which getPath recovers
                // from the URI.
                ExifInterface exif = new ExifInterface(getPath(imageuri));
                // Orientation defaults to 1, normal, so an absent tag leaves the angle at 0, as do
                // mirrored orientations.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                int rotationAngle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
                Matrix matrix = new Matrix();
                matrix.setRotate(rotationAngle, 0, 0);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                final DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Screen size in pixels is the bound. Traced: a 4000 x 3000 photo on a 1080 x 1920
                // screen exceeds both, and resize fits it to 1080 x 810. A 3000 x 1000 photo
                // exceeds only the width, so it is fitted into 1080 x 1000, giving 1080 x 360.
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                //bitmap needs to be resized
                if (bitmap.getWidth() > width && bitmap.getHeight() > height) {
                    bitmap = resize(bitmap, width, height);
                } else if (bitmap.getHeight() > height) {
                    bitmap = resize(bitmap, bitmap.getWidth(), height);
                } else if (bitmap.getWidth() > width) {
                    bitmap = resize(bitmap, width, bitmap.getHeight());
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Looks up the file path in the data column of the provider row for the URI. When the query
     * returns no cursor it falls back to the URI's own path, and a null URI gives null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    /**
     * Scales to the largest size inside maxWidth by maxHeight that keeps the aspect ratio, cutting
     * down whichever box side is too generous. A box with a zero or negative side returns the
     * image unchanged.
     */
    private Bitmap resize(Bitmap realImage, int maxWidth, int maxHeight) {
        if (maxHeight <= 0 || maxWidth <= 0) {
            return realImage;
        }
        float ratio = (float) realImage.getWidth() / realImage.getHeight();
        float width = maxWidth, height = maxHeight;
        // When the box is relatively wider than the image, the height is kept and the width
        // derived; otherwise the width is kept. For 4000 x 3000 (ratio 1.333) in 1080 x 1920,
        // 0.5625 is below 1.333, so the height becomes (int)(1080 / 1.333) = 810.
        if (width / height > ratio) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, (int) width, (int) height, true);
        return newBitmap;
    }

    /**
     * Shared handler for every toolbar view. It hides all tool seekbars, clears iscrop and closes
     * any open panel, then opens the clicked tool's panel or runs its action. Each case reshows
     * only the seekbar it needs.
     */
    @Override
    public void onClick(View view) {

        setseekbarview();
        iscrop = false;
        // For the four text color tools, the color panel is hidden at once rather than animated.
        // Their case then finds it hidden and slides it up again with the new seekbar. Any other
        // view animates the panel closed.
        if (view.getId() != R.id.llTextColor &&
                view.getId() != R.id.llTextbackground &&
                view.getId() != R.id.llTextshadow &&
                view.getId() != R.id.llborder) {
            if (Llcolor.getVisibility() == View.VISIBLE) {
                slideDown(Llcolor);
            }
        } else {
            if (Llcolor.getVisibility() == View.VISIBLE) {
                Llcolor.setVisibility(View.GONE);
            }
        }
        // The remaining panels are animated closed on every click, whichever tool was chosen.
        if (Llsticker.getVisibility() == View.VISIBLE) {
            slideDown(Llsticker);
        }
        if (Rvstickerlist.getVisibility() == View.VISIBLE) {
            slideDown(Rvstickerlist);
        }
        if (RvFontlist.getVisibility() == View.VISIBLE) {
            slideDown(RvFontlist);
        }
        if (Rvshapelist.getVisibility() == View.VISIBLE) {
            slideDown(Rvshapelist);
        }
        if (Cardtext.getVisibility() == View.VISIBLE) {
            slideDown(Cardtext);
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        switch (view.getId()) {
            case R.id.llback:
                onBackPressed();
                break;
            case R.id.imgdown:
                onBackPressed();
                break;
            case R.id.llTextColor:
                settab(llTextColor);
                seekBarColorPicker.setVisibility(View.VISIBLE);
                if (Llcolor.getVisibility() != View.VISIBLE) {
                    slideUp(Llcolor);
                } else {
                    slideDown(Llcolor);
                }
                // Routes later swatch and alpha changes to the text color.
                TAG = "T_color";
                break;
            // Opens the same color panel as text color, but TAG b_color sends changes to a tint on
            // the background image. This view is hidden in inti.
            case R.id.llbgcolor:
                settab(llTextColor);
                seekBarColorPicker.setVisibility(View.VISIBLE);
                if (Llcolor.getVisibility() != View.VISIBLE) {
                    slideUp(Llcolor);
                } else {
                    slideDown(Llcolor);
                }
                TAG = "b_color";
                break;
            case R.id.llTextalign:
                try {
                    if (stickerView.getCurrentSticker() != null) {
                        setconstanttab();
                        // Each tap moves to the next alignment. From the initial 1, taps give
                        // opposite, then normal, then center again. If the selected sticker is not
                        // a text sticker, the cast throws and the catch leaves it unchanged.
                        if (align == 0) {
                            align = 1;
                            TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                            textSticker.resizeText();
                            stickerView.invalidate();
                        } else if (align == 1) {
                            align = 2;
                            TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                            textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                            textSticker.resizeText();
                            stickerView.invalidate();
                        } else if (align == 2) {
                            align = 0;
                            TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                            textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                            textSticker.resizeText();
                            stickerView.invalidate();
                        }
                    } else {
                        showAToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llTextshadow:
                settab(llTextshadow);
                // The shadow seekbar is shown with the color panel. Swatches then color the shadow
                // and the bar moves it.
                seekBarshadowcolor.setVisibility(View.VISIBLE);
                if (Llcolor.getVisibility() != View.VISIBLE) {
                    slideUp(Llcolor);
                } else {
                    slideDown(Llcolor);
                }
                TAG = "T_shadowcolor";
                break;
            case R.id.llTextstyle:
                settab(llTextstyle);
                if (RvFontlist.getVisibility() != View.VISIBLE) {
                    slideUp(RvFontlist);
                } else {
                    slideDown(RvFontlist);
                }
                break;
            case R.id.lltexteditor:
                try {
                    // Adds a new placeholder sticker unless the selected sticker is a text sticker
                    // still showing the placeholder, so repeated taps don't pile placeholders up.
                    // With no sticker or a non-text one selected, the cast or call throws and the
                    // catch adds one. The compared string must stay identical to the one
                    // Addnewtext sets.
                    if (((TextSticker1) stickerView.getCurrentSticker()).getText().equals("Double tap\n" +
                            "To add text !")) {

                    } else {
                        Addnewtext();
                    }
                } catch (Exception e) {
                    Addnewtext();
                    e.printStackTrace();
                }
                break;
            case R.id.llsticker:
                // This button toggles the filter thumbnail strip.
                settab(llsticker);
                if (Rvthumbnails.getVisibility() != View.VISIBLE) {
                    slideUp(Rvthumbnails);
                } else {
                    slideDown(Rvthumbnails);
                }
                break;
            case R.id.llTextbackground:
                settab(llTextbackground);
                seekBarColorPicker.setVisibility(View.VISIBLE);
                // The padding seekbar stays hidden for text background color, as setseekbarview
                // already left it.
                seekbartextpadding.setVisibility(View.GONE);
                if (Llcolor.getVisibility() != View.VISIBLE) {
                    slideUp(Llcolor);
                } else {
                    slideDown(Llcolor);
                }
                TAG = "T_bgcolor";
                break;
            case R.id.llborder:
                settab(llborder);
                // The border width bar is shown beside the color panel. Swatches then set the
                // border color with the stored width.
                borderSeekbar.setVisibility(View.VISIBLE);
                if (Llcolor.getVisibility() != View.VISIBLE) {
                    slideUp(Llcolor);
                } else {
                    slideDown(Llcolor);
                }
                TAG = "T_bcolor";
                break;
            case R.id.llAddText:
                settab(llAddText);
                // If edttext still holds the placeholder, it is swapped for "Hello !". The watcher
                // writes that into the current sticker, which then gets a transparent rectangle
                // background of its own size. Otherwise edttext is filled from the current text
                // sticker, so editing starts from that sticker's text.
                if (edttext.getText().toString().equals("Double tap\n" +
                        "To add text !")) {
                    edttext.setText("Hello !");
                    if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setColor(Color.parseColor("#00000000"));
                        gradientDrawable.setSize(textSticker.getWidth(), textSticker.getHeight());
                        textSticker.setDrawable(gradientDrawable, Color.parseColor("#00000000"));
                        stickerView.invalidate();
                    }
                } else {
                    if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        edttext.setText(textSticker.getText());
                    }
                }
                edttext.setFocusable(true);

                if (Cardtext.getVisibility() != View.VISIBLE) {
                    slideUp(Cardtext);
                } else {
                    slideDown(Cardtext);
                }
                break;
            case R.id.imgdone:
                // Saving is refused while the progress animation shows, as it does while a shaped
                // sticker is still being built.
                if (lotti.getVisibility() == View.GONE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure want to save this image ?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                                loadpopup.getInstance().file = null;
                                // Stickers are locked before the capture. A failed write or onResume
                                // unlocks them if the activity stays alive.
                                stickerView.setLocked(true);
                                // The card's drawing cache is copied into a new bitmap, kept on
                                // the loadpopup singleton, and then compressed as JPEG at quality
                                // 90.
                                cardScreen.setDrawingCacheEnabled(true);
                                loadpopup.getInstance().bitmap = Bitmap.createBitmap(cardScreen.getDrawingCache());
                                String fileName = "";
                                // Names take the form capture_<millis>.jpg, so an existing file is
                                // only replaced when a name repeats within the same millisecond.
                                fileName = "capture_" + new Timestamp(System.currentTimeMillis()).getTime() + ".jpg";
                                final File file = new File(savedir, fileName);
                                Log.i(TAG, "" + file);
                                if (file.exists()) {
                                    file.delete();
                                }
                                try (FileOutputStream out = new FileOutputStream(file)) {
                                    loadpopup.getInstance().bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The editor stays open, with its stickers unlocked again.
                                    stickerView.setLocked(false);
                                    Toast.makeText(ActivityEditor.this, "Error saving image!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The activity finishes only when the scan reports back.
                                MediaScannerConnection.scanFile(ActivityEditor.this, new String[]{file.getAbsolutePath()},
                                        null, new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                // The new file is placed ahead of the existing
                                                // items, so the app's shared media list starts with
                                                // it.
                                                ArrayList<Media> audioVideoAllItemList = new ArrayList<>();
                                                Media newCreatedMedia = new Media();
                                                newCreatedMedia.setPath(file.getAbsolutePath());
                                                newCreatedMedia.setDateModified(System.currentTimeMillis());
                                                audioVideoAllItemList.add(newCreatedMedia);
                                                audioVideoAllItemList.addAll(MyApp.getInstance().getMediaItems());
                                                MyApp.getInstance().setMediaItems(audioVideoAllItemList);
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });

                            } catch (Exception e) {
                                // An exception before the write, such as a null drawing cache, is
                                // only logged. The dialog is already closed and the editor stays
                                // open.
                                e.printStackTrace();
                            }
                        }

                    });
                    builder.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });

                    builder.show();
                }

                break;
            case R.id.llemoji:
                // The emoji panel appears without animation. The next back press or toolbar click
                // slides it away.
                Llsticker.setVisibility(View.VISIBLE);
                break;
            case R.id.llcrop:
                // Marks this crop as a background crop for onActivityResult. The cropped file goes
                // to destination.jpg in the cache directory, the same path the gallery flow uses.
                iscrop = true;
                try {
                    UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "destination.jpg")))
                            .start(ActivityEditor.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llfilter:
                // The background as currently drawn, tint included, is written to temp.jpg, and
                // its path is handed to the filter screen through the filtercommom singleton. The
                // filtered result comes back through that singleton in onResume, not through
                // onActivityResult.
                imgBg.setDrawingCacheEnabled(true);
                filtercommom.getInstance().path = saveImage(Bitmap.createBitmap(imgBg.getDrawingCache()));
                Intent intent = new Intent(ActivityEditor.this, EditActivity.class);
                startActivityForResult(intent, 86);
                // The drawing cache is turned off a second later, after the copy above has been
                // taken.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgBg.setDrawingCacheEnabled(false);
                    }
                }, 1000);
                break;
            case R.id.llbackground:
                setconstanttab();
                // The picked image will be drawn inside the shape5 outline of imgaddl. Fresco's
                // caches are cleared before the gallery opens.
                imgaddl.setDrawable(R.drawable.shape5);
                Fresco.getImagePipeline().clearCaches();
                RxImagePicker.with(this).requestImage(Sources.GALLERY)
                        .subscribe(new Consumer<Uri>() {
                            @Override
                            public void accept(@NonNull Uri uri) throws Exception {
                                try {
                                    // The pick goes through the crop screen into the same
                                    // destination.jpg. With iscrop false, the result becomes a
                                    // shaped sticker.
                                    UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "destination.jpg")))
                                            .start(ActivityEditor.this);
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Directory of the input file, set in inti. Captures are saved here.
     */
    File savedir;
    /**
     * Downloaded sticker file, written in doInBackground and read again by path in onPostExecute.
     */
    File sdImageMainDirectory;

    /**
     * Writes the bitmap as a quality-100 JPEG to saved_images/temp.jpg on external storage,
     * replacing any earlier copy, and remembers the file for onResume to delete. The path is
     * returned even when the write fails, with only the stack trace logged.
     */
    private String saveImage(Bitmap image) {
        File storageDir = new File(Environment.getExternalStorageDirectory().toString() + "/saved_images");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile1 = new File(storageDir, "temp.jpg");
        if (imageFile1.exists()) {
            imageFile1.delete();
        }
        try (FileOutputStream fout = new FileOutputStream(imageFile1)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tempfilepath = imageFile1;
        return imageFile1.getAbsolutePath();
    }

    /**
     * Gives every sticker a delete icon at top left, a scale icon at bottom right and a horizontal
     * flip icon at top right. The view is kept transparent over the background, unlocked and
     * constrained.
     */
    public void setstickerview() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_flip_white_18dp),
                BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setBackgroundColor(Color.parseColor("#00000000"));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

    }

    /**
     * Handles two sources. Request 99 carries a sticker URL to download. A crop result either
     * replaces the background or, when iscrop is false, becomes a shaped sticker. The filter
     * screen's result is not read here but in onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setconstanttab();
        if (requestCode == 99 && resultCode == RESULT_OK) {
            String ss = data.getStringExtra("stickerurl");
            new DownloadFile().execute(ss);
        }

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if (!iscrop) {
                // The spinner blocks saving while the cropped image is drawn into the shape view
                // and captured.
                lotti.setVisibility(View.VISIBLE);
                imgaddl.setVisibility(View.VISIBLE);
                // Both caches are skipped because every crop is written to the same
                // destination.jpg, so a cached entry would be an earlier crop.
                Glide.with(this)
                        .load(resultUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(tempshape);
                imgaddl.setDrawingCacheEnabled(true);
                // After one second, the shape view is captured with whatever Glide has drawn into
                // it by then and added as a movable sticker. The shape view and spinner are then
                // hidden again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgaddl.buildDrawingCache();
                        Bitmap bmAdd = Bitmap.createBitmap(imgaddl.getDrawingCache());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmAdd);


                        DrawableSticker drawableSticker = new DrawableSticker(bitmapDrawable);
                        stickerView.addSticker(drawableSticker);

                        imgaddl.setVisibility(View.GONE);
                        lotti.setVisibility(View.GONE);
                    }
                }, 1000);
            } else {
                // A background crop replaces both the shown image and the filter source bitmap,
                // and the thumbnails are rebuilt from the new bitmap.
                Glide.with(this)
                        .asBitmap()
                        .load(resultUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                imgBg.setImageBitmap(resource);
                                bitmap = resource;
                                initHorizontalList();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
    }

    /**
     * Slides the first view down and only when that animation ends hides it and slides the second
     * up, so the two toolbars never show at the same time.
     */
    public void slideUpdown(final View view, final View view1) {
        Animation animLoad = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);
        view.startAnimation(animLoad);
        animLoad.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
                Animation animLoad1 = AnimationUtils.loadAnimation(ActivityEditor.this,
                        R.anim.bottom_up);
                view1.startAnimation(animLoad1);
                view1.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
    }

    public void slideUp(View view) {
        // Visibility is set before the animation so the view draws while sliding in. imgdown
        // appears only once the view lands.
        view.setVisibility(View.VISIBLE);
        Animation animLoad = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);
        view.startAnimation(animLoad);
        animLoad.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                imgdown.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
    }

    public void slideDown(final View view) {

        // imgdown goes at once, but the view stays visible until its animation ends, so visibility
        // checks made meanwhile still treat it as open.
        imgdown.setVisibility(View.GONE);
        Animation animLoad = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);
        view.startAnimation(animLoad);
        animLoad.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
        setconstanttab();

    }

    /**
     * Closes only the first visible layer, in this order: color panel, emoji panel, text card,
     * sticker list, font grid, shape list. Next comes the text toolbar, which is swapped back for
     * the main one. With nothing open it asks before finishing, and the keyboard is hidden on
     * every press.
     */
    @Override
    public void onBackPressed() {
        setconstanttab();
        imgdown.setVisibility(View.GONE);
        dismissKeyboard();
        if (Llcolor.getVisibility() == View.VISIBLE) {
            slideDown(Llcolor);
        } else if (Llsticker.getVisibility() == View.VISIBLE) {
            slideDown(Llsticker);
        } else if (Cardtext.getVisibility() == View.VISIBLE) {
            slideDown(Cardtext);
        } else if (Rvstickerlist.getVisibility() == View.VISIBLE) {
            slideDown(Rvstickerlist);
        } else if (RvFontlist.getVisibility() == View.VISIBLE) {
            slideDown(RvFontlist);
        } else if (Rvshapelist.getVisibility() == View.VISIBLE) {
            slideDown(Rvshapelist);
        } else if (txtscrollView.getVisibility() == View.VISIBLE) {
            slideUpdown(txtscrollView, scrollView);
            Rltextview.setVisibility(View.GONE);
            imgdone.setVisibility(View.VISIBLE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Leave this page ?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        }
    }

    void setconstanttab() {

    }

    void settab(View view) {

    }

    private void setGradients() {
        // Requires the seekbar's progress drawable to be a LayerDrawable whose first layer is a
        // GradientDrawable. That layer is repainted from the picked color to white.
        final LayerDrawable seekbarDrawable = (LayerDrawable) seekBarColorPicker.getProgressDrawable();
        GradientDrawable gradientDrawable = (GradientDrawable) seekbarDrawable.getDrawable(0);
        gradientDrawable.setColors(mColors);
        seekBarColorPicker.setProgressDrawable(seekbarDrawable);
    }

    private void setAlpha(int alpha) {
        // Combines the new alpha with the stored color's red, green and blue.
        updateResultData(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Sends a color to the target chosen by TAG. Each text target needs a selected text sticker,
     * while b_color tints the background whether or not anything is selected. With no selection
     * and any other TAG, only the toast appears.
     */
    private void updateResultData(int color) {
        try {
            if (stickerView.getCurrentSticker() != null) {
                if (TAG.equals("T_color")) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        textSticker.setTextColor(color, color);
                        textSticker.resizeText();
                        stickerView.invalidate();
                    }
                } else if (TAG.equals("T_bgcolor")) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        // On each change, a fresh rectangle sized to the sticker's current width
                        // and height is filled with the color.
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setColor(color);
                        gradientDrawable.setSize(textSticker.getWidth(), textSticker.getHeight());
                        textSticker.setDrawable(gradientDrawable, color);
                        stickerView.invalidate();
                    }
                } else if (TAG.equals("T_shadowcolor")) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        // The shadow uses shadowRadius, which stays 3, and the x and y last set by
                        // the shadow seekbar.
                        textSticker.setTextNeonDefault(shadowRadius, x, y, color);
                        textSticker.resizeText();
                        stickerView.invalidate();
                    }
                } else if (TAG.equals("T_bcolor")) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                        TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                        textSticker.setBorderTextColor(color);
                        textSticker.setStrokeWidth(borderProgress);
                        textSticker.resizeText();
                        stickerView.invalidate();
                    }
                } else if (TAG.equals("b_color")) {
                    imgBg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                if (TAG.equals("b_color")) {
                    imgBg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    showAToast();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void oncolorCallback(int value) {
        color = loadpopup.COLORS[value];
        mColors[0] = loadpopup.COLORS[value];
        seekBarColorPicker.setProgress(0);
        updateResultData(mColors[0]);
        setGradients();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
            if (stickerView.getCurrentSticker() != null) {
                if (stickerView.getCurrentSticker() instanceof TextSticker1) {
                    TextSticker1 textSticker = (TextSticker1) stickerView.getCurrentSticker();
                    textSticker.setText(String.valueOf(charSequence));
                    textSticker.resizeText();
                    stickerView.invalidate();
                }
            } else {
                showAToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Unlocks stickers whenever the editor comes back, pairing with the lock taken before a save.
     * Deletes the filter screen's temp file, and shows a filtered bitmap if the filter screen left
     * one, clearing it so it is shown only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stickerView.setLocked(false);
        try {
            if (tempfilepath.exists()) {
                tempfilepath.delete();
            }
            if (filtercommom.getInstance().bitmap != null) {
                imgBg.setImageBitmap(filtercommom.getInstance().bitmap);
                filtercommom.getInstance().bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThumbnailClick(Filter filter, int position) {
        try {
            imgBg.setImageBitmap(null);
            imgBg.setImageResource(0);
            if (position > 0) {
                imgBg.setImageBitmap(filter.processFilter(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false)));
            } else {
                imgBg.setImageBitmap(createBitmap(imageUri));
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Hides all four tool seekbars. onClick calls this first, so each tool reshows only its own.
     */
    public void setseekbarview() {
        seekBarColorPicker.setVisibility(View.GONE);
        seekBarshadowcolor.setVisibility(View.GONE);
        borderSeekbar.setVisibility(View.GONE);
        seekbartextpadding.setVisibility(View.GONE);
    }

    public void dismissKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edttext.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a white, centered text sticker with the placeholder text. onClick compares against this
     * exact string for both the text editor and add-text buttons, so all three must match.
     */
    public void Addnewtext() {
        TextSticker1 textSticker = new TextSticker1(this);
        textSticker.setText("Double tap\n" +
                "To add text !");
        textSticker.setTextColor(Color.WHITE, Color.WHITE);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setMaxTextSize(20f);
        textSticker.resizeText();
        stickerView.addSticker(textSticker);
    }

    /**
     * Adds a five-line white text sticker with a black shadow color and the shadow values
     * currently held. It uses font fontpath[12], which needs at least 13 names, and gets a
     * transparent background sized after the sticker is added.
     */
    public void AddDefaultsticker() {
        TextSticker1 textSticker = new TextSticker1(this);
        textSticker.setText("Many many\n" +
                "happy\n" +
                "returns\n" +
                "of the\n" +
                "day");
        textSticker.setTextColor(Color.WHITE, Color.WHITE);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setMaxTextSize(50f);
        textSticker.setTextColor(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
        textSticker.setShadowColor(Color.parseColor("#000000"));
        textSticker.setTextNeonDefault(shadowRadius, x, y, color);
        String path = "fonts/" + fontpath[12];
        Typeface tf = Typeface.createFromAsset(getAssets(), path);
        textSticker.setTypeface(tf);
        textSticker.resizeText();
        stickerView.addSticker(textSticker);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#00000000"));
        gradientDrawable.setSize(textSticker.getWidth(), textSticker.getHeight());
        textSticker.setDrawable(gradientDrawable, Color.parseColor("#00000000"));
        stickerView.invalidate();
    }

    /**
     * Keeps one toast. On the first call toast is null, so getView throws and the catch creates
     * it; later calls show that same toast again.
     */
    public void showAToast() {
        try {
            toast.getView().isShown();
        } catch (Exception e) {
            toast = Toast.makeText(this,
                    "Please select object", Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Sets up the thumbnail strip horizontally and refills it. Runs each time bitmap is replaced.
     */
    private void initHorizontalList() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        Rvthumbnails.setLayoutManager(layoutManager);
        Rvthumbnails.setHasFixedSize(true);
        bindDataToAdapter();
    }

    private void bindDataToAdapter() {
        final Context context = this.getApplication();
        final ActivityEditor activity = this;
        Handler handler = new Handler();
        // Posted to a handler on the calling thread, which here is the main thread, so the adapter
        // can be set directly when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap image = bitmap;
                // The shared thumbnail list is cleared first, so a rebuild after a new crop
                // doesn't add a second set. One item is queued per filter in the pack, all sharing
                // the current bitmap.
                ThumbnailsManager.clearThumbs();
                List<Filter> filters = FilterPack.getFilterPack(getApplicationContext());
                for (Filter filter : filters) {
                    ThumbnailItem tI = new ThumbnailItem();
                    tI.image = image;
                    tI.filter = filter;
                    ThumbnailsManager.addThumb(tI);
                }

                List<ThumbnailItem> thumbs = null;
                try {
                    thumbs = ThumbnailsManager.processThumbs(context);
                    // The adapter is only replaced when processing yields at least one thumbnail.
                    // It calls onThumbnailClick with the filter and its position.
                    if (thumbs.size() > 0) {
                        ThumbnailsAdapter adapter = new ThumbnailsAdapter(thumbs, (ThumbnailCallback) activity);
                        Rvthumbnails.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads a sticker image to a fixed file, tempImg.jpg, so every download overwrites the
     * last. A failed download gives a null path: onPostExecute then closes the progress popup and
     * says so, adding nothing.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadpopup.getInstance().showprogress(ActivityEditor.this);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                // Connects once to read the content length, then opens the URL's stream to read
                // the bytes.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new Date());
                input = new BufferedInputStream(url.openStream());

                File folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Share Images" + File.separator + "sent" + File.separator);
                folder.mkdirs();

                // The file goes to Share Images/sent on external storage, and its path is kept in
                // a field for onPostExecute.
                sdImageMainDirectory = new File(folder, "tempImg" + ".jpg");
                output = new FileOutputStream(sdImageMainDirectory);

                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1 KB chunks and publishes the percent done: 512 of 2048 bytes gives
                // 512 * 100 / 2048 = 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) ((total * 100) / fileLength));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return sdImageMainDirectory.getAbsolutePath();
            } catch (Exception e) {
                // Any failure, from a bad URL to a write error, is logged, and the method then
                // returns null.
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                loadpopup.getInstance().hideprogress();
                Toast.makeText(ActivityEditor.this, "Error downloading sticker!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The file is handed to the media scanner without waiting for it. The sticker is
                // added on a two-second timer instead.
                MediaScannerConnection.scanFile(ActivityEditor.this,
                        new String[]{sdImageMainDirectory.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadpopup.getInstance().hideprogress();
                        // Decodes the file again from its stored path and wraps it as a movable
                        // sticker on the canvas.
                        Bitmap bitmap = BitmapFactory.decodeFile(sdImageMainDirectory.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableSticker drawableSticker = new DrawableSticker(bitmapDrawable);
                        stickerView.addSticker(drawableSticker);
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
