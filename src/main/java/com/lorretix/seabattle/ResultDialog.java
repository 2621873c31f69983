/*
 * Shows the end-of-battle message as a dialog fragment whose buttons depend on a type code passed
 * in through newInstance. The factories pack the title, the type and an optional cancel flag into
 * the argument bundle; onCreateView reads them back, styles the views with the app font and
 * decides which buttons show and what each does. A button either just dismisses, recreates the
 * hosting activity to start a new game, or finishes it, optionally opening the statistics screen
 * first.
 */
package com.lorretix.seabattle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Show result of the battle
 */
public class ResultDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Dialog type codes stored under the "iswin" key; any other value falls through to the
     * three-button layout in onCreateView.
     */
    public final static int ONE_BTN_OK_CLOSE = 0;
    public final static int ONE_BTN_OK_RESTART = -1;
    public final static int TWO_BTNS_TOMENU_RESTART = 2;
    public final static int THREE_BTNS__MENU_RESTART_STAT = 3;


    public ResultDialog() {
    }


    /**
     * Only this overload stores the "cancelable" key, so only dialogs built here can have the
     * per-type cancelability in onCreateView overridden.
     */
    public static ResultDialog newInstance(String title, int dlgType, boolean cancelable) {
        ResultDialog f = new ResultDialog();

        // Supply num input as an argument.
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putInt("iswin", dlgType); // one of the dialog type constants
        b.putBoolean("cancelable", cancelable);
        f.setArguments(b);

        return f;
    }
    /**
     * Stores title and type only, so cancelability comes from the type alone.
     */
    public static ResultDialog newInstance(String title, int dlgType) {
        ResultDialog f = new ResultDialog();

        // Supply num input as an argument.
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putInt("iswin", dlgType); // one of the dialog type constants
        f.setArguments(b);

        return f;
    }
    /**
     * Same as calling newInstance(title, THREE_BTNS__MENU_RESTART_STAT).
     */
    public static ResultDialog newInstance(String title) {
        ResultDialog f = new ResultDialog();

        // Supply num input as an argument.
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putInt("iswin", THREE_BTNS__MENU_RESTART_STAT); // three buttons: menu, restart, statistics
        f.setArguments(b);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the base dialog's title bar, since the layout has its own title view, and
        // replaces the window background with a drawable resource.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.btn_type_back);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.result_dialog, container);

        Typeface font = getAppFont(getActivity());
        Button btn_newGame = (Button) v.findViewById(R.id.btn_newgame);
        Button btn_tomenu = (Button) v.findViewById(R.id.btn_tomenu);
        Button btn_stat = (Button) v.findViewById(R.id.btn_stat);

        btn_newGame.setTypeface(font);
        btn_stat.setTypeface(font);
        btn_tomenu.setTypeface(font);

        TextView title = (TextView) v.findViewById(R.id.tv_dlg_title);
        title.setTypeface(font);
        title.setTextColor(Color.parseColor("#ff00BFFF"));

        int type = THREE_BTNS__MENU_RESTART_STAT; // 3 buttons as defauld
        if (getArguments() != null) {
            type = getArguments().getInt("iswin", THREE_BTNS__MENU_RESTART_STAT);
            // The leading newline pushes the title down one line; a bundle without a title shows
            // "***".
            title.setText("\n" + getArguments().getString("title", "***"));
        }

        // Each case sets cancelability itself. Only ONE_BTN_OK_CLOSE lets the user dismiss the
        // dialog with back or an outside tap, unless the factory was given a cancelable flag.
        switch (type) {
            // A single OK button (the relabeled menu button) restarts the game by recreating the
            // hosting activity; the other two buttons are hidden but still take up their space.
            case ONE_BTN_OK_RESTART:
                setCancelable(false);
                btn_tomenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        getActivity().recreate();
                    }
                });
                btn_tomenu.setText(android.R.string.ok);
                btn_stat.setVisibility(View.INVISIBLE);
                btn_newGame.setVisibility(View.INVISIBLE);
                break;
            // A single OK button that only dismisses, leaving the activity as it was.
            case ONE_BTN_OK_CLOSE:
                setCancelable(true);
                btn_tomenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                btn_tomenu.setText(android.R.string.ok);
                btn_stat.setVisibility(View.INVISIBLE);
                btn_newGame.setVisibility(View.INVISIBLE);
                break;
            // Menu and new-game buttons go to onClick; the statistics button is removed from the
            // layout (GONE) rather than just hidden.
            case TWO_BTNS_TOMENU_RESTART:
                btn_newGame.setOnClickListener(this);
                btn_tomenu.setOnClickListener(this);
                btn_stat.setVisibility(View.GONE);
                setCancelable(false);
                break;
            case THREE_BTNS__MENU_RESTART_STAT:
            // Unknown type codes land here too, as does a missing bundle through the default set
            // above.
            default:
                setCancelable(false);
                btn_newGame.setOnClickListener(this);
                btn_tomenu.setOnClickListener(this);
                btn_stat.setOnClickListener(this);
                break;
        }
        // Must come after the switch, because every case calls setCancelable and would otherwise
        // overwrite this flag.
        if (getArguments() != null && getArguments().containsKey("cancelable"))
            setCancelable(getArguments().getBoolean("cancelable", true));


        return v;
    }

    @Override
    public void onClick(View v) {

        // New game dismisses and recreates the activity so the battle restarts from scratch; menu
        // dismisses and finishes the activity; statistics does the same after starting
        // ResultsActivity.
        switch (v.getId()) {
            case R.id.btn_newgame:
                dismiss();
                getActivity().recreate();
                break;
            case R.id.btn_stat:
                Log.d("dlg", "to stat");
                // The results screen is started first and this activity then finishes, so leaving
                // statistics does not return to the game screen.
                Intent sintent = new Intent(getActivity(), ResultsActivity.class);
                startActivity(sintent);
                dismiss();
                getActivity().finish();
                break;
            case R.id.btn_tomenu:
                dismiss();
                getActivity().finish();
                break;
        }
    }

    /**
     * Picks one of two asset font files by the boolean resource R.bool.isDefault, which can differ
     * per resource configuration; a new Typeface is created on each call.
     */
    public static Typeface getAppFont(Context context) {

        Typeface font;

        if (context.getResources().getBoolean(R.bool.isDefault)) {
            font = Typeface.createFromAsset(context.getAssets(), "SFDigitalReadout-Medium.ttf");
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "rus_watch.ttf");
        }
        return font;
    }

}
