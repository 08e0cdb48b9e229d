/*
 * Builds the chapter selection screen on the JavaFX thread from saved progress, then checks the
 * card's text and its two callbacks. Progress is cleared first and then only level 1 of chapter 1
 * is saved with 2 stars, so the card must show one of two levels done and 2 of 6 stars.
 */
package com.bradetia.ui;

import static com.bradetia.GameTestSupport.button;
import static com.bradetia.GameTestSupport.runFx;
import static com.bradetia.GameTestSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.GameTestSupport;
import com.bradetia.core.SaveManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChapterSelectionScreenTest {

    @BeforeAll
    static void startFx() throws Exception {
        GameTestSupport.startFx();
    }

    @Test
    void cardShowsSavedProgressAndButtonsReport() throws Exception {
        GameTestSupport.clearProgress();
        SaveManager.getInstance().markLevelCompleted(1, 1, 2);
        List<Object> calls = new ArrayList<>();
        runFx(() -> {
            // The level callback receives the chapter id, so selecting the card adds 1 to calls.
            ChapterSelectionScreen screen = new ChapterSelectionScreen(() -> calls.add("back"), calls::add);
            List<String> texts = texts(screen.getRoot());
            assertTrue(texts.contains("1 / 2 levels completed"), texts.toString());
            assertTrue(texts.contains("⭐ 2 / 6 Stars"), texts.toString());

            button(screen.getRoot(), "Select Level").fire();
            button(screen.getRoot(), "Back").fire();
        });
        // The list order shows that Select Level fired before Back.
        assertEquals(List.of(1, "back"), calls);
    }
}
