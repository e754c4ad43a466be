/*
 * Shows and edits the ordered list of logic cards kept in MasterActivity.globalComponents, along
 * with horizontal pickers for dropped components and built-in logics. On every resume a
 * non-cancelable cover dialog blocks input while PreserveLogicCardsOrder runs in the background.
 * That task loads the cache when the list is empty, reorders cards by their saved positions and
 * reruns the case and bracket engines. Its onPostExecute then wires up the pickers, the drag-sort
 * list and the sliding panel. Tapping a picker item builds a bottom-sheet configurator through
 * callMaster and ControlPanelManager, and its add button appends a card. Every add, move or
 * removal reruns both engines, saves the cache and refreshes the empty-list view through
 * isDropZoneBlank.
 */
package com.fennorix.orange;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.view.IconicsTextView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennorix.orange.adapters.ComponentAdapter;
import com.fennorix.orange.adapters.DragListAdapter;
import com.fennorix.orange.adapters.LogicAdapter;
import com.fennorix.orange.managers.BracketManager;
import com.fennorix.orange.managers.CaseManager;
import com.fennorix.orange.managers.ComponentManager;
import com.fennorix.orange.managers.ControlPanelManager;
import com.fennorix.orange.managers.DragListManager;
import com.fennorix.orange.managers.FaviconAndHelpTextManager;
import com.fennorix.orange.managers.FloatViewImageManager;
import com.fennorix.orange.managers.LogicManager;
import com.fennorix.orange.managers.TourManager;
import com.fennorix.orange.racks.LogicsRack;

import java.util.ArrayList;
import java.util.Arrays;

import org.lucasr.twowayview.TwoWayView;

public class LogicFragment extends Fragment{

    View rootLogicView;
    private ComponentManager activeComponent;
    private LogicManager activeLogic;
    /**
     * Holds "component" or "logic", set by the picker click handlers. The add and help buttons
     * built in callMaster branch on it, so it is read only after a picker item has been tapped.
     */
    private String activeSelection;
    private ArrayList<LogicManager> availableLogics;
    private View masterConfigurator;
    private ControlPanelManager cPanelManager;
    /**
     * An empty, non-cancelable dialog that initiateCardsSort shows so nothing can be touched while
     * cards are sorted off the UI thread; isDropZoneBlank dismisses it.
     */
    private AlertDialog coverDialog;
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener;
    /**
     * Cleared by sortGrabCaseAndBracket when a card has to be replaced by a placeholder.
     * onPostExecute reads it to show the corrupted-file dialog and then sets it back to true, so
     * the dialog appears once per failed sort.
     */
    public static boolean safeLanding = false;
    private DragSortListView dropZone;
    private LinearLayout configParent;
    /**
     * Static so it outlives a single fragment instance. It is replaced in onPostExecute and again
     * in setupDropZone, which is the instance the drag-sort list actually uses.
     */
    public static DragListAdapter adapter;

