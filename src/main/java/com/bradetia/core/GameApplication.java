/*
 * Runs the JavaFX window: start loads the shared translation, chapter and save services, restores
 * saved settings and shows the start screen. Each show method builds a fresh screen, wraps its
 * root in a new 900 by 650 Scene and sets it on the same stage, and screens call back into these
 * methods to move on. The chosen UI language and programming language are kept in fields here and
 * written to SaveManager on every change. Each level start builds a new GameEngine, and stop halts
 * the last one and saves the game when the application closes.
 */
package com.bradetia.core;

import com.bradetia.ui.ChapterSelectionScreen;
import com.bradetia.ui.ConfigurationScreen;
import com.bradetia.ui.GameScreen;
import com.bradetia.ui.LevelSelectionScreen;
import com.bradetia.ui.StartScreen;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class GameApplication extends Application {

    private static final int WINDOW_WIDTH = 900;
    private static final int WINDOW_HEIGHT = 650;
    private static final int MIN_WIDTH = 800;
    private static final int MIN_HEIGHT = 600;

    /**
     * Holds only the engine of the most recent game, which the back button and stop halt.
     */
    private GameEngine gameEngine;
    private ProgrammingLanguage selectedLanguage;
    private GameLanguage gameLanguage;
    private TranslationService translationService;
    private ChapterManager chapterManager;
    private SaveManager saveManager;
    private StartScreen startScreen;

    @Override
    public void start(Stage primaryStage) {
        // Initialize services
        translationService = TranslationService.getInstance();
        chapterManager = ChapterManager.getInstance();
        saveManager = SaveManager.getInstance();
        // Restores the pendrive total kept in Item as well as the settings
        saveManager.loadGame();
        
        // Load saved settings
        gameLanguage = saveManager.getGameLanguage();
        selectedLanguage = saveManager.getProgrammingLanguage();
        // The translation language is set before the title and the start screen are built, since
        // both read their text through TranslationService.
        translationService.setLanguage(gameLanguage);

        // Set up the window
        updateStageTitle(primaryStage);
        
        // Set window icon
        try {
            // Any exception while loading the icon, such as a missing resource, is only logged, so
            // startup continues without an icon.
            Image appIcon = new Image(getClass().getResourceAsStream("/assets/general/logo.png"));
            primaryStage.getIcons().add(appIcon);
        } catch (Exception e) {
            System.err.println("Could not load application icon: " + e.getMessage());
        }

        // Set minimum window size to ensure proper display
        primaryStage.setMinWidth(MIN_WIDTH);
        primaryStage.setMinHeight(MIN_HEIGHT);

        // Create start screen
        showStartScreen(primaryStage);

        // Set window to be resizable so users can adjust it
        primaryStage.setResizable(true);

        primaryStage.show();
    }
    
    private void showStartScreen(Stage primaryStage) {
        startScreen = new StartScreen(
            selectedLanguage,
            language -> {
                selectedLanguage = language;
                saveManager.setProgrammingLanguage(language);
            },
            () -> showChapterSelectionScreen(primaryStage),
            () -> showConfigurationScreen(primaryStage)
        );
        // Gives the newly built screen the current UI language, so a rebuilt start screen follows
        // the chosen language.
        startScreen.updateGameLanguage(gameLanguage);
        
        Scene startScene = new Scene(startScreen.getRoot(), WINDOW_WIDTH, WINDOW_HEIGHT);
        primaryStage.setScene(startScene);
    }
    
    private void showChapterSelectionScreen(Stage primaryStage) {
        ChapterSelectionScreen chapterScreen = new ChapterSelectionScreen(
            () -> showStartScreen(primaryStage),
            chapterId -> showLevelSelectionScreen(primaryStage, chapterId)
        );
        
        Scene chapterScene = new Scene(chapterScreen.getRoot(), WINDOW_WIDTH, WINDOW_HEIGHT);
        primaryStage.setScene(chapterScene);
    }
    
    private void showLevelSelectionScreen(Stage primaryStage, int chapterId) {
        // The level screen hands back both ids, and the chapter id passed to startGame is the one
        // the game's back button returns to.
        LevelSelectionScreen levelScreen = new LevelSelectionScreen(
            chapterId,
            () -> showChapterSelectionScreen(primaryStage),
            (chId, levelId) -> startGame(primaryStage, chId, levelId)
        );
        
        Scene levelScene = new Scene(levelScreen.getRoot(), WINDOW_WIDTH, WINDOW_HEIGHT);
        primaryStage.setScene(levelScene);
    }
    
    private void startGame(Stage primaryStage, int chapterId, int levelId) {
        // Create game screen with selected language
        GameScreen gameScreen = new GameScreen(WINDOW_WIDTH, WINDOW_HEIGHT, selectedLanguage);
        
        gameScreen.setOnBackButtonPressed(() -> {
            // Stopping the old engine's loop before leaving stops it from updating a screen that
            // is no longer shown.
            if (gameEngine != null) {
                gameEngine.stop();
            }
            showLevelSelectionScreen(primaryStage, chapterId);
        });
        
        Scene gameScene = new Scene(gameScreen.getRoot(), WINDOW_WIDTH, WINDOW_HEIGHT);
        primaryStage.setScene(gameScene);

        // Create game engine and connect to UI
        gameEngine = new GameEngine(gameScreen);
        
        // Initialize with selected level
        Chapter chapter = chapterManager.getChapter(chapterId);
        // The engine constructor has already loaded the saved current level. An unknown chapter or
        // level keeps that level, while a valid pair replaces it and becomes the saved current
        // level.
        if (chapter != null && chapter.hasLevel(levelId)) {
            gameEngine.initializeWithLevel(chapterId, levelId);
        }
        
        gameEngine.start();
    }

    private void showGameScreen(Stage primaryStage) {
        // Create game screen with selected language
        GameScreen gameScreen = new GameScreen(WINDOW_WIDTH, WINDOW_HEIGHT, selectedLanguage);
        
        gameScreen.setOnBackButtonPressed(() -> {
            if (gameEngine != null) {
                gameEngine.stop();
            }
            showChapterSelectionScreen(primaryStage);
        });
        
        Scene gameScene = new Scene(gameScreen.getRoot(), WINDOW_WIDTH, WINDOW_HEIGHT);
        primaryStage.setScene(gameScene);

        // Create game engine and connect to UI
        gameEngine = new GameEngine(gameScreen);
        gameEngine.start();
    }

    private void showConfigurationScreen(Stage primaryStage) {
        ConfigurationScreen configScreen = new ConfigurationScreen(
                gameLanguage,
                selectedLanguage,
                // On language change callback
                language -> {
                    gameLanguage = language;
                    translationService.setLanguage(language);
                    saveManager.setGameLanguage(language);
                    updateStageTitle(primaryStage);
                    // Rebuilding and showing the start screen leaves the configuration screen and
                    // shows the start screen's texts in the new language.
                    showStartScreen(primaryStage);
                },
                // On programming language change callback
                language -> {
                    selectedLanguage = language;
                    saveManager.setProgrammingLanguage(language);
                },
                // On back callback
                () -> showStartScreen(primaryStage)
        );

        Scene configScene = new Scene(configScreen.getRoot(), WINDOW_WIDTH, WINDOW_HEIGHT);
        primaryStage.setScene(configScene);
    }

    private void updateStageTitle(Stage stage) {
        // The title is looked up by key in the current translation language, so it is refreshed
        // after each UI language change.
        stage.setTitle(translationService.getText("title"));
    }

    /**
     * JavaFX calls this once when the application exits, before Application.launch returns in
     * Main.
     */
    @Override
    public void stop() {
        // Clean up resources when application closes
        if (gameEngine != null) {
            gameEngine.stop();
        }
        
        // Save game state, with the pendrive total
        saveManager.saveGame();
    }

    /**
     * Launches the same application; unlike Main.main, it runs nothing after the window closes.
     */
    public static void main(String[] args) {
        launch(args);
    }
}
