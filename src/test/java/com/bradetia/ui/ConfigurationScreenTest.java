/*
 * Checks that the settings screen enables Save only while a picked value differs from the starting
 * English and Java choice. Saving must report only the setting that changed and then call the back
 * callback. The two combo boxes are edited in turn, and Save's disabled state is read after each
 * edit.
 */
package com.bradetia.ui;

import static com.bradetia.GameTestSupport.button;
import static com.bradetia.GameTestSupport.findAll;
import static com.bradetia.GameTestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradetia.GameTestSupport;
import com.bradetia.core.GameLanguage;
import com.bradetia.core.ProgrammingLanguage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigurationScreenTest {

    @BeforeAll
    static void startFx() throws Exception {
        GameTestSupport.startFx();
    }

    @Test
    @SuppressWarnings("unchecked")
    void saveFollowsChangesAndCallsOnlyTheChangedCallbackThenBack() throws Exception {
        List<Object> calls = new ArrayList<>();
        runFx(() -> {
            // Both language callbacks add to the same list, so the final list shows which of them
            // fired.
            ConfigurationScreen screen = new ConfigurationScreen(GameLanguage.ENGLISH, ProgrammingLanguage.JAVA,
                    calls::add, calls::add, () -> calls.add("back"));
            new Scene(screen.getRoot()).getRoot().applyCss();
            // The combo boxes come back in tree order, with index 0 as the game language and index
            // 1 as the programming language, as the values set on them show.
            List<ComboBox> comboBoxes = findAll(screen.getRoot(), ComboBox.class);
            Button save = button(screen.getRoot(), "Save");
            assertTrue(save.isDisabled());

            comboBoxes.get(0).setValue(GameLanguage.PORTUGUESE);
            assertFalse(save.isDisabled());
            // Setting the game language back to English disables Save again, so Save compares the
            // pick with the starting values rather than noting any edit.
            comboBoxes.get(0).setValue(GameLanguage.ENGLISH);
            assertTrue(save.isDisabled());
            comboBoxes.get(1).setValue(ProgrammingLanguage.PYTHON);
            assertFalse(save.isDisabled());

            save.fire();
        });
        // The game language ends unchanged, so only the Python choice is reported, followed by
        // back.
        assertEquals(List.of(ProgrammingLanguage.PYTHON, "back"), calls);
    }
}
