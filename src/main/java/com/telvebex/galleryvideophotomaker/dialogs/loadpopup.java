/*
 * Keeps app-wide helpers behind one lazily created shared instance: a modal progress dialog,
 * sticker images loaded from asset folders, the list of font asset names, and a fixed table of
 * colour values. showprogress must run before hideprogress has anything to dismiss, and each
 * showprogress call replaces the stored dialog reference. getstickerfromasset rebuilds stickerlist
 * from three asset folders, and its Drawable arrays stay readable afterwards through the public
 * fields.
 */
package com.telvebex.galleryvideophotomaker.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class loadpopup {

    /**
     * Entries are colour ints, with named Color constants mixed with raw literals in the same
     * packed form. Some values repeat, so an entry is identified by its position in the array, not
     * by its value.
     */
    public static final int[] COLORS = {
            Color.BLACK,
            Color.WHITE,
            -10215914,
            -5688794,
            -2520960,
            -11918502,
            -15383712,
            -14388829,
            -5649181,
            -15443406,
            -14509740,
            -8532320,
            -8559096,
            -2839539,
            -399457,
            -9556992,
            -4568576,
            -1197159,
            -14997967,
            -13746093,
            -5327169,
            Color.BLACK,
            Color.BLUE,
            Color.GREEN,
            Color.RED,
            Color.YELLOW,
            Color.CYAN,
            Color.MAGENTA,
            -12566464,
            -8355712,
            -8355585,
            -8323200,
            -32640,
            -128,
            -8323073,
            -32513,
            -1499549,
            -769226,
            -43230,
            -26624,
            -16121,
            -8569704,
            -5317,
            -3285959,
            -7617718,
            -11751600,
            -16738680,
            -16728876,
            -16537100,
            -14575885,
            -12627531,
            -10011977,
            -6543440,
            -5434281,
            -3790808,
            -2604267,
            -1086464,
            -28928,
            -415707,
            -6382300,
            -11171025,
            -13730510,
            -16750244,
            -16743537,
            -16615491,
            -15374912,
            -14142061,
            -12245088,
            -9823334,
            -16777088,
            -16744448,
            -2968354,
            -8388608,
            -8388480,
            -8355840,
            -16744320,
            -8355712,
            -12566464,
            Color.BLUE,
            Color.GREEN,
            Color.RED,
            Color.MAGENTA,
            Color.YELLOW,
            Color.CYAN
    };
    /**
     * Created on the first getInstance call and reused afterwards, so fields such as stickerlist
     * and fontpath keep their contents across callers.
     */
    private static loadpopup mInstance = null;
    public Bitmap bitmap;
    public File file;
    public ArrayList<model> stickerlist = new ArrayList<>();
    /**
     * Holds only the dialog from the latest showprogress call; an earlier dialog that is still
     * showing can no longer be reached by hideprogress.
     */
    AlertDialog alertDialog;
    public Drawable[] bday;
    public Drawable[] cakes;
    public Drawable[] number;
    public String[] fontpath;
    public Drawable[] sticker;
    public Drawable[] text;

    public static loadpopup getInstance() {
        if (mInstance == null) {
            mInstance = new loadpopup();
        }
        return mInstance;
    }

    public void showprogress(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing null as the parent inflates the progress layout without attaching it, and the
        // builder then places it inside the dialog.
        builder.setView(inflate.inflate(R.layout.progressdialog, null));
        this.alertDialog = builder.create();
        // A touch outside the dialog does not dismiss it, so it stays up until hideprogress
        // dismisses it.
        this.alertDialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout visible.
        this.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.alertDialog.show();
    }

    public void hideprogress() {
        try {
            // Does nothing when no dialog was shown or it is already closed; any exception from
            // dismiss is printed and not rethrown.
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getstickerfromasset(Activity context) {
        String[] list;
        // Cleared first so that repeated calls rebuild the list instead of appending to it.
        // Categories that load are added in the order Moment, Text Sticker, Expression, so when
        // all three folders are readable they sit at indexes 0, 1 and 2.
        stickerlist.clear();

        // A category whose assets cannot be read is skipped silently.
        try {
            list = context.getAssets().list("moment");
            // The array is sized to the folder listing, one slot per asset name; for example, a
            // folder with 12 files gives 12 Drawables at matching indexes.
            bday = new Drawable[list.length];
            for (int i = 0; i < list.length; i++) {
                // try-with-resources closes each stream even when decoding throws. An IOException
                // from any open abandons this category: bday has already been reassigned to a
                // partly filled array, and no model is added.
                try (InputStream in = context.getAssets().open("moment/" + list[i])) {
                    bday[i] = Drawable.createFromStream(in, null);
                }
            }
            model model = new model();
            model.setCatname("Moment");
            model.setList(bday);
            stickerlist.add(model);
        } catch (IOException e) {
        }

        try {
            list = context.getAssets().list("textsticker");
            cakes = new Drawable[list.length];
            for (int i = 0; i < list.length; i++) {
                try (InputStream in = context.getAssets().open("textsticker/" + list[i])) {
                    cakes[i] = Drawable.createFromStream(in, null);
                }
            }
            model model = new model();
            model.setCatname("Text Sticker");
            model.setList(cakes);
            stickerlist.add(model);

        } catch (IOException e) {
        }

        try {
            list = context.getAssets().list("textexpression");
            // As in the other categories, number keeps its previous value if listing fails, and a
            // failed open leaves it as a partly filled array.
            number = new Drawable[list.length];

            for (int i = 0; i < list.length; i++) {
                try (InputStream in = context.getAssets().open("textexpression/" + list[i])) {
                    number[i] = Drawable.createFromStream(in, null);
                }
            }
            model model = new model();
            model.setCatname("Expression");
            model.setList(number);
            stickerlist.add(model);
        } catch (IOException e) {
        }


    }

    /**
     * AssetManager.list gives names relative to the fonts folder, so opening one of them needs the
     * folder prefix.
     */
    public String[] getfont(Activity context) {
        try {
            this.fontpath = context.getAssets().list("fonts");
        } catch (IOException e) {
            // On failure the field is not updated, so the method returns null if no earlier call
            // succeeded, or otherwise the names from the last successful call.
            e.printStackTrace();
        }
        return this.fontpath;
    }

}
