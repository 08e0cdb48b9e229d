/*
 * Builds a JavaFX settings view with two drop-downs, one for the game language and one for the
 * programming language, plus back and save buttons, all inside a BorderPane returned by getRoot.
 * The values passed to the constructor become a baseline. Each selection change compares both
 * drop-downs against that baseline and enables save only while one of them differs. Saving hands
 * each changed value to its own callback, moves the baseline and then runs the back callback.
 * updateLanguage lets the owner push in a new game language, which switches the shared
 * TranslationService and re-reads every label.
 */
package com.bradetia.ui;

import com.bradetia.core.GameLanguage;
import com.bradetia.core.ProgrammingLanguage;
import com.bradetia.core.TranslationService;

import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ConfigurationScreen {
    private final BorderPane root;
    private final Consumer<GameLanguage> onGameLanguageChange;
    private final Consumer<ProgrammingLanguage> onProgrammingLanguageChange;
    private final ComboBox<GameLanguage> gameLanguageComboBox;
    private final ComboBox<ProgrammingLanguage> programmingLanguageComboBox;
    private final Button backButton;
    private final Button saveButton;
    private final Label titleLabel;
    private final Label gameLanguageLabel;
    private final Label programmingLanguageLabel;
    private final TranslationService translationService;
    private final Runnable onBack;
    /**
     * Baselines for the two selections. Both start as the constructor arguments and move to the
     * new value when a save reports it. The game language baseline also moves in updateLanguage.
     */
    private GameLanguage initialGameLanguage;
    private ProgrammingLanguage initialProgrammingLanguage;
    /**
     * Mirrors the save button's enabled state as computed by checkForChanges; saveChanges does
     * nothing while it is false.
     */
    private boolean hasUnsavedChanges = false;

    private static final String BACKGROUND_COLOR = "#1E1E1E";
    private static final String SECONDARY_BACKGROUND = "#2D2D2D";
    private static final String BUTTON_PRIMARY_COLOR = "#4CAF50";  // Green for save
    /**
     * Swapped in for the save colour by the disabled-state listener in styleButton.
     */
    private static final String BUTTON_DISABLED_COLOR = "#2E7D32";  // Darker green for disabled
    private static final String BUTTON_SECONDARY_COLOR = "#F44336"; // Red for back
    private static final String TEXT_PRIMARY_COLOR = "#FFFFFF";
    private static final String TEXT_SECONDARY_COLOR = "#E0E0E0";
    private static final String SELECTED_ITEM_COLOR = "#3C3C3C";  // Slightly lighter than background

    public ConfigurationScreen(GameLanguage currentGameLanguage, 
                             ProgrammingLanguage currentProgrammingLanguage,
                             Consumer<GameLanguage> onGameLanguageChange, 
                             Consumer<ProgrammingLanguage> onProgrammingLanguageChange,
                             Runnable onBack) {
        this.onGameLanguageChange = onGameLanguageChange;
        this.onProgrammingLanguageChange = onProgrammingLanguageChange;
        this.onBack = onBack;
        // updateLanguage calls setLanguage on this same instance before updateTexts re-reads every
        // key, so all getText calls here follow the current language.
        this.translationService = TranslationService.getInstance();
        this.initialGameLanguage = currentGameLanguage;
        this.initialProgrammingLanguage = currentProgrammingLanguage;

        root = new BorderPane();
        root.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Create top bar
        titleLabel = new Label(translationService.getText("settings"));
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 28));
        titleLabel.setTextFill(Color.WHITE);
        
        HBox topBar = new HBox(titleLabel);
        topBar.setAlignment(Pos.CENTER);
        topBar.setPadding(new Insets(30));
        topBar.setStyle("-fx-background-color: " + SECONDARY_BACKGROUND + ";");
        root.setTop(topBar);

        // Create center content
        VBox settingsContainer = new VBox(30);
        settingsContainer.setAlignment(Pos.TOP_CENTER);
        settingsContainer.setPadding(new Insets(40));
        settingsContainer.setMaxWidth(800);

        // Game Language setting
        gameLanguageLabel = new Label(translationService.getText("game_language"));
        styleLabel(gameLanguageLabel);
        
        gameLanguageComboBox = new ComboBox<>();
        // Every enum constant is offered, displayed through toString by the custom cells set in
        // styleComboBox.
        gameLanguageComboBox.getItems().addAll(GameLanguage.values());
        gameLanguageComboBox.setValue(currentGameLanguage);
        styleComboBox(gameLanguageComboBox);
        // The handler is attached after setValue, so the initial selection does not run
        // checkForChanges, which would touch saveButton before it is created further down.
        gameLanguageComboBox.setOnAction(e -> checkForChanges());

        HBox gameLanguageBox = createSettingRow(gameLanguageLabel, gameLanguageComboBox);

        // Programming Language setting
        programmingLanguageLabel = new Label(translationService.getText("programming_language"));
        styleLabel(programmingLanguageLabel);
        
        programmingLanguageComboBox = new ComboBox<>();
        programmingLanguageComboBox.getItems().addAll(ProgrammingLanguage.values());
        programmingLanguageComboBox.setValue(currentProgrammingLanguage);
        styleComboBox(programmingLanguageComboBox);
        programmingLanguageComboBox.setOnAction(e -> checkForChanges());

        HBox programmingLanguageBox = createSettingRow(programmingLanguageLabel, programmingLanguageComboBox);

        settingsContainer.getChildren().addAll(gameLanguageBox, programmingLanguageBox);
        root.setCenter(settingsContainer);

        // Create bottom buttons
        backButton = new Button(translationService.getText("back"));
        styleButton(backButton, false);
        // Back leaves without saving; pending selections are not reported. With a null onBack the
        // button does nothing.
        backButton.setOnAction(e -> {
            if (onBack != null) onBack.run();
        });

        saveButton = new Button(translationService.getText("save"));
        styleButton(saveButton, true);
        // Disabled after styleButton has registered its disabled-state listener, so the listener
        // fires here and paints the button in the darker disabled green from the start.
        saveButton.setDisable(true);
        saveButton.setOnAction(e -> saveChanges());

        HBox bottomBar = new HBox(20);
        bottomBar.setAlignment(Pos.CENTER);
        bottomBar.setPadding(new Insets(20));
        bottomBar.getChildren().addAll(backButton, saveButton);
        root.setBottom(bottomBar);
    }

    /**
     * Compares each drop-down's value with its baseline using equals. For example, switching the
     * game language away and then back to the original leaves no difference, so save is disabled
     * again.
     */
    private void checkForChanges() {
        boolean hasChanges = !gameLanguageComboBox.getValue().equals(initialGameLanguage) ||
                           !programmingLanguageComboBox.getValue().equals(initialProgrammingLanguage);
        hasUnsavedChanges = hasChanges;
        saveButton.setDisable(!hasChanges);
    }

    private void saveChanges() {
        if (hasUnsavedChanges) {
            GameLanguage newGameLanguage = gameLanguageComboBox.getValue();
            ProgrammingLanguage newProgrammingLanguage = programmingLanguageComboBox.getValue();

            // Each callback fires only for a value that differs from its baseline, so changing
            // just the programming language never calls onGameLanguageChange. The game language is
            // reported first.
            if (!newGameLanguage.equals(initialGameLanguage)) {
                onGameLanguageChange.accept(newGameLanguage);
                initialGameLanguage = newGameLanguage;
            }

            if (!newProgrammingLanguage.equals(initialProgrammingLanguage)) {
                onProgrammingLanguageChange.accept(newProgrammingLanguage);
                initialProgrammingLanguage = newProgrammingLanguage;
            }

            // Returned to the no-changes state, matching the moved baselines, before navigating
            // away.
            hasUnsavedChanges = false;
            saveButton.setDisable(true);

            // Go back to menu after saving
            if (onBack != null) {
                onBack.run();
            }
        }
    }

    private void styleLabel(Label label) {
        label.setFont(Font.font("System", FontWeight.BOLD, 16));
        label.setTextFill(Color.WHITE);
        // The 200 minimum gives both setting labels the same width even when a translation is
        // short.
        label.setMinWidth(200);
        label.setAlignment(Pos.CENTER_LEFT);
    }

    /**
     * Static and generic so it can style either enum combo box. It sets the dark field style,
     * replaces both the list cells and the closed button cell, and fixes the preferred width at
     * 300.
     */
    static <T> void styleComboBox(ComboBox<T> comboBox) {
        comboBox.setStyle(
            "-fx-background-color: " + SECONDARY_BACKGROUND + ";" +
            "-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";" +
            "-fx-font-size: 14px;" +
            "-fx-background-radius: 5;" +
            "-fx-border-color: " + BUTTON_PRIMARY_COLOR + ";" +
            "-fx-border-radius: 5;" +
            "-fx-border-width: 2;"
        );

        // Cell factory for the dropdown items
        comboBox.setCellFactory(lv -> new ListCell<T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                } else {
                    setText(item.toString());
                    setStyle("-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";-fx-background-color: " + SECONDARY_BACKGROUND + ";");
                }
            }
        });

        // Button cell showing the selected item
        comboBox.setButtonCell(new ListCell<T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                } else {
                    setText(item.toString());
                    setStyle("-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";");
                }
            }
        });

        comboBox.setPrefWidth(300);
    }

    /**
     * isPrimary picks green or red. Hover and disabled styles are made by string-replacing
     * buttonColor inside baseStyle, so that colour must appear in baseStyle only where the
     * background is set.
     */
    private void styleButton(Button button, boolean isPrimary) {
        String buttonColor = isPrimary ? BUTTON_PRIMARY_COLOR : BUTTON_SECONDARY_COLOR;
        button.setPrefWidth(200);
        button.setPrefHeight(50);
        button.setFont(Font.font("System", FontWeight.BOLD, 16));
        
        String baseStyle = "-fx-background-color: " + buttonColor + ";" +
                          "-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";" +
                          "-fx-background-radius: 8;" +
                          "-fx-cursor: hand;";
        
        button.setStyle(baseStyle);

        // Add shadow effect
        DropShadow shadow = new DropShadow();
        shadow.setRadius(10.0);
        shadow.setOffsetX(3.0);
        shadow.setOffsetY(3.0);
        shadow.setColor(Color.rgb(0, 0, 0, 0.5));
        button.setEffect(shadow);

        // Add hover effect
        button.setOnMouseEntered(e -> {
            if (!button.isDisabled()) {
                // For the save button the background becomes derive(#4CAF50, 10%), a lighter
                // shade. Disabled buttons are skipped so they keep their disabled colour.
                button.setStyle(baseStyle.replace(buttonColor, "derive(" + buttonColor + ", 10%)"));
            }
        });

        button.setOnMouseExited(e -> {
            if (!button.isDisabled()) {
                button.setStyle(baseStyle);
            }
        });

        // Update style when disabled state changes
        button.disabledProperty().addListener((obs, wasDisabled, isDisabled) -> {
            if (isDisabled) {
                button.setStyle(baseStyle.replace(buttonColor, BUTTON_DISABLED_COLOR));
            } else {
                button.setStyle(baseStyle);
            }
        });
    }

    /**
     * Puts the label on the left, in a container that takes any extra width, and the combo box
     * right-aligned in its own container. Both containers have a 300 minimum, so with the 20
     * spacing a row needs at least 620 of its 700 maximum width.
     */
    private HBox createSettingRow(Label label, ComboBox<?> comboBox) {
        HBox row = new HBox(20);
        row.setAlignment(Pos.CENTER);
        row.setMaxWidth(700);

        // Label container
        HBox labelContainer = new HBox(label);
        labelContainer.setAlignment(Pos.CENTER_LEFT);
        labelContainer.setMinWidth(300);
        HBox.setHgrow(labelContainer, Priority.ALWAYS);

        // ComboBox container
        HBox comboContainer = new HBox(comboBox);
        comboContainer.setAlignment(Pos.CENTER_RIGHT);
        comboContainer.setMinWidth(300);

        row.getChildren().addAll(labelContainer, comboContainer);
        return row;
    }

    /**
     * The drop-down and the baseline both take the new value, so the change counts as already
     * saved rather than pending.
     */
    public void updateLanguage(GameLanguage newLanguage) {
        gameLanguageComboBox.setValue(newLanguage);
        initialGameLanguage = newLanguage;
        translationService.setLanguage(newLanguage);
        updateTexts();
        // setValue above fires the combo box action while the old baseline is still set. This
        // second check, made after the baseline moves, recomputes the save button from the updated
        // state.
        checkForChanges();  // Check for changes after language update
    }

    /**
     * Re-reads the five keys shown on this screen. The combo box items are left alone because they
     * show enum toString values, not translations.
     */
    private void updateTexts() {
        titleLabel.setText(translationService.getText("settings"));
        gameLanguageLabel.setText(translationService.getText("game_language"));
        programmingLanguageLabel.setText(translationService.getText("programming_language"));
        backButton.setText(translationService.getText("back"));
        saveButton.setText(translationService.getText("save"));
    }

    public Parent getRoot() {
        return root;
    }
}
