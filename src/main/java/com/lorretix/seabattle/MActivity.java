package com.lorretix.seabattle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that play background music. It binds MusicService while the screen is in
 * front; subclasses call super in onServiceConnected and then pick their track on muzService.
 */
public class MActivity extends AppCompatActivity implements ServiceConnection {
    MusicService muzService;

    @Override
    protected void onResume() {
        super.onResume();
        bindService(new Intent(this, MusicService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        unbindService(this);
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        muzService = ((MusicService.MyBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        muzService = null;
    }
}
