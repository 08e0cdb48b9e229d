/*
 * Builds the start screen and checks that its programming language picker and its PLAY and
 * SETTINGS buttons each call their own callback. The order in the shared list shows that each
 * action reports as soon as it happens.
 */
package com.bradetia.ui;

import static com.bradetia.GameTestSupport.button;
import static com.bradetia.GameTestSupport.findAll;
import static com.bradetia.GameTestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradetia.GameTestSupport;
import com.bradetia.core.GameLanguage;
import com.bradetia.core.ProgrammingLanguage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartScreenTest {

    @BeforeAll
    static void startFx() throws Exception {
        GameTestSupport.startFx();
    }

    @Test
    @SuppressWarnings("unchecked")
    void buttonsAndLanguagePickerCallTheirCallbacks() throws Exception {
        List<Object> calls = new ArrayList<>();
        runFx(() -> {
            StartScreen screen = new StartScreen(ProgrammingLanguage.JAVA, calls::add,
                    () -> calls.add("play"), () -> calls.add("settings"));
            // The buttons are found by their English labels, so the game language is set to
            // English first.
            screen.updateGameLanguage(GameLanguage.ENGLISH);
            new Scene(screen.getRoot()).getRoot().applyCss();
            // Picking Python passes the new value to the first callback before any button is
            // pressed.
            findAll(screen.getRoot(), ComboBox.class).get(0).setValue(ProgrammingLanguage.PYTHON);
            button(screen.getRoot(), "PLAY").fire();
            button(screen.getRoot(), "SETTINGS").fire();
        });
        assertEquals(List.of(ProgrammingLanguage.PYTHON, "play", "settings"), calls);
    }
}
