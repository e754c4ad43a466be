/*
 * Shows the saved projects as horizontally scrolling cards and lets the user search them by title,
 * open one, or delete one. generateCards asks the shared FileManager taken from MasterActivity for
 * the file list, then builds the adapter and a title array for search, both indexed by card
 * position. Card taps, the build and delete buttons and each scroll stop all write the static
 * activeFilePosition, which the open and delete paths then read. Opening goes through
 * checkIfCurrentFileSaved, then buildAndLaunch, which clears MasterActivity's static component
 * lists and parses the chosen file on a background task that finishes this screen when done.
 */
package com.fennorix.orange;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.mikepenz.iconics.view.IconicsButton;
import com.fennorix.orange.adapters.BrowserAdapter;
import com.fennorix.orange.managers.Analytics;
import com.fennorix.orange.managers.BrowserTouchManager;
import com.fennorix.orange.managers.FileManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

public class BrowserActivity extends AppCompatActivity {

    private RecyclerView rv;
    /**
     * Titles in the same order as browserList, rebuilt by each generateCards, so a title's index
     * is also its card position when search scrolls to it.
     */
    private String[] savedTitles;
    /**
     * Horizontal delta of the latest onScrolled call. Only its sign is used: it picks the snap
     * direction when scrolling stops, and 0 means no snap.
     */
    private int dxChild;

    private BrowserAdapter browserAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Index into browserList of the card to open or delete. It is static, so every instance shares
     * it, and it must be set before checkIfCurrentFileSaved or buildAndLaunch reads it.
     */
    public static int activeFilePosition;

    Analytics analytics;
    /**
     * Taken from the launching intent. When openFile is true, back leaves the whole task, and uri
     * is handed to runSavedFilesCop on every reload.
     */
    private boolean openFile;
    private String uri;

    /**
     * Each entry is a map whose first key is read as the file's title; card positions index this
     * list directly.
     */
    ArrayList<HashMap<String, HashMap<String, ArrayList<?>>>> browserList;
    FileManager fileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Iconics factory wraps the AppCompat delegate and is installed before super.onCreate,
        // because a LayoutInflater accepts only one factory and AppCompat sets its own during
        // onCreate when none is present.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);

        analytics = new Analytics(this);

        setContentView(R.layout.activity_browser);
        Toolbar myToolbar = findViewById(R.id.browser_toolbar);
        setSupportActionBar(myToolbar);

        IconicsButton searchCards = findViewById(R.id.browser_search);
        ImageView buildCard = findViewById(R.id.browser_build);
        ImageView deleteCard = findViewById(R.id.browser_delete);

        TextView fileNotFound = findViewById(R.id.dont_find_file);
        final EditText searchInput = findViewById(R.id.browser_search_query);

        // The FileManager instance is MasterActivity's static one, so its saved state, file name
        // and unzipped directories are shared with that screen.
        fileManager  = MasterActivity.fileManager;

