/*
 * Shows a list of variable-name strings in a RecyclerView, one var_builder_var_template row each.
 * A tap on a name goes to the shared BrowserTouchManager with the tapped view and the row's bound
 * position.
 */
package com.fennorix.orange.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennorix.orange.R;
import com.fennorix.orange.managers.BrowserTouchManager;

import java.util.ArrayList;

public class VariableAdapter extends RecyclerView.Adapter<VariableAdapter.BrowserRecycleHolder> {

    private ArrayList<String> varList;
    private LayoutInflater inflater;
    private BrowserTouchManager btm;

    public VariableAdapter(Activity context, ArrayList<String> varList, BrowserTouchManager btm) {
        this.inflater = LayoutInflater.from(context);
        this.varList = varList;
        this.btm = btm;
    }

    @Override
    public BrowserRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.var_builder_var_template, parent, false);
        return new BrowserRecycleHolder(view);
    }

    @Override
    public void onBindViewHolder(BrowserRecycleHolder holder, int position) {
        // The name is set from the list on every bind, because recycled holders still show the
        // text of an earlier row.
        holder.varName.setText(varList.get(position));

        // This is the same TextView as holder.varName. The listener is attached to it alone, so
        // taps elsewhere in the row do not reach btm.
        TextView rootLayout = holder.itemView.findViewById(R.id.var_name);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time.
                btm.onItemClick(view, position);
            }
        });
    }

    /**
     * This reads straight from the backing list, so an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public String getVar(int index) {
        return varList.get(index);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return varList != null ? varList.size() : 0;
    }

    class BrowserRecycleHolder extends RecyclerView.ViewHolder {

        private TextView varName;

        BrowserRecycleHolder(View itemView) {
            super(itemView);

            varName = itemView.findViewById(R.id.var_name);
        }
    }
}
