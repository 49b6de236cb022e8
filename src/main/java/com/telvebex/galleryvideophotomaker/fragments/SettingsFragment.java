/*
 * Shows the settings screen, mirrors stored preferences from myApp into switches, and opens
 * dialogs that edit grid column counts and theme colors. onViewCreated binds the views, loads the
 * switch states, attaches listeners, fills the swatch list and applies the saved theme to the
 * action bar, status bar, toolbar title and back arrow. Primary and accent colors share one
 * dialog, chosen by isPrimaryColorDialog. While the primary dialog is open, each change is
 * previewed live on the bars through updateResultData. Cancel reapplies the saved theme and OK
 * writes the picked values into myApp's ThemeColor.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.FBloadads;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.model.ThemeColor;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseFragment for myApp and for the initViews, updateViews and setListeners hooks that
 * onViewCreated calls in order.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * Each switch mirrors one boolean preference in myApp, which updateViews reads and
     * setListeners writes.
     */
    private SwitchCompat switchBreakInAlert, switchShowFAB, switchShowTips, switchCustomIconColor, switchTranslucentStatusBar, switchColoredNavigationBar, switchHighBrightness, switchForceAccelerometer, switchIncludeVideo,
    switchInstantPlay, switchSubScaling, switchAutoUpdateMedia,switchAnimation,switchTimeline ;
    /**
     * Clickable rows that open the settings dialogs.
     */
    private LinearLayout llBtnBreakInAlert, llBtnMultiColumn, llBtnBaseTheme, llBtnPrimaryColor, llBtnAccentColor, llBtnMediaViewer, llBtnAlbumCardView, llBtnMapProvider;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_settings, container, false);
    }
	
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because updateViews and setListeners dereference the fields it
        // assigns. Setting the switches before their listeners exist means the initial setChecked
        // calls write nothing back.
        initViews(view);
        updateViews();
        setListeners();
        prepareThemeColors();
        // Runs last and reads only the saved ThemeColor from myApp, not the swatch list built just
        // before it.
        updateTheme();
    }

    private void prepareThemeColors() {
        // A recreated view fills the list again, so the entries of the earlier view go first.
        themeColors.clear();
        // Entry 0 is the only one created selected, with a white primary, black accent and black
        // title text. Every other entry passes one value as both primary and accent, followed by a
        // title text color of white or black.
        themeColors.add(new ThemeColor(Color.WHITE, Color.BLACK, Color.BLACK, true));
        themeColors.add(new ThemeColor(-2818048, -2818048, Color.WHITE, false));
        themeColors.add(new ThemeColor(-3862174, -3862174, Color.WHITE, false));
        themeColors.add(new ThemeColor(-5635841, -5635841, Color.WHITE, false));
        themeColors.add(new ThemeColor(-10354454, -10354454, Color.WHITE, false));
        themeColors.add(new ThemeColor(-13611010, -13611010, Color.WHITE, false));
        themeColors.add(new ThemeColor(-14064897, -14064897, Color.WHITE, false));
        themeColors.add(new ThemeColor(-16739862, -16739862, Color.BLACK, false));
        themeColors.add(new ThemeColor(-16729900, -16729900, Color.BLACK, false));
        themeColors.add(new ThemeColor(-16728155, -16728155, Color.BLACK, false));
        themeColors.add(new ThemeColor(-16725933, -16725933, Color.BLACK, false));
        themeColors.add(new ThemeColor(-10167017, -10167017, Color.BLACK, false));
        themeColors.add(new ThemeColor(-5314048, -5314048, Color.BLACK, false));
        themeColors.add(new ThemeColor(-10752, -10752, Color.BLACK, false));
        themeColors.add(new ThemeColor(-21760, -21760, Color.BLACK, false));
        themeColors.add(new ThemeColor(-37632, -37632, Color.BLACK, false));
        themeColors.add(new ThemeColor(-2282496, -2282496, Color.WHITE, false));
        themeColors.add(new ThemeColor(-12703965, -12703965, Color.WHITE, false));
        themeColors.add(new ThemeColor(-14606047, -14606047, Color.WHITE, false));
        themeColors.add(new ThemeColor(-14273992, -14273992, Color.WHITE, false));
    }
	
    @Override
    protected void updateViews() {
        // Copies each stored flag onto its switch. The listeners do not persist these programmatic
        // changes.
        switchBreakInAlert.setChecked(myApp.isBreakInAlert());
        switchShowFAB.setChecked(myApp.isShowFAB());
        switchShowTips.setChecked(myApp.isShowTips());
        switchCustomIconColor.setChecked(myApp.isShowCustomIconColor());
        switchTranslucentStatusBar.setChecked(myApp.isShowTranslucentStatusBar());
        switchColoredNavigationBar.setChecked(myApp.isShowColoredNavigationBar());
        switchHighBrightness.setChecked(myApp.isHighBrightnessEnabled());
        switchForceAccelerometer.setChecked(myApp.isAccelerometerEnabled());
        switchIncludeVideo.setChecked(myApp.isIncludeVideos());
        switchInstantPlay.setChecked(myApp.isInstantPlayEnabled());
        switchSubScaling.setChecked(myApp.isSubScalingImageEnabled());
        switchAutoUpdateMedia.setChecked(myApp.isAutoUpdateMediaEnabled());
        switchAnimation.setChecked(myApp.isAnimationEnabled());
        switchTimeline.setChecked(myApp.isTimelineEnabled());

    }

    private void updateTheme() {
        // Applies the saved theme: the primary color fills the action bar and status bar, and the
        // text color goes to the toolbar title and the back arrow. The Cancel button of the color
        // dialog repeats these steps to undo a preview.
        selectedPrimaryColor = myApp.getThemeColor().getPrimaryColor();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(selectedPrimaryColor));
        setStatusBarColor(selectedPrimaryColor);
        ((TransferActivity) getActivity()).toolbar.setTitleTextColor(myApp.getThemeColor().getTextColor());
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_back_white);
        // SRC_ATOP keeps the icon's shape and alpha and repaints its opaque pixels in the text
        // color.
        drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
    }
	
    @Override
    protected void setListeners() {
        llBtnBreakInAlert.setOnClickListener(v -> {
        });

        llBtnMultiColumn.setOnClickListener(v -> {
            showMultiColumnDialog();
        });

        llBtnBaseTheme.setOnClickListener(v -> {
            showBaseThemeDialog();
        });

        // Both rows open the same dialog. The flag must be set before the call because it chooses
        // the title, which swatch color is drawn and picked, and which field OK writes.
        llBtnPrimaryColor.setOnClickListener(v -> {
            isPrimaryColorDialog = true;
            showPrimaryColorDialog();
        });

        llBtnAccentColor.setOnClickListener(v -> {
            isPrimaryColorDialog = false;
            showPrimaryColorDialog();
        });
		
        llBtnMediaViewer.setOnClickListener(v -> {
            showMediaViewerDialog();
        });
		
        llBtnAlbumCardView.setOnClickListener(v -> {
            showAlbumViewerDialog();
        });


        llBtnMapProvider.setOnClickListener(v -> {
        });

        // Only user-initiated toggles are persisted
        switchBreakInAlert.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only while the user's touch is on the switch, so setChecked calls
            // from updateViews reach this listener without writing anything.
            if (buttonView.isPressed()) {
                myApp.setBreakInAlert(isChecked);
            }
        });

        switchShowFAB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setShowFAB(isChecked);
            }
        });

        switchShowTips.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setShowTips(isChecked);
            }
        });

        switchCustomIconColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setShowCustomIconColor(isChecked);
            }
        });
		
        switchTranslucentStatusBar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setShowTranslucentStatusBar(isChecked);
            }
        });
		
        switchColoredNavigationBar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setShowColoredNavigationBar(isChecked);
            }
        });
		
        switchHighBrightness.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setHighBrightnessEnabled(isChecked);
            }
        });
		
        switchForceAccelerometer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setAccelerometerEnabled(isChecked);
            }
        });
		
        switchIncludeVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setIncludeVideos(isChecked);
            }
        });

        switchInstantPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setInstantPlayEnabled(isChecked);
            }
        });
		
        switchSubScaling.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setSubScalingImageEnabled(isChecked);
            }
        });
		
        switchAutoUpdateMedia.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setAutoUpdateMediaEnabled(isChecked);
            }
        });

        switchAnimation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setAnimationEnabled(isChecked);
            }
        });
        switchTimeline.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                myApp.setTimelineEnabled(isChecked);
            }
        });


    }

    private void showPrimaryColorDialog() {
        // Each opening starts again from the same working color, gradient start and swatch index
        // 0, shown selected, so a pick abandoned earlier does not carry over.
        color = Color.WHITE;
        mColors[0] = color;
        currentSelectedPosition = 0;
        for (int i = 0; i < themeColors.size(); i++) {
            themeColors.get(i).setSelected(i == 0);
        }

        // Not cancelable, so the dialog closes only through Cancel or OK, which either restores or
        // saves any primary color preview.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_primary_color, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        if (isPrimaryColorDialog) {
            tvTitle.setText("Primary Color");
        } else {
            tvTitle.setText("Accent Color");
        }
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnOK = view.findViewById(R.id.btnOK);
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        // Kept in a field so that updateResultData, setGradients and the swatch click handler can
        // reach the bar of the dialog that is open.
        seekBarColorPrimary = view.findViewById(R.id.seekBarColorPrimary);
        seekBarColorPrimary.setProgress(0);

        // MULTIPLY tints the thumb with the working color.
        seekBarColorPrimary.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Previews the starting state right away. For the primary dialog this puts white on the
        // bars and takes swatch 0's text color, so selectedTitleTextColor becomes black.
        updateResultData(color);

        // Seek bar progress controls transparency: 0 is opaque, 100 fully transparent
        seekBarColorPrimary.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 100)
                    setAlpha(0);
                else if (progress == 0) {
                    setAlpha(255);
                } else {
                    // For example, progress 40 gives 40 / 100 × 255 = 102, so the alpha is 153.
                    // Progress 50 gives 127.5, which is truncated to 127, so the alpha is 128. The
                    // two special cases return what the formula would: 255 at 0 and 0 at 100.
                    setAlpha(255 - (int) (progress / 100.0f * 255.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Lists every entry of themeColors in one horizontal row.
        ColorsAdapter adapter = new ColorsAdapter();
        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvColors.setAdapter(adapter);

        // Only the primary dialog changed the bars while previewing. The accent dialog only stored
        // selectedAccentColor, so it needs no undo. Resetting selectedPrimaryColor from the saved
        // theme also keeps the field in step with what is shown.
        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
            if (isPrimaryColorDialog) {
                selectedPrimaryColor = myApp.getThemeColor().getPrimaryColor();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(selectedPrimaryColor));
                setStatusBarColor(selectedPrimaryColor);
                ((TransferActivity) getActivity()).toolbar.setTitleTextColor(myApp.getThemeColor().getTextColor());
                Drawable drawable = getResources().getDrawable(R.drawable.ic_action_back_white);
                drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
            }
        });

        btnOK.setOnClickListener(view12 -> {
            ThemeColor themeColor = myApp.getThemeColor();
            // When no theme has been stored yet, a new one starts from these values, and the open
            // dialog's fields then overwrite part of it.
            if (themeColor == null) {
                themeColor = new ThemeColor(Color.WHITE, -2614432, Color.BLACK, false);
            }
            // Only the fields for the dialog that is open change. The title text color goes with
            // the primary color.
            if (isPrimaryColorDialog) {
                // selectedPrimaryColor may carry the alpha set by the seek bar, so a faded color
                // is saved as it was previewed.
                themeColor.setPrimaryColor(selectedPrimaryColor);
                themeColor.setTextColor(selectedTitleTextColor);
            } else {
                themeColor.setAccentColor(selectedAccentColor);
            }

            // Hands the edited theme back to myApp. The bars already show it from the preview, so
            // nothing is reapplied here.
            myApp.setThemeColor(themeColor);

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Unlike the other dialogs it stays cancelable, so the back key or a touch outside also closes
     * it.
     */
    private void showBaseThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_base_theme, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnOK = view.findViewById(R.id.btnOK);
        CardView cvThemeWhite = view.findViewById(R.id.cvThemeWhite);
        CardView cvThemeDark = view.findViewById(R.id.cvThemeDark);
        CardView cvThemeAMOLED = view.findViewById(R.id.cvThemeAMOLED);
        cvThemeWhite.setOnClickListener(v -> {
        });
        cvThemeDark.setOnClickListener(v -> {
        });
        cvThemeAMOLED.setOnClickListener(v -> {
        });
        btnOK.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showAccentColorDialog() {

    }

    private void showMediaViewerDialog() {

    }

    private void showAlbumViewerDialog() {

    }

    /**
     * Edits four column counts, for folders and media in portrait and in landscape. The labels
     * track the bars live, but nothing is stored until OK, and Cancel discards the moves.
     */
    private void showMultiColumnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_multi_column, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnOK = view.findViewById(R.id.btnOK);
        SeekBar seekBarPFolder = view.findViewById(R.id.seekBarPFolder);
        SeekBar seekBarPMedia = view.findViewById(R.id.seekBarPMedia);
        SeekBar seekBarLFolder = view.findViewById(R.id.seekBarLFolder);
        SeekBar seekBarLMedia = view.findViewById(R.id.seekBarLMedia);
        TextView tvPFolder = view.findViewById(R.id.tvPFolder);
        TextView tvPMedia = view.findViewById(R.id.tvPMedia);
        TextView tvLFolder = view.findViewById(R.id.tvLFolder);
        TextView tvLMedia = view.findViewById(R.id.tvLMedia);

        // The progress is set before the listeners are attached, which is why the labels are
        // filled explicitly just below.
        seekBarPFolder.setProgress(myApp.getPortraitFolderCount());
        seekBarPMedia.setProgress(myApp.getPortraitMediaCount());
        seekBarLFolder.setProgress(myApp.getLandscapeFolderCount());
        seekBarLMedia.setProgress(myApp.getLandscapeMediaCount());
        tvPFolder.setText("Folder columns: " + myApp.getPortraitFolderCount());
        tvPMedia.setText("Media columns: " + myApp.getPortraitMediaCount());
        tvLFolder.setText("Folder columns: " + myApp.getLandscapeFolderCount());
        tvLMedia.setText("Media columns: " + myApp.getLandscapeMediaCount());

        // A progress of 0 is shown and stored as one column
        seekBarPFolder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, dragging to 0 shows "Folder columns: 1" and dragging to 3 shows
                // "Folder columns: 3", which matches what OK will store.
                if (progress == 0) {
                    tvPFolder.setText("Folder columns: 1");
                } else {
                    tvPFolder.setText("Folder columns: " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same rule as the portrait folder bar: 0 reads as one column.
        seekBarPMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    tvPMedia.setText("Media columns: 1");
                } else {
                    tvPMedia.setText("Media columns: " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same rule for landscape folders.
        seekBarLFolder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    tvLFolder.setText("Folder columns: 1");
                } else {
                    tvLFolder.setText("Folder columns: " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same rule for landscape media.
        seekBarLMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    tvLMedia.setText("Media columns: 1");
                } else {
                    tvLMedia.setText("Media columns: " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnOK.setOnClickListener(v -> {
            // Dismissing first does not lose the values, because the handler still holds the bars
            // and reads their progress afterward. A progress of 0 is saved as 1, and any other
            // value is saved unchanged.
            dialog.dismiss();
            myApp.setLandscapeFolderCount(seekBarLFolder.getProgress() == 0 ? 1 : seekBarLFolder.getProgress());
            myApp.setLandscapeMediaCount(seekBarLMedia.getProgress() == 0 ? 1 : seekBarLMedia.getProgress());
            myApp.setPortraitFolderCount(seekBarPFolder.getProgress() == 0 ? 1 : seekBarPFolder.getProgress());
            myApp.setPortraitMediaCount(seekBarPMedia.getProgress() == 0 ? 1 : seekBarPMedia.getProgress());
        });

        // Leaves the stored counts untouched. The dialog is rebuilt from myApp the next time it
        // opens.
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
	
    @Override
    protected void initViews(View view) {
        // Each id must exist in frag_settings. If one is missing, findViewById returns null, and
        // updateViews or setListeners would then throw.
        llBtnBreakInAlert = view.findViewById(R.id.llBtnBreakInAlert);
        llBtnMultiColumn = view.findViewById(R.id.llBtnMultiColumn);
        llBtnBaseTheme = view.findViewById(R.id.llBtnBaseTheme);
        llBtnPrimaryColor = view.findViewById(R.id.llBtnPrimaryColor);
        llBtnAccentColor = view.findViewById(R.id.llBtnAccentColor);
        llBtnMediaViewer = view.findViewById(R.id.llBtnMediaViewer);
        llBtnAlbumCardView = view.findViewById(R.id.llBtnAlbumCardView);
        llBtnMapProvider = view.findViewById(R.id.llBtnMapProvider);

        switchBreakInAlert = view.findViewById(R.id.switchBreakInAlert);
        switchShowFAB = view.findViewById(R.id.switchShowFAB);
        switchShowTips = view.findViewById(R.id.switchShowTips);
        switchCustomIconColor = view.findViewById(R.id.switchCustomIconColor);
        switchTranslucentStatusBar = view.findViewById(R.id.switchTranslucentStatusBar);
        switchColoredNavigationBar = view.findViewById(R.id.switchColoredNavigationBar);
        switchHighBrightness = view.findViewById(R.id.switchHighBrightness);
        switchForceAccelerometer = view.findViewById(R.id.switchForceAccelerometer);
        switchIncludeVideo = view.findViewById(R.id.switchIncludeVideo);
        switchInstantPlay = view.findViewById(R.id.switchInstantPlay);
        switchSubScaling = view.findViewById(R.id.switchSubScaling);
        switchAutoUpdateMedia = view.findViewById(R.id.switchAutoUpdateMedia);
        switchAnimation=view.findViewById(R.id.switchAnimation);
        switchTimeline=view.findViewById(R.id.switchTimeline);

        // Opens this app's store page
        CardView btnrate=view.findViewById(R.id.btnrate);
        btnrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address ends with the running app's package name, so it follows whatever id
                // the app is installed under.
                String url="https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
                Intent i=new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });


        LinearLayout nativeAdContainer=view.findViewById(R.id.native_ad_container);
        // Inflated against the container for its layout parameters but not attached. FBloadads
        // receives both the container and the view and decides when to show it.
        RelativeLayout nativeAdView=(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.fbnativeviewpager, nativeAdContainer,false);
        FBloadads.getInstance().showNativeAd1(getActivity(),nativeAdContainer,nativeAdView);
    }

    /**
     * Working base color of the color dialog, always kept at full opacity. The seek bar only fades
     * the copy passed to updateResultData.
     */
    private int color = Color.WHITE;
    /**
     * Colors of the seek bar track gradient. Index 0 follows the working color, and index 1 stays
     * at the initial white because nothing else writes it.
     */
    private int[] mColors = new int[]{color, color};
    private SeekBar seekBarColorPrimary;
    /**
     * The preview results that OK saves. selectedTitleTextColor comes from the chosen swatch's
     * text color, not from the faded color.
     */
    private int selectedPrimaryColor = Color.WHITE;
    private int selectedAccentColor = Color.WHITE;
    private int selectedTitleTextColor = Color.WHITE;
    /**
     * True while the primary dialog is open and false for the accent dialog. It is read by the
     * listeners, the adapter and updateResultData.
     */
    private boolean isPrimaryColorDialog = false;

    private void setGradients() {
        // Expects the layout's progress drawable to be a layer list whose first layer is a
        // gradient shape. Any other drawable would fail these casts.
        LayerDrawable ld = (LayerDrawable) seekBarColorPrimary.getProgressDrawable();
        GradientDrawable gradDrawShape = (GradientDrawable) ld.getDrawable(0);
        // Paints the track from the unfaded working color to white, then sets the same layer
        // drawable back on the bar.
        gradDrawShape.setColors(mColors);
        seekBarColorPrimary.setProgressDrawable(ld);
    }

    /**
     * Shared by the adapter, the selection reset and updateResultData. Each entry's selected flag
     * decides how its swatch is drawn.
     */
    private List<ThemeColor> themeColors = new ArrayList<>();
    /**
     * Index of the swatch last clicked, or 0 after the dialog opens. updateResultData reads it to
     * find the title text color.
     */
    private int currentSelectedPosition = 0;

    /**
     * Receives the working color with the seek bar's alpha applied. In the primary dialog it
     * stores the color and previews it on the action bar, status bar, title and back arrow. In the
     * accent dialog it only stores it. Both dialogs then retint the thumb and the track.
     */
    private void updateResultData(int color) {
        if (isPrimaryColorDialog) {
            selectedPrimaryColor = color;
            // The text color stays tied to the swatch however far the color is faded. For example,
            // fading entry 0 keeps a black title.
            selectedTitleTextColor = themeColors.get(currentSelectedPosition).getTextColor();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(selectedPrimaryColor));
            setStatusBarColor(selectedPrimaryColor);
            ((TransferActivity) getActivity()).toolbar.setTitleTextColor(selectedTitleTextColor);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_back_white);
            drawable.setColorFilter(selectedTitleTextColor, PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
        } else {
            selectedAccentColor = color;
        }
        seekBarColorPrimary.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        setGradients();
    }

    private void setAlpha(int alpha) {
        // Always rebuilds from the unfaded color's red, green and blue, so repeated moves replace
        // the alpha instead of compounding it.
        updateResultData(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setStatusBarColor(int color) {
        // Before Lollipop the window has no status bar color API, so nothing changes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // System bar backgrounds are only drawn when not both bars are black
            if (color == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
    }

    /**
     * An inner class, so it reads themeColors, isPrimaryColorDialog and the selection fields of
     * the fragment directly.
     */
    private class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ColorsHolder> {

        @NonNull
        @Override
        public ColorsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so any layout_ attributes on the item's root are not
            // applied.
            return new ColorsHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_color_rounded, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorsHolder holder, int position) {
            ThemeColor themeColor = themeColors.get(position);
            // The selected swatch loses its 6-pixel padding on each side, so it draws larger than
            // the others.
            if (!themeColor.isSelected()) {
                holder.llParent.setPadding(6, 6, 6, 6);
            } else {
                holder.llParent.setPadding(0, 0, 0, 0);
            }
            // The accent dialog draws the accent value. The two values differ only in entry 0,
            // which shows black there instead of white.
            if (isPrimaryColorDialog) {
                Drawable bh = ContextCompat.getDrawable(getActivity(), R.drawable.bg_circle_primary);
                bh.setColorFilter(new PorterDuffColorFilter((themeColor.getPrimaryColor()), PorterDuff.Mode.SRC));
                holder.ivColorImage.setImageDrawable(bh);
            } else {
                Drawable bh = ContextCompat.getDrawable(getActivity(), R.drawable.bg_circle_primary);
                bh.setColorFilter(new PorterDuffColorFilter((themeColor.getAccentColor()), PorterDuff.Mode.SRC));
                holder.ivColorImage.setImageDrawable(bh);
            }
        }

        @Override
        public int getItemCount() {
            return themeColors.size();
        }

        class ColorsHolder extends RecyclerView.ViewHolder {
            ImageView ivColorImage;
            LinearLayout llParent;

            ColorsHolder(@NonNull View itemView) {
                super(itemView);
                ivColorImage = itemView.findViewById(R.id.ivColorImage);
                llParent = itemView.findViewById(R.id.llParent);

                itemView.setOnClickListener(v -> {
                    // The position is stored before setAlpha runs, so updateResultData picks up
                    // this swatch's text color.
                    currentSelectedPosition = getAdapterPosition();
                    // The field is set once a color dialog has opened, which has happened before
                    // any swatch can be clicked.
                    if (seekBarColorPrimary != null) {
                        if (isPrimaryColorDialog) {
                            color = themeColors.get(getAdapterPosition()).getPrimaryColor();
                        } else {
                            color = themeColors.get(getAdapterPosition()).getAccentColor();
                        }
                        // The unfaded swatch color becomes the new working color and the start of
                        // the track gradient.
                        mColors[0] = color;
                        // setProgress fires the change listener only if the progress actually
                        // changes. The explicit setAlpha(255) call below therefore applies the new
                        // color even when the bar was already at 0.
                        seekBarColorPrimary.setProgress(0);
                        seekBarColorPrimary.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        setAlpha(255);
                        // Exactly one entry stays selected: the clicked one.
                        for (int i = 0; i < themeColors.size(); i++) {
                            if (i == getAdapterPosition()) {
                                themeColors.get(i).setSelected(true);
                            } else {
                                themeColors.get(i).setSelected(false);
                            }
                        }
                        // Rebinds every row, because both the old and the new selection change
                        // their padding.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
