/*
 * Builds a statistics screen: the player's current rank title and a grid of win and loss counts
 * for each pair of AI level and game type. Counts and tour progress come from StatSaver, and
 * everything is flattened into one String array that an ArrayAdapter feeds to the GridView one
 * cell per element. Each record takes table_width consecutive cells, with all win records first
 * and the loss records after them.
 */
package com.lorretix.seabattle;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

public class ResultsActivity extends MActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the framework and support-library variants ask for no title bar; window features
        // must be requested before setContentView, which is why these calls precede it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_results);


        // Two points of tour progress make one rank step, and integer division drops an odd point;
        // e.g. progress 7 gives index 3 into the ranks array.
        int rank = StatSaver.getTourProgress(this)/2;
        TextView cur_rank = (TextView) findViewById(R.id.tv_current_rank);
        cur_rank.setText(getResources().getStringArray(R.array.ranks)[rank]);
        if (getActionBar() != null)
            getActionBar().hide();

        int table_width = 4;
        // 48 cells = 12 records (6 wins + 6 losses) × table_width 4.
        String[] data = new String[48];
        int[] wins = new int[6];
        int[] losses = new int[6];
        // Index layout shared by wins and losses: 0-2 are easy, hard and cheater in classic mode,
        // 3-5 the same levels in honest mode.
        wins[0] = StatSaver.getWins(this, BattleSea.HARDNESS.EASY, BattleSea.GameType.CLASSIC);
        wins[1] = StatSaver.getWins(this, BattleSea.HARDNESS.HARD,
                BattleSea.GameType.CLASSIC);
        wins[2] = StatSaver.getWins(this,
                BattleSea.HARDNESS.CHEATER, BattleSea.GameType.CLASSIC);

        wins[3] = StatSaver.getWins(this, BattleSea.HARDNESS.EASY,
                BattleSea.GameType.HONEST);
        wins[4] = StatSaver.getWins(this, BattleSea.HARDNESS.HARD,
                BattleSea.GameType.HONEST);
        wins[5] = StatSaver.getWins(this,
                BattleSea.HARDNESS.CHEATER, BattleSea.GameType.HONEST);

        losses[0] = StatSaver.getLooses(this, BattleSea.HARDNESS.EASY,
                BattleSea.GameType.CLASSIC);
        losses[1] = StatSaver.getLooses(this, BattleSea.HARDNESS.HARD,
                BattleSea.GameType.CLASSIC);
        losses[2] = StatSaver.getLooses(this,
                BattleSea.HARDNESS.CHEATER, BattleSea.GameType.CLASSIC);

        losses[3] = StatSaver.getLooses(this, BattleSea.HARDNESS.EASY,
                BattleSea.GameType.HONEST);
        losses[4] = StatSaver.getLooses(this, BattleSea.HARDNESS.HARD,
                BattleSea.GameType.HONEST);
        losses[5] = StatSaver.getLooses(this,
                BattleSea.HARDNESS.CHEATER, BattleSea.GameType.HONEST);

        // each row: label, count, AI level, game type
        for (int i = 0; i < wins.length; i++) {
            data[table_width * i] = getResources().getString(R.string.wins);
            data[table_width * i + 1] = "" + wins[i];
            // Using i and i - 3 maps both mode halves onto the same three entries of ai_items, so
            // that array is read at indices 0-2 only.
            if (i < 3) {
                data[table_width * i + 2] = getResources().getStringArray(R.array.ai_items)[i];
            } else {
                data[table_width * i + 2] = getResources().getStringArray(R.array.ai_items)[i - 3];
            }
            if (i < 3) {
                data[table_width * i + 3] = getResources().getString(R.string.btn_classic);
            } else {
                data[table_width * i + 3] = getResources().getString(R.string.btn_honest);
            }
        }
        // Loss records start right after the 24 win cells; e.g. losses[4] (hard, honest) fills
        // cells 24 + 16 = 40 through 43.
        int offset = table_width * wins.length;
        for (int i = 0; i < losses.length; i++) {
            data[offset + table_width * i] = getResources().getString(R.string.losses);
            data[offset + table_width * i + 1] = "" + losses[i];
            if (i < 3) {
                data[offset + table_width * i + 2] = getResources().getStringArray(R.array.ai_items)[i];
            } else {
                data[offset + table_width * i + 2] = getResources().getStringArray(R.array.ai_items)[i - 3];
            }
            if (i < 3) {
                data[offset + table_width * i + 3] = getResources().getString(R.string.btn_classic);
            } else {
                data[offset + table_width * i + 3] = getResources().getString(R.string.btn_honest);
            }
        }

        String[] ranks_arr = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // Each array element becomes one cell, shown in the textView inside grid_item.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                R.layout.grid_item,
                R.id.textView,
                Arrays.asList(data)
        );

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(arrayAdapter);


    }


}
