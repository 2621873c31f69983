/*
 * Lets the player pick one of two game types, HONEST or CLASSIC, and then opens MainActivity with
 * that choice. Each type has a demo fragment in its own container. A button press marks the choice
 * by framing its container, clearing the other one and replaying that demo's animation. The chosen
 * type is kept in isClassic until the continue button sends it as the "game type" extra, written
 * as the enum's ordinal. The ocean track is requested once the music service connects.
 */
package com.lorretix.seabattle;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuChooseType extends MActivity {
    /**
     * Starts false, so pressing continue without choosing a type sends HONEST.
     */
    boolean isClassic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_choose_type);

        // Fragments are added only on first creation. On recreation the fragment manager restores
        // them itself, so adding them again would stack a second demo into each container.
        if (savedInstanceState==null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_out, R.anim.slide_in);
            ft.add(R.id.containerHonest, ClassicDemoFragment.newInstance(true))
                    .add(R.id.containerClassic, ClassicDemoFragment.newInstance(false))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        //AdMob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // MenuPlayersActivity asks for the same track. The second request hits changeTrack's
        // same-id branch, so moving between these menus keeps the music playing from where it was
        // instead of restarting it.
        muzService.changeTrack(R.raw.mp3_ocean);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The single click handler for the two type buttons and continue; it dispatches on the view
     * id.
     */
    public void onClick (View v){
        Intent intent = new Intent(this, MainActivity.class);
        switch (v.getId())
        {
            case R.id.btn_honest:
                isClassic = false;
                findViewById(R.id.containerHonest).setBackgroundResource(R.drawable.back_for_frame_demo);
                // Clears the other frame to a fully transparent color, so only one container looks
                // selected at a time.
                findViewById(R.id.containerClassic).setBackgroundColor(Color.parseColor("#00000000"));
                ((ClassicDemoFragment) getSupportFragmentManager().findFragmentById(R.id.containerHonest)).runAnim();
                break;
            case R.id.btn_classic:
                isClassic = true;
                findViewById(R.id.containerClassic).setBackgroundResource(R.drawable.back_for_frame_demo);
                findViewById(R.id.containerHonest).setBackgroundColor(Color.parseColor("#00000000"));
                ((ClassicDemoFragment) getSupportFragmentManager().findFragmentById(R.id.containerClassic)).runAnim();
                break;
            case R.id.ib_continue:
                if (isClassic) {
                    // The receiver gets an int ordinal, not the enum, so it has to map it back
                    // with the same GameType order.
                    intent.putExtra("game type", BattleSea.GameType.CLASSIC.ordinal());
                } else {
                    intent.putExtra("game type", BattleSea.GameType.HONEST.ordinal());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_choose_type, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
