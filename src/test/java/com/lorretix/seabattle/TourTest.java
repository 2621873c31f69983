/*
 * Robolectric tests of the tour mode and the statistics screen in landscape. StatSaver records
 * wins, losses and tour progress. The tests call it directly to set up state, then read the
 * message shown through BattleTest.result. The host starts before each test. The menu starts on
 * demand through startMenu or openTour, and levelOne opens TourActivity directly for playing.
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TourTest {
    /**
     * The application context, used for StatSaver calls and intents.
     */
    Context app = RuntimeEnvironment.getApplication();
    MenuPlayersActivity menu;
    MusicService music;

    @Before
    public void host() {
        music = Host.startHost();
    }

    void startMenu() {
        menu = Host.start(app.getPackageManager().getLaunchIntentForPackage("com.lorretix.seabattle"));
    }

    TourActivity openTour() {
        // The menu is started only if none exists yet, so openTour can follow startMenu in the
        // same test.
        if (menu == null) startMenu();
        menu.findViewById(R.id.ib_tour).performClick();
        return Host.next(menu);
    }

    @Test
    public void tourOpensAfterTheFirstWin() {
        startMenu();
        menu.findViewById(R.id.ib_tour).performClick();
        Host.idle(100);
        assertEquals("Win 1 battle to open the tour", BattleTest.result(menu));
        // Before any win, the tour button shows a message and starts no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // One recorded win unlocks the tour, and it opens on level 1.
        StatSaver.saveWin(app, BattleSea.HARDNESS.HARD, BattleSea.GameType.CLASSIC);
        assertEquals("Level 1\n\nYou have 20 turns to sink 1 boat.", BattleTest.result(openTour()));
    }

    /** The tour's first level, started as ib_tour does, its description closed. */
    TourActivity levelOne() {
        Host.framesAtOnce();
        // A win is saved first so the tour is unlocked. Pressing btn_tomenu then closes the level
        // description.
        StatSaver.saveWin(app, BattleSea.HARDNESS.HARD, BattleSea.GameType.CLASSIC);
        TourActivity tour = Host.start(new Intent(app, TourActivity.class));
        BattleTest.press(tour, R.id.btn_tomenu);
        return tour;
    }

    @Test
    public void wonLevelLeadsToTheNext() {
        TourActivity tour = levelOne();
        // A tour battle plays the mayhem track.
        assertEquals(R.raw.mayhem, music.currentTrackId);
        FieldView view = (FieldView) tour.findViewById(R.id.v_tour);
        // Each step is one volley of ten taps: a hit on an intact deck, then nine shots into open
        // water. The idle lets the turn finish. result stays null while the level is in play, and
        // the cap of 100 steps ends the loop if it never resolves.
        for (int step = 0; step < 100 && BattleTest.result(tour) == null; step++) {
            int[] deck = BattleTest.intactDeck(tour.battleSea.fields[BattleSea.USR2]);
            Host.tapCell(view, 15, deck[0], deck[1]);
            for (int[] cell : FieldViewTest.openWater(tour.battleSea.fields[BattleSea.USR2]).subList(0, 9))
                Host.tapCell(view, 15, cell[0], cell[1]);
            Host.idle(600);
        }
        assertEquals("Level passed!", BattleTest.result(tour));
        // Passing the level saves tour progress 1. btn_tomenu then moves to level 2, shown in the
        // activity that Host.now returns.
        assertEquals(1, StatSaver.getTourProgress(app));
        BattleTest.press(tour, R.id.btn_tomenu);
        assertEquals("Level 2", BattleTest.result(Host.now(tour)).split("\n")[0]);
    }

    @Test
    public void levelLostOnTurnsOffersRetry() {
        TourActivity tour = levelOne();
        FieldView view = (FieldView) tour.findViewById(R.id.v_tour);
        // Level 1 allows 20 turns. Here 20 volleys of 10 water shots each spend them all without a
        // hit, so the level is lost and progress stays 0. btn_newgame then restarts level 1.
        for (int volley = 0; volley < 20; volley++) {
            for (int shot = 0; shot < 10; shot++) {
                int[] cell = BattleTest.water(tour.battleSea.fields[BattleSea.USR2]);
                Host.tapCell(view, 15, cell[0], cell[1]);
            }
            Host.idle(600);
        }
        assertEquals("Out of turns. Try again?", BattleTest.result(tour));
        assertEquals(0, StatSaver.getTourProgress(app));
        BattleTest.press(tour, R.id.btn_newgame);
        assertEquals("Level 1", BattleTest.result(Host.now(tour)).split("\n")[0]);
    }

    @Test
    public void winsOwedAtLevelFiveComeFromNormalGames() {
        StatSaver.saveWin(app, BattleSea.HARDNESS.HARD, BattleSea.GameType.CLASSIC);
        // Five increments put progress at 5. The tour then asks for a run of Easy wins.
        for (int level = 0; level < 5; level++) StatSaver.IncrementTourProgress(app);
        assertEquals("Win 3 battles in a row against the Easy AI", BattleTest.result(openTour()));
        StatSaver.saveWin(app, BattleSea.HARDNESS.EASY, BattleSea.GameType.HONEST);
        StatSaver.saveWin(app, BattleSea.HARDNESS.EASY, BattleSea.GameType.CLASSIC);
        // The loss breaks the run of two Easy wins before it. Progress stays 5 after two more Easy
        // wins and moves to 6 only after a third. The tour then opens at level 7.
        StatSaver.saveLoose(app, BattleSea.HARDNESS.EASY, BattleSea.GameType.CLASSIC);
        StatSaver.saveWin(app, BattleSea.HARDNESS.HARD, BattleSea.GameType.CLASSIC);
        for (int win = 0; win < 2; win++) StatSaver.saveWin(app, BattleSea.HARDNESS.EASY, BattleSea.GameType.CLASSIC);
        assertEquals(5, StatSaver.getTourProgress(app));
        StatSaver.saveWin(app, BattleSea.HARDNESS.EASY, BattleSea.GameType.CLASSIC);
        assertEquals(6, StatSaver.getTourProgress(app));
        assertEquals("Level 7", BattleTest.result(openTour()).split("\n")[0]);
    }

    @Test
    public void statisticsShowCountsAndRank() {
        // 22 increments reach the "All levels are passed!" message.
        for (int level = 0; level < 22; level++) StatSaver.IncrementTourProgress(app);
        StatSaver.saveWin(app, BattleSea.HARDNESS.CHEATER, BattleSea.GameType.HONEST);
        StatSaver.saveLoose(app, BattleSea.HARDNESS.EASY, BattleSea.GameType.CLASSIC);
        assertEquals("All levels are passed!", BattleTest.result(openTour()));

        menu.findViewById(R.id.iv_rank).performClick();
        ResultsActivity results = Host.next(menu);
        // With that progress and one win, the rank shown is Admiral.
        assertEquals("Admiral", ((TextView) results.findViewById(R.id.tv_current_rank)).getText().toString());
        GridView grid = (GridView) results.findViewById(R.id.grid_view);
        // The grid lays out its 48 items in rows of four: label, count, hardness and game type.
        // The wins row starts at item 20 and the losses row at item 24.
        assertEquals(48, grid.getCount());
        String[] wins = {"Wins", "1", "Cheater", "Honest"};
        String[] losses = {"Losses", "1", "Easy", "Classic"};
        for (int k = 0; k < 4; k++) {
            assertEquals(wins[k], grid.getItemAtPosition(20 + k));
            assertEquals(losses[k], grid.getItemAtPosition(24 + k));
        }
    }
}
