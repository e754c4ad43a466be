/*
 * Walks the user through a fixed sequence of guided tour steps, one hint per call, driven by the
 * static MasterActivity.tourProgress value. enTour is the entry point: at the opening step it asks
 * whether to start or skip, and at any other step it goes straight to tour. tour reads the current
 * step, picks the view to point at, the hint text and the arrow and placement, and hands them to
 * triggerToolTip, which shows either a tooltip or a tap target. tour never advances tourProgress
 * itself; it only ends it at TOUR_UPLOAD, where endTour shows the closing dialog.
 */
package com.fennorix.orange.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.mobeta.android.dslv.DragSortListView;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import org.lucasr.twowayview.TwoWayView;

import java.util.ArrayList;

public class TourManager {

    /**
     * Set only in the TOUR_DRAG step and read only by the tap-target branch of triggerToolTip;
     * TOUR_DRAG is the only step that turns isToolTip off, so the field is always assigned before
     * that branch uses it.
     */
    private Toolbar toolbar;

    /**
     * The start-or-skip dialog appears only at TOUR_IN_PROGRESS, or at TOUR_ADD_COMPONENTS on
     * large screens; at any other step the hint for that step is shown directly.
     */
    public void enTour(final Activity activity){
        if(MasterActivity.tourProgress == MasterActivity.TOUR_IN_PROGRESS || (MasterActivity.isLargeScreen && MasterActivity.tourProgress == MasterActivity.TOUR_ADD_COMPONENTS)){
            // Not cancelable, so the dialog can only close through one of its two buttons.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.all_set_for_tour)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.tour_begin_msg))
                    .setPositiveButton(activity.getString(R.string.start_tour), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            tour(activity);
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.skip_tour), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both flags are set together, as in the TOUR_UPLOAD step of tour, so
                            // a skipped tour ends in the same state as a finished one, and no hint
                            // is shown.
                            MasterActivity.tourProgress = MasterActivity.TOUR_ENDED;
                            MasterActivity.hasToured = true;
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }else{
            tour(activity);
        }
    }

