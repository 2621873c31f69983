/*
 * Runs one sea battle between two fields, indexed USR1 and USR2, and decides who fires next.
 * newGame builds both fields, places ships given or at random, registers itself as the kill
 * listener of every ship, binds both FieldViews and calls next_turn. Each FieldView reports a
 * volley through onShot, which marks hits, plays sounds and, after a 500 ms delay, calls
 * next_turn. next_turn checks for a finished game, counts each side's ammunition, and either hands
 * the turn to a listener or, for a computer side, first picks the target cells with nextShot.
 * current_id, the two fields and the static sound pool are the state these steps share.
 */
package com.lorretix.seabattle;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class BattleSea implements FieldView.OnShotListener, Ship.OnShipKilledListener {
    /**
     * Index of the field that is fired on next; next_turn flips it between USR1 and USR2 only when
     * a turn passes.
     */
    int current_id;
    public OnTurnListener onTurnListener1;//player1
    public OnTurnListener onTurnListener2;//player2
    static final int USR1 = 0;
    static final int USR2 = 1;
    /**
     * Shared by every instance: each constructor replaces it, and release frees whichever pool is
     * current.
     */
    public static SoundPool sounds;
    /**
     * Slots hold the sample ids returned by load: 0 and 1 for the two cannon samples, 2 for the
     * sample played when a ship is killed.
     */
    public static final int[] soundsIds = new int[3];
    public final Context context;
    private GameMode gameMode;
    public GameType gameType;
    /**
     * Used as both left and right volume in every SoundPool.play call of this class.
     */
    public static float sound_volume = 5f;
    public int fieldSize;
    /**
     * Two entries, indexed by USR1 and USR2; both are rebuilt by newGame, which must run before
     * onShot or next_turn reads them.
     */
    public Field[] fields;
    private boolean isTournament = false;
    private int tournamentTurns = 0;
    /**
     * next_turn counts tournamentTurns down on every call that ends without a winner, including
     * the first call made by newGame; the game is lost once it drops below zero.
     */
    public void setTournament(boolean is, int turns) {
        isTournament = is;
        tournamentTurns = turns;
    }

    public static final int FIELD_SIZE_CLASSIC = 10;
    public static final int FIELD_SIZE_HONEST = 15;

    public enum HARDNESS{EASY, HARD, CHEATER}
    private HARDNESS currentHardness = HARDNESS.HARD;

    BattleSea(Context context) {
        super();
        this.context = context;
        // The pool has to exist before the load calls below; API 21 and later use the builder with
        // game audio attributes, older versions the deprecated constructor with a five-stream
        // limit.
        if (Build.VERSION.SDK_INT >= 21)
            createNewSoundPool();
        else
            createOldSoundPool();
        fields = new Field[2];
        soundsIds[0] = sounds.load(context, R.raw.battle_event_cannon1,1);
        soundsIds[1] = sounds.load(context, R.raw.battle_event_cannon2, 1);
        soundsIds[2] = sounds.load(context, R.raw.bulk, 1);
        // A stored preference of 7 gives 0.7; with nothing stored, the default 5 gives 0.5.
        sound_volume = (PreferenceManager.getDefaultSharedPreferences(context).getInt("sfx volume key", 5)) / 10f;
    }

    @TargetApi(21)
    protected void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        sounds = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    protected void createOldSoundPool(){
        sounds = new SoundPool(5, AudioManager.STREAM_MUSIC,0);
    }

    /// Ship.OnShipKilledListener
    @Override
    public void onShipKilled(Ship.ShipType st) {
        // The same sample plays for every ship type; st is not consulted.
        sounds.play(soundsIds[2],BattleSea.sound_volume, BattleSea.sound_volume, 0, 0, 1f);
    }

    /**
     * Called with id, the index of the field that was fired on, and parallel arrays giving the row
     * and column of each shot. Each hit ship is redrawn into the field with set_Ship and a cannon
     * sample plays; in CLASSIC a hit keeps the turn. The decision is deferred 500 ms on a Handler
     * bound to the calling thread's looper, so next_turn runs after this method returns.
     */
    @Override
    public void onShot(final int id, int rows[], int cols[]) {
        boolean changeTurn = true;//pass the turn to the other player
        // Only the field just fired on is reset; nextShot sets these flags while choosing targets
        // on that field, so the marks from one round of target choice do not carry into the next.
        for (int i = 0; i < fields[id].ships.length; i++) {     //clear shooting flag
            fields[id].ships[i].isShootOnThisTurn = false;
        }
        for (int i = 0; i < rows.length; i++) {                 //for every single shot
            for (int j = 0; j < fields[id].ships.length; j++) { //for every ships
                // A shot hits at most one ship. The loop stops at the first ship that accepts the
                // cell, and CELL_UNCOVERED is written for cells no ship claimed.
                if (!fields[id].ships[j].change_state(cols[i], rows[i], 1)) {
                    fields[id].field[cols[i]][rows[i]] = Field.CELL_UNCOVERED;
                } else {        //Hit!
                    fields[id].set_Ship(fields[id].ships[j]);
                    sounds.play(soundsIds[1],BattleSea.sound_volume, BattleSea.sound_volume, 0, 0, 1f);
                    if (gameType == GameType.CLASSIC)   //in classic game a hit gives one more shot
                        changeTurn = false;
                    break;
                }
            }
        }
        // The anonymous Runnable needs a final copy of changeTurn.
        final boolean changeId = changeTurn;
        Handler mHandler = new Handler();
        // In a tournament the decision is always made with changeId false, so current_id never
        // switches and the same side fires every turn.
        if(isTournament)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    next_turn(id, false);
                }
            }, 500);
        else
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    next_turn(id, changeId);
                }
            }, 500);
    }

    /**
     * Called after each volley and once by newGame. A side is beaten only when every one of its
     * ships is KILLED: the flag starts from ship 0 and is ANDed with each further ship. ammo1 sums
     * getAmmo over field USR1's ships and ammo2 over field USR2's ships, before the CLASSIC
     * override and the cap below.
     */
    private void next_turn(final int id, boolean changeId) {
        boolean is_killed1 = false;
        boolean is_killed2 = false;
        is_killed1 = (fields[USR1].ships[0].shipState == Ship.ShipState.KILLED) ? true : false;
        is_killed2 = (fields[USR2].ships[0].shipState == Ship.ShipState.KILLED) ? true : false;
        int ammo1 = fields[USR1].ships[0].getAmmo();
        int ammo2 = fields[USR2].ships[0].getAmmo();
        for(int i = 1; i < fields[USR1].ships.length;i++) {
            is_killed1 = (is_killed1 && (fields[USR1].ships[i].shipState == Ship.ShipState.KILLED)) ? true : false;
            ammo1 += fields[USR1].ships[i].getAmmo();
        }
        for(int i = 1; i < fields[USR2].ships.length;i++) {
            is_killed2 = (is_killed2 && (fields[USR2].ships[i].shipState == Ship.ShipState.KILLED)) ? true : false;
            ammo2 += fields[USR2].ships[i].getAmmo();
        }
        // CLASSIC always fires one shot per turn. Other types fire as many shots as the shooter's
        // ships report through getAmmo, but never more than the cells not yet shot on the field
        // fired on: ammo1 fires on field USR2, ammo2 on field USR1.
        switch(gameType) {
            case CLASSIC:
                ammo1 = 1;
                ammo2 = 1;
                break;
        }
        // Counts cells still holding zero or more, which the code treats as not yet shot; for
        // example ammo1 of 4 with only 3 such cells on field USR2 is cut to 3.
        int free1 = 0;
        int free2 = 0;
        for(int i = 0; i < fieldSize; i++) {
            for(int j = 0; j < fieldSize; j++) {
                if(fields[USR2].field[i][j] >= 0) free1++;
                if(fields[USR1].field[i][j] >= 0) free2++;
            }
        }
        ammo1 = Math.min(ammo1, free1);
        ammo2 = Math.min(ammo2, free2);
        Log.d("usr1", "is killed="+is_killed1);
        Log.d("usr2", "is killed="+is_killed2);
        if(is_killed1 || is_killed2){
            // Captain 1 wins when field USR2 is fully sunk and captain 2 when field USR1 is; if
            // both are sunk at once, the is_killed1 test decides and captain 2 is reported.
            int winner = (is_killed1) ? 2 : 1; //number of the winning captain
            if(isTournament) {    //tournament game
                // Progress is incremented for every finished tournament game; winner is not
                // consulted here.
                StatSaver.IncrementTourProgress(context);
                ResultDialog.newInstance(context.getResources().getString(R.string.lvl_congratulate), ResultDialog.ONE_BTN_OK_RESTART).show(((AppCompatActivity)context).getSupportFragmentManager(), "dlg");
            }
            else {    // normal game
                // Statistics are kept only against the computer: in PVC the human fires on field
                // USR2, so winner 1 is saved as a win at the current hardness and game type.
                if(gameMode == GameMode.PVC) {
                    if(winner == 1)
                        StatSaver.saveWin(context,currentHardness, gameType);
                    else
                        StatSaver.saveLoose(context,currentHardness, gameType);
                }
                ResultDialog.newInstance(String.format(context.getResources().getString(R.string.captain_win), winner)).show(((AppCompatActivity)context).getSupportFragmentManager(), "dlg");
                // Show Ad if available
                try {
                    // The ad is shown only when the context is a MainActivity whose interstitial
                    // has finished loading; any other context lands in the ClassCastException
                    // handler and only the dialog appears.
                    MainActivity ma = (MainActivity) context;
                    if(ma.mInterstitialAd.isLoaded())
                        ma.mInterstitialAd.show();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

            }
        } else {
            if(isTournament)    //tournament game
            {
                // Example: a limit of 2 lets the calls with 1 and 0 pass, the initial call from
                // newGame included, and the third call without a winner drops it to -1 and ends
                // the game.
                tournamentTurns--;
                if(tournamentTurns < 0) {
                    ResultDialog.newInstance(context.getResources().getString(R.string.lvl_try_again), ResultDialog.TWO_BTNS_TOMENU_RESTART).show(((AppCompatActivity)context).getSupportFragmentManager(), "dlg");
                    return;
                }
            }
            // With changeId false, as after a CLASSIC hit or in a tournament, the same field stays
            // under fire.
            current_id = (changeId) ? ((id == USR1) ? USR2 : USR1) : current_id;
            // Human turns pass null coordinate arrays so the view collects the shots itself;
            // computer turns fill col and row through nextShot first and pass them for animation.
            // In every mode the listener fired on field USR1 gets ammo2 and the one on field USR2
            // gets ammo1.
            switch (gameMode){
                case PVP:
                    if(current_id == USR1) {
                        onTurnListener1.onTurn(ammo2, fields[USR1].field, null, null);//PLAYER1 shootes
                    } else { //PLAYER2
                        onTurnListener2.onTurn(ammo1, fields[USR2].field, null, null);//PLAYER2 shootes
                    }
                    break;
                case PVC:
                    if(current_id == USR2) {
                        onTurnListener2.onTurn(ammo1, fields[USR2].field, null, null); //You shootes
                    }else { //COMP
                        // nextShot returns the ammunition still to place and writes slot ammo -
                        // tammo, so the arrays fill from index 0 upward; the loop repeats until
                        // all ammo2 shots are placed, and ammo2 of 0 passes empty arrays.
                        int[] col = new int[ammo2];
                        int[] row = new int[ammo2];
                        int tammo = ammo2;
                        while (tammo > 0) {
                            tammo = nextShot(current_id, col, row, tammo, ammo2);
                        }
                        onTurnListener1.onTurn(col.length, fields[USR1].field, col, row); //COMP shootes
                    }
                    break;
                case CVC:
                    if(current_id == USR2) {
                        int[] col = new int[ammo1];
                        int[] row = new int[ammo1];
                        int tammo = ammo1;
                        while (tammo > 0) {
                            tammo = nextShot(current_id, col, row, tammo, ammo1);
                        }
                        onTurnListener2.onTurn(col.length, fields[USR2].field, col, row);
                    } else {
                        int[] col = new int[ammo2];
                        int[] row = new int[ammo2];
                        int tammo = ammo2;
                        while (tammo > 0) {
                            tammo = nextShot(current_id, col, row, tammo, ammo2);
                        }
                        onTurnListener1.onTurn(col.length, fields[USR1].field, col, row);
                    }
                    break;
            }
        }
    }
    /*produce target for next shot
      id - shooter 0 or 1;
      cols, rows - arrays of next shotted fields
      tammo - ammo for current shooter
      ammo - ammo in start this shot
      return value - ammo of shooter left after this call
    * */
    private int nextShot(int id, int[]cols, int[]rows, int tammo, int ammo) {
        // Picks the first HURT ship on field id not yet flagged this turn. Outside EASY that ship
        // is flagged and fired around; when none is found, or on EASY, one random cell is fired
        // instead. A call can return tammo unchanged when every candidate cell around the ship was
        // already shot; the flag then steers the next call to another ship or to a random cell.
        int t = -1;
        for(int i = 0; i < fields[id].ships.length; i++) {
            if((fields[id].ships[i].shipState == Ship.ShipState.HURT) && !fields[id].ships[i].isShootOnThisTurn) {
                t = i;
                break;
            }
        }
        // CHEATER also takes the line branch below when more than one deck is hurt; only its
        // single-deck case differs.
        if((t != -1) && (currentHardness != HARDNESS.EASY)) {
            fields[id].ships[t].isShootOnThisTurn = true;
            if(fields[id].ships[t].decksHurted > 1) {   //several decks hurt: shoot along the ship line
                boolean is_killed_carrier = false;
                boolean[] is_killed_submarine = new boolean[] {false, false};
                int submarine_inx = 0;
                for(int i = 0; i < Field.SHIPS_COUNT; i++) {
                    if(fields[id].ships[i].shipType == Ship.ShipType.CARRIER && fields[id].ships[i].shipState == Ship.ShipState.KILLED) {
                        is_killed_carrier = true;
                    }
                    if(fields[id].ships[i].shipType == Ship.ShipType.SUBMARINE && fields[id].ships[i].shipState == Ship.ShipState.KILLED) {
                        is_killed_submarine[submarine_inx] = true;
                        submarine_inx++;
                    }
                }
                if(is_killed_carrier && (!is_killed_submarine[0] || !is_killed_submarine[1])) {

                }
                // toShot ends as a hurt deck at the edge of the hurt run: first a hurt deck
                // preceded by an intact one, otherwise a hurt deck followed by an intact one,
                // later matches overwriting earlier ones. Example: decks HURT, HURT, NORMAL match
                // nothing in the first pass and give toShot 1 in the second.
                int toShot = -1;
                for(int j = 0; j < fields[id].ships[t].shipType.value-1; j++) {
                    if((fields[id].ships[t].decksState[j] == Ship.ShipState.NORMAL) && (fields[id].ships[t].decksState[j+1] == Ship.ShipState.HURT))
                        toShot = j+1;
                }
                if(toShot == -1){
                    for(int j = 0; j < fields[id].ships[t].shipType.value-1; j++) {
                        if((fields[id].ships[t].decksState[j] == Ship.ShipState.HURT) && (fields[id].ships[t].decksState[j+1] == Ship.ShipState.NORMAL))
                            toShot = j;
                    }
                }
                int ti = fields[id].ships[t].cols[toShot];
                int tj = fields[id].ships[t].rows[toShot];
                Log.d("tag", ">1 deck, toShot="+toShot+" ti="+ti+" tj="+tj);
                // The two cells beside that deck along the ship's axis are tried: a vertical ship
                // changes the second field index, a horizontal one the first. Example: horizontal
                // decks at first indices 3, 4, 5 with toShot 1 try 3 and 5 at the same second
                // index; out-of-range and already-shot cells are passed over.
                int ang = (fields[id].ships[t].isVertical) ? 1 : 0;
                int not_ang = (ang == 1) ? 0 : 1;
                for(int j = -1; j < 2; j+=2) {
                    int ii = ti + not_ang * j;
                    int jj = tj + ang * j;
                    if((ii >= 0) && (ii <= (fieldSize-1)) && (jj >= 0) && (jj <= (fieldSize-1)))//cell is not out of range
                    {
                        if((fields[id].field[ii][jj] >= 0) && tammo > 0) {//is NOT shot yet
                            fields[id].field[ii][jj] = Field.CELL_SHOOT_C;    //make TARGET for normal field and ships field
                            cols[ammo - tammo] = ii;//save coordinates for animate shots
                            rows[ammo - tammo] = jj;
                            tammo--;
                            if(tammo <= 0)
                                return tammo;
                        } else if(tammo <= 0)
                            return tammo;
                    }
                }
            } else if(currentHardness != HARDNESS.CHEATER) {    //shot's cross around the hurt deck
                // With one deck hurt the axis is unknown, so a cross is tried: i 0 moves the first
                // index by -1, 0 and 1, i 1 the second, which also revisits the deck itself; cells
                // already shot fail the test and cost no ammunition.
                int toShot = -1;
                for(int j = 0; j < fields[id].ships[t].shipType.value; j++) {
                    if(fields[id].ships[t].decksState[j] == Ship.ShipState.HURT)
                        toShot = j;
                }
                int ti = fields[id].ships[t].cols[toShot];
                int tj = fields[id].ships[t].rows[toShot];
                Log.d("tag", "one deck, toShot="+toShot+" ti="+ti+" tj="+tj);
                for(int i = 0; i < 2; i++) {    //Horisontal and Vertical change
                    int k = (i > 0) ? 0 : 1;    //another direction of ships
                    for(int j = -1; j < 2; j++) {
                        int ii = ti + j*k;
                        int jj = tj + j*i;
                        if((ii >= 0) && (ii <= (fieldSize-1)) && (jj >= 0) && (jj <= (fieldSize-1))) {//cell is not out of range
                            if((fields[id].field[ii][jj] >= 0) && tammo > 0) {//is NOT shot yet
                                fields[id].field[ii][jj] = Field.CELL_SHOOT_C;    //make TARGET for normal field and ships field
                                cols[ammo - tammo] = ii;//save coordinates for animate shots
                                rows[ammo - tammo] = jj;
                                tammo--;
                                if(tammo <= 0)
                                    return tammo;
                            } else if(tammo <= 0)
                                return tammo;
                        }
                    }
                }
            } else
                for(int i = 0; i < fields[id].ships[t].shipType.value; i++) {    //cheater: shoot the not hurt decks of the ship
                    // Coordinates come straight from the ship, so no range or already-shot test is
                    // made here; intact decks are hit in order until ammunition runs out.
                    if(fields[id].ships[t].decksState[i] != Ship.ShipState.HURT) {
                        int ii = fields[id].ships[t].cols[i];
                        int jj = fields[id].ships[t].rows[i];
                        fields[id].field[ii][jj] = Field.CELL_SHOOT_C;    //make TARGET for normal field and ships field
                        cols[ammo - tammo] = ii;//save coordinates for animate shots
                        rows[ammo - tammo] = jj;
                        tammo--;
                        if(tammo <= 0)
                            return tammo;
                    }
                }
        } else {//shots of random cells
            int ti, tj;
            do{
                // CHEATER cheats on about one draw in five (Math.random() at or below 0.2): it
                // aims at the first deck of the first NORMAL ship not flagged this turn, and keeps
                // the random cell when no such ship exists.
                if(currentHardness == HARDNESS.CHEATER && !(Math.random() > 0.2f)) {
                    int i1 = -1, i2 = -1;
                    for(int i = 0; i < Field.SHIPS_COUNT; i++) {
                        if(fields[id].ships[i].shipState == Ship.ShipState.NORMAL && !fields[id].ships[i].isShootOnThisTurn) {
                            i1 = fields[id].ships[i].cols[0];
                            i2 = fields[id].ships[i].rows[0];
                            break;
                        }
                    }
                    // Math.round of a value in [0, fieldSize-1) yields every index from 0 to
                    // fieldSize-1, the two end indices about half as often; for fieldSize 10 each
                    // end has about a 1 in 18 chance.
                    ti = (int) Math.round(Math.random() * (fieldSize-1));
                    tj = (int) Math.round(Math.random() * (fieldSize-1));
                    if(i1 >= 0) {    //cheat: aim at the first deck of an untouched ship instead
                        ti = i1;
                        tj = i2;
                    }
                } else {
                    ti = (int) Math.round(Math.random() * (fieldSize-1));
                    tj = (int) Math.round(Math.random() * (fieldSize-1));
                }
            }while(fields[id].field[ti][tj] < 0);       //while shooted early or bugged shoot
            // This branch places exactly one shot per call.
            fields[id].field[ti][tj] = Field.CELL_SHOOT_C;    //make TARGET for normal field and ships field
            cols[ammo - tammo] = ti;//save coordinates for animate shots
            rows[ammo - tammo] = tj;
            tammo--;
        }
        return tammo;
    }

    //starting game
    public void newGame(Ship[] ships1, Ship[] ships2, GameMode gameMode, GameType gameType, int first_user_id, FieldView fv1, FieldView fv2, HARDNESS currentHardness) {
        // Must run before any shot: it sets the listeners, mode, type and first field to fire on,
        // builds both fields at the size the type needs and places ships. It ends by calling
        // next_turn without changing current_id, so first_user_id names the field fired on first.
        this.currentHardness = currentHardness;
        try {
            onTurnListener1 = fv1;
            onTurnListener2 = fv2;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implement OnTurnListener");
        }
        current_id = first_user_id;
        this.gameType = gameType;
        this.gameMode = gameMode;

        switch(gameType) {
            case STRATEGY:
            case HONEST:
                fieldSize = FIELD_SIZE_HONEST;
                break;
            case CLASSIC:
                fieldSize = FIELD_SIZE_CLASSIC;
                break;
        }

        fields[USR1] = new Field(fieldSize);
        fields[USR2] = new Field(fieldSize);

        fields[USR1].clear_field();
        fields[USR2].clear_field();

        // A null array means that side's ships are placed at random.
        if(ships1!=null)
            fields[USR1].addShips(ships1);
        else
            fields[USR1].set_ships_random();
        if(ships2!=null)
            fields[USR2].addShips(ships2);
        else
            fields[USR2].set_ships_random();
        // set lestener to ships
        for(int i = 0; i < fields.length; i++) {
            for(int j = 0; j < fields[i].ships.length; j++) {
                fields[i].ships[j].setShipKilledListener(this);
            }
        }

        // The third argument is true for USR1 in PVC and CVC and for USR2 only in CVC; the default
        // case repeats PVP.
        switch(gameMode) {
            case PVP:
                fv1.setGame(this, USR1, false);
                fv2.setGame(this, USR2, false);
                break;
            case PVC:
                fv1.setGame(this, USR1, true);
                fv2.setGame(this, USR2, false);
                break;
            case CVC:
                fv1.setGame(this, USR1, true);
                fv2.setGame(this, USR2, true);
                break;
            default://PVP
                fv1.setGame(this, USR1, false);
                fv2.setGame(this, USR2, false);
                break;
        }
        next_turn(current_id, false);
    }
    /**free mem
     */
    public void release() {
        // Frees the static pool; only a new BattleSea creates another.
        sounds.release();
    }
    public enum GameType { CLASSIC, HONEST, STRATEGY }
    enum GameMode {
        PVP, PVC, CVC;
        public static GameMode getMode(boolean isUsr1, boolean isUsr2) {
            // Both flags set gives PVP, neither gives CVC, and exactly one gives PVC.
            return(isUsr1 && isUsr2) ? PVP : (!isUsr1 && !isUsr2) ? CVC : PVC;
        }
    }
}
