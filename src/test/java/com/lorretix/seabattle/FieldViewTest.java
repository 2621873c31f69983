/*
 * Robolectric tests of how FieldView turns taps into a volley and how the AI's volley lands, in an
 * honest game against the AI with a random player fleet. openWater picks water cells that have no
 * ship in the 3 by 3 block around them, so a shot there should change nothing else. A snapshot of
 * the enemy field taken before the volley shows that only the tapped cells change.
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FieldViewTest {
    MainActivity battle;
    Field enemy;
    Field own;

    @Before
    public void honestBattle() {
        Host.startHost();
        battle = BattleTest.battle(true, false, R.id.btn_honest);
        BattleTest.randomFleet(battle);
        enemy = battle.battleSea.fields[BattleSea.USR2];
        own = battle.battleSea.fields[BattleSea.USR1];
    }

    /** Water cells with no ship around them, so that no shot on them changes another cell. */
    static List<int[]> openWater(Field field) {
        List<int[]> cells = new ArrayList<>();
        for (int i = 0; i < field.field_size; i++)
            for (int j = 0; j < field.field_size; j++) {
                boolean open = true;
                // Checks the 3 by 3 block around the cell, the cell included and clipped at the
                // edges; every cell in it must be 0.
                for (int di = -1; di <= 1; di++)
                    for (int dj = -1; dj <= 1; dj++) {
                        int a = i + di, b = j + dj;
                        if (a >= 0 && b >= 0 && a < field.field_size && b < field.field_size && field.field[a][b] != 0)
                            open = false;
                    }
                if (open) cells.add(new int[]{i, j});
            }
        return cells;
    }

    @Test
    public void playersVolleyLandsOnTheTappedCells() {
        FieldView view = (FieldView) battle.findViewById(R.id.fv_user2);
        int[][] before = new int[15][];
        for (int i = 0; i < 15; i++) before[i] = enemy.field[i].clone();
        int[] carrierDeck = {enemy.ships[0].cols[1], enemy.ships[0].rows[1]};
        // 19 water cells plus the carrier deck make the 20 shots of the volley.
        List<int[]> water = openWater(enemy).subList(0, 19);

        Host.tapCell(view, 15, carrierDeck[0], carrierDeck[1]);
        Host.tapCell(view, 15, carrierDeck[0], carrierDeck[1]);    // shot already: ignored
        // In landscape the grid is centred with a right margin, so the view's last pixel maps past
        // the last column.
        Host.tap(view, view.getWidth() - 1, view.getHeight() - 1);  // off the grid: ignored
        for (int[] cell : water.subList(0, 18)) Host.tapCell(view, 15, cell[0], cell[1]);
        // After 19 aimed shots the first water cell is still only marked, not resolved.
        assertEquals("the volley waits for its 20th shot", Field.CELL_SHOOT, enemy.field[water.get(0)[0]][water.get(0)[1]]);
        Host.tapCell(view, 15, water.get(18)[0], water.get(18)[1]);

        assertEquals(-4, enemy.field[carrierDeck[0]][carrierDeck[1]]);
        for (int[] cell : water) assertEquals(Field.CELL_UNCOVERED, enemy.field[cell[0]][cell[1]]);
        // Expected state: the snapshot with only the carrier deck and the tapped water changed.
        before[carrierDeck[0]][carrierDeck[1]] = -4;
        for (int[] cell : water) before[cell[0]][cell[1]] = Field.CELL_UNCOVERED;
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 15; j++)
                assertEquals("cell " + i + "," + j, before[i][j], enemy.field[i][j]);
    }

    @Test
    public void aiVolleyLandsOnTheCellsTheGameChose() {
        FieldView view = (FieldView) battle.findViewById(R.id.fv_user2);
        // Twenty misses end the volley and hand the turn to the AI.
        for (int[] cell : openWater(enemy).subList(0, 20)) Host.tapCell(view, 15, cell[0], cell[1]);
        Host.idle(600);
        List<int[]> targets = new ArrayList<>();
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 15; j++)
                if (own.field[i][j] == Field.CELL_SHOOT_C) targets.add(new int[]{i, j});
        // The AI's aimed cells show as CELL_SHOOT_C during FieldView's 500 ms delay, and all 20
        // are counted.
        assertEquals(20, targets.size());

        Host.idle(500);
        for (int[] cell : targets) {
            int value = own.field[cell[0]][cell[1]];
            // After the delay each target has resolved to water or a hurt deck value.
            assertTrue("cell " + value, value == Field.CELL_UNCOVERED || (value < 0 && value >= -4));
        }
        Host.idle(600);
        assertEquals("the player's turn again", BattleSea.USR2, battle.battleSea.current_id);
    }
}
