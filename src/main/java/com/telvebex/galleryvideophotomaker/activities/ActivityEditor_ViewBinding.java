/*
 * Binds the views of an ActivityEditor to its fields, wires one click handler, and clears them all
 * on unbind. The one-argument constructor uses the window's decor view as the root. The
 * two-argument constructor looks up each view by id and casts it to the field's type, failing at
 * once if a view is missing or has another class. The target and the clicked view are kept so that
 * unbind can detach the listener and null every field. A second unbind throws.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.shapeofview.ShapeOfView;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.viewcontroller.DottedSeekbar;
import com.xiaopo.flying.sticker.StickerView;

public class ActivityEditor_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses its null state to detect a repeated
     * call.
     */
    private ActivityEditor target;

    /**
     * Holds the view that gets the click listener, so unbind can remove it; it is the same view
     * that is bound to llback.
     */
    private View view7f090004;

    @UiThread
    public ActivityEditor_ViewBinding(ActivityEditor target) {
        // Uses the whole window as the search root, so the layout must already be set or the
        // required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityEditor_ViewBinding(final ActivityEditor target, View source) {
        this.target = target;

        // The quoted strings only describe the field in error messages; the id and class arguments
        // decide what is found.
        target.cardScreen = Utils.findRequiredViewAsType(source, R.id.cardScreen, "field 'cardScreen'", CardView.class);
        target.imgBg = Utils.findRequiredViewAsType(source, R.id.imgBg, "field 'imgBg'", ImageView.class);
        target.imgdone = Utils.findRequiredViewAsType(source, R.id.imgdone, "field 'imgdone'", ImageView.class);
        target.llbackground = Utils.findRequiredViewAsType(source, R.id.llbackground, "field 'llbackground'", LinearLayout.class);
        target.llTextColor = Utils.findRequiredViewAsType(source, R.id.llTextColor, "field 'llTextColor'", LinearLayout.class);
        target.llTextstyle = Utils.findRequiredViewAsType(source, R.id.llTextstyle, "field 'llTextstyle'", LinearLayout.class);
        target.llTextalign = Utils.findRequiredViewAsType(source, R.id.llTextalign, "field 'llTextalign'", LinearLayout.class);
        target.llTextshadow = Utils.findRequiredViewAsType(source, R.id.llTextshadow, "field 'llTextshadow'", LinearLayout.class);
        target.lltexteditor = Utils.findRequiredViewAsType(source, R.id.lltexteditor, "field 'lltexteditor'", LinearLayout.class);
        target.llTextbackground = Utils.findRequiredViewAsType(source, R.id.llTextbackground, "field 'llTextbackground'", LinearLayout.class);
        target.llsticker = Utils.findRequiredViewAsType(source, R.id.llsticker, "field 'llsticker'", LinearLayout.class);
        target.llemoji = Utils.findRequiredViewAsType(source, R.id.llemoji, "field 'llemoji'", LinearLayout.class);
        target.llborder = Utils.findRequiredViewAsType(source, R.id.llborder, "field 'llborder'", LinearLayout.class);
        target.llAddText = Utils.findRequiredViewAsType(source, R.id.llAddText, "field 'llAddText'", LinearLayout.class);
        target.llback = Utils.findRequiredViewAsType(source, R.id.llback, "field 'llback'", LinearLayout.class);
        target.Llcolor = Utils.findRequiredViewAsType(source, R.id.Llcolor, "field 'Llcolor'", LinearLayout.class);
        target.llcrop = Utils.findRequiredViewAsType(source, R.id.llcrop, "field 'llcrop'", LinearLayout.class);
        target.llfilter = Utils.findRequiredViewAsType(source, R.id.llfilter, "field 'llfilter'", LinearLayout.class);
        // imgaddl is typed ShapeOfView, not ImageView, so the layout element with this id must be
        // that class or a subclass.
        target.imgaddl = Utils.findRequiredViewAsType(source, R.id.imgaddl, "field 'imgaddl'", ShapeOfView.class);
        target.tempshape = Utils.findRequiredViewAsType(source, R.id.tempshape, "field 'tempshape'", ImageView.class);
        // scrollView is bound as a LinearLayout; the class given here must match the layout, not
        // the field name.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", LinearLayout.class);
        target.txtscrollView = Utils.findRequiredViewAsType(source, R.id.txtscrollView, "field 'txtscrollView'", LinearLayout.class);
        target.llbgcolor = Utils.findRequiredViewAsType(source, R.id.llbgcolor, "field 'llbgcolor'", LinearLayout.class);
        target.RvFontlist = Utils.findRequiredViewAsType(source, R.id.RvFontlist, "field 'RvFontlist'", RecyclerView.class);
        target.Rvshapelist = Utils.findRequiredViewAsType(source, R.id.Rvshapelist, "field 'Rvshapelist'", RecyclerView.class);
        target.Rvstickerlist = Utils.findRequiredViewAsType(source, R.id.Rvstickerlist, "field 'Rvstickerlist'", RecyclerView.class);
        target.Rvthumbnails = Utils.findRequiredViewAsType(source, R.id.Rvthumbnails, "field 'Rvthumbnails'", RecyclerView.class);
        target.Rltextview = Utils.findRequiredViewAsType(source, R.id.Rltextview, "field 'Rltextview'", RelativeLayout.class);
        target.Cardtext = Utils.findRequiredViewAsType(source, R.id.Cardtext, "field 'Cardtext'", CardView.class);
        target.edttext = Utils.findRequiredViewAsType(source, R.id.edttext, "field 'edttext'", AutoCompleteTextView.class);
        // The field stickerView comes from the id sticker_view, the one place where the field name
        // and the id differ.
        target.stickerView = Utils.findRequiredViewAsType(source, R.id.sticker_view, "field 'stickerView'", StickerView.class);
        target.Rvcolorlist = Utils.findRequiredViewAsType(source, R.id.Rvcolorlist, "field 'Rvcolorlist'", RecyclerView.class);
        target.seekBarColorPicker = Utils.findRequiredViewAsType(source, R.id.seekBarColorPicker, "field 'seekBarColorPicker'", SeekBar.class);
        // seekBarshadowcolor must be a DottedSeekbar, while the other seek bars only need to be a
        // SeekBar.
        target.seekBarshadowcolor = Utils.findRequiredViewAsType(source, R.id.seekBarshadowcolor, "field 'seekBarshadowcolor'", DottedSeekbar.class);
        target.borderSeekbar = Utils.findRequiredViewAsType(source, R.id.borderSeekbar, "field 'borderSeekbar'", SeekBar.class);
        target.seekbartextsize = Utils.findRequiredViewAsType(source, R.id.seekbartextsize, "field 'seekbartextsize'", SeekBar.class);
        target.seekbartextpadding = Utils.findRequiredViewAsType(source, R.id.seekbartextpadding, "field 'seekbartextpadding'", SeekBar.class);
        target.seekbartextspace = Utils.findRequiredViewAsType(source, R.id.seekbartextspace, "field 'seekbartextspace'", SeekBar.class);
        target.lotti = Utils.findRequiredViewAsType(source, R.id.lotti, "field 'lotti'", LottieAnimationView.class);
        target.imgdown = Utils.findRequiredViewAsType(source, R.id.imgdown, "field 'imgdown'", ImageView.class);
        // Llsticker and llsticker are separate ids and fields that differ only in case; swapping
        // them binds the wrong view.
        target.Llsticker = Utils.findRequiredViewAsType(source, R.id.Llsticker, "field 'Llsticker'", LinearLayout.class);
        // llback is looked up a second time, as a plain View, only to attach the click handler;
        // the field set above and this reference point to the same view.
        view7f090004 = Utils.findRequiredView(source, R.id.llback, "method 'callonback'");
        // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
        // thread has run, so a rapid double tap reaches callonback only once.
        view7f090004.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.callonback();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared first so that a second call throws instead of running again; the
        // local copy keeps the activity reachable while its fields are nulled.
        ActivityEditor target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling each field lets the views be collected while the activity object stays alive;
        // the activity must not use these fields after unbind.
        target.cardScreen = null;
        target.imgBg = null;
        target.imgdone = null;
        target.llbackground = null;
        target.llTextColor = null;
        target.llTextstyle = null;
        target.llTextalign = null;
        target.llTextshadow = null;
        target.lltexteditor = null;
        target.llTextbackground = null;
        target.llsticker = null;
        target.llemoji = null;
        target.llborder = null;
        target.llAddText = null;
        target.llback = null;
        target.Llcolor = null;
        target.llcrop = null;
        target.llfilter = null;
        target.imgaddl = null;
        target.tempshape = null;
        target.scrollView = null;
        target.txtscrollView = null;
        target.llbgcolor = null;
        target.RvFontlist = null;
        target.Rvshapelist = null;
        target.Rvstickerlist = null;
        target.Rvthumbnails = null;
        target.Rltextview = null;
        target.Cardtext = null;
        target.edttext = null;
        target.stickerView = null;
        target.Rvcolorlist = null;
        target.seekBarColorPicker = null;
        target.seekBarshadowcolor = null;
        target.borderSeekbar = null;
        target.seekbartextsize = null;
        target.seekbartextpadding = null;
        target.seekbartextspace = null;
        target.lotti = null;
        target.imgdown = null;
        target.Llsticker = null;

        // The listener is removed before the reference is dropped, because the view would
        // otherwise keep the anonymous listener, and through it the activity, reachable.
        view7f090004.setOnClickListener(null);
        view7f090004 = null;
    }
}
