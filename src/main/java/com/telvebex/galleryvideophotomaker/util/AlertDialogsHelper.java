package com.telvebex.galleryvideophotomaker.util;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public final class AlertDialogsHelper {

    private AlertDialogsHelper() {
    }

    /**
     * A plain dialog with a title and a message. It is returned without being shown, so the caller
     * can add its buttons first.
     */
    public static AlertDialog getTextDialog(AppCompatActivity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .create();
    }
}
