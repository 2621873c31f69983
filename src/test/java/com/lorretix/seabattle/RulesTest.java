/*
 * Plain model tests of Ship and Field, with no screens. They cover hit and kill states, ammo
 * counting and the kill listener, how Field marks the water around a sunk ship, and the placement
 * checks used during setup. Coordinates are passed column first, and Field.field is indexed
 * [column][row].
 */
package com.lorretix.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void hitsCostAmmoOnceAndASunkShipUncoversItsRing() {
        // The kill listener is counted through a one-element array, because the lambda cannot
        // assign a local int.
        Ship corvette = new Ship(Ship.ShipType.CORVET, 0, 8, false);    // row 0, columns 8 and 9
        int[] kills = {0};
        corvette.setShipKilledListener(type -> kills[0]++);
        // Column 7 is outside the corvette's decks, so the shot misses and returns false.
        assertFalse(corvette.change_state(7, 0, 1));
        assertTrue(corvette.change_state(8, 0, 1));
        assertTrue(corvette.change_state(8, 0, 1));     // the same deck again costs nothing
        // One of two decks has been hit, so ammo is 1. The repeated hit on column 8 did not lower
        // it again.
        assertEquals(1, corvette.getAmmo());
        assertEquals(Ship.ShipState.HURT, corvette.shipState);
        assertTrue(corvette.change_state(9, 0, 1));
        assertEquals(Ship.ShipState.KILLED, corvette.shipState);
        // Once killed, the ship rejects further shots, and the listener fired only once.
        assertFalse(corvette.change_state(9, 0, 1));
        assertEquals(1, kills[0]);

        Field field = new Field(10);
        // Adding a ship that is already killed marks its decks and the cells around it.
        field.addShips(new Ship[]{corvette});
        int uncovered = 0;
        for (int[] column : field.field)
            for (int value : column)
                if (value == Field.CELL_UNCOVERED) uncovered++;
        // The full ring would be columns 7–10 and rows -1 to 1. Clipping it to the grid leaves
        // column 7 of row 0 plus columns 7–9 of row 1, which is 4 cells.
        assertEquals(4, uncovered);     // the ring, cut by the border
        // The sunk decks hold -2, not CELL_UNCOVERED.
        assertEquals(-2, field.field[8][0]);
        assertEquals(-2, field.field[9][0]);
        assertEquals(Field.CELL_UNCOVERED, field.field[7][1]);
    }

    @Test
    public void setupRefusesShipsOffTheGridOrTouchingAnother() {
        Field field = new Field(10);
        // From these limits a carrier is 4 cells long. Columns 6–9 fit a 10-wide grid but 7–10 do
        // not, and the same holds for rows 6–9 against 7–10 when it is vertical.
        assertTrue(field.checkShipForSetup(6, 0, false, Ship.ShipType.CARRIER));
        assertFalse(field.checkShipForSetup(7, 0, false, Ship.ShipType.CARRIER));
        assertTrue(field.checkShipForSetup(9, 6, true, Ship.ShipType.CARRIER));
        assertFalse(field.checkShipForSetup(9, 7, true, Ship.ShipType.CARRIER));
        // A boat at (5,5) blocks (6,6), which touches it diagonally. (7,5) is allowed because one
        // empty cell lies between them.
        field.set_Ship(new Ship(Ship.ShipType.BOAT, 5, 5, false));
        assertFalse(field.checkShipForSetup(6, 6, false, Ship.ShipType.BOAT));
        assertTrue(field.checkShipForSetup(7, 5, false, Ship.ShipType.BOAT));
    }
}
