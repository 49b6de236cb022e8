/*
 * Holds app-wide state for the gallery: on start it publishes itself through a static accessor,
 * initialises helpers, opens the GalleryApp preferences, enables the PIN app lock and seeds a
 * default theme. Most settings are read straight from preferences by their getters and written
 * with apply() by their setters, so the private fields those setters assign are not what the
 * getters return. The album, image and media lists are shared in-memory caches that are refilled
 * in place. As a foreground listener, it opens the PIN screen when the lock setting is 1 and the
 * app comes back to the foreground.
 */
package com.telvebex.galleryvideophotomaker;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.model.Image;
import com.telvebex.galleryvideophotomaker.model.ThemeColor;
import com.telvebex.galleryvideophotomaker.util.ApplicationUtils;
import com.telvebex.galleryvideophotomaker.util.preferences.Prefs;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application implements Foreground.Listener {

    /**
     * These are keys in the GalleryApp preferences file; renaming one leaves the values already
     * saved under the old key unread.
     */
    private static final String PREF_PRIMARY_COLOR = "primary_color";
    private static final String PREF_ACCENT_COLOR = "accent_color";
    private static final String PREF_PORTRAIT_FOLDER_COUNT = "p_folder_count";
    private static final String PREF_PORTRAIT_MEDIA_COUNT = "p_media_count";
    private static final String PREF_LANDSCAPE_FOLDER_COUNT = "l_folder_count";
    private static final String PREF_LANDSCAPE_MEDIA_COUNT = "l_media_count";
    private static final String PREF_INCLUDE_VIDEO = "include_video";
    private static final String PREF_SHOW_FAB = "show_fab";
    private static final String PREF_SHOW_TIPS = "show_tips";
    private static final String PREF_SHOW_CUSTOME_ICON_COLOR = "show_custom_icon_color";
    private static final String PREF_SHOW_TRANS_STATUS_BAR = "show_trans_status_bar";
    private static final String PREF_COLORED_NAVI_BAR = "show_colored_nav_bar";
    private static final String PREF_HIGH_BRIGHTNESS = "high_brightness_enabled";
    private static final String PREF_ACCELEROMETER = "accelerometer_enabled";
    private static final String PREF_INSTANT_PLAY = "instant_play_enabled";
    private static final String PREF_SUB_SCALING_ENABLED = "sub_scaling_enabled";
    private static final String PREF_UPDATE_MEDIA_ENABLED = "update_media_enabled";
    private static final String PREF_ANIMATION_ENABLED = "animation_enabled";
    private static final String PREF_TIMELINE_ENABLED = "timeline_enabled";
    private static final String PREF_APP_LOCK = "AppLock";
    private static final String PREF_PASSWORD_ON_DELETE = "password_on_delete";
    private static final String PREF_IS_HIDDEN = "is_hidden";
    private static final String PREF_BREAK_IN_ALERT = "break_in_alert";
    private static final String PREF_THEME_COLOR = "theme_color";
    private static String TAG = MyApp.class.getSimpleName();
    /**
     * Set as the first step of onCreate; getInstance returns null before the application object is
     * created.
     */
    private static MyApp ourInstance;

    public LockManager<CustomPinActivity> lockManager;

    /**
     * Null until onCreate opens the GalleryApp file; every preference-backed getter and setter
     * below dereferences it.
     */
    public SharedPreferences preferences;
    /**
     * These lists are never replaced, only refilled by their setters, so a list obtained from a
     * getter sees later setter calls; a screen holding getAlbums() sees new albums after
     * setAlbums.
     */
    private List<Album> albums = new ArrayList<>();
    private List<Image> images = new ArrayList<>();
    private Album album;
    private List<Media> mediaItems = new ArrayList<>();
    private Palette palette;
    /**
     * Setters assign these fields, but the matching getters read preferences with their own
     * defaults; for example, getPortraitFolderCount returns 2 and isIncludeVideos returns false
     * when nothing is stored.
     */
    private int portraitFolderCount = 1;
    private int portraitMediaCount = 1;
    private int landscapeFolderCount = 1;
    private int landscapeMediaCount = 1;
    private boolean breakInAlert = false;
    private boolean showFAB = false;
    private boolean showTips = false;
    private boolean showCustomIconColor = false;
    private boolean showTranslucentStatusBar = false;
    private boolean showColoredNavigationBar = false;
    private boolean highBrightnessEnabled = false;
    private boolean accelerometerEnabled = false;
    private boolean includeVideos = true;
    private boolean instantPlayEnabled = false;
    private boolean subScalingImageEnabled = false;
    private boolean autoUpdateMediaEnabled = false;
    private boolean animationEnabled = false;
    private boolean timelineEnabled = true;
    private int appLock = 0;
    /**
     * Kept only in memory, unlike most settings here, so it is false again after each process
     * start.
     */
    private boolean isHidden = false;
    /**
     * A cache written by setThemeColor; getThemeColor ignores it and parses the stored JSON on
     * each call.
     */
    private ThemeColor themeColor;

    /**
     * False until the first foreground pass with the lock on; that first pass never opens the PIN
     * screen.
     */
    public boolean iscall = false;
    /**
     * When true, the next foreground pass with the lock on skips the PIN screen and clears this
     * flag.
     */
    public boolean isFromSplash = false;

    public static MyApp getInstance() {
        return ourInstance;
    }

    /**
     * ourInstance is set before anything else, so getInstance works for the rest of startup.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ourInstance = this;
        Prefs.init(this);
        ApplicationUtils.init(this);

        // Registers this application with Foreground so that onBecameForeground below receives its
        // callbacks.
        Foreground.init(this).addListener(this);
        preferences = getApplicationContext().getSharedPreferences("GalleryApp", MODE_PRIVATE);

        lockManager = LockManager.getInstance();
        // Turns on the lock manager's app lock, with CustomPinActivity as its PIN screen.
        lockManager.enableAppLock(this, CustomPinActivity.class);
        // Gson returns null for the empty string that getThemeColor falls back to, so a first
        // start stores this default and later starts keep the saved theme; the accent argument
        // matches getAccentColor's default.
        if (getThemeColor() == null) {
            setThemeColor(new ThemeColor(Color.WHITE, 0xffd81b60, Color.BLACK, false));
        }
    }

    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * Clears before copying, so passing the list that getAlbums returned leaves it empty, and a
     * null argument throws after the old contents are already gone.
     */
    public void setAlbums(List<Album> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Follows the same clear-then-copy rule as setAlbums.
     */
    public void setImages(List<Image> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public List<Media> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<Media> mediaItems) {
        this.mediaItems.clear();
        this.mediaItems.addAll(mediaItems);
    }

    public Palette getPalette() {
        return palette;
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
    }

    /**
     * Reads preferences, not the field, and returns 0 when nothing is stored; onBecameForeground
     * treats 1 as the lock being on.
     */
    public int getAppLock() {
        return preferences.getInt(PREF_APP_LOCK, 0);
    }

    public void setAppLock(int appLock) {
        this.appLock = appLock;
        preferences.edit().putInt(PREF_APP_LOCK, appLock).apply();
    }

    public int getPortraitFolderCount() {
        return preferences.getInt(PREF_PORTRAIT_FOLDER_COUNT, 2);
    }

    public void setPortraitFolderCount(int portraitFolderCount) {
        this.portraitFolderCount = portraitFolderCount;
        preferences.edit().putInt(PREF_PORTRAIT_FOLDER_COUNT, portraitFolderCount).apply();
    }

    public int getPortraitMediaCount() {
        // A stored 0 is mapped to 1: stored 0 gives 1, nothing stored gives 3, and stored 4 gives
        // 4; other values, negatives included, pass through.
        if (preferences.getInt(PREF_PORTRAIT_MEDIA_COUNT, 3) == 0) {
            return 1;
        }
        return preferences.getInt(PREF_PORTRAIT_MEDIA_COUNT, 3);
    }

    public void setPortraitMediaCount(int portraitMediaCount) {
        this.portraitMediaCount = portraitMediaCount;
        preferences.edit().putInt(PREF_PORTRAIT_MEDIA_COUNT, portraitMediaCount).apply();
    }

    public int getLandscapeFolderCount() {
        return preferences.getInt(PREF_LANDSCAPE_FOLDER_COUNT, 1);
    }

    public void setLandscapeFolderCount(int landscapeFolderCount) {
        this.landscapeFolderCount = landscapeFolderCount;
        preferences.edit().putInt(PREF_LANDSCAPE_FOLDER_COUNT, landscapeFolderCount).apply();
    }

    public int getLandscapeMediaCount() {
        return preferences.getInt(PREF_LANDSCAPE_MEDIA_COUNT, 2);
    }

    public void setLandscapeMediaCount(int landscapeMediaCount) {
        this.landscapeMediaCount = landscapeMediaCount;
        preferences.edit().putInt(PREF_LANDSCAPE_MEDIA_COUNT, landscapeMediaCount).apply();
    }

    public boolean isShowFAB() {
        return preferences.getBoolean(PREF_SHOW_FAB, false);
    }

    public void setShowFAB(boolean showFAB) {
        this.showFAB = showFAB;
        preferences.edit().putBoolean(PREF_SHOW_FAB, showFAB).apply();
    }

    public boolean isShowTips() {
        return preferences.getBoolean(PREF_SHOW_TIPS, false);
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        preferences.edit().putBoolean(PREF_SHOW_TIPS, showTips).apply();
    }

    public boolean isShowCustomIconColor() {
        return preferences.getBoolean(PREF_SHOW_CUSTOME_ICON_COLOR, false);
    }

    public void setShowCustomIconColor(boolean showCustomIconColor) {
        this.showCustomIconColor = showCustomIconColor;
        preferences.edit().putBoolean(PREF_SHOW_CUSTOME_ICON_COLOR, showCustomIconColor).apply();
    }

    public boolean isShowTranslucentStatusBar() {
        return preferences.getBoolean(PREF_SHOW_TRANS_STATUS_BAR, false);
    }

    public void setShowTranslucentStatusBar(boolean showTranslucentStatusBar) {
        this.showTranslucentStatusBar = showTranslucentStatusBar;
        preferences.edit().putBoolean(PREF_SHOW_TRANS_STATUS_BAR, showTranslucentStatusBar).apply();
    }

    public boolean isShowColoredNavigationBar() {
        return preferences.getBoolean(PREF_COLORED_NAVI_BAR, false);
    }

    public void setShowColoredNavigationBar(boolean showColoredNavigationBar) {
        this.showColoredNavigationBar = showColoredNavigationBar;
        preferences.edit().putBoolean(PREF_COLORED_NAVI_BAR, showColoredNavigationBar).apply();
    }

    public boolean isHighBrightnessEnabled() {
        return preferences.getBoolean(PREF_HIGH_BRIGHTNESS, false);
    }

    public void setHighBrightnessEnabled(boolean highBrightnessEnabled) {
        this.highBrightnessEnabled = highBrightnessEnabled;
        preferences.edit().putBoolean(PREF_HIGH_BRIGHTNESS, highBrightnessEnabled).apply();
    }

    public boolean isAccelerometerEnabled() {
        return preferences.getBoolean(PREF_ACCELEROMETER, false);
    }

    public void setAccelerometerEnabled(boolean accelerometerEnabled) {
        this.accelerometerEnabled = accelerometerEnabled;
        preferences.edit().putBoolean(PREF_ACCELEROMETER, accelerometerEnabled).apply();
    }

    /**
     * Defaults to false when unset, although the field starts as true.
     */
    public boolean isIncludeVideos() {
        return preferences.getBoolean(PREF_INCLUDE_VIDEO, false);
    }

    public void setIncludeVideos(boolean includeVideos) {
        this.includeVideos = includeVideos;
        preferences.edit().putBoolean(PREF_INCLUDE_VIDEO, includeVideos).apply();
    }

    public boolean isInstantPlayEnabled() {
        return preferences.getBoolean(PREF_INSTANT_PLAY, false);
    }

    public void setInstantPlayEnabled(boolean instantPlayEnabled) {
        this.instantPlayEnabled = instantPlayEnabled;
        preferences.edit().putBoolean(PREF_INSTANT_PLAY, instantPlayEnabled).apply();
    }

    public boolean isSubScalingImageEnabled() {
        return preferences.getBoolean(PREF_SUB_SCALING_ENABLED, false);
    }

    public void setSubScalingImageEnabled(boolean subScalingImageEnabled) {
        this.subScalingImageEnabled = subScalingImageEnabled;
        preferences.edit().putBoolean(PREF_SUB_SCALING_ENABLED, subScalingImageEnabled).apply();
    }

    public boolean isAutoUpdateMediaEnabled() {
        return preferences.getBoolean(PREF_UPDATE_MEDIA_ENABLED, false);
    }

    public void setAutoUpdateMediaEnabled(boolean autoUpdateMediaEnabled) {
        this.autoUpdateMediaEnabled = autoUpdateMediaEnabled;
        preferences.edit().putBoolean(PREF_UPDATE_MEDIA_ENABLED, autoUpdateMediaEnabled).apply();
    }

    public boolean isAnimationEnabled() {
        return preferences.getBoolean(PREF_ANIMATION_ENABLED, false);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        preferences.edit().putBoolean(PREF_ANIMATION_ENABLED, animationEnabled).apply();
    }

    public boolean isTimelineEnabled() {
        return preferences.getBoolean(PREF_TIMELINE_ENABLED, true);
    }

    public void setTimelineEnabled(boolean timelineEnabled) {
        this.timelineEnabled = timelineEnabled;
        preferences.edit().putBoolean(PREF_TIMELINE_ENABLED, timelineEnabled).apply();
    }

    public boolean isBreakInAlert() {
        return preferences.getBoolean(PREF_BREAK_IN_ALERT, false);
    }

    public void setBreakInAlert(boolean breakInAlert) {
        this.breakInAlert = breakInAlert;
        preferences.edit().putBoolean(PREF_BREAK_IN_ALERT, breakInAlert).apply();
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /**
     * Returns white when nothing is stored; this value is kept apart from the ThemeColor written
     * by setThemeColor.
     */
    public int getPrimaryColor() {
        return preferences.getInt(PREF_PRIMARY_COLOR, Color.WHITE);
    }

    public void setPrimaryColor(int primaryColor) {
        preferences.edit().putInt(PREF_PRIMARY_COLOR, primaryColor).apply();
    }

    public int getAccentColor() {
        return preferences.getInt(PREF_ACCENT_COLOR, 0xffd81b60);
    }

    public void setAccentColor(int accentColor) {
        preferences.edit().putInt(PREF_ACCENT_COLOR, accentColor).apply();
    }

    /**
     * Builds a Gson on each call; the empty-string fallback yields null, and stored text that is
     * not valid JSON makes Gson throw.
     */
    public ThemeColor getThemeColor() {
        Gson gson = new Gson();
        String json = preferences.getString(PREF_THEME_COLOR, "");
        return gson.fromJson(json, ThemeColor.class);
    }

    /**
     * A null theme is stored as the JSON text null, which reads back as null, so onCreate seeds
     * the default again on the next start.
     */
    public void setThemeColor(ThemeColor themeColor) {
        this.themeColor = themeColor;
        Gson gson = new Gson();
        String json = gson.toJson(themeColor);
        preferences.edit().putString(PREF_THEME_COLOR, json).apply();
    }

    /**
     * With the lock value 1, the first pass finds iscall false, clears isFromSplash and sets
     * iscall. Each later pass starts CustomPinActivity in unlock mode with isback false, unless
     * isFromSplash is set, which skips one pass. FLAG_ACTIVITY_NEW_TASK is required because the
     * start comes from the application context. With any other lock value nothing changes, and
     * iscall keeps its value.
     */
    @Override
    public void onBecameForeground() {
        if (getAppLock() == 1) {
            if (iscall && !isFromSplash) {
                Intent intent = new Intent(MyApp.this, CustomPinActivity.class);
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isback", false);
                startActivity(intent);
            } else {
                isFromSplash = false;
            }
            iscall = true;
        }
    }

    @Override
    public void onBecameBackground() {
    }

}
