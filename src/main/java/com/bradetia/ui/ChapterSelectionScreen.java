/*
 * Builds the JavaFX chapter menu: a title bar with saved star and pendrive totals, a scrollable
 * list of chapter cards, and a back button. Text comes from TranslationService, and chapter data
 * and progress come from the ChapterManager and SaveManager singletons, read once while the screen
 * is constructed. Each card shows completed levels as a bar and a count, shows stars against the
 * three-per-level maximum, and passes the chapter id to onChapterSelected when its button is
 * pressed. The owner places getRoot in a scene and can call updateTexts after a language change.
 */
package com.bradetia.ui;

import com.bradetia.core.Chapter;
import com.bradetia.core.ChapterManager;
import com.bradetia.core.SaveManager;
import com.bradetia.core.TranslationService;
import com.bradetia.entities.Item;

import java.util.Map;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ChapterSelectionScreen {
    private final BorderPane root;
    private final TranslationService translationService;
    private final ChapterManager chapterManager;
    private final SaveManager saveManager;
    private final Label titleLabel;
    private final Button backButton;
    private final Runnable onBack;
    private final Consumer<Integer> onChapterSelected;

    /**
     * Either callback may be null; the button handlers check for null before calling.
     */
    public ChapterSelectionScreen(Runnable onBack, Consumer<Integer> onChapterSelected) {
        this.translationService = TranslationService.getInstance();
        this.chapterManager = ChapterManager.getInstance();
        this.saveManager = SaveManager.getInstance();
        this.onBack = onBack;
        this.onChapterSelected = onChapterSelected;

        root = new BorderPane();
        root.setStyle("-fx-background-color: #1E1E1E;");

        // Create UI components
        titleLabel = new Label(translationService.getText("select_chapter"));
        backButton = new Button(translationService.getText("back"));

        // Setup layout
        HBox topBar = createTopBar();
        VBox centerContent = createCenterContent();
        HBox bottomButtons = createBottomButtons();

        root.setTop(topBar);
        root.setCenter(centerContent);
        root.setBottom(bottomButtons);
    }

    /**
     * The totals are read when the bar is built, so later progress shows only on a newly
     * constructed screen.
     */
    private HBox createTopBar() {
        HBox topBar = new HBox(20);
        topBar.setPadding(new Insets(20));
        topBar.setAlignment(Pos.CENTER);
        topBar.setStyle("-fx-background-color: #252525;");
        topBar.setPrefWidth(Double.MAX_VALUE);

        // Title
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 24));
        titleLabel.setTextFill(Color.WHITE);
        titleLabel.setAlignment(Pos.CENTER);
        titleLabel.setTextAlignment(javafx.scene.text.TextAlignment.CENTER);
        titleLabel.setMaxWidth(Double.MAX_VALUE);

        // Total stars display
        int totalStars = saveManager.getTotalStars();
        // The translated text is used as the format pattern, so the number appears only if that
        // text holds a specifier such as %d.
        Label totalStarsLabel = new Label(String.format(translationService.getText("total_stars"), totalStars));
        totalStarsLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        totalStarsLabel.setTextFill(Color.rgb(255, 215, 0)); // Gold color

        // Total pendrives display
        int totalPendrives = Item.getTotalPendrivesCollected();
        // Here the pattern is the translated label with ": %d" appended, giving for example a
        // label followed by ": 4".
        Label totalPendrivesLabel = new Label(String.format(translationService.getText("total_pendrives") + ": %d", totalPendrives));
        totalPendrivesLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        totalPendrivesLabel.setTextFill(Color.LIGHTBLUE);

        VBox titleContainer = new VBox(5);
        titleContainer.setAlignment(Pos.CENTER);
        titleContainer.getChildren().addAll(titleLabel, totalStarsLabel, totalPendrivesLabel);

        topBar.getChildren().add(titleContainer);

        return topBar;
    }

    /**
     * With no chapters a plain, untranslated message replaces the list.
     */
    private VBox createCenterContent() {
        VBox content = new VBox(20);
        content.setAlignment(Pos.CENTER);
        content.setPadding(new Insets(40));

        Map<Integer, Chapter> chapters = chapterManager.getChapters();

        if (chapters.isEmpty()) {
            Label noChaptersLabel = new Label("No chapters available");
            noChaptersLabel.setTextFill(Color.WHITE);
            content.getChildren().add(noChaptersLabel);
        } else {
            // Create scrollable chapter list
            ScrollPane scrollPane = new ScrollPane();
            scrollPane.setFitToWidth(true);
            scrollPane.setStyle("-fx-background: #1E1E1E; -fx-background-color: #1E1E1E;");
            // The stylesheet must exist on the classpath at this path, because toExternalForm is
            // called directly on the lookup result.
            scrollPane.getStylesheets().add(getClass().getResource("/assets/scroll/style.css").toExternalForm());

            VBox chaptersContainer = new VBox(20);
            chaptersContainer.setPadding(new Insets(20));
            chaptersContainer.setAlignment(Pos.CENTER);

            // Cards appear in the iteration order of the map returned by getChapters.
            for (Chapter chapter : chapters.values()) {
                VBox chapterBox = createChapterBox(chapter);
                chaptersContainer.getChildren().add(chapterBox);
            }

            scrollPane.setContent(chaptersContainer);
            content.getChildren().add(scrollPane);
        }

        return content;
    }

    /**
     * Builds one card: name, description, a 400-pixel progress bar with counts and stars, and a
     * select button, all centred.
     */
    private VBox createChapterBox(Chapter chapter) {
        VBox chapterBox = new VBox(15);
        chapterBox.setPadding(new Insets(20));
        chapterBox.setMinWidth(500);
        chapterBox.setAlignment(Pos.CENTER);
        chapterBox.setStyle("-fx-background-color: #2A2A2A; -fx-background-radius: 10;");

        // Add shadow effect
        DropShadow dropShadow = new DropShadow();
        dropShadow.setColor(Color.BLACK);
        dropShadow.setRadius(10);
        chapterBox.setEffect(dropShadow);

        // Chapter name (centered, above progress bar)
        HBox nameContainer = new HBox();
        nameContainer.setAlignment(Pos.CENTER);
        nameContainer.setPrefWidth(Double.MAX_VALUE);
        
        Label nameLabel = new Label(translationService.getText(chapter.getName()));
        nameLabel.setFont(Font.font("System", FontWeight.BOLD, 20));
        nameLabel.setTextFill(Color.WHITE);
        nameLabel.setWrapText(true);
        nameLabel.setTextAlignment(javafx.scene.text.TextAlignment.CENTER);
        nameLabel.setAlignment(Pos.CENTER);
        nameContainer.getChildren().add(nameLabel);

        // Chapter description
        Label descLabel = new Label(translationService.getText(chapter.getDescription()));
        descLabel.setFont(Font.font("System", 14));
        descLabel.setTextFill(Color.LIGHTGRAY);
        descLabel.setWrapText(true);
        descLabel.setMaxWidth(460);
        descLabel.setAlignment(Pos.CENTER);
        descLabel.setTextAlignment(javafx.scene.text.TextAlignment.CENTER);

        // Progress section
        VBox progressContainer = new VBox(5);
        progressContainer.setAlignment(Pos.CENTER);
        progressContainer.setPrefWidth(400);
        progressContainer.setMaxWidth(400);

        // Progress is the number of completed levels that SaveManager stores for this chapter id,
        // compared against the size of the chapter's level list.
        int completedLevels = saveManager.getChapterProgress(chapter.getId());
        int totalLevels = chapter.getLevels().size();
        // A chapter with no levels gets 0 rather than dividing by zero; for example, 3 of 12
        // levels gives 0.25.
        double progressPercentage = totalLevels > 0 ? (double) completedLevels / totalLevels : 0;

        // Progress bar
        Rectangle progressBarBackground = new Rectangle(400, 8);
        progressBarBackground.setFill(Color.rgb(60, 60, 60));
        progressBarBackground.setArcWidth(8);
        progressBarBackground.setArcHeight(8);

        // Width scales the 400-pixel track, so 0.25 gives a 100-pixel green bar; Math.max keeps
        // the width from going negative.
        Rectangle progressBar = new Rectangle(Math.max(0, 400 * progressPercentage), 8);
        progressBar.setFill(Color.rgb(76, 175, 80)); // Green color
        progressBar.setArcWidth(8);
        progressBar.setArcHeight(8);

        // Progress text
        Label progressLabel = new Label(completedLevels + " / " + totalLevels + " " + translationService.getText("levels_completed"));
        progressLabel.setFont(Font.font("System", 12));
        progressLabel.setTextFill(Color.LIGHTGRAY);

        // Stars display for chapter
        int chapterStars = saveManager.getChapterStars(chapter.getId());
        // For example, 12 levels give a maximum of 36 stars.
        int maxPossibleStars = totalLevels * 3; // 3 stars per level max
        Label starsLabel = new Label("⭐ " + chapterStars + " / " + maxPossibleStars + " " + translationService.getText("stars"));
        starsLabel.setFont(Font.font("System", FontWeight.BOLD, 14));
        starsLabel.setTextFill(Color.rgb(255, 215, 0)); // Gold color

        // The background is added first so it sits under the green bar, and CENTER_LEFT makes the
        // bar grow from the left edge.
        StackPane progressBarPane = new StackPane();
        progressBarPane.getChildren().addAll(progressBarBackground, progressBar);
        progressBarPane.setAlignment(Pos.CENTER_LEFT);
        progressBarPane.setMaxWidth(400);

        progressContainer.getChildren().addAll(progressBarPane, progressLabel, starsLabel);

        // Select button (below progress bar)
        Button selectButton = new Button(translationService.getText("select_level"));
        selectButton.setPrefWidth(200);
        selectButton.setPrefHeight(40);
        selectButton.setFont(Font.font("System", FontWeight.BOLD, 16));
        selectButton.setStyle("-fx-background-color: #4CAF50; -fx-text-fill: white; -fx-background-radius: 5;");
        // The lambda captures this card's chapter, so each button reports its own id.
        selectButton.setOnAction(e -> {
            if (onChapterSelected != null) {
                onChapterSelected.accept(chapter.getId());
            }
        });

        chapterBox.getChildren().addAll(nameContainer, descLabel, progressContainer, selectButton);

        return chapterBox;
    }

    /**
     * Styles the shared backButton field and wraps it in a centred bar for the bottom of the
     * layout.
     */
    private HBox createBottomButtons() {
        HBox buttonBox = new HBox(20);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.setPadding(new Insets(20));

        // Back button
        backButton.setPrefWidth(150);
        backButton.setPrefHeight(50);
        backButton.setFont(Font.font("System", FontWeight.BOLD, 16));
        backButton.setStyle("-fx-background-color: #F44336; -fx-text-fill: white;");
        
        // Add shadow effect
        DropShadow shadow = new DropShadow();
        shadow.setRadius(10);
        shadow.setOffsetX(3);
        shadow.setOffsetY(3);
        shadow.setColor(Color.BLACK);
        backButton.setEffect(shadow);
        
        backButton.setOnAction(e -> {
            if (onBack != null) {
                onBack.run();
            }
        });

        buttonBox.getChildren().add(backButton);

        return buttonBox;
    }

    /**
     * Only the title and back button are re-translated; star, pendrive and chapter card texts keep
     * the language they were built with.
     */
    public void updateTexts() {
        titleLabel.setText(translationService.getText("select_chapter"));
        backButton.setText(translationService.getText("back"));
    }

    /**
     * The same BorderPane is returned on every call, already fully built by the constructor.
     */
    public Parent getRoot() {
        return root;
    }
}
