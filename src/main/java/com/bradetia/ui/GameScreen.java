/*
 * Builds and drives the JavaFX game screen: a canvas that draws the current level grid, and a side
 * column holding a code editor, Run and Clear buttons, a console and an objectives and
 * player-stats panel. Pressing Run splits the editor text into command lines and passes them to
 * the consumer set with setCommandHandler. While a run is in progress the Run button stays
 * disabled, until a result popup or an outside call to setExecutionInProgress clears the flag.
 * updateMapView repaints the canvas from a Level and also rebuilds the objectives text and the
 * stats label. Canvas resizes call refreshMapView, which reaches the level through reflection. The
 * inner CodeEditor adds line numbers, regex highlighting and a completion popup, and like the rest
 * of the screen it reads currentLanguage.
 */
package com.bradetia.ui;

import com.bradetia.core.Level;
import com.bradetia.core.LevelObjective;
import com.bradetia.core.LevelResult;
import com.bradetia.core.ProgrammingLanguage;
import com.bradetia.core.TranslationService;
import com.bradetia.entities.Enemy;
import com.bradetia.entities.Item;
import com.bradetia.entities.Player;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Glow;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * Popups and the objectives modal read root.getScene().getWindow(), so the node returned by
 * getRoot must already be in a scene that sits in a window before any of them is opened.
 */
public class GameScreen {
    private final BorderPane root;
    private final Canvas gameCanvas;
    /**
     * Taken from the canvas once. The canvas object is resized in place through its bindings and
     * never replaced, so this context stays the one to draw on.
     */
    private final GraphicsContext gc;
    /**
     * Read-only console. Every message reaches it through displayCommandResult, which appends a
     * newline and scrolls to the end.
     */
    private final TextArea commandOutput;
    private final CodeEditor codeEditor;
    private final Label objectiveLabel = new Label();
    private final Label playerStatsLabel = new Label();
    private final Button runButton = new Button();
    private final Label editorLabel;
    private final Label consoleLabel;
    /**
     * Receives the parsed command lines from executeProgram. While it is null, Run prints a notice
     * and turns itself back on.
     */
    private Consumer<List<String>> commandsHandler;
    /**
     * Picks the placeholder, the printed command list, which comment lines executeProgram drops,
     * the highlight regex and the completion list. CodeEditor reads this field from the outer
     * instance on every call, so setLanguage affects later keystrokes without rebuilding the
     * editor.
     */
    private ProgrammingLanguage currentLanguage;
    private final TranslationService translationService;
    /**
     * Set to true when a run starts. It goes back to false only through setExecutionInProgress,
     * which every result popup calls. runButton's disabled state mirrors it.
     */
    private boolean executionInProgress = false;
    /**
     * Read when the button is clicked, not when it is built, so the handler can be registered
     * after construction.
     */
    private Runnable onBackButtonPressed;
    /**
     * One slot shared by all three result popups. Each popup's button reads this field when
     * clicked, so if a second popup opens before the first is dismissed, either button runs the
     * callback that was stored last.
     */
    private Runnable onPopupClosed;

    // Theme colors
    private static final String BACKGROUND_COLOR = "#1E1E1E";
    private static final String SECONDARY_BACKGROUND = "#2D2D2D";
    private static final String BUTTON_PRIMARY_COLOR = "#4CAF50";
    private static final String BUTTON_SECONDARY_COLOR = "#F44336";
    private static final String TEXT_PRIMARY_COLOR = "#FFFFFF";
    private static final String TEXT_SECONDARY_COLOR = "#E0E0E0";

    /**
     * Sprite sheet that updateMapView cuts into 250-pixel square frames, picking one by the
     * player's facing direction.
     */
    private final Image playerSpriteSheet = new Image(
            getClass().getResourceAsStream("/assets/entities/script_hero_v1.png")
    );
    /**
     * Drawn in the cell of each PENDRIVE item. Other item types get a white circle instead.
     */
    private final Image itemImage = new Image(
            getClass().getResourceAsStream("/assets/entities/drive.png")
    );
    /**
     * Drawn at the level's computer position, if there is one.
     */
    private final Image exitImage = new Image(
            getClass().getResourceAsStream("/assets/entities/computer.png")
    );
    /**
     * Drawn once per cell for which level.isWall is true.
     */
    private final Image wallImage = new Image(
            getClass().getResourceAsStream("/assets/entities/wall.png")
    );

    /**
     * Rebuilt on every updateMapView by updateObjectiveDisplay and split into rows by
     * showObjectivesModal. It stays empty until a level has been drawn, so the modal opened before
     * that shows no rows.
     */
    private String currentObjectivesText = "";
    /**
     * Keyed by the trimmed translated objective text, not by the description key.
     * updateObjectiveDisplay only adds missing keys as false, so a true value set through
     * updateObjectiveStatus survives later redraws. Nothing in this class removes entries.
     */
    private Map<String, Boolean> objectivesStatus = new HashMap<>();

