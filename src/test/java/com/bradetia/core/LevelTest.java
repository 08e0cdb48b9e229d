/*
 * Tests Level.evaluateCompletion on a 5x5 level with the computer at (2,2), the player standing on
 * it, three secondary objectives and a limit of 3 lines. Stars are one for the primary objective
 * plus one for each secondary objective met, so meeting all gives 4.
 */
package com.bradetia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.entities.Item;
import com.bradetia.entities.Player;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LevelTest {
    private final LevelObjective maxLines = new LevelObjective("objective_max_lines", LevelObjective.ObjectiveType.MAX_LINES, false);
    private final LevelObjective collectItem = new LevelObjective("objective_collect_item", LevelObjective.ObjectiveType.COLLECT_ITEM, false);
    private final LevelObjective avoidEnemies = new LevelObjective("objective_avoid_enemies", LevelObjective.ObjectiveType.AVOID_ENEMIES, false);
    /**
     * Rebuilt before each test, so interaction, health and inventory never carry over.
     */
    private Level level;
    private Player player;

    @BeforeEach
    void buildLevel() {
        level = new Level(5, 5);
        level.addComputer(2, 2);
        level.setPrimaryObjective(new LevelObjective("objective_reach_exit", LevelObjective.ObjectiveType.REACH_EXIT, true));
        level.addSecondaryObjective(maxLines);
        level.addSecondaryObjective(collectItem);
        level.addSecondaryObjective(avoidEnemies);
        level.setMaxLinesForStar(3);
        player = new Player(2, 2);
        level.setPlayer(player);
    }

    @Test
    void noStarsWithoutBothReachingAndInteracting() {
        // The argument is the program's line count; 1 is within the limit, yet no star is given
        // without an interaction.
        LevelResult notInteracted = level.evaluateCompletion(1);
        assertFalse(notInteracted.isCompleted());
        assertEquals(0, notInteracted.getStarsEarned());

        player.interact();
        // Moving leaves the interaction flag set, since only setPosition clears it; being off the
        // computer alone fails the level.
        player.move(Player.Direction.UP, level, 1);
        LevelResult awayFromComputer = level.evaluateCompletion(1);
        assertFalse(awayFromComputer.isCompleted());
        assertEquals(0, awayFromComputer.getStarsEarned());
    }

    @Test
    void eachSecondaryObjectiveAddsItsStar() {
        player.interact();
        // Health below 100 keeps avoid-enemies unmet while the line count is varied.
        player.setHealth(90);

        // 4 lines is over the limit of 3: primary only, 1 star.
        LevelResult primaryOnly = level.evaluateCompletion(4);
        assertTrue(primaryOnly.isCompleted());
        assertEquals(1, primaryOnly.getStarsEarned());

        // 3 lines meets the limit exactly and adds a star: 2.
        assertEquals(2, level.evaluateCompletion(3).getStarsEarned());
        assertTrue(level.evaluateCompletion(3).getCompletedObjectives().contains(maxLines));

        // Added straight to the inventory, which skips collectItem's sound and the static pendrive
        // total.
        player.getInventory().add(new Item(0, 0, Item.Type.PENDRIVE));
        assertTrue(level.evaluateCompletion(4).getCompletedObjectives().contains(collectItem));

        player.setHealth(100);
        // Full health, 3 lines and a pendrive meet all three secondaries: 1 + 3 = 4 stars.
        LevelResult allObjectives = level.evaluateCompletion(3);
        assertTrue(allObjectives.getCompletedObjectives().contains(avoidEnemies));
        assertEquals(4, allObjectives.getStarsEarned());
    }
}
