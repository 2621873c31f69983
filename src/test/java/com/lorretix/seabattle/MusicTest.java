/*
 * A single test follows the background music from screen to screen in landscape. The menus play
 * the ocean track, the battle plays mayhem, leaving the battle with no new screen pauses the
 * player, and backing out of the first menu stops MusicService. The test reads MusicService's
 * currentTrackId and mPlayer fields directly, on the instance that Host.startHost returns.
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MusicTest {

    @Test
    public void menusPlayOceanBattlePlaysMayhemAndMusicPausesWithNoScreen() throws Exception {
        MusicService service = Host.startHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorretix.seabattle");
        MenuPlayersActivity menu = Host.start(launch);
        // Starting the menu starts the ocean track at half volume. That matches a default music
        // setting of 5 on the 0–10 slider scale checked in SettingsTest.
        assertEquals(R.raw.mp3_ocean, service.currentTrackId);
        assertTrue(service.mPlayer.isPlaying());
        assertEquals(0.5f, shadowOf(service.mPlayer).getLeftVolume(), 0.001f);

        menu.findViewById(R.id.ib_continue).performClick();
        MenuChooseType chooseType = Host.next(menu);
        // Moving from one menu to the next keeps the same track playing.
        assertEquals(R.raw.mp3_ocean, service.currentTrackId);
        assertTrue(service.mPlayer.isPlaying());

        chooseType.findViewById(R.id.ib_continue).performClick();
        MainActivity battle = Host.next(chooseType);
        assertEquals(R.raw.mayhem, service.currentTrackId);
        assertTrue(service.mPlayer.isPlaying());

        // The pause is checked after a 2.5-second wall-clock wait, using Thread.sleep rather than
        // Host.idle.
        Host.leave(battle);
        Thread.sleep(2500);
        assertFalse(service.mPlayer.isPlaying());

        // Backing out of the first menu is what stops the service.
        menu.onBackPressed();
        assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }
}
