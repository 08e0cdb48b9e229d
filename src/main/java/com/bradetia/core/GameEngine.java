package com.bradetia.core;

import com.bradetia.entities.Enemy;
import com.bradetia.entities.Item;
import com.bradetia.parser.CommandExecutor;
import com.bradetia.ui.GameScreen;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javafx.animation.AnimationTimer;

/**
 * Runs a level: queues the player's program, steps one expanded command per interval on the JavaFX
 * timer, then scores the result and shows popups.
 */
public class GameEngine {

    /**
     * The engine last built; GameScreen reads it by reflection to redraw after a resize.
     */
    private static GameEngine instance;

    private final GameScreen gameScreen;
    private final GameState gameState;
    private final CommandExecutor commandExecutor;
  
    private final AnimationTimer gameLoop;
    private final Queue<String> commandQueue;
    private final ChapterManager chapterManager;
    private final SaveManager saveManager;
    private final TranslationService translationService;
    
    // Game loop timing
    private static final long FRAME_TIME = 16_666_667; // ~60 FPS in nanoseconds
    /**
     * 250,000,000 ns gives four commands per second, so each move can be seen.
     */
    private static final long COMMAND_INTERVAL = 250_000_000; // 250 ms en ns entre ações
    private long lastCommandTime = 0;

    // Program execution state
    private boolean executingProgram = false;
    
    // Popup state
    private boolean popupShowing = false;
    
    // Flag to indicate if we just loaded a level and should not automatically execute anything
    private boolean justLoadedLevel = true;
    
    // Current level tracking
    private int currentChapterId = 1;
    private int currentLevelId = 1;
    private Level currentLevelOriginal;
    
    // Linhas de código do programa (linhas não vazias, antes da expansão)
    private int currentLinesOfCode = 0;
    
    public GameEngine(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        this.gameState = new GameState();
        this.commandExecutor = new CommandExecutor(gameState, gameScreen.getSelectedLanguage());
        this.commandQueue = new LinkedList<>();
        this.chapterManager = ChapterManager.getInstance();
        this.saveManager = SaveManager.getInstance();
        this.translationService = TranslationService.getInstance();
        instance = this;
        
        // Make sure AudioManager is initialized
        AudioManager.getInstance();
        System.out.println("DEBUG: AudioManager initialized");
        
        // Get saved level progress
        this.currentChapterId = saveManager.getCurrentChapterId();
        this.currentLevelId = saveManager.getCurrentLevelId();
        
        // Set up command handling
        gameScreen.setCommandHandler(commands -> {
            synchronized (commandQueue) {
                // Evitar executar se já estiver executando
                if (executingProgram) {
                    gameScreen.displayMessage(translationService.getText("already_executing"));
                    return;
                }
                
                // If a popup is showing, ignore new commands
                if (popupShowing) {
                    gameScreen.displayMessage(translationService.getText("respond_to_popup"));
                    return;
                }
                
                // Reset level state before executing new program
                resetLevelState();
                
                // Limpa fila antes de adicionar
                commandQueue.clear();
                
                // Reset linhas de código para a nova execução
                currentLinesOfCode = 0;
                
                // Expand and queue all commands, counting each non-empty source line as a code line
                for (String command : commands) {
                    // Expand the command
                    List<String> expandedCommands = commandExecutor.expandCommand(command);
                    
                    // Add all expanded commands to the queue
                    commandQueue.addAll(expandedCommands);
                    
                    // Count as a line of code
                    if (!command.trim().isEmpty()) {
                        currentLinesOfCode++;
                        System.out.println("DEBUG: Counting line: '" + command.trim() + "' - Total lines: " + currentLinesOfCode);
                    }
                }
                
                System.out.println("DEBUG: Final line count: " + currentLinesOfCode);
                
                // Nothing to run: no execution starts, and the RUN button is given back
                if (commandQueue.isEmpty()) {
                    gameScreen.displayCommandResult(translationService.getText("no_commands"));
                    gameScreen.setExecutionInProgress(false);
                    return;
                }
                
                // Start executing program
                executingProgram = true;
                
                // Clear the flag as we're now executing actual commands
                justLoadedLevel = false;
            }
        });
        
        // Set up game loop
        this.gameLoop = new AnimationTimer() {
            // Frames that come earlier than FRAME_TIME after the last handled one are skipped.
            private long lastUpdate = 0;
            
            @Override
            public void handle(long now) {
                if (now - lastUpdate >= FRAME_TIME) {
                    update(now);
                    render();
                    lastUpdate = now;
                }
            }
        };
    
        // Loads the saved level, so an engine always begins on some level even if the caller picks
        // another later.
        initializeGame();
    }
    
    private void initializeGame() {
        // Initialize with current level from save
        initializeWithLevel(currentChapterId, currentLevelId);
    }
    
