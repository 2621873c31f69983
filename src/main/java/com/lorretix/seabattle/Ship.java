/*
 * Models one ship on the board: its deck coordinates, per-deck and overall damage state, and a hit
 * budget kept in ammo. The constructor lays the decks out in a straight line from a starting cell.
 * change_state is then called for each shot: it matches the shot to a deck, records the damage,
 * and once ammo runs out marks the ship killed and notifies an optional listener. ShipType ties
 * each type to its deck count and converts ints to types and to plural name resources.
 */
package com.lorretix.seabattle;

import android.util.Log;

/**
 * Ship class
 */
public class Ship {
    /**
     * One entry per deck, in the same order as rows and cols.
     */
    ShipState[] decksState;
    ShipState shipState;
    ShipType shipType;
    public int[] rows;
    public int[] cols;
    boolean isVertical;
    int decksHurted = 0;
    /**
     * Starts at the deck count and drops by the damage of each first hit on a deck; the ship
     * counts as killed at zero or below.
     */
    int ammo;
    boolean isShootOnThisTurn = false;

    OnShipKilledListener shipKilledListener = null;

    public interface OnShipKilledListener {

        public void onShipKilled(ShipType type);

    }

    public Ship(ShipType type, int row, int col, boolean isVertical) {
        shipType = type;
        shipState = ShipState.NORMAL;
        decksState = new ShipState[shipType.value];

        for (int i = 0; i < decksState.length; i++) {
            decksState[i] = ShipState.NORMAL;
        }

        rows = new int[shipType.value];
        cols = new int[shipType.value];
        this.isVertical = isVertical;

        for (int i = 0; i < shipType.value; i++) {
            // Vertical ships extend downward through rows and horizontal ones rightward through
            // cols; e.g. a vertical SUBMARINE at row 2, col 5 takes (2,5), (3,5), (4,5).
            rows[i] = (isVertical ? 1 : 0) * i + row;
            cols[i] = (isVertical ? 0 : 1) * i + col;
        }

        ammo = shipType.value;
    }

    public int getAmmo() {
        return this.ammo;
    }

    public void setShipKilledListener(OnShipKilledListener listener) {

        this.shipKilledListener = listener;
    }

    /**
     * Takes the column before the row. Returns true for any shot on a deck, including one already
     * hurt, but damage counts only on a deck's first hit. Once ammo is zero or less the ship
     * ignores further shots and returns false, so the kill listener fires at most once, on the hit
     * that ends it.
     */
    public boolean change_state(int col, int row, int damage) {
        boolean res = false;

        if (ammo > 0) {
            int inx = -1;

            for (int i = 0; i < shipType.value; i++) {
                if (rows[i] == row && cols[i] == col) {
                    inx = i;
                    break;
                }
            }

            if (inx >= 0) { // hit
                res = true;
                if (decksState[inx] != ShipState.HURT) {
                    decksState[inx] = ShipState.HURT;
                    shipState = ShipState.HURT;

                    decksHurted++;
                    ammo -= damage;
                }

            }

            if (ammo <= 0) { // kill

                shipState = ShipState.KILLED;

                if (this.shipKilledListener != null) {

                    Log.d("ship", "ship killed, play sound");
                    this.shipKilledListener.onShipKilled(shipType);
                }
            }


        }


        return res;
    }

    enum ShipState {
        NORMAL, // not hitted
        HURT, // some deck hitted
        KILLED // sank
    }

    enum ShipType {

        HZ(-111),
        EMPTY(0),
        BOAT(1), // single deck
        CORVET(2), // two deck
        SUBMARINE(3), // three
        CARRIER(4);//four

        public int value;

        ShipType(int i) {
            value = i;
        }


        /**
         * Plural resource id of the ship name by its deck count
         *
         * @param value current ship type representation of int value
         * @return id of plural name, 0 if unknown
         */
        public static int getIDName(int value) {
            int tmp = 0;
            switch (value) {

                case 1:
                    tmp = R.plurals.ship_boat;
                    break;
                case 2:
                    tmp = R.plurals.ship_corvette;
                    break;
                case 3:
                    tmp = R.plurals.ship_submarine;
                    break;
                case 4:
                    tmp = R.plurals.ship_carrier;

                    break;

            }

            return tmp;
        }

        public static ShipType getFromInt(int value){
            // Any int outside 0..4 maps to HZ.
            ShipType s = ShipType.HZ;
            switch(value){

                case 0:
                    s = EMPTY;
                    break;
                case 1:
                    s = ShipType.BOAT;
                    break;
                case 2:
                    s = ShipType.CORVET;
                    break;
                case 3:
                    s = ShipType.SUBMARINE;
                    break;
                case 4:
                    s = ShipType.CARRIER;
                    break;
            }



            return  s;
        }
    }
}
