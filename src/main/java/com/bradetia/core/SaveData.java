package com.bradetia.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class to manage save data for the game
 */
public class SaveData implements Serializable {
    /**
     * Saves are Java-serialized; changing field types or this id makes existing save files fail to
     * load.
     */
    private static final long serialVersionUID = 1L;
    
    private GameLanguage gameLanguage;
    private ProgrammingLanguage programmingLanguage;
    /**
     * Chapter id to the set of completed level ids within it; a Set, so completing a level twice
     * counts once.
     */
    private Map<Integer, Set<Integer>> completedLevels;
    /**
     * Key format "chapterId_levelId" must match in every method that builds or parses it.
     */
    private Map<String, Integer> levelStars; // Key: "chapterId_levelId", Value: estrellas obtenidas
    private int currentChapterId;
    private int currentLevelId;
    private int totalPendrivesCollected;
    
    public SaveData() {
        this.gameLanguage = GameLanguage.ENGLISH;
        this.programmingLanguage = ProgrammingLanguage.JAVA;
        this.completedLevels = new HashMap<>();
        this.levelStars = new HashMap<>();
        this.currentChapterId = 1;
        this.currentLevelId = 1;
        this.totalPendrivesCollected = 0;
    }
    
    public GameLanguage getGameLanguage() {
        return gameLanguage;
    }
    
    public void setGameLanguage(GameLanguage gameLanguage) {
        this.gameLanguage = gameLanguage;
    }
    
    public ProgrammingLanguage getProgrammingLanguage() {
        return programmingLanguage;
    }
    
    public void setProgrammingLanguage(ProgrammingLanguage programmingLanguage) {
        this.programmingLanguage = programmingLanguage;
    }
    
    /**
     * Marca un nivel como completado con un número específico de estrellas
     * @param chapterId ID del capítulo
     * @param levelId ID del nivel
     * @param stars Número de estrellas obtenidas
     */
    public void markLevelCompleted(int chapterId, int levelId, int stars) {
        // The level is recorded as completed even when 0 stars are passed.
        completedLevels.computeIfAbsent(chapterId, k -> new HashSet<>()).add(levelId);
        
        // Guardar las estrellas obtenidas
        String levelKey = chapterId + "_" + levelId;
        Integer currentStars = levelStars.get(levelKey);
        
        // Solo actualizar si las nuevas estrellas son mejores que las anteriores
        if (currentStars == null || stars > currentStars) {
            levelStars.put(levelKey, stars);
        }
    }
    
    public boolean isLevelCompleted(int chapterId, int levelId) {
        return completedLevels.containsKey(chapterId) && 
               completedLevels.get(chapterId).contains(levelId);
    }
    
    /**
     * Obtiene el número de estrellas obtenidas en un nivel específico
     * @param chapterId ID del capítulo
     * @param levelId ID del nivel
     * @return Número de estrellas, 0 si no hay registro
     */
    public int getLevelStars(int chapterId, int levelId) {
        // levelStars can be null in data deserialized from files written before this field
        // existed.
        if (levelStars == null) {
            return 0;
        }
        String levelKey = chapterId + "_" + levelId;
        return levelStars.getOrDefault(levelKey, 0);
    }
    
    /**
     * Obtiene el total de estrellas obtenidas en todos los niveles
     * @return Número total de estrellas
     */
    public int getTotalStars() {
        if (levelStars == null) {
            return 0;
        }
        return levelStars.values().stream().mapToInt(Integer::intValue).sum();
    }
    
    /**
     * Obtiene el total de estrellas obtenidas en un capítulo específico
     * @param chapterId ID del capítulo
     * @return Número total de estrellas en el capítulo
     */
    public int getChapterStars(int chapterId) {
        if (levelStars == null) {
            return 0;
        }
        return levelStars.entrySet().stream()
                   .filter(entry -> entry.getKey().startsWith(chapterId + "_"))
                   .mapToInt(Map.Entry::getValue)
                   .sum();
    }
    
    public Map<Integer, Set<Integer>> getCompletedLevels() {
        return completedLevels;
    }
    
    public void setCompletedLevels(Map<Integer, Set<Integer>> completedLevels) {
        this.completedLevels = completedLevels;
    }
    
    public Map<String, Integer> getLevelStars() {
        return levelStars;
    }
    
    public void setLevelStars(Map<String, Integer> levelStars) {
        this.levelStars = levelStars;
    }
    
    public int getCurrentChapterId() {
        return currentChapterId;
    }
    
    public void setCurrentChapterId(int currentChapterId) {
        this.currentChapterId = currentChapterId;
    }
    
    public int getCurrentLevelId() {
        return currentLevelId;
    }
    
    public void setCurrentLevelId(int currentLevelId) {
        this.currentLevelId = currentLevelId;
    }
    
    /**
     * Counts distinct completed levels in the chapter, not stars.
     */
    public int getChapterProgress(int chapterId) {
        // Si el capítulo no existe en completedLevels, devolver 0
        if (!completedLevels.containsKey(chapterId)) {
            return 0;
        }
        return completedLevels.get(chapterId).size();
    }

    public int getTotalPendrivesCollected() {
        return totalPendrivesCollected;
    }

    public void setTotalPendrivesCollected(int total) {
        this.totalPendrivesCollected = total;
    }

    public void addPendrive() {
        this.totalPendrivesCollected++;
    }
}
