/*
 * Main screen of the app, and the holder of the state its other screens share through static
 * fields: the dropped components, the logic cards, the chosen board and the file, port, serial and
 * terminal managers. onCreate runs a fixed order of steps: it builds the layout and fresh
 * managers, restores any saved state, registers for USB events, runs first-run setup, loads ads
 * and shows the setup or logic fragment. On a first run a progress dialog polls progressLevel
 * until taskComplete dismisses it, which opens the welcome screen whose result starts the tour. A
 * board chooser sets makeBoard, physicaloidBoard and a fresh portManager, and back presses prompt
 * to save when there are unsaved components.
 */
package com.fennorix.orange;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.physicaloid.lib.Boards;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennorix.orange.managers.Analytics;
import com.fennorix.orange.managers.BracketManager;
import com.fennorix.orange.managers.CaseManager;
import com.fennorix.orange.managers.CodeManager;
import com.fennorix.orange.managers.ComponentManager;
import com.fennorix.orange.managers.DragListManager;
import com.fennorix.orange.managers.FileManager;
import com.fennorix.orange.managers.PortManager;
import com.fennorix.orange.managers.SerialManager;
import com.fennorix.orange.managers.TerminalManager;
import com.fennorix.orange.managers.TourManager;
import com.fennorix.orange.managers.ZipManager;
import com.fennorix.orange.racks.VariablesRack;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Drawer-based host activity. Most of its state is static, so it outlives a recreation of the
 * activity and is read and written by other classes through these fields.
 */