    /**
     * Builds the whole layout once. width and height only size the canvas until its bindings take
     * over. Several steps depend on order: codeEditor must exist before updateEditorPlaceholder,
     * and commandOutput before the welcome and command messages at the end.
     */
    public GameScreen(int width, int height, ProgrammingLanguage language) {

        this.currentLanguage = language;
        this.root = new BorderPane();
        this.translationService = TranslationService.getInstance();

        root.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Configure labels
        objectiveLabel.setFont(Font.font("System", FontWeight.BOLD, 14));
        objectiveLabel.setTextFill(Color.WHITE);
        objectiveLabel.setWrapText(true);
        objectiveLabel.setPadding(new Insets(5, 0, 5, 0));

        playerStatsLabel.setTextFill(Color.WHITE);
        playerStatsLabel.setWrapText(true);

        // Initial canvas size: 60% of the width (at most 600px), height minus 50px
        double canvasWidth = Math.min(width * 0.6, 600); // Max 600px width
        double canvasHeight = height -50;

        gameCanvas = new Canvas(canvasWidth, canvasHeight);
        gc = gameCanvas.getGraphicsContext2D();

        // Make canvas resizable
        gameCanvas.widthProperty().bind(root.widthProperty().multiply(0.6).subtract(40)); // Subtract padding
        gameCanvas.heightProperty().bind(root.heightProperty().subtract(120)); // Subtract header and footer

        // Create back button
        Button backButton = new Button(translationService.getText("back"));
        styleButton(backButton, SECONDARY_BACKGROUND);
        backButton.setOnAction(e -> {
            if (onBackButtonPressed != null) {
                onBackButtonPressed.run();
            }
        });

        // Create top bar with back button
        HBox topBar = new HBox(10, backButton);
        topBar.setPadding(new Insets(10));
        topBar.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Create wrapper for canvas to center it
        StackPane canvasWrapper = new StackPane(gameCanvas);
        canvasWrapper.setPadding(new Insets(10, 20, 30, 20)); // top, right, bottom, left
        canvasWrapper.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Create command output with better styling and rounded corners
        commandOutput = new TextArea();
        commandOutput.setEditable(false);
        // The console takes 25% of the root height and the editor 45%. The labels, buttons and
        // info panel share what is left of the column.
        commandOutput.prefHeightProperty().bind(root.heightProperty().multiply(0.25));
        commandOutput.setWrapText(true);
        commandOutput.setFont(Font.font("Monospaced", 14));
        commandOutput.setStyle(
                "-fx-control-inner-background: #252525;" +
                        "-fx-text-fill: " + TEXT_SECONDARY_COLOR + ";" +
                        "-fx-background-radius: 5;" +
                        "-fx-background-color: transparent;" +
                        "-fx-background: transparent;" +
                        "-fx-border-color: transparent;" +
                        "-fx-padding: 0;" +
                        "-fx-background-radius: 8;" +
                        "-fx-border-radius: 8;" +
                        "-fx-focus-color: transparent;" +
                        "-fx-faint-focus-color: transparent;"
        );
        // Both stylesheets are looked up on the classpath. If the resource is absent, getResource
        // returns null and toExternalForm throws NullPointerException, so construction fails.
        commandOutput.getStylesheets().add(
                this.getClass().getResource("/assets/scroll/style.css").toExternalForm()
        );// Create code editor with syntax highlighting
        // The editor must exist before updateEditorPlaceholder runs, because that method calls
        // codeEditor.setPlaceholderText.
        codeEditor = new CodeEditor();
        codeEditor.prefHeightProperty().bind(root.heightProperty().multiply(0.45));
        codeEditor.setStyle(
                "-fx-background-color: " + SECONDARY_BACKGROUND + ";"
        );
        updateEditorPlaceholder();

        // Wrap code editor in ScrollPane
        ScrollPane codeScrollPane = new ScrollPane(codeEditor);
        codeScrollPane.setFitToWidth(true);
        codeScrollPane.setStyle(
                "-fx-background-color: transparent;" +
                        "-fx-background: transparent;" +
                        "-fx-border-color: transparent;" +
                        "-fx-padding: 0;" +
                        "-fx-background-radius: 8;" +
                        "-fx-border-radius: 8;" +
                        "-fx-focus-color: transparent;" +
                        "-fx-faint-focus-color: transparent;"
        );
        codeScrollPane.getStylesheets().add(
                this.getClass().getResource("/assets/scroll/style.css").toExternalForm()
        );


        // Configure execute button with styling
        runButton.setText(translationService.getText("run"));
        styleButton(runButton, BUTTON_PRIMARY_COLOR);
        // Runs executeProgram. Setting the button disabled through setExecutionInProgress is what
        // blocks a second run.
        runButton.setOnAction(e -> executeProgram());

        // Create clear button
        Button clearButton = new Button(translationService.getText("clear"));
        styleButton(clearButton, BUTTON_SECONDARY_COLOR);
        // Clears only the editor text. Console history and the level are left unchanged.
        clearButton.setOnAction(e -> codeEditor.clear());

        // Layout for buttons
        HBox buttonBox = new HBox(10, runButton, clearButton);
        buttonBox.setPadding(new Insets(10));
        buttonBox.setAlignment(Pos.CENTER);

        // Style labels
        this.editorLabel = new Label(translationService.getText("code_editor"));
        styleLabel(this.editorLabel);

        this.consoleLabel = new Label(translationService.getText("console_output"));
        styleLabel(this.consoleLabel);

        // Create info panel
        VBox infoBox = new VBox(15);

        // Create objectives header with button
        HBox objectivesHeader = new HBox(10);
        objectivesHeader.setAlignment(Pos.CENTER_LEFT);

        Label objectivesTitle = new Label(translationService.getText("level_objective"));
        objectivesTitle.setFont(Font.font("System", FontWeight.BOLD, 16));
        objectivesTitle.setTextFill(Color.WHITE);

        // Add a details button next to the title
        Button viewDetailsButton = new Button("Ver Detalhes");
        viewDetailsButton.setStyle(
                "-fx-background-color: transparent;" +
                        "-fx-text-fill: " + BUTTON_PRIMARY_COLOR + ";" +
                        "-fx-border-color: " + BUTTON_PRIMARY_COLOR + ";" +
                        "-fx-border-radius: 3;" +
                        "-fx-cursor: hand;"
        );
        viewDetailsButton.setOnAction(e -> showObjectivesModal());

        objectivesHeader.getChildren().addAll(objectivesTitle, viewDetailsButton);

        // Objectives container with a fixed height that shows only the button
        HBox objectivesContainer = new HBox();
        objectivesContainer.setAlignment(Pos.CENTER);
        objectivesContainer.setStyle(
                "-fx-background-color: #3D3D3D;" +
                        "-fx-background-radius: 5;" +
                        "-fx-padding: 15;"
        );
        objectivesContainer.setMinHeight(60); // Set fixed height

        // Create prominent objectives button
        Button viewObjectivesButton = new Button("Ver Objetivos");
        viewObjectivesButton.setStyle(
                "-fx-background-color: transparent;" +
                        "-fx-text-fill: " + BUTTON_PRIMARY_COLOR + ";" +
                        "-fx-border-color: " + BUTTON_PRIMARY_COLOR + ";" +
                        "-fx-border-width: 2;" +
                        "-fx-border-radius: 5;" +
                        "-fx-font-size: 14;" +
                        "-fx-font-weight: bold;" +
                        "-fx-padding: 10 20;" +
                        "-fx-cursor: hand;"
        );

        // Add hover effect
        viewObjectivesButton.setOnAction(e -> showObjectivesModal());
        // setStyle replaces the whole inline style, so both the hover and exit strings repeat
        // every property and differ only in background and text colour.
        viewObjectivesButton.setOnMouseEntered(e ->
                viewObjectivesButton.setStyle(
                        "-fx-background-color: " + BUTTON_PRIMARY_COLOR + ";" +
                                "-fx-text-fill: white;" +
                                "-fx-border-color: " + BUTTON_PRIMARY_COLOR + ";" +
                                "-fx-border-width: 2;" +
                                "-fx-border-radius: 5;" +
                                "-fx-font-size: 14;" +
                                "-fx-font-weight: bold;" +
                                "-fx-padding: 10 20;" +
                                "-fx-cursor: hand;"
                )
        );

        viewObjectivesButton.setOnMouseExited(e ->
                viewObjectivesButton.setStyle(
                        "-fx-background-color: transparent;" +
                                "-fx-text-fill: " + BUTTON_PRIMARY_COLOR + ";" +
                                "-fx-border-color: " + BUTTON_PRIMARY_COLOR + ";" +
                                "-fx-border-width: 2;" +
                                "-fx-border-radius: 5;" +
                                "-fx-font-size: 14;" +
                                "-fx-font-weight: bold;" +
                                "-fx-padding: 10 20;" +
                                "-fx-cursor: hand;"
                )
        );

        objectivesContainer.getChildren().add(viewObjectivesButton);
        // The stats keep their full height; the editor and console shrink instead on small windows.
        playerStatsLabel.setMinHeight(Region.USE_PREF_SIZE);
        infoBox.getChildren().addAll(objectivesContainer, playerStatsLabel);

        // Create command section
        VBox commandBox = new VBox(10,
                editorLabel,
                codeScrollPane,
                buttonBox,
                consoleLabel,
                commandOutput,
                infoBox
        );
        commandBox.setPadding(new Insets(10));
        commandBox.setStyle("-fx-background-color: " + SECONDARY_BACKGROUND + ";");

        // Create game area container (top bar + canvas)
        VBox gameContainer = new VBox(0); // Sem espaçamento interno
        gameContainer.getChildren().addAll(topBar, canvasWrapper);
        // The wrapper absorbs all extra height, so the top bar keeps its preferred size and the
        // canvas area grows.
        VBox.setVgrow(canvasWrapper, Priority.ALWAYS);

        // Create a SplitPane to divide canvas and command area
        SplitPane splitPane = new SplitPane();
        splitPane.getItems().addAll(gameContainer, commandBox);
        // Initial split only. The user can drag the divider, while the canvas size stays bound to
        // the root width.
        splitPane.setDividerPosition(0, 0.6); // 60% for canvas, 40% for commands
        splitPane.getStylesheets().add(this.getClass().getResource("/assets/splitpane/style.css").toExternalForm());
        splitPane.setStyle("-fx-background-color: transparent;");


        // Set layout
        root.setCenter(splitPane); // SplitPane ocupa todo o centro

        // Add listener to redraw when canvas is resized
        gameCanvas.widthProperty().addListener((obs, oldVal, newVal) -> {
            // When canvas is resized, we need to redraw the map
            // This requires a reference to the current level, which we'll get from GameEngine
            refreshMapView();
        });

        gameCanvas.heightProperty().addListener((obs, oldVal, newVal) -> {
            refreshMapView();
        });

        // Add initial message
        displayCommandResult(translationService.getText("welcome_message"));

        displayAvailableCommands();
    }

    /**
     * Sets the base inline style and installs hover handlers that swap in a background brightened
     * with CSS derive by 10%. The handlers replace any earlier mouse enter or exit handlers, so
     * calling this twice on one button keeps only the last colour.
     */
    private void styleButton(Button button, String color) {
        button.setStyle(
                "-fx-background-color: " + color + ";"
                        + "-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";"
                        + "-fx-background-radius: 5;"
                        + "-fx-cursor: hand;"
                        + "-fx-font-weight: bold;"
        );
        button.setPrefHeight(35);
        button.setFont(Font.font("System", FontWeight.BOLD, 14));

        // Add hover effect
        button.setOnMouseEntered(e ->
                button.setStyle(
                        "-fx-background-color: derive(" + color + ", 10%);"
                                + "-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";"
                                + "-fx-background-radius: 5;"
                                + "-fx-cursor: hand;"
                                + "-fx-font-weight: bold;"
                )
        );

        button.setOnMouseExited(e ->
                button.setStyle(
                        "-fx-background-color: " + color + ";"
                                + "-fx-text-fill: " + TEXT_PRIMARY_COLOR + ";"
                                + "-fx-background-radius: 5;"
                                + "-fx-cursor: hand;"
                                + "-fx-font-weight: bold;"
                )
        );
    }

    /**
     * Gives the editor and console headings the same white, bold 14-point look with vertical
     * padding.
     */
    private void styleLabel(Label label) {
        label.setTextFill(Color.valueOf(TEXT_PRIMARY_COLOR));
        label.setFont(Font.font("System", FontWeight.BOLD, 14));
        label.setPadding(new Insets(5, 0, 5, 0));
    }

    /**
     * Turns the editor text into command lines, echoes each to the console and hands the list to
     * commandsHandler. It sets the in-progress flag first; the handler, or a popup it opens, is
     * expected to clear it. For example, "player.moveRight();\n\n  // go\nplayer.interact()"
     * yields ["player.moveRight();", "player.interact()"].
     */
    private void executeProgram() {
        String code = codeEditor.getText();

        // Text made only of whitespace counts as empty too.
        if (code.isBlank()) {
            displayCommandResult(translationService.getText("no_commands"));
            return;
        }

        setExecutionInProgress(true);

        displayCommandResult(translationService.getText("executing"));

        // Process the code lines to extract commands
        List<String> commands = new ArrayList<>();
        // Splitting on "\n" and then trimming also removes a trailing "\r", so text with Windows
        // line endings gives the same commands.
        String[] lines = code.split("\n");

        for (String line : lines) {
            line = line.trim();
            // Blank lines, lines starting with "//" and, in Python, lines starting with "#" are
            // dropped. A trailing "//" comment after code stays part of that line.
            if (!line.isEmpty() && !line.startsWith("//")
                    && !(currentLanguage == ProgrammingLanguage.PYTHON && line.startsWith("#"))) {
                commands.add(line);

                // Add each command to console output as it's parsed
                displayCommandResult("> " + line);
            }
        }

        // Execute the commands through the handler
        if (commandsHandler != null) {
            // The handler is called synchronously on this thread with a fresh ArrayList. What
            // happens next, including re-enabling Run, is up to the handler.
            commandsHandler.accept(commands);
        } else {
            displayCommandResult("Command handler not initialized.");
            // Nothing else would clear the flag here, so Run would otherwise stay disabled.
            setExecutionInProgress(false);
        }
    }