    /**
     * Maps the current step to an anchor view, hint text, arrow direction and gravity. The
     * defaults are arrow direction 4, Gravity.TOP and a tooltip, and each case overrides only what
     * differs. Anchors are looked up either in the activity or in MasterActivity.bsDialog, so the
     * views named for a step must exist in that window when the step is shown, or the anchor comes
     * back null.
     */
    private void tour(final Activity activity){
        View anchorView = null;
        String tx = null;
        boolean isToolTip = true; //otherwise it's a tap target
        int arrowDirection = 4;
        int gravity = Gravity.TOP;
        switch(MasterActivity.tourProgress){
            case MasterActivity.TOUR_IN_PROGRESS:
                anchorView = activity.findViewById(R.id.component_chooser_title);
                tx = activity.getString(R.string.tour_add_component);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_COMPONENTS:
                // getChildAt counts only the children currently laid out, so index 0 is the first
                // visible cell of the grid, not necessarily the first item of its adapter.
                anchorView = ((GridView) activity.findViewById(R.id.component_chooser_gridView)).getChildAt(0);
                tx = activity.getString(R.string.tour_touch_led);
                arrowDirection = 1;
                gravity = Gravity.BOTTOM;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_TOUCH_LED_1:
                // From this step on, several steps find their anchor inside
                // MasterActivity.bsDialog instead of the activity's own layout.
                anchorView = MasterActivity.bsDialog.findViewById(R.id.port_configurator);
                tx = activity.getString(R.string.tour_set_pin);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_SET_PIN:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.component_add_btn);
                tx = activity.getString(R.string.tour_add_led);
                arrowDirection = 2;
                gravity = Gravity.START;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_LED:
                anchorView = activity.findViewById(R.id.component_chooser_title);
                tx = activity.getString(R.string.tour_slide_down);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_SLIDE_DOWN_1:
                anchorView = activity.findViewById(R.id.fab);
                tx = activity.getString(R.string.tour_build_logic);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_BUILD_LOGIC:
                anchorView = activity.findViewById(R.id.logic_chooser_title);
                tx = activity.getString(R.string.tour_add_logic);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_LOGIC:
                // Index 0 is the first child currently laid out in the dropped-components
                // TwoWayView.
                anchorView = ((TwoWayView) activity.findViewById(R.id.dropped_components_linearLayout)).getChildAt(0);
                tx = activity.getString(R.string.tour_touch_led_2);
                arrowDirection = 1;
                gravity = Gravity.BOTTOM;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_TOUCH_LED_2:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.led_on);
                tx = activity.getString(R.string.tour_led_on);
                arrowDirection = 0;
                gravity = Gravity.END;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_LED_ON:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.logic_add_btn);
                tx = activity.getString(R.string.tour_click_general);
                arrowDirection = 2;
                gravity = Gravity.START;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_LED_ON:
                anchorView = ((TwoWayView) activity.findViewById(R.id.dropped_components_linearLayout)).getChildAt(0);
                tx = activity.getString(R.string.tour_touch_led_3);
                arrowDirection = 1;
                gravity = Gravity.BOTTOM;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_TOUCH_LED_3:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.led_off);
                tx = activity.getString(R.string.tour_led_off);
                arrowDirection = 2;
                gravity = Gravity.START;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_LED_OFF:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.logic_add_btn);
                tx = activity.getString(R.string.tour_click_general);
                arrowDirection = 2;
                gravity = Gravity.START;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_LED_OFF:
                anchorView = ((TwoWayView) activity.findViewById(R.id.timers_linearLayout)).getChildAt(0);
                anchorView.getParent().requestChildFocus(anchorView, anchorView); //bring the first timer into view
                tx = activity.getString(R.string.tour_touch_delay_1);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_TOUCH_DELAY_1:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.delay_val);
                tx = activity.getString(R.string.tour_set_delay_1);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_SET_DELAY_1:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.logic_add_btn);
                tx = activity.getString(R.string.tour_click_general);
                arrowDirection = 2;
                gravity = Gravity.START;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_DELAY_1:
                anchorView = ((TwoWayView) activity.findViewById(R.id.timers_linearLayout)).getChildAt(0);
                anchorView.getParent().requestChildFocus(anchorView, anchorView); //bring the first timer into view
                tx = activity.getString(R.string.tour_touch_delay_2);
                arrowDirection = 1;
                gravity = Gravity.BOTTOM;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_TOUCH_DELAY_2:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.delay_val);
                tx = activity.getString(R.string.tour_set_delay_2);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_SET_DELAY_2:
                anchorView = MasterActivity.bsDialog.findViewById(R.id.logic_add_btn);
                tx = activity.getString(R.string.tour_click_general);
                arrowDirection = 2;
                gravity = Gravity.START;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_ADD_DELAY_2:
                anchorView = activity.findViewById(R.id.logic_chooser_title);
                tx = activity.getString(R.string.tour_slide_down_2);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_SLIDE_DOWN_2:
                DragSortListView dslv = activity.findViewById(R.id.logic_drop_zone);
                // Uses the third laid-out row (index 2) of the drop zone list and anchors to its
                // dslv_root view, so the list must show at least three rows at this step.
                View listItem = dslv.getChildAt(2);
                anchorView = listItem.findViewById(R.id.dslv_root);
                tx = activity.getString(R.string.tour_drag);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_DRAG:
                // The toolbar is kept in the field so triggerToolTip can search it for the
                // overflow button in the tap-target branch.
                toolbar = activity.findViewById(R.id.master_toolbar);
                MenuItem saveBtn = toolbar.getMenu().findItem(R.id.save_code);
                // When the save item's action view is expanded, the save view is on screen and
                // gets a tooltip; otherwise the hint becomes a tap target on the overflow button,
                // and anchorView stays null because that branch does not use it.
                if(saveBtn.isActionViewExpanded()) {
                    anchorView = activity.findViewById(R.id.save_code);
                    isToolTip = true;
                }
                else
                    isToolTip = false;
                tx = activity.getString(R.string.tour_save);
                // Arrow and gravity are set in both branches, but only the tooltip path uses them.
                arrowDirection = 1;
                gravity = Gravity.BOTTOM;
                break;
            case MasterActivity.TOUR_SAVE:
                anchorView = activity.findViewById(R.id.compile_code);
                tx = activity.getString(R.string.tour_compile);
                arrowDirection = 1;
                gravity = Gravity.BOTTOM;
                isToolTip = true;
                break;
            case MasterActivity.TOUR_COMPILE:
                anchorView = activity.findViewById(R.id.fab);
                tx = activity.getString(R.string.tour_upload);
                isToolTip = true;
                break;
            case MasterActivity.TOUR_UPLOAD:
                // The final step marks the tour finished; since tourProgress is now TOUR_ENDED,
                // the check below skips triggerToolTip and only the closing dialog appears.
                MasterActivity.hasToured = true;
                MasterActivity.tourProgress = MasterActivity.TOUR_ENDED;
                endTour(activity);
        }
        // Covers both a progress that was already TOUR_ENDED on entry, which matches no case, and
        // the TOUR_UPLOAD case that has just set it.
        if(MasterActivity.tourProgress != MasterActivity.TOUR_ENDED)
            triggerToolTip(activity, anchorView, tx, isToolTip, arrowDirection, gravity);
    }

    /**
     * Shows the hint either as a SimpleTooltip attached to anchorView, using the given arrow
     * direction and gravity, or as a TapTargetView on the toolbar's overflow button, where
     * anchorView, arrowDirection and gravity are ignored.
     */
    private void triggerToolTip(final Activity activity, View anchorView, String txt, boolean isToolTip, int arrowDirection, int gravity){
        if(isToolTip) {
            new SimpleTooltip.Builder(activity)
                    .anchorView(anchorView)
                    .text(txt)
                    .animated(true)
                    .dismissOnInsideTouch(false)
                    .dismissOnOutsideTouch(true)
                    .arrowDirection(arrowDirection)
                    .gravity(gravity)
                    .transparentOverlay(true)
                    .build()
                    .show();
        }else{
            // The served TapTargetView finds the overflow only on androidx or framework toolbars, so
            // the support toolbar's overflow button is found by its description and targeted as a view.
            ArrayList<View> overflow = new ArrayList<>();
            // Collects each toolbar view whose content description matches the overflow
            // description string, and the first match becomes the tap target.
            toolbar.findViewsWithText(overflow, activity.getString(R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            TapTargetView.showFor(activity, TapTarget.forView(overflow.get(0), txt), new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    // The listener keeps only the library's default click handling.
                    super.onTargetClick(view);
                }
            });
        }
    }

    /**
     * Its only caller is the TOUR_UPLOAD case, which sets TOUR_ENDED just before the call, so the
     * check passes there and the completion dialog is shown.
     */
    private void endTour(final Activity activity){
        if(MasterActivity.tourProgress == MasterActivity.TOUR_ENDED) {
            // Not cancelable; its single button only closes it and changes no tour state.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.tour_complete)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.tour_end_msg))
                    .setPositiveButton(activity.getString(R.string.get_started), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
    }
}
