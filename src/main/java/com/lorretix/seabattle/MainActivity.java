/*
 * Battle screen: reads the game type from the intent, the two player kinds from "pref" and the AI
 * level from the default preferences, then either starts an AI-against-AI battle at once or lets
 * the setup view collect fleets. onFinished gathers each fleet, and startBattle hides the setup
 * view and hands the fleets, mode and both field views to BattleSea.newGame. The track is chosen
 * each time the MActivity binding connects, and the game is released before the activity is
 * destroyed.
 */
package com.lorretix.seabattle;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Battle screen. The players place their fleets (player 1 first in a hot-seat game), then the two
 * fields play the game; an AI's fleet is placed at random by BattleSea.
 */
public class MainActivity extends MActivity implements ShipSetupView.OnFinishedSetupShipsListener {
    InterstitialAd mInterstitialAd;
    BattleSea battleSea;
    BattleSea.GameType gameType;
    BattleSea.GameMode gameMode;
    BattleSea.HARDNESS hardness;
    ShipSetupView shipSetupView;
    FieldView fieldView1;
    FieldView fieldView2;
    Ship[] ships1;
    Ship[] ships2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The extra holds a GameType ordinal and defaults to HONEST; an ordinal outside the enum
        // throws.
        gameType = BattleSea.GameType.values()[getIntent().getIntExtra("game type", BattleSea.GameType.HONEST.ordinal())];
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // The defaults give a player against the AI, as the tests use; both set false means AI
        // against AI.
        gameMode = BattleSea.GameMode.getMode(pref.getBoolean("user1 type", true), pref.getBoolean("user2 type", false));
        // valueOf throws if the stored string is not a HARDNESS constant name; with nothing stored
        // it is HARD.
        hardness = BattleSea.HARDNESS.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ai hardness key", BattleSea.HARDNESS.HARD.name()));

        battleSea = new BattleSea(this);
        fieldView1 = (FieldView) findViewById(R.id.fv_user1);
        fieldView2 = (FieldView) findViewById(R.id.fv_user2);
        shipSetupView = (ShipSetupView) findViewById(R.id.ship_setup);
        // With no setup, ships1 and ships2 stay null when startBattle runs.
        if (gameMode == BattleSea.GameMode.CVC) {
            startBattle();
        } else {
            shipSetupView.setGameType(gameType);
            shipSetupView.setUserID(BattleSea.USR1);
            shipSetupView.setOnFinishedSetupShipListener(this);
        }
    }

    /**
     * The setup view reuses its ships array for the next player, so each fleet is kept as a copy.
     */
    @Override
    public void onFinished(Ship[] ships, int userID) {
        if (userID == BattleSea.USR1) {
            ships1 = ships.clone();
            // In a hot-seat game the setup restarts for player 2; against the AI the battle starts
            // with ships2 still null.
            if (gameMode == BattleSea.GameMode.PVP) {
                shipSetupView.resetSetup();
                shipSetupView.setUserID(BattleSea.USR2);
                return;
            }
        } else {
            ships2 = ships.clone();
        }
        startBattle();
    }

    private void startBattle() {
        shipSetupView.setVisibility(View.GONE);
        battleSea.newGame(ships1, ships2, gameMode, gameType, BattleSea.USR2, fieldView1, fieldView2, hardness);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // onResume binds again each time, so the track is requested on every return to this
        // screen.
        muzService.changeTrack(R.raw.mayhem);
    }

    @Override
    protected void onDestroy() {
        battleSea.release();
        super.onDestroy();
    }
}
