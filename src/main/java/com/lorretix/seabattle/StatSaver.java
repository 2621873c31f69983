package com.lorretix.seabattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorretix.seabattle.BattleSea.GameType;
import com.lorretix.seabattle.BattleSea.HARDNESS;

/**
 * Statistics live in the default SharedPreferences. Per-opponent counters use the base key
 * followed by the string forms of the hardness and game type; the plain base key holds the total.
 */
public class StatSaver {
	public final static String STAT_KEY_GAMES_COUNT_WIN = "games count win";
	public final static String STAT_KEY_GAMES_COUNT_LOOSE = "games count loose";
	public final static String STAT_KEY_TOUR_PROGRESS ="vd vdvfd dvfd ";
	public final static int WINS_TO_TOURNAMENT =1;

//turnir
	public final static String LVL_KEY_WINCOUNT = "lvl wins conuntdsfsf fdsf";//кол-во побед пользователя, набранных на текущем уровне турнира
	/**
	 * These three arrays are parallel and must stay the same length. Entry i means that on
	 * reaching tour level outside_task_levels[i], the player needs
	 * outside_task_levels_wins_nesesery[i] wins against outside_task_levels_hardness[i]. Example:
	 * level 10 needs 5 EASY wins.
	 */
	final static int outside_task_levels[] ={5,10,15,20};//уровень, после которого наступает необходимость сделать x побед
	public final static HARDNESS outside_task_levels_hardness[] ={HARDNESS.EASY,HARDNESS.EASY,HARDNESS.HARD,HARDNESS.CHEATER};//с каким уровнем игры нужно одержать победы
	public final static int outside_task_levels_wins_nesesery[] ={3,5,3,3};//в скольких боях нужно одержать победу с выбранным уровнем из outside_task_levels_hardness[]
	public final static String LVL_KEY_WINCOUNT_i ="lvl wins current index";//текущий установленный номер уровня, по выполнению которого требуются победы
	public final static String LVL_KEY_IS_WINCOUNT_ON="is win count on";//true - включам режим подсчета побед для уровня искусственного интеллекта из outside_task_levels_hardness[], числа побед в LVL_KEY_WINCOUNT

    public static void saveWin(Context context, HARDNESS opponentAIHardness, GameType gameType) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);	

		int winCountCurrent=pref.getInt(STAT_KEY_GAMES_COUNT_WIN	+opponentAIHardness+gameType, 0);
		winCountCurrent++;
		int winCountAll=pref.getInt(STAT_KEY_GAMES_COUNT_WIN, 0);
		winCountAll++;
		
		//save
		pref.edit()
					.putInt(STAT_KEY_GAMES_COUNT_WIN+opponentAIHardness+gameType, winCountCurrent)
					.putInt(STAT_KEY_GAMES_COUNT_WIN, winCountAll).commit();

		//выигрыши в турнире
		if (pref.getBoolean(LVL_KEY_IS_WINCOUNT_ON, false)){
			int lvlWinsCountCurr = pref.getInt(LVL_KEY_WINCOUNT_i, 0);
			// LVL_KEY_WINCOUNT_i is written only by IncrementTourProgress, so it stays within
			// 0..3.
			HARDNESS requiredHardness= outside_task_levels_hardness[lvlWinsCountCurr];
			
			// Wins at any other hardness neither count nor reset the streak.
			if  (opponentAIHardness==requiredHardness) {//если сложность игры соответствует нужной
				int winsCount = pref.getInt(LVL_KEY_WINCOUNT, 0);//получаем кол-во сделанных побед этим уровнем
				winsCount++;//+1
				// The count is saved only below the target. Reaching the target advances the tour,
				// and IncrementTourProgress then resets or turns off the counting.
				if ( winsCount == outside_task_levels_wins_nesesery[lvlWinsCountCurr]){
					IncrementTourProgress(context);
				}
				else{
					pref.edit().putInt(LVL_KEY_WINCOUNT, winsCount).commit();//сохраняем обновленное кол-во побед
				}
			}
		}
	}
	public static int getAllWins(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt
				(StatSaver.STAT_KEY_GAMES_COUNT_WIN, 0); 			
	}
	
	public static int getWins(Context context,HARDNESS ai_hardness, GameType gameType) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);	
			return pref.getInt(StatSaver.STAT_KEY_GAMES_COUNT_WIN +ai_hardness+gameType, 0); 						
	}


	public static int getLooses(Context context,HARDNESS ai_hardness, GameType gameType) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);			
		return pref.getInt(STAT_KEY_GAMES_COUNT_LOOSE +ai_hardness+gameType, 0); 											
	}
	
	public static int getAllLooses(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(STAT_KEY_GAMES_COUNT_LOOSE, 0); 													
	}


	public static void saveLoose(Context context,HARDNESS opponentAIHardness, GameType gameType) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);	
	
		int loosesCountCurrent=pref.getInt(STAT_KEY_GAMES_COUNT_LOOSE	+opponentAIHardness+gameType, 0);
		loosesCountCurrent++;
		int loosesCountAll=pref.getInt(STAT_KEY_GAMES_COUNT_LOOSE, 0);
		loosesCountAll++;
		
		//save
		SharedPreferences.Editor editor=pref.edit();		
		if (pref.getBoolean(LVL_KEY_IS_WINCOUNT_ON, false)){			
			// A loss while counting resets the streak, so the required wins must come without a
			// loss in between.
			editor.putInt(LVL_KEY_WINCOUNT, 0);//при неудаче количество выигранных боев с данным рейтингом обнуляем
		}
		editor.putInt(STAT_KEY_GAMES_COUNT_LOOSE+opponentAIHardness+gameType, loosesCountCurrent)
		//обновляем кол-во проигранных боев с врагом данного типа
		.putInt(STAT_KEY_GAMES_COUNT_LOOSE, loosesCountAll).commit();
		//обновляем кол-во проигранных боев
	}


	
	/**
	 * Raises the tour level and, in one commit, starts or stops win counting. Example: 4→5 finds
	 * index 0, so 3 EASY wins are needed; 5→6 is not in the list, so counting turns off.
	 */
	public static void IncrementTourProgress(Context context ) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);			
		int lvl = pref.getInt(StatSaver.STAT_KEY_TOUR_PROGRESS, 0);
		lvl++;
		SharedPreferences.Editor editor=pref.edit();		
		editor.putInt(STAT_KEY_TOUR_PROGRESS, lvl);
		
		int i=isInArray(lvl, outside_task_levels);//там ли есть уровень, по выполнению которого нужны выигранные бои?
		if (i>=0){//если так, то выставляем параметры для начала отсчета выигрышей
			editor.putBoolean(LVL_KEY_IS_WINCOUNT_ON, true);
			editor.putInt(LVL_KEY_WINCOUNT_i, i);
			editor.putInt(LVL_KEY_WINCOUNT, 0);
		}
		else{
			editor.putBoolean(LVL_KEY_IS_WINCOUNT_ON, false);
		}
		editor.commit();
	}
	/**
	 * Returns the first index holding n, or -1 when there is none.
	 */
	private static int isInArray(int n, int[] array){
		for (int i = 0; i < array.length; i++) {
			if (n==array[i]){
				return i;
			}
		}
		return -1;
	}
	
	public static int getTourProgress(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt
					(StatSaver.STAT_KEY_TOUR_PROGRESS, 0); 	
	}


}
