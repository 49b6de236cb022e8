/*
 * Hosts the gallery's main screen: a navigation drawer whose entries and header rows swap the
 * fragment shown in the container, plus a toolbar, a search bar and option panels that act on that
 * fragment. The field fragment always holds the fragment last passed to setupFragment, and every
 * listener checks its type before forwarding a click, sort change or search text to it. The static
 * hideFolder string carries state across the PIN screen: onStart reads it, picks normal or hidden
 * album mode, and resets it to "No". Photo, video and album totals in the drawer header are
 * recounted on create and on each drawer open.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.common.BaseActivity;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.fragments.AlbumsFragment;
import com.telvebex.galleryvideophotomaker.fragments.LocationsFragment;
import com.telvebex.galleryvideophotomaker.fragments.MediaFragment;
import com.telvebex.galleryvideophotomaker.fragments.TimelineFragment;
import com.telvebex.galleryvideophotomaker.fragments.TimelineNewFragment;
import com.telvebex.galleryvideophotomaker.loadintertialads;
import com.telvebex.galleryvideophotomaker.model.Modelother;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Static, so other activities can read or reset it; here it is only cleared when the
     * REQUEST_APP_LOCK result arrives.
     */
    public static boolean isUnlock = false;
    /**
     * Three-state flag read by onStart: "Yes" shows albums in normal mode, "Done" shows albums in
     * hidden mode, and anything else leaves the screen as it is.
     */
    public static String hideFolder = "No";
    private static final int REQUEST_THEME_UPDATE = 989;
    private static final int REQUEST_APP_LOCK = 777;
    /**
     * Fragment currently in flContainer; replaced before each setupFragment call, and the target
     * of every type check in the listeners and in onBackPressed.
     */
    private Fragment fragment;
    public Toolbar toolbar;
    private DrawerLayout drawer;
    public SearchView searchViewTop;
    public LinearLayout llSearchView;
    private TextView tvBtnCancel;
    public RelativeLayout rlOptions;
    public RelativeLayout cvOptions;
    private RadioGroup rgSortAlbum, rgTimeline;
    private CheckBox cbOrder;
    public TextView tvBtnSelectAll;
    private TextView tvBtnInstallShortcut,
            tvBtnSettings;
    public TextView tvBtnPinToTop;
    public  RelativeLayout cvTimelineOptions;
    public RelativeLayout cvExtraOptions;
    public TextView tvBtnHide;
    public LinearLayout llOptionEdit;
    private LinearLayout llalbum,llphoto,llvideo;
    private TextView txtalbums,txtphoto,txtvideo;
    /**
     * Drawer entries in display order; rebuilt by setnavigationlist and shared with MyListAdapter.
     */
    ArrayList<Modelother> Alnav=new ArrayList<>();

    /**
     * Bound by ButterKnife.bind in onCreate, which must run before initViews because initViews
     * fills this list through setnavigationlist.
     */
    @BindView(R.id.lst_menu_items)
    ListView lst_menu_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must come before initViews, otherwise lst_menu_items is still null when
        // setnavigationlist sets its adapter.
        ButterKnife.bind(this);
        View decorView = getWindow().getDecorView();
        // OR-ing keeps any flags already set on the decor view and only adds dark status-bar
        // icons.
        int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        // Order matters: views are found first, setUpToolbar makes the toolbar the support action
        // bar so getSupportActionBar works below, and setListeners needs the views from initViews.
        initViews();
        setUpToolbar();
        updateViews();
        setListeners();
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(HomeActivity.this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                try {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The toggle draws no hamburger of its own; the tinted drawable set further down is used
        // instead, and the navigation click listener set after it opens the drawer and refreshes
        // the header counts.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        myApp.setHidden(false);
        // Timeline is the first screen; myApp.setHidden(false) on the line above makes sure it
        // starts out of hidden mode.
        fragment = new TimelineFragment();
        setupFragment();
        toolbar.setNavigationOnClickListener(v -> {
            drawer.openDrawer(Gravity.LEFT);
            settotal();
        });

        // Tints the action bar, status bar, title and the back, drawer and overflow icons with the
        // current theme colors; updateTheme repeats the same steps after settings change.
        int primaryColor = myApp.getThemeColor().getPrimaryColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        setStatusBarColor(primaryColor);
        toolbar.setTitleTextColor(myApp.getThemeColor().getTextColor());

        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_back_white);
        drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_action_drawer_menu_black);
        drawable1.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_action_more);
        drawable2.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setOverflowIcon(drawable2);
        invalidateOptionsMenu();


        // Loaded before settotal, because findAnyAlbums passes this list to CPHelper.getAlbums.
        excuded=  db().getExcludedFolders(this);

        settotal();

    }
    /**
     * Reapplies theme colors after the settings screen returns, then detaches and re-attaches the
     * current fragment so its view is rebuilt with the new colors; an exception from that
     * transaction is only logged.
     */
    public void updateTheme() {
        int primaryColor = myApp.getThemeColor().getPrimaryColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        setStatusBarColor(primaryColor);
        toolbar.setTitleTextColor(myApp.getThemeColor().getTextColor());

        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_back_white);
        drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_action_drawer_menu_black);
        drawable1.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_action_more);
        drawable2.setColorFilter(myApp.getThemeColor().getTextColor(),  PorterDuff.Mode.SRC_ATOP);
        toolbar.setOverflowIcon(drawable2);
        invalidateOptionsMenu();
        try {
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have an effect, so it
     * is added unless both the requested color and the navigation bar are black, in which case it
     * is cleared. Below Lollipop nothing changes.
     */
    public void setStatusBarColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if(color== Color.BLACK&&window.getNavigationBarColor()==Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }else{
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }

    }

    /**
     * Runs on every return to this screen, including after the PIN screen opened from Hidden
     * Folders.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.e("Is refresh ", " : " + hideFolder);
        if (hideFolder.equalsIgnoreCase("Yes")) {
            toolbar.setTitle(getString(R.string.app_name));
            myApp.setHidden(false);
            // Reset to "No" so the switch to albums happens only once per flag change.
            hideFolder = "No";
            fragment = new AlbumsFragment();
            setupFragment();
        }else if(hideFolder.equalsIgnoreCase("Done")){
            toolbar.setTitle("Hidden");
            myApp.setHidden(true);
            hideFolder = "No";
            fragment = new AlbumsFragment();
            setupFragment();
        }
        // Keeps the hide button label in step with hidden mode each time the activity becomes
        // visible.
        tvBtnHide.setText(myApp.isHidden() ? "Unhide" : "Hide");
    }

    /**
     * commitAllowingStateLoss lets this run from ad callbacks and onStart even after the state is
     * saved; a null fragment is ignored.
     */
    private void setupFragment() {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();

        }

    }

    @Override
    protected void updateViews() {

    }


    /**
     * Uses the toolbar as the support action bar with default black styling; the theme tinting in
     * onCreate overrides these colors afterwards.
     */
    private void setUpToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer_menu_black);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_more));
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.black_1000));

        // On KitKat and older, every layout pass pads the toolbar top by the top of the visible
        // window frame; for example r.top of 50 px gives a 50 px top padding, so the toolbar sits
        // below the status bar.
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

    /**
     * Each press undoes one layer: an open drawer, then a selection, an active search or an open
     * option panel of the current fragment, and only when none is left does it ask whether to
     * exit.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragment instanceof AlbumsFragment) {
            // Album branch order: clear a selection first, then leave search mode and restore the
            // drawer icon, then close any open panel.
            if (((AlbumsFragment) fragment).selectedCount != 0) {
                ((AlbumsFragment) fragment).clearSelected();
            } else if (((AlbumsFragment) fragment).isSearch) {
                ((AlbumsFragment) fragment).isSearch = false;
                searchViewTop.setQuery("", false);
                searchViewTop.setVisibility(View.GONE);
                llSearchView.setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_action_drawer_menu_black);
                drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                invalidateOptionsMenu();
            } else if (cvOptions.getVisibility() == View.VISIBLE || cvExtraOptions.getVisibility() == View.VISIBLE || cvTimelineOptions.getVisibility() == View.VISIBLE) {
                rlOptions.setVisibility(View.GONE);
                cvOptions.setVisibility(View.GONE);
                cvTimelineOptions.setVisibility(View.GONE);
                cvExtraOptions.setVisibility(View.GONE);
            } else {
                showExitConfirmationDialog() ;

            }
        } else if (fragment instanceof TimelineFragment) {
            // Timeline branch: ending selection mode also puts "Timeline" back as the title.
            if (((TimelineFragment) fragment).isSelecting()) {
                ((TimelineFragment) fragment).clearSelected();
                ((TimelineFragment) fragment).updateTitleOnSelection("Timeline");
            } else if (cvTimelineOptions.getVisibility() == View.VISIBLE) {
                rlOptions.setVisibility(View.GONE);
                cvTimelineOptions.setVisibility(View.GONE);
            } else {
                showExitConfirmationDialog() ;
            }
        } else if (cvOptions.getVisibility() == View.VISIBLE || cvExtraOptions.getVisibility() == View.VISIBLE || cvTimelineOptions.getVisibility() == View.VISIBLE) {
            rlOptions.setVisibility(View.GONE);
            cvOptions.setVisibility(View.GONE);
            cvTimelineOptions.setVisibility(View.GONE);
            cvExtraOptions.setVisibility(View.GONE);
        } else {
            showExitConfirmationDialog() ;
        }
    }
    /**
     * Custom confirmation dialog; the window background is made transparent so only the inflated
     * layout shows. Yes clears myApp.iscall before finishing the activity.
     */
    private void showExitConfirmationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_confirmation, null);
        alertDialog.setView(view);

        AlertDialog alertDialog1 = alertDialog.create();
        TextView msg;
        Button btnNo, btnYes;
        btnNo = view.findViewById(R.id.btnNo);
        btnYes = view.findViewById(R.id.btnYes);
        msg = view.findViewById(R.id.tvTitle);

        btnNo.setText("No");
        btnYes.setText("Yes");
        msg.setText("Are you sure, you want to exit?");
        btnNo.setOnClickListener(v -> alertDialog1.dismiss());
        btnYes.setOnClickListener(v -> {
            alertDialog1.dismiss();
            myApp.iscall=false;
            finish();
        });
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog1.show();
    }


    @Override
    protected void setListeners() {

        // Only the albums adapter is filtered as the text changes; returning false from both
        // callbacks leaves the SearchView's default handling in place.
        searchViewTop.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (fragment instanceof AlbumsFragment) {
                    ((AlbumsFragment) fragment).albumsAdapter.getFilter().filter(newText);
                }

                return false;
            }
        });

        // Clicks on rlOptions itself are handled by AlbumsFragment, or close the timeline panel
        // for Timeline and Media fragments.
        rlOptions.setOnClickListener(v -> {
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onOptionParentClick();
            } else if (fragment instanceof TimelineFragment) {
                if (cvTimelineOptions.getVisibility() == View.VISIBLE) {
                    cvTimelineOptions.setVisibility(View.GONE);
                    rlOptions.setVisibility(View.GONE);
                }
            }else if (fragment instanceof MediaFragment) {
                if (cvTimelineOptions.getVisibility() == View.VISIBLE) {
                    cvTimelineOptions.setVisibility(View.GONE);
                    rlOptions.setVisibility(View.GONE);
                }
            }
        });

        rgSortAlbum.setOnCheckedChangeListener((group, checkedId) -> {
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onSortAlbumClick(rgSortAlbum.getCheckedRadioButtonId());
            }
        });



        // The same radio group serves two fragments: Timeline takes it as a sort choice, Media as
        // a timeline grouping choice; the checked button id is passed in both cases.
        rgTimeline.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(fragment instanceof TimelineFragment){
                    ((TimelineFragment) fragment).onSortAlbumClick(rgTimeline.getCheckedRadioButtonId());
                }else if(fragment instanceof MediaFragment){
                    ((MediaFragment) fragment).onTimeLineItemClicked(rgTimeline.getCheckedRadioButtonId());
                }
            }
        });


        cbOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onSortOrderClick(isChecked);
            }
        });

        // Each option button closes the overlay first and acts only when albums are shown.
        tvBtnSelectAll.setOnClickListener(v -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onClickSelectAll();
            }
        });

        tvBtnInstallShortcut.setOnClickListener(v -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onClickInstallShortcut();
            }
        });
        tvBtnHide.setOnClickListener(v -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onClickHide();
            }
        });
        tvBtnPinToTop.setOnClickListener(v -> {
            rlOptions.setVisibility(View.GONE);
            if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).onClickPinToTop();
            }
        });
        // Started for REQUEST_THEME_UPDATE so onActivityResult reapplies the theme when settings
        // returns.
        tvBtnSettings.setOnClickListener(v -> {
            rlOptions.setVisibility(View.GONE);
            startActivityForResult(new Intent(activity, TransferActivity.class)
                    .putExtra("type", "settings"), REQUEST_THEME_UPDATE);

        });
        // Leaves search mode: hides the bar, clears the query and restores the tinted drawer icon;
        // the options menu is rebuilt only for albums, the fragment that uses the isSearch flag.
        tvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewTop.setVisibility(View.GONE);
                searchViewTop.setQuery("", false);
                llSearchView.setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_action_drawer_menu_black);
                drawable.setColorFilter(myApp.getThemeColor().getTextColor(), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                if(fragment instanceof AlbumsFragment) {
                    ((AlbumsFragment) HomeActivity.this.fragment).isSearch = false;
                    invalidateOptionsMenu();
                }
            }
        });


    }

    @Override
    protected void initViews() {

        drawer = findViewById(R.id.drawer_layout);
        // Fills the drawer list; it needs lst_menu_items, which ButterKnife binds before initViews
        // is called.
        setnavigationlist();
        txtalbums=findViewById(R.id.txtalbum);
        txtphoto=findViewById(R.id.txtphoto);
        txtvideo=findViewById(R.id.txtvideo);
        llalbum=findViewById(R.id.Llalbum);
        llphoto=findViewById(R.id.Llphoto);
        llvideo=findViewById(R.id.Llvideo);

        // Header album row: leaves hidden mode and shows the album list titled "Gallery".
        llalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                myApp.setHidden(false);
                fragment = new AlbumsFragment();
                getSupportActionBar().setTitle("Gallery");
                setupFragment();
            }
        });
        // Photo and video rows both use TimelineFragment and differ only in the "isimage"
        // argument: false for videos, true for photos.
        llvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                fragment = new TimelineFragment();
                Bundle bb=new Bundle();
                bb.putBoolean("isimage",false);
                fragment.setArguments(bb);
                setupFragment();
            }
        });

        llphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                fragment = new TimelineFragment();
                Bundle bb=new Bundle();
                bb.putBoolean("isimage",true);
                fragment.setArguments(bb);
                setupFragment();
            }
        });

        tvBtnCancel = findViewById(R.id.tvBtnCancel);
        searchViewTop = findViewById(R.id.searchViewTop);
        llSearchView = findViewById(R.id.llSearchView);

        searchViewTop.setVisibility(View.GONE);
        llSearchView.setVisibility(View.GONE);
        // search_src_text is the id of the support SearchView's inner text field; its text and
        // hint are forced to black.
        AutoCompleteTextView searchTextView = searchViewTop.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.black_1000));
        searchTextView.setTextColor(getResources().getColor(R.color.black_1000));

        rlOptions = findViewById(R.id.rlOptions);
        rgSortAlbum = findViewById(R.id.rgSortAlbum);
        rgTimeline = findViewById(R.id.rgTimeline);
        cbOrder = findViewById(R.id.cbOrder);
        cvOptions = findViewById(R.id.cvOptions);
        cvExtraOptions =  findViewById(R.id.cvExtraOptions);
        cvTimelineOptions =  findViewById(R.id.cvTimelineOptions);
        tvBtnSelectAll = findViewById(R.id.tvBtnSelectAll);
        tvBtnInstallShortcut = findViewById(R.id.tvBtnInstallShortcut);
        tvBtnHide = findViewById(R.id.tvBtnHide);
        tvBtnPinToTop = findViewById(R.id.tvBtnPinToTop);
        tvBtnSettings = findViewById(R.id.tvBtnSettings);
        llOptionEdit = findViewById(R.id.llOptionEdit);

        // Set once here and again in onStart whenever hidden mode may have changed.
        tvBtnHide.setText(myApp.isHidden() ? "Unhide" : "Hide");

    }
    /**
     * Maps a drawer entry name to an action; the strings must match the names in setnavigationlist
     * exactly, or a click does nothing but close the drawer. Local Folders, All Media, Locations
     * and Hidden Folders swap the fragment only inside the interstitial helper's callback, while
     * the others act at once.
     */
    private void displaySelectedFragment(String itemTitle) {

        if (itemTitle.equals("Local Folders")) {
            // Albums in normal mode, titled "Gallery", once the full-screen ad callback runs.
            loadintertialads.getInstance().showfullscreenads(this, new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    myApp.setHidden(false);
                    fragment = new AlbumsFragment();
                    getSupportActionBar().setTitle("Gallery");
                    setupFragment();
                }
            });


        }  else if (itemTitle.equals("All Media")) {

            loadintertialads.getInstance().showfullscreenads(this, new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {
                    myApp.setHidden(false);
                    // MediaFragment over all media: type "media" and isAlbum false.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAlbum", false);
                    bundle.putString("type", "media");
                    fragment = new MediaFragment();
                    fragment.setArguments(bundle);

                    setupFragment();

                }
            });

        } else if (itemTitle.equals("Timeline")) {

            fragment = new TimelineFragment();
            setupFragment();


        } else if (itemTitle.equals("Locations")) {

            loadintertialads.getInstance().showfullscreenads(this, new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {

                    fragment = new LocationsFragment();
                    setupFragment();
                }
            });

        } else if (itemTitle.equals("Hidden Folders")) {


            loadintertialads.getInstance().showfullscreenads(this, new loadintertialads.MyCallbackreturn() {
                @Override
                public void callbackCallreturn() {

                    // With app lock on, nothing is swapped here. hideFolder is set to "Yes" before
                    // the PIN screen (type 4) opens; onStart turns hidden mode on once it reads
                    // "Done", so backing out of the PIN screen leaves it off.
                    if (myApp.getAppLock() == 1) {
                        hideFolder="Yes";
                        // Started without a result code, so any return is handled only through
                        // hideFolder in onStart.
                        Intent in = new Intent(activity, CustomPinActivity.class).putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                        startActivity(in);
                    } else {
                        // Without app lock, hidden albums are shown directly under the title
                        // "Hidden".
                        getSupportActionBar().setTitle("Hidden");
                        myApp.setHidden(true);
                        fragment = new AlbumsFragment();
                        setupFragment();
                    }
                }
            });

        } else if (itemTitle.equals("Settings")) {
            // Same request code as the options-panel settings button, so either path triggers
            // updateTheme.
            startActivityForResult(new Intent(activity, TransferActivity.class)
                    .putExtra("type", "settings"), REQUEST_THEME_UPDATE);

        } else if (itemTitle.equals("App Lock")) {
            startActivity(new Intent(activity, TransferActivity.class).putExtra("type", "appLock"));
        } else if (itemTitle.equals("Rate App")) {
            // Opens the store page for this package through ACTION_VIEW; the URL is built from
            // getPackageName.
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (itemTitle.equals("New Timeline")) {

            fragment = new TimelineNewFragment();
            setupFragment();


        }
        else if (itemTitle.equals("Favourites")) {

            // Same MediaFragment as All Media but with type "favorite" and no isAlbum argument.
            fragment = new MediaFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "favorite");
            fragment.setArguments(bundle);
            setupFragment();

        }

        // Runs right away for every entry, so the drawer closes before any ad callback swaps the
        // fragment.
        drawer.closeDrawer(GravityCompat.START);
    }



    /**
     * Photo and video totals are queried synchronously on the calling thread; the album total is
     * filled in later by findAnyAlbums, and its return value is not used.
     */
    void settotal(){
        txtphoto.setText(String.valueOf(findAnyPictures()));
        txtvideo.setText(String.valueOf(findAnyVideos()));
        findAnyAlbums();

    }
    /**
     * Counts rows in the external video collection; only one column is requested because only the
     * row count is needed. Returns 0 when no cursor comes back or the query throws.
     */
    public int findAnyVideos() {
        try {
            final Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final String[] columns = {android.provider.MediaStore.Images.Media.DATA};
            final Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
            final int count;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }
    /**
     * Counts rows in the external image collection, ordered by _ID. Returns 0 when the query fails
     * or yields no cursor.
     */
    public int findAnyPictures() {
        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media._ID;
            final Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
            final int count;
            if (imagecursor != null) {
                count = imagecursor.getCount();
            } else {

                count = 0;
            }
            imagecursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Shared by each findAnyAlbums call. It belongs to the singleton helper, which other loads use
     * at the same time, so it is not closed here.
     */
    SQLiteDatabase db1 = null;
    // Counts albums asynchronously; the album label is updated when loading completes
    public int findAnyAlbums() {

        // A new list is made per call, so repeated drawer openings each set the label from their
        // own results.
        List<Album> albums = new ArrayList<>();
        try {
            // getSettings runs inside map on the io scheduler, so each album's settings are read
            // off the main thread with this handle.
            db1 = HandlingAlbums.getInstance(this).getReadableDatabase();
            // The stream is built from the hidden flag, the excuded list and the current sort mode
            // and order, so the count follows the same filters as the album screen; an error is
            // only printed and leaves the label unchanged.
            CPHelper
                    .getAlbums(this, myApp.isHidden(), excuded, AlbumsHelper.getSortingMode(),
                            AlbumsHelper.getSortingOrder())
                    .subscribeOn(Schedulers.io())
                    .map(album -> album
                            .withSettings(HandlingAlbums.getInstance(this).getSettings(db1, album.getPath())))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            album -> albums.add(album),
                            throwable -> throwable.printStackTrace(),
                            () -> {
                                // The label is set once, with the final total.
                                txtalbums.setText(String.valueOf(albums.size()));

                            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return  albums.size();

    }
    /**
     * Filled in onCreate from HandlingAlbums.getExcludedFolders and passed unchanged to each album
     * query.
     */
    ArrayList<String> excuded=new ArrayList<>();

    /**
     * Shortcut to the HandlingAlbums singleton for this context.
     */
    private HandlingAlbums db() {
        return HandlingAlbums.getInstance(this);
    }
    /**
     * Clears Alnav first so calling this again does not duplicate entries; the add order is the
     * drawer order, and each of the ten names has a matching branch in displaySelectedFragment.
     */
    void setnavigationlist()
    {
        Alnav.clear();

        Modelother M1=new Modelother();
        M1.setName("Timeline");
        M1.setImg(R.drawable.nav_timeline);
        Alnav.add(M1);

        M1=new Modelother();
        M1.setName("New Timeline");
        M1.setImg(R.drawable.nav_timeline);
        Alnav.add(M1);

         M1=new Modelother();
        M1.setName("Local Folders");
        M1.setImg(R.drawable.nav_local_folder);
        Alnav.add(M1);

         M1=new Modelother();
        M1.setName("All Media");
        M1.setImg(R.drawable.nav_all_media);
        Alnav.add(M1);

        M1=new Modelother();
        M1.setName("Locations");
        M1.setImg(R.drawable.place);
        Alnav.add(M1);

        M1=new Modelother();
        M1.setName("Favourites");
        M1.setImg(R.drawable.like);
        Alnav.add(M1);



        M1=new Modelother();
        M1.setName("App Lock");
        M1.setImg(R.drawable.nav_app_lock);
        Alnav.add(M1);

        M1=new Modelother();
        M1.setName("Hidden Folders");
        M1.setImg(R.drawable.nav_hidden_folders);
        Alnav.add(M1);

        M1=new Modelother();
        M1.setName("Settings");
        M1.setImg(R.drawable.nav_settings);
        Alnav.add(M1);

        M1=new Modelother();
        M1.setName("Rate App");
        M1.setImg(R.drawable.nav_app_rate);
        Alnav.add(M1);


        MyListAdapter list_adapter = new MyListAdapter(this,Alnav);
        lst_menu_items.setAdapter(list_adapter);


    }
    /**
     * Drawer row adapter over the Alnav list; each row shows an entry's name and icon.
     */
    public class MyListAdapter extends ArrayAdapter<Modelother> {

        private final Activity context;
        private final ArrayList<Modelother> Alother;

        public MyListAdapter(Activity context, ArrayList<Modelother> Alother) {
            super(context, R.layout.listitemnavigation, Alother);
            this.context = context;
            this.Alother = Alother;

        }
        /**
         * A fresh row is inflated for every position without reusing the passed view; a click on
         * the row container dispatches the entry name to displaySelectedFragment.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.listitemnavigation, null, true);



            TextView t1 = rowView.findViewById(R.id.title);
            LinearLayout llmenu=rowView.findViewById(R.id.llmenu);
            ImageView imgview = rowView.findViewById(R.id.img);
            t1.setText(Alother.get(position).getName());
            imgview.setImageResource(Alother.get(position).getImg());

            llmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displaySelectedFragment(Alother.get(position).getName());
                }
            });
            return rowView;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 123 is the passcode-creation result: app lock is turned on only when a
        // passcode is really set, and albums are told so they can hide what app lock covers.
        switch (requestCode) {
            // passcode created
            case 123:
                Log.e("Password set ", " : " + myApp.lockManager.getAppLock().isPasscodeSet());
                if (myApp.lockManager.getAppLock().isPasscodeSet()) {
                    myApp.setAppLock(1);
                    Toast.makeText(activity, "AppLock enabled", Toast.LENGTH_SHORT).show();
                    if (fragment instanceof AlbumsFragment)
                        ((AlbumsFragment) fragment).hideOnAppLockEnabled();
                }
                break;
            // The theme is reapplied whatever result code settings returns.
            case REQUEST_THEME_UPDATE:

                updateTheme();
                break;

            // On anything but RESULT_OK, the splash screen is started in a new task and this
            // screen finishes.
            case REQUEST_APP_LOCK:

                isUnlock = false;
                if (resultCode != RESULT_OK) {
                    startActivity(new Intent(activity, SplashActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
