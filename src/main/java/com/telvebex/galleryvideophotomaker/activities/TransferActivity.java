/*
 * Hosts one of several screens in a shared container, chosen by the "type" intent extra: a
 * MediaFragment for media, timeline or viewAll, an AppLockFragment, or a SettingsFragment. It
 * wraps that screen with a themed toolbar and an options overlay. onCreate reads the type, binds
 * views, sets up the toolbar, picks and attaches the fragment, wires listeners and then applies
 * theme colours. The overlay's buttons, radio groups and checkbox reach the screen only when the
 * hosted fragment is a MediaFragment. Back presses first clear that fragment's selection, then
 * close open panels, and only then leave. The settings button relaunches this same activity in
 * settings mode and, on return, reapplies the theme and the grid column count.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.common.BaseActivity;
import com.telvebex.galleryvideophotomaker.fragments.AppLockFragment;
import com.telvebex.galleryvideophotomaker.fragments.MediaFragment;
import com.telvebex.galleryvideophotomaker.fragments.SettingsFragment;

public class TransferActivity extends BaseActivity {
    /**
     * Request code for launching this activity in settings mode; onActivityResult matches it to
     * refresh theme and grid once settings closes.
     */
    private static final int REQUEST_UPDATE_SETTINGS = 454;
    /**
     * rlOptions is the parent overlay and the three cv panels are its contents; back handling
     * hides all four together.
     */
    public RelativeLayout rlOptions, cvOptions, cvExtraOptions, cvTimelineOptions;
    public LinearLayout llOptionSingle, llOptionMultiple;
    public TextView tvBtnSelectAll;
    public Toolbar toolbar;
    /**
     * type picks the hosted fragment in updateViews; title is pushed to the action bar by
     * updateTitle.
     */
    private String type = "", title = "";
    /**
     * Stays null when type matches none of the known values; then nothing is attached and every
     * forwarding listener below does nothing to a fragment.
     */
    private Fragment fragment;
    private RadioGroup rgSortAlbum, rgTimeline;
    private CheckBox cbOrder;
    private TextView tvBtnHide, tvBtnSettings, tvBtnAffix, tvBtnCopyTo, tvBtnMoveTo, tvBtnPalette, tvBtnSetAsPreview, tvBtnRename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        // Read before updateViews, which branches on it.
        type = getIntent().getStringExtra("type");
        initViews();
        setUpToolbar();
        updateViews();
        setListeners();

        // Runs last so it overrides the black title colour and back arrows set by setUpToolbar and
        // updateTitle.
        updateTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so theme changes made on other screens show when returning
        // here.
        updateTheme();
    }

    /**
     * Colours the action bar and status bar with the theme's primary colour and tints the back
     * arrow with the theme text colour; SRC_ATOP keeps the icon's shape but paints its pixels in
     * that colour.
     */
    private void updateTheme() {
        int accentColor = myApp.getThemeColor().getPrimaryColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(accentColor));

        setStatusBarColor(accentColor);
        toolbar.setTitleTextColor(myApp.getThemeColor().getTextColor());

        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_action_back_white);
        colorDrawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(colorDrawable);
    }

    public void setStatusBarColor(int color) {
        // Status bar colour exists only from Lollipop on; older devices skip this entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // When the requested colour and the navigation bar are both black, the flag is cleared
            // so the window stops drawing bar backgrounds; otherwise it is set, which
            // setStatusBarColor needs to take effect.
            if (color == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof MediaFragment) {
            // A non-empty selection is cleared first, so back leaves selection mode without
            // closing panels or the screen.
            if (((MediaFragment) fragment).getSelected().size() != 0) {
                ((MediaFragment) fragment).clearSelected();
            } else if (cvOptions.getVisibility() == View.VISIBLE || cvExtraOptions.getVisibility() == View.VISIBLE || cvTimelineOptions.getVisibility() == View.VISIBLE) {
                // Any visible panel closes the whole overlay at once and consumes the press.
                rlOptions.setVisibility(View.GONE);
                cvOptions.setVisibility(View.GONE);
                cvExtraOptions.setVisibility(View.GONE);
                cvTimelineOptions.setVisibility(View.GONE);
            } else {
                // Only with nothing selected and no panel open does the activity close.
                super.onBackPressed();
            }
        } else {
            // Non-media screens have no selection, so only the panel check applies.
            if (cvOptions.getVisibility() == View.VISIBLE || cvExtraOptions.getVisibility() == View.VISIBLE || cvTimelineOptions.getVisibility() == View.VISIBLE) {
                rlOptions.setVisibility(View.GONE);
                cvOptions.setVisibility(View.GONE);
                cvExtraOptions.setVisibility(View.GONE);
                cvTimelineOptions.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void setUpToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Starting black styling; updateTitle and updateTheme later replace the up indicator and
        // title colour.
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.black_1000));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // On KitKat and older, the toolbar is padded down by the visible frame's top edge so it
        // sits below the status bar; the listener runs after every layout pass, e.g. r.top of 48
        // gives 48 px top padding.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    toolbar.setPadding(0, r.top, 0, 0);
                }
            });
        }
    }

    @Override
    protected void updateViews() {
        // media, timeline and viewAll all use MediaFragment and pass it the whole extras bundle,
        // type and title included; without extras the title stays empty.
        if (type.equalsIgnoreCase("media")) {
            fragment = new MediaFragment();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
                title = getIntent().getStringExtra("title");
                updateTitle();
            }
        } else if (type.equalsIgnoreCase("timeline")) {
            fragment = new MediaFragment();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
                title = getIntent().getStringExtra("title");
                updateTitle();
            }
        } else if (type.equalsIgnoreCase("appLock")) {
            // App lock and settings take fixed titles and no arguments.
            fragment = new AppLockFragment();
            title = "App Lock";
            updateTitle();
        } else if (type.equalsIgnoreCase("settings")) {
            fragment = new SettingsFragment();
            title = "Settings";
            updateTitle();
        } else if (type.equalsIgnoreCase("viewAll")) {
            fragment = new MediaFragment();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
                title = getIntent().getStringExtra("title");
                updateTitle();
            }
        }

        if (fragment != null) {
            // commitAllowingStateLoss lets the swap go through even after state was saved, at the
            // risk of the change being lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Sets the title, enables the up button and swaps in ic_action_back; a later updateTheme call
     * replaces that icon with the tinted one.
     */
    private void updateTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
        }
    }

    @Override
    protected void setListeners() {
        // Taps on the overlay background are handed to the fragment's onOptionParentClick.
        rlOptions.setOnClickListener(view -> {
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onOptionParentClick();
            }
        });

        // Reads the checked id from the group itself rather than the callback's argument; both
        // name the same button here.
        rgSortAlbum.setOnCheckedChangeListener((radioGroup, i) -> {
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onSortAlbumClick(rgSortAlbum.getCheckedRadioButtonId());
            }
        });

        rgTimeline.setOnCheckedChangeListener((radioGroup, i) -> {
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onTimeLineItemClicked(rgTimeline.getCheckedRadioButtonId());
            }
        });
        // Passes the checkbox state as the sort direction on every toggle.
        cbOrder.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onSortOrderClick(isChecked);
            }
        });

        // Each action button hides the overlay first, then forwards the action; on a non-media
        // screen the tap only hides the overlay.
        tvBtnSelectAll.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickSelectAll();
            }
        });

        tvBtnHide.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickHide();
            }
        });

        tvBtnSettings.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            // Opens settings as a new instance of this activity; its return is handled under
            // REQUEST_UPDATE_SETTINGS.
            startActivityForResult(new Intent(activity, TransferActivity.class)
                    .putExtra("type", "settings"), REQUEST_UPDATE_SETTINGS);
        });
        tvBtnAffix.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickAffix();
            }
        });
        tvBtnCopyTo.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickCopyTo();
            }
        });
        tvBtnMoveTo.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickMoveTo();
            }
        });
        tvBtnPalette.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickPalette();
            }
        });
        tvBtnSetAsPreview.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickSetAsPreview();
            }
        });
        tvBtnRename.setOnClickListener(view -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).onClickRename();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own; the menu comes from the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow runs the same step-by-step back handling as the hardware key before falling
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        // Must run before setListeners and onBackPressed, which use every field bound here.
        rlOptions = findViewById(R.id.rlOptions);
        rgSortAlbum = findViewById(R.id.rgSortAlbum);
        rgTimeline = findViewById(R.id.rgTimeline);
        cbOrder = findViewById(R.id.cbOrder);
        cvOptions = findViewById(R.id.cvOptions);
        cvExtraOptions = findViewById(R.id.cvExtraOptions);
        cvTimelineOptions = findViewById(R.id.cvTimelineOptions);
        tvBtnSelectAll = findViewById(R.id.tvBtnSelectAll);
        tvBtnHide = findViewById(R.id.tvBtnHide);
        tvBtnSettings = findViewById(R.id.tvBtnSettings);

        llOptionMultiple = findViewById(R.id.llOptionMultiple);
        llOptionSingle = findViewById(R.id.llOptionSingle);
        tvBtnAffix = findViewById(R.id.tvBtnAffix);
        tvBtnCopyTo = findViewById(R.id.tvBtnCopyTo);
        tvBtnMoveTo = findViewById(R.id.tvBtnMoveTo);
        tvBtnPalette = findViewById(R.id.tvBtnPalette);
        tvBtnSetAsPreview = findViewById(R.id.tvBtnSetAsPreview);
        tvBtnRename = findViewById(R.id.tvBtnRename);

        // The label follows myApp.isHidden only when views are bound; nothing in this class
        // updates it afterwards.
        tvBtnHide.setText(myApp.isHidden() ? "Unhide" : "Hide");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After the passcode screen returns, app lock is switched on and announced only if a
            // passcode now exists; otherwise nothing changes.
            case 111:
                Log.e("Password set ", " : " + myApp.lockManager.getAppLock().isPasscodeSet());
                if (myApp.lockManager.getAppLock().isPasscodeSet()) {
                    myApp.setAppLock(1);
                    Toast.makeText(getApplicationContext(), "AppLock enabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_UPDATE_SETTINGS:
                // After settings: re-theme, rebuild the menu, set the media grid's columns to the
                // portrait count and redraw the timeline adapter.
                updateTheme();
                invalidateOptionsMenu();
                if (fragment instanceof MediaFragment) {
                    if (((MediaFragment) fragment).rvMedia != null) {
                        // A failed cast or a null adapter is caught and only printed, so the
                        // screen stays open with its old layout.
                        try {
                            ((GridLayoutManager) ((MediaFragment) fragment).rvMedia.getLayoutManager()).setSpanCount(myApp.getPortraitMediaCount());
                            ((MediaFragment) fragment).timeLineAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                // Request codes not handled above are passed to super.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
