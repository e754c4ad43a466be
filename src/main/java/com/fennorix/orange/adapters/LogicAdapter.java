/*
 * Renders each LogicManager as a logic_template row showing its favicon and title, inflating a new
 * view only when no recycled one is given.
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
import com.fennorix.orange.managers.LogicManager;

import java.util.ArrayList;

/**
 * {@link LogicAdapter} is an {@link ArrayAdapter} that can provide the layout for each item
 * based on a data source, which is a list of {@link LogicManager} objects.
 */
public class LogicAdapter extends ArrayAdapter<LogicManager> {

    public LogicAdapter(Activity context, ArrayList<LogicManager> logicTemplateArrayList) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0, logicTemplateArrayList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled rows already use logic_template, so only the views they hold are refreshed.
        View listItemView = convertView;

        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.logic_template, parent, false);
        }

        LogicManager currentLogic = getItem(position);

        TextView titleTextView = listItemView.findViewById(R.id.logic_template_title);
        TextView faviconTextView = listItemView.findViewById(R.id.logic_template_favicon);

        // There is no null check here: every item must be non-null, and its favicon must be the
        // decimal digits of a string resource id, which setText(int) loads.
        faviconTextView.setText(Integer.parseInt(currentLogic.getFavicon()));

        titleTextView.setText(currentLogic.getLogicTitle());

        return listItemView;
    }
}
