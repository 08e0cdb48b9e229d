/*
 * Tests where Player.move stops and that a pendrive is collected through GameState.update, raising
 * the static total.
 */
package com.bradetia.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.core.GameState;
import com.bradetia.core.Level;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlayerTest {

    @Test
    void movesIntoAWallOrOffTheGridAreRefused() {
        Level level = new Level(4, 4);
        // Column 2 is wall, so from (0,0) a three-step move right stops after one step at (1,0)
        // and still returns true.
        level.addWall(2, 0, 2, 3);
        Player player = new Player(0, 0);

        assertTrue(player.move(Player.Direction.RIGHT, level, 3));
        assertEquals(1, player.getX());
        // The next cell right is the wall, so nothing moves and false is returned.
        assertFalse(player.move(Player.Direction.RIGHT, level, 1));
        // Up from row 0 leaves the grid and is refused like a wall, but the player still turns to
        // face UP.
        assertFalse(player.move(Player.Direction.UP, level, 1));
        assertEquals(1, player.getX());
        assertEquals(0, player.getY());
        assertEquals(Player.Direction.UP, player.getDirection());
    }

    @Test
    void aPendriveCollectedThroughGameStateRaisesTheTotal() {
        GameState gameState = new GameState();
        Level level = new Level(3, 3);
        Item pendrive = new Item(1, 0, Item.Type.PENDRIVE);
        level.addItem(pendrive);
        gameState.setCurrentLevel(level);
        int before = Item.getTotalPendrivesCollected();

        // One step right from the start puts the player on the pendrive at (1,0); update then
        // collects it.
        gameState.getPlayer().move(Player.Direction.RIGHT, level, 1);
        gameState.update();

        assertEquals(List.of(pendrive), gameState.getPlayer().getInventory());
        assertTrue(level.getItems().isEmpty());
        // Compared with the earlier value because the static total carries over from other tests.
        assertEquals(before + 1, Item.getTotalPendrivesCollected());
    }
}
