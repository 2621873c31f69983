/*
 * Shows one of two preference screens, chosen by the "key_xml" argument: "ai" loads hard_pref and
 * anything else loads game_pref. When the loaded screen has both volume sliders, it builds a
 * SoundPool and loads a cannon sample. Each slider move then plays that sample at the new level as
 * a preview. The pool lives in a static field and is released when the view is destroyed, with a
 * second check on destroy.
 */
package com.lorretix.seabattle;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PrefFragment extends PreferenceFragment {
    public static SoundPool sounds;
    /**
     * Set by the load callback. Until it is true, slider moves are saved but play no preview.
     */
    private boolean isSoundLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id;
        Bundle bundle = getArguments();
        // Arguments must be present and carry "key_xml". Switching on a null String throws
        // NullPointerException.
        String key_xml = bundle.getString("key_xml");
        switch (key_xml) {
            case "ai":
                id = R.xml.hard_pref;
                break;
            default:
                id = R.xml.game_pref;
                break;
        }
        addPreferencesFromResource(id);
    }

    /**
     * Uses the builder API added in level 21. It is reached only through the SDK check in
     * onCreateView.
     */
    @TargetApi(21)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        sounds = new SoundPool.Builder().setAudioAttributes(attributes).build();
    }

    protected void createOldSoundPool(){
        // At most 5 streams at once, on the music stream, with quality 0.
        sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundResource(R.drawable.back_transparent);
        final SeekBarPreference seekBarPreferenceSfx = (SeekBarPreference) findPreference("sfx volume key");
        SeekBarPreference seekBarPreferenceMus = (SeekBarPreference) findPreference("music volume key");
        Log.d("sfx",""+seekBarPreferenceSfx);
        Log.d("mus",""+seekBarPreferenceMus);
        // Only a screen that has both volume sliders gets a pool; on the other screen both lookups
        // return null and no sound is set up.
        if (seekBarPreferenceSfx != null && seekBarPreferenceMus != null) {
            // While this screen is shown, the hardware volume keys adjust the music stream.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if (Build.VERSION.SDK_INT >= 21) {
                createNewSoundPool();
            } else {
                createOldSoundPool();
            }
            // A final local copy so the listeners below can capture the pool that exists now.
            final SoundPool soundPool = sounds;
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    isSoundLoaded = true;
                    Log.d("load sound", "load complete, status = "+status+", isLoaded = "+isSoundLoaded+", smapleId = "+sampleId);
                }
            });

            final int canon_id = soundPool.load(getActivity(), R.raw.battle_event_cannon1, 1);
            seekBarPreferenceSfx.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The default 5 matches the music service's default. Returning false for an
                    // unchanged value skips both saving it and the preview.
                    int old = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(preference.getKey(), 5);
                    Log.d("pref", "new value = " + newValue);
                    if (old==(Integer)newValue) {
                        return false;
                    }
                    // The slider's 0 to 10 scale maps to SoundPool's 0 to 1 volume, so 7 gives
                    // 0.7.
                    float vol = (Integer) newValue / 10.0f;
                    Log.d("pref", "vol = "+vol);
                    Log.d("sounds", "sounds = "+sounds);
                    Log.d("sounds", "soundsPool = "+soundPool);
                    if (isSoundLoaded) {
                        // Priority 0, no loop, normal rate: one shot at the new volume.
                        int stream = soundPool.play(canon_id, vol, vol, 0, 0, 1.0f);
                        Log.d("stream","stream = "+stream);
                    }
                    return true;
                }
            });

            seekBarPreferenceMus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int old = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(preference.getKey(), 5);
                    Log.d("pref", "new value = " + newValue);
                    if (old==(Integer)newValue) {
                        return false;
                    }
                    if (isSoundLoaded) {
                        // The music slider also previews with the cannon sample, at priority 2, so
                        // it wins over an sfx preview when the pool runs out of streams.
                        int stream = soundPool.play(canon_id, (Integer) newValue / 10.0f, (Integer) newValue / 10.0f, 2, 0, 1.0f);
                        Log.d("stream","stream = "+stream);
                    }
                    return true;
                }
            });
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // sounds is static and shared by every instance. Since onDestroyView already releases it,
        // the null check keeps destroy from releasing it twice.
        if (sounds!=null) {
            sounds.release();
        }
        // Clearing the static field stops a later instance from seeing a pool that has already
        // been released.
        sounds = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The pool goes with the view whose sliders play it; a paused screen keeps its previews.
        super.onDestroyView();
        if (sounds!=null) {
            sounds.release();
            sounds = null;
        }
    }

}