    public void setCommandHandler(Consumer<List<String>> commandsHandler) {
        this.commandsHandler = commandsHandler;
    }

    /**
     * Every console message goes through here. Asking for the largest scroll offset keeps the view
     * on the newest line.
     */
    public void displayCommandResult(String result) {
        commandOutput.appendText(result + "\n");
        // Auto-scroll to the bottom
        commandOutput.setScrollTop(Double.MAX_VALUE);
    }

    public void displayMessage(String message) {
        // Surrounds the text with "*** " markers so engine messages stand out from the echoed "> "
        // command lines.
        displayCommandResult("*** " + message + " ***");
    }

    /**
     * Shows a modal-looking popup that only its button can close, because auto-hide and Escape are
     * both off. Run is re-enabled as soon as the popup opens, before the user dismisses it. The
     * callback is stored in onPopupClosed and runs after the popup hides.
     */
    public void showFailurePopup(String message, Runnable onClose) {
        // Store the callback
        this.onPopupClosed = onClose;

        setExecutionInProgress(false);

        // Create popup
        Popup popup = new Popup();
        popup.setAutoHide(false);
        popup.setHideOnEscape(false);

        // Create popup content
        BorderPane popupContent = new BorderPane();
        popupContent.setPadding(new Insets(20));
        popupContent.setMinWidth(500);
        popupContent.setMinHeight(250);
        popupContent.setStyle(
                "-fx-background-color: " + SECONDARY_BACKGROUND + "; " +
                        "-fx-background-radius: 10; " +
                        "-fx-border-color: " + BUTTON_SECONDARY_COLOR + "; " +
                        "-fx-border-width: 2; " +
                        "-fx-border-radius: 10;"
        );

        // Content elements
        VBox centerBox = new VBox(15);
        centerBox.setAlignment(Pos.CENTER);

        Label titleLabel = new Label(translationService.getText("level_failed"));
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 22));
        titleLabel.setTextFill(Color.WHITE);
        titleLabel.setTextAlignment(TextAlignment.CENTER);

        Label messageLabel = new Label(message);
        messageLabel.setFont(Font.font("System", 16));
        messageLabel.setTextFill(Color.LIGHTGRAY);
        messageLabel.setWrapText(true);
        messageLabel.setTextAlignment(TextAlignment.CENTER);

        centerBox.getChildren().addAll(titleLabel, messageLabel);

        // Create button that fills the bottom
        Button tryAgainButton = new Button(translationService.getText("try_again_button"));
        tryAgainButton.setMinWidth(250);
        tryAgainButton.setPrefHeight(50);
        tryAgainButton.setFont(Font.font("System", FontWeight.BOLD, 16));
        tryAgainButton.setStyle(
                "-fx-background-color: " + BUTTON_PRIMARY_COLOR + "; " +
                        "-fx-text-fill: white; " +
                        "-fx-background-radius: 5; " +
                        "-fx-padding: 10 30;"
        );
        tryAgainButton.setOnAction(e -> {
            popup.hide();
            if (onPopupClosed != null) {
                onPopupClosed.run();
            }
        });

        // Set content
        popupContent.setCenter(centerBox);
        popupContent.setBottom(tryAgainButton);
        BorderPane.setAlignment(tryAgainButton, Pos.CENTER);
        BorderPane.setMargin(tryAgainButton, new Insets(10, 0, 10, 0));

        popup.getContent().add(popupContent);

        // Show popup
        Window window = root.getScene().getWindow();

        // Center when shown
        popup.setOnShown(e -> {
            double popupWidth = popupContent.getWidth();
            double popupHeight = popupContent.getHeight();
            double windowWidth = window.getWidth();
            double windowHeight = window.getHeight();

            double centerX = window.getX() + (windowWidth - popupWidth) / 2;
            double centerY = window.getY() + (windowHeight - popupHeight) / 2;

            popup.setX(centerX);
            popup.setY(centerY);
        });

        // Show the popup
        popup.show(window);

        // Delay before focusing the button
        PauseTransition focusDelay = new PauseTransition(Duration.millis(2000));
        focusDelay.setOnFinished(e -> tryAgainButton.requestFocus());
        focusDelay.play();
    }

    /**
     * Builds a five-pointed star centred on the origin from 10 vertices at 36° steps, alternating
     * between the outer radius and 0.4 of it. The -90° shift puts vertex 0 at the top. With size
     * 60, vertex 0 is (0, -30) and vertex 1 is about (7.05, -9.71) on radius 12.
     */
    private Polygon createStarShape(double size) {
        Polygon star = new Polygon();
        double outerRadius = size / 2;
        double innerRadius = outerRadius * 0.4;

        for (int i = 0; i < 10; i++) {
            double angle = i * Math.PI / 5;
            double radius = (i % 2 == 0) ? outerRadius : innerRadius;
            double x = radius * Math.cos(angle - Math.PI / 2);
            double y = radius * Math.sin(angle - Math.PI / 2);
            star.getPoints().addAll(x, y);
        }
        return star;
    }

    /**
     * Returns an 80x80 cell holding a 60-pixel star. A filled star scales up from 0.1 while
     * rotating from -180°, then pulses. An empty star is grey and fades in. Each transition
     * carries its own delay, taken from the stagger the caller passes.
     */
    private StackPane createAnimatedStar(int starNumber, boolean filled, double delay) {
        StackPane starContainer = new StackPane();
        starContainer.setPrefSize(80, 80);

        Polygon star = createStarShape(60);

        if (filled) {
            // Estrela preenchida - dourada
            star.setFill(Color.rgb(255, 215, 0));
            star.setStroke(Color.rgb(255, 165, 0));
            star.setStrokeWidth(2);

            // Efeito de brilho
            Glow glow = new Glow();
            glow.setLevel(0.8);
            star.setEffect(glow);

            // Animação de entrada
            ScaleTransition scaleIn = new ScaleTransition(Duration.millis(600), star);
            scaleIn.setFromX(0.1);
            scaleIn.setFromY(0.1);
            scaleIn.setToX(1.0);
            scaleIn.setToY(1.0);
            scaleIn.setDelay(Duration.millis(delay));

            // Rotação suave
            RotateTransition rotate = new RotateTransition(Duration.millis(800), star);
            rotate.setFromAngle(-180);
            rotate.setToAngle(0);
            rotate.setDelay(Duration.millis(delay));

            // Efeito de pulso
            ScaleTransition pulse = new ScaleTransition(Duration.millis(1000), star);
            pulse.setFromX(1.0);
            pulse.setFromY(1.0);
            pulse.setToX(1.1);
            pulse.setToY(1.1);
            // Two cycles with auto-reverse grow the star to 1.1 and bring it back to 1.0 once,
            // ending at normal size.
            pulse.setCycleCount(2);
            pulse.setAutoReverse(true);
            pulse.setDelay(Duration.millis(delay + 600));

            ParallelTransition entry = new ParallelTransition(scaleIn, rotate);
            SequentialTransition fullAnimation = new SequentialTransition(entry, pulse);
            fullAnimation.play();

        } else {
            // Estrela vazia - cinza
            star.setFill(Color.rgb(80, 80, 80));
            star.setStroke(Color.rgb(120, 120, 120));
            star.setStrokeWidth(2);
            star.setOpacity(0.6);

            // Fade in suave
            FadeTransition fadeIn = new FadeTransition(Duration.millis(400), star);
            fadeIn.setFromValue(0.0);
            // Fades to 0.6, the same opacity set just above, so the grey star ends
            // semi-transparent.
            fadeIn.setToValue(0.6);
            fadeIn.setDelay(Duration.millis(delay + 100));
            fadeIn.play();
        }

        starContainer.getChildren().add(star);
        return starContainer;
    }

    /**
     * Shows the end-of-level summary: animated stars, the star count, the objectives, and a
     * Continue button that hides the popup and runs onPopupClosed. The animations are staggered:
     * title fade 0 to 800 ms, stars starting at 0, 200 and 400 ms, star text at 800 ms, objectives
     * at 1200 ms, button at 1600 ms, focus at 2000 ms.
     */
    public void showLevelCompletedPopup(LevelResult result, Level currentLevel, Runnable onContinue) {
        this.onPopupClosed = onContinue;
        setExecutionInProgress(false);

        // Create popup
        Popup popup = new Popup();
        popup.setAutoHide(false);
        popup.setHideOnEscape(false);

        // Create popup content
        BorderPane popupContent = new BorderPane();
        popupContent.setPadding(new Insets(30));
        popupContent.setMinWidth(600);
        popupContent.setMinHeight(400);
        popupContent.setStyle(
                "-fx-background-color: " + SECONDARY_BACKGROUND + "; " +
                        "-fx-background-radius: 15; " +
                        "-fx-border-color: " + BUTTON_PRIMARY_COLOR + "; " +
                        "-fx-border-width: 3; " +
                        "-fx-border-radius: 15;"
        );

        // Add drop shadow effect
        DropShadow dropShadow = new DropShadow();
        dropShadow.setRadius(20);
        dropShadow.setOffsetX(0);
        dropShadow.setOffsetY(10);
        dropShadow.setColor(Color.rgb(0, 0, 0, 0.5));
        popupContent.setEffect(dropShadow);

        // Content elements
        VBox centerBox = new VBox(20);
        centerBox.setAlignment(Pos.CENTER);

        // Title with animation
        Label titleLabel = new Label(translationService.getText("level_completed"));
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 28));
        titleLabel.setTextFill(Color.WHITE);
        titleLabel.setTextAlignment(TextAlignment.CENTER);

        // Fade in animation for title
        FadeTransition titleFade = new FadeTransition(Duration.millis(800), titleLabel);
        titleFade.setFromValue(0.0);
        titleFade.setToValue(1.0);
        titleFade.play();

        // Create animated stars container
        HBox starsContainer = new HBox(15);
        starsContainer.setAlignment(Pos.CENTER);

        // Exactly three stars are shown, and star i is filled when i is at most the stars earned.
        // Two stars earned fills the first two and greys the third. Zero or a negative value fills
        // none; four or more fills all three.
        for (int i = 1; i <= 3; i++) {
            boolean filled = i <= result.getStarsEarned();
            double animationDelay = (i - 1) * 200; // Stagger the animations

            StackPane animatedStar = createAnimatedStar(i, filled, animationDelay);
            starsContainer.getChildren().add(animatedStar);
        }

        // The translated text serves as the format pattern, with the star count as its only
        // argument.
        Label starsLabel = new Label(String.format(translationService.getText("stars_earned"), result.getStarsEarned()));
        starsLabel.setFont(Font.font("System", FontWeight.BOLD, 20));
        starsLabel.setTextFill(Color.rgb(255, 215, 0)); // Gold color
        starsLabel.setTextAlignment(TextAlignment.CENTER);

        // Animate stars text
        ScaleTransition starsTextScale = new ScaleTransition(Duration.millis(600), starsLabel);
        starsTextScale.setFromX(0.5);
        starsTextScale.setFromY(0.5);
        starsTextScale.setToX(1.0);
        starsTextScale.setToY(1.0);
        starsTextScale.setDelay(Duration.millis(800));
        starsTextScale.play();

        // Objectives container
        VBox objectivesContainer = new VBox(10);
        objectivesContainer.setAlignment(Pos.CENTER);
        objectivesContainer.setMaxWidth(500); // Fixed width for consistent wrapping

        // Primary objective
        Label primaryTitle = new Label(translationService.getText("primary_objective") + ":");
        primaryTitle.setFont(Font.font("System", FontWeight.BOLD, 16));
        primaryTitle.setTextFill(Color.WHITE);
        primaryTitle.setTextAlignment(TextAlignment.CENTER);
        primaryTitle.setAlignment(Pos.CENTER);

        // This line is fixed text and is always shown ticked in green. It does not look at the
        // level's primary objective or at result.
        Label primaryObjective = new Label("✓ " + translationService.getText("objective_reach_exit"));
        primaryObjective.setFont(Font.font("System", 14));
        primaryObjective.setTextFill(Color.rgb(76, 175, 80)); // Green for completed
        primaryObjective.setTextAlignment(TextAlignment.CENTER);
        primaryObjective.setAlignment(Pos.CENTER);

        objectivesContainer.getChildren().addAll(primaryTitle, primaryObjective);

        // Secondary objectives if available
        if (currentLevel != null && !currentLevel.getSecondaryObjectives().isEmpty()) {
            Label secondaryTitle = new Label(translationService.getText("secondary_objectives") + ":");
            secondaryTitle.setFont(Font.font("System", FontWeight.BOLD, 16));
            secondaryTitle.setTextFill(Color.WHITE);
            secondaryTitle.setTextAlignment(TextAlignment.CENTER);
            secondaryTitle.setAlignment(Pos.CENTER);

            objectivesContainer.getChildren().add(secondaryTitle);

            for (LevelObjective objective : currentLevel.getSecondaryObjectives()) {
                // Completion is decided by contains on the result's collection, so it relies on
                // how LevelObjective defines equality, not on the translated text.
                boolean completed = result.getCompletedObjectives().contains(objective);
                String status = completed ? "✓" : "✗";
                Color textColor = completed ? Color.rgb(76, 175, 80) : Color.rgb(244, 67, 54); // Green or Red

                Label objectiveLabel = new Label(status + " " + translationService.getText(objective.getDescriptionKey()));
                objectiveLabel.setFont(Font.font("System", 14));
                objectiveLabel.setTextFill(textColor);
                objectiveLabel.setTextAlignment(TextAlignment.CENTER);
                objectiveLabel.setAlignment(Pos.CENTER);
                objectiveLabel.setWrapText(true); // Enable text wrapping
                objectiveLabel.setMaxWidth(450); // Slightly less than container for padding

                objectivesContainer.getChildren().add(objectiveLabel);
            }
        }

        // Animate objectives appearance
        FadeTransition objectivesFade = new FadeTransition(Duration.millis(600), objectivesContainer);
        objectivesFade.setFromValue(0.0);
        objectivesFade.setToValue(1.0);
        objectivesFade.setDelay(Duration.millis(1200));
        objectivesFade.play();

        centerBox.getChildren().addAll(titleLabel, starsContainer, starsLabel, objectivesContainer);

        // Continue button
        Button continueButton = new Button(translationService.getText("continue_button"));
        continueButton.setMinWidth(200);
        continueButton.setPrefHeight(50);
        continueButton.setFont(Font.font("System", FontWeight.BOLD, 16));
        continueButton.setStyle(
                "-fx-background-color: " + BUTTON_PRIMARY_COLOR + "; " +
                        "-fx-text-fill: white; " +
                        "-fx-background-radius: 8; " +
                        "-fx-padding: 15 40;"
        );

        // Animate button appearance
        continueButton.setOpacity(0.0);
        FadeTransition buttonFade = new FadeTransition(Duration.millis(400), continueButton);
        buttonFade.setFromValue(0.0);
        buttonFade.setToValue(1.0);
        buttonFade.setDelay(Duration.millis(1600));
        buttonFade.play();

        // Add hover effect
        continueButton.setOnMouseEntered(e -> {
            // Only the target scale is set, so each transition starts from whatever scale the
            // button has at that moment. Leaving quickly in the middle of a grow shrinks it back
            // smoothly from there.
            ScaleTransition buttonHover = new ScaleTransition(Duration.millis(150), continueButton);
            buttonHover.setToX(1.05);
            buttonHover.setToY(1.05);
            buttonHover.play();
        });

        continueButton.setOnMouseExited(e -> {
            ScaleTransition buttonHover = new ScaleTransition(Duration.millis(150), continueButton);
            buttonHover.setToX(1.0);
            buttonHover.setToY(1.0);
            buttonHover.play();
        });

        continueButton.setOnAction(e -> {
            popup.hide();
            if (onPopupClosed != null) {
                onPopupClosed.run();
            }
        });

        // Set content
        popupContent.setCenter(centerBox);
        popupContent.setBottom(continueButton);
        BorderPane.setAlignment(continueButton, Pos.CENTER);
        BorderPane.setMargin(continueButton, new Insets(20, 0, 10, 0));

        popup.getContent().add(popupContent);

        // Show popup
        Window window = root.getScene().getWindow();

        // Center when shown
        popup.setOnShown(e -> {
            double popupWidth = popupContent.getWidth();
            double popupHeight = popupContent.getHeight();
            double windowWidth = window.getWidth();
            double windowHeight = window.getHeight();

            double centerX = window.getX() + (windowWidth - popupWidth) / 2;
            double centerY = window.getY() + (windowHeight - popupHeight) / 2;

            popup.setX(centerX);
            popup.setY(centerY);
        });

        // Show the popup
        popup.show(window);

        // Delay before focusing the button
        PauseTransition focusDelay = new PauseTransition(Duration.millis(2000));
        focusDelay.setOnFinished(e -> continueButton.requestFocus());
        focusDelay.play();
    }

    /**
     * Same layout and behaviour as the failure popup, with a green border, the level_completed
     * title and a Continue button. The callback is stored in onPopupClosed and runs after the
     * popup hides.
     */
    public void showSuccessPopup(String message, Runnable onContinue) {
        // Store the callback - this will be called when user clicks "Continue"
        this.onPopupClosed = onContinue;

        setExecutionInProgress(false);

        // Create popup
        Popup popup = new Popup();
        popup.setAutoHide(false);
        popup.setHideOnEscape(false);

        // Create popup content
        BorderPane popupContent = new BorderPane();
        popupContent.setPadding(new Insets(20));
        popupContent.setMinWidth(500);
        popupContent.setMinHeight(250);
        popupContent.setStyle(
                "-fx-background-color: " + SECONDARY_BACKGROUND + "; " +
                        "-fx-background-radius: 10; " +
                        "-fx-border-color: " + BUTTON_PRIMARY_COLOR + "; " +
                        "-fx-border-width: 2; " +
                        "-fx-border-radius: 10;"
        );

        // Content elements
        VBox centerBox = new VBox(15);
        centerBox.setAlignment(Pos.CENTER);

        Label titleLabel = new Label(translationService.getText("level_completed"));
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 22));
        titleLabel.setTextFill(Color.WHITE);
        titleLabel.setTextAlignment(TextAlignment.CENTER);

        Label messageLabel = new Label(message);
        messageLabel.setFont(Font.font("System", 16));
        messageLabel.setTextFill(Color.LIGHTGRAY);
        messageLabel.setWrapText(true);
        messageLabel.setTextAlignment(TextAlignment.CENTER);

        centerBox.getChildren().addAll(titleLabel, messageLabel);

        // Create button that fills the bottom
        Button continueButton = new Button(translationService.getText("continue_button"));
        continueButton.setMinWidth(250);
        continueButton.setPrefHeight(50);
        continueButton.setFont(Font.font("System", FontWeight.BOLD, 16));
        continueButton.setStyle(
                "-fx-background-color: " + BUTTON_PRIMARY_COLOR + "; " +
                        "-fx-text-fill: white; " +
                        "-fx-background-radius: 5; " +
                        "-fx-padding: 10 30;"
        );
        continueButton.setOnAction(e -> {
            popup.hide();
            if (onPopupClosed != null) {
                onPopupClosed.run();
            }
        });

        // Set content
        popupContent.setCenter(centerBox);
        popupContent.setBottom(continueButton);
        BorderPane.setAlignment(continueButton, Pos.CENTER);
        BorderPane.setMargin(continueButton, new Insets(10, 0, 10, 0));

        popup.getContent().add(popupContent);

        // Show popup centered in the window
        Window window = root.getScene().getWindow();

        popup.setOnShown(e -> {
            double popupWidth = popupContent.getWidth();
            double popupHeight = popupContent.getHeight();
            double windowWidth = window.getWidth();
            double windowHeight = window.getHeight();

            double centerX = window.getX() + (windowWidth - popupWidth) / 2;
            double centerY = window.getY() + (windowHeight - popupHeight) / 2;

            popup.setX(centerX);
            popup.setY(centerY);
        });

        popup.show(window);

        // Delay before focusing the button
        PauseTransition focusDelay = new PauseTransition(Duration.millis(2000));
        focusDelay.setOnFinished(e -> continueButton.requestFocus());
        focusDelay.play();
    }

    /**
     * Repaints the level scaled to fit the canvas. Drawing order is grid, border, walls, items,
     * exit, enemies, then player, and later layers cover earlier ones in a shared cell. It then
     * refreshes the objectives text and the stats label. A null level leaves the canvas as it is.
     */
    public void updateMapView(Level level) {
        if (level == null) return;

        // Clear canvas
        gc.clearRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());

        // Calculate cell size based on canvas size and level dimensions
        double cellSize = Math.min(
                gameCanvas.getWidth() / level.getWidth(),
                gameCanvas.getHeight() / level.getHeight()
        );

        // Calculate offsets to center the map
        double offsetX = (gameCanvas.getWidth() - (level.getWidth() * cellSize)) / 2;
        double offsetY = (gameCanvas.getHeight() - (level.getHeight() * cellSize)) / 2;

        // Draw grid lines
        gc.setStroke(Color.rgb(80, 80, 80));
        gc.setLineWidth(1.5);

        // Draw vertical lines
        for (int x = 0; x <= level.getWidth(); x++) {
            gc.strokeLine(
                    offsetX + x * cellSize, offsetY,
                    offsetX + x * cellSize, offsetY + level.getHeight() * cellSize
            );
        }

        // Draw horizontal lines
        for (int y = 0; y <= level.getHeight(); y++) {
            gc.strokeLine(
                    offsetX, offsetY + y * cellSize,
                    offsetX + level.getWidth() * cellSize, offsetY + y * cellSize
            );
        }

        // Draw border
        gc.setStroke(Color.rgb(100, 100, 100));
        gc.setLineWidth(2);
        gc.strokeRect(
                offsetX, offsetY,
                level.getWidth() * cellSize, level.getHeight() * cellSize
        );

        // Draw walls
        for (int x = 0; x < level.getWidth(); x++) {
            for (int y = 0; y < level.getHeight(); y++) {
                if (level.isWall(x, y)) {
                    gc.drawImage(wallImage, offsetX + x * cellSize, offsetY + y * cellSize, cellSize, cellSize);
                }
            }
        }

        // Draw items
        for (Item item : level.getItems()) {
            switch (item.getType()) {
                case PENDRIVE:
                    gc.drawImage(itemImage, offsetX + item.getX() * cellSize, offsetY + item.getY() * cellSize, cellSize, cellSize);
                    break;

                default:
                    gc.setFill(Color.WHITE);
                    // Non-pendrive items are drawn as a circle half a cell wide, inset by a
                    // quarter cell on each side so it sits in the middle.
                    gc.fillOval(offsetX + item.getX() * cellSize + cellSize / 4, offsetY + item.getY() * cellSize + cellSize / 4, cellSize / 2, cellSize / 2);
                    break;
            }
        }

        // Draw computer (exit)
        int[] computerPos = level.getComputerPosition();
        if (computerPos != null) {
            gc.drawImage(exitImage, offsetX + computerPos[0] * cellSize, offsetY + computerPos[1] * cellSize, cellSize, cellSize);
        }

        // Draw enemies
        for (Enemy enemy : level.getEnemies()) {
            gc.setFill(Color.RED);
            // Enemies are drawn as a red square half a cell wide, centred the same way as the
            // fallback item circle.
            gc.fillRect(offsetX + enemy.getX() * cellSize + cellSize / 4, offsetY + enemy.getY() * cellSize + cellSize / 4, cellSize / 2, cellSize / 2);
        }

        // Draw player
        Player player = level.getPlayer();
        if (player != null) {
            int spriteSize = 250; // Each frame is a 250x250 square
            int px = player.getX();
            int py = player.getY();
            Player.Direction dir = player.getDirection();
            int sx = 0, sy = 0;

            // The frame indices stay in {0,1}, so only the top-left 500x500 area of the sheet is
            // read: RIGHT (0,0), DOWN (1,0), UP (0,1), LEFT (1,1). LEFT, for example, copies the
            // source rectangle (250, 250, 250, 250) into the player's cell.
            switch (dir) {
                case UP:
                    sx = 0;
                    sy = 1;
                    break;
                case DOWN:
                    sx = 1;
                    sy = 0;

                    break;
                case LEFT:
                    sx = 1;
                    sy = 1;

                    break;
                case RIGHT:
                    sx = 0;
                    sy = 0;
                    break;
            }
            gc.drawImage(
                    playerSpriteSheet,
                    sx * spriteSize, sy * spriteSize, spriteSize, spriteSize, // source rect
                    offsetX + px * cellSize, offsetY + py * cellSize, cellSize, cellSize // dest rect
            );
        }

        // Update objective display
        updateObjectiveDisplay(level);

        // Update player stats
        updatePlayerStats(player);
    }

    /**
     * Rebuilds currentObjectivesText and registers each objective's trimmed translated text in
     * objectivesStatus. With a primary objective "Reach the exit" and one secondary "Collect
     * drive", the text becomes "Objetivo Principal:\n• Reach the exit\n\nObjetivos Secundários:\n•
     * Collect drive\n". The modal later splits this into one row per non-blank line.
     */
    private void updateObjectiveDisplay(Level level) {
        StringBuilder fullObjectiveText = new StringBuilder();

        // Status keys are stored without the bullet that goes into the text. The header lines are
        // never stored as keys, so in the modal they always render as not completed.
        if (level.getPrimaryObjective() != null) {
            // Add the primary objective with bullet point
            String primaryObjective = translationService.getText(level.getPrimaryObjective().getDescriptionKey());
            fullObjectiveText.append("Objetivo Principal:\n");
            fullObjectiveText.append("• ").append(primaryObjective).append("\n\n");

            // Initialize status if not exists
            if (!objectivesStatus.containsKey(primaryObjective.trim())) {
                objectivesStatus.put(primaryObjective.trim(), false);
            }

            // Add secondary objectives with bullet points
            if (!level.getSecondaryObjectives().isEmpty()) {
                fullObjectiveText.append("Objetivos Secundários:\n");
                for (LevelObjective secondary : level.getSecondaryObjectives()) {
                    String objective = translationService.getText(secondary.getDescriptionKey());
                    fullObjectiveText.append("• ").append(objective).append("\n");

                    // Initialize status if not exists
                    if (!objectivesStatus.containsKey(objective.trim())) {
                        objectivesStatus.put(objective.trim(), false);
                    }
                }
            }
        } else {
            // Fallback to the level's single objective key
            String objective = level.getObjective();
            if (objective != null && !objective.trim().isEmpty()) {
                String translatedObjective = translationService.getText(objective);
                if (translatedObjective.startsWith("MISSING_")) {
                    fullObjectiveText.append(objective);
                } else {
                    fullObjectiveText.append(translatedObjective);
                }

                // Initialize status if not exists
                if (!objectivesStatus.containsKey(translatedObjective.trim())) {
                    objectivesStatus.put(translatedObjective.trim(), false);
                }
            }
        }

        // Replaced wholesale on every redraw, so the modal always reflects the level from the
        // latest updateMapView.
        this.currentObjectivesText = fullObjectiveText.toString();
    }

    /**
     * Writes three lines: a heading, health, and the inventory as item type names joined by
     * commas, for example "PENDRIVE, PENDRIVE", or the translated "empty" when there are none.
     */
    public void updatePlayerStats(Player player) {
        String inventory = player.getInventory().isEmpty()
                ? translationService.getText("empty")
                : player.getInventory().stream().map(item -> item.getType().toString()).collect(Collectors.joining(", "));
        playerStatsLabel.setText(translationService.getText("player_stats") + "\n"
                + translationService.getText("health") + ": " + player.getHealth() + "\n"
                + translationService.getText("inventory") + ": " + inventory);
    }

    public Parent getRoot() {
        return root;
    }

    private void updateEditorPlaceholder() {
        // This switch expression has no default, so the compiler requires a case for every
        // ProgrammingLanguage constant. Adding a language means adding a case here and in the
        // other language switches.
        String placeholder = switch (currentLanguage) {
            case JAVA -> "// Write a program to interact with the computer in ONE execution\n"
                    + "// Each level must be solved in one go\n"
                    + "player.moveRight();\n"
                    + "player.moveDown();\n"
                    + "player.interact();";
            case JAVASCRIPT -> "// Write a program to interact with the computer in ONE execution\n"
                    + "// Each level must be solved in one go\n"
                    + "player.moveRight()\n"
                    + "player.moveDown()\n"
                    + "player.interact()";
            case PYTHON -> "# Write a program to interact with the computer in ONE execution\n"
                    + "# Each level must be solved in one go\n"
                    + "player.move_right()\n"
                    + "player.move_down()\n"
                    + "player.interact()";
        };
        codeEditor.setPlaceholderText(placeholder);
    }

    /**
     * Switches the editor and help to another language. Order: new placeholder, refreshed run and
     * heading labels, editor cleared (losing the current code), then the new command list appended
     * to the console.
     */
    public void setLanguage(ProgrammingLanguage language) {
        currentLanguage = language;
        updateEditorPlaceholder();
        updateUITexts();
        codeEditor.clear();
        displayAvailableCommands();
    }

    /**
     * Only these three texts are re-read. The back and clear buttons and the objectives panel keep
     * the text set at construction.
     */
    private void updateUITexts() {
        runButton.setText(translationService.getText("run"));
        editorLabel.setText(translationService.getText("code_editor"));
        consoleLabel.setText(translationService.getText("console_output"));
    }

    /**
     * Appends the list rather than replacing the console, so after a language switch the console
     * holds both the old and the new lists.
     */
    private void displayAvailableCommands() {
        String commandPrefix = translationService.getText("available_commands");
        String commandList = switch (currentLanguage) {
            case JAVA, JAVASCRIPT ->
                    "\n- player.moveUp() or player.moveUp(steps)\n" +
                    "- player.moveDown() or player.moveDown(steps)\n" +
                    "- player.moveLeft() or player.moveLeft(steps)\n" +
                    "- player.moveRight() or player.moveRight(steps)\n" +
                    "- player.pickUp()\n" +
                    "- player.interact()";
            case PYTHON -> "\n- player.move_up() or player.move_up(steps)\n" +
                    "- player.move_down() or player.move_down(steps)\n" +
                    "- player.move_left() or player.move_left(steps)\n" +
                    "- player.move_right() or player.move_right(steps)\n" +
                    "- player.pick_up()\n" +
                    "- player.interact()";
        };

        displayCommandResult(commandPrefix + commandList);
    }

    /**
     * A non-static inner class, so it reads GameScreen.currentLanguage directly. Every text change
     * recomputes line numbers and highlighting in full.
     */
    private class CodeEditor extends StackPane {
        private final StyleClassedTextArea textArea;
        private final VBox lineNumbersContainer;
        private String placeholderText = "";

        private static final String SEMICOLON_PATTERN = ";";

        private static final String COMMENT_PATTERN = "//[^\n]*";


        public CodeEditor() {
            textArea = new StyleClassedTextArea();
            textArea.setWrapText(false);

            // Inline style for background, text and caret colors
            textArea.setStyle("-fx-background-color: #1E1E1E; -fx-text-fill: #E0E0E0; -fx-caret-color: yellow;");

            // The class names here must match the ones highlightSyntax assigns: code, comment,
            // player, method, semicolon.
            String css = """
                        .code { -fx-fill: #E0E0E0; }
                        .comment { -fx-fill: #6A9955; }
                        .player { -fx-fill: #4EC9B0; }
                        .method { -fx-fill: #DCDCAA; }
                        .semicolon { -fx-fill: #E0E0E0; }
                        .caret { -fx-stroke: yellow; }
                    """;

            // Newlines are stripped before the CSS is loaded as a data: URL.
            textArea.getStylesheets().add("data:text/css," + css.replace("\n", ""));



            lineNumbersContainer = new VBox();
            lineNumbersContainer.setPrefWidth(40);
            lineNumbersContainer.setStyle(
                    "-fx-background-color: #252525; " +
                            "-fx-padding: 5;"
            );

            // Create a HBox to contain line numbers and text area
            HBox contentBox = new HBox(lineNumbersContainer, textArea);
            HBox.setHgrow(textArea, Priority.ALWAYS);

            getChildren().add(contentBox);

            // Add text change listener
            textArea.textProperty().addListener((obs, oldText, newText) -> {
                updateLineNumbers();
                highlightSyntax();
            });

            // Setup code completion
            setupCodeCompletion();

            updateLineNumbers(); // Initial line numbers
        }

        /**
         * Compiled anew on each highlight call, so a language change applies to the next edit.
         * COMMENT comes first in the alternation, so "player" inside a comment keeps the comment
         * colour. METHOD matches only empty parentheses: ".moveUp()" is highlighted, while
         * ".moveUp(2)" stays plain code.
         */
        private Pattern createHighlightPattern() {
            return switch (currentLanguage) {
                case JAVA, JAVASCRIPT -> Pattern.compile(
                        "(?<COMMENT>" + COMMENT_PATTERN + ")|" +
                                "(?<PLAYER>" + "\\bplayer\\b" + ")|" +
                                "(?<METHOD>" + "\\.\\w+\\(\\)" + ")|" +
                                "(?<SEMICOLON>" + SEMICOLON_PATTERN + ")"
                );

                // The Python pattern has no SEMICOLON group. Every match sets one of its three
                // groups, so highlightSyntax's chain stops before calling group("SEMICOLON"),
                // which would throw IllegalArgumentException on this pattern.
                case PYTHON -> Pattern.compile(
                        "(?<COMMENT>" + "#[^\n]*" + ")|" +
                                "(?<PLAYER>" + "\\bplayer\\b" + ")|" +
                                "(?<METHOD>" + "\\.\\w+\\(\\)" + ")"
                );
            };
        }

        /**
         * Covers the text with consecutive spans: a plain "code" span for each gap and a styled
         * span for each match. For "player.moveUp(); // go" the spans are code 0, player 6, code
         * 0, method 9, code 0, semicolon 1, code 1, comment 5, then a final code 0, which adds up
         * to the length 22.
         */
        private void highlightSyntax() {
            String text = textArea.getText();

            // Reset todo o texto para a classe base
            textArea.setStyleClass(0, text.length(), "code");

            // After the reset, empty text needs no spans, so the method stops here.
            if (text.isEmpty()) return;

            StyleSpansBuilder<Collection<String>> spansBuilder = new StyleSpansBuilder<>();
            Pattern pattern = createHighlightPattern();
            Matcher matcher = pattern.matcher(text);
            int lastKwEnd = 0;

            while (matcher.find()) {
                String styleClass =
                        matcher.group("COMMENT") != null ? "comment" :
                                matcher.group("PLAYER") != null ? "player" :
                                        matcher.group("METHOD") != null ? "method" :
                                                matcher.group("SEMICOLON") != null ? "semicolon" :
                                                        "code";

                spansBuilder.add(Collections.singleton("code"), matcher.start() - lastKwEnd);

                spansBuilder.add(Collections.singleton(styleClass), matcher.end() - matcher.start());
                lastKwEnd = matcher.end();
            }

            spansBuilder.add(Collections.singleton("code"), text.length() - lastKwEnd);
            textArea.setStyleSpans(0, spansBuilder.create());
        }
        public void setPlaceholderText(String text) {
            this.placeholderText = text;
            if (textArea.getText().isEmpty()) {
                textArea.appendText(text);
                textArea.clear();
            }
        }

        public String getText() {
            return textArea.getText();
        }

        public void clear() {
            textArea.clear();
        }

        /**
         * Rebuilds one grey label per line on each edit. Splitting with limit -1 keeps trailing
         * empty strings, so "a\nb\n" counts three lines and the line the caret sits on after a
         * final newline gets a number.
         */
        private void updateLineNumbers() {
            lineNumbersContainer.getChildren().clear();
            String text = textArea.getText();

            if (text.isEmpty()) {
                // Show at least one line number for empty text
                Label lineNum = new Label("1");
                lineNum.setTextFill(Color.GRAY);
                lineNum.setFont(Font.font("Monospaced", 14));
                lineNumbersContainer.getChildren().add(lineNum);
                return;
            }

            // Count lines properly
            String[] lines = text.split("\n", -1);

            for (int i = 0; i < lines.length; i++) {
                Label lineNum = new Label(String.valueOf(i + 1));
                lineNum.setTextFill(Color.GRAY);
                lineNum.setFont(Font.font("Monospaced", 14));
                lineNumbersContainer.getChildren().add(lineNum);
            }
        }

        // Estado do autocompletar
        private final Popup completionPopup = new Popup();
        private final ListView<String> completionListView = new ListView<>();
        /**
         * Set after an insertion so the next key release is skipped. Without it, the Enter or Tab
         * that accepted a choice would immediately refilter and reopen the list.
         */
        private boolean justCompletedInsert = false;

        /**
         * JAVA and JAVASCRIPT share one list because their command names are the same.
         */
        private List<String> getAvailableCommands() {
            return switch (currentLanguage) {
                case JAVA, JAVASCRIPT -> javaCommands;
                case PYTHON -> pythonCommands;
            };
        }
        /**
         * Each entry starts with "player." and is matched by the text after the first dot. The
         * step counts in the list are sample arguments.
         */
        private final List<String> javaCommands = Arrays.asList(
                "player.moveUp()",
                "player.moveDown()",
                "player.moveLeft()",
                "player.moveRight()",
                "player.moveUp(2)",
                "player.moveDown(2)",
                "player.moveLeft(3)",
                "player.moveRight(3)",
                "player.pickUp()",
                "player.interact()"
        );

        private final List<String> pythonCommands = Arrays.asList(
                "player.move_up()",
                "player.move_down()",
                "player.move_left()",
                "player.move_right()",
                "player.move_up(2)",
                "player.move_down(2)",
                "player.move_left(3)",
                "player.move_right(3)",
                "player.pick_up()",
                "player.interact()"
        );

        /**
         * Wires the list styling, mouse and keyboard acceptance, and hiding. Acceptance always
         * goes through insertCompletion and then sets justCompletedInsert.
         */
        private void setupCodeCompletion() {
            // Configurar o popup e lista
            completionListView.setPrefWidth(200);
            completionListView.setPrefHeight(150);
            completionListView.setStyle(
                    "-fx-background-color: #2D2D2D; " +
                            "-fx-text-fill: #E0E0E0; " +
                            "-fx-control-inner-background: #2D2D2D;"
            );
            // Each cell sets its own background and swaps it on hover. Empty cells keep the plain
            // background so the hover band does not show past the last item.
            completionListView.setCellFactory(lv -> {
                ListCell<String> cell = new ListCell<>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty || item == null) {
                            setText(null);
                            setGraphic(null);
                        } else {
                            setText(item);
                            // Mantém a cor do texto consistente
                            setStyle("-fx-text-fill: #E0E0E0;");
                        }
                    }
                };

                // Adiciona efeito de hover apenas na célula
                cell.setStyle("-fx-background-color: #2D2D2D;");
                cell.hoverProperty().addListener((obs, wasHovered, isHovered) -> {
                    if (isHovered && !cell.isEmpty()) {
                        cell.setStyle("-fx-background-color: #3D3D3D; -fx-text-fill: #E0E0E0;");
                    } else {
                        cell.setStyle("-fx-background-color: #2D2D2D; -fx-text-fill: #E0E0E0;");
                    }
                });

                return cell;
            });

            completionPopup.getContent().add(completionListView);
            // With auto-hide on, clicking anywhere outside the popup closes it.
            completionPopup.setAutoHide(true);

            // Listener para cliques na lista
            completionListView.setOnMouseClicked(e -> {
                if (completionListView.getSelectionModel().getSelectedItem() != null) {
                    insertCompletion(completionListView.getSelectionModel().getSelectedItem());
                    justCompletedInsert = true;
                }
            });

            // Handlers de teclas da TextArea
            textArea.setOnKeyReleased(e -> {
                // Se acabamos de completar uma inserção, pular este evento
                if (justCompletedInsert) {
                    justCompletedInsert = false;
                    return;
                }

                // Tratar outros casos normalmente
                if (e.getCode() == KeyCode.PERIOD && getCurrentWordBeforeCursor().equals("player")) {
                    showCompletions();
                } else if (e.getCode() == KeyCode.ESCAPE) {
                    completionPopup.hide();
                } else if (completionPopup.isShowing() &&
                        (e.getCode() == KeyCode.UP || e.getCode() == KeyCode.DOWN)) {
                    completionListView.requestFocus();
                } else if (completionPopup.isShowing() &&
                        e.getCode() == KeyCode.ENTER) {
                    if (completionListView.getSelectionModel().getSelectedItem() != null) {
                        insertCompletion(completionListView.getSelectionModel().getSelectedItem());
                        justCompletedInsert = true;
                        e.consume();
                    }
                } else if (e.getCode() == KeyCode.BACK_SPACE) {
                    completionPopup.hide();
                } else {
                    // Atualizar a lista de completions quando a linha contém "player."
                    String currentLine = getCurrentLineBeforeCursor();
                    if (currentLine.contains("player.")) {
                        List<String> filtered = getFilteredCompletions();
                        completionListView.getItems().clear();
                        completionListView.getItems().addAll(filtered);
                        if (filtered.isEmpty()) {
                            completionPopup.hide();
                        } else if (!completionPopup.isShowing()) {
                            showCompletions();
                        }
                    }
                }
            });

            // Tab acceptance handler
            textArea.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
                if (e.getCode() == KeyCode.TAB && completionPopup.isShowing() &&
                        completionListView.getSelectionModel().getSelectedItem() != null) {
                    insertCompletion(completionListView.getSelectionModel().getSelectedItem());
                    justCompletedInsert = true;
                    e.consume();
                }
            });

            // Auto-hide on focus loss
            textArea.focusedProperty().addListener((obs, oldVal, newVal) -> {
                if (!newVal) {
                    completionPopup.hide();
                }
            });

            // Keyboard navigation in list
            completionListView.setOnKeyPressed(e -> {
                if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.TAB) {
                    if (completionListView.getSelectionModel().getSelectedItem() != null) {
                        insertCompletion(completionListView.getSelectionModel().getSelectedItem());
                        completionPopup.hide();
                        textArea.requestFocus();
                        justCompletedInsert = true;
                        e.consume();
                    }
                } else if (e.getCode() == KeyCode.ESCAPE) {
                    completionPopup.hide();
                    textArea.requestFocus();
                    e.consume();
                }
            });
        }

        /**
         * Returns the text between the last space or newline and the caret. For "x player" with
         * the caret at the end, this is "player". Tabs are not treated as separators.
         */
        private String getCurrentWordBeforeCursor() {
            int caretPosition = textArea.getCaretPosition();
            String text = textArea.getText().substring(0, caretPosition);
            int lastSpace = text.lastIndexOf(' ');
            int lastNewline = text.lastIndexOf('\n');
            int startPos = Math.max(lastSpace, lastNewline);

            if (startPos == -1) {
                return text;
            }

            return text.substring(startPos + 1);
        }

        /**
         * Returns the part of the caret's line before the caret, so "a\n  player.mo" gives "
         * player.mo", leading spaces included.
         */
        private String getCurrentLineBeforeCursor() {
            int caretPosition = textArea.getCaretPosition();
            String text = textArea.getText().substring(0, caretPosition);
            int lastNewline = text.lastIndexOf('\n');

            if (lastNewline == -1) {
                return text;
            }

            return text.substring(lastNewline + 1);
        }

        /**
         * Positions the popup at a fixed offset of (10, 20) from the text area's top-left corner
         * on screen, not at the caret. It selects the first entry so Enter or Tab accepts it at
         * once. localToScreen returns null while the text area is not in a shown window, and then
         * nothing is shown.
         */
        private void showCompletions() {
            updateCompletionList();

            if (getFilteredCompletions().isEmpty()) {
                completionPopup.hide();
                return;
            }

            try {
                // Tentar usar coordenadas mais baratas e estimadas
                Bounds caretBounds = textArea.getBoundsInLocal();

                // Calcular uma posição aproximada do cursor
                Point2D caretCoordinates = textArea.localToScreen(
                        new Point2D(caretBounds.getMinX() + 10, caretBounds.getMinY() + 20));

                if (caretCoordinates != null) {
                    completionPopup.show(textArea,
                            caretCoordinates.getX(),
                            caretCoordinates.getY());

                    // Selecionar o primeiro item para facilitar navegação
                    completionListView.getSelectionModel().selectFirst();

                    // Garantir que item selecionado está visível
                    completionListView.scrollTo(0);
                }
            } catch (Exception e) {
                // Fallback para posição mais estável se falhar
                Bounds bounds = textArea.localToScreen(textArea.getBoundsInLocal());
                if (bounds != null) {
                    completionPopup.show(textArea,
                            bounds.getMinX() + 50,
                            bounds.getMinY() + 50);
                }
            }
        }

        /**
         * Refills the list from the current line and hides an open popup when nothing matches.
         * Callers decide whether to show it.
         */
        private void updateCompletionList() {
            // Atualizar a lista de itens com base na linha atual
            List<String> filteredCompletions = getFilteredCompletions();
            completionListView.getItems().clear();
            completionListView.getItems().addAll(filteredCompletions);

            // Se não houver itens para mostrar, esconder o popup
            if (filteredCompletions.isEmpty() && completionPopup.isShowing()) {
                completionPopup.hide();
            }
        }

        /**
         * Uses the last "player." on the line, and 7 is the length of "player.". The rest of the
         * line up to the caret must be a prefix of an entry's method part, so "player.moveUp();"
         * yields no matches, since the text typed after the parentheses is longer than any entry.
         */
        private List<String> getFilteredCompletions() {
            String currentLine = getCurrentLineBeforeCursor();
            List<String> filtered = new ArrayList<>();

            if (currentLine.contains("player.")) {
                String partial = currentLine.substring(currentLine.lastIndexOf("player.") + 7);
                for (String command : getAvailableCommands()) {
                    // Remover a parte inicial "player." para comparação
                    String methodPart = command.substring(command.indexOf(".") + 1);
                    if (methodPart.startsWith(partial)) {
                        filtered.add(command);
                    }
                }
            }

            return filtered;
        }

        /**
         * Replaces only the typed method part and leaves "player." in place. For a line starting
         * at offset 11 with "player.mo" and the caret at 20: startPos 7, replacement start
         * 20-(9-7) = 18, "mo" becomes "moveUp()", and the caret moves to 26. Lines without
         * "player." are left unchanged.
         */
        private void insertCompletion(String completion) {
            String currentLine = getCurrentLineBeforeCursor();
            int caretPosition = textArea.getCaretPosition();

            // Encontrar até onde substituir (de "player." até o cursor)
            if (currentLine.contains("player.")) {
                int startPos = currentLine.lastIndexOf("player.") + 7; // posição após "player."
                int lineStartPos = caretPosition - (currentLine.length() - startPos);

                // Usar apenas a parte do método, sem o prefixo "player."
                String methodPart = completion.substring(completion.indexOf(".") + 1);

                // Substituir do início após "player." até a posição atual
                textArea.replaceText(lineStartPos, caretPosition, methodPart);

                // Mover cursor para o fim da inserção
                textArea.moveTo(lineStartPos + methodPart.length());

                completionPopup.hide();
                justCompletedInsert = true;
            }
        }
    }

    public ProgrammingLanguage getSelectedLanguage() {
        return currentLanguage;
    }



    /**
     * The only place that toggles the Run button, so the flag and the button cannot drift apart.
     */
    public void setExecutionInProgress(boolean inProgress) {
        this.executionInProgress = inProgress;
        runButton.setDisable(inProgress);
    }

    public boolean isExecutionInProgress() {
        return executionInProgress;
    }

    public void setOnBackButtonPressed(Runnable handler) {
        this.onBackButtonPressed = handler;
    }

    /**
     * Redraws the current level after a canvas resize. The level is read through reflection: the
     * static field "instance" of com.bradetia.core.GameEngine, then its field "gameState",
     * then getCurrentLevel() on that object. Renaming any of these three names makes this method
     * silently do nothing. Every failure is swallowed, so the map stays as last drawn until the
     * next normal updateMapView call.
     */
    private void refreshMapView() {
        // Called when the canvas is resized; the current level is read from GameEngine through reflection

        // If the canvas has valid dimensions, try to refresh
        if (gameCanvas.getWidth() > 0 && gameCanvas.getHeight() > 0) {
            try {
                // Try to get the current level from GameEngine if it exists
                Class<?> gameEngineClass = Class.forName("com.bradetia.core.GameEngine");
                Object gameEngine = null;

                // Try to read the static "instance" field
                try {
                    Field instanceField = gameEngineClass.getDeclaredField("instance");
                    instanceField.setAccessible(true);
                    gameEngine = instanceField.get(null);
                } catch (Exception ignored) {
                    // Ignore if we can't get the instance
                }

                if (gameEngine != null) {
                    // Get the current level
                    Field gameStateField = gameEngineClass.getDeclaredField("gameState");
                    gameStateField.setAccessible(true);
                    Object gameState = gameStateField.get(gameEngine);

                    // getMethod finds only public methods, inherited ones included. A null
                    // gameState or a result that is not a Level throws inside the try and is
                    // swallowed like every other failure here.
                    Method getCurrentLevelMethod = gameState.getClass().getMethod("getCurrentLevel");
                    Level currentLevel = (Level) getCurrentLevelMethod.invoke(gameState);

                    if (currentLevel != null) {
                        updateMapView(currentLevel);
                    }
                }
            } catch (Exception ignored) {
                // If reflection fails, we'll just wait for the next normal update
            }
        }
    }

    /**
     * Builds a new popup on each call from the current currentObjectivesText and objectivesStatus.
     * It is a snapshot that does not change while open. Unlike the result popups, a click outside
     * or Escape closes it.
     */
    private void showObjectivesModal() {
        // Create popup with modal behavior
        Popup popup = new Popup();
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);

        // Create content container
        BorderPane popupContent = new BorderPane();
        popupContent.setPadding(new Insets(20));
        popupContent.setMinWidth(400);
        popupContent.setMinHeight(300);
        popupContent.setStyle(
                "-fx-background-color: " + SECONDARY_BACKGROUND + ";" +
                        "-fx-background-radius: 10;" +
                        "-fx-border-color: " + BUTTON_PRIMARY_COLOR + ";" +
                        "-fx-border-width: 2;" +
                        "-fx-border-radius: 10;"
        );

        // Add drop shadow
        DropShadow dropShadow = new DropShadow();
        dropShadow.setRadius(20);
        dropShadow.setOffsetY(10);
        dropShadow.setColor(Color.rgb(0, 0, 0, 0.5));
        popupContent.setEffect(dropShadow);

        // Create content
        VBox content = new VBox(15);
        content.setAlignment(Pos.TOP_LEFT);
        content.setPadding(new Insets(0, 10, 0, 10)); // Add horizontal padding

        // Title
        Label title = new Label("Objetivos da Fase");
        title.setFont(Font.font("System", FontWeight.BOLD, 24));
        title.setTextFill(Color.WHITE);
        title.setAlignment(Pos.CENTER);
        title.setMaxWidth(Double.MAX_VALUE);

        // Objectives list with ScrollPane in a styled container
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setStyle(
                "-fx-background: #3D3D3D;" + // Same background color as the button container
                        "-fx-background-color: #3D3D3D;" +
                        "-fx-padding: 15;" +
                        "-fx-background-radius: 8;"
        );
        scrollPane.getStylesheets().add(
                this.getClass().getResource("/assets/scroll/style.css").toExternalForm()
        );
        scrollPane.setFitToWidth(true);

        VBox objectivesBox = new VBox(10);
        objectivesBox.setStyle("-fx-padding: 10;");

        // Parse objectives text and add with checkmarks if needed
        String[] objectives = currentObjectivesText.split("\n");
        for (String objective : objectives) {
            if (!objective.trim().isEmpty()) {
                HBox objectiveRow = new HBox(10);
                objectiveRow.setAlignment(Pos.CENTER_LEFT);

                // Create objective label
                Label objectiveLabel = new Label(objective);
                objectiveLabel.setFont(Font.font("System", 16));
                objectiveLabel.setWrapText(true);

                // Check if this objective has a checkmark (completed status)
                // Status keys are stored without the bullet that the modal lines carry
                boolean isCompleted = objectivesStatus.getOrDefault(objective.replaceFirst("^• ", "").trim(), false);
                if (isCompleted) {
                    objectiveLabel.setTextFill(Color.web(BUTTON_PRIMARY_COLOR)); // Green for completed

                    // Add checkmark
                    Label checkmark = new Label("✓");
                    checkmark.setTextFill(Color.web(BUTTON_PRIMARY_COLOR));
                    checkmark.setFont(Font.font("System", FontWeight.BOLD, 16));
                    objectiveRow.getChildren().addAll(checkmark, objectiveLabel);
                } else {
                    objectiveLabel.setTextFill(Color.LIGHTGRAY); // Default color
                    objectiveRow.getChildren().add(objectiveLabel);
                }

                objectivesBox.getChildren().add(objectiveRow);
            }
        }

        scrollPane.setContent(objectivesBox);

        // Close button
        Button closeButton = new Button("Fechar");
        closeButton.setStyle(
                "-fx-background-color: " + BUTTON_PRIMARY_COLOR + ";" +
                        "-fx-text-fill: white;" +
                        "-fx-font-weight: bold;" +
                        "-fx-padding: 10 20;" +
                        "-fx-background-radius: 5;"
        );
        // Only hides this popup. No callback runs and the game state is untouched.
        closeButton.setOnAction(e -> popup.hide());

        // Add components
        content.getChildren().addAll(title, scrollPane, closeButton);
        content.setAlignment(Pos.TOP_CENTER); // Center content
        popupContent.setCenter(content);

        // Add to popup
        popup.getContent().add(popupContent);

        // Show popup in center of window
        Window window = root.getScene().getWindow();
        popup.setOnShown(e -> {
            double popupWidth = popupContent.getWidth();
            double popupHeight = popupContent.getHeight();
            double windowWidth = window.getWidth();
            double windowHeight = window.getHeight();

            double centerX = window.getX() + (windowWidth - popupWidth) / 2;
            double centerY = window.getY() + (windowHeight - popupHeight) / 2;

            popup.setX(centerX);
            popup.setY(centerY);
        });

        popup.show(window);
    }

    /**
     * The key must match the trimmed translated objective text exactly as updateObjectiveDisplay
     * registered it, for example the output of translationService.getText for that objective's
     * description key. A key that matches no displayed line is stored but does not change any row
     * in the modal.
     */
    public void updateObjectiveStatus(String objective, boolean completed) {
        objectivesStatus.put(objective.trim(), completed);
    }
}