    /**
     * Missing chapter or level falls back to GameState level 1 with no original kept, so
     * resetLevelState does nothing after that.
     */
    public void initializeWithLevel(int chapterId, int levelId) {
        this.currentChapterId = chapterId;
        this.currentLevelId = levelId;
        
        // Reset popup state
        popupShowing = false;
        
        // NÃO executar nada automaticamente ao inicializar o nível
        executingProgram = false;
        
        // Set flag to indicate we just loaded a level
        justLoadedLevel = true;
        
        // Update save manager
        saveManager.setCurrentLevel(chapterId, levelId);
        
        // Load level from chapter manager
        Chapter chapter = chapterManager.getChapter(chapterId);
        if (chapter != null && chapter.hasLevel(levelId)) {
            Level level = chapter.getLevel(levelId);
            this.currentLevelOriginal = level;
            
            // Debug objectives
            System.out.println("DEBUG: Loading level " + chapterId + "-" + levelId);
            System.out.println("DEBUG: Level has primary objective: " + (level.getPrimaryObjective() != null));
            System.out.println("DEBUG: Level has " + level.getSecondaryObjectives().size() + " secondary objectives");
            System.out.println("DEBUG: Level max lines for star: " + level.getMaxLinesForStar());
            
            // Reset level state
            resetLevelState();
            
            // Display level info
            String chapterName = translationService.getText(chapter.getName());
            String levelText = translationService.getText("level");
            // Expects the translated chapter name to hold a colon; without one split gives a
            // single element and index 1 throws.
            gameScreen.displayMessage(translationService.getText("chapter") + " " + chapterId + ": " + 
                    chapterName.split(":")[1].trim() + " - " + levelText + " " + levelId);
            gameScreen.displayMessage(translationService.getText("one_shot_reminder"));
        } else {
            // Fallback to default level
            this.currentLevelOriginal = null;
            gameState.loadLevel(1);
            gameScreen.updateMapView(gameState.getCurrentLevel());
        }
    }
    
    /**
     * Rebuilds the level from currentLevelOriginal so runs never change the stored definition;
     * items and enemies are new objects, but objectives are the same shared instances.
     */
    private void resetLevelState() {
        if (currentLevelOriginal != null) {
            // Create a copy of the original level
            Level levelCopy = new Level(currentLevelOriginal.getWidth(), currentLevelOriginal.getHeight());
            
            // Copy walls
            for (int x = 0; x < currentLevelOriginal.getWidth(); x++) {
                for (int y = 0; y < currentLevelOriginal.getHeight(); y++) {
                    if (currentLevelOriginal.isWall(x, y)) {
                        // Walls are copied tile by tile, a one-cell wall for each wall tile.
                        levelCopy.addWall(x, y, x, y);
                    }
                }
            }
            
            // Copy computer position
            int[] computerPos = currentLevelOriginal.getComputerPosition();
            levelCopy.addComputer(computerPos[0], computerPos[1]);
            
            // Copy start position
            int[] startPos = currentLevelOriginal.getStartPosition();
            levelCopy.setStartPosition(startPos[0], startPos[1]);
            
            // Copy objectives
            levelCopy.setObjective(currentLevelOriginal.getObjective());
            
            // Copy primary objective
            levelCopy.setPrimaryObjective(currentLevelOriginal.getPrimaryObjective());
            
            // Copy secondary objectives
            for (LevelObjective secondary : currentLevelOriginal.getSecondaryObjectives()) {
                levelCopy.addSecondaryObjective(secondary);
            }
            
            // Copy max lines for star
            levelCopy.setMaxLinesForStar(currentLevelOriginal.getMaxLinesForStar());
            
            // Copy items (creating new instances)
            for (Item item : currentLevelOriginal.getItems()) {
                levelCopy.addItem(new Item(item.getX(), item.getY(), item.getType()));
            }
            
            // Copy enemies (creating new instances)
            for (Enemy enemy : currentLevelOriginal.getEnemies()) {
                levelCopy.addEnemy(new Enemy(enemy.getX(), enemy.getY(), enemy.getType()));
            }
            
            // Set this as the current level
            gameState.setCurrentLevel(levelCopy);
            
            // Reset player
            gameState.getPlayer().clearInventory();
            // Player health goes back to 100 on every reset, with an empty inventory.
            gameState.getPlayer().setHealth(100);
            gameState.getPlayer().setPosition(startPos[0], startPos[1]);
            
            // Update the reference to player in new level
            levelCopy.setPlayer(gameState.getPlayer());
            
            // Update UI
            gameScreen.updateMapView(levelCopy);
            gameScreen.updatePlayerStats(gameState.getPlayer());
        }
    }
    
    public void start() {
        gameLoop.start();
    }
    
    public void stop() {
        gameLoop.stop();
    }
    