        //attach query listener
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Crouton.cancelAllCroutons();
                // Typing searches by case-sensitive substring on every edit. Earlier alerts are
                // cancelled first so only the latest result shows.
                search(editable.toString().trim(), false);
            }
        });

        //handler if file not here
        fileNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(BrowserActivity.this)
                        .setMessage(R.string.dont_find_file_here_solution)
                        .setCancelable(true)
                        .create()
                        .show();
            }
        });

        searchCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crouton.cancelAllCroutons();
                // The search button asks for a whole-title match that ignores case, unlike the
                // live substring search.
                search(searchInput.getText().toString().trim(), true);
            }
        });

        buildCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty list also means generateCards has created layoutManager, which
                // cardOnScreen needs.
                if(!browserList.isEmpty()){
                    // The card on screen is the one that gets opened.
                    activeFilePosition = cardOnScreen();
                    checkIfCurrentFileSaved();
                }
            }
        });

        deleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!browserList.isEmpty()){
                    // The card on screen is targeted.
                    activeFilePosition = cardOnScreen();
                    new android.support.v7.app.AlertDialog.Builder(BrowserActivity.this)
                            .setTitle(R.string.confirm_delete)
                            .setMessage(R.string.confirm_delete_msg)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, HashMap<String, ArrayList<?>>> currentFile = browserList.get(activeFilePosition);
                                    // The title is the first key of the file map; it names the
                                    // file for FileManager.deleteFile.
                                    String title = currentFile.keySet().toArray(new String[currentFile.keySet().size()])[0];
                                    // The entry leaves the list before the adapter is notified, so
                                    // the adapter's count already matches when notifyItemRemoved
                                    // runs.
                                    browserList.remove(activeFilePosition);
                                    fileManager.deleteFile(title);
                                    browserAdapter.notifyItemRemoved(activeFilePosition);
                                    browserAdapter.notifyDataSetChanged();
                                    // The reload rebuilds the list, the adapter and savedTitles
                                    // from the file manager, so positions line up with the
                                    // remaining files. An empty result switches to the no-file
                                    // view.
                                    generateCards();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            }).create().show();
                }

            }
        });

        Intent intent = getIntent();
        // A missing extra counts as false, so uri stays null and nothing is passed on for a
        // specific file.
        openFile = intent.getBooleanExtra("openFile", false);
        if (openFile)
            uri = intent.getStringExtra("uri");
        else
            uri = null;

        generateCards();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unzipped directories from this session are removed through the shared file manager when
        // the screen goes away.
        fileManager.deleteUnzippedDirs();
        Crouton.clearCroutonsForActivity(this);

    }

    @Override
    public void onBackPressed(){
        // When the screen was reached by opening a file, back closes the whole activity stack
        // rather than returning to the previous screen.
        if (openFile)
            finishAffinity();
        else
            finish();
    }

    /**
     * The card fully on screen; mid-scroll, with no card fully on screen, the first card on screen.
     */
    private int cardOnScreen() {
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position != RecyclerView.NO_POSITION ? position : layoutManager.findFirstVisibleItemPosition();
    }

    public void generateCards() {

        // runSavedFilesCop(uri) runs before getBrowserList, so the list read here reflects its
        // pass. uri is null when no file was opened.
        fileManager.runSavedFilesCop(uri);
        browserList = fileManager.getBrowserList();

        RelativeLayout noFileFound = findViewById(R.id.browser_no_file_found);
        RelativeLayout browserRelativeLayout = findViewById(R.id.browser_relative_layout);

        if (browserList.size() > 0) {
            noFileFound.setVisibility(View.GONE);
            browserRelativeLayout.setVisibility(View.VISIBLE);

            // The array is reallocated on each load. An example: three files give savedTitles of
            // length 3, with savedTitles[i] equal to the first key of browserList.get(i).
            savedTitles = new String[browserList.size()];

            for (int i = 0; i < browserList.size(); i++) {
                HashMap<String, HashMap<String, ArrayList<?>>> currentFile = browserList.get(i);
                String[] titles = currentFile.keySet().toArray(new String[currentFile.keySet().size()]);
                savedTitles[i] = titles[0];
            }

            // A card tap uses the adapter position directly, without going through cardOnScreen.
            browserAdapter = new BrowserAdapter(this, browserList, new BrowserTouchManager() {
                @Override
                public void onItemClick(View v, int position) {
                    activeFilePosition = position;
                    checkIfCurrentFileSaved();
                }
            });
            rv = findViewById(R.id.browser_swipeView);
            // Each load creates a new layout manager, and the field is read back from the
            // RecyclerView so the scroll listener and cardOnScreen use the current one.
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rv.setAdapter(browserAdapter);
            layoutManager = (LinearLayoutManager) rv.getLayoutManager();

            // A reload replaces the listener that the previous load added.
            rv.clearOnScrollListeners();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    dxChild = dx;
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The snap follows the last scroll direction: dx < 0 goes to the first
                    // visible card, dx > 0 to the last.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        if(dxChild < 0)
                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        else if(dxChild > 0)
                            recyclerView.smoothScrollToPosition(layoutManager.findLastVisibleItemPosition());
                        // Read right after the snap is requested, so it reflects the layout at
                        // that moment. It can be RecyclerView.NO_POSITION (-1) when no card is
                        // fully visible; the buttons re-derive the position with cardOnScreen.
                        activeFilePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    }
                }
            });
        }
        else {
            // With no saved files, only the no-file view shows, and rv, savedTitles and
            // layoutManager keep their values from any earlier load.
            noFileFound.setVisibility(View.VISIBLE);
            browserRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * ifWhole false means case-sensitive substring matching and true means a case-insensitive
     * whole-title match. A null or empty query does nothing and raises no alert.
     */
    private void search(String titleToSearch, boolean ifWhole) {

        boolean foundTitle = false;

        if (titleToSearch != null && titleToSearch.length() > 0) {
            // Every title is checked, and each match requests a smooth scroll that replaces the
            // previous one, so the last match wins. For example, titles [car, cart] with the live
            // query car scroll to index 1, while a whole search for CAR ends at index 0.
            for (int i = 0; i < savedTitles.length; i++) {
                if (!ifWhole) {
                    if (savedTitles[i].contains(titleToSearch)) {
                        rv.smoothScrollToPosition(i);
                        foundTitle = true;
                    }
                }
                else {
                    if (savedTitles[i].equalsIgnoreCase(titleToSearch)) {
                        rv.smoothScrollToPosition(i);
                        foundTitle = true;
                    }
                }
            }
            // The alert shows only when no title matched a non-empty query.
            if (!foundTitle)
                Crouton.makeText(BrowserActivity.this, R.string.file_not_found, Style.ALERT).show();
        }


    }

    /**
     * Clears MasterActivity's static component lists and flags a new file before parsing the entry
     * at activeFilePosition.
     */
    private void buildAndLaunch() {
        MasterActivity.droppedComponentsList.clear();
        MasterActivity.globalComponents.clear();
        MasterActivity.openingNewFile = true;

        HashMap<String, HashMap<String, ArrayList<?>>> activeRawFile = browserList.get(activeFilePosition);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BrowserActivity.this);
        builder.setView(R.layout.working_on_it_dialog);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        // The working dialog cannot be cancelled, so the user cannot act while the file is parsed;
        // OpenFile dismisses it when done.
        dialog.setCancelable(false);
        dialog.show();

        // The file manager, raw file, activity and dialog travel together to the background task
        // as one execute argument.
        LaunchPad launchPad = new LaunchPad(fileManager, activeRawFile, this, dialog);
        new OpenFile().execute(launchPad);
    }

    /**
     * The prompt appears only when the file manager reports unsaved state and both component lists
     * are non-empty; otherwise the file opens directly. Yes saves, then opens; a project with no
     * name yet is only saved, once named. No opens without saving. Cancel just closes the dialog.
     */
    public void checkIfCurrentFileSaved() {
        if ((fileManager.getSavedState() == false) && MasterActivity.droppedComponentsList.size() > 0 && MasterActivity.globalComponents.size() > 0) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.unsaved_changes)
                    .setMessage(R.string.unsaved_changes_message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (MasterActivity.droppedComponentsList.size() == 0 && MasterActivity.globalComponents.size() == 0) {
                                new android.support.v7.app.AlertDialog.Builder(BrowserActivity.this)
                                        .setTitle(R.string.save_failed)
                                        .setMessage(R.string.save_empty_file)
                                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            } else {
                                fileManager.saveFilePathCheck(true, false, BrowserActivity.this, false);
                                // With no name yet the name dialog is up: its save keeps the work
                                // and closes this screen, and the chosen file is not opened over it.
                                if (fileManager.getFileName() != null)
                                    buildAndLaunch();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            buildAndLaunch();
                        }
                    })
                    .setNeutralButton("Cancel", null)
                    .show();
            return;
        } else {
            buildAndLaunch();
        }
    }

    /**
     * Holds the references OpenFile needs, because AsyncTask.execute takes a single parameter
     * type.
     */
    private static class LaunchPad {
        HashMap<String, HashMap<String, ArrayList<?>>> launchFile;
        android.support.v7.app.AlertDialog dialog;
        FileManager fileManager;
        Activity activity;

        LaunchPad(FileManager fileManager, HashMap<String, HashMap<String, ArrayList<?>>> launchFile, Activity activity, android.support.v7.app.AlertDialog dialog){
            this.fileManager = fileManager;
            this.launchFile = launchFile;
            this.activity = activity;
            this.dialog = dialog;
        }
    }

    /**
     * Runs the parse off the main thread. onPostExecute runs on the main thread and dismisses the
     * dialog and finishes this activity with the returned LaunchPad.
     */
    private static class OpenFile extends AsyncTask<LaunchPad, Void, LaunchPad> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LaunchPad doInBackground(LaunchPad... launchPads) {

            FileManager fManager = launchPads[0].fileManager;
            HashMap<String, HashMap<String, ArrayList<?>>> activeRawFile = launchPads[0].launchFile;
            Activity activity = launchPads[0].activity;

            // parseRawFile fills the shared file manager from the raw map, then
            // sortGrabCaseAndBracket runs with the activity, both still on the worker thread.
            fManager.parseRawFile(activeRawFile);
            LogicFragment.sortGrabCaseAndBracket(activity);

            return launchPads[0];
        }
        @Override
        protected void onProgressUpdate(Void... voids) {}
        @Override
        protected void onPostExecute(LaunchPad launchPad) {
            // MasterActivity's openedFileBoardShown flag is reset before this screen closes.
            MasterActivity.openedFileBoardShown = false;
            launchPad.dialog.dismiss();
            launchPad.activity.finish();
        }
    }

}
