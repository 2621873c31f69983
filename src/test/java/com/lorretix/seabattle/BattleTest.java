/*
 * Robolectric tests that drive the battle screen end to end in landscape. Each test sets the
 * player kinds in "pref", opens MenuChooseType, picks a game type and continues to MainActivity
 * through Host. Helpers read the model in battleSea.fields to find water or intact decks, tap the
 * matching cell on a FieldView and idle the main looper so the delayed AI volleys and the result
 * dialog run. The tests cover a counted win against the AI, AI aim by hardness, a hot-seat game, a
 * volley capped by the cells left, and AI against AI.
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BattleTest {

    @Before
    public void host() {
        // startHost pauses frames and framesAtOnce unpauses them, so battle screens draw without
        // waiting for the clock.
        Host.startHost();
        Host.framesAtOnce();
    }

    static void press(AppCompatActivity activity, int button) {
        // Clicks the button in every ResultDialog found, then idles 100 ms so the click's effects
        // run.
        for (Fragment dialog : activity.getSupportFragmentManager().getFragments())
            if (dialog instanceof ResultDialog) dialog.getView().findViewById(button).performClick();
        Host.idle(100);
    }

    static MainActivity battle(boolean user1, boolean user2, int typeButton) {
        // commit writes at once, so MainActivity's onCreate reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
                .putBoolean("user1 type", user1).putBoolean("user2 type", user2).commit();
        MenuChooseType chooseType = Host.start(new Intent(RuntimeEnvironment.getApplication(), MenuChooseType.class));
        chooseType.findViewById(typeButton).performClick();
        chooseType.findViewById(R.id.ib_continue).performClick();
        return Host.next(chooseType);
    }

    /** Places the fleet at random and finishes the setup. */
    static void randomFleet(MainActivity battle) {
        ShipSetupView setup = (ShipSetupView) battle.findViewById(R.id.ship_setup);
        Host.press(setup, setup.btn_randomSetup);
        Host.press(setup, setup.btn_finish);
    }

    /** The title of the result dialog shown, or null. */
    static String result(AppCompatActivity activity) {
        for (Fragment dialog : activity.getSupportFragmentManager().getFragments())
            if (dialog instanceof ResultDialog && dialog.isAdded())
                return ((TextView) dialog.getView().findViewById(R.id.tv_dlg_title)).getText().toString().trim();
        return null;
    }

    /** Fires on the first intact deck of the field until the game ends. */
    static void sinkAll(MainActivity battle, FieldView view, int id) {
        Field field = battle.battleSea.fields[id];
        // The cap of 3000 steps at 200 ms each bounds the loop to 600 s of looper time if no
        // dialog ever appears.
        for (int step = 0; step < 3000 && result(battle) == null; step++) {
            int[] deck = intactDeck(field);
            // With no intact deck left it only idles, waiting for the game to end.
            if (deck != null) {
                Host.tapCell(view, field.field_size, deck[0], deck[1]);
            }
            Host.idle(200);
        }
    }

    static int[] intactDeck(Field field) {
        for (int i = 0; i < field.field_size; i++)
            for (int j = 0; j < field.field_size; j++)
                if (field.field[i][j] > 0) return new int[]{i, j};
        return null;
    }

    static int[] water(Field field) {
        for (int i = 0; i < field.field_size; i++)
            for (int j = 0; j < field.field_size; j++)
                if (field.field[i][j] == 0) return new int[]{i, j};
        return null;
    }

    @Test
    public void playerAgainstAiPlacesFleetFiresAndTheWinIsCounted() {
        MainActivity battle = battle(true, false, R.id.btn_classic);
        ShipSetupView setup = (ShipSetupView) battle.findViewById(R.id.ship_setup);
        // The first deck of each of the ten ships, as first and second grid index, in fleet order.
        int[][] places = {{0, 0}, {0, 2}, {4, 2}, {0, 4}, {3, 4}, {6, 4}, {0, 6}, {2, 6}, {4, 6}, {6, 6}};
        for (int k = 0; k < places.length; k++) {
            // Before the second ship, one drop is tried right beside the carrier at (0, 0).
            if (k == 1) {
                Host.dragShip(setup, 2, 1);     // touches the carrier: refused
                assertEquals(1, setup.currentSetupShipIndex);
            }
            Host.dragShip(setup, places[k][0], places[k][1]);
        }
        Host.press(setup, setup.btn_finish);
        assertEquals(View.GONE, setup.getVisibility());
        Ship[] fleet = battle.battleSea.fields[BattleSea.USR1].ships;
        for (int k = 0; k < places.length; k++) {
            assertEquals(places[k][0], fleet[k].cols[0]);
            assertEquals(places[k][1], fleet[k].rows[0]);
        }

        FieldView enemy = (FieldView) battle.findViewById(R.id.fv_user2);
        Field enemyField = battle.battleSea.fields[BattleSea.USR2];
        int[] miss = water(enemyField);
        // In a classic game one tap fires at once, so the cell is already resolved as water on the
        // next line.
        Host.tapCell(enemy, 10, miss[0], miss[1]);
        assertEquals(Field.CELL_UNCOVERED, enemyField.field[miss[0]][miss[1]]);
        // Covers FieldView's 500 ms delay before the AI's volley lands.
        Host.idle(1100);
        int shot = 0;
        for (int[] column : battle.battleSea.fields[BattleSea.USR1].field)
            for (int value : column)
                if (value < 0) shot++;
        assertTrue("the AI answered", shot > 0);

        // Waits up to 60 s of looper time for the turn to come back to field 2.
        for (int step = 0; step < 300 && battle.battleSea.current_id != BattleSea.USR2; step++) Host.idle(200);
        int[] deck = intactDeck(enemyField);
        Host.tapCell(enemy, 10, deck[0], deck[1]);
        Host.idle(600);
        assertEquals("a hit gives another shot", BattleSea.USR2, battle.battleSea.current_id);
        sinkAll(battle, enemy, BattleSea.USR2);
        assertEquals("Captain 1 wins!", result(battle));
        // No hardness was stored, so MainActivity played at HARD and the win is filed there.
        assertEquals(1, StatSaver.getWins(battle, BattleSea.HARDNESS.HARD, BattleSea.GameType.CLASSIC));
        press(battle, R.id.btn_stat);
        // The stats button opens ResultsActivity and closes the battle screen.
        assertTrue(Host.next(battle) instanceof ResultsActivity);
        assertTrue(battle.isFinishing());
    }

    /** The AI's next shot after a miss of the player, with deck 0 of the player's carrier hurt. */
    static int[] aiShotAtHurtCarrier(String hardness) {
        // Stored before the screen opens, because onCreate reads the hardness only once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ai hardness key", hardness).commit();
        MainActivity battle = battle(true, false, R.id.btn_classic);
        randomFleet(battle);
        Field own = battle.battleSea.fields[BattleSea.USR1];
        Ship carrier = own.ships[0];
        // Hurts deck 0 of the carrier in the model, and set_Ship writes the ship back into the
        // field array.
        carrier.change_state(carrier.cols[0], carrier.rows[0], 1);
        own.set_Ship(carrier);
        int[] miss = water(battle.battleSea.fields[BattleSea.USR2]);
        // A miss hands the turn to the AI.
        Host.tapCell((FieldView) battle.findViewById(R.id.fv_user2), 10, miss[0], miss[1]);
        Host.idle(600);
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 10; j++)
                if (own.field[i][j] == Field.CELL_SHOOT_C)
                    return new int[]{i - carrier.cols[0], j - carrier.rows[0], carrier.isVertical ? 1 : 0};
        throw new AssertionError("the AI did not shoot");
    }

    @Test
    public void hardAiShootsBesideAHurtDeckAndTheCheaterAtTheShip() {
        int[] hard = aiShotAtHurtCarrier("HARD");
        // HARD aims at a neighbour: offsets such as (0, 1) or (-1, 0) add up to 1.
        assertEquals(1, Math.abs(hard[0]) + Math.abs(hard[1]));
        int[] cheater = aiShotAtHurtCarrier("CHEATER");
        assertEquals(cheater[2] == 1 ? 0 : 1, cheater[0]);      // the carrier's next deck
        assertEquals(cheater[2] == 1 ? 1 : 0, cheater[1]);
    }

    @Test
    public void twoPlayersPlaceTheirFleetsAndTakeTurns() {
        // Honest games here use a 15 by 15 field and volleys of 20 shots.
        MainActivity battle = battle(true, true, R.id.btn_honest);
        ShipSetupView setup = (ShipSetupView) battle.findViewById(R.id.ship_setup);
        randomFleet(battle);
        // Player 1 is done, so the setup shows again for player 2 from ship 0.
        assertEquals(View.VISIBLE, setup.getVisibility());
        assertEquals(0, setup.currentSetupShipIndex);
        randomFleet(battle);
        assertEquals(View.GONE, setup.getVisibility());
        // Each field has its own ships array, because onFinished keeps a copy of each fleet.
        assertTrue(battle.battleSea.fields[0].ships != battle.battleSea.fields[1].ships);

        FieldView field1 = (FieldView) battle.findViewById(R.id.fv_user1);
        FieldView field2 = (FieldView) battle.findViewById(R.id.fv_user2);
        Field second = battle.battleSea.fields[BattleSea.USR2];
        for (int k = 0; k < 20; k++) {     // a volley of 20 misses on field 2
            int[] cell = water(second);
            Host.tapCell(field2, 15, cell[0], cell[1]);
        }
        Host.idle(600);
        int[] cell = water(second);
        // Field 2's volley is spent, so this tap leaves the cell at 0.
        Host.tapCell(field2, 15, cell[0], cell[1]);     // not this field's turn
        assertEquals(0, second.field[cell[0]][cell[1]]);
        Field first = battle.battleSea.fields[BattleSea.USR1];
        int[] target = intactDeck(first);
        Host.tapCell(field1, 15, target[0], target[1]);
        // A single shot is only marked; the volley waits for the rest of its 20 shots.
        assertTrue(first.field[target[0]][target[1]] == Field.CELL_SHOOT);

        sinkAll(battle, field1, BattleSea.USR1);
        assertEquals("Captain 2 wins!", result(battle));
        // A game between two players adds nothing to the stats.
        assertEquals(0, StatSaver.getAllWins(battle) + StatSaver.getAllLooses(battle));
        press(battle, R.id.btn_newgame);
        // The new game recreates the screen, and Host.now returns the recreated activity.
        MainActivity newGame = Host.now(battle);
        assertTrue(newGame != battle);
        assertEquals(View.VISIBLE, newGame.findViewById(R.id.ship_setup).getVisibility());
        assertNull(result(newGame));
    }

    @Test
    public void aVolleyIsNoLargerThanTheCellsLeftToShoot() {
        MainActivity battle = battle(true, false, R.id.btn_honest);
        randomFleet(battle);
        FieldView enemy = (FieldView) battle.findViewById(R.id.fv_user2);
        Field enemyField = battle.battleSea.fields[BattleSea.USR2];
        for (int k = 0; k < 20; k++) {     // a volley of 20 misses
            int[] cell = water(enemyField);
            Host.tapCell(enemy, 15, cell[0], cell[1]);
        }
        // Sinks nine ships in the model while the AI holds the turn.
        for (int k = 0; k < 9; k++) {      // all but the last boat sink
            Ship ship = enemyField.ships[k];
            for (int d = 0; d < ship.cols.length; d++) ship.change_state(ship.cols[d], ship.rows[d], 1);
            enemyField.set_Ship(ship);
        }
        int left = 0;                      // and two cells of water are not yet shot
        for (int[] column : enemyField.field)
            for (int j = 0; j < 15; j++)
                if (column[j] == 0 && left++ >= 2) column[j] = Field.CELL_UNCOVERED;
        Host.idle(1600);                   // the AI's one shot, then the player's turn
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 15; j++)
                if (enemyField.field[i][j] >= 0) Host.tapCell(enemy, 15, i, j);
        Host.idle(600);
        assertEquals("Captain 1 wins!", result(battle));
    }

    @Test
    public void aiAgainstAiPlaysByItselfToTheEnd() {
        MainActivity battle = battle(false, false, R.id.btn_honest);
        assertEquals(View.GONE, battle.findViewById(R.id.ship_setup).getVisibility());
        // Up to 600 s of looper time for the two AIs to finish.
        for (int step = 0; step < 600 && result(battle) == null; step++) {
            Host.idle(1000);
        }
        assertNotNull(result(battle));
        assertTrue(result(battle).matches("Captain [12] wins!"));
        // A game between two AIs adds nothing to the stats.
        assertEquals(0, StatSaver.getAllWins(battle) + StatSaver.getAllLooses(battle));
        press(battle, R.id.btn_tomenu);
        assertTrue(battle.isFinishing());
    }
}