    public LogicFragment() {
        super();
    }
    /**
     * Rebuilds globalComponents so that index i holds the card whose saved position is i, then
     * refreshes variables and, when licensed, the case and bracket engines. It runs off the UI
     * thread from PreserveLogicCardsOrder. An empty or null list is left untouched, and
     * safeLanding then stays true.
     */
    public static void sortGrabCaseAndBracket(Context context) {
        safeLanding = true;

        if (MasterActivity.globalComponents != null && MasterActivity.globalComponents.size() > 0) {

            // The rebuild is skipped when every card already sits at its saved index, so a list
            // that is already in order keeps its objects in place.
            if (!correctlySorted()) {
                // Works from a snapshot, because globalComponents is replaced by an empty list and
                // refilled one index at a time.
                ArrayList<DragListManager> dummy = new ArrayList<>();
                dummy.addAll(MasterActivity.globalComponents);

                MasterActivity.globalComponents = new ArrayList<>();

                // For each target index, the whole snapshot is scanned for the first card saved at
                // that index. The result always has as many entries as the snapshot. For example,
                // saved positions [1,0,2] come out in the order second, first, third card.
                for (int i = 0; i < dummy.size(); i++) {
                    // Counts down once per card that does not match. When it reaches zero, the
                    // last card has also failed, so no card was saved at index i.
                    int itemsLeftToCheck = dummy.size();
                    for (DragListManager item : dummy) {
                        int savedPos = item.getPositionWhileSave();

                        if (savedPos == i) {
                            // Because indexes are filled in ascending order, add(i, …) appends
                            // here. break stops at the first match, so for duplicate saved
                            // positions only the earliest card in the snapshot is placed.
                            MasterActivity.globalComponents.add(i, item);
                            break;
                        }

                        itemsLeftToCheck--;
                        if (itemsLeftToCheck > 0) continue;

                        // Reached only when no card claims index i. For saved positions [0,0,2],
                        // index 1 finds nothing: a placeholder is inserted and the second card
                        // with position 0 is dropped from the list.
                        safeLanding = false;

                        // The placeholder shows a failed-card message as its condition, has an
                        // empty configuration, and is marked bracket-unbalanced so the card dialog
                        // flags it.
                        ComponentManager placeHolderComponent = new ComponentManager("Oops", "Oops!", "0", Integer.toString(R.string.cmd_emoticon_sad));
                        placeHolderComponent.setConfiguration("");
                        placeHolderComponent.setCondition(context.getString(R.string.failed_card));
                        DragListManager placeHolderItem = new DragListManager(placeHolderComponent);
                        placeHolderItem.setmBracketsBalanced(false);
                        MasterActivity.globalComponents.add(i, placeHolderItem);
                        break;
                    }
                }
            }

            // Variables are pulled from the cards only when the rack holds none, so an already
            // filled rack is not rebuilt on every resume.
            if (MasterActivity.varRack.getVariablesList().size() == 0)
                MasterActivity.varRack.grabVariables(MasterActivity.globalComponents);

            // The case and bracket engines run here only for licensed users, whereas the drop,
            // remove and add handlers run them unconditionally.
            if (MasterActivity.isLicensed) {
                MasterActivity.caseManager.runCaseEngine();
                MasterActivity.bracketManager.runBracketEngine();
            }
        }
    }

    /**
     * Returns true when each card's saved position equals its index; an empty list counts as
     * sorted. For example, [0,1,2] is sorted, while [1,0,2] fails at index 0.
     */
    private static boolean correctlySorted() {
        for (int i = 0; i < MasterActivity.globalComponents.size(); i++) {
            if (MasterActivity.globalComponents.get(i).getPositionWhileSave() != i) return false;
        }
        return true;
    }

