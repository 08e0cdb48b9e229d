/*
 * Builds a JavaFX screen listing the levels of one chapter, which is looked up by id through
 * ChapterManager when the screen is constructed. The header shows the title and the translated
 * chapter name. The centre shows the chapter description and, when the chapter has levels, one
 * card per level in a scrolling flow layout. The bottom holds a back button. Each card reads its
 * completion state and star count from SaveManager while it is built, and its start button passes
 * the chapter and level ids to the onLevelSelected callback. The chapter's name, description and
 * the level objectives are all used as translation keys.
 */
package com.bradetia.ui;

import com.bradetia.core.Chapter;
import com.bradetia.core.ChapterManager;
import com.bradetia.core.Level;
import com.bradetia.core.LevelObjective;
import com.bradetia.core.SaveManager;
import com.bradetia.core.TranslationService;

import java.util.Map;
import java.util.function.BiConsumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class LevelSelectionScreen {
    private final BorderPane root;
    private final TranslationService translationService;
    private final SaveManager saveManager;
    private final Label titleLabel;
    private final Label chapterLabel;
    private final Button backButton;
    private final Runnable onBack;
    /**
     * Receives (chapterId, levelId) when a card's start button is pressed. If it is null, start
     * does nothing.
     */
    private final BiConsumer<Integer, Integer> onLevelSelected;
    private final int chapterId;
    /**
     * Resolved once in the constructor, and the cards are built from it only then, so the screen
     * does not follow later changes.
     */
    private final Chapter chapter;

    public LevelSelectionScreen(int chapterId, Runnable onBack, BiConsumer<Integer, Integer> onLevelSelected) {
        this.translationService = TranslationService.getInstance();
        this.saveManager = SaveManager.getInstance();
        this.chapterId = chapterId;
        this.chapter = ChapterManager.getInstance().getChapter(chapterId);
        this.onBack = onBack;
        this.onLevelSelected = onLevelSelected;

        root = new BorderPane();
        root.setStyle("-fx-background-color: #1E1E1E;");

        // These three controls must exist before the build helpers run, because createTopBar and
        // createBottomButtons style and place these fields rather than creating them.
        titleLabel = new Label(translationService.getText("select_level"));
        chapterLabel = new Label(translationService.getText(chapter.getName()));
        backButton = new Button(translationService.getText("back"));

        VBox topBar = createTopBar();
        VBox centerContent = createCenterContent();
        HBox bottomButtons = createBottomButtons();

        root.setTop(topBar);
        root.setCenter(centerContent);
        root.setBottom(bottomButtons);
    }

    private VBox createTopBar() {
        VBox topBar = new VBox(10);
        topBar.setPadding(new Insets(20));
        topBar.setAlignment(Pos.CENTER);
        topBar.setStyle("-fx-background-color: #252525;");

        // Assurer que le conteneur parent utilise toute la largeur
        topBar.setPrefWidth(Double.MAX_VALUE);

        // Les deux labels auront une largeur maximale
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 24));
        titleLabel.setTextFill(Color.WHITE);
        titleLabel.setAlignment(Pos.CENTER);
        titleLabel.setTextAlignment(TextAlignment.CENTER);
        // The unbounded maximum width lets each label stretch across the VBox, so its centred
        // alignment applies to the full bar width.
        titleLabel.setMaxWidth(Double.MAX_VALUE);

        chapterLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        chapterLabel.setTextFill(Color.LIGHTGRAY);
        chapterLabel.setAlignment(Pos.CENTER);
        chapterLabel.setTextAlignment(TextAlignment.CENTER);
        chapterLabel.setMaxWidth(Double.MAX_VALUE);

        topBar.getChildren().addAll(titleLabel, chapterLabel);
        return topBar;
    }   

    private VBox createCenterContent() {
        VBox content = new VBox(20);
        content.setAlignment(Pos.CENTER);
        content.setPadding(new Insets(40));

        // Chapter description
        Label descriptionLabel = new Label(translationService.getText(chapter.getDescription()));
        descriptionLabel.setFont(Font.font("System", 16));
        descriptionLabel.setTextFill(Color.LIGHTGRAY);
        descriptionLabel.setWrapText(true);
        descriptionLabel.setTextAlignment(TextAlignment.CENTER);
        descriptionLabel.setMaxWidth(600);
        descriptionLabel.setAlignment(Pos.CENTER);

        // Levels container
        Map<Integer, Level> levels = chapter.getLevels();
        // An empty map gets a fixed English message, not passed through TranslationService,
        // instead of the scroll pane. The stylesheet below is loaded only when there is at least
        // one level.
        if (levels.isEmpty()) {
            Label noLevelsLabel = new Label("No levels available in this chapter");
            noLevelsLabel.setTextFill(Color.WHITE);
            content.getChildren().addAll(descriptionLabel, noLevelsLabel);
        } else {
            ScrollPane scrollPane = new ScrollPane();
            // Fit-to-width makes the flow pane as wide as the viewport, so cards wrap into rows
            // instead of scrolling sideways.
            scrollPane.setFitToWidth(true);
            scrollPane.setStyle("-fx-background: #1E1E1E; -fx-background-color: #1E1E1E;");
            scrollPane.getStylesheets().add(getClass().getResource("/assets/scroll/style.css").toExternalForm());

            FlowPane levelsContainer = new FlowPane(20, 20);
            levelsContainer.setPadding(new Insets(20));
            levelsContainer.setAlignment(Pos.CENTER);

            // Cards appear in the order the map's entry set yields. The map key, not the Level,
            // supplies the id shown on the card and sent to the callback.
            for (Map.Entry<Integer, Level> entry : levels.entrySet()) {
                VBox levelBox = createLevelBox(entry.getKey(), entry.getValue());
                levelsContainer.getChildren().add(levelBox);
            }

            scrollPane.setContent(levelsContainer);
            content.getChildren().addAll(descriptionLabel, scrollPane);
        }

        return content;
    }

    /**
     * Builds one card 220 wide and at least 280 tall. Completion and stars are read from
     * SaveManager once, here, so the card does not change if the save data changes while the
     * screen is shown.
     */
    private VBox createLevelBox(int levelId, Level level) {
        VBox levelBox = new VBox(10);
        levelBox.setPadding(new Insets(20));
        levelBox.setMinWidth(220);
        levelBox.setMaxWidth(220);
        levelBox.setMinHeight(280);  // Hauteur minimale
        levelBox.setAlignment(Pos.TOP_CENTER);
        levelBox.setStyle("-fx-background-color: #2A2A2A; -fx-background-radius: 10;");

        DropShadow dropShadow = new DropShadow();
        dropShadow.setColor(Color.BLACK);
        dropShadow.setRadius(10);
        levelBox.setEffect(dropShadow);

        // Get completion status with stars
        boolean isCompleted = saveManager.isLevelCompleted(chapterId, levelId);
        // Read separately from completion. Both the star row and the objective details below
        // depend on this count.
        int starsEarned = saveManager.getLevelStars(chapterId, levelId);

        // Completion indicator
        Circle completionIndicator = new Circle(15);
        // Green for completed, blue otherwise. The same green is reused for the status text and
        // the ticks below.
        completionIndicator.setFill(isCompleted ? Color.rgb(76, 175, 80) : Color.rgb(33, 150, 243));

        // Level number
        Label levelNumLabel = new Label(translationService.getText("level") + " " + levelId);
        levelNumLabel.setFont(Font.font("System", FontWeight.BOLD, 16));
        levelNumLabel.setTextFill(Color.WHITE);

        // Status text
        Label statusLabel = new Label(isCompleted ? translationService.getText("completed") : translationService.getText("not_completed"));
        statusLabel.setFont(Font.font("System", 12));
        statusLabel.setTextFill(isCompleted ? Color.rgb(76, 175, 80) : Color.LIGHTGRAY);

        // Stars container (3 slots)
        HBox starsContainer = new HBox(2);
        starsContainer.setAlignment(Pos.CENTER);
        // Always three slots, and slot i is gold when i is at most starsEarned. For example,
        // starsEarned = 2 gives gold, gold, grey; 0 or less leaves all grey, and anything above 3
        // fills all three.
        for (int i = 1; i <= 3; i++) {
            Label star = new Label("⭐");
            star.setFont(Font.font("System", 16));
            if (i <= starsEarned) {
                star.setTextFill(Color.rgb(255, 215, 0)); // Gold color for earned stars
            } else {
                star.setTextFill(Color.rgb(80, 80, 80)); // Dark gray for unearned stars
            }
            starsContainer.getChildren().add(star);
        }

        // Objective container avec hauteur fixe
        VBox objectiveContainer = new VBox(5);
        objectiveContainer.setAlignment(Pos.CENTER);
        // Equal min and max heights keep this block the same height on every card, whatever the
        // length of the objective text.
        objectiveContainer.setMinHeight(80);
        objectiveContainer.setMaxHeight(80);

        // Objective text
        Label objectiveLabel = new Label(translationService.getText(level.getObjective()));
        objectiveLabel.setFont(Font.font("System", 12));
        objectiveLabel.setTextFill(Color.LIGHTGRAY);
        objectiveLabel.setWrapText(true);
        objectiveLabel.setTextAlignment(TextAlignment.CENTER);
        objectiveLabel.setAlignment(Pos.CENTER);
        objectiveLabel.setMaxWidth(180);
        objectiveContainer.getChildren().add(objectiveLabel);

        // Objectives detaillées si complété
        if (isCompleted && level.getPrimaryObjective() != null) {
            VBox objectivesInfo = new VBox(3);
            objectivesInfo.setAlignment(Pos.CENTER);

            // Primary objective (always completed)
            Label primaryLabel = new Label("✓ " + translationService.getText(level.getPrimaryObjective().getDescriptionKey()));
            primaryLabel.setFont(Font.font("System", 10));
            primaryLabel.setTextFill(Color.rgb(76, 175, 80));
            primaryLabel.setWrapText(true);
            primaryLabel.setTextAlignment(TextAlignment.CENTER);
            primaryLabel.setMaxWidth(180);
            objectivesInfo.getChildren().add(primaryLabel);

            // Secondary objectives status based on stars
            for (LevelObjective secondary : level.getSecondaryObjectives()) {
                boolean secondaryCompleted = false;

                // Determine completion based on objective type and stars
                switch (secondary.getType()) {
                    case MAX_LINES:
                        // MAX_LINES is completed if we have 2+ stars
                        secondaryCompleted = starsEarned >= 2;
                        break;
                    case COLLECT_ITEM:
                        // COLLECT_ITEM is completed if we have 3 stars (bonus objective)
                        secondaryCompleted = starsEarned == 3;
                        break;
                    default:
                        // Other objective types are shown as not completed
                        break;
                }

                String status = secondaryCompleted ? "✓" : "✗";
                Color color = secondaryCompleted ? Color.rgb(76, 175, 80) : Color.rgb(244, 67, 54);

                Label secondaryLabel = new Label(status + " " + translationService.getText(secondary.getDescriptionKey()));
                secondaryLabel.setFont(Font.font("System", 10));
                secondaryLabel.setTextFill(color);
                secondaryLabel.setWrapText(true);
                secondaryLabel.setTextAlignment(TextAlignment.CENTER);
                secondaryLabel.setMaxWidth(180);
                objectivesInfo.getChildren().add(secondaryLabel);
            }

            objectiveContainer.getChildren().add(objectivesInfo);
        }

        // Spacer pour maintenir le positionnement assez haut
        VBox spacer = new VBox();
        spacer.setMinHeight(5);

        // Start button
        Button startButton = new Button(translationService.getText("start"));
        startButton.setPrefWidth(160);
        startButton.setPrefHeight(35);
        startButton.setFont(Font.font("System", FontWeight.BOLD, 14));
        startButton.setStyle("-fx-background-color: #4CAF50; -fx-text-fill: white; -fx-background-radius: 5;");
        // The lambda captures this card's levelId, so each start button reports its own level
        // together with the screen's chapterId.
        startButton.setOnAction(e -> {
            if (onLevelSelected != null) {
                onLevelSelected.accept(chapterId, levelId);
            }
        });

        levelBox.getChildren().addAll(completionIndicator, levelNumLabel, statusLabel, starsContainer, objectiveContainer, spacer, startButton);
        return levelBox;
    }

    /**
     * Styles and places the backButton field created in the constructor. With a null onBack the
     * button does nothing when pressed.
     */
    private HBox createBottomButtons() {
        HBox buttonBox = new HBox(20);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.setPadding(new Insets(20));

        backButton.setPrefWidth(150);
        backButton.setPrefHeight(50);
        backButton.setFont(Font.font("System", FontWeight.BOLD, 16));
        backButton.setStyle("-fx-background-color: #F44336; -fx-text-fill: white;");

        DropShadow shadow = new DropShadow();
        shadow.setRadius(10.0);
        shadow.setOffsetX(3.0);
        shadow.setOffsetY(3.0);
        shadow.setColor(Color.BLACK);
        backButton.setEffect(shadow);

        backButton.setOnAction(e -> {
            if (onBack != null) onBack.run();
        });

        buttonBox.getChildren().add(backButton);
        return buttonBox;
    }

    /**
     * Only the title and back button are re-read from TranslationService. The chapter name,
     * description and level cards keep the text they were built with.
     */
    public void updateTexts() {
        titleLabel.setText(translationService.getText("select_level"));
        backButton.setText(translationService.getText("back"));
    }

    public Parent getRoot() {
        return root;
    }
}
