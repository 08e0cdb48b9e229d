/*
 * Tests the shared SaveManager with its real save file: a level keeps its best star count, and
 * progress and both language choices come back after a reload. Progress is cleared before each
 * test, and the languages are reset in finally because the singletons keep them.
 */
package com.bradetia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.GameTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SaveManagerTest {
    private final SaveManager saveManager = SaveManager.getInstance();

    @BeforeEach
    void clearProgress() {
        GameTestSupport.clearProgress();
    }

    @Test
    void keepsTheBestStarsOfALevel() {
        saveManager.markLevelCompleted(1, 2, 2);
        // A later, lower result of 1 must not replace the earlier 2.
        saveManager.markLevelCompleted(1, 2, 1);
        assertEquals(2, saveManager.getLevelStars(1, 2));
        saveManager.markLevelCompleted(1, 2, 3);
        assertEquals(3, saveManager.getLevelStars(1, 2));
        // Three completions of the same level count once in the chapter's progress.
        assertEquals(1, saveManager.getChapterProgress(1));
    }

    @Test
    void progressAndLanguagesComeBackFromTheSaveFile() {
        saveManager.markLevelCompleted(1, 2, 3);
        saveManager.setGameLanguage(GameLanguage.PORTUGUESE);
        saveManager.setProgrammingLanguage(ProgrammingLanguage.PYTHON);
        SaveData inMemory = saveManager.getSaveData();
        try {
            // Replaces the in-memory SaveData with a new object read from the file, so the asserts
            // below pass only if the calls above were written through.
            saveManager.loadGame();

            assertNotSame(inMemory, saveManager.getSaveData());
            assertTrue(saveManager.isLevelCompleted(1, 2));
            assertEquals(3, saveManager.getLevelStars(1, 2));
            assertEquals(GameLanguage.PORTUGUESE, saveManager.getGameLanguage());
            assertEquals(ProgrammingLanguage.PYTHON, saveManager.getProgrammingLanguage());
        } finally {
            saveManager.setGameLanguage(GameLanguage.ENGLISH);
            saveManager.setProgrammingLanguage(ProgrammingLanguage.JAVA);
            TranslationService.getInstance().setLanguage(GameLanguage.ENGLISH);
        }
    }
}
