package com.bradetia.core;

/**
 * Enum representing the language used for the game UI
 */
public enum GameLanguage {
    ENGLISH("English"),
    PORTUGUESE("Português");

    /**
     * Shown to the user as is, in the language's own name rather than translated.
     */
    private final String displayName;

    GameLanguage(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the display name of the language
     *
     * @return Display name
     */
    public String getDisplayName() {
        return displayName;
    }
}