    /**
     * Runs on the JavaFX thread once a frame; at most one command runs per COMMAND_INTERVAL.
     */
    private void update(long now) {
        // Executar apenas uma ação por intervalo, execução sequencial
        if (executingProgram && !commandQueue.isEmpty()) {
            if (now - lastCommandTime >= COMMAND_INTERVAL) {
                String command = commandQueue.poll();
                String commandResult = commandExecutor.executeCommand(command);
                if (!commandResult.isEmpty()) {
                    gameScreen.displayCommandResult(commandResult);
                }
                lastCommandTime = now;
                
                // Forçar render após cada comando
                render();

                // Verificar se terminou a execução
                if (commandQueue.isEmpty()) {
                    executingProgram = false;
                    gameScreen.displayCommandResult("Program execution completed.");
                    
                    // Check level completion
                    Level currentLevel = gameState.getCurrentLevel();
                    if (currentLevel != null) {
                        // Debug lines of code
                        System.out.println("DEBUG: Lines used: " + currentLinesOfCode);
                        System.out.println("DEBUG: Max lines for star: " + currentLevel.getMaxLinesForStar());
                        
                        System.out.println("DEBUG: About to evaluate completion...");
                        
                        // Adicionar um pequeno delay antes de mostrar o popup
                        try {
                            // Sleeping here blocks the JavaFX thread, so the window freezes for
                            // 500 ms before the result shows.
                            Thread.sleep(500); // 500ms de delay
                        } catch (InterruptedException e) {
                            // Ignorar interrupção
                        }
                        
                        evaluateCompletion(currentLevel);
                    } else {
                        System.out.println("DEBUG: Current level is null!");
                    }
                }
            }
        }
        gameState.update();
        // Check for game over condition
        if (gameState.isGameOver() && !popupShowing) {
            popupShowing = true;
            // A defeated run ends here: the rest of the program is dropped
            commandQueue.clear();
            executingProgram = false;
            // Display game over message
            gameScreen.displayMessage(translationService.getText("game_over"));
            // Show failure popup
            String failureMessage = translationService.getText("game_over_message");
            gameScreen.showFailurePopup(failureMessage, () -> {
                // Reset for next try
                popupShowing = false;
                resetLevelState();
            });
        }
    }
    
    /**
     * Scored with the source line count from the last submitted program.
     */
    private void evaluateCompletion(Level currentLevel) {
        // Usar as linhas de código contadas do programa
        LevelResult levelResult = currentLevel.evaluateCompletion(currentLinesOfCode);
        
        System.out.println("DEBUG: Evaluation completed!");
        System.out.println("DEBUG: Stars earned: " + levelResult.getStarsEarned());
        System.out.println("DEBUG: Level completed: " + levelResult.isCompleted());
        System.out.println("DEBUG: Completed objectives: " + levelResult.getCompletedObjectives().size());
        
        if (levelResult.isCompleted()) {
            System.out.println("DEBUG: Calling handleLevelCompleted...");
            handleLevelCompleted(levelResult);
        } else {
            System.out.println("DEBUG: Level not completed, showing failure popup");
            // Level not completed but still alive
            if (!gameState.isGameOver()) {
                popupShowing = true;
                String failureMessage = translationService.getText("try_again_one_shot");
                gameScreen.showFailurePopup(failureMessage, () -> {
                    // Reset for another try
                    popupShowing = false;
                    resetLevelState();
                });
            }
        }
    }
    
    private void render() {
        // Update the map view
        gameScreen.updateMapView(gameState.getCurrentLevel());
        
        // Update player stats
        gameScreen.updatePlayerStats(gameState.getPlayer());
    }
    
    public int getCurrentChapterId() {
        return currentChapterId;
    }
    
    public int getCurrentLevelId() {
        return currentLevelId;
    }
    
    public boolean isLevelCompleted(int chapterId, int levelId) {
        return saveManager.isLevelCompleted(chapterId, levelId);
    }
    
    /**
     * The loop is stopped before the popup so no frame runs while the result is shown; it restarts
     * only when a next level exists.
     */
    private void handleLevelCompleted(LevelResult result) {
        stop(); // Stop game loop
        popupShowing = true;
        
        // Save progress
        saveManager.markLevelCompleted(currentChapterId, currentLevelId, result.getStarsEarned());
        
        // Get current level for objectives display
        Level currentLevel = gameState.getCurrentLevel();
        
        // Check if there's a next level
        int nextLevelId = currentLevelId + 1;
        Chapter currentChapter = chapterManager.getChapter(currentChapterId);
        
        if (currentChapter != null && currentChapter.hasLevel(nextLevelId)) {
            // Show success popup with OK button
            gameScreen.showLevelCompletedPopup(result, currentLevel, () -> {
                // Continue to next level when OK is pressed
                popupShowing = false;
                initializeWithLevel(currentChapterId, nextLevelId);
                start(); // Resume game loop
            });
        } else {
            // Chapter completed or no more levels - show success with OK button
            gameScreen.showLevelCompletedPopup(result, currentLevel, () -> {
                popupShowing = false;
                stop(); // Stop for now
            });
        }
    }
}
