/*
 * Checks that a text missing in Portuguese falls back to its English text and that an unknown key
 * comes back marked with its name.
 */
package com.bradetia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TranslationServiceTest {

    @Test
    void missingPortugueseFallsBackToEnglishAndUnknownKeysAreMarked() {
        TranslationService translationService = TranslationService.getInstance();
        // Registered only in English, so the Portuguese lookup has to fall back.
        translationService.addTranslation("test_english_only", GameLanguage.ENGLISH, "English only");
        translationService.setLanguage(GameLanguage.PORTUGUESE);
        try {
            assertEquals("English only", translationService.getText("test_english_only"));
            assertEquals("MISSING_TEXT[no_such_key]", translationService.getText("no_such_key"));
        } finally {
            // The service is a shared singleton, so English is restored for other tests.
            translationService.setLanguage(GameLanguage.ENGLISH);
        }
    }
}
