/*
 * Robolectric tests that open the app through the package manager's launcher intent, then check
 * the first menu, its player checkboxes and the step to the game-type screen. Before each test,
 * launch starts the host and then the launcher activity. The tests click views, read the "pref"
 * SharedPreferences file and use Host.next to get the activity the current one started.
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The launcher activity. launch builds a new one before every test.
     */
    MenuPlayersActivity menu;

    @Before
    public void launch() {
        // The host is started before any activity, as every test class here does.
        Host.startHost();
        // The intent is looked up from the manifest, so the test also covers which activity is
        // declared as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorretix.seabattle");
        menu = Host.start(launch);
    }

    @Test
    public void launcherShowsStartMenuWithRankAndPlayers() {
        // Defaults with nothing saved: rank "Sailor", first player User, second player AI.
        assertEquals("Sailor", ((TextView) menu.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("User", ((CheckBox) menu.findViewById(R.id.chB_1)).getText().toString());
        assertEquals("AI", ((CheckBox) menu.findViewById(R.id.chB_2)).getText().toString());
        // Showing the menu starts MusicService. getNextStartedService returns the earliest service
        // start recorded for the application.
        assertEquals(MusicService.class.getName(),
                shadowOf(menu.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void continueSavesPlayerKindsAndOpensGameType() {
        CheckBox second = (CheckBox) menu.findViewById(R.id.chB_2);
        // A click flips a checkbox's label between User and AI, so the two players end up swapped.
        second.performClick();
        assertEquals("User", second.getText().toString());
        CheckBox first = (CheckBox) menu.findViewById(R.id.chB_1);
        first.performClick();
        assertEquals("AI", first.getText().toString());

        // Continue stores each player kind as a boolean: false for AI, true for User. The defaults
        // passed to getBoolean are the opposite of the expected values, so a missing key fails the
        // test.
        menu.findViewById(R.id.ib_continue).performClick();
        SharedPreferences pref = menu.getSharedPreferences("pref", 0);
        assertFalse(pref.getBoolean("user1 type", true));
        assertTrue(pref.getBoolean("user2 type", false));
        // Host.next returns the activity that the menu started.
        assertTrue(Host.next(menu) instanceof MenuChooseType);
    }

    @Test
    public void gameTypeScreenShowsBothDemosAndPassesTheChoice() {
        // Both players keep their defaults and continue is pressed at once.
        menu.findViewById(R.id.ib_continue).performClick();
        MenuChooseType choose = Host.next(menu);
        // Each container holds a demo fragment whose tv_case_name shows its game type.
        Fragment classic = choose.getSupportFragmentManager().findFragmentById(R.id.containerClassic);
        Fragment honest = choose.getSupportFragmentManager().findFragmentById(R.id.containerHonest);
        assertEquals("Classic", ((TextView) classic.getView().findViewById(R.id.tv_case_name)).getText().toString());
        assertEquals("Honest", ((TextView) honest.getView().findViewById(R.id.tv_case_name)).getText().toString());

        // Choosing Classic frames its container and makes ClassicDemoFragment's shared static
        // SoundPool play the cannon sound. The idle gives posted work time to run first.
        choose.findViewById(R.id.btn_classic).performClick();
        Host.idle(100);
        assertEquals(R.drawable.back_for_frame_demo,
                shadowOf(choose.findViewById(R.id.containerClassic).getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(ClassicDemoFragment.sounds).wasResourcePlayed(R.raw.battle_event_cannon1));
        choose.findViewById(R.id.ib_continue).performClick();
        Intent battle = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), battle.getComponent().getClassName());
        // The choice reaches MainActivity as the ordinal of the game type. The -1 default makes a
        // missing extra fail.
        assertEquals(BattleSea.GameType.CLASSIC.ordinal(), battle.getIntExtra("game type", -1));
    }
}
