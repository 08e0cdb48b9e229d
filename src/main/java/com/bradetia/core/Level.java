/*
 * Holds one grid level: a width-by-height wall map indexed [x][y], enemies, items, a start cell, a
 * computer cell and the objectives that score it. A builder such as GameState.initializeLevels
 * fills it through the add and set calls, and the game loop then calls update to move enemies and
 * reads the lists to resolve collisions. When a run ends, evaluateCompletion scores it against the
 * player given through setPlayer, so setPlayer must come first. Getters return the live lists and
 * arrays, so a caller that changes them changes the level itself.
 */
package com.bradetia.core;

import com.bradetia.entities.Enemy;
import com.bradetia.entities.Item;
import com.bradetia.entities.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a game level with objectives and evaluation
 */
public class Level {
    private final int width;
    private final int height;
    /**
     * Indexed [x][y]; every cell starts false and only addWall sets cells to true.
     */
    private final boolean[][] walls;
    private final List<Enemy> enemies;
    private final List<Item> items;
    /**
     * Both two-element {x, y} arrays stay at (0, 0) until setStartPosition or addComputer write
     * them.
     */
    private final int[] startPosition;
    private final int[] computerPosition;
    private String objectiveKey;
    
    // Sistema de objetivos
    private Player player; // Referencia al jugador para verificar estado
    private LevelObjective primaryObjective; // Objetivo principal
    private final List<LevelObjective> secondaryObjectives; // Objetivos secundarios
    private int maxLinesForStar; // Número máximo de líneas para obtener una estrella adicional

    public Level(int width, int height) {
        this.width = width;
        this.height = height;
        this.walls = new boolean[width][height];
        this.enemies = new ArrayList<>();
        this.items = new ArrayList<>();
        this.startPosition = new int[2];
        this.computerPosition = new int[2];
        this.objectiveKey = "";
        this.secondaryObjectives = new ArrayList<>();
        // Kept when no setMaxLinesForStar call follows; only a MAX_LINES secondary objective reads
        // this limit.
        this.maxLinesForStar = 3; // Valor por defecto
    }

    /**
     * Marks every cell between the two ends inclusive, given in either order: addWall(2, 2, 6, 2)
     * fills x = 2..6 on row 2. Equal endpoints take the vertical branch and mark a single cell.
     * Diagonal ends throw, and a cell outside the grid raises ArrayIndexOutOfBoundsException,
     * possibly after earlier cells of the same line were already set.
     */
    public void addWall(int x1, int y1, int x2, int y2) {
        if (x1 == x2) { // Vertical wall
            int start = Math.min(y1, y2);
            int end = Math.max(y1, y2);
            for (int y = start; y <= end; y++) {
                walls[x1][y] = true;
            }
        } else if (y1 == y2) { // Horizontal wall
            int start = Math.min(x1, x2);
            int end = Math.max(x1, x2);
            for (int x = start; x <= end; x++) {
                walls[x][y1] = true;
            }
        } else {
            throw new IllegalArgumentException("Only horizontal or vertical walls are supported");
        }
    }

    public void addEnemy(Enemy enemy) {
        enemies.add(enemy);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void removeItems(List<Item> itemsToRemove) {
        // removeAll matches by equals, so every entry equal to one in the list is dropped;
        // GameState passes the items the player touched this update.
        items.removeAll(itemsToRemove);
    }

    public void setStartPosition(int x, int y) {
        startPosition[0] = x;
        startPosition[1] = y;
    }

    public void addComputer(int x, int y) {
        computerPosition[0] = x;
        computerPosition[1] = y;
    }

    public void setObjective(String objectiveKey) {
        this.objectiveKey = objectiveKey;
    }
    
    public void setPrimaryObjective(LevelObjective objective) {
        this.primaryObjective = objective;
    }
    
    public void addSecondaryObjective(LevelObjective objective) {
        this.secondaryObjectives.add(objective);
    }
    
    public void setMaxLinesForStar(int maxLines) {
        this.maxLinesForStar = maxLines;
    }
    
    public void setPlayer(Player player) {
        this.player = player;
    }
    
    public Player getPlayer() {
        return player;
    }

    public void update() {
        // Update enemies
        for (Enemy enemy : enemies) {
            // Each enemy is handed this level as the context for its move, in list order.
            enemy.update(this);
        }
    }

    public boolean isWall(int x, int y) {
        // Any cell off the grid counts as a wall, so callers need no separate bounds check: on a
        // 10x10 level isWall(10, 0) and isWall(-1, 5) are both true.
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return true; // Boundary walls
        }
        return walls[x][y];
    }

    public boolean isAtComputer(int x, int y) {
        return x == computerPosition[0] && y == computerPosition[1];
    }
    
