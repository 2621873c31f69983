package com.lorretix.seabattle;

/**
 * Callback invoked with the result of a turn.
 */
public interface OnTurnListener {
    public void onTurn(int field, int[][] destroyedField, int[] row, int[] col);
}
