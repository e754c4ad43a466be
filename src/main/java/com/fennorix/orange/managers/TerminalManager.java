/*
 * Shows serial output and source code in a full-height bottom sheet, and carries part of that
 * state across a Parcel. showTerminal builds the live terminal. It fills the stats from
 * MasterActivity's static fields, wires the copy, share, settings and send buttons, and starts a
 * Handler loop that copies terminalOutput into the view every updateInterval milliseconds until
 * the sheet is dismissed. updateTerminal and updateConnection are the package-level entry points
 * that feed new text, an interstitial ad and the connection status into that state. viewCode
 * reuses the same layout as a read-only viewer for one string. toggleVisibility and animate call
 * each other in turn to run the settings panel through six animation stages.
 */
package com.fennorix.orange.managers;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;
import com.shawnlin.numberpicker.NumberPicker;
import com.fennorix.orange.CodeBetterActivity;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;

/**
 * Only the log text, clipboard text, on-screen flag, refresh interval and ad flag survive
 * parceling. The dialog, views, handler and ad object are rebuilt by the next showTerminal or
 * updateTerminal call.
 */
public class TerminalManager implements Parcelable{
    /**
     * Picker labels. The picker's selected index looks up an entry here and parses it, so each
     * entry must be an integer string.
     */
    private String[] baudRates;
    /**
     * Text handed out by the live terminal's copy and share buttons. showTerminal and
     * updateTerminal set it to the whole log; viewCode sets it to the code.
     */
    private String clipboardData;
    /**
     * The whole log, appended to by updateTerminal and never trimmed here. It starts empty, so the
     * first append and the first render need no null check.
     */
    private String terminalOutput = "";
    private BottomSheetDialog bsDialog;
    /**
     * True only from showTerminal until the sheet is dismissed. It gates both the refresh loop and
     * updateConnection, which would otherwise touch views that are not showing.
     */
    private boolean isTerminalOnScreen;
    /**
     * The refresh Runnable. It is kept in a field so the dismiss listener can remove this same
     * instance from nHandler.
     */
    private Runnable terminalUpdatesCop;
    /**
     * Delay in milliseconds between refresh passes.
     */
    private int updateInterval = 500;
    /**
     * Set by updateTerminal and cleared once the interstitial has been shown, so each request
     * shows at most one ad.
     */
    private boolean showAd = false;
    private InterstitialAd mInterstitialAd;
    private Handler nHandler;
    /**
     * Assigned in showTerminal and read by updateConnection, which depends on the on-screen flag
     * check before using them.
     */
    private IconicsImageView statusLightGreen,statusLightRed;
    private IconicsTextView status;
    /**
     * Index of the next step in the settings animation sequence, 0 to 5, with 6 marking the end.
     * toggleVisibility and the animator callbacks share it.
     */
    private int animationStage = 0;

    // Initialize baudRate Store
    public TerminalManager(){
        // Order matters: the picker's value is an index into this array, so value 5 selects "9600"
        // and value 11 selects "115200".
        baudRates = new String[]{"300","600","1200","2400","4800","9600","14400","19200","28800","38400","57600","115200"};
    }

    // Parcelable stuff (Castable into Bundles)
    protected TerminalManager(Parcel in) {
        // The baud rates are not carried, so they are set up as in a new manager.
        this();
        // Reads must follow the exact order and types that writeToParcel uses: two strings, a byte
        // flag, an int, then a byte flag.
        terminalOutput = in.readString();
        clipboardData = in.readString();
        isTerminalOnScreen = in.readByte() != 0;
        updateInterval = in.readInt();
        showAd = in.readByte() != 0;
    }

