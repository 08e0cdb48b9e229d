package com.bradetia.core;

import java.util.Map;
import java.util.TreeMap;

/**
 * A group of levels keyed by level id; name and description are translation keys.
 */
public class Chapter {
    private final int id;
    private final String nameKey;
    private final String descriptionKey;
    /**
     * Sorted by level id, so screens list the levels in order.
     */
    private final Map<Integer, Level> levels = new TreeMap<>();

    public Chapter(int id, String nameKey, String descriptionKey) {
        this.id = id;
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the translation key itself, not display text.
     */
    public String getName() {
        return nameKey;
    }

    public String getDescription() {
        return descriptionKey;
    }

    /**
     * Putting a second level under an existing id replaces the first.
     */
    public void addLevel(int levelId, Level level) {
        levels.put(levelId, level);
    }

    public Level getLevel(int levelId) {
        return levels.get(levelId);
    }

    public boolean hasLevel(int levelId) {
        return levels.containsKey(levelId);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change the chapter; iteration
     * is by ascending level id.
     */
    public Map<Integer, Level> getLevels() {
        return levels;
    }
}
