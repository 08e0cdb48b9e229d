/*
 * Turns one line of player code into game actions for the language chosen at construction. Callers
 * can first pass a line to expandCommand, which splits a counted move such as player.moveUp(3)
 * into repeated single-step calls. Each resulting line then goes to executeCommand, which matches
 * it, checks the step count and dispatches on the action name. executeAction moves the player, or
 * runs the timed computer interaction, and returns the text shown to the user. The GameState is
 * shared, so every call acts on its current player and level.
 */
package com.bradetia.parser;

import com.bradetia.core.AudioManager;
import com.bradetia.core.GameState;
import com.bradetia.core.ProgrammingLanguage;
import com.bradetia.entities.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandExecutor {
    private final GameState gameState;
    private final ProgrammingLanguage language;
    
    /**
     * Accepts only an exact call such as player.moveUp(3) or player.moveUp(3);: letters for the
     * action, an optional non-negative integer argument and an optional closing semicolon.
     */
    private static final Pattern JAVA_COMMAND_PATTERN = Pattern.compile(
        "player\\.([a-zA-Z]+)\\((?:(\\d+))?\\);?"
    );
    
    /**
     * The Python form allows lowercase letters and underscores, as in player.move_up(2), and
     * accepts no trailing semicolon.
     */
    private static final Pattern PYTHON_COMMAND_PATTERN = Pattern.compile(
        "player\\.([a-z_]+)\\((?:(\\d+))?\\)"
    );
    
    public CommandExecutor(GameState gameState, ProgrammingLanguage language) {
        this.gameState = gameState;
        this.language = language;
    }
    
    /**
     * Always returns at least one line. Comments, unmatched text, non-move actions and bad counts
     * come back unchanged as a single entry. For example, player.moveLeft(3); becomes three copies
     * of player.moveLeft(), and the semicolon is dropped.
     */
    public List<String> expandCommand(String command) {
        command = command.trim();
        List<String> expandedCommands = new ArrayList<>();
        
        // Skip comments
        if ((language == ProgrammingLanguage.JAVA || language == ProgrammingLanguage.JAVASCRIPT) && command.startsWith("//")) {
            expandedCommands.add(command);
            return expandedCommands;
        }
        if (language == ProgrammingLanguage.PYTHON && command.startsWith("#")) {
            expandedCommands.add(command);
            return expandedCommands;
        }
        
        // The switch has no default, so it must name every ProgrammingLanguage constant in order
        // to compile.
        Pattern pattern = switch (language) {
            case JAVA, JAVASCRIPT -> JAVA_COMMAND_PATTERN;
            case PYTHON -> PYTHON_COMMAND_PATTERN;
        };
        
        Matcher matcher = pattern.matcher(command);
        if (!matcher.matches()) {
            // If command doesn't match pattern, return original command
            expandedCommands.add(command);
            return expandedCommands;
        }
        
        String action = matcher.group(1);
        String stepsStr = matcher.group(2);
        
        // If it's a movement command with steps, expand it
        if (stepsStr != null && !stepsStr.isEmpty() && isMovementCommand(action)) {
            try {
                // A run of digits too long for an int, such as 99999999999, throws
                // NumberFormatException and is kept as the original line.
                int steps = Integer.parseInt(stepsStr);
                if (steps > 0) {
                    // Create individual commands for each step
                    String baseCommand = getBaseCommand(command, action);
                    for (int i = 0; i < steps; i++) {
                        expandedCommands.add(baseCommand);
                    }
                } else {
                    // Invalid step count, return original command
                    expandedCommands.add(command);
                }
            } catch (NumberFormatException e) {
                // Invalid number format, return original command
                expandedCommands.add(command);
            }
        } else {
            // Not a movement command or no steps specified
            expandedCommands.add(command);
        }
        
        return expandedCommands;
    }
    
    /**
     * Case is ignored, so MOVEUP and moveUp both count as moves in the Java form. Underscore names
     * can only arrive through the Python pattern.
     */
    private boolean isMovementCommand(String action) {
        String lowerAction = action.toLowerCase();
        return lowerAction.equals("moveup") || 
               lowerAction.equals("movedown") || 
               lowerAction.equals("moveleft") || 
               lowerAction.equals("moveright") ||
               // Handle Python-style movement commands
               lowerAction.equals("move_up") || 
               lowerAction.equals("move_down") || 
               lowerAction.equals("move_left") || 
               lowerAction.equals("move_right");
    }
    
    private String getBaseCommand(String command, String action) {
        if (language == ProgrammingLanguage.JAVA || language == ProgrammingLanguage.JAVASCRIPT) {
            return "player." + action + "()";
        } else { // PYTHON
            return "player." + action + "()";
        }
    }
    
    /**
     * Returns an empty string for comments and otherwise a message. Format and step errors are
     * reported before any game state is touched.
     */
    public String executeCommand(String command) {
        command = command.trim();
        
        // Skip comments
        if ((language == ProgrammingLanguage.JAVA || language == ProgrammingLanguage.JAVASCRIPT) && command.startsWith("//")) {
            return "";
        }
        if (language == ProgrammingLanguage.PYTHON && command.startsWith("#")) {
            return "";
        }

        Pattern pattern = switch (language) {
            case JAVA, JAVASCRIPT -> JAVA_COMMAND_PATTERN;
            case PYTHON -> PYTHON_COMMAND_PATTERN;
        };
        
        Matcher matcher = pattern.matcher(command);
        if (!matcher.matches()) {
            return "Invalid command format. Use: " + getCommandFormat();
        }
        
        String action = matcher.group(1);
        String stepsStr = matcher.group(2);
        int steps = 1;
        
        // Without an argument the count stays 1; a present count must parse and be positive, so
        // moveUp(0) gives the positive-steps message.
        if (stepsStr != null && !stepsStr.isEmpty()) {
            try {
                steps = Integer.parseInt(stepsStr);
                if (steps <= 0) {
                    return "Number of steps must be positive.";
                }
            } catch (NumberFormatException e) {
                return "Invalid number of steps.";
            }
        }
        
        return executeAction(action, steps);
    }
    
    private String getCommandFormat() {
        return switch (language) {
            case JAVA -> "player.action() or player.move*(steps);";
            case JAVASCRIPT -> "player.action() or player.move*(steps)";
            case PYTHON -> "player.action() or player.move_*(steps)";
        };
    }
    
    /**
     * Each move case passes a step count of 1 to movePlayer; a counted move becomes several moves
     * through expandCommand.
     */
    private String executeAction(String action, int steps) {
        Player player = gameState.getPlayer();
        
        // Handle Python-style snake_case to camelCase conversion
        if (language == ProgrammingLanguage.PYTHON) {
            // Python names are converted first so that both languages reach the same lowercase
            // case labels, for example move_up to moveUp to moveup.
            action = convertSnakeToCamelCase(action);
        }
        
        return switch (action.toLowerCase()) {
            case "moveup" -> movePlayer(player, Player.Direction.UP, 1);
            case "movedown" -> movePlayer(player, Player.Direction.DOWN, 1);
            case "moveleft" -> movePlayer(player, Player.Direction.LEFT, 1);
            case "moveright" -> movePlayer(player, Player.Direction.RIGHT, 1);
            case "pickup" -> "Trying to pick up items...";
            // Outside the computer the message comes back at once. At the computer the calling
            // thread blocks on the latch until the whole timed sequence has finished, about 5.5
            // seconds.
            case "interact" -> {
                if (gameState.getCurrentLevel().isAtComputer(player.getX(), player.getY())) {
                    CountDownLatch latch = new CountDownLatch(1);
                    // Created as a daemon timer, so its thread does not keep the JVM alive.
                    Timer timer = new Timer(true);

                    // Facing and the level update happen right away on the calling thread, before
                    // the delayed sound.
                    player.setDirection(Player.Direction.UP);
                    gameState.getCurrentLevel().update();

                    // Wait 500ms before playing sound and then after 5 seconds of sound playing, trigger final interaction
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AudioManager audioManager = AudioManager.getInstance();
                            boolean wasMuted = audioManager.isMuted();
                            if (wasMuted) {
                                // Sound is forced on for this cue even if the player muted audio;
                                // the mute is put back once the cue has started.
                                audioManager.setMuted(false);
                            }
                            audioManager.playSound("interact-computer");
                            // The mute state is restored straight after playSound returns, and the
                            // five-second wait below is counted from that point.
                            audioManager.setMuted(wasMuted);
                            
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The interaction itself runs on the timer thread, not on the
                                    // thread that called executeCommand.
                                    player.interact();
                                    latch.countDown(); // Signal completion after 5 seconds of sound
                                    timer.cancel(); // No more tasks: let the timer thread end
                                }
                            }, 5000); // 5 seconds delay after sound starts
                        }
                    }, 500); // Initial 500ms delay
                    
                    try {
                        latch.await(); // Wait for the full sequence to complete
                    } catch (InterruptedException e) {
                    }
                    yield "Interacting with computer...";
                }
                yield "You must be at the computer to interact with it.";
            }
            case "attackforward" -> "Attacking forward!";
            case "usebomb" -> "Using a bomb!";
            default -> "Unknown command: " + action;
        };
    }
    
    /**
     * Each underscore is dropped and the character after it is upper-cased, so move_right becomes
     * moveRight; a trailing underscore is simply removed.
     */
    private String convertSnakeToCamelCase(String snakeCase) {
        StringBuilder camelCase = new StringBuilder();
        boolean capitalizeNext = false;
        
        for (char c : snakeCase.toCharArray()) {
            if (c == '_') {
                capitalizeNext = true;
            } else {
                camelCase.append(capitalizeNext ? Character.toUpperCase(c) : c);
                capitalizeNext = false;
            }
        }
        
        return camelCase.toString();
    }
    
    /**
     * The walking sound plays only when player.move reports success; in both cases the player's
     * position is printed to standard output.
     */
    private String movePlayer(Player player, Player.Direction direction, int steps) {
        if (player.move(direction, gameState.getCurrentLevel(), steps)) {
            System.out.println("DEBUG: Player moved " + direction.toString().toLowerCase() + " to position (" + player.getX() + ", " + player.getY() + ")");
            AudioManager.getInstance().playSound("walking");
            return "Moved " + direction.toString().toLowerCase();
        }
        System.out.println("DEBUG: Player movement blocked at position (" + player.getX() + ", " + player.getY() + ")");
        return "Cannot move " + direction.toString().toLowerCase() + " - path is blocked";
    }
}
