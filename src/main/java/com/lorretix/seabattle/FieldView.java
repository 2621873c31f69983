/*
 * Draws one square grid of a BattleSea field and turns touches into volleys on it. setGame binds
 * the view to a game's field array and listener, and onTurn then either replays the AI's aimed
 * volley after half a second or opens a player's turn with slots sized to the shot count. Taps
 * fill those slots cell by cell and mark each cell in the array the game shares, and fire hands
 * the full volley to the listener. changeSize keeps the cell size and margins in step with the
 * view, so drawing and touch mapping use the same geometry.
 */
package com.lorretix.seabattle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one field of a BattleSea game and reports the volleys fired on it. Where the AI fires on
 * the field its ships are drawn and touches are ignored; where a player fires, each touch on a cell
 * not yet shot aims one shot, and the volley goes to the game once all its shots are aimed.
 */
public class FieldView extends View implements OnTurnListener {

    /**
     * Receives each finished volley; id is the field index given to setGame, not the shooter.
     */
    public interface OnShotListener {
        /**
         * rows hold the second grid index of each shot and cols the first.
         */
        void onShot(int id, int[] rows, int[] cols);
    }

    private OnShotListener listener;
    private int id;
    private boolean isAI;
    /**
     * The game's own array, not a copy, and later whatever onTurn passes in; the first index runs
     * across and the second down, as onDraw places them.
     */
    private int[][] field;
    /**
     * True only from a player's onTurn until the last shot of that volley is aimed; it gates
     * touches and the yellow frame.
     */
    private boolean isMyTurn = false;
    /**
     * Counts shots aimed so far and is the next free slot in shotCols and shotRows, which onTurn
     * sizes to the volley.
     */
    private int shotsCount;
    private int[] shotCols;
    private int[] shotRows;

    /**
     * A whole number of pixels kept as a float, so the grid can be a little smaller than the
     * shorter side; left and top hold the leftover margins.
     */
    private float cell_size;
    private float left;
    private float top;
    private Paint paintLine;
    private Paint paintFog;
    private Paint paintShip;
    private Paint paintHurt;
    private Paint paintWater;
    private Paint paintTarget;
    private Paint paintTurn;

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintLine = new Paint();
        paintLine.setColor(Color.parseColor("#ff00BFFF"));
        // Alpha 80 of 255 keeps the grid lines faint over the cells.
        paintLine.setAlpha(80);
        paintFog = new Paint();
        paintFog.setColor(Color.parseColor("#ff836FFF"));
        paintShip = new Paint();
        paintShip.setColor(Color.parseColor("#ff31B404"));
        paintHurt = new Paint();
        paintHurt.setColor(Color.RED);
        paintWater = new Paint();
        paintWater.setColor(Color.BLUE);
        paintTarget = new Paint();
        paintTarget.setColor(Color.YELLOW);
        paintTurn = new Paint();
        paintTurn.setColor(Color.YELLOW);
        paintTurn.setStyle(Paint.Style.STROKE);
        paintTurn.setStrokeWidth(4f);
    }

    /**
     * isAI is true where the AI fires on this field.
     */
    public void setGame(BattleSea game, int id, boolean isAI) {
        listener = game;
        this.id = id;
        this.isAI = isAI;
        field = game.fields[id].field;
        isMyTurn = false;
        // Before layout the width and height are 0, which gives a cell size of 0; onSizeChanged
        // recomputes once the view is measured.
        changeSize(getWidth(), getHeight());
    }

    @Override
    public void onTurn(int shots, int[][] field, final int[] cols, final int[] rows) {
        this.field = field;
        if (cols != null) {     //the AI's volley, already aimed
            // Redraws first so the aimed cells are visible during the 500 ms before the volley
            // lands.
            invalidate();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fire(rows, cols);
                }
            }, 500);
        } else {
            // A fresh volley: the count restarts and the slot arrays get exactly shots entries.
            shotsCount = 0;
            shotCols = new int[shots];
            shotRows = new int[shots];
            isMyTurn = true;
            invalidate();
        }
    }

    private void fire(int[] rows, int[] cols) {
        BattleSea.sounds.play(BattleSea.soundsIds[0], BattleSea.sound_volume, BattleSea.sound_volume, 0, 0, 1f);
        listener.onShot(id, rows, cols);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when it ignores the event, so the view keeps the gesture; only
        // ACTION_DOWN aims, so one tap is at most one shot.
        if (isAI || !isMyTurn || event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Example: cell_size 40 and left 20 put x = 95 at (95 - 20) / 40 = 1.875, so i = 1; floor
        // makes the margin before the grid negative.
        int i = (int) Math.floor((event.getX() - left) / cell_size);
        int j = (int) Math.floor((event.getY() - top) / cell_size);
        // Only in-grid cells with a value of zero or more take a shot; both bounds use
        // field.length because the grid is square.
        if (i >= 0 && j >= 0 && i < field.length && j < field.length && field[i][j] >= 0) {
            field[i][j] = Field.CELL_SHOOT;
            shotCols[shotsCount] = i;
            shotRows[shotsCount] = j;
            shotsCount++;
            // Turn closes before fire, so taps arriving while the game resolves the volley are
            // ignored.
            if (shotsCount == shotCols.length) {
                isMyTurn = false;
                fire(shotRows, shotCols);
            }
            invalidate();
        }
        return true;
    }

    /**
     * Square cells from the shorter side, the grid centred in the view.
     */
    private void changeSize(int w, int h) {
        if (field == null) {
            return;
        }
        // Example: a 500 by 330 view with 10 cells gives cell 33, left (500 - 330) / 2 = 85 and
        // top 0.
        cell_size = (int) (Math.min(w, h) / (float) field.length);
        left = (w - cell_size * field.length) / 2f;
        top = (h - cell_size * field.length) / 2f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changeSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (field == null) {
            return;
        }
        int n = field.length;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                float x = left + i * cell_size;
                float y = top + j * cell_size;
                canvas.drawRect(x, y, x + cell_size, y + cell_size, cellPaint(field[i][j]));
            }
        }
        // n + 1 lines each way so the outer border is drawn too.
        for (int i = 0; i <= n; i++) {
            canvas.drawLine(left, top + i * cell_size, left + n * cell_size, top + i * cell_size, paintLine);
            canvas.drawLine(left + i * cell_size, top, left + i * cell_size, top + n * cell_size, paintLine);
        }
        if (isMyTurn) {
            canvas.drawRect(left, top, left + n * cell_size, top + n * cell_size, paintTurn);
        }
    }

    private Paint cellPaint(int value) {
        // Order matters: target and water values are tested before the catch-all negative test;
        // ships show only on the field the AI fires at, and everything else is fog.
        if (value == Field.CELL_SHOOT || value == Field.CELL_SHOOT_C) {
            return paintTarget;
        } else if (value == Field.CELL_UNCOVERED) {
            return paintWater;
        } else if (value < 0) {
            return paintHurt;
        } else if (value > 0 && isAI) {
            return paintShip;
        }
        return paintFog;
    }
}
