/*
 * Runs programs through the code editor of a live game screen on chapter 1 level 1 and reads
 * outcomes from popups, the console and SaveManager. Each test gets a new screen, stage and engine
 * with saved progress cleared first, and the engine is stopped and the stage hidden afterwards.
 * Programs run asynchronously, so tests wait with waitUntil for the result popup and then close it
 * with its button, leaving no popup for the next test. A guard from placeGuard lives on the shared
 * level object and is removed in closeLevel.
 */
package com.bradetia.core;

import static com.bradetia.GameTestSupport.button;
import static com.bradetia.GameTestSupport.findAll;
import static com.bradetia.GameTestSupport.onFx;
import static com.bradetia.GameTestSupport.popupWith;
import static com.bradetia.GameTestSupport.runFx;
import static com.bradetia.GameTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.GameTestSupport;
import com.bradetia.entities.Enemy;
import com.bradetia.ui.GameScreen;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays chapter 1 level 1 as GameApplication.startGame joins the screen and the engine.
 */
class GameEngineTest {
    /**
     * The same singleton the engine records completion in.
     */
    private final SaveManager saveManager = SaveManager.getInstance();
    private Stage stage;
    private GameScreen gameScreen;
    private GameEngine engine;
    private Parent root;
    /**
     * Non-null only after placeGuard; closeLevel uses it to undo that change to the shared level.
     */
    private Enemy guard;

    @BeforeAll
    static void startFx() throws Exception {
        GameTestSupport.startFx();
    }

    @BeforeEach
    void openLevel() throws Exception {
        // Cleared first so completion and star asserts start from no progress.
        GameTestSupport.clearProgress();
        runFx(() -> {
            gameScreen = new GameScreen(900, 650, ProgrammingLanguage.JAVA);
            root = gameScreen.getRoot();
            stage = new Stage();
            stage.setScene(new Scene(root, 900, 650));
            stage.show();
            engine = new GameEngine(gameScreen);
            // The level is loaded before start.
            engine.initializeWithLevel(1, 1);
            engine.start();
        });
    }

    @AfterEach
    void closeLevel() throws Exception {
        runFx(() -> {
            engine.stop();
            stage.hide();
        });
        if (guard != null) {
            // The level comes from the shared ChapterManager, so removing the guard keeps it out
            // of later tests.
            ChapterManager.getInstance().getChapter(1).getLevel(1).getEnemies().remove(guard);
        }
    }

    private void run(String program) throws Exception {
        runFx(() -> {
            // The first StyleClassedTextArea is taken as the code editor; replaceText replaces its
            // whole content.
            findAll(root, StyleClassedTextArea.class).get(0).replaceText(program);
            button(root, "RUN").fire();
        });
    }

    private void clickInPopup(String title, String buttonText) throws Exception {
        runFx(() -> button(popupWith(title), buttonText).fire());
    }

    @Test
    void reachingAndInteractingCompletesTheLevelWithTwoStars() throws Exception {
        // Eight steps right and eight down from the start reach the computer, and interact
        // finishes the level.
        run("player.moveRight(8);\nplayer.moveDown(8);\nplayer.interact();");

        // Up to 30 s, because the run plays out over time before the result popup shows.
        waitUntil(() -> popupWith("Level Completed!") != null, 30_000);
        assertTrue(onFx(() -> GameTestSupport.texts(popupWith("Level Completed!")).contains("Stars Earned: 2/3")));
        assertTrue(saveManager.isLevelCompleted(1, 1));
        assertEquals(2, saveManager.getLevelStars(1, 1));
        // Closing the popup keeps popupWith in later tests from finding it.
        clickInPopup("Level Completed!", "CONTINUE");
    }

