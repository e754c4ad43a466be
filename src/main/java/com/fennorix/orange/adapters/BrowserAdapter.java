/*
 * Binds a list of named entries to cards in a RecyclerView, choosing the card layout by screen
 * height. Each card shows the entry's title and two zero-padded counts, taken from the sizes of
 * its "_1" and "_2" lists. Every bind also stores its position in
 * BrowserActivity.activeFilePosition. A tap on the whole card goes to the shared
 * BrowserTouchManager together with that card's position.
 */
package com.fennorix.orange.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennorix.orange.BrowserActivity;
import com.fennorix.orange.R;
import com.fennorix.orange.managers.BrowserTouchManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BrowserAdapter extends RecyclerView.Adapter<BrowserAdapter.BrowserRecycleHolder> {

    /**
     * Each element maps a title (its first key) to an inner map: the size of its "_1" list gives
     * the component count and the size of its "_2" list the logic count. The adapter only reads
     * this list.
     */
    private ArrayList<HashMap<String, HashMap<String, ArrayList<?>>>> browserList;
    private LayoutInflater inflater;
    private BrowserTouchManager btm;
    private Context ctx;

    public BrowserAdapter(Activity context, ArrayList<HashMap<String, HashMap<String, ArrayList<?>>>> browserList, BrowserTouchManager btm) {
        this.inflater = LayoutInflater.from(context);
        this.ctx = context;
        this.browserList = browserList;
        this.btm = btm;
    }

    @Override
    public BrowserRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dMetrics = new DisplayMetrics();
        display.getMetrics(dMetrics);
        float density = ctx.getResources().getDisplayMetrics().density;

        int mode;

        // The layout is chosen by screen height in dp. For example, 1920 px at density 3 is 640
        // dp, which is above 600, so the regular card is used; 1080 px at density 3 is 360 dp and
        // gets the landscape card.
        if (dMetrics.heightPixels / density > 600)
            mode = R.layout.browser_card_template;
        else
            mode = R.layout.browser_card_template_land;

        View view = inflater.inflate(mode, parent, false);
        return new BrowserRecycleHolder(view);
    }

    @Override
    public void onBindViewHolder(BrowserRecycleHolder holder, int position) {
        HashMap<String, HashMap<String, ArrayList<?>>> currentFile = browserList.get(position);

        // Only the first key of the entry is used. If there is more than one key, HashMap
        // iteration order decides which one; an entry with no keys makes index 0 fail.
        String title = currentFile.keySet().toArray(new String[currentFile.keySet().size()])[0];

        holder.titleTextView.setText(title);

        String _1_size;
        String _2_size;

        // A missing title mapping or a missing "_1" list throws NullPointerException here, which
        // is caught so the count shows as zero.
        try {
            _1_size = String.valueOf(currentFile.get(title).get("_1").size());
        } catch (NullPointerException exp) {
            exp.printStackTrace();
            _1_size = "0";
        }

        try {
            _2_size = String.valueOf(currentFile.get(title).get("_2").size());
        } catch (NullPointerException exp) {
            exp.printStackTrace();
            _2_size = "0";
        }

        // The singular label is used only for exactly one; zero and all larger counts use the
        // plural.
        if (_1_size.equalsIgnoreCase("1"))
            holder.componentLabel.setText(R.string.card_component);
        else
            holder.componentLabel.setText(R.string.card_components);

        if (_2_size.equalsIgnoreCase("1"))
            holder.logicLabel.setText(R.string.card_logic);
        else
            holder.logicLabel.setText(R.string.card_logics);

        // Single digits get a leading zero, so 7 shows as "07" and 0 as "00", while 12 stays "12".
        if (_1_size.length() == 1) _1_size = "0" + _1_size;
        if (_2_size.length() == 1) _2_size = "0" + _2_size;

        holder.componentCount.setText(_1_size);
        holder.logicCount.setText(_2_size);

        // This is set on every bind, so it holds the most recently bound position, which need not
        // be the card the user taps.
        BrowserActivity.activeFilePosition = position;

        // The position captured here is the one at bind time, and it is passed to btm.onItemClick
        // unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btm.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return browserList != null ? browserList.size() : 0;
    }

    /**
     * The holder looks up its five TextViews once, so binding does not repeat findViewById.
     */
    class BrowserRecycleHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView, componentLabel, logicLabel, componentCount, logicCount;

        BrowserRecycleHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.card_name);
            componentLabel = itemView.findViewById(R.id.card_component_label);
            logicLabel = itemView.findViewById(R.id.card_logic_label);
            componentCount = itemView.findViewById(R.id.card_component_count);
            logicCount = itemView.findViewById(R.id.card_logic_count);
        }
    }
}
