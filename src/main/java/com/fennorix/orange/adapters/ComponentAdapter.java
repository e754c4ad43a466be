/*
 * Fills a ListView row for each ComponentManager, showing its favicon, title, type and assigned
 * ports. The row layout is picked when a new view is inflated, based on the calling-activity code
 * passed to the constructor.
 */
package com.fennorix.orange.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennorix.orange.R;
import com.fennorix.orange.managers.ComponentManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * {@link ComponentAdapter} is an {@link ArrayAdapter} that can provide the layout for each item
 * based on a data source, which is a list of {@link ComponentManager} objects.
 */
public class ComponentAdapter extends ArrayAdapter<ComponentManager> {
    /**
     * A value of 0 selects component_template; any other value selects component_twv_template.
     */
    private int callingActivity;

    public ComponentAdapter(Activity context, ArrayList<ComponentManager> componentTemplateArrayList, int callingActivity) {
        // Resource id 0 is passed because getView inflates its own layouts instead of letting
        // ArrayAdapter do it.
        super(context, 0, componentTemplateArrayList);
        this.callingActivity = callingActivity;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItemView = convertView;

        if (listItemView == null) {
            // Recycled views are reused as they are, so a row keeps the layout that
            // callingActivity chose when it was inflated.
            if (callingActivity == 0)
                listItemView = LayoutInflater.from(getContext()).inflate(R.layout.component_template, parent, false);
            else
                listItemView = LayoutInflater.from(getContext()).inflate(R.layout.component_twv_template, parent, false);
        }

        ComponentManager currentComponent = getItem(position);

        TextView titleTextView = listItemView.findViewById(R.id.component_template_title);
        TextView faviconTextView = listItemView.findViewById(R.id.component_template_favicon);
        TextView typeTextView = listItemView.findViewById(R.id.component_template_type);
        TextView portsTextView = listItemView.findViewById(R.id.component_template_ports);

        // getFavicon must hold the decimal digits of a string resource id, which setText(int) then
        // loads. A null item reaches Integer.parseInt(null), which throws NumberFormatException.
        faviconTextView.setText(Integer.parseInt(currentComponent != null ? currentComponent.getFavicon() : null));

        titleTextView.setText(currentComponent != null ? currentComponent.getTitle() : null);
        typeTextView.setText(currentComponent != null ? currentComponent.getType() : null);

        // Ports are shown with Arrays.toString only when the first slot is set, so {"A","B"} gives
        // "[A, B]". A null first slot gives an empty string, and the array needs at least one
        // slot.
        if (currentComponent != null)
            portsTextView.setText(currentComponent.getAssignedPorts()[0] != null ? Arrays.toString(currentComponent.getAssignedPorts()) : "");

        return listItemView;
    }
}