    @Test
    void aRunMustInteractItselfToComplete() throws Exception {
        // Interacts, then steps off the computer: the level fails
        run("player.moveRight(8);\nplayer.moveDown(8);\nplayer.interact();\nplayer.moveUp();");
        waitUntil(() -> popupWith("Level Failed!") != null, 30_000);
        clickInPopup("Level Failed!", "TRY AGAIN");

        // Reaches the computer without interacting: the earlier interaction must not count
        run("player.moveRight(8);\nplayer.moveDown(8);");
        waitUntil(() -> popupWith("Level Failed!") != null, 30_000);

        assertFalse(saveManager.isLevelCompleted(1, 1));
        assertEquals(0, saveManager.getLevelStars(1, 1));
        clickInPopup("Level Failed!", "TRY AGAIN");
    }

    @Test
    void aProgramOfOnlyCommentsLeavesRunUsable() throws Exception {
        run("// nothing to do yet");
        // The first plain TextArea is taken as the console.
        assertTrue(onFx(() -> findAll(root, TextArea.class).get(0).getText().contains("No commands to execute.")));
        // RUN stays enabled after a program with no commands.
        assertFalse(onFx(() -> button(root, "RUN").isDisabled()));

        // The next program is taken, not refused as already executing
        run("player.moveRight();");
        // One step right does not reach the computer, so the level fails.
        waitUntil(() -> popupWith("Level Failed!") != null, 10_000);
        clickInPopup("Level Failed!", "TRY AGAIN");
    }

    @Test
    void aCompletedObjectiveIsTickedInTheObjectivesModal() throws Exception {
        // The objective text as the screen shows it, resolved through TranslationService from its
        // key.
        String primary = TranslationService.getInstance().getText(
                ChapterManager.getInstance().getChapter(1).getLevel(1).getPrimaryObjective().getDescriptionKey());
        runFx(() -> {
            gameScreen.updateObjectiveStatus(primary, true);
            // The objectives button and modal are matched by these Portuguese labels.
            button(root, "Ver Objetivos").fire();
        });

        Node modal = onFx(() -> popupWith("Objetivos da Fase"));
        // A completed objective is shown with a check-mark label.
        assertTrue(onFx(() -> GameTestSupport.texts(modal).contains("✓")));
        runFx(() -> button(modal, "Fechar").fire());
    }

    /**
     * Places a STATIC guard at (2,1), next to the player's start, for the rest of the test.
     */
    private void placeGuard() throws Exception {
        guard = new Enemy(2, 1, Enemy.Type.STATIC);
        ChapterManager.getInstance().getChapter(1).getLevel(1).addEnemy(guard);
        // The level is loaded again so the engine picks up the added guard.
        runFx(() -> engine.initializeWithLevel(1, 1));
    }

    @Test
    void aDefeatedRunStopsAndCannotComplete() throws Exception {
        placeGuard();
        run("player.moveRight(8);\nplayer.moveDown(8);\nplayer.interact();");
        // The first move right steps onto the guard, ending the run early.
        waitUntil(() -> popupWith("You were defeated! Try again.") != null, 10_000);
        // As long as the whole program would have taken had it gone on
        Thread.sleep(10_000);

        // Even after the remaining commands would have finished, no completion popup appears and
        // nothing is saved.
        assertTrue(onFx(() -> popupWith("Level Completed!") == null));
        assertFalse(saveManager.isLevelCompleted(1, 1));
        clickInPopup("You were defeated! Try again.", "TRY AGAIN");
    }

    @Test
    void tryAgainAfterGameOverGivesAPlayableLevel() throws Exception {
        placeGuard();
        run("player.moveRight();\nplayer.moveLeft();");
        waitUntil(() -> popupWith("You were defeated! Try again.") != null, 10_000);

        clickInPopup("You were defeated! Try again.", "TRY AGAIN");
        // Gives the retry time to reset the level before the checks.
        Thread.sleep(500);

        // After the retry no popup is left and RUN can be used again.
        assertFalse(onFx(GameTestSupport::anyPopupShowing));
        assertFalse(onFx(() -> button(root, "RUN").isDisabled()));
    }
}
