package com.bradetia.core;

import java.util.List;

/**
 * Clase que representa el resultado del nivel después de completarlo,
 * incluyendo si se completó y el número de estrellas obtenidas
 */
public class LevelResult {
    /**
     * completed false always comes with starsEarned 0 and an empty objective list from
     * Level.evaluateCompletion.
     */
    private final boolean completed;
    private final int starsEarned;
    private final List<LevelObjective> completedObjectives;
    private final int linesUsed; // Número de líneas utilizadas en el código
    
    public LevelResult(boolean completed, int starsEarned, List<LevelObjective> completedObjectives, int linesUsed) {
        this.completed = completed;
        this.starsEarned = starsEarned;
        // Stored by reference, so changes to the caller's list show through
        // getCompletedObjectives.
        this.completedObjectives = completedObjectives;
        this.linesUsed = linesUsed;
    }
    
    public boolean isCompleted() {
        return completed;
    }
    
    public int getStarsEarned() {
        return starsEarned;
    }
    
    public List<LevelObjective> getCompletedObjectives() {
        return completedObjectives;
    }
    
    public int getLinesUsed() {
        return linesUsed;
    }
}
