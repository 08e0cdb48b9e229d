/*
 * Builds the level selection screen for chapter 1 over saved progress and checks each level card's
 * title, status, lit stars and START button. Only level 1 is saved as completed, with 2 stars, so
 * the first card shows completed and the second does not.
 */
package com.bradetia.ui;

import static com.bradetia.GameTestSupport.button;
import static com.bradetia.GameTestSupport.findAll;
import static com.bradetia.GameTestSupport.runFx;
import static com.bradetia.GameTestSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradetia.GameTestSupport;
import com.bradetia.core.SaveManager;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LevelSelectionScreenTest {

    @BeforeAll
    static void startFx() throws Exception {
        GameTestSupport.startFx();
    }

    @Test
    void cardsFollowLevelOrderShowCompletionAndReportTheStartedLevel() throws Exception {
        GameTestSupport.clearProgress();
        SaveManager.getInstance().markLevelCompleted(1, 1, 2);
        List<String> started = new ArrayList<>();
        runFx(() -> {
            // The back handler is null and never fired here, and the start callback joins the ids
            // as "chapter-level".
            LevelSelectionScreen screen = new LevelSelectionScreen(1, null, (chapterId, levelId) -> started.add(chapterId + "-" + levelId));
            // The first FlowPane holds one card for each level, in level order.
            List<Node> cards = findAll(screen.getRoot(), FlowPane.class).get(0).getChildren();
            assertEquals(2, cards.size());
            assertEquals(List.of("Level 1", "Completed"), texts(cards.get(0)).subList(0, 2));
            assertEquals(List.of("Level 2", "Not completed"), texts(cards.get(1)).subList(0, 2));
            // A lit star is a ⭐ label filled gold (255, 215, 0), and the 2 saved stars light
            // exactly two of them.
            long litStars = findAll(cards.get(0), Label.class).stream()
                    .filter(label -> label.getText().equals("⭐") && label.getTextFill().equals(Color.rgb(255, 215, 0)))
                    .count();
            assertEquals(2, litStars);

            // Starting the second card must report chapter 1, level 2, as "1-2".
            button(cards.get(1), "START").fire();
        });
        assertEquals(List.of("1-2"), started);
    }
}