public class MasterActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //Constants
    public static final int TYPE_DEFAULT = 0;
    /**
     * Value type codes, from TYPE_DEFAULT 0 up to TYPE_LONG 5; none of them are read in this
     * class.
     */
    public static final int TYPE_FLOAT = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_INT = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_LONG = 5;
    /**
     * Tour steps in order. triggerTour steps tourProgress up one at a time while it is at most
     * TOUR_SLIDE_DOWN_1, and TOUR_ENDED (0) is the starting value.
     */
    public static final int TOUR_IN_PROGRESS = 1;
    public static final int TOUR_TOUCH_LED_1 = 3;
    public static final int TOUR_SET_PIN = 4;
    public static final int TOUR_ADD_LED = 5;
    public static final int TOUR_SLIDE_DOWN_1 = 6;
    public static final int TOUR_BUILD_LOGIC = 7;
    public static final int TOUR_ADD_LOGIC = 8;
    public static final int TOUR_TOUCH_LED_2 = 9;
    public static final int TOUR_LED_ON = 10;
    public static final int TOUR_ADD_LED_ON = 11;
    public static final int TOUR_TOUCH_LED_3 = 12;
    public static final int TOUR_LED_OFF = 13;
    public static final int TOUR_ADD_LED_OFF = 14;
    public static final int TOUR_TOUCH_DELAY_1 = 15;
    public static final int TOUR_SET_DELAY_1 = 16;
    public static final int TOUR_ADD_DELAY_1 = 17;
    public static final int TOUR_TOUCH_DELAY_2 = 18;
    public static final int TOUR_SET_DELAY_2 = 19;
    public static final int TOUR_ADD_DELAY_2 = 20;
    public static final int TOUR_SLIDE_DOWN_2 = 21;
    public static final int TOUR_DRAG = 22;
    public static final int TOUR_SAVE = 23;
    public static final int TOUR_COMPILE = 24;
    public static final int TOUR_UPLOAD = 25;
    /**
     * Zero is both the ended state and the value the tour starts counting up from, so
     * onActivityResult resets to it before each tour.
     */
    public static final int TOUR_ENDED = 0;
    public static final int TOUR_ADD_COMPONENTS = 2;

    //Instances
    DrawerLayout drawerLayout;

    //Defaults
    FloatingActionButton fab;
    /**
     * When false, the ad engine is initialised and callAds loads a banner; getTheBasicsDone always
     * sets it to false.
     */
    static public boolean isLicensed;
    static public boolean hasToured;
    static public boolean isLargeScreen;
    static public boolean isLogicActivityRestored;
    /**
     * 0 selects SetupFragment in loadFragment, and any other value selects LogicFragment; it is
     * kept across recreation through the saved bundle.
     */
    static public int activeFragment;
    /**
     * Dropped components. logUpload reports their count as "Component Count", portCheck reads
     * their assigned ports, and together with globalComponents they decide whether there is
     * anything to save.
     */
    static public ArrayList<ComponentManager> droppedComponentsList;
    static public ArrayList<DragListManager> globalComponents;
    static public SerialManager serialManager;
    static public VariablesRack varRack;
    static public CodeManager codeManager;
    /**
     * Tracks which pins are in use. Both setBoards and portCheck replace it with a new instance,
     * which discards every mark made on the old one.
     */
    static public PortManager portManager;
    static public TerminalManager termManager;
    static public FileManager fileManager;
    Analytics analytics;
    static public CaseManager caseManager;
    static public BracketManager bracketManager;
    public static BottomSheetDialog bsDialog;
    public ProgressBar progressBarA;
    public ProgressBar progressBarB;
    public ProgressBar progressBarMaterialB;
    static public String title = null;
    static public boolean boardSelected = false;
    /**
     * Latest first-run progress, written through updateProgressBar and copied into the determinate
     * bars by progressUpdate every 150 ms.
     */
    private static int progressLevel;
    /**
     * True from showProgressBar until taskComplete. While it is true the progress poll keeps
     * rescheduling itself and the ad failure handler makes no permission prompt.
     */
    private static boolean isConfiguring = false;
    private AdView mAdView;
    public static int adFailureCount;
    /**
     * The first-run dialog. taskComplete dismisses it, and its dismiss listener starts the welcome
     * screen.
     */
    private static AlertDialog firstRunDialog;
    /**
     * Index into boards and into the cases of setBoards, from 0 (Uno) to 8 (Mini168).
     */
    static public int selectedBoard = 0;
    /**
     * Board name for the chosen index. Indexes 0 and 1 both map to "atmega328", and so does any
     * index outside 0 to 8.
     */
    static public String makeBoard = null;
    static public Boards physicaloidBoard = null;
    /**
     * Display names for the picker, index-aligned with the cases of setBoards; inflateBoardChooser
     * limits the picker to 0..8 to match the nine entries.
     */
    public static String[] boards;
    /**
     * True while the board chooser dialog is up and no board has been picked. It is saved so that
     * lifeBoat can show the chooser again after recreation.
     */
    private static boolean boardChooserInflatedStatus;
    static public int tourProgress;
    public static String sessionStart;
    static public boolean openingNewFile = false;

    //Global Constants
    static public int UPLOAD_FAILED = 0;
    /**
     * Status codes passed to logUpload. Each of the four values picks one analytics event, and any
     * other value logs nothing.
     */
    static public int UPLOAD_SUCCESS = 1;
    static public int COMPILE_FAILED = 2;
    static public int COMPILE_SUCCESS = 3;

    //Layout Elements
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView nv;
    private Menu menu;
    private Handler mHandler;
    /**
     * onResume shows the board toast only while this is false. This class only ever sets it to
     * true, so the toast depends on another class clearing it.
     */
    public static boolean openedFileBoardShown;
    /**
     * Only stores the value. The bars change on the next pass of progressUpdate, which runs at
     * most 150 ms later and only while isConfiguring is true.
     */
    public static void updateProgressBar(int progress){
        progressLevel = progress;
    }
    /**
     * Does nothing unless the first-run dialog is up. Dismissing it fires the dialog's dismiss
     * listener, which starts the welcome screen with request code 1406.
     */
    public static void taskComplete()
    {
        if (isConfiguring) {
            firstRunDialog.dismiss();
            isConfiguring = false;
        }
    }

    /**
     * Maps a picker index to the board name and the Physicaloid board type. For example, 3 gives
     * "nano328" with ARDUINO_NANO_328. It always ends by replacing portManager, so any pins marked
     * before the call are forgotten unless portCheck runs afterwards.
     */
    public static void setBoards(int boardInt )
    {
        switch (boardInt)
        {
            case 0:
                makeBoard = "atmega328";
                physicaloidBoard = Boards.ARDUINO_UNO;
                break;
            case 1:
                makeBoard = "atmega328";
                physicaloidBoard = Boards.ARDUINO_DUEMILANOVE_328;
                break;
            case 2:
                makeBoard = "diecimila";
                physicaloidBoard = Boards.ARDUINO_DUEMILANOVE_168;
                break;
            case 3:
                makeBoard = "nano328";
                physicaloidBoard = Boards.ARDUINO_NANO_328;
                break;
            case 4:
                makeBoard = "nano";
                physicaloidBoard = Boards.ARDUINO_NANO_168;
                break;
            case 5:
                makeBoard = "mega2560";
                physicaloidBoard = Boards.ARDUINO_MEGA_2560_ADK;
                break;
            case 6:
                makeBoard = "mega";
                physicaloidBoard = Boards.ARDUINO_MEGA_1280;
                break;
            case 7:
                makeBoard = "mini328";
                physicaloidBoard = Boards.ARDUINO_MINI_328;
                break;
            case 8:
                makeBoard = "mini";
                physicaloidBoard = Boards.ARDUINO_MINI_168;
                break;
            // Any unknown index gets the Uno settings, but selectedBoard below still stores the
            // index as given.
            default:
                makeBoard = "atmega328";
                physicaloidBoard = Boards.ARDUINO_UNO;
        }
        selectedBoard = boardInt;
        portManager = new PortManager();
    }

    /**
     * Sends one custom analytics event with the current component and logic card counts. errMsg is
     * attached only to the two failure events. Both lists are read without a null check, so they
     * must be set first, as getTheBasicsDone does.
     */
    public static void logUpload(int status, String errMsg)
    {
        String statusMsg;
        if (status == UPLOAD_SUCCESS){
            statusMsg = "Upload Success";
            Answers.getInstance().logCustom(new CustomEvent(statusMsg).putCustomAttribute("Component Count",Integer.toString(droppedComponentsList.size())).putCustomAttribute("Logic Cards",Integer.toString(globalComponents.size())));
        }
        else if (status == UPLOAD_FAILED){
            statusMsg = "Upload failed";
            Answers.getInstance().logCustom(new CustomEvent(statusMsg).putCustomAttribute("Component Count",Integer.toString(droppedComponentsList.size())).putCustomAttribute("Logic Cards",Integer.toString(globalComponents.size())).putCustomAttribute("Error Msg",errMsg));
        }
        else if (status == COMPILE_FAILED){
            statusMsg = "Compile failed";
            Answers.getInstance().logCustom(new CustomEvent(statusMsg).putCustomAttribute("Component Count",Integer.toString(droppedComponentsList.size())).putCustomAttribute("Logic Cards",Integer.toString(globalComponents.size())).putCustomAttribute("Error Msg",errMsg));
        }
        else if (status == COMPILE_SUCCESS){
            statusMsg = "Compile success";
            Answers.getInstance().logCustom(new CustomEvent(statusMsg).putCustomAttribute("Component Count",Integer.toString(droppedComponentsList.size())).putCustomAttribute("Logic Cards",Integer.toString(globalComponents.size())));
        }
    }

    /**
     * The Iconics factory has to be set on the inflater before super.onCreate and setContentView
     * inflate any layout, or icon attributes in the layouts would not be handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Lets layouts use Iconics icons.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        // Order matters here. getTheBasicsDone creates fileManager, the menu and empty lists that
        // lifeBoat then fills or overwrites, and setupUSBServices replaces serialManager only
        // after lifeBoat has closed the old manager's connection.
        getTheBasicsDone();
        checkPermissions(this);
        lifeBoat(savedInstanceState);
        setupUSBServices();
        firstRun();    //Check Permission before this.
        callAds();
        updateSession();
        // Only on a fresh start: on recreation the framework restores the fragments and their back
        // stack.
        if (savedInstanceState == null)
            loadFragment();
        // An "openFile" extra sends the "uri" extra on to BrowserActivity. In that case no board
        // chooser is shown from here.
        Intent intent = getIntent();
        String uri = intent.getStringExtra("uri");
        boolean openFile = intent.getBooleanExtra("openFile", false);
        if (openFile)
        {
            Intent browserIntent = new Intent(this, BrowserActivity.class);
            browserIntent.putExtra("openFile", true);
            browserIntent.putExtra("uri", uri);
            startActivity(browserIntent);
        }
        else if (!boardSelected && !boardChooserInflatedStatus)
        {
            // Shown only when no board is chosen and lifeBoat has not already brought the chooser
            // back, so it never appears twice.
            inflateBoardChooser();
        }
    }

    /**
     * Shows the chosen board once, both as a toast and in the drawer menu title, after
     * openedFileBoardShown has been cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!openedFileBoardShown && boardSelected){
            String tmp = getResources().getString(R.string.board_type);
            tmp += boards[selectedBoard];
            MenuItem menuItem = this.menu.findItem(R.id.chosen_board);
            menuItem.setTitle(getString(R.string.board, boards[selectedBoard]));
            Toast.makeText(this, tmp, Toast.LENGTH_LONG).show();
            openedFileBoardShown = true;
        }
    }

    /**
     * Leaving the screen with unsaved work writes a cache. The flag passed tells the file manager
     * whether any logic cards exist.
     */
    @Override
    public void onStop(){
        super.onStop();
        if (!fileManager.getSavedState()) {
            fileManager.saveCache(globalComponents.size()>0);
        }
    }
    //Stop USB services when application closes
    @Override
    public void onDestroy() {
        // boardSelected is reset so that the next fresh start asks for a board again. After a
        // recreation, lifeBoat restores it from the bundle, which was written before this method
        // ran.
        super.onDestroy();
        boardSelected = false;
        unregisterReceiver(mUsbReceiver);
        fileManager.deleteUnzippedDirs();
        Crouton.clearCroutonsForActivity(this);
    }

    //Alert on some components are dropped and wants to save as.
    @Override
    public void onBackPressed() {
        SlidingUpPanelLayout slp = findViewById(R.id.sliding_layout);
        if (slp.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slp.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            slp.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                // The prompt appears only for unsaved work with at least one component or logic
                // card. Otherwise the cache is cleared and the activity finishes without asking.
                if (!fileManager.getSavedState() && (droppedComponentsList.size()>0 || globalComponents.size()>0)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.unsaved_changes)
                            .setMessage(R.string.unsaved_changes_message)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Empty lists at this point lead to a "save failed" dialog
                                    // whose OK button closes the activity. Otherwise
                                    // saveFilePathCheck runs with the first flag true, which
                                    // differs from the Save As call in the drawer.
                                    if(droppedComponentsList.size() == 0 && globalComponents.size() == 0 ){
                                        new AlertDialog.Builder(MasterActivity.this)
                                                .setTitle(R.string.save_failed)
                                                .setMessage(R.string.save_empty_file)
                                                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();
                                                    }
                                                })
                                                .create().show();
                                    }
                                    else
                                        fileManager.saveFilePathCheck(true,false,MasterActivity.this,false);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                // "No" drops the changes and finishes; "Cancel" has no listener,
                                // so it only closes the dialog.
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .setNeutralButton("Cancel", null)
                            .show();
                } else {
                    fileManager.clearCache();
                    finish();
                }
            }
        }
    }

    //Selection from Drawer
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        Intent intent;
        // Every item returns true, so the drawer marks the selection as handled, including ids
        // with no case here.
        switch (item.getItemId()) {
            case R.id.drawer_open:
                drawerLayout.closeDrawer(Gravity.START);
                intent = new Intent(this, BrowserActivity.class);
                startActivity(intent);
                break;

            case R.id.drawer_saveAs:
                // May show the permission dialog. The save goes ahead anyway and does not wait for
                // the user's answer.
                checkPermissions(this);
                // Saving with no components and no logic cards only shows a failure dialog, and
                // the drawer stays open.
                if(droppedComponentsList.size() == 0 && globalComponents.size() == 0 ){
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.save_failed)
                            .setMessage(R.string.save_empty_file)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create().show();
                }
                else {
                    drawerLayout.closeDrawer(Gravity.START);
                    fileManager.saveFilePathCheck(false,true, this,false);
                }
                break;

            case R.id.drawer_code_better:
                drawerLayout.closeDrawer(Gravity.START);
                Intent codeBetterIntent = new Intent(this, CodeBetterActivity.class);
                startActivity(codeBetterIntent);
                break;

            case R.id.drawer_settings:
                drawerLayout.closeDrawer(Gravity.START);
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
        }

        return true;
    }

    //Fix drawer on orientation change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle has to see configuration changes, or its icon state can fall out of
        // step after a rotation.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    //Loads the setup or the logic fragment depending on activeFragment
    private void loadFragment() {

        // Uses replace, so only one fragment sits in vantage_point. No back stack entry is added,
        // so back presses do not undo this swap.
        android.app.Fragment fragment;
        if (activeFragment == 0) {
            fragment = new SetupFragment();
        }
        else{
            fragment = new LogicFragment();
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.vantage_point, fragment);
        fragmentTransaction.commit();
    }

    //Sets up the layout
    private void getTheBasicsDone() {
        // Builds the toolbar, drawer and navigation menu, then resets every static flag and
        // creates fresh managers. Because the state is static, this wipes whatever an earlier
        // instance left, which is why lifeBoat must run after it.
        Toolbar myToolbar = findViewById(R.id.master_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout_root);
        setSupportActionBar(myToolbar);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, myToolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        nv = findViewById(R.id.nav_view);
        nv.setNavigationItemSelectedListener(this);
        menu = nv.getMenu();

        fab = findViewById(R.id.fab);
        // The button reloads whichever fragment activeFragment selects, so it swaps screens only
        // if something else has changed activeFragment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               loadFragment();
            }
        });

        analytics = new Analytics(this);

        //TODO: Implement licence mechanism
        isLicensed = false;

        //If isLicensed  - Don't initialise Ad engine
        if(!isLicensed) {
            // The ad engine is initialised only for unlicensed use, before callAds requests a
            // banner.
            MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));
        }

        // Nine names, one for each case of setBoards, in the same order.
        boards = new String[9];
        boards[0] = "Uno";
        boards[1] = "Duemilanove328/atmega328";
        boards[2] = "Duemilanove168/atmega168";
        boards[3] = "Nano328";
        boards[4] = "Nano168";
        boards[5] = "Mega2560";
        boards[6] = "Mega1280";
        boards[7] = "Mini328";
        boards[8] = "Mini168";
        // The defaults start the activity on the setup fragment, with no tour running and no
        // chooser shown.
        activeFragment = 0;
        adFailureCount = 0;
        boardChooserInflatedStatus = false;
        isLogicActivityRestored = false;
        // Starts as true, so onResume shows no board toast until another class clears the flag.
        openedFileBoardShown = true;
        hasToured = true;
        tourProgress = TOUR_ENDED;
        mHandler = new Handler();

        // New empty lists and managers. logUpload, onBackPressed and onSaveInstanceState read them
        // without null checks, so they must exist before any of those run.
        droppedComponentsList = new ArrayList<>();
        globalComponents = new ArrayList<>();
        codeManager = new CodeManager();
        termManager = new TerminalManager();
        fileManager = new FileManager(this);
        varRack = new VariablesRack();
        caseManager = new CaseManager();
        bracketManager = new BracketManager();
        // Any cache from a previous session is cleared at each creation of the activity.
        fileManager.clearCache();
    }

    //Ask for the storage permission if it is missing
    public void checkPermissions(Context context) {
        // Asks only for write access to external storage. Runtime checks exist only from Android
        // 6.0 (API 23), so on older versions nothing happens here.
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((context != null) && (perms != null)) {

                for (String perm : perms) {
                    // Each missing permission opens an explanation dialog, and only the positive
                    // button goes on to the system request in fixPermissions.
                    if (ActivityCompat.checkSelfPermission(context,perm) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.permissions_needed)
                                .setMessage(R.string.permissions_needed_msg)
                                .setPositiveButton(R.string.permissions_needed_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        fixPermissions(context, perms);
                                    }
                                })
                                .setNegativeButton(R.string.permissions_needed_deny, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .setIcon(R.drawable.ic_error_black_24dp)
                                .create().show();
                        // The break stops the loop after the first missing permission, so at most
                        // one dialog appears per call.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends the whole array in a single request with request code 1 for each permission still
     * missing. With the single storage permission used here, that is one request.
     */
    private void fixPermissions(Context context,String ... perms)
    {
        int ACCESS_ALL_FILES = 1;

        for (String perm : perms)
        {
            if (ActivityCompat.checkSelfPermission(context,perm) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(
                        this,
                        perms,
                        ACCESS_ALL_FILES
                );
            }
        }
    }

    //Save instance
    @Override
    protected void onSaveInstanceState(Bundle lifeboat) {
        // Writes everything lifeBoat reads back, including the current serial connection state and
        // whether the board chooser was open.
        super.onSaveInstanceState(lifeboat);
        lifeboat.putParcelableArrayList("droppedList", droppedComponentsList);
        lifeboat.putParcelable("terminalManager", termManager);
        // The logic list is stored only when it is non-empty. lifeBoat checks for the key, and
        // without it keeps the empty list made in getTheBasicsDone.
        if(globalComponents.size() > 0 ) {
            lifeboat.putParcelableArrayList("logicList",globalComponents);
        }
        lifeboat.putBoolean("isConfiguring",isConfiguring);
        lifeboat.putInt("activeFragment",activeFragment);
        lifeboat.putBoolean("boardSelected",boardSelected);
        lifeboat.putInt("selectedBoard",selectedBoard);
        lifeboat.putBoolean("isSaved",fileManager.getSavedState());
        lifeboat.putString("fileName",fileManager.getFileName());
        // Read through serialManager without a null check, so setupUSBServices must have run
        // first, as it does in onCreate.
        lifeboat.putBoolean("connectionStatus",serialManager.getStatus());
        lifeboat.putBoolean("boardChooserInflatedStatus", boardChooserInflatedStatus);
    }

    //Restore the saved state after the activity is recreated
    private void lifeBoat(Bundle savedInstanceState) {
        // Does nothing on a fresh start. After a recreation it refills the static state from the
        // bundle, then shows the first-run dialog or the board chooser again if either was up
        // before.
        if (savedInstanceState != null) {
            activeFragment = savedInstanceState.getInt("activeFragment");
            droppedComponentsList = savedInstanceState.getParcelableArrayList("droppedList");
            // The board's settings come back before portCheck, whose fresh portManager offers the
            // pins of selectedBoard.
            setBoards(savedInstanceState.getInt("selectedBoard"));
            portCheck();
            termManager = savedInstanceState.getParcelable("terminalManager");
            // An open serial connection before recreation is closed, and the user is warned. The
            // manager that holds it is the old one; after process death there is none, and the
            // connection ended with the process.
            if(savedInstanceState.getBoolean("connectionStatus")){
                if (serialManager != null) {
                    serialManager.setStatus(true);
                    serialManager.closeDevice(true);
                }
                Crouton.makeText(this, getString(R.string.orientation_changed_warning),Style.ALERT).show();
            }
            // A first run that was still configuring gets its progress dialog back, starting from
            // the progress ZipManager reports at this moment.
            isConfiguring = savedInstanceState.getBoolean("isConfiguring");
            boardSelected = savedInstanceState.getBoolean("boardSelected");
            fileManager.setSavedState(savedInstanceState.getBoolean("isSaved"));
            fileManager.setFileName(savedInstanceState.getString("fileName"));
            boardChooserInflatedStatus = savedInstanceState.getBoolean("boardChooserInflatedStatus");
            if (isConfiguring)
                showProgressBar(ZipManager.getProgress());
            // The chooser comes back only if it was open with no board chosen. In every other case
            // the menu title shows the board at selectedBoard.
            if (!boardSelected && boardChooserInflatedStatus)
                inflateBoardChooser();
            else
            {
                MenuItem menuItem = this.menu.findItem(R.id.chosen_board);
                menuItem.setTitle(getString(R.string.board, boards[selectedBoard]));
            }
            // Marking the logic as restored lets other code tell that the cards came from the
            // bundle and not from a file.
            if (savedInstanceState.containsKey("logicList")) {
                globalComponents = savedInstanceState.getParcelableArrayList("logicList");
                isLogicActivityRestored = true;
            }
        }
    }

    //Assign previous assigned pins on screen rotation
    private void portCheck() {
        // Marks every pin held by a dropped component as taken in a fresh portManager, so pins
        // marked before the recreation are not marked twice.
        portManager = new PortManager();
        // For example, two components holding "D2" and "D3" leave both pins marked as used, so the
        // port manager will not offer them again.
        for (ComponentManager component : droppedComponentsList) {
            for (String port : component.getAssignedPorts()) {
                portManager.usePort(port, true);
            }
        }
    }

    /**
     * Serial access and USB events are set up for each instance. The receiver registered here is
     * unregistered in onDestroy.
     */
    private void setupUSBServices(){
        serialManager = new SerialManager(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver,filter);
    }

    //Run intro on first run
    private void firstRun() {
        // Setting hasToured to false means the welcome screen that follows this dialog will lead
        // into the tour.
        if (fileManager.isFirstRun())
        {
            hasToured = false;
            showProgressBar(0);
            fileManager.firstRun();
        }
    }

    /**
     * Android 5.0 (API 21) and later show the material determinate bar; older versions show the
     * plain one. Exactly one of them is visible.
     */
    private void progressBarCompatCheck()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            progressBarMaterialB.setVisibility(View.VISIBLE);
            progressBarB.setVisibility(View.GONE);
        }
        else
        {
            progressBarMaterialB.setVisibility(View.GONE);
            progressBarB.setVisibility(View.VISIBLE);
        }

    }
    /**
     * The dialog cannot be cancelled, so it stays until taskComplete dismisses it. The determinate
     * bars take their maximum from ZipManager, and progress is the value they start from.
     */
    private void showProgressBar(int progress) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.firstrun_popup,null);
        builder.setView(view);
        builder.setTitle(R.string.first_run_title);
        builder.setCancelable(false);
        // Dismissing the dialog opens the welcome screen with request code 1406, and
        // onActivityResult answers that code by starting the tour.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent welcomeIntent = new Intent(MasterActivity.this, MaterialWelcomeActivity.class);
                startActivityForResult(welcomeIntent, 1406);
            }
        });
        progressBarA = view.findViewById(R.id.first_run_progress_bar_a);
        progressBarB = view.findViewById(R.id.first_run_progress_bar_b);
        progressBarMaterialB = view.findViewById(R.id.first_run_progress_bar_mat_b);
        progressBarCompatCheck();

        // Bar A only spins, while the visible determinate bar shows progressLevel out of
        // ZipManager's maximum.
        progressBarA.setIndeterminate(true);
        progressBarB.setMax(ZipManager.getMax());
        progressBarMaterialB.setMax(ZipManager.getMax());
        updateProgressBar(progress);
        // Starts the 150 ms polling loop that feeds progressLevel into the bars. Posted, so its
        // first pass comes after isConfiguring is set below.
        mHandler.post(progressUpdate);
        firstRunDialog = builder.create();
        firstRunDialog.show();
        isConfiguring = true;
    }

    /**
     * Any result for code 1406, whatever its resultCode, resets the tour to its start and runs the
     * first step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1406)
        {
            hasToured = false;
            tourProgress = TOUR_ENDED;
            triggerTour();
        }

    }

    /**
     * Each call advances the tour by one step and hands it to TourManager. On a large screen the
     * steps TOUR_IN_PROGRESS and TOUR_ADD_LED are skipped by calling itself again. For example,
     * starting from 0 on a large screen, the count goes to 1, which is skipped, then to 2, which
     * is shown. A small screen shows step 1 directly.
     */
    private void triggerTour() {
        TourManager tourManager = new TourManager();
        isLargeScreen = getResources().getInteger(R.integer.screen_mode) > 1;
        // Runs only while the count is at most TOUR_SLIDE_DOWN_1 (6), so these calls advance the
        // count to 7 at most.
        if (!hasToured && tourProgress<=TOUR_SLIDE_DOWN_1) {
            tourProgress++;
            if (isLargeScreen && tourProgress != TOUR_IN_PROGRESS && tourProgress != TOUR_ADD_LED) {
                tourManager.enTour(this);
            } else if (isLargeScreen)
                triggerTour();
            else
                tourManager.enTour(this);
        }
    }


    //Set up and call ads from Admob
    private void callAds() {
        // The banner stays hidden in the layout until an ad loads. The listener counts failures
        // over the life of the activity.
        if (!isLicensed) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                // The counter starts at zero in getTheBasicsDone. From the third network failure
                // on, and only when no first-run setup is running, the storage permission check
                // runs again.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adFailureCount++;
                    if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        if (!isConfiguring && adFailureCount > 2)
                            checkPermissions(MasterActivity.this);
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    // The banner is made visible only once an ad has loaded, so a failed load
                    // leaves no empty space on screen.
                    mAdView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        }
    }

    //Set session start for analytics
    private void updateSession() {
        // Session start as day-month-year and then time in 24-hour form. The field is public, so
        // other code can attach it to analytics.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        sessionStart = simpleDateFormat.format(new Date());
    }

    /**
     * Follows USB attach and detach while registered. Detach closes the serial device, and attach
     * resets the serial status and opens it again, with a notice in both cases.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                serialManager.closeDevice( false);
                Crouton.makeText(MasterActivity.this, MasterActivity.this.getResources().getString(R.string.board_detached), Style.CONFIRM).show();
            }
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // The open flag and status are set before openDevice is called, so the manager
                // treats this as a fresh attach.
                serialManager.setOpenStatus(true);
                serialManager.setStatus(false);
                serialManager.openDevice();
                Crouton.makeText(MasterActivity.this, MasterActivity.this.getResources().getString(R.string.board_attached), Style.ALERT).show();
            }
        }
    };
    /**
     * The dialog cannot be cancelled, so a board has to be picked before it closes. The flag set
     * below lets lifeBoat show it again if the activity is recreated while it is open.
     */
    private void inflateBoardChooser() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.board_chooser, null);
        builder.setView(view);
        final com.shawnlin.numberpicker.NumberPicker picker = view.findViewById(R.id.boards_picker);
        final Button button = view.findViewById(R.id.board_picker_btn);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        boardChooserInflatedStatus = true;
        // The range 0 to 8 matches the nine entries of boards, and the wheel wraps from Mini168
        // back to Uno.
        picker.setMinValue(0);
        picker.setMaxValue(8);
        picker.setWrapSelectorWheel(true);
        picker.setDisplayedValues(boards);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setBoards also stores the index and replaces portManager, so picking a board
                // forgets every pin marked before.
                selectedBoard = picker.getValue();
                setBoards(selectedBoard);
                dialog.dismiss();
                boardSelected = true;
                boardChooserInflatedStatus = false;
                String tmp = getResources().getString(R.string.board_type);
                tmp += boards[selectedBoard];
                Crouton.makeText(MasterActivity.this, tmp, Style.INFO).show();
                MenuItem menuItem = menu.findItem(R.id.chosen_board);
                menuItem.setTitle(getString(R.string.board, boards[selectedBoard]));
                // The cache is cleared once a board is chosen, so no cache saved under an earlier
                // choice is kept.
                fileManager.clearCache();

            }
        });
    }


    /**
     * The polling loop on the main thread. Each pass either copies progressLevel into the bars and
     * schedules the next pass 150 ms later, or, once isConfiguring is false, removes itself and
     * stops.
     */
    private Runnable progressUpdate = new Runnable() {
        public void run() {
            try {
                // While isConfiguring is true, the latest progressLevel goes to both determinate
                // bars, and the finally block schedules the next pass 150 ms later.
                if (isConfiguring) {
                    progressBarB.setProgress(progressLevel);
                    progressBarMaterialB.setProgress(progressLevel);
                }
                else
                {
                    // Removing the pending callback ensures that no extra pass remains queued
                    // after the first-run dialog is gone.
                    mHandler.removeCallbacks(progressUpdate);
                }
            } finally {

                if (isConfiguring)
                    mHandler.postDelayed(progressUpdate, 150);
            }
        }
    };
}
