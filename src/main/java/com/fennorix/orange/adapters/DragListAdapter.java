/*
 * Renders each DragListManager as a row with a favicon, title, condition, a colored indicator
 * strip, a bracket-error icon and its assigned ports. A recycled row view is reused when one is
 * passed in.
 */
package com.fennorix.orange.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;
import com.fennorix.orange.R;
import com.fennorix.orange.managers.DragListManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * {@link DragListAdapter} is an {@link ArrayAdapter} that can provide the layout for each item
 * based on a data source, which is a list of {@link DragListManager} objects.
 */
public class DragListAdapter extends ArrayAdapter<DragListManager> {

    public DragListAdapter(Activity context, ArrayList<DragListManager> dragZoneList) {
        // Resource 0 is passed because getView inflates template_drag_list_item itself.
        super(context, 0, dragZoneList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItemView = convertView;

        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.template_drag_list_item, parent, false);
        }

        DragListManager currentItem = getItem(position);

        IconicsTextView faviconTextView = listItemView.findViewById(R.id.template_item_favicon);
        // getFavicon is parsed as a string resource id for setText(int). A null item throws
        // NumberFormatException here, before the later null checks apply.
        faviconTextView.setText(Integer.parseInt(currentItem != null ? currentItem.getFavicon() : null));

        TextView titleTextView = listItemView.findViewById(R.id.template_item_title);
        titleTextView.setText(currentItem != null ? currentItem.getTitle() : null);

        TextView conditionTextView = listItemView.findViewById(R.id.template_item_condition);
        conditionTextView.setText(currentItem != null ? currentItem.getCondition() : null);

        TextView indicator = listItemView.findViewById(R.id.indicator);
        // A null item falls back to color 0, which is fully transparent.
        indicator.setBackgroundColor(currentItem != null? currentItem.getmIndicatorColor(): 0);

        ImageView bracketErr = listItemView.findViewById(R.id.bracket_error);

        // The error icon shows when either the bracket check or the case check fails, and hides
        // only when both pass. Because recycled rows keep their old visibility, both branches must
        // set it.
        if(currentItem == null || (!currentItem.ismBracketsBalanced() || !currentItem.ismCaseBalanced()))
            bracketErr.setVisibility(View.VISIBLE);
        else
            bracketErr.setVisibility(View.GONE);

        TextView portsTextView = listItemView.findViewById(R.id.component_template_ports);

        // A null ports array shows as an empty string. Otherwise Arrays.toString prints every
        // slot, so {"A", null} prints "[A, null]".
        if (currentItem != null)
            portsTextView.setText(currentItem.getAssignedPorts() != null ? Arrays.toString(currentItem.getAssignedPorts()) : "");

        return listItemView;
    }

    /**
     * Ids come from ArrayAdapter.getItemId, which returns the position, so they do not follow an
     * item when the list is reordered.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

}
