/*
 * Declares a single callback, onTurn, carrying an ammo count, a grid and two int arrays.
 */
package com.lorretix.seabattle;

public interface OnTurnListener {
    public void onTurn(int ammo, int[][] destroyedField, int[] cols, int[] rows);
}
