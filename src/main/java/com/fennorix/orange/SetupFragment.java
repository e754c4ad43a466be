/*
 * Runs the workspace screen where the user picks hardware components from a sliding chooser grid
 * and collects them in a drop-zone grid. Tapping a chooser item inflates a configurator, builds
 * one pin row with a port spinner per pin, and shows it in a bottom-sheet dialog whose Add button
 * stores a copy of the component, with its buffered ports, in
 * MasterActivity.droppedComponentsList. Tapping a dropped item opens a dialog that can delete it
 * and free its ports. Most state is shared through static fields on MasterActivity (port manager,
 * dropped and global lists, bottom-sheet dialog, tour progress) and the static updateAdapter.
 * callMaster must run before configurePortsInflater and spinnerHandler, which look up views inside
 * masterConfigurator.
 */
package com.fennorix.orange;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.view.IconicsTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennorix.orange.adapters.ComponentAdapter;
import com.fennorix.orange.managers.ComponentManager;
import com.fennorix.orange.managers.FaviconAndHelpTextManager;
import com.fennorix.orange.managers.TourManager;
import com.fennorix.orange.racks.ComponentsRack;

import java.util.ArrayList;
import java.util.Arrays;

public class SetupFragment extends Fragment {


    /**
     * Adapter of the drop-zone grid, set only by viewInflater when it is called with the drop-zone
     * id; being static, it points at the adapter made by the most recent such call, and
     * isDropZoneBlank and the Add button call notifyDataSetChanged on it.
     */
    public static ComponentAdapter updateAdapter;
    /**
     * Inflated in onCreateView; every grid and empty-state lookup goes through it, so no helper
     * that uses it may run before onCreateView.
     */
    View rootFragmentView;
    /**
     * Catalogue backing the chooser grid; configurePortsInflater indexes it with the tapped
     * position, and the Generic Port radios change the type of the entry in place.
     */
    private ArrayList<ComponentManager> componentsList;
    /**
     * Chooser entry tapped last; the Help and Add buttons read it when they are clicked, not when
     * they are wired.
     */
    private ComponentManager selectedComponent;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Gate for the Add button: reset to true on each configurePortsInflater call, false for a
     * Generic Port until Input or Output is tapped.
     */
    private boolean isComplete = true;
    /**
     * Replaced by each callMaster call, so spinners and rows built later are searched for in the
     * newest configurator only.
     */
    private View masterConfigurator;
    private TourManager tourManager;

    /**
     * Reassigned on each pass of the spinnerHandler loop; selection listeners index into whatever
     * list this field holds at the moment they fire.
     */
    private ArrayList<String> freePorts;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // On create view
        rootFragmentView = inflater.inflate(R.layout.fragment_setup, container, false);

        //Find SlidingPanel
        slidingUpPanelLayout = rootFragmentView.findViewById(R.id.sliding_layout);

        //Bottom-Sheet Dialogue
        callMaster();


        // Create an instance of ComponentRack, Components container
        ComponentsRack componentsRack = new ComponentsRack();
        // Fills the catalogue before viewInflater binds it, since the chooser adapter and click
        // handler both use this list.
        componentsList = componentsRack.getComponents(); //Set values from Components Container Class

        //Create tour Manager

        tourManager = new TourManager();

        // Inflate Views
        viewInflater(R.id.component_chooser_gridView, componentsList);
        // The drop zone shows the static list kept on MasterActivity, so dropped items outlive
        // this fragment's views; this call also assigns updateAdapter, which isDropZoneBlank below
        // needs when the list is not empty.
        viewInflater(R.id.drop_zone_gridView, MasterActivity.droppedComponentsList);

        //Set-up sliding Panel Behavior
        setupSlidingPanel();

        //Touch Handler for Drop
        dropZoneTouchHandler();

        //Check if DropZone is Empty
        isDropZoneBlank();

