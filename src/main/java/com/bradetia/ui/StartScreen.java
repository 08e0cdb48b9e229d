/*
 * Builds the opening menu as a BorderPane whose centre column holds the title, a description, a
 * programming-language row and three buttons. Each user action goes back to the caller: picking a
 * language passes the chosen value to the consumer, PLAY and SETTINGS run the given callbacks, and
 * EXIT asks JavaFX to shut down. Labels start empty and are filled by updateTexts, first at the
 * end of the constructor and again on each updateGameLanguage.
 */
package com.bradetia.ui;

import com.bradetia.core.GameLanguage;
import com.bradetia.core.ProgrammingLanguage;
import com.bradetia.core.TranslationService;

import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * First screen: the title, a programming language picker and the PLAY, SETTINGS and EXIT buttons.
 */
public class StartScreen {
    /**
     * Layout root returned by getRoot, for the caller to put in a scene.
     */
    private final BorderPane root;
    private final TranslationService translationService;
    /**
     * Labels and buttons are fields so that updateTexts can relabel them when the game language
     * changes.
     */
    private final Label titleLabel;
    private final Label descriptionLabel;
    private final Label programmingLanguageLabel;
    private final Button playButton;
    private final Button settingsButton;
    private final Button exitButton;

    /**
     * Inline CSS colours; SECONDARY_BACKGROUND also serves as the SETTINGS button colour.
     */
    private static final String BACKGROUND_COLOR = "#1E1E1E";
    private static final String SECONDARY_BACKGROUND = "#2D2D2D";
    private static final String BUTTON_PRIMARY_COLOR = "#4CAF50";
    private static final String BUTTON_SECONDARY_COLOR = "#F44336";

    public StartScreen(ProgrammingLanguage currentLanguage,
                       Consumer<ProgrammingLanguage> onProgrammingLanguageChange,
                       Runnable onPlay,
                       Runnable onSettings) {
        // updateTexts reads this shared instance on every call, so the texts follow whatever
        // language it holds at that moment.
        this.translationService = TranslationService.getInstance();

        root = new BorderPane();
        root.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        titleLabel = new Label();
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 40));
        titleLabel.setTextFill(Color.WHITE);

        descriptionLabel = new Label();
        descriptionLabel.setFont(Font.font("System", 16));
        descriptionLabel.setTextFill(Color.LIGHTGRAY);

        programmingLanguageLabel = new Label();
        programmingLanguageLabel.setFont(Font.font("System", FontWeight.BOLD, 16));
        programmingLanguageLabel.setTextFill(Color.WHITE);

        ComboBox<ProgrammingLanguage> languageComboBox = new ComboBox<>();
        // Lists every ProgrammingLanguage constant in declaration order, so a new constant shows
        // up here without changing this class.
        languageComboBox.getItems().addAll(ProgrammingLanguage.values());
        // Set before the action handler is attached, so preselecting the current language does not
        // call onProgrammingLanguageChange.
        languageComboBox.setValue(currentLanguage);
        ConfigurationScreen.styleComboBox(languageComboBox);
        // Each selection is reported at once; the screen keeps no copy of the choice.
        languageComboBox.setOnAction(e -> onProgrammingLanguageChange.accept(languageComboBox.getValue()));

        HBox languageRow = new HBox(20, programmingLanguageLabel, languageComboBox);
        languageRow.setAlignment(Pos.CENTER);

        playButton = createButton(BUTTON_PRIMARY_COLOR, onPlay);
        settingsButton = createButton(SECONDARY_BACKGROUND, onSettings);
        // Platform.exit lets JavaFX call GameApplication.stop, which saves the game.
        exitButton = createButton(BUTTON_SECONDARY_COLOR, Platform::exit);

        // Children appear top to bottom in this order, 20 px apart.
        VBox content = new VBox(20, titleLabel, descriptionLabel, languageRow, playButton, settingsButton, exitButton);
        content.setAlignment(Pos.CENTER);
        content.setPadding(new Insets(40));
        root.setCenter(content);

        // The buttons must already exist here, because updateTexts sets their text.
        updateTexts();
    }

    /**
     * All three buttons share the 200x50 size, bold 16 pt font, rounded corners and hand cursor;
     * only the background colour and the action differ.
     */
    private Button createButton(String color, Runnable action) {
        Button button = new Button();
        button.setPrefWidth(200);
        button.setPrefHeight(50);
        button.setFont(Font.font("System", FontWeight.BOLD, 16));
        button.setStyle(
            "-fx-background-color: " + color + ";" +
            "-fx-text-fill: white;" +
            "-fx-background-radius: 8;" +
            "-fx-cursor: hand;"
        );
        // The event is dropped and the plain Runnable is run, so callers need no JavaFX event
        // types.
        button.setOnAction(e -> action.run());
        return button;
    }

    /**
     * Texts come from TranslationService, which the caller has already switched to the language.
     */
    public void updateGameLanguage(GameLanguage language) {
        updateTexts();
    }

    /**
     * Looks each key up again on every call; as TranslationServiceTest shows, a key missing in the
     * current language falls back to English.
     */
    private void updateTexts() {
        titleLabel.setText(translationService.getText("title"));
        descriptionLabel.setText(translationService.getText("game_description"));
        programmingLanguageLabel.setText(translationService.getText("programming_language"));
        playButton.setText(translationService.getText("play"));
        settingsButton.setText(translationService.getText("settings"));
        exitButton.setText(translationService.getText("exit"));
    }

    public Parent getRoot() {
        return root;
    }
}
