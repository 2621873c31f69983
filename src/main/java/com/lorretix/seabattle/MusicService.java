/*
 * Plays looping background music for every screen that binds to it. Clients get the instance
 * through MyBinder and call changeTrack, pauseMusic, continuePlay or setVolume. All of these are
 * synchronized on the service together with its timer tasks. Each unbind arms two delayed tasks: a
 * pause after 2 s and, after 52 s, releasing the player and stopping the service. Both take effect
 * only if no client has bound again by then. Volume is read from the default preference "music
 * volume key", a 0 to 10 value divided by 10, so the default 5 gives 0.5.
 */
package com.lorretix.seabattle;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener {
    public static final String KEY_TRAK = "trak";
    MediaPlayer mPlayer;

    /**
     * 0 means no track has been loaded yet, and continuePlay does nothing until changeTrack sets
     * one.
     */
    int currentTrackId;
    BroadcastReceiver receiver;
    Timer timer;

    /**
     * A local binder that hands back the service object itself, so clients must run in the same
     * process.
     */
    class MyBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }
    MyBinder myBinder;

    public MusicService() {
        currentTrackId=0;
        myBinder = new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated until a screen starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "onBind");
        // Setting this back to true is what makes any pending pause or stop task skip its work,
        // because both check it.
        isInUse = true;
        return myBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        isInUse = true;
    }

    volatile boolean isInUse = false; //if activities are using this service (they are bind to this service)

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("musicService", "onUnbind");
        isInUse = false;
        // The 2 s grace lets the next screen bind during a screen change without a pause. If
        // nobody binds by then, the music pauses. The timer of an earlier unbind is cancelled, so
        // its tasks neither pile up nor stop the service ahead of this one. The tasks run on the
        // timer's thread and hold the service's lock while they touch the player.
        if (timer!=null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {  //пауза музыки, если сервис никто не использует
                synchronized (MusicService.this) {
                    if (!isInUse && mPlayer!=null) {
                        mPlayer.pause();
                        Log.d("Timer", "stop music");
                    }
                }
            }
        }, 2000);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {  //выключение сервиса, если к нему так и не подключились
                synchronized (MusicService.this) {
                    if (!isInUse) {
                        Log.d("Timer2", "clear music");
                        if (mPlayer!=null) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer=null;
                        }
                        stopSelf();
                    }
                }
            }
        }, 52000);

        // Returning true makes the system call onRebind, not onBind, when a client binds after all
        // have unbound, so isInUse is set in both.
        return true;
    }

    public synchronized void pauseMusic() {
        if (mPlayer!=null) {
            mPlayer.pause();
        }
    }

    public synchronized void setVolume (float vol) {
        if (mPlayer!=null) {
            mPlayer.setVolume(vol, vol);
        }
    }

    public synchronized void continuePlay() {
        Log.d("service", "continuePlay");
        // Resumes only a track that was chosen and is currently paused. The volume is re-read
        // first in case the slider moved, for example 7 gives 0.7.
        if (currentTrackId!=0 && mPlayer!=null && !mPlayer.isPlaying()) {
            float maxVol = PreferenceManager.getDefaultSharedPreferences(this).getInt("music volume key", 5) / 10.0f;
            mPlayer.setVolume(maxVol, maxVol);
            mPlayer.start();
        }
    }

    /**
     * id 0 stops playback. The current id resumes without reloading, keeping its position. Any
     * other id resets the player and loads that raw resource by its android.resource URI. Playback
     * then starts in onPrepared.
     */
    public synchronized void changeTrack(int id) {
        Log.d("service", "change track");
        float maxVol = PreferenceManager.getDefaultSharedPreferences(this).getInt("music volume key", 5) / 10.0f;
        mPlayer.setVolume(maxVol, maxVol);
        if (id==0) {
            mPlayer.stop();
        } else if (id==currentTrackId) {
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
        } else {
            mPlayer.reset();
            Uri uri = Uri.parse("android.resource://com.lorretix.seabattle/" + id);
            try {
                mPlayer.setDataSource(getApplicationContext(),uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns at once; nothing plays until onPrepared runs on completion.
            mPlayer.prepareAsync();
            currentTrackId = id;
        }
    }

    @Override
    public synchronized void onDestroy() {
        Log.d("service","onDestroy");
        if (timer!=null) {
            timer.cancel();
        }
        if (mPlayer!=null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Looping keeps a menu track repeating for as long as the screen stays open.
            mp.setLooping(true);
            float maxVol = PreferenceManager.getDefaultSharedPreferences(this).getInt("music volume key", 5) / 10.0f;
            mPlayer.setVolume(maxVol, maxVol);
            mp.start();
        }
    }
}
