package com.telvebex.galleryvideophotomaker.util;

import android.content.Context;

/**
 * Keeps the application context for static helpers; set once from MyApp.onCreate.
 */
public final class ApplicationUtils {

    private static Context applicationContext;

    private ApplicationUtils() {
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
