/*
 * Drives the whole application through a real Stage, firing buttons by their visible English
 * labels. Each test creates a new GameApplication and Stage on the FX thread, and the stage is
 * hidden after each test. Tests that change shared singletons set English back in finally blocks,
 * so later tests still find English labels.
 */
package com.bradetia.core;

import static com.bradetia.GameTestSupport.button;
import static com.bradetia.GameTestSupport.findAll;
import static com.bradetia.GameTestSupport.onFx;
import static com.bradetia.GameTestSupport.runFx;
import static com.bradetia.GameTestSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.GameTestSupport;
import com.bradetia.entities.Item;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GameApplicationTest {
    /**
     * Set by startApplication and used by click and closeWindow.
     */
    private Stage stage;

    @BeforeAll
    static void startFx() throws Exception {
        GameTestSupport.startFx();
    }

    @AfterEach
    void closeWindow() throws Exception {
        runFx(() -> stage.hide());
    }

    /**
     * start builds scenes and so must run on the FX thread; the application is returned for tests
     * that call stop directly.
     */
    private GameApplication startApplication() throws Exception {
        return onFx(() -> {
            GameApplication application = new GameApplication();
            stage = new Stage();
            application.start(stage);
            return application;
        });
    }

    private void click(String text) throws Exception {
        // The button is looked up in whichever scene is current, so clicks follow each screen
        // change.
        runFx(() -> button(stage.getScene().getRoot(), text).fire());
    }

    @Test
    void everyScreenOpensFromTheStartScreen() throws Exception {
        startApplication();
        click("SETTINGS");
        // Each screen is identified by a text only it shows.
        assertTrue(onFx(() -> texts(stage.getScene().getRoot()).contains("Game Language")));
        click("Back");
        click("PLAY");
        assertTrue(onFx(() -> texts(stage.getScene().getRoot()).contains("Select Chapter")));
        click("Select Level");
        assertTrue(onFx(() -> texts(stage.getScene().getRoot()).contains("Level 1")));
        click("START");
        assertTrue(onFx(() -> texts(stage.getScene().getRoot()).contains("RUN")));
        // Back stops the game loop and returns to level selection
        click("Back");
        assertTrue(onFx(() -> texts(stage.getScene().getRoot()).contains("Select Level")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void settingsSwitchTheGameToPortuguese() throws Exception {
        startApplication();
        click("SETTINGS");
        try {
            runFx(() -> {
                // applyCss builds control skins, so nodes inside controls become reachable for
                // findAll; the first ComboBox on the settings screen is taken as the game language
                // picker.
                stage.getScene().getRoot().applyCss();
                findAll(stage.getScene().getRoot(), ComboBox.class).get(0).setValue(GameLanguage.PORTUGUESE);
            });
            click("Save");

            List<String> texts = onFx(() -> texts(stage.getScene().getRoot()));
            // The list is passed as the message so a failure shows which texts were present.
            assertTrue(texts.containsAll(List.of("JOGAR", "CONFIGURAÇÕES", "Linguagem de Programação")), texts.toString());
        } finally {
            // Language settings live on in the shared SaveManager and TranslationService, so both
            // go back to English.
            SaveManager.getInstance().setGameLanguage(GameLanguage.ENGLISH);
            TranslationService.getInstance().setLanguage(GameLanguage.ENGLISH);
        }
    }

    @Test
    void thePendriveTotalSurvivesARestart() throws Exception {
        GameApplication application = startApplication();
        // At least 3, so it differs from the 0 left by the reset below.
        int total = Item.getTotalPendrivesCollected() + 3;
        Item.setTotalPendrivesCollected(total);
        // Called directly, as JavaFX would on exit, so the total is saved.
        runFx(application::stop);
        runFx(() -> stage.hide());
        // The assert can then only pass if the second start loads the total back.
        Item.resetPendrivesCollected();

        startApplication();

        assertEquals(total, Item.getTotalPendrivesCollected());
    }
}
