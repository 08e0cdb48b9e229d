/*
 * Holds the game's chapters in a map keyed by chapter id, filled by the single lazily created
 * instance with chapter 1 and its two levels. Each Level built here is the template that
 * GameEngine copies before every run. The copy takes walls, start, computer, items, enemies and
 * the line limit from it, and shares the objective objects by reference.
 */
package com.bradetia.core;

import com.bradetia.entities.Enemy;
import com.bradetia.entities.Item;

import java.util.HashMap;
import java.util.Map;

public class ChapterManager {
    private static ChapterManager instance;
    private final Map<Integer, Chapter> chapters;
    
    private ChapterManager() {
        chapters = new HashMap<>();
        initializeChapters();
    }
    
    public static ChapterManager getInstance() {
        if (instance == null) {
            instance = new ChapterManager();
        }
        return instance;
    }
    
    /**
     * Chapter names are translation keys. GameEngine splits the translated text on a colon and
     * keeps the part after it, so each such text needs a colon.
     */
    private void initializeChapters() {
        // Chapter 1
        Chapter chapter1 = new Chapter(1, "chapter1_name", "chapter1_desc");
        
        // Level 1-1
        Level level1 = new Level(10, 10);
        // Each wall is given as two cell positions; GameEngine's copy passes the same cell twice
        // to rebuild a single wall tile.
        level1.addWall(2, 2, 6, 2);
        level1.addWall(2, 2, 2, 6);
        level1.addItem(new Item(8, 8, Item.Type.PENDRIVE));
        level1.addComputer(9, 9);
        level1.setStartPosition(1, 1);
        level1.setObjective("level1_objective");
        // The level's evaluation compares this with the count of non-empty program lines that
        // GameEngine passes in, for example 3 for a three-line program.
        level1.setMaxLinesForStar(3);
        
        // Primary objective for Level 1
        LevelObjective primary1 = new LevelObjective("objective_reach_exit", LevelObjective.ObjectiveType.REACH_EXIT, true);
        
        // Secondary optional objectives for Level 1
        LevelObjective secondary1_1 = new LevelObjective("objective_max_lines", LevelObjective.ObjectiveType.MAX_LINES, false);
        LevelObjective secondary1_2 = new LevelObjective("objective_collect_item", LevelObjective.ObjectiveType.COLLECT_ITEM, false);
        
        level1.setPrimaryObjective(primary1);
        level1.addSecondaryObjective(secondary1_1);
        level1.addSecondaryObjective(secondary1_2);
        
        // Level ids are consecutive because GameEngine offers a next level only when the chapter
        // has the current id plus one, so a gap would end the chapter at that point.
        chapter1.addLevel(1, level1);
        
        // Level 1-2
        Level level2 = new Level(12, 12);
        level2.addWall(3, 3, 8, 3);
        level2.addWall(8, 3, 8, 8);
        level2.addEnemy(new Enemy(6, 6, Enemy.Type.PATROL));
        level2.addItem(new Item(10, 10, Item.Type.PENDRIVE));
        level2.addComputer(11, 11);
        level2.setStartPosition(1, 1);
        level2.setObjective("level2_objective");
        level2.setMaxLinesForStar(3);
        
        // Primary objective for Level 2
        LevelObjective primary2 = new LevelObjective("objective_reach_exit", LevelObjective.ObjectiveType.REACH_EXIT, true);
        
        // Secondary optional objectives for Level 2
        LevelObjective secondary2_1 = new LevelObjective("objective_max_lines", LevelObjective.ObjectiveType.MAX_LINES, false);
        LevelObjective secondary2_2 = new LevelObjective("objective_collect_item", LevelObjective.ObjectiveType.COLLECT_ITEM, false);

        level2.setPrimaryObjective(primary2);
        level2.addSecondaryObjective(secondary2_1);
        level2.addSecondaryObjective(secondary2_2);
        
        chapter1.addLevel(2, level2);
        
        // Add chapter to map
        chapters.put(chapter1.getId(), chapter1);
    }
    
    public Map<Integer, Chapter> getChapters() {
        // Returns the live map, so a caller's changes show up in getChapter and hasChapter.
        return chapters;
    }
    
    public Chapter getChapter(int chapterId) {
        return chapters.get(chapterId);
    }
    
    public boolean hasChapter(int chapterId) {
        return chapters.containsKey(chapterId);
    }
    
    public void addChapter(Chapter chapter) {
        // Replaces any existing chapter with the same id.
        chapters.put(chapter.getId(), chapter);
    }
}
