/*
 * Updates enemies many times on small grids: a static enemy stays on its cell, and a patrolling
 * one never stands on a wall yet does reach every open cell left of the wall.
 */
package com.bradetia.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.core.Level;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EnemyTest {

    @Test
    void aStaticEnemyNeverMoves() {
        Level level = new Level(3, 3);
        Enemy enemy = new Enemy(1, 1, Enemy.Type.STATIC);
        for (int i = 0; i < 100; i++) {
            enemy.update(level);
        }
        assertEquals(1, enemy.getX());
        assertEquals(1, enemy.getY());
    }

    @Test
    void aPatrolEnemyNeverEntersAWall() {
        Level level = new Level(4, 3);
        // Column 2 is walled from top to bottom and row 0 at x 0 and 1, leaving (0,1), (1,1),
        // (0,2) and (1,2) open left of the wall.
        level.addWall(2, 0, 2, 2);
        level.addWall(0, 0, 1, 0);
        Enemy enemy = new Enemy(0, 1, Enemy.Type.PATROL);
        Set<String> visited = new HashSet<>();
        // The position is checked after every one of the 2000 steps, enough to reach each of the
        // four open cells.
        for (int i = 0; i < 2000; i++) {
            enemy.update(level);
            assertFalse(level.isWall(enemy.getX(), enemy.getY()), "on a wall at " + enemy.getX() + "," + enemy.getY());
            visited.add(enemy.getX() + "," + enemy.getY());
        }
        // It does patrol: the open cells left of the wall are all reached
        assertTrue(visited.containsAll(Set.of("0,1", "1,1", "0,2", "1,2")), visited.toString());
    }
}
