/*
 * Checks how CommandExecutor turns one typed line of Java- or Python-style player code into moves
 * or messages against a single GameState. The state is rebuilt before each test, and both
 * executors wrap that same state, so a move run through either one changes the player position
 * that the assertions read.
 */
package com.bradetia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradetia.core.GameState;
import com.bradetia.core.ProgrammingLanguage;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandExecutorTest {
    private GameState gameState;
    private CommandExecutor java;
    private CommandExecutor python;

    @BeforeEach
    void loadLevel() {
        gameState = new GameState();
        // Level 1 of GameState starts the player at (1, 1), away from the computer
        gameState.loadLevel(1);
        java = new CommandExecutor(gameState, ProgrammingLanguage.JAVA);
        python = new CommandExecutor(gameState, ProgrammingLanguage.PYTHON);
    }

    @Test
    void stepsExpandIntoSingleMovesAndZeroStepsAreRefused() {
        // A step count of 3 expands into three calls with no argument, while a count of 0 is not
        // expanded and stays one line, so the refusal comes from executeCommand.
        assertEquals(List.of("player.moveUp()", "player.moveUp()", "player.moveUp()"), java.expandCommand("player.moveUp(3)"));
        assertEquals(List.of("player.moveUp(0)"), java.expandCommand("player.moveUp(0)"));
        assertEquals("Number of steps must be positive.", java.executeCommand("player.moveUp(0)"));
    }

    @Test
    void pythonTakesSnakeCaseNamesOnly() {
        assertEquals("Moved right", python.executeCommand("player.move_right()"));
        // One move right from x = 1 leaves x at 2, so the snake_case name reached the same move as
        // the Java name.
        assertEquals(2, gameState.getPlayer().getX());
        // The camelCase name counts as a bad format rather than an unknown command.
        assertEquals("Invalid command format. Use: player.action() or player.move_*(steps)",
                python.executeCommand("player.moveRight()"));
    }

    @Test
    void commentsRunAsNothing() {
        // Each language's own comment marker gives an empty result instead of an error.
        assertEquals("", java.executeCommand("// player.moveUp()"));
        assertEquals("", python.executeCommand("# player.move_up()"));
    }

    @Test
    void unknownActionsAndInteractAwayFromTheComputerAreReported() {
        assertEquals("Unknown command: fly", java.executeCommand("player.fly()"));
        // interact depends on position, and the player is away from the computer when the level
        // starts.
        assertEquals("You must be at the computer to interact with it.", java.executeCommand("player.interact()"));
    }
}
