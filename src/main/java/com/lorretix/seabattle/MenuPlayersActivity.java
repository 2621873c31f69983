/*
 * Main menu screen. It starts the music service and decides whether each of two players is a human
 * or the AI. It saves that choice to preferences and then opens the game-type menu. A tour button
 * opens TourActivity only after StatSaver reports enough wins. A rank badge and title come from
 * tour progress and are refreshed on each resume. Decorative ships drift across the screen in a
 * self-renewing animation chain. Pressing back stops the music service.
 */
package com.lorretix.seabattle;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuPlayersActivity extends MActivity {

    /**
     * The seven ship view ids. Their order sets the indexes of the ships array built in onCreate.
     */
    int[] shipsID;
    int boat_h, boat_w;
    Animation.AnimationListener animationListener;
    View[] ships;
    /**
     * The index also works as a width factor at onAnimationEnd: 0 gives boat_w, 1 (carrier) gives
     * 2 × boat_w.
     */
    int[] shipDrawID = {R.drawable.boat, R.drawable.carrier};

    public MenuPlayersActivity (){
        shipsID = new int[]{ R.id.v_ship0,  R.id.v_ship1, R.id.v_ship2, R.id.v_ship3, R.id.v_ship4, R.id.v_ship5, R.id.v_ship6};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service is started, not only bound, so it is not destroyed when every screen unbinds
        // during a screen change. onBackPressed stops it.
        startService(new Intent (this, MusicService.class));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_players);

        ((TextView)findViewById(R.id.tv_rank)).setTypeface(ResultDialog.getAppFont(this));

        findViewById(R.id.ib_tour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = StatSaver.getAllWins(MenuPlayersActivity.this);
                // Tour mode unlocks after WINS_TO_TOURNAMENT wins in total. The dialog message is
                // formatted with that same threshold.
                if (progress >= StatSaver.WINS_TO_TOURNAMENT) {
                    startActivity(new Intent (MenuPlayersActivity.this, TourActivity.class));
                } else {
                    ResultDialog dial = ResultDialog.newInstance(String.format(getResources().getString(R.string.lvl_to_start_tour_msg), StatSaver.WINS_TO_TOURNAMENT), ResultDialog.ONE_BTN_OK_CLOSE);
                    dial.show(getSupportFragmentManager(), "fff");
                }
            }
        });

        ((TextView) findViewById(R.id.tv_app_title)).setTypeface(ResultDialog.getAppFont(this));

        // getDimension returns pixels as a float, and the cast truncates the fraction.
        boat_h = (int) getResources().getDimension(R.dimen.boat_height);
        boat_w = (int) getResources().getDimension(R.dimen.boat_width);
        ships = new View[shipsID.length];
        for (int i=0; i<ships.length; i++) {
            ships[i] = findViewById(shipsID[i]);
            // Every ship starts hidden. Ships appear only when the animation chain picks them.
            ships[i].setVisibility(View.INVISIBLE);
        }

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each animation end starts exactly one new animation with this same listener, so
                // one chain keeps itself going. r can pick the ship that just finished.
                int r = (int)(Math.random() * shipsID.length);
                int r_type = (int)(Math.random() * shipDrawID.length);
                ships[r].setBackgroundResource(shipDrawID[r_type]);
                ships[r].getLayoutParams().width = boat_w + (boat_w * r_type);
                ships[r].setVisibility(View.VISIBLE);
                ships[r].clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(MenuPlayersActivity.this, R.anim.anim_star);
                // The duration is 16000 ± 2500 ms. For example, random 0.1 gives (0.4 × 5000) +
                // 16000 = 18000 ms, so each pass lasts about 13.5 to 18.5 s.
                anim.setDuration((int)((0.5 - Math.random())*5000)+ 16000);
                anim.setAnimationListener(this);
                ships[r].startAnimation(anim);
                Log.d("end of anim", "r="+r);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        findViewById(R.id.ib_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means a human player; the checkbox label shows chb_user when checked and
                // chb_ai when not.
                boolean isP1 = ((CheckBox) findViewById(R.id.chB_1)).isChecked();
                boolean isP2 = ((CheckBox) findViewById(R.id.chB_2)).isChecked();
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                // Stored under "user1 type" and "user2 type" in the private "pref" file. apply()
                // updates the in-memory values at once, so the next screen sees them even before
                // the write reaches disk.
                pref.edit().putBoolean("user1 type", isP1).putBoolean("user2 type", isP2).apply();

                startActivity(new Intent(MenuPlayersActivity.this, MenuChooseType.class));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        // One Animation instance drives both checkboxes and the rank badge, so they pulse in step.
        final Animation chbAnim = AnimationUtils.loadAnimation(this, R.anim.shimary);
        CheckBox chb1 = (CheckBox) findViewById(R.id.chB_1);
        chb1.startAnimation(chbAnim);
        CheckBox chb2 = (CheckBox) findViewById(R.id.chB_2);
        chb2.startAnimation(chbAnim);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change updates the label, so the layout must set a starting text that
                // matches the starting checked state.
                if (isChecked) {
                    buttonView.setText(R.string.chb_user);
                } else {
                    buttonView.setText(R.string.chb_ai);
                }
            }
        };
        chb1.setOnCheckedChangeListener(listener);
        chb2.setOnCheckedChangeListener(listener);

        ImageView iv_rank = (ImageView) findViewById(R.id.iv_rank);
        iv_rank.startAnimation(chbAnim);
        // Integer division: tour progress 5 gives rank 2 and the drawable name "rank_2".
        // getIdentifier returns 0 when no such drawable exists.
        int rank = StatSaver.getTourProgress(this)/2;
        iv_rank.setImageResource(getResources().getIdentifier("rank_"+rank,
                "drawable", getPackageName()));

        iv_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuPlayersActivity.this, ResultsActivity.class));
            }
        });

        findViewById(R.id.ib_prefs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music is paused before the preferences screen, which plays its own volume
                // previews.
                muzService.pauseMusic();
                startActivity(new Intent(MenuPlayersActivity.this, PrefActivity.class));
            }
        });

        //AdMob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        muzService.changeTrack(R.raw.mp3_ocean);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chain is restarted from ships[0] on every resume, because onCreate only builds the
        // listener and starts nothing.
        Animation animation = AnimationUtils.loadAnimation(MenuPlayersActivity.this, R.anim.anim_star);
        animation.setAnimationListener(animationListener);
        ships[0].startAnimation(animation);
        ships[0].setVisibility(View.VISIBLE);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        findViewById(R.id.iv_radar).startAnimation(animation2);
        // Fades the title from full to 5% opacity over 2 s and back again, over and over, a 4 s
        // pulse.
        Animation animation3 = new AlphaAnimation(1, 0.05f);
        animation3.setDuration(2000);
        animation3.setRepeatCount(Animation.INFINITE);
        animation3.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.tv_app_title).startAnimation(animation3);
        // Recomputed here because tour progress can change while other screens are open. The ranks
        // array needs an entry for every possible rank value.
        int rank = StatSaver.getTourProgress(this)/2;
        ((ImageView) findViewById(R.id.iv_rank)).setImageResource(getResources().getIdentifier("rank_"+rank,
                "drawable", getPackageName()));
        ((TextView) findViewById(R.id.tv_rank)).setText(getResources().getStringArray(R.array.ranks)[rank]);
    }

    @Override
    public void onBackPressed() {
        // A service that is both started and bound ends only after it is stopped and its last
        // client unbinds, so this lets it end once the screen goes.
        stopService(new Intent(this, MusicService.class));
        super.onBackPressed();
    }
}