    /**
     * Creates fresh bracket and case managers on MasterActivity each time the view is built. The
     * background sort and the drag handlers call these managers, and they exist before onResume
     * starts the sort.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLogicView = inflater.inflate(R.layout.fragment_logic, container, false);
        MasterActivity.bracketManager = new BracketManager();
        MasterActivity.caseManager = new CaseManager();
        cPanelManager = new ControlPanelManager();
        dropZone = rootLogicView.findViewById(R.id.logic_drop_zone);
        // The full catalogue of built-in logics; viewInflater splits it by type into the four
        // pickers.
        availableLogics = new LogicsRack().getLogics();
        return rootLogicView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MasterActivity.activeFragment = 2;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Turns the shared activity FAB into this screen's compile-with-upload action, doing the
        // same thing as the upload_code menu item. The listener is set on every resume, replacing
        // the one set by other screens.
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_developer_board_black_24dp);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When both the dropped-component list and the card list are empty, only an error
                // dialog is shown and nothing is compiled.
                if (MasterActivity.droppedComponentsList.size() == 0 && MasterActivity.globalComponents.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.save_failed)
                            .setMessage(R.string.save_empty_file)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                } else {
                    MasterActivity.fileManager.compileCode(true, getActivity());
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_COMPILE)
                        triggerTour();
                }
            }
        });
        // Re-sorting on every resume means the card list and its pickers are rebuilt each time the
        // screen returns to the foreground.
        initiateCardsSort();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.logic_menu, menu);
    }
    /**
     * Each action first refuses to run on an empty project (no dropped components and no cards),
     * except show_code and show_terminal, which always run. Each successful action can advance the
     * tour by one step if the tour is at the step that action checks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.compile_code:
                if (MasterActivity.droppedComponentsList.size() == 0 && MasterActivity.globalComponents.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.compile_error)
                            .setMessage(R.string.compile_empty_file)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                } else {
                    // Compiles without the upload flag; this path advances the tour from
                    // TOUR_SAVE, while the upload path below advances it from TOUR_COMPILE.
                    MasterActivity.fileManager.compileCode(false, getActivity());
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_SAVE)
                        triggerTour();
                }
                return true;
            case R.id.upload_code:
                if (MasterActivity.droppedComponentsList.size() == 0 && MasterActivity.globalComponents.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.save_failed)
                            .setMessage(R.string.save_empty_file)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                } else {
                    MasterActivity.fileManager.compileCode(true, getActivity());
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_COMPILE)
                        triggerTour();
                }
                return true;
            case R.id.save_code:
                if (MasterActivity.droppedComponentsList.size() == 0 && MasterActivity.globalComponents.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.save_failed)
                            .setMessage(R.string.save_empty_file)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                } else {
                    // Goes through the file-path check rather than saving the cache directly, so
                    // the user may be asked where to save.
                    MasterActivity.fileManager.saveFilePathCheck(false, false, getActivity(), false);
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_DRAG)
                        triggerTour();
                }
                return true;
            case R.id.show_code:
                // The code is rebuilt from the current cards before stitching, so the shown text
                // reflects the latest order and configuration.
                MasterActivity.codeManager.buildLogic(MasterActivity.globalComponents);
                MasterActivity.termManager.viewCode(MasterActivity.codeManager.codeStitcher(), getActivity());
                return true;
            case R.id.show_terminal:
                MasterActivity.termManager.showTerminal(getActivity());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Hides both the empty-list label and the list, shows the progress bar and the blocking cover,
     * then starts the background sort. isDropZoneBlank, run at the end of onPostExecute, reverses
     * all of this.
     */
    private void initiateCardsSort() {
        rootLogicView.findViewById(R.id.no_logic_added_textView).setVisibility(View.GONE);
        dropZone.setVisibility(View.INVISIBLE);
        rootLogicView.findViewById(R.id.sorting_cards_progress_bar).setVisibility(View.VISIBLE);
        AlertDialog.Builder cover = new AlertDialog.Builder(getActivity());
        coverDialog = cover.create();
        coverDialog.setCancelable(false);
        coverDialog.show();
        new PreserveLogicCardsOrder().execute();
    }
    /**
     * Advances the tour only when it has not been completed and has reached at least
     * TOUR_SLIDE_DOWN_1. Each call adds exactly one step before showing the next tour screen,
     * which is why every caller first checks for one specific step.
     */
    private void triggerTour() {
        TourManager tourManager = new TourManager();
        if (!MasterActivity.hasToured && MasterActivity.tourProgress >= MasterActivity.TOUR_SLIDE_DOWN_1) {
            MasterActivity.tourProgress += 1;
            tourManager.enTour(getActivity());
        }
    }
    /**
     * Fills the dropped-components row and the four logic rows, and attaches the click handlers
     * that open the configurator.
     */
    private void viewInflater() {
        final TwoWayView lv = rootLogicView.findViewById(R.id.dropped_components_linearLayout);
        TextView tv = rootLogicView.findViewById(R.id.dropped_components_linearLayout_label);

        // With no dropped components, both the row and its label are hidden, so only logics can be
        // added.
        if (MasterActivity.droppedComponentsList.size() > 0) {
            ComponentAdapter componentAdapter = new ComponentAdapter(getActivity(), MasterActivity.droppedComponentsList, 1);
            lv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            lv.setAdapter(componentAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long lon) {

                    // callMaster runs first because it inflates a new masterConfigurator and
                    // configParent, and the lines below fill exactly those views.
                    callMaster();
                    activeSelection = "component";
                    activeComponent = MasterActivity.droppedComponentsList.get(position);
                    TextView logic_title = masterConfigurator.findViewById(R.id.selected_logic_title);
                    logic_title.setText(activeComponent.getTitle());
                    TextView logic_local_name = masterConfigurator.findViewById(R.id.selected_logic_local_name);
                    logic_local_name.setText(activeComponent.getType());
                    // A component passes itself to the panel builder, while the logic handler
                    // passes null. The panel is swapped in after configParent is cleared, so only
                    // one panel is ever shown.
                    cPanelManager.build(activeComponent.getTitle(), activeComponent, MasterActivity.varRack, getActivity());
                    configParent.removeAllViews();
                    configParent.addView(cPanelManager.getCPanel());
                    showConfigurator(masterConfigurator);
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_ADD_LOGIC || MasterActivity.tourProgress == MasterActivity.TOUR_ADD_LED_ON)
                        triggerTour();
                }
            });
        } else {
            lv.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }

        if (availableLogics.size() > 0) {
            final ArrayList<LogicManager> tArray = new ArrayList<>();
            final ArrayList<LogicManager> csArray = new ArrayList<>();
            final ArrayList<LogicManager> dtArray = new ArrayList<>();
            final ArrayList<LogicManager> commArray = new ArrayList<>();
            final TwoWayView timers = rootLogicView.findViewById(R.id.timers_linearLayout);
            final TwoWayView controlStructs = rootLogicView.findViewById(R.id.control_structure_linearLayout);
            final TwoWayView dataTypes = rootLogicView.findViewById(R.id.data_types_linearLayout);
            final TwoWayView communication = rootLogicView.findViewById(R.id.communication_linearLayout);

            // Each switch branch sets a new adapter over the growing list, so the last adapter set
            // in a type holds every logic of that type. Logics whose type matches none of the four
            // strings are not shown anywhere.
            for (LogicManager logic : availableLogics) {
                switch (logic.getType()) {
                    case "Timer":
                        tArray.add(logic);
                        LogicAdapter logicAdapter = new LogicAdapter(getActivity(), tArray);
                        timers.setAdapter(logicAdapter);
                        break;
                    case "Control Structure":
                        csArray.add(logic);
                        logicAdapter = new LogicAdapter(getActivity(), csArray);
                        controlStructs.setAdapter(logicAdapter);
                        break;
                    case "Data Type":
                        dtArray.add(logic);
                        logicAdapter = new LogicAdapter(getActivity(), dtArray);
                        dataTypes.setAdapter(logicAdapter);
                        break;
                    case "Communication":
                        commArray.add(logic);
                        logicAdapter = new LogicAdapter(getActivity(), commArray);
                        communication.setAdapter(logicAdapter);
                        break;
                }
            }
            // Handlers are attached even to rows with no logics; a row that never got an adapter
            // has no items to click.
            logicTouchHandler(timers, tArray);
            logicTouchHandler(controlStructs, csArray);
            logicTouchHandler(dataTypes, dtArray);
            logicTouchHandler(communication, commArray);
        }
    }
    /**
     * Clicks map to arrayList by position, which works because each row's adapter was built over
     * that same list in the same order.
     */
    private void logicTouchHandler(TwoWayView twoWayView, final ArrayList<LogicManager> arrayList) {
        twoWayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long lon) {
                callMaster();
                activeSelection = "logic";
                activeLogic = arrayList.get(position);
                TextView logic_title = masterConfigurator.findViewById(R.id.selected_logic_title);
                logic_title.setText(activeLogic.getLogicTitle());
                TextView logic_local_name = masterConfigurator.findViewById(R.id.selected_logic_local_name);
                logic_local_name.setText(activeLogic.getLocalName());
                // Passing null instead of a component tells the panel builder that a logic, not a
                // hardware component, is being configured.
                cPanelManager.build(activeLogic.getLogicTitle(), null, MasterActivity.varRack, getActivity());
                configParent.removeAllViews();
                configParent.addView(cPanelManager.getCPanel());
                showConfigurator(masterConfigurator);
                if (MasterActivity.tourProgress == MasterActivity.TOUR_ADD_LED_OFF || MasterActivity.tourProgress == MasterActivity.TOUR_ADD_DELAY_1)
                    triggerTour();
            }
        });
    }
    /**
     * Tapping a card opens a read-only dialog showing its title, assigned ports (blank when there
     * are none), icon, condition and any balance error.
     */
    private void dropZoneTouchHandler() {
        dropZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                View v = getActivity().getLayoutInflater().inflate(R.layout.component_touch_dialog, null);
                b.setView(v);
                final AlertDialog d = b.create();
                d.show();
                ((TextView) v.findViewById(R.id.item_title)).setText(MasterActivity.globalComponents.get(pos).getTitle());
                ((TextView) v.findViewById(R.id.item_ports)).setText((MasterActivity.globalComponents.get(pos).getAssignedPorts() != null) ? Arrays.toString(MasterActivity.globalComponents.get(pos).getAssignedPorts()) : "");
                ((IconicsTextView) v.findViewById(R.id.item_favicon)).setText(Integer.parseInt(FaviconAndHelpTextManager.getFavicon(MasterActivity.globalComponents.get(pos).getTitle())));
                v.findViewById(R.id.item_description).setVisibility(View.VISIBLE);
                // A bracket imbalance shows the error area. The text changes to the orphan-end
                // message only for cards whose title contains "End"; other cards keep the layout's
                // default text.
                if (!MasterActivity.globalComponents.get(pos).ismBracketsBalanced()) {
                    v.findViewById(R.id.imbalance_wrapper).setVisibility(View.VISIBLE);
                    if (MasterActivity.globalComponents.get(pos).getTitle().contains("End")) {
                        ((TextView) v.findViewById(R.id.unbalanced_error_text)).setText(getActivity().getString(R.string.orphan_end));
                    }
                }
                // This check runs after the bracket check, so for a card with both imbalances the
                // case message replaces any bracket message. A title containing "Break" gets the
                // orphan-break text instead of the add-break prompt.
                if (!MasterActivity.globalComponents.get(pos).ismCaseBalanced()) {
                    v.findViewById(R.id.imbalance_wrapper).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.unbalanced_error_text)).setText(getActivity().getString(R.string.add_break_block));
                    if (MasterActivity.globalComponents.get(pos).getTitle().contains("Break")) {
                        ((TextView) v.findViewById(R.id.unbalanced_error_text)).setText(getActivity().getString(R.string.orphan_break));
                    }
                }
                ((TextView) v.findViewById(R.id.item_description)).setText(MasterActivity.globalComponents.get(pos).getCondition());
            }
        });
    }
    /**
     * Shows the empty-list label when there are no cards, otherwise refreshes and shows the list.
     * In both cases it hides the progress bar and dismisses the cover dialog.
     */
    private void isDropZoneBlank() {
        if (MasterActivity.globalComponents.size() == 0) {
            rootLogicView.findViewById(R.id.no_logic_added_textView).setVisibility(View.VISIBLE);
            rootLogicView.findViewById(R.id.sorting_cards_progress_bar).setVisibility(View.GONE);
        } else {
            rootLogicView.findViewById(R.id.no_logic_added_textView).setVisibility(View.GONE);
            rootLogicView.findViewById(R.id.sorting_cards_progress_bar).setVisibility(View.GONE);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            dropZone.setVisibility(View.VISIBLE);
        }

        // On the first call this closes the cover shown by initiateCardsSort. Later calls from the
        // add, drop and remove paths find it already closed, and dismiss then has no effect.
        coverDialog.dismiss();
    }
    /**
     * Each call creates a new BottomSheetDialog and stores it on MasterActivity, so the add and
     * reset buttons can dismiss whichever sheet is currently open.
     */
    private void showConfigurator(View view) {
        MasterActivity.bsDialog = new BottomSheetDialog(getActivity());
        MasterActivity.bsDialog.setContentView(view);
        MasterActivity.bsDialog.setCanceledOnTouchOutside(true);
        MasterActivity.bsDialog.setCancelable(true);
        MasterActivity.bsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Forces the sheet fully open when shown, so the whole configurator panel is
                // visible at once rather than at the peek height.
                BottomSheetDialog dialogInterface = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = dialogInterface.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null)
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        View bottomSheet = MasterActivity.bsDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // A user drag down to the collapsed state snaps the sheet back open, and
                    // hiding it closes the dialog, so the sheet is only ever fully open or gone.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        MasterActivity.bsDialog.dismiss();
                    }
                }
            });
        }
        MasterActivity.bsDialog.show();
    }
    /**
     * Keeps the chooser title in step with the panel: a prompt when expanded, an ellipsis while
     * dragging, and the default title otherwise.
     */
    private void setupSlidingPanel() {
        SlidingUpPanelLayout slidingUpPanelLayout = rootLogicView.findViewById(R.id.sliding_layout);
        final IconicsTextView logic_chooser_title = getActivity().findViewById(R.id.logic_chooser_title);
        // This runs on every resume: the listener of the last one is replaced, not kept beside it.
        slidingUpPanelLayout.removePanelSlideListener(panelSlideListener);
        slidingUpPanelLayout.addPanelSlideListener(panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    logic_chooser_title.setText(R.string.component_chooser_tap_here);
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_BUILD_LOGIC)
                        triggerTour();
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    logic_chooser_title.setText("…");
                } else {
                    // Any state other than expanded or dragging also hides the soft keyboard, so a
                    // field left focused in the panel does not keep it open.
                    logic_chooser_title.setText(R.string.logic_chooser_title);
                    View _view = getActivity().getCurrentFocus();
                    if (_view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
                    }
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_ADD_DELAY_2)
                        triggerTour();
                }
            }
        });
    }
    /**
     * Cards can be reordered by a long press on the card's root view and removed by flinging the
     * ellipsis handle; both gestures report through onDrop and onRemove.
     */
    private void setupDropZone() {
        DragSortController controller = new DragSortController(dropZone);
        controller.setDragHandleId(R.id.dslv_root);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        controller.setFlingHandleId(R.id.ellipsis);

        // Built over the same globalComponents list that the sort rebuilt, so the list shows the
        // reordered cards.
        adapter = new DragListAdapter(getActivity(), MasterActivity.globalComponents);
        dropZone.setAdapter(adapter);
        dropZone.setDragEnabled(true);
        dropZone.setMaxScrollSpeed(10.0f);
        dropZone.setDropListener(onDrop);
        dropZone.setRemoveListener(onRemove);
        dropZone.setOnTouchListener(controller);
        dropZone.setFloatViewManager(new FloatViewImageManager(dropZone));
    }
    /**
     * Moves a card from one index to another and then reruns the engines, saves the cache and
     * renumbers variables, in that order, so each step sees the new order. Dropping a card back
     * where it started changes and saves nothing.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            if (from != to) {
                DragListManager item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
                MasterActivity.caseManager.runCaseEngine();
                MasterActivity.bracketManager.runBracketEngine();
                MasterActivity.fileManager.saveCache(true);
                checkVariableDrop(from, to, item);
                isDropZoneBlank();

                if (MasterActivity.tourProgress == MasterActivity.TOUR_SLIDE_DOWN_2)
                    triggerTour();
            }
        }
    };
    /**
     * removeSerialElements must run before the card is removed, because afterwards getItem(which)
     * would return the card that moved into that index.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            removeSerialElements(adapter.getItem(which));
            adapter.remove(adapter.getItem(which));
            MasterActivity.caseManager.runCaseEngine();
            MasterActivity.bracketManager.runBracketEngine();
            MasterActivity.fileManager.saveCache(true);
            isDropZoneBlank();
        }
    };
    /**
     * Titles are checked for "Timeout" before "Begin", the same order used by
     * checkForSerialElements, so a title containing both counts as a timeout only.
     */
    private void removeSerialElements(DragListManager item) {
        if (item.getTitle().contains("Timeout"))
            MasterActivity.codeManager.removeSerialTimeOut();
        else if (item.getTitle().contains("Begin"))
            MasterActivity.codeManager.removeSerialBegin();
    }
    /**
     * Rebuilds the serial setup lines from the cards. It runs after a cache load and again in
     * onPostExecute.
     */
    private void checkForSerialElements() {
        if (MasterActivity.globalComponents != null && MasterActivity.globalComponents.size() > 0) {
            for (DragListManager item : MasterActivity.globalComponents) {
                if (item.getTitle().contains("Timeout")) {
                    String cnd = item.getCondition();
                    // Drops the first four characters and the last character of the condition,
                    // parses the rest as seconds and converts them to milliseconds. For example, a
                    // middle part of 2.5 gives 2500. A middle part that is not a number makes
                    // Float.parseFloat throw a NumberFormatException.
                    String cfgDerived = String.valueOf(Math.round(Float.parseFloat(cnd.substring(4, cnd.length() - 1)) * 1000));
                    MasterActivity.codeManager.addSerialTimeOut("Serial.setTimeout(" + cfgDerived + ");\n");
                } else if (item.getTitle().contains("Begin")) {
                    String cfgDerived = item.getCondition();
                    // The Begin card's condition is used as is, as the argument to Serial.begin.
                    MasterActivity.codeManager.addSerialBegin("Serial.begin(" + cfgDerived + ");");
                }
            }
        }
    }
    /**
     * Inflates a fresh configurator on every call, so the buttons and configParent always belong
     * to the sheet that is about to be shown. The buttons read activeSelection, activeLogic and
     * activeComponent when tapped, not when this method runs.
     */
    @SuppressLint("InflateParams")
    private void callMaster() {
        final Button add_btn;
        Button reset_btn;
        Button help_btn;
        masterConfigurator = getActivity().getLayoutInflater().inflate(R.layout.logic_configurator, null);
        add_btn = masterConfigurator.findViewById(R.id.logic_add_btn);
        reset_btn = masterConfigurator.findViewById(R.id.logic_reset_btn);
        configParent = masterConfigurator.findViewById(R.id.logic_configurator);
        help_btn = masterConfigurator.findViewById(R.id.logic_help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View v = getActivity().getLayoutInflater().inflate(R.layout.help_modal_dialog, null);
                IconicsTextView help_favicon_tv = v.findViewById(R.id.help_favicon);
                TextView help_title_tv = v.findViewById(R.id.help_title);
                TextView help_description_tv = v.findViewById(R.id.help_description);
                // Anything other than a logic is treated as a component, so activeComponent must
                // have been set by the component handler.
                if (activeSelection.equalsIgnoreCase("Logic")) {
                    help_favicon_tv.setText(Integer.parseInt(FaviconAndHelpTextManager.getFavicon(activeLogic.getLogicTitle())));
                    help_title_tv.setText(activeLogic.getLogicTitle());
                    help_description_tv.setText(FaviconAndHelpTextManager.getHelpText(activeLogic.getLogicTitle(), getActivity()));
                } else {
                    help_favicon_tv.setText(Integer.parseInt(FaviconAndHelpTextManager.getFavicon(activeComponent.getTitle())));
                    help_title_tv.setText(activeComponent.getTitle());
                    help_description_tv.setText(FaviconAndHelpTextManager.getHelpText(activeComponent.getTitle(), getActivity()));
                }
                builder.setView(v);
                final AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();

            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is added until the panel reports every required field as filled;
                // otherwise the sheet stays open and a long toast is shown.
                if (cPanelManager.isComplete()) {
                    if (activeSelection.equalsIgnoreCase("component")) {
                        activeComponent.setCondition(((TextView) configParent.findViewById(R.id.condition)).getText().toString());
                        activeComponent.setConfiguration(((TextView) configParent.findViewById(R.id.configuration)).getText().toString());
                        // The condition and configuration are written onto the object from
                        // droppedComponentsList before it is wrapped as a new card.
                        MasterActivity.globalComponents.add(new DragListManager(activeComponent));
                    } else if (activeSelection.equalsIgnoreCase("logic")) {
                        activeLogic.setCondition(((TextView) configParent.findViewById(R.id.condition)).getText().toString());
                        activeLogic.setConfiguration(((TextView) configParent.findViewById(R.id.configuration)).getText().toString());
                        // The rack's buffered variable is attached to the logic before dumpBuffer
                        // runs, so the card keeps the variable created while configuring it.
                        activeLogic.setVarManager(MasterActivity.varRack.getBufferVariable());
                        MasterActivity.globalComponents.add(new DragListManager(activeLogic));
                        MasterActivity.varRack.dumpBuffer();
                    }
                    // Engines, list refresh and cache save all run after the append, so the new
                    // card is checked and saved. The sheet is closed only after isDropZoneBlank
                    // has shown the list.
                    MasterActivity.caseManager.runCaseEngine();
                    MasterActivity.bracketManager.runBracketEngine();
                    adapter.notifyDataSetChanged();
                    MasterActivity.fileManager.saveCache(true);
                    isDropZoneBlank();
                    MasterActivity.bsDialog.dismiss();
                    // Hides any keyboard left open by a text field in the closed sheet; with no
                    // focused view there is nothing to hide.
                    View _view = getActivity().getCurrentFocus();
                    if (_view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
                    }
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_LED_ON || MasterActivity.tourProgress == MasterActivity.TOUR_LED_OFF
                            || MasterActivity.tourProgress == MasterActivity.TOUR_SET_DELAY_1 || MasterActivity.tourProgress == MasterActivity.TOUR_SET_DELAY_2)
                        triggerTour();
                } else {
                    Toast.makeText(getActivity(), R.string.msg_to_houston_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterActivity.bsDialog.dismiss();
            }
        });
    }
    private void checkVariableDrop(int from, int to, DragListManager item) { // Update each variable's position to match its card's index in the list.
        dropZone.setVisibility(View.GONE);
        rootLogicView.findViewById(R.id.sorting_cards_progress_bar).setVisibility(View.VISIBLE);

        // A card without a variable manager is skipped, and positions that already match are not
        // rewritten.
        for (int i = 0; i < MasterActivity.globalComponents.size(); i++) {
            if (MasterActivity.globalComponents.get(i).getVariableManager() != null) {
                if (MasterActivity.globalComponents.get(i).getVariableManager().getPos() != i)
                    MasterActivity.globalComponents.get(i).getVariableManager().setPos(i);
            }
        }

        rootLogicView.findViewById(R.id.sorting_cards_progress_bar).setVisibility(View.GONE);
        dropZone.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the cache load and sort off the UI thread; onPostExecute builds all views on the UI
     * thread after the sort has finished.
     */
    private class PreserveLogicCardsOrder extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The cache is read only when no cards are in memory, so on later resumes the existing
            // cards are re-sorted rather than reloaded.
            if (MasterActivity.globalComponents.size() == 0) {
                MasterActivity.fileManager.readFromCache(true);
                checkForSerialElements();
            }

            sortGrabCaseAndBracket(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // A failed sort still goes on to show the list, placeholders included, after the
            // corrupted-file dialog.
            if (!safeLanding) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.fatal_error)
                        .setMessage(R.string.corrupted_file_msg)
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                safeLanding = true;
            }

            adapter = new DragListAdapter(getActivity(), MasterActivity.globalComponents);
            adapter.notifyDataSetChanged();
            // The views are wired up in this order, and isDropZoneBlank comes last so that the
            // cover and progress bar are removed only after everything is in place.
            callMaster();
            viewInflater();
            dropZoneTouchHandler();
            setupSlidingPanel();
            checkForSerialElements();
            setupDropZone();
            if (MasterActivity.tourProgress == MasterActivity.TOUR_SLIDE_DOWN_1)
                triggerTour();
            isDropZoneBlank();
        }
    }

}
