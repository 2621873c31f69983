package com.lorretix.seabattle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, as Android does it for the app: the music service bound to whoever asks, media
 * files known to the player, screens started from the intents the app sends, touches and time.
 */
public final class Host {
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    private static MusicService music;

    private Host() {
    }

    /** Creates MusicService and hands its binder to every bindService of the app. */
    public static MusicService startHost() {
        // Frames come with the passing of time, as on a device, so the ships that keep crossing
        // the start menu do not hold the looper.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        music = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(intent));
        screens.clear();
        return music;
    }

    /** Starts the activity that the intent names and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.put(controller.get(), controller);
            idle(100);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one has just asked for, which goes to the background. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started from " + from);
        }
        screens.get(from).pause();
        T next = start(intent);
        screens.get(from).stop();
        return next;
    }

    /** The screen's activity now: a new one once the screen has recreated itself. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T now(T activity) {
        return (T) screens.get(activity).get();
    }

    /**
     * Runs each frame at once instead of with the passing of time, as screens that recreate
     * themselves need in this host; only for screens with no endless animation.
     */
    public static void framesAtOnce() {
        ShadowChoreographer.setPaused(false);
    }

    /** Closes the screen in front and brings back the one under it. */
    public static void back(Activity leaving, Activity under) {
        screens.get(leaving).pause();
        screens.get(under).restart().resume();
        screens.get(leaving).stop().destroy();
        idle(100);
    }

    /** Sends the screen to the background; with no screen bound, the music service is unbound. */
    public static void leave(Activity activity) {
        screens.get(activity).pause().stop();
        if (shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
            music.onUnbind(new Intent(activity, MusicService.class));
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the middle of cell (i, j) of a battle field: i the first grid index, across. */
    public static void tapCell(FieldView view, int n, int i, int j) {
        int cell = Math.min(view.getWidth(), view.getHeight()) / n;
        float left = (view.getWidth() - cell * n) / 2f;
        float top = (view.getHeight() - cell * n) / 2f;
        tap(view, left + (i + 0.5f) * cell, top + (j + 0.5f) * cell);
    }

    /**
     * Drags the spare ship from the tray so that its first deck lies on cell (i, j): the finger
     * holds the ship by the middle of its first deck's left edge.
     */
    public static void dragShip(ShipSetupView view, int i, int j) {
        int n = view.fieldSize;
        int cell = Math.min(view.getWidth(), view.getHeight()) / n;
        float top = 0.5f * (view.getHeight() - n * cell);
        touch(view, MotionEvent.ACTION_DOWN, view.rects.left + 1, view.rects.centerY());
        float x = (i + 0.1f) * cell;
        float y = top + (j + 0.5f) * cell;
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    public static void press(ShipSetupView view, android.graphics.Rect button) {
        tap(view, button.centerX(), button.centerY());
    }
}
