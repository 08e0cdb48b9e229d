package com.bradetia.core;

import com.bradetia.entities.Enemy;
import com.bradetia.entities.Item;
import com.bradetia.entities.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class representing game state
 */
public class GameState {
    /**
     * Single Player instance reused across every level; loadLevel and setCurrentLevel only move it
     * and hand the same reference to the level.
     */
    private Player player;
    private Level currentLevel;
    private int currentLevelNumber;
    /**
     * Keyed by level number starting at 1; loadLevel rejects any key not put here.
     */
    private final Map<Integer, Level> levels;
    private boolean gameOver;
    private boolean needsInteractionDelay;

    /**
     * The player starts at (0, 0) and currentLevel stays null until loadLevel or setCurrentLevel
     * runs, so update and isLevelCompleted must not be called before then.
     */
    public GameState() {
        this.player = new Player(0, 0);
        this.levels = new HashMap<>();
        this.gameOver = false;
        this.needsInteractionDelay = false;
        initializeLevels();
    }

    /**
     * Levels are built once per GameState and kept, so walls, items removed during play and enemy
     * state carry over if the same level is loaded again.
     */
    private void initializeLevels() {
        // Level 1
        Level level1 = new Level(10, 10);
        // Walls are inclusive segments: (2,2)-(6,2) marks five cells along y=2, and the second
        // wall shares the corner cell (2,2).
        level1.addWall(2, 2, 6, 2);
        level1.addWall(2, 2, 2, 6);
        level1.addItem(new Item(8, 8, Item.Type.PENDRIVE));
        level1.addComputer(9, 9);
        level1.setStartPosition(1, 1);
        level1.setObjective("level1_objective");
        
        // Configurar llegar a la computadora como objetivo principal
        level1.setPrimaryObjective(new LevelObjective("objective_reach_exit", LevelObjective.ObjectiveType.REACH_EXIT, true));
        
        // Objetivos secundarios para ganar estrellas
        level1.addSecondaryObjective(new LevelObjective("objective_collect_item", LevelObjective.ObjectiveType.COLLECT_ITEM, false));
        // Overrides the Level default of 3 with the same value; only consulted by a MAX_LINES
        // secondary objective, which this level does not add.
        level1.setMaxLinesForStar(3); // Límite de líneas para el objetivo MAX_LINES
        
        levels.put(1, level1);

        // Level 2
        Level level2 = new Level(12, 12);
        level2.addWall(3, 3, 8, 3);
        level2.addWall(8, 3, 8, 8);
        level2.addEnemy(new Enemy(6, 6, Enemy.Type.PATROL));
        level2.addItem(new Item(10, 10, Item.Type.PENDRIVE));
        level2.addComputer(11, 11);
        level2.setStartPosition(1, 1);
        level2.setObjective("level2_objective");
        
        // Configurar llegar a la computadora como objetivo principal
        level2.setPrimaryObjective(new LevelObjective("objective_reach_exit", LevelObjective.ObjectiveType.REACH_EXIT, true));
        
        // Objetivos secundarios para ganar estrellas
        level2.addSecondaryObjective(new LevelObjective("objective_collect_item", LevelObjective.ObjectiveType.COLLECT_ITEM, false));
        level2.addSecondaryObjective(new LevelObjective("objective_avoid_enemies", LevelObjective.ObjectiveType.AVOID_ENEMIES, false));
        // No MAX_LINES objective is added here either, so this limit has no effect on stars as the
        // objectives stand.
        level2.setMaxLinesForStar(5); // Límite de líneas para el objetivo MAX_LINES
        
        levels.put(2, level2);
    }

    /**
     * Throws IllegalArgumentException for an unknown number; check with hasLevel first to avoid
     * it.
     */
    public void loadLevel(int levelNumber) {
        if (!levels.containsKey(levelNumber)) {
            throw new IllegalArgumentException("Level " + levelNumber + " does not exist");
        }

        currentLevel = levels.get(levelNumber);
        currentLevelNumber = levelNumber;
        
        // Reset player position
        int[] startPos = currentLevel.getStartPosition();
        // Position is reset from the level's start, but inventory and other player state are not
        // touched here.
        player.setPosition(startPos[0], startPos[1]);
        
        // Establecer la referencia al jugador en el nivel
        currentLevel.setPlayer(player);
    }

    /**
     * Accepts a level not held in the levels map and leaves currentLevelNumber unchanged; null
     * clears the level without moving the player. A fresh level also ends any game over.
     */
    public void setCurrentLevel(Level level) {
        this.currentLevel = level;
        this.gameOver = false;
        if (level != null) {
            int[] startPos = level.getStartPosition();
            player.setPosition(startPos[0], startPos[1]);
            
            // Establecer la referencia al jugador en el nivel
            level.setPlayer(player);
        }
    }

    /**
     * Enemies move before collisions are checked, so a contact caused by this tick's enemy move is
     * caught in the same tick.
     */
    public void update() {
        // Update enemies
        currentLevel.update();
        
        // Check collisions
        checkCollisions();
    }

    /**
     * An enemy hit sets gameOver and returns at once, so no item is collected on that tick.
     */
    private void checkCollisions() {
        // Check enemy collisions
        for (Enemy enemy : currentLevel.getEnemies()) {
            if (player.collidesWith(enemy)) {
                gameOver = true;
                return;
            }
        }

        // Check item collection
        List<Item> itemsToRemove = new ArrayList<>();
        for (Item item : currentLevel.getItems()) {
            if (player.collidesWith(item)) {
                player.collectItem(item);
                itemsToRemove.add(item);
            }
        }
        currentLevel.removeItems(itemsToRemove);
    }

    /**
     * Position only; unlike Level.evaluateCompletion this does not require the player to have
     * interacted with the computer.
     */
    public boolean isLevelCompleted() {
        // Get original computer position
        int[] computerPos = currentLevel.getComputerPosition();
            
            // Check if player is on the computer's original position
            return player.getX() == computerPos[0] && player.getY() == computerPos[1];
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public Player getPlayer() {
        return player;
    }

    public Level getCurrentLevel() {
        return currentLevel;
    }

    public int getCurrentLevelNumber() {
        return currentLevelNumber;
    }

    public boolean hasLevel(int levelNumber) {
        return levels.containsKey(levelNumber);
    }

    /**
     * Marca que se necesita un delay después de una interacción con la computadora
     */
    public void setInteractionDelay(boolean needsDelay) {
        this.needsInteractionDelay = needsDelay;
    }

    /**
     * Verifica si se necesita un delay después de una interacción con la computadora
     */
    public boolean needsInteractionDelay() {
        return needsInteractionDelay;
    }

    /**
     * Limpia el flag de delay después de una interacción
     */
    public void clearInteractionDelay() {
        this.needsInteractionDelay = false;
    }
}
