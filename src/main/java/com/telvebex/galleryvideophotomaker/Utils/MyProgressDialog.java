package com.telvebex.galleryvideophotomaker.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.R;

/**
 * One modal progress dialog with a message, on the same progressdialog layout that
 * FBloadads.showprogress and loadpopup.showprogress show. Those two take no message, so the
 * message goes into the layout's textlbl here.
 */
public final class MyProgressDialog {

    private static AlertDialog alertDialog;

    private MyProgressDialog() {
    }

    public static void show(Context context, String message) {
        dismiss();
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
        TextView textlbl = dialogLayout.findViewById(R.id.textlbl);
        textlbl.setText(message);

        alertDialog = new AlertDialog.Builder(context)
                .setView(dialogLayout)
                .setCancelable(false)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Safe to call when nothing is showing; an error from a window that is already gone is only
     * logged.
     */
    public static void dismiss() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog = null;
    }
}
