/*
 * Plays a short bullet animation for the CLASSIC or HONEST demo card. newInstance stores the
 * choice in the arguments, onCreate rebuilds the static sound pool and picks the flight length,
 * and onCreateView gathers five bullet views for HONEST or two for CLASSIC. A tap forwards a click
 * to the matching activity button and starts runAnim, which moves the bullets one after another,
 * each starting when the previous one ends.
 */
package com.lorretix.seabattle;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class ClassicDemoFragment extends Fragment {
    View []bulletsView;
    private static final int CLASSIC_DURATION = 1500;
    private static final int HONEST_DURATION = 800;
    private int anim_duration;
    private static final String ARG_ISHONEST = "honest";
    boolean isHonest;
    public static SoundPool sounds;
    static float volume;
    public static final int[] soundsIds = new int[2];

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

    /**
     * The flag travels in the arguments Bundle so it survives the framework recreating the
     * fragment through the empty constructor.
     */
    public static ClassicDemoFragment newInstance(boolean isHonest) {
        ClassicDemoFragment fragment = new ClassicDemoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ISHONEST, isHonest);
        fragment.setArguments(args);
        return fragment;
    }

    public ClassicDemoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sounds != null)
            sounds.release();
        if (Build.VERSION.SDK_INT >= 21)
            createNewSoundPool();
        else
            createOldSoundPool();
        // The pool is static and is rebuilt and reloaded on every onCreate; the one it replaces
        // is released first.
        soundsIds[0] = sounds.load(getContext(), R.raw.battle_event_cannon1,0);
        soundsIds[1] = sounds.load(getContext(), R.raw.battle_event_cannon2, 0);
        // Without arguments the fragment falls back to the HONEST demo.
        if (getArguments() != null) {
            isHonest = getArguments().getBoolean(ARG_ISHONEST);
            anim_duration = (isHonest) ? HONEST_DURATION : CLASSIC_DURATION;
        } else {
            isHonest = true;
            anim_duration = HONEST_DURATION;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classic_demo, container, false);
        // Read each time the view is built, so a changed volume applies from the next build; the
        // default preference 5 gives 0.5.
        volume = (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("sfx volume key", 5))/10f;
        if(isHonest) {
            bulletsView = new View[5];
            bulletsView[0] = v.findViewById(R.id.bullet0);
            bulletsView[1] = v.findViewById(R.id.bullet1);
            bulletsView[2] = v.findViewById(R.id.bullet2);
            bulletsView[3] = v.findViewById(R.id.bullet3);
            bulletsView[4] = v.findViewById(R.id.bullet4);
            ((TextView)v.findViewById(R.id.tv_case_name)).setText(R.string.btn_honest);
        } else {
            ((TextView)v.findViewById(R.id.tv_case_name)).setText(R.string.btn_classic);
            // CLASSIC animates only the views bullet0 and bullet4.
            bulletsView = new View[2];
            bulletsView[0] = v.findViewById(R.id.bullet0);
            bulletsView[1] = v.findViewById(R.id.bullet4);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap both triggers the activity's matching button and replays the animation
                // from the first bullet.
                if(isHonest) {
                    getActivity().findViewById(R.id.btn_honest).performClick();
                }
                else {
                    getActivity().findViewById(R.id.btn_classic).performClick();
                }
                runAnim(0, 400);
            }
        });
        return v;
    }
    public void runAnim() {
        runAnim(0, 400);
    }
    /**
     * Moves bullet i down by 1.1 times the parent's height, except the last bullet in the array,
     * which moves the same distance up; its end listener starts bullet i + 1, so the flights run
     * strictly in sequence. Example for HONEST: five 800 ms flights take about 4 seconds.
     */
    private void runAnim(final int i, final int delay) {
        float k = (i == bulletsView.length-1) ? -1.1f : 1.1f;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, k);
        animation.setDuration(anim_duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each bullet plays the first cannon sample as its flight begins, at the volume
                // read in onCreateView.
                sounds.play(soundsIds[0], volume, volume, 1, 0, 1);
                bulletsView[i].setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view snaps back to its start when the animation ends, so
                // it is hidden here.
                bulletsView[i].setVisibility(View.INVISIBLE);
                if(i < (bulletsView.length-1))
                    runAnim(i + 1, delay);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bulletsView[i].startAnimation(animation);
    }

}