        // By now callMaster has run once, so masterConfigurator is never null when a grid item is
        // tapped.
        return rootFragmentView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu for this fragment and
        // the toolbar actions would not appear.
        setHasOptionsMenu(true);
        // Records 0 in the activity's static activeFragment field whenever this fragment is
        // created.
        MasterActivity.activeFragment = 0;
    }

    @Override
    public void onResume() {
        // The floating action button belongs to the activity, so each resume re-points its icon
        // and click action at this fragment's logic screen.
        super.onResume();

        //Update Floating Action Button Graphics
        updateFAB();

        //Check if Drop Zone is Empty
        isDropZoneBlank();
    }

    //Set-up Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main_menu, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Stays true for every item handled here; only the default branch asks the superclass.
        boolean superReturn = true;

        switch (id) {

            case R.id.build_logic:
                // Code is built from the dropped components before switching screens, so the logic
                // fragment opens with current data.
                MasterActivity.codeManager.buildCode(MasterActivity.droppedComponentsList);
                loadLogicFragment(); //Load Logic Fragment
                break;

            case R.id.save_config:

                //Check if workspace is not empty
                if (MasterActivity.droppedComponentsList.size() == 0 && MasterActivity.globalComponents.size() == 0)
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.save_failed)
                            .setMessage(R.string.save_empty_file)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Do Nothing
                                }
                            })
                            .create()
                            .show();
                }

                else
                {
                    // Reached when at least one of the dropped and global lists holds an item; an
                    // empty workspace instead gets the alert above and nothing is saved.
                    MasterActivity.fileManager.saveFilePathCheck(false, false, getActivity(), false);
                }

                break;

            case R.id.show_terminal:
                MasterActivity.termManager.showTerminal(getActivity());
                break;

            case R.id.open:
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                startActivity(intent);
                break;

            case R.id.show_code:

                //Print code
                MasterActivity.codeManager.buildCode(MasterActivity.droppedComponentsList);
                // buildCode and buildLogic both run before codeStitcher, so the viewer gets
                // component code and logic code joined.
                MasterActivity.codeManager.buildLogic(MasterActivity.globalComponents);
                MasterActivity.termManager.viewCode(MasterActivity.codeManager.codeStitcher(), getActivity());

                break;

            default:

                superReturn = super.onOptionsItemSelected(item);
                break;
        }

        return superReturn;
    }

    // Makes Component Adapter, passing refs for list and activity

    //Component Inflate Main
    private void viewInflater(int gridViewId, final ArrayList<ComponentManager> arrayList) {
        // Locate view to inflate the panel
        ComponentAdapter adapter = new ComponentAdapter(getActivity(), arrayList, 0);
        // A new ComponentAdapter over arrayList is made on each call and attached to the grid,
        // replacing any adapter it had, which is how deleting a dropped item refreshes the drop
        // zone.
        GridView componentView = rootFragmentView.findViewById(gridViewId);
        componentView.setAdapter(adapter);

        // Only the chooser grid gets this tap handler; drop-zone taps are handled in
        // dropZoneTouchHandler.
        if (gridViewId == R.id.component_chooser_gridView) {
            componentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressLint("InflateParams")
                public void onItemClick(AdapterView<?> parent, View itemView, final int pos, final long lon) {

                    //Inflate a fresh configurator for the bottom-sheet dialog
                    callMaster();

                    //Cleanup component buffer
                    MasterActivity.portManager.releasePort();

                    //Assign the component's properties, call from 'MasterConfig layout'
                    selectedComponent = arrayList.get(pos);

                    // These lookups search the configurator callMaster just inflated, not the one
                    // shown for an earlier tap.
                    TextView componentTitle = masterConfigurator.findViewById(R.id.selected_component_title);
                    TextView componentType = masterConfigurator.findViewById(R.id.selected_component_type);
                    IconicsTextView componentFavicon = masterConfigurator.findViewById(R.id.selected_component_favicon);

                    componentTitle.setText(selectedComponent.getTitle());
                    componentType.setText(selectedComponent.getType());

                    // The favicon arrives as digits in a string; parseInt turns it into the int
                    // given to setText(int), which TextView reads as a string resource id;
                    // non-numeric text would throw NumberFormatException.
                    componentFavicon.setText(Integer.parseInt(selectedComponent.getFavicon()));

                    //Populate with ports
                    configurePortsInflater(pos);

                    // Shown only after the ports are populated, so the sheet opens with all pin
                    // rows in place.
                    showConfigurator(masterConfigurator);

                    //Trigger Tour
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_ADD_COMPONENTS)
                    {
                        triggerTour();
                    }
                }
            });
        }

        // Deleting a dropped item calls viewInflater again with this id, so updateAdapter always
        // follows the newest drop-zone adapter.
        if (gridViewId == R.id.drop_zone_gridView) {
            updateAdapter = adapter;

        }
    }

    /**
     * Builds the pin rows for the catalogue entry at pos inside masterConfigurator and then wires
     * their spinners; it expects callMaster to have run first.
     */
    public void configurePortsInflater(final int pos) {

        /*
        *
        In Port
        LinearLayout ----> TextView'PIN:1' || Spinner || TextView'PortNumber' (Hidden)
                           TextView'PIN:2' || Spinner || TextView'PortNumber' (Hidden)
                           TextView'PIN:3' || Spinner || TextView'PortNumber' (Hidden)
                           TextView'PIN:4' || Spinner || TextView'PortNumber' (Hidden)


                            If length > 4 on screen modes 1 and 3 || Two pins per row
                                            TextView'PIN:1' || Spinner || TextView'PortNumber' (Hidden)  ||    TextView'PIN:2' || Spinner || TextView'PortNumber' (Hidden)
                                            TextView'PIN:3' || Spinner || TextView'PortNumber' (Hidden)  ||    TextView'PIN:4' || Spinner || TextView'PortNumber' (Hidden)
                                            TextView'PIN:5' || Spinner || TextView'PortNumber' (Hidden)  ||    TextView'PIN:6' || Spinner || TextView'PortNumber' (Hidden)
                                            TextView'PIN:7' || Spinner || TextView'PortNumber' (Hidden)  ||    TextView'PIN:8' || Spinner || TextView'PortNumber' (Hidden)
                                            .....

        * */
        isComplete = true; //Set isComplete
        final LinearLayout parent = masterConfigurator.findViewById(R.id.port_configurator);
        // Clears rows left from an earlier build so pins are never listed twice.
        parent.removeAllViews();
        // Pin count is stored as text; a count of zero gives empty id arrays, no rows and no
        // spinner wiring.
        final int numberOfPorts = Integer.parseInt(componentsList.get(pos).getNumberOfPins());

        // Weights give the label a thin column; the spinner gets weight 4 in one-pin rows and 3 in
        // two-pin rows so two label-spinner pairs fit across one row.
        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .5F);
        LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4F);
        LinearLayout.LayoutParams params_3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3F);



        // If Generic Port
        if (componentsList.get(pos).getTitle().equalsIgnoreCase("Generic Port")) {

            //isCompleted Flag
            isComplete = false; //Incomplete until a direction is chosen

            //Handle Input and Output
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // Inflated with no parent and then added to the port container, so the direction
            // radios sit above the pin rows.
            final View view = layoutInflater.inflate(R.layout.generic_port_configurator, null);

            final RadioButton input = view.findViewById(R.id.generic_radio_input);
            final RadioButton output = view.findViewById(R.id.generic_radio_output);

            // Handle onClick
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Set type for selected Component
                    componentsList.get(pos).setType("Input");
                    // Setting the type on the catalogue entry means the copy stored by Add carries
                    // the chosen direction.
                    isComplete = true; //Set Flag
                }
            });

            output.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    componentsList.get(pos).setType("Output");
                    isComplete = true; //Set Flag
                }
            });

            //Add 'view' to parent layout
            parent.addView(view);

        }

        // One generated spinner id per pin, handed to spinnerHandler once all rows are attached.
        int[] spinnerIds = new int[numberOfPorts];
        final int screenMode = getResources().getInteger(R.integer.screen_mode);

        // Two pins per row only when there are more than four pins and screen mode is 1 or 3; for
        // example 4 pins on any screen, or 8 pins in mode 2, stay one per row.
        if (numberOfPorts > 4 && screenMode == 1 || numberOfPorts > 4 && screenMode == 3) {
            //Initiate Subrow ID
            int subRowKey = 1;
            // This first layout is replaced on the first pass, because subRowKey starts at 1, so
            // it is never itself added.
            LinearLayout subLinearLayout = new LinearLayout(getActivity());
            subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLinearLayout.setPadding(8,8,8,8);


            for (int i = 1; i <= numberOfPorts; i++) {

                if (subRowKey == 1)
                {
                    //Add SubLinearLayout
                    subLinearLayout = new LinearLayout(getActivity());
                    subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    subLinearLayout.setPadding(8,8,8,8);
                }

                TextView portLabel = new TextView(getActivity());
                portLabel.setLayoutParams(params_1);
                //If second pin of the row -> Adjust padding accordingly
                if (subRowKey == 2)
                    portLabel.setPadding(8, 8, 0, 8);
                else
                    portLabel.setPadding(0, 8, 0, 8);



                String pin = getActivity().getString(R.string.pin);
                pin = pin + " " + i + " ";
                portLabel.setText(pin);


                // The generated id lets spinnerHandler find this spinner later inside
                // masterConfigurator.
                int spinnerId = View.generateViewId();
                Spinner portSpinner = new Spinner(getActivity());
                portSpinner.setId(spinnerId);
                portSpinner.setLayoutParams(params_3);
                portSpinner.setPadding(0, 8, 0, 8);


                TextView portSpinnerHelperText = new TextView(getActivity());
                // The hidden helper's id is the spinner id times 563; spinnerHandler multiplies by
                // the same constant to find it, so both places must change together.
                final int portTextViewId = spinnerId * 563;
                portSpinnerHelperText.setId(portTextViewId);
                portSpinnerHelperText.setVisibility(View.GONE);

                subLinearLayout.addView(portLabel);
                subLinearLayout.addView(portSpinner);
                subLinearLayout.addView(portSpinnerHelperText);

                // Pins are numbered from 1 for the label, so the array index is i - 1.
                spinnerIds[i - 1] = spinnerId;

                //If second pin of the row -> Add SubLinearLayout
                if (subRowKey == 2)
                {
                    // Rows are attached after their second pin; with 5 pins, rows (1,2) and (3,4)
                    // are added here, and pin 5 leaves subRowKey at 2 so the check after the loop
                    // adds the one-pin row.
                    parent.addView(subLinearLayout);
                    subRowKey = 1; //Reset SubRowKey
                }
                else {
                    subRowKey++;
                }
            }
            //Odd pin count -> Add the last row, which holds one pin
            if (subRowKey == 2)
                parent.addView(subLinearLayout);
            // Called only after every row is attached, because spinnerHandler finds spinners
            // through masterConfigurator and rows not yet added would not be found.
            spinnerHandler(spinnerIds);
        }

        else
        {


            // One pin per row: each pass builds its own row and attaches it at once.
            for (int i = 1; i <= numberOfPorts; i++) {

                LinearLayout subLinearLayout = new LinearLayout(getActivity());
                subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLinearLayout.setPadding(8,8,8,8);


                TextView portLabel = new TextView(getActivity());
                portLabel.setLayoutParams(params_1);
                portLabel.setPadding(0, 8, 0, 8);

                String pin = getActivity().getString(R.string.pin);
                pin = pin + " " + i + " ";
                portLabel.setText(pin);


                int spinnerId = View.generateViewId();
                Spinner portSpinner = new Spinner(getActivity());
                portSpinner.setId(spinnerId);
                portSpinner.setLayoutParams(params_2);
                portSpinner.setPadding(0, 8, 0, 8);

                //Unique Num Id for port number textview

                TextView portSpinnerHelperText = new TextView(getActivity());
                // Same id rule as the two-column branch, so spinnerHandler works for either
                // layout.
                final int portTextViewId = spinnerId * 563;
                portSpinnerHelperText.setId(portTextViewId);
                portSpinnerHelperText.setVisibility(View.GONE);


                subLinearLayout.addView(portLabel);
                subLinearLayout.addView(portSpinner);
                subLinearLayout.addView(portSpinnerHelperText);

                parent.addView(subLinearLayout);

                spinnerIds[i - 1] = spinnerId;

            }

            spinnerHandler(spinnerIds);

        }

    }

    /**
     * For each spinner id, finds the spinner and its hidden helper in masterConfigurator, fills
     * the spinner with the port manager's current free ports, and makes each selection claim the
     * new port and release the one the helper recorded before.
     */
    public void spinnerHandler(int[] spinnerIds) {

        for (int id : spinnerIds) {
            final Spinner spinner = masterConfigurator.findViewById(id);
            // The helper TextView remembers the port this spinner last took, which is how a change
            // of selection knows which port to give back.
            final TextView spinnerHelper = masterConfigurator.findViewById(id * 563);

            // Make an ArrayAdapter for Spinner
            freePorts = MasterActivity.portManager.getFreePorts();
            // Only the closed spinner view is recoloured; drop-down rows keep the default style
            // set below.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, freePorts) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
                    return v;
                }
            };
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Add arrayAdapter to the Spinner
            spinner.setAdapter(arrayAdapter);
            // Android usually reports the initial selection of position 0 once the spinner is laid
            // out, so each spinner claims its first listed port without a tap.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    /* Use the newly selected port,
                    *  release the previously selected one
                    *
                    * */
                    String oldPort = spinnerHelper.getText().toString();
                    // The helper is updated before the port manager calls, so the next selection
                    // releases this port.
                    spinnerHelper.setText(freePorts.get(position));
                    MasterActivity.portManager.usePort(freePorts.get(position));
                    MasterActivity.portManager.releasePort(oldPort);

                    // The tour moves on only when the user picks an entry other than the first, so
                    // the automatic first selection does not advance it.
                    if (position != 0 && MasterActivity.tourProgress == MasterActivity.TOUR_TOUCH_LED_1)
                        triggerTour();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        }

    }

    /**
     * Each tap on a dropped item builds a fresh dialog showing its title, assigned ports and icon,
     * with a delete action.
     */
    private void dropZoneTouchHandler() {

        ((GridView) rootFragmentView.findViewById(R.id.drop_zone_gridView)).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long lon) {

                //Inflater
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                View v = getActivity().getLayoutInflater().inflate(R.layout.component_touch_dialog, null);
                b.setView(v);
                final AlertDialog d = b.create();
                d.show();

                // The delete action is made visible here because the shared dialog layout is also
                // used elsewhere; it is wired before the texts below are filled.
                v.findViewById(R.id.item_delete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Release Ports
                        for (int xy = 0; xy < Integer.parseInt(MasterActivity.droppedComponentsList.get(pos).getNumberOfPins()); xy++)
                        {
                            // Frees each port the item holds, one per pin, before the item is
                            // removed; the loop reads the pin count and port array from the same
                            // list entry, so removal must come after it.
                            MasterActivity.portManager.releasePort(MasterActivity.droppedComponentsList.get(pos).getAssignedPorts()[xy], true);
                        }

                        //Remove from DroppedComponentList
                        MasterActivity.droppedComponentsList.remove(pos);

                        //Refresh GridView
                        viewInflater(R.id.drop_zone_gridView, MasterActivity.droppedComponentsList);

                        //Check if dropzone is blank
                        isDropZoneBlank();

                        //Dismiss Dialog
                        d.dismiss();
                    }
                });

                //Set Title
                ((TextView) v.findViewById(R.id.item_title)).setText(MasterActivity.droppedComponentsList.get(pos).getTitle());

                //Set Ports
                ((TextView) v.findViewById(R.id.item_ports)).setText(MasterActivity.droppedComponentsList.get(pos).getAssignedPorts()[0] != null ? Arrays.toString(MasterActivity.droppedComponentsList.get(pos).getAssignedPorts()) : "");

                //Set Favicon
                ((IconicsTextView) v.findViewById(R.id.item_favicon)).setText(Integer.parseInt(FaviconAndHelpTextManager.getFavicon(MasterActivity.droppedComponentsList.get(pos).getTitle())));

                //Remove Description
                v.findViewById(R.id.item_description).setVisibility(View.GONE);


            }
        });


    }

    /**
     * Toggles the empty-state text and, when items exist, refreshes the drop-zone adapter; it
     * relies on updateAdapter being assigned whenever the list is not empty.
     */
    private void isDropZoneBlank() {
        if (MasterActivity.droppedComponentsList.size() == 0)
        { //If dropped component layout is empty
            rootFragmentView.findViewById(R.id.no_component_added_textView).setVisibility(View.VISIBLE);
        }

        else {
            rootFragmentView.findViewById(R.id.no_component_added_textView).setVisibility(View.GONE);
            // Not called when the list is empty; the delete path rebuilds the adapter through
            // viewInflater instead.
            updateAdapter.notifyDataSetChanged();
        }



    }

    /**
     * Advances the tour one step while it is unfinished and not past TOUR_SLIDE_DOWN_1, then shows
     * that step.
     */
    private void triggerTour() {

        // Screen modes above 1 count as large; this is recomputed on each call so it follows the
        // current resources.
        MasterActivity.isLargeScreen = (getResources().getInteger(R.integer.screen_mode) > 1);

        if (MasterActivity.hasToured == false && MasterActivity.tourProgress <= MasterActivity.TOUR_SLIDE_DOWN_1)
        {
            // On a large screen, reaching TOUR_IN_PROGRESS or TOUR_ADD_LED recurses, which
            // increments again, so those steps are skipped; recursion stops at a step that is
            // shown or once progress passes TOUR_SLIDE_DOWN_1.
            MasterActivity.tourProgress++;

            //Cases
            if (MasterActivity.isLargeScreen && MasterActivity.tourProgress != MasterActivity.TOUR_IN_PROGRESS && MasterActivity.tourProgress != MasterActivity.TOUR_ADD_LED)
            {
                //Call the tour
                tourManager.enTour(getActivity());
            }

            //If large-screen and [1, 5] -> Skip this step
            else if (MasterActivity.isLargeScreen)
                triggerTour();

            else
                tourManager.enTour(getActivity());
        }
    }

    /**
     * Inflates a fresh configurator and wires its Help, Add and Reset buttons; it runs once in
     * onCreateView and again on every chooser tap.
     */
    @SuppressLint("InflateParams")
    private void callMaster() {
        masterConfigurator = getActivity().getLayoutInflater().inflate(R.layout.component_configurator, null);
        Button reset_btn = masterConfigurator.findViewById(R.id.component_reset_btn);
        Button add_btn = masterConfigurator.findViewById(R.id.component_add_btn);
        Button help_btn = masterConfigurator.findViewById(R.id.component_help_btn);

        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View v = getActivity().getLayoutInflater().inflate(R.layout.help_modal_dialog,null);

                IconicsTextView help_favicon_tv = v.findViewById(R.id.help_favicon);
                TextView help_title_tv = v.findViewById(R.id.help_title);
                TextView help_description_tv = v.findViewById(R.id.help_description);

                //Set the Values
                help_favicon_tv.setText(Integer.parseInt(FaviconAndHelpTextManager.getFavicon(selectedComponent.getTitle())));
                help_title_tv.setText(selectedComponent.getTitle());
                help_description_tv.setText(FaviconAndHelpTextManager.getHelpText(selectedComponent.getTitle(), getActivity()));
                builder.setView(v);
                AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        // Add accepts the component only when every pin has a buffered port and any required
        // direction is chosen, then stores a copy, marks its ports used, saves the cache and
        // closes the sheet.
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Check Integrity
                if (MasterActivity.portManager.getportBuffer().length == Integer.parseInt(selectedComponent.getNumberOfPins()) && isComplete) {
                    // Ports are set on the catalogue entry before the copy is made, so the stored
                    // copy holds them.
                    selectedComponent.setPorts(MasterActivity.portManager.getportBuffer());
                    MasterActivity.droppedComponentsList.add(new ComponentManager(selectedComponent)); //Stores a new copy

                    //Mark them in port manager
                    for (String port : selectedComponent.getAssignedPorts())
                        MasterActivity.portManager.usePort(port, true);

                    //Refresh GridView
                    updateAdapter.notifyDataSetChanged();

                    //Save Cache
                    MasterActivity.fileManager.saveCache(MasterActivity.globalComponents.size() > 0);

                    //Check if dropzone is blank
                    isDropZoneBlank();

                    //Dismiss Dialog
                    MasterActivity.bsDialog.dismiss();

                    //Trigger Tour
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_SET_PIN)
                        triggerTour();

                } else
                    Toast.makeText(getActivity(), R.string.msg_to_houston_error, Toast.LENGTH_LONG).show();

            }
        });
        // Reset discards the buffered port choices and closes the sheet without storing anything.
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Release the components in buffer
                MasterActivity.portManager.releasePort();
                MasterActivity.bsDialog.dismiss();
            }
        });
    }

    /**
     * Creates a new bottom sheet for each configuration and keeps it in MasterActivity.bsDialog so
     * the Add and Reset buttons can dismiss it.
     */
    private void showConfigurator(View view) {

        MasterActivity.bsDialog = new BottomSheetDialog(getActivity());
        MasterActivity.bsDialog.setContentView(view);
        MasterActivity.bsDialog.setCanceledOnTouchOutside(true);
        MasterActivity.bsDialog.setCancelable(true);

        // Animation For Large Screen
        if (getResources().getInteger(R.integer.screen_mode) == 3)
            MasterActivity.bsDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetAnimation;

        // Expanding on show stops the sheet from opening half-collapsed, which could hide the pin
        // rows.
        MasterActivity.bsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog dialogCopy = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = dialogCopy.findViewById(android.support.design.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }


            }
        });
        // This lookup runs before show(), and the callback is attached only if the sheet view is
        // found then.
        final View bottomSheet = MasterActivity.bsDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheetCopy, int newState) {

                    // A collapse is turned back into an expand, so the sheet is either fully open
                    // or dismissed; hiding it by swipe dismisses the dialog.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        BottomSheetBehavior.from(bottomSheetCopy).setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        MasterActivity.bsDialog.dismiss();
                }

                @Override
                public void onSlide(@NonNull View bottomSheetCopy, float slideOffset) {
                }
            });
        }
        MasterActivity.bsDialog.show();
    }

    /**
     * Wires the chooser panel so its title text and tap action follow the panel state, and
     * advances the tour at two of those states.
     */
    private void setupSlidingPanel() {

        final IconicsTextView component_chooser_title = rootFragmentView.findViewById(R.id.component_chooser_title);
        // The anchor point stops the panel halfway when the title sets it to ANCHORED.
        slidingUpPanelLayout.setAnchorPoint(.5f);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Hide the port indicators of the chooser items
                GridView panelGridView = slidingUpPanelLayout.findViewById(R.id.component_chooser_gridView);
                // Only child views the grid has currently created are visited, so the port
                // indicators are hidden on those items alone.
                for (int p = 0; p < panelGridView.getChildCount(); p++)
                {
                    //Hide ports indicator text-view
                    panelGridView.getChildAt(p).findViewById(R.id.component_template_ports).setVisibility(View.GONE);
                }

                // Open states make the title tap collapse the panel; the closed branch below makes
                // it open the panel to the anchor instead.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    //Change Title
                    component_chooser_title.setText(R.string.component_chooser_tap_here);

                    //Make it Clickable
                    component_chooser_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    });

                    //Trigger Tour
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_IN_PROGRESS)
                        triggerTour();

                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {

                    // During a drag the title shows an ellipsis until the panel settles.
                    component_chooser_title.setText("\u2026");

                }

                else {
                    component_chooser_title.setText(R.string.component_chooser_title);
                    component_chooser_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        }
                    });

                    //Trigger Tour
                    if (MasterActivity.tourProgress == MasterActivity.TOUR_ADD_LED)
                        triggerTour();
                }
            }
        });
    }

    private void loadLogicFragment() {

        // The logic screen replaces this fragment in the vantage_point container and goes on the
        // back stack, so Back returns to the workspace.
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.vantage_point, new LogicFragment()).addToBackStack(null).commit();


    }

    private void updateFAB() {
        //Update FAB Icon
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        // The FAB is an activity view, so this fragment must be attached when it runs or
        // getActivity() would be null.
        fab.setImageResource(R.drawable.ic_developer_mode_black_24dp);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLogicFragment();
            }
        });
    }


}
