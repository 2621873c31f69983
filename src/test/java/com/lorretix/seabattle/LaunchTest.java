package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    MenuPlayersActivity menu;

    @Before
    public void launch() {
        Host.startHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorretix.seabattle");
        menu = Host.start(launch);
    }

    @Test
    public void launcherShowsStartMenuWithRankAndPlayers() {
        assertEquals("Sailor", ((TextView) menu.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("User", ((CheckBox) menu.findViewById(R.id.chB_1)).getText().toString());
        assertEquals("AI", ((CheckBox) menu.findViewById(R.id.chB_2)).getText().toString());
    }

    @Test
    public void continueSavesPlayerKindsAndOpensGameType() {
        CheckBox second = (CheckBox) menu.findViewById(R.id.chB_2);
        second.performClick();
        assertEquals("User", second.getText().toString());
        CheckBox first = (CheckBox) menu.findViewById(R.id.chB_1);
        first.performClick();
        assertEquals("AI", first.getText().toString());

        menu.findViewById(R.id.ib_continue).performClick();
        SharedPreferences pref = menu.getSharedPreferences("pref", 0);
        assertFalse(pref.getBoolean("user1 type", true));
        assertTrue(pref.getBoolean("user2 type", false));
        assertTrue(Host.next(menu) instanceof MenuChooseType);
    }
}
