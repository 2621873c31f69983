/*
 * Robolectric tests of the settings screens in landscape. Before each test, openSettings launches
 * the first menu and opens the preferences headers. The tests check that music pauses and resumes,
 * that the sound and music sliders store values in the default SharedPreferences, that the sound
 * slider previews through PrefFragment's SoundPool, and that the AI hardness chosen in a list
 * applies to the next battle. The helpers find widgets by walking the view tree and set sliders
 * with synthetic touches.
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SettingsTest {
    /**
     * The MusicService returned by Host.startHost, whose player the tests inspect.
     */
    MusicService music;
    MenuPlayersActivity menu;
    /**
     * The preferences activity. Choosing a header shows that screen inside this same activity.
     */
    PrefActivity headers;

    @Before
    public void openSettings() {
        music = Host.startHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorretix.seabattle");
        menu = Host.start(launch);
        menu.findViewById(R.id.ib_prefs).performClick();
        headers = Host.next(menu);
    }

    /** Opens the settings screen of the header at this position, in place of the headers. */
    PrefActivity screen(int position) {
        // The idle lets the header's screen be shown before the caller searches it for views.
        ListView list = headers.getListView();
        shadowOf(list).performItemClick(position);
        Host.idle(100);
        return headers;
    }

    /**
     * Walks the tree depth first, parent before children, so the found list follows layout order.
     */
    static void find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * Index 0 is the first SeekBar in layout order. In these tests, 0 is the sound slider and 1
     * the music slider.
     */
    static SeekBar slider(Activity activity, int index) {
        List<View> bars = new ArrayList<>();
        find(activity.getWindow().getDecorView(), SeekBar.class, bars);
        return (SeekBar) bars.get(index);
    }

    /** Drags the slider's thumb to the given value. */
    static void slide(SeekBar bar, int value) {
        // Maps a value on the 0–10 scale to a point on the track between the paddings. For
        // example, width 200 with 20 px padding on each side gives 20 + 160 × 8 / 10 = 148 for
        // value 8.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / 10f;
        float y = bar.getHeight() / 2f;
        // The touch goes down 40 px away from the target, to the right when x is 40 or less, and
        // then moves onto it, so the value is set during a drag.
        Host.touch(bar, MotionEvent.ACTION_DOWN, x > 40 ? x - 40 : x + 40, y);
        Host.touch(bar, MotionEvent.ACTION_MOVE, x, y);
        Host.touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void settingsPauseTheMusicAndBackResumesIt() {
        // Opening settings has already paused the music.
        assertFalse(music.mPlayer.isPlaying());
        Host.back(headers, menu);
        assertTrue(music.mPlayer.isPlaying());
        assertEquals(R.raw.mp3_ocean, music.currentTrackId);
    }

    @Test
    public void soundSliderStoresTheNewVolumeAndPreviewsIt() {
        PrefActivity game = screen(0);
        ShadowSoundPool pool = shadowOf(PrefFragment.sounds);
        // Reports the cannon sound as loaded, so PrefFragment's load listener runs before any
        // preview is expected.
        pool.notifyResourceLoaded(R.raw.battle_event_cannon1, true);
        Host.idle(100);
        SeekBar sfx = slider(game, 0);
        // With nothing saved, the sound slider starts at 5.
        assertEquals(5, sfx.getProgress());

        slide(sfx, 8);
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(game).getInt("sfx volume key", 5));
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.battle_event_cannon1);
        assertEquals(1, played.size());
        // The stored 8 is previewed at 8 / 10 = 0.8.
        assertEquals(0.8f, played.get(0).leftVolume, 0.001f);

        slide(sfx, 8);
        // Sliding to the value already set adds no second preview.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.battle_event_cannon1).size());

        slide(slider(game, 1), 3);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(game).getInt("music volume key", 5));
        Host.back(game, menu);
        // Returning to the menu applies the stored music value: 3 becomes 0.3.
        assertEquals(0.3f, shadowOf(music.mPlayer).getLeftVolume(), 0.001f);
        // Building a BattleSea loads the stored sound value into the static sound_volume, so 8
        // becomes 0.8.
        new BattleSea(menu);
        assertEquals(0.8f, BattleSea.sound_volume, 0.001f);
    }

    @Test
    public void aiLevelChosenInSettingsPlaysTheNextBattle() {
        PrefActivity ai = screen(1);
        List<View> lists = new ArrayList<>();
        find(ai.getWindow().getDecorView(), ListView.class, lists);
        // The last ListView in the tree is the screen's preference list, since the headers list
        // comes before it. Its item 0 opens the dialog of levels.
        shadowOf((ListView) lists.get(lists.size() - 1)).performItemClick(0);
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(levels).clickOnItem(2);
        // The list posts its dismiss to the dialog's window, which the host does not attach.
        levels.dismiss();
        Host.idle(100);
        // Item 2 of the dialog stores the name "CHEATER" as a string.
        assertEquals("CHEATER", PreferenceManager.getDefaultSharedPreferences(ai).getString("ai hardness key", null));

        MainActivity battle = BattleTest.battle(true, false, R.id.btn_classic);
        // BattleTest.battle starts a new battle, which reads the stored hardness.
        assertEquals(BattleSea.HARDNESS.CHEATER, battle.hardness);
    }
}