    /**
     * Evalúa el resultado del nivel después de la ejecución del código
     * @param linesUsed Número de líneas utilizadas en la solución
     * @return Resultado del nivel completado
     */
    public LevelResult evaluateCompletion(int linesUsed) {
        // Scoring is 1 star for the primary objective plus 1 per completed secondary; if the
        // primary fails the result carries 0 stars, whatever the secondaries would have given.
        List<LevelObjective> completedObjectives = new ArrayList<>();
        boolean primaryCompleted = false;
        int starsEarned = 0;
        
        System.out.println("DEBUG: Evaluating completion with " + linesUsed + " lines");
        System.out.println("DEBUG: Player position: (" + player.getX() + ", " + player.getY() + ")");
        System.out.println("DEBUG: Computer position: (" + computerPosition[0] + ", " + computerPosition[1] + ")");
        System.out.println("DEBUG: Items remaining in level: " + items.size());
        System.out.println("DEBUG: Player inventory size: " + player.getInventory().size());
        
        // Verificar si el jugador llegó a la computadora
        boolean reachedComputer = isAtComputer(player.getX(), player.getY());
        // Standing on the computer cell is not enough; the player must also have interacted with
        // it.
        boolean interactedWithComputer = player.hasInteractedWithComputer();
        
        System.out.println("DEBUG: Reached computer: " + reachedComputer);
        System.out.println("DEBUG: Interacted with computer: " + interactedWithComputer);
        
        if (reachedComputer && interactedWithComputer) {
            completedObjectives.add(primaryObjective);
            primaryCompleted = true;
            starsEarned++; // Primera estrella por completar el objetivo principal
            System.out.println("DEBUG: Primary objective completed - 1 star earned");
            
            // Verificar objetivos secundarios si el principal está completado
            if (primaryCompleted) {
                System.out.println("DEBUG: Checking " + secondaryObjectives.size() + " secondary objectives");
                
                for (LevelObjective secondary : secondaryObjectives) {
                    boolean secondaryCompleted = false;
                    
                    switch (secondary.getType()) {
                        case MAX_LINES:
                            // Inclusive: with the default limit of 3, a 3-line solution earns the
                            // star and a 4-line one does not.
                            secondaryCompleted = linesUsed <= maxLinesForStar;
                            System.out.println("DEBUG: MAX_LINES objective - used: " + linesUsed + ", max: " + maxLinesForStar + ", completed: " + secondaryCompleted);
                            break;
                            
                        case COLLECT_ITEM:
                            // Passes with any entry at all in the player's inventory.
                            secondaryCompleted = player.getInventory().size() > 0;
                            System.out.println("DEBUG: COLLECT_ITEM objective - inventory size: " + player.getInventory().size() + ", completed: " + secondaryCompleted);
                            break;
                            
                        case AVOID_ENEMIES:
                            // Only health of exactly 100 passes; any lower value fails it.
                            secondaryCompleted = player.getHealth() == 100;
                            System.out.println("DEBUG: AVOID_ENEMIES objective - health: " + player.getHealth() + ", completed: " + secondaryCompleted);
                            break;
                            
                        // Se pueden añadir más tipos de objetivos
                        default:
                            // REACH_EXIT and any other type earn nothing when used as a secondary
                            // objective.
                            break;
                    }
                    
                    if (secondaryCompleted) {
                        completedObjectives.add(secondary);
                        // For level 2 as built in GameState, reaching and using the computer while
                        // holding a pendrive and with health at 100 gives 1 + 1 + 1 = 3 stars.
                        starsEarned++; // Estrella adicional por cada objetivo secundario
                        System.out.println("DEBUG: Secondary objective completed - total stars: " + starsEarned);
                    }
                }
            }
            
            System.out.println("DEBUG: Final result - stars: " + starsEarned + ", objectives completed: " + completedObjectives.size());
            // primaryCompleted is always true here; completedObjectives holds the primary first,
            // then the passed secondaries in the order they were added.
            return new LevelResult(primaryCompleted, starsEarned, completedObjectives, linesUsed);
        }
        
        System.out.println("DEBUG: Primary objective not completed - reachedComputer: " + reachedComputer + ", interactedWithComputer: " + interactedWithComputer);
        // No se completó el objetivo principal
        return new LevelResult(false, 0, completedObjectives, linesUsed);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Enemy> getEnemies() {
        return enemies;
    }

    public List<Item> getItems() {
        return items;
    }

    public int[] getStartPosition() {
        // Returns the internal array rather than a copy; GameState reads it to place the player.
        return startPosition;
    }

    public int[] getComputerPosition() {
        return computerPosition;
    }

    public String getObjective() {
        return objectiveKey;
    }
    
    public LevelObjective getPrimaryObjective() {
        return primaryObjective;
    }
    
    public List<LevelObjective> getSecondaryObjectives() {
        return secondaryObjectives;
    }
    
    public int getMaxLinesForStar() {
        return maxLinesForStar;
    }
}
