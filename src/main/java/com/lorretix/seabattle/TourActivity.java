/*
 * Starts a tournament level or explains why none starts. The stored tour progress and the
 * win-count flag written by StatSaver decide the branch. While a win-count task is active, only a
 * dialog naming the required wins and AI level is shown. Past level 21 a congratulation dialog
 * appears. Otherwise a level string is parsed into a turn limit, ammo and enemy ship types, and a
 * game begins on a BattleSea that onDestroy releases.
 */
package com.lorretix.seabattle;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lorretix.seabattle.BattleSea.GameType;
import com.lorretix.seabattle.BattleSea.HARDNESS;
import com.lorretix.seabattle.Ship.ShipType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class TourActivity extends MActivity {

	BattleSea battleSea;

	Ship ships1[]=new Ship[Field.SHIPS_COUNT];
	Ship ships2[]=new Ship[Field.SHIPS_COUNT];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour);


			//banner
			final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest adRequest;

			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);



		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		//Если на уровне нужно набрать победы
		if (pref.getBoolean(StatSaver.LVL_KEY_IS_WINCOUNT_ON, false)){
			int lvlWinsCountCurr = pref.getInt(StatSaver.LVL_KEY_WINCOUNT_i, 0);
			HARDNESS requiredHardness= StatSaver.outside_task_levels_hardness[lvlWinsCountCurr];
			int i;
			// Maps the required hardness to its position in the ai_items array: EASY to 0, HARD to
			// 1, and CHEATER or any other value to 2.
			switch (requiredHardness){
			case EASY:
				i=0;
				break;
			case HARD:
				i=1;
				break;
			default:
			case CHEATER:
				i=2;
				break;
			}
			// The message's placeholders receive the number of wins required and the localized AI
			// level name.
			String msg=String.format(
					getResources().getString(R.string.lvl_win_count_times_msg)
					,StatSaver.outside_task_levels_wins_nesesery[lvlWinsCountCurr]
					,getResources().getStringArray(R.array.ai_items)[i]);
			ResultDialog rd=ResultDialog.newInstance(msg, ResultDialog.ONE_BTN_OK_CLOSE);
			rd.show(getSupportFragmentManager(), "dlg");

		}
		else{
			FieldView fieldView = (FieldView) findViewById(R.id.v_tour);
			FieldView fieldViewFake = (FieldView) findViewById(R.id.v_tour_gone);
			//Если все уровни пройдены - упоминаем с поздравлением
			int currentLevel = StatSaver.getTourProgress(this);
			// Only progress of 21 or less reaches the levels array lookup.
			if (currentLevel > 21) {
				ResultDialog rd = ResultDialog.newInstance
						(getResources().getString(R.string.lvl_all_lvls_passed), ResultDialog.ONE_BTN_OK_CLOSE, false);
				rd.show(getSupportFragmentManager(), "dlg");
			} else {
				battleSea = new BattleSea(this);
				HARDNESS pref_hardness = HARDNESS.HARD;
				GameType gt = GameType.HONEST;
				BattleSea.GameMode gameMode = BattleSea.GameMode.PVC;

				// формат уровня: ходы, патроны, затем типы кораблей противника
				String levelSettings[] = getResources().getStringArray(R.array.levels)[currentLevel].split(",");
				int acc = 0;
				int turnLimit=0;
				int ammo=0;
				// A level string with a single entry starts no game and shows no dialog.
				if (levelSettings.length > 1) {
					turnLimit = Integer.parseInt(levelSettings[acc++]);
					ammo = Integer.parseInt(levelSettings[acc++]);
					ShipType[] ships = new ShipType[levelSettings.length - 2];
					for (int i = 0; i < ships.length; i++) {
						ships[i] = ShipType.getFromInt(Integer.parseInt(levelSettings[acc++]));
					}
					// Enemy ships are placed randomly on a field of the honest size; the player
					// gets one vertical boat at 4,4 carrying the level's ammo.
					Ship[] ships2=Field.getSettedShipsRandom(BattleSea.FIELD_SIZE_HONEST,ships);
					Ship[] ships1 = {new Ship(ShipType.BOAT, 4, 4, true)};
					ships1[0].ammo=ammo;

					battleSea.setTournament(true,turnLimit);
					battleSea.newGame(
							ships1,
							ships2,
							gameMode,
							gt,
							BattleSea.USR2,
							fieldViewFake,
							fieldView,pref_hardness);

					String info=getResources().getString(R.string.level)+" "+(currentLevel+1)+"\n\n";
					String about_turn=getResources().getQuantityString(R.plurals.turns,turnLimit,turnLimit);
					int c_crrier=0;
					int c_subs=0;
					int c_corvette=0;
					int c_boat=0;
					// Counts each enemy type for the summary; types outside the four cases are
					// ignored.
					for(int i=0;i<ships.length;i++){
						switch (ships[i]){
							case BOAT:
								c_boat++;
								break;
							case CORVET:
								c_corvette++;
								break;
							case SUBMARINE:
								c_subs++;
								break;
							case CARRIER:
								c_crrier++;
								break;
							default:
								break;
						}
					}
					String about_ships=""+c_crrier+" "
							+getResources().getQuantityString(R.plurals.ship_carrier,c_crrier)+", "
							+c_subs+" "+getResources().getQuantityString(R.plurals.ship_submarine,c_subs)+", "
							+c_corvette+" "+getResources().getQuantityString(R.plurals.ship_corvette,c_corvette)+", "
							+c_boat+" "+getResources().getQuantityString(R.plurals.ship_boat,c_boat)+".";

						// Removes zero-count entries. For example, "1 carrier, 0 subs, 2
						// corvettes, 0 boats." loses "0 subs, " in this pass, and the next pass
						// turns ", 0 boats." into ".", leaving "1 carrier, 2 corvettes.".
						about_ships=about_ships.replaceAll("\\b0 \\w+[, ]+","");
					about_ships=about_ships.replaceAll("[, ]*\\b0 \\w+[. ]+",".");

					info+=getResources().getString(R.string.lvl_message,about_turn,about_ships);
					ResultDialog rd=ResultDialog.newInstance(info,ResultDialog.ONE_BTN_OK_CLOSE);
					rd.show(getSupportFragmentManager(), "dlg");
				}
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		// After the base class handles the connection, the music switches to this screen's track.
		muzService.changeTrack(R.raw.mayhem);
	}

	@Override
	protected void onDestroy() {
		// battleSea is created only when a level starts, so it can be null here.
		if (battleSea!=null){
			battleSea.release();
		}
		super.onDestroy();
	}
}
