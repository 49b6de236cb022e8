package com.telvebex.galleryvideophotomaker.util;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public final class StringUtils {

    private StringUtils() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The file name without its extension.
     */
    public static String getPhotoNameByPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Where the file at oldPath ends up when moved into newFolder.
     */
    public static String getPhotoPathMoved(String oldPath, String newFolder) {
        return newFolder + "/" + new File(oldPath).getName();
    }
}
