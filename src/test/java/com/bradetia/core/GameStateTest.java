/*
 * Checks the order in which GameState.update handles contacts: with an enemy and a pendrive on the
 * start cell, one update ends the game and the pendrive stays uncollected in the level.
 */
package com.bradetia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.entities.Enemy;
import com.bradetia.entities.Item;

import org.junit.jupiter.api.Test;

class GameStateTest {

    @Test
    void anEnemyOnThePlayersCellEndsTheGameBeforeAnItemIsCollected() {
        GameState gameState = new GameState();
        Level level = new Level(3, 3);
        // setCurrentLevel puts the player here, on both objects at once.
        level.setStartPosition(1, 1);
        level.addEnemy(new Enemy(1, 1, Enemy.Type.STATIC));
        level.addItem(new Item(1, 1, Item.Type.PENDRIVE));
        gameState.setCurrentLevel(level);

        gameState.update();

        assertTrue(gameState.isGameOver());
        assertTrue(gameState.getPlayer().getInventory().isEmpty());
        assertEquals(1, level.getItems().size());
    }
}
