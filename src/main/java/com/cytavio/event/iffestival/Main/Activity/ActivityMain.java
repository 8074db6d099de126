/*
 * Builds the event app's main screen from menu records cached in a local Realm database: each
 * record becomes a fragment with a Bundle of arguments, the first four become bottom tabs and the
 * rest form a sub-menu list handed out through a getter. A tab click calls setMenuIcon to recolor
 * the bar and then changeModuleFragment to swap the fragment in the page container. The two share
 * pastClickMenuNum so a repeated click on the current tab does nothing. onCreate also loads the
 * action bar logo, may open seat or profile setup first, and opens http/https targets carried in a
 * "connecturl" deep link, as onNewIntent does for later intents. Activity results and permission
 * answers are passed on to whichever fragment is visible.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Model.ModuleInfo;
import com.cytavio.event.iffestival.Module.Activity.ActivityProfileEditor;
import com.cytavio.event.iffestival.Module.Activity.ActivitySetSeat;
import com.cytavio.event.iffestival.Module.Activity.ActivityUploadTimeline;
import com.cytavio.event.iffestival.Module.Fragment.FragmentCodeName;
import com.cytavio.event.iffestival.Module.Fragment.FragmentEmpty;
import com.cytavio.event.iffestival.Module.Fragment.FragmentGMap;
import com.cytavio.event.iffestival.Module.Fragment.FragmentGallery;
import com.cytavio.event.iffestival.Module.Fragment.FragmentImage;
import com.cytavio.event.iffestival.Module.Fragment.FragmentInfoList;
import com.cytavio.event.iffestival.Module.Fragment.FragmentLuckyDraw;
import com.cytavio.event.iffestival.Module.Fragment.FragmentMenu;
import com.cytavio.event.iffestival.Module.Fragment.FragmentMessage;
import com.cytavio.event.iffestival.Module.Fragment.FragmentNotice;
import com.cytavio.event.iffestival.Module.Fragment.FragmentParticipant;
import com.cytavio.event.iffestival.Module.Fragment.FragmentPhoto;
import com.cytavio.event.iffestival.Module.Fragment.FragmentProfileEditor;
import com.cytavio.event.iffestival.Module.Fragment.FragmentQR;
import com.cytavio.event.iffestival.Module.Fragment.FragmentRanking;
import com.cytavio.event.iffestival.Module.Fragment.FragmentSchedule;
import com.cytavio.event.iffestival.Module.Fragment.FragmentStamp;
import com.cytavio.event.iffestival.Module.Fragment.FragmentText;
import com.cytavio.event.iffestival.Module.Fragment.FragmentTimeline;
import com.cytavio.event.iffestival.Module.Fragment.FragmentURL;
import com.cytavio.event.iffestival.Module.Fragment.FragmentVODMain;
import com.cytavio.event.iffestival.Module.Fragment.FragmentWebBoard;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DSMenuInfo;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.BackButtonPressCloser;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Outside classes can only reach the public methods: showActionBar, showTimelineWriteBtn,
 * setTimelineNum, getSubMenuFragmentList, getFragmentProfileEditor, getVisibleFragment and
 * hideKeyboard. Everything else is wired up inside onCreate.
 */
public class ActivityMain extends ActivityBase {
    /**
     * Opened in onCreate through the default configuration and closed in onDestroy. Both the menu
     * query and the logo query read from this one instance.
     */
    private Realm mRealm;

    /**
     * Modules for records at positions 0 to 3, in order, so index i here is tab i in setMenuIcon
     * and changeModuleFragment. It stays null when no menu records are cached.
     */
    private ArrayList<ModuleInfo> mainMenuFragmentList;
    /**
     * Modules for records at position 4 and beyond. They are never shown as tabs, only returned by
     * getSubMenuFragmentList.
     */
    private ArrayList<ModuleInfo> subMenuFragmentList;
    /**
     * Holds the five tab views menuIconView0 to menuIconView4. The last one opens FragmentMenu
     * instead of a module and has no matching entry in mainMenuFragmentList.
     */
    private ArrayList<View> mainMenuIconViewList;
    /**
     * Holds the tab index last passed to changeModuleFragment, or -1 for none. With -1 the next
     * call always replaces the fragment.
     */
    private int pastClickMenuNum = -1;
    private View actionBar;
    private BackButtonPressCloser backButtonPressCloser;

