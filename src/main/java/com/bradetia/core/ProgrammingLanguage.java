package com.bradetia.core;

/**
 * Enum representing the language style the player writes commands in
 */
public enum ProgrammingLanguage {
    /**
     * The start screen picker lists these in declaration order.
     */
    JAVA,
    JAVASCRIPT,
    PYTHON
}