    // Override Methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the Parcel layout that the Parcel constructor reads back,
        // so a change on one side needs the same change on the other.
        dest.writeString(terminalOutput);
        dest.writeString(clipboardData);
        // Booleans are stored as a single byte, 1 for true and 0 for false, and read back as true
        // for any nonzero byte.
        dest.writeByte((byte) (isTerminalOnScreen ? 1 : 0));
        dest.writeInt(updateInterval);
        dest.writeByte((byte) (showAd ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract so that Bundles and Intents can rebuild the manager
     * through the Parcel constructor.
     */
    public static final Creator<TerminalManager> CREATOR = new Creator<TerminalManager>() {
        @Override
        public TerminalManager createFromParcel(Parcel in) {
            return new TerminalManager(in);
        }

        @Override
        public TerminalManager[] newArray(int size) {
            return new TerminalManager[size];
        }
    };

    @SuppressLint("InflateParams")
    public View showTerminal(final Activity activity){
        // Set first so that the updateConnection call further down updates the status lights
        // instead of skipping them.
        isTerminalOnScreen = true;
        // Each call creates a new dialog and replaces the reference to any earlier one.
        bsDialog = new BottomSheetDialog(activity);

        // Initialize View
        LayoutInflater inflater = activity.getLayoutInflater();
        final View termView = inflater.inflate(R.layout.terminal_layout,null);
        bsDialog.setContentView(termView);
        // Taps outside do not close the live terminal, but back still does because the dialog
        // stays cancelable.
        bsDialog.setCanceledOnTouchOutside(false);
        bsDialog.setCancelable(true);

        // Expand the sheet fully once shown
        bsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                @SuppressWarnings("RedundantCast") BottomSheetDialog d = (BottomSheetDialog)dialog;

                // This is the design library's own id for the sheet container. Its behavior is
                // forced to expanded so the sheet opens at full height instead of peeking.
                FrameLayout bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
                if(bottomSheet != null){
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Looked up right after setContentView. If the container is not found, no callback is
        // attached and the sheet can still be collapsed or hidden.
        View bottomSheet = bsDialog.findViewById(android.support.design.R.id.design_bottom_sheet);
        if(bottomSheet != null){
            // Set to full screen
            BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) { // Set the status to always be expanded.
                    // A drag down to collapsed or hidden is undone at once, so the sheet closes
                    // only through the close button, back, or a call to dismiss.
                    if(newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }

        final TextView termOut = termView.findViewById(R.id.terminal_output_window);
        final EditText termIn = termView.findViewById(R.id.terminal_input_edittext);
        final NestedScrollView scrollView = termView.findViewById(R.id.terminal_scrollView);
        final IconicsImageView copy = termView.findViewById(R.id.terminal_copy);
        final IconicsImageView share = termView.findViewById(R.id.terminal_share);
        IconicsImageView close = termView.findViewById(R.id.terminal_close);
        IconicsImageView settings = termView.findViewById(R.id.terminal_settings);
        IconicsImageView okay = termView.findViewById(R.id.terminal_settings_okay);
        final NumberPicker picker = termView.findViewById(R.id.baud_rate_picker);
        final TextView baudRate = termView.findViewById(R.id.terminal_stats_baudrate);
        picker.setWrapSelectorWheel(true);
        // The picker shows these strings, but its value stays an index, which the okay button maps
        // back through baudRates.
        picker.setDisplayedValues(baudRates);
        IconicsImageView sendSerial = termView.findViewById(R.id.terminal_send);
        TextView filename = termView.findViewById(R.id.terminal_stats_title);
        TextView session = termView.findViewById(R.id.terminal_stats_session);
        TextView board = termView.findViewById(R.id.terminal_stats_board);
        statusLightRed = termView.findViewById(R.id.terminal_stats_status_light_red);
        statusLightGreen = termView.findViewById(R.id.terminal_stats_status_light_green);
        status = termView.findViewById(R.id.terminal_stats_status);

        // MasterActivity.title may be null when no file is open, and a string resource is shown in
        // that case.
        filename.setText(MasterActivity.title != null ? MasterActivity.title : activity.getString(R.string.no_filename));
        session.setText(MasterActivity.sessionStart);
        // selectedBoard must be a valid index into MasterActivity.boards, or this line throws.
        board.setText(MasterActivity.boards[MasterActivity.selectedBoard]);
        // Shows the serial manager's status at the time the sheet opens; later changes arrive
        // through updateConnection.
        updateConnection(MasterActivity.serialManager.getStatus());
        baudRate.setText(String.valueOf(MasterActivity.serialManager.getBaudRate()));

        // Shows what was logged before the sheet opened and points copy and share at the same
        // text.
        termOut.setText(terminalOutput);
        clipboardData = terminalOutput;

        // Show bottom sheet
        bsDialog.show();

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clipboardData is read at click time, so the copy includes any lines appended
                // since the sheet opened.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clipboard Data", clipboardData);
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.copy_success, Toast.LENGTH_SHORT).show();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsDialog.dismiss();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts stage 0 of the animation sequence with start set to true, which opens the
                // settings panel.
                toggleVisibility(termView,true);
            }
        });
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // picker.getValue() serves as an index into baudRates and the string found there
                // is parsed to an int. For example, value 11 gives 115200.
                MasterActivity.serialManager.setBaudRate(Integer.parseInt(baudRates[picker.getValue()]));
                // The label reads the rate back from the serial manager instead of echoing the
                // picker, so it shows whatever rate the manager holds.
                baudRate.setText(String.valueOf(MasterActivity.serialManager.getBaudRate()));
                toggleVisibility(termView,false);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,clipboardData);
                activity.startActivity(Intent.createChooser(intent,activity.getResources().getString(R.string.share)));
            }
        });
        sendSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button only opens CodeBetterActivity; nothing is written to the serial
                // link from this sheet.
                Intent i = new Intent(activity,CodeBetterActivity.class);
                activity.startActivity(i);
            }
        });

        // Stop refreshing the output once the bottom sheet is dismissed
        bsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Both steps end the loop: the flag stops view updates, and removeCallbacks drops
                // the queued next pass.
                isTerminalOnScreen = false;
                nHandler.removeCallbacks(terminalUpdatesCop);
            }
        });

        terminalUpdatesCop = new Runnable() {
            @Override
            public void run() {
            try{
                // Only update and scroll when necessary.
                if(isTerminalOnScreen){
                    String oldTxt = termOut.getText().toString();
                    // Only the lengths are compared. Because updateTerminal only appends, a
                    // changed length means new text. Setting the text and scrolling only in that
                    // case keeps each pass from resetting the view and jumping the scroll.
                    if(oldTxt.length() - terminalOutput.length() != 0){
                        termOut.setText(terminalOutput);
                        // Scrolls to the bottom edge of the output TextView so the newest line is
                        // in view.
                        scrollView.smoothScrollTo(0,termOut.getBottom());
                    }
                }

                // An interstitial is shown only for unlicensed users, only after updateTerminal
                // has asked for one, and only once the ad has finished loading. Until then the
                // request stays pending and is checked again on the next pass.
                if(!MasterActivity.isLicensed && showAd){
                    if(mInterstitialAd != null){
                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                            showAd = false;
                        }
                    }
                }
            }
            finally{
                // Reposting in finally keeps the loop alive even if the body throws. Dismissing the
                // sheet removes it.
                nHandler.postDelayed(terminalUpdatesCop,updateInterval);
            }
            }
        };
        // Created on the calling thread, which must have a Looper, so the loop runs there. It must
        // exist before the first run, because that run reposts through it.
        nHandler = new Handler();
        // The first pass runs right away instead of after a delay, and each pass schedules the
        // next one.
        terminalUpdatesCop.run();
        return termView;
    }

    @SuppressLint("InflateParams")
    public void viewCode(final String code, final Activity activity){
        // Copy and share in this viewer use the code argument directly. clipboardData is set as
        // well, but updateTerminal replaces it with the log on its next call.
        clipboardData = code;
        // The code view has no refresh loop, and with the flag false updateConnection leaves the
        // status views alone.
        isTerminalOnScreen = false;
        bsDialog = new BottomSheetDialog(activity);

        View termView = activity.getLayoutInflater().inflate(R.layout.terminal_layout, null);
        bsDialog.setContentView(termView);
        // Unlike the live terminal, this viewer closes on a tap outside.
        bsDialog.setCanceledOnTouchOutside(true);
        bsDialog.setCancelable(true);


        // Expand the sheet fully once shown
        bsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                @SuppressWarnings("RedundantCast") BottomSheetDialog d = (BottomSheetDialog)dialog;

                FrameLayout bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
                if(bottomSheet != null){
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        View bottomSheet = bsDialog.findViewById(android.support.design.R.id.design_bottom_sheet);
        if(bottomSheet != null){
            BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) { // Close if you drag down when in expanded status.
                    // Here a drag down to collapsed closes the viewer instead of snapping back to
                    // expanded.
                    if(newState == BottomSheetBehavior.STATE_COLLAPSED){
                        bsDialog.dismiss();
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }

        final TextView termOut = termView.findViewById(R.id.terminal_output_window);
        final TextView title = termView.findViewById(R.id.terminal_title);
        final EditText termIn = termView.findViewById(R.id.terminal_input_edittext);
        final NestedScrollView scrollView = termView.findViewById(R.id.terminal_scrollView);
        final IconicsImageView copy = termView.findViewById(R.id.terminal_copy);
        final IconicsImageView share = termView.findViewById(R.id.terminal_share);
        IconicsImageView sendSerial = termView.findViewById(R.id.terminal_send);
        IconicsImageView close = termView.findViewById(R.id.terminal_close);
        IconicsImageView settings = termView.findViewById(R.id.terminal_settings);
        LinearLayout stats = termView.findViewById(R.id.terminal_stats);

        // Hides the parts of the shared layout that only the live terminal uses: settings, stats,
        // input and send.
        settings.setVisibility(View.GONE);
        stats.setVisibility(View.GONE);
        termOut.setText(code);
        termIn.setVisibility(View.GONE);
        sendSerial.setVisibility(View.GONE);
        title.setText(MasterActivity.title != null ? MasterActivity.title : activity.getString(R.string.no_filename));

        bsDialog.show();

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clipboard Data", code);
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.copy_success, Toast.LENGTH_SHORT).show();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsDialog.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,code);
                activity.startActivity(Intent.createChooser(intent,activity.getResources().getString(R.string.share)));
            }
        });
        // Mark the terminal as off screen when the bottom sheet is dismissed
        bsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isTerminalOnScreen = false;
            }
        });
        // Scrolls to the end of the code after the sheet has been shown.
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    void updateTerminal(String line, boolean showAd, InterstitialAd ad){
        // Appends without adding a separator, so callers must include their own line breaks. No
        // view is touched here; the refresh loop shows the new text on its next pass.
        terminalOutput += line;
        // This keeps the terminal's copy and share in step with the whole log; the code view's
        // buttons keep their own code.
        clipboardData = terminalOutput;
        // The latest ad and flag replace any earlier ones. If showAd is true while the ad is null,
        // the refresh loop never shows anything.
        mInterstitialAd = ad;
        this.showAd = showAd;
    }

    /**
     * Loads a native ad into the adView of the given layout, for unlicensed users only.
     */
    private void callAds(View v){
        if(!MasterActivity.isLicensed){
            NativeExpressAdView mAdView = v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    void updateConnection(boolean isConnected){
        // Skipped when the terminal is not showing. The status views belong to the last sheet
        // built by showTerminal and are null before the first one.
        if(isTerminalOnScreen){
            // Exactly one of the two lights is visible, and the status text matches it.
            if(isConnected){
                statusLightRed.setVisibility(View.GONE);
                statusLightGreen.setVisibility(View.VISIBLE);
                status.setText(R.string.terminal_status_connected);
            }else{
                statusLightGreen.setVisibility(View.GONE);
                statusLightRed.setVisibility(View.VISIBLE);
                status.setText(R.string.terminal_status_disconnected);
            }
        }
    }

    /**
     * Runs one stage per call. A button click runs stage 0, and each animation's end callback
     * calls this again with the same start value until the counter resets. A start of true opens
     * the settings panel and false closes it.
     */
    private void toggleVisibility(View rootView,boolean start){
        if(start){
            // The action buttons are unclickable while the panel is open or opening, and they
            // become clickable again when the closing sequence begins. Each stage call applies
            // this again.
            rootView.findViewById(R.id.terminal_share).setClickable(false);
            rootView.findViewById(R.id.terminal_copy).setClickable(false);
            rootView.findViewById(R.id.terminal_close).setClickable(false);
            rootView.findViewById(R.id.terminal_settings).setClickable(false);
        }else{
            rootView.findViewById(R.id.terminal_share).setClickable(true);
            rootView.findViewById(R.id.terminal_copy).setClickable(true);
            rootView.findViewById(R.id.terminal_close).setClickable(true);
            rootView.findViewById(R.id.terminal_settings).setClickable(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//Give a circular reveal animation when possible. Simply toggle visibility otherwise.
            // Perform the stages of the animation here in sequence.
            if(animationStage <= 5){
                switch (animationStage) {
                    case 0: // Reveal or hide the settings panel.
                        // Prevent the user from cancelling the dialog while the animation sequence runs
                        bsDialog.setCancelable(false);
                        animate(rootView,rootView.findViewById(R.id.terminal_settings_root),rootView.findViewById(R.id.terminal_settings),start,false,start);
                        break;
                    case 1:
                        animate(rootView,rootView.findViewById(R.id.terminal_share),rootView.findViewById(R.id.terminal_share),!start,true,start);
                        break;
                    case 2:
                        animate(rootView,rootView.findViewById(R.id.terminal_copy),rootView.findViewById(R.id.terminal_copy),!start,true,start);
                        break;
                    case 3:
                        animate(rootView,rootView.findViewById(R.id.terminal_settings),rootView.findViewById(R.id.terminal_settings),!start,true,start);
                        break;
                    case 4:
                        animate(rootView,start ? rootView.findViewById(R.id.terminal_close) : rootView.findViewById(R.id.terminal_settings_okay),
                        start ? rootView.findViewById(R.id.terminal_close) : rootView.findViewById(R.id.terminal_settings_okay),false,true,start);
                        break;
                    case 5:
                        animate(rootView,start ? rootView.findViewById(R.id.terminal_settings_okay) : rootView.findViewById(R.id.terminal_close),
                                start ? rootView.findViewById(R.id.terminal_settings_okay) : rootView.findViewById(R.id.terminal_close),true,true,start);
                        bsDialog.setCancelable(true);//Finish and enable user to cancel.
                        break;
                }
                // After stage 5 the value is 6, so the last animation's end callback falls into
                // the reset branch instead of starting another stage.
                animationStage ++;
            } else{
                // The animation is over. Reset stage to 0 and exit.
                animationStage = 0;
            }
        } else{
            // Below Lollipop there is no circular reveal, so the whole switch happens at once and
            // animationStage is not touched.
            if(start){
                // Hide the action buttons and show the settings
                rootView.findViewById(R.id.terminal_share).setVisibility(View.GONE);
                rootView.findViewById(R.id.terminal_copy).setVisibility(View.GONE);
                rootView.findViewById(R.id.terminal_settings).setVisibility(View.GONE);
                rootView.findViewById(R.id.terminal_close).setVisibility(View.GONE);
                rootView.findViewById(R.id.terminal_settings_okay).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.terminal_settings_root).setVisibility(View.VISIBLE);
            } else {
                // Hide the settings and show the action buttons
                rootView.findViewById(R.id.terminal_settings_okay).setVisibility(View.GONE);
                rootView.findViewById(R.id.terminal_settings_root).setVisibility(View.GONE);
                rootView.findViewById(R.id.terminal_share).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.terminal_copy).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.terminal_settings).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.terminal_close).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs one circular reveal or hide on target and, when it ends, calls toggleVisibility to move
     * to the next stage. Buttons get a 50 ms effect centered on themselves; the settings panel
     * gets a 250 ms effect centered at the settings button's right and top edges.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animate(final View rootView, final View target, final View trigger, final boolean show, final boolean isButton, final boolean start){
        int cx,cy, animationDuration;
        if(isButton){
            // Center in the trigger's own coordinates, so a 48 by 48 button gives 24, 24.
            cx = (trigger.getMeasuredWidth())/2;
            cy = (trigger.getMeasuredHeight())/2;
            animationDuration = 50;
        }else{
            // For the panel, the settings button's right and top edges, which are relative to that
            // button's parent, are used as the center on the panel.
            cx = trigger.getRight();
            cy = trigger.getTop();
            animationDuration = 250;
        }
        int startRadius,finalRadius;

        if(show){
            startRadius = 0;
            if(isButton){
                // For a button, the longer side is enough to cover it from its center. For
                // example, 48 by 40 gives 48, while the corner lies about 31 away.
                finalRadius = Math.max(target.getWidth(), target.getHeight());
            }else{
                // For the panel, the diagonal is enough to cover it from any point inside. For
                // example, 300 by 400 gives 500.
                finalRadius = (int) Math.hypot(target.getWidth(), target.getHeight());
            }
        } else{
            finalRadius = 0;
            if(isButton){
                startRadius = Math.max(target.getWidth(), target.getHeight());
            }else{
                startRadius = (int) Math.hypot(target.getWidth(), target.getHeight());
            }
        }
        Animator animator = ViewAnimationUtils.createCircularReveal(target, cx, cy, startRadius, finalRadius);
        animator.setDuration(animationDuration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // A hidden target is made invisible only when the shrink ends, or it would pop
                // back at full size. Buttons keep their space with INVISIBLE, while the panel
                // leaves the layout with GONE.
                if(!show){
                    if (isButton){
                        target.setVisibility(View.INVISIBLE);
                    }else{
                        target.setVisibility(View.GONE);
                    }
                }
                // Proceed to the next animation stage once this one has finished
                toggleVisibility(rootView,start);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if(show){
            // Reveals slow down toward the end and hides speed up.
            animator.setInterpolator(new DecelerateInterpolator());
            // A view must be visible for its reveal to be seen, so it is made visible just before
            // a show starts.
            target.setVisibility(View.VISIBLE);
        }else{
            animator.setInterpolator(new AccelerateInterpolator());
        }
        animator.start();
    }
}