    private ImageView timelineWriteIconImgView;
    /**
     * Used as the request code when the write button starts the upload screen. It stays -1 until
     * setTimelineNum is called.
     */
    private int timelineNum = -1;
    /**
     * Keeps the most recent editor created by getFragmentProfileEditor.
     */
    private FragmentProfileEditor fragmentProfileEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Records the screen kind in the activity_type field inherited from ActivityBase.
        activity_type = ACTIVITY_MAIN;

        // Realm has to be initialised with a context before the default configuration is set and
        // before getDefaultInstance is called below.
        Realm.init(this);

        // deleteRealmIfMigrationNeeded means a schema change wipes the local "cytavioEvent" file
        // instead of migrating it, so the cached menu and strings have to be fetched again.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("cytavioEvent")
                .schemaVersion(2)
                .deleteRealmIfMigrationNeeded()
                .build());

        // This instance stays open for the activity's whole life; onDestroy closes it.
        mRealm = Realm.getDefaultInstance();

        // Loads every cached menu record in findAll order. A record's position i decides whether
        // it becomes tab i (i < 4) or a sub-menu entry, and it is also passed on as "menuNum".
        ArrayList<DSMenuInfo> result = new ArrayList<>(mRealm.where(DSMenuInfo.class).findAll());

        actionBar = findViewById(R.id.mainActionBarView);

        timelineWriteIconImgView = findViewById(R.id.timelineWriteIconImgView);

        // With no cached records, the module lists, tab views and tab listeners are all left
        // unset. Only the back-button closer, the seat/profile check and deep-link handling below
        // still run.
        if (result.size() > 0) {
            //create MenuInfo, MenuFragment
            mainMenuFragmentList = new ArrayList<>();
            subMenuFragmentList = new ArrayList<>();

            for (int i = 0; i < result.size(); i++) {
                // The record's value is the visible title, and its name is both the fragment name
                // and the starting icon key. The icon URL falls back to an empty string so
                // ModuleInfo never receives null.
                String title = result.get(i).getValue();
                String iconName = result.get(i).getName();
                String fragmentName = result.get(i).getName();
                String imageUrl = result.get(i).getIcon();
                if (imageUrl == null) {
                    imageUrl = "";
                }
                // For underscored names, the text before the first underscore becomes the key. For
                // example, "list_a" gives iconName "list", while a name with no underscore is used
                // whole.
                if (fragmentName.contains("_")) {
                    iconName = fragmentName.split("_")[0];
                }

                Fragment fragment;
                Bundle bundle = new Bundle();

                // The lowercased key picks the fragment class. Any unknown key gets FragmentEmpty,
                // so every record still yields a module.
                switch (iconName.toLowerCase()) {
                    case "gallery":
                        fragment = new FragmentGallery();
                        break;
                    case "timeline":
                        fragment = new FragmentTimeline();
                        break;
                    case "photo":
                        fragment = new FragmentPhoto();
                        break;
                    case "message":
                        fragment = new FragmentMessage();
                        break;
                    case "schedule":
                        fragment = new FragmentSchedule();
                        break;
                    case "participant":
                        fragment = new FragmentParticipant();
                        break;
                    case "vod":
                        fragment = new FragmentVODMain();
                        break;
                    case "ranking":
                        fragment = new FragmentRanking();
                        break;
                    case "image":
                        fragment = new FragmentImage();
                        // An image module receives its picture address under "imgUrl".
                        bundle.putString("imgUrl", result.get(i).getImageUrl());
                        break;
                    case "notice":
                        fragment = new FragmentNotice();
                        break;
                    case "qr":
                        fragment = new FragmentQR();
                        break;
                    case "gmap":
                        fragment = new FragmentGMap();
                        break;
                    case "luckydraw":
                        fragment = new FragmentLuckyDraw();
                        break;
                    case "text":
                        fragment = new FragmentText();
                        break;
                    case "list":
                        fragment = new FragmentInfoList();
                        // The list type is set only when the name splits into exactly two parts.
                        // "list_a" sets type "a", but "list_a_b" has three parts and leaves the
                        // type unset.
                        if (fragmentName.contains("_") && fragmentName.split("_").length == 2) {
                            ((FragmentInfoList) fragment).setType(fragmentName.split("_")[1]);
                        }
                        // A list module also receives the record's evaluation flag under
                        // "isEvaluation".
                        bundle.putBoolean("isEvaluation", result.get(i).isEvaluation());
                        break;
                    case "web":
                        // Both branches create a FragmentURL with "webUrl". Only web-type records
                        // also get "otherBrowser" true, and changeModuleFragment reads that flag
                        // to open the address in an outside app instead of showing the fragment.
                        if (result.get(i).isWebType()) {
                            fragment = new FragmentURL();
                            bundle.putString("webUrl", result.get(i).getWebUrl());
                            bundle.putBoolean("otherBrowser", true);
                        } else {
                            fragment = new FragmentURL();
                            bundle.putString("webUrl", result.get(i).getWebUrl());
                        }

                        break;
                    case "webboard":
                        // Webboard, stamp and codename modules each take the record's web address
                        // under "webUrl", the same key FragmentURL uses.
                        fragment = new FragmentWebBoard();
                        bundle.putString("webUrl", result.get(i).getWebUrl());
                        break;

                    case "stamp":
                        fragment = new FragmentStamp();
                        bundle.putString("webUrl", result.get(i).getWebUrl());
                        break;
                    case "codename":
                        fragment = new FragmentCodeName();
                        bundle.putString("webUrl", result.get(i).getWebUrl());
                        break;
                    default:
                        fragment = new FragmentEmpty();
                        break;
                }
                // These two arguments are added after the switch so every fragment, FragmentEmpty
                // included, carries its position as a string and its full record name.
                bundle.putString("menuNum", String.valueOf(i));
                bundle.putString("dStringField", fragmentName);
                fragment.setArguments(bundle);

                // Routes by position: indexes 0 to 3 go to the tab list and everything from 4 on
                // goes to the sub-menu list.
                if (i < 4)
                    mainMenuFragmentList.add(new ModuleInfo(title, fragmentName, iconName, imageUrl, fragment));
                else if (i >= 4) {
                    subMenuFragmentList.add(new ModuleInfo(title, fragmentName, iconName, imageUrl, fragment));
                }

            }

            // action bar logo and timeline write button
            RealmQuery<DStringInfo> query = mRealm.where(DStringInfo.class);
            // Finds the logo as the DStringInfo whose field is "resource" and whose name is
            // "icon". Only the first match's value is used as the image address.
            ArrayList<DStringInfo> logoImageArray = new ArrayList<>(query.equalTo("field", "resource").equalTo("name", "icon").findAll());
            if (logoImageArray.size() > 0) {
                String logoUrl = logoImageArray.get(0).getValue();

                ImageView actionBarLogoIconImgView = findViewById(R.id.actionBarLogoIconImgView);
                RequestOptions options = new RequestOptions();
                // symbol_logo is shown if the load fails. Skipping the memory cache means a new
                // logo at the same address is fetched again rather than served from memory.
                options.error(R.drawable.symbol_logo);
                options.skipMemoryCache(true);
                GlideApp.with(this).setDefaultRequestOptions(options).load(logoUrl).into(actionBarLogoIconImgView);
            }
            // The write button is tinted with the theme's active tab color. It is shown or hidden
            // later through showTimelineWriteBtn.
            timelineWriteIconImgView.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(ActivityMain.this, R.drawable.timeline_write_icon));
            timelineWriteIconImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // timelineNum is the request code. While it is still -1 the launch returns no
                    // result, because Android only reports results for request codes of zero or
                    // more.
                    startActivityForResult(new Intent(ActivityMain.this, ActivityUploadTimeline.class), timelineNum);
                }
            });

            //set menu button for each fragment
            mainMenuIconViewList = new ArrayList<>();
            View view1 = findViewById(R.id.menuIconView0);
            View view2 = findViewById(R.id.menuIconView1);
            View view3 = findViewById(R.id.menuIconView2);
            View view4 = findViewById(R.id.menuIconView3);
            View view5 = findViewById(R.id.menuIconView4);
            // Only tab 0 and the menu tab start enabled. Tabs 1 to 3 stay disabled unless the
            // switch below finds enough modules, and setMenuIcon skips disabled tabs.
            view1.setEnabled(true);
            view2.setEnabled(false);
            view3.setEnabled(false);
            view4.setEnabled(false);
            view5.setEnabled(true);
            mainMenuIconViewList.add(view1);
            mainMenuIconViewList.add(view2);
            mainMenuIconViewList.add(view3);
            mainMenuIconViewList.add(view4);
            mainMenuIconViewList.add(view5);

            // Logs the tab count against the module count.
            Log.e("asdfadffffff", mainMenuIconViewList.size() + "    " + mainMenuFragmentList.size());
            // The cases fall through on purpose. With 4 modules, cases 4, 3, 2 and 1 all run; with
            // 3 modules, tab 3 stays disabled and only tabs 2, 1 and 0 get listeners. The list
            // holds 1 to 4 entries here, so exactly one case is the entry point.
            switch (mainMenuFragmentList.size()) {
                case 4:
                    view4.setVisibility(View.VISIBLE);
                    view4.setEnabled(true);
                    view4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tab listener recolors the bar before swapping the fragment,
                            // using the same index for both calls.
                            setMenuIcon(3);
                            changeModuleFragment(3);
                        }
                    });
                case 3:
                    view3.setVisibility(View.VISIBLE);
                    view3.setEnabled(true);
                    view3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMenuIcon(2);
                            changeModuleFragment(2);
                        }
                    });
                case 2:
                    view2.setVisibility(View.VISIBLE);
                    view2.setEnabled(true);
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMenuIcon(1);
                            changeModuleFragment(1);
                        }
                    });
                case 1:
                    // Tab 0 and the menu tab are wired whatever the module count, since every
                    // count falls through to this case.
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMenuIcon(0);
                            changeModuleFragment(0);
                        }
                    });
                    view5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resetting pastClickMenuNum lets a tap on the previously shown tab
                            // put its fragment back. This replacement hides the action bar and is
                            // not added to the back stack, unlike module swaps.
                            pastClickMenuNum = -1;
                            showActionBar(false);
                            setMenuIcon(4);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_page, new FragmentMenu());
                            ft.commit();
                        }
                    });


                    break;
            }
            // Starts on tab 0. This is the first time changeModuleFragment runs, so it always
            // replaces the fragment.
            setMenuIcon(0);
            changeModuleFragment(0);
        }
        // Created outside the menu branch, so back handling exists even when no menu records are
        // cached.
        backButtonPressCloser = new BackButtonPressCloser(this);
        // Seat setup wins if the event uses seats, the user has not skipped it and the start-point
        // check passes. Otherwise the profile editor opens if the event asks for a profile and it
        // was not skipped. At most one of the two screens is started.
        if (ContainEventsInfo.getInstance().isSeat(this) && !isSeatInfoSkip() && ContainEventsInfo.getInstance().isSeatStartPoint(this)) {
            startActivity(new Intent(this, ActivitySetSeat.class));
        } else if (ContainEventsInfo.getInstance().isInputProfile(this) && !isInputProfileSkip()) {
            startActivity(new Intent(this, ActivityProfileEditor.class));
        }

        // Handles a launch data URI. Host "connecturl" is opened only when its "url" parameter has
        // scheme http or https. For example, url with scheme https opens in a viewer, while scheme
        // ftp or no scheme is ignored. Parse or launch exceptions are caught and printed.
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String host = uri.getHost();
                Log.e("asdfafd", host);
                // Hosts other than "connecturl" fall through the switch and do nothing.
                switch (host) {
                    case "connecturl":
                        String url = uri.getQueryParameter("url");
                        try {
                            Uri target = Uri.parse(url);
                            if (isWebUrl(target)) {
                                startActivity(new Intent(Intent.ACTION_VIEW, target));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Realm opened in onCreate.
        mRealm.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats onCreate's "connecturl" handling for intents delivered to an already running
        // instance. The new intent is not passed to setIntent, so getIntent still returns the
        // launch intent.
        super.onNewIntent(intent);

        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                Log.e("asdfafd", host);
                switch (host) {
                    case "connecturl":
                        String url = uri.getQueryParameter("url");
                        try {
                            Uri target = Uri.parse(url);
                            if (isWebUrl(target)) {
                                startActivity(new Intent(Intent.ACTION_VIEW, target));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    private boolean isWebUrl(Uri target) {
        // Compares the scheme case-insensitively, so "HTTPS" also passes. A relative URI has a
        // null scheme, which matches neither string, so it returns false.
        String scheme = target.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 1011 request that comes back with RESULT_OK opens the profile editor and is not
        // forwarded. All other results, including 1011 without RESULT_OK, go to the visible
        // fragment if there is one.
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            startActivity(new Intent(ActivityMain.this, ActivityProfileEditor.class));
        } else if (getVisibleFragment() != null) {
            getVisibleFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission answers are always passed on to the visible fragment after the base class
        // handles them.
        getVisibleFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Scans the manager's fragments in list order and returns the first one that isVisible, which
     * needs it to be added, not hidden and showing a view in a window. It returns null when none
     * qualifies.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to BackButtonPressCloser. super.onBackPressed is not called from
        // this method.
        backButtonPressCloser.onBackPressed();
    }

    /**
     * Redraws every enabled tab as a child layout of three views: background image at child 0,
     * icon at child 1 and label at child 2. The selected tab gets the active background with the
     * "new active" icon and text colors, and the others get a transparent background with inactive
     * colors.
     */
    private void setMenuIcon(int selectedNum) {
        //현재매뉴 변경 함수
        boolean isActive = false;

        for (int i = 0; i < mainMenuIconViewList.size(); i++) {
            // Disabled tabs, meaning tab positions with no module, are left untouched. That also
            // guarantees mainMenuFragmentList.get(i) below only runs for indexes that exist.
            if (mainMenuIconViewList.get(i).isEnabled()) {
                ImageView backgroundImgView = (ImageView) ((ViewGroup) mainMenuIconViewList.get(i)).getChildAt(0);
                ImageView imgView = (ImageView) ((ViewGroup) mainMenuIconViewList.get(i)).getChildAt(1);
                TextView textView = (TextView) ((ViewGroup) mainMenuIconViewList.get(i)).getChildAt(2);

                if (i == selectedNum) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                // Index 4 is the menu tab. It always shows menu_icon_menu and keeps its layout
                // label, since it has no module to take a title from.
                if (i == mainMenuIconViewList.size() - 1) {
                    Drawable iconDrawable;
                    if (isActive) {
                        backgroundImgView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getActivedTabIconColor(ActivityMain.this)));
                        iconDrawable = ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_menu);
                        textView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getNewActivedTabIconColor(ActivityMain.this)));
                    } else {
                        backgroundImgView.setBackgroundColor(Color.TRANSPARENT);
                        iconDrawable = ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_menu);
                        textView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getInactivedTabIconColor(ActivityMain.this)));
                    }

                    imgView.setImageDrawable(iconDrawable);
                } else {
                    // The label is reset to the module title on every redraw, not only once at
                    // setup.
                    textView.setText(mainMenuFragmentList.get(i).getTitle());
                    String icon = mainMenuFragmentList.get(i).getIcon();
                    int iconNum = -1;
                    // Maps the icon key to a slot number. Keys not listed here, such as "list",
                    // "webboard" or "codename", leave -1 and get the default menu icon. Keys like
                    // "home" or "speaker" get icons even though onCreate gives them FragmentEmpty.
                    switch (icon.toLowerCase()) {
                        case "home":
                            iconNum = 0;
                            break;
                        case "notice":
                            iconNum = 1;
                            break;
                        case "timeline":
                            iconNum = 2;
                            break;
                        case "vod":
                            iconNum = 3;
                            break;
                        case "photo":
                            iconNum = 4;
                            break;
                        case "message":
                            iconNum = 5;
                            break;
                        case "gallery":
                            iconNum = 6;
                            break;
                        case "schedule":
                            iconNum = 7;
                            break;
                        case "participant":
                            iconNum = 8;
                            break;
                        case "artist":
                            iconNum = 9;
                            break;
                        case "speaker":
                            iconNum = 10;
                            break;
                        case "ranking":
                            iconNum = 11;
                            break;
                        case "seat":
                            iconNum = 12;
                            break;
                        case "map":
                            iconNum = 13;
                            break;
                        case "gmap":
                            iconNum = 16;
                            break;
                        case "survey":
                            iconNum = 14;
                            break;
                        case "qr":
                            iconNum = 15;
                            break;
                        case "exhibitor":
                            iconNum = 17;
                            break;
                        case "luckydraw":
                            iconNum = 18;
                            break;
                        case "image":
                            iconNum = 19;
                            break;
                        case "text":
                            iconNum = 20;
                            break;
                        case "web":
                            iconNum = 21;
                            break;
                        case "stamp":
                            iconNum = 22;
                            break;
                    }
                    Drawable iconDrawable;
                    // Picks the drawable for the slot, tinted with the active or inactive theme
                    // color. Slots 13 ("map") and 16 ("gmap") both use menu_icon_gmap.
                    switch (iconNum) {
                        case 0:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_home) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_home);
                            break;
                        case 1:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_notice) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_notice);
                            break;
                        case 2:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_timeline) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_timeline);
                            break;
                        case 3:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_video) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_video);
                            break;
                        case 4:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_photo) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_photo);
                            break;
                        case 5:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_message) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_message);
                            break;
                        case 6:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_gallery) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_gallery);
                            break;
                        case 7:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_schedule) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_schedule);
                            break;
                        case 8:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_participant) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_participant);
                            break;
                        case 9:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_artist) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_artist);
                            break;
                        case 10:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_speaker) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_speaker);
                            break;
                        case 11:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_ranking) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_ranking);
                            break;
                        case 12:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_seat) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_seat);
                            break;
                        case 13:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_gmap) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_gmap);
                            break;
                        case 14:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_survey) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_survey);
                            break;
                        case 15:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_qr) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_qr);
                            break;
                        case 16:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_gmap) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_gmap);
                            break;
                        case 17:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_exhibitor) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_exhibitor);
                            break;
                        case 18:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_luckydraw) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_luckydraw);
                            break;
                        case 19:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_image) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_image);
                            break;
                        case 20:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_text) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_text);
                            break;
                        case 21:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_web) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_web);
                            break;
                        case 22:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_stamp) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_stamp);
                            break;

                        default:
                            iconDrawable = isActive ? ChangeEventTheme.getInstance().changeNewActivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_menu) : ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityMain.this, R.drawable.menu_icon_menu);
                            break;
                    }

                    imgView.setImageDrawable(iconDrawable);

                    // The background and text colors follow the same active rule as the menu tab
                    // above, so all tabs share one look.
                    if (isActive) {
                        backgroundImgView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getActivedTabIconColor(ActivityMain.this)));
                        textView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getNewActivedTabIconColor(ActivityMain.this)));

                    } else {
                        backgroundImgView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getInactivedTabIconColor(ActivityMain.this)));
                    }
                }
            }
        }
    }

    /**
     * Builds a new editor on every call and replaces the stored one, so each caller gets a fresh
     * instance.
     */
    public FragmentProfileEditor getFragmentProfileEditor() {
        fragmentProfileEditor = new FragmentProfileEditor();
        return fragmentProfileEditor;
    }

    /**
     * Sets the request code the write button will use for the upload screen.
     */
    public void setTimelineNum(int timelineNum) {
        this.timelineNum = timelineNum;
    }

    /**
     * Acts only when the requested state differs from the current one. isShown also reflects
     * parent visibility. Showing the bar also hides the write button, while hiding the bar leaves
     * the button alone.
     */
    public void showActionBar(boolean isActionBar) {
        if (!actionBar.isShown() && isActionBar) {
            actionBar.setVisibility(View.VISIBLE);
            showTimelineWriteBtn(false);
        } else if (actionBar.isShown() && !isActionBar) {
            actionBar.setVisibility(View.GONE);
        }
    }


    /**
     * Hiding uses INVISIBLE, so the button keeps its layout space. Its enabled state is switched
     * together with its visibility.
     */
    public void showTimelineWriteBtn(boolean isShown) {
        if (!timelineWriteIconImgView.isShown() && isShown) {
            timelineWriteIconImgView.setVisibility(View.VISIBLE);
            timelineWriteIconImgView.setEnabled(true);
        } else if (timelineWriteIconImgView.isShown() && !isShown) {
            timelineWriteIconImgView.setVisibility(View.INVISIBLE);
            timelineWriteIconImgView.setEnabled(false);
        }
    }

    private void changeModuleFragment(int selectedNum) {
        //현재 있는 프레그먼트 변경하는 함수.

        // 매뉴 버튼 누를시에 전 매뉴 누른 값하고 비교해서 같으면 넘기기

        if (pastClickMenuNum != selectedNum) {

            // Uses the fragment instance created in onCreate, so revisiting a tab reuses the same
            // object with the same arguments.
            Fragment fragment = mainMenuFragmentList.get(selectedNum).getFragment();
            // For web-type modules the current fragment stays in place and the address opens in an
            // outside app. pastClickMenuNum still becomes this index, so a second tap on the same
            // tab does nothing until another tab is chosen.
            if (fragment.getArguments().getBoolean("otherBrowser", false)) {

                String url = fragment.getArguments().getString("webUrl", "");
                if (!"".equals(url)) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    try {
                        // Any exception from the launch, such as no app able to view the address,
                        // is caught and ignored.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }
                }

            } else {
                try {

                    // Every module swap shows the action bar and hides the write button.
                    showActionBar(true);
                    showTimelineWriteBtn(false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_page, mainMenuFragmentList.get(selectedNum).getFragment());
                    // Each swap is added to the back stack, unlike the menu tab's replacement.
                    ft.addToBackStack(null);
                    ft.commit();
                } catch (Exception e) {

                }
            }
        }
        // Recorded even when the swap was skipped or handed to an outside app, so the next call
        // compares against this index.
        pastClickMenuNum = selectedNum;
    }

    /**
     * Returns null when no menu records were cached, because onCreate never creates the list in
     * that case.
     */
    public ArrayList<ModuleInfo> getSubMenuFragmentList() {
        return subMenuFragmentList;
    }

    private boolean isSeatInfoSkip() {
        // Skip flags live in the app's private preferences under a per-event key,
        // "<eventID>_seatSkip", and default to false when the key is missing.
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return preferences.getBoolean(ContainEventsInfo.getInstance().getEventID(this) + "_seatSkip", false);
    }

    private boolean isInputProfileSkip() {
        // Uses the same per-event scheme with the "_profileSkip" suffix, also defaulting to false.
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return preferences.getBoolean(ContainEventsInfo.getInstance().getEventID(this) + "_profileSkip", false);
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View focusView = getCurrentFocus();
        if (focusView == null) {
            return;
        }
        // Hides the soft keyboard using the focused view's window token; the early return above
        // skips this when nothing has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }
}
