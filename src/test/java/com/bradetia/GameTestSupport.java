/*
 * Lets the JavaFX tests share one toolkit, run work on its application thread and find nodes by
 * type or visible text. startFx must come first. onFx and runFx queue work with Platform.runLater
 * and block the test thread until the result is ready, and waitUntil polls a condition through
 * onFx. findAll walks a node tree, and texts, button and popupWith build on it to find labels and
 * buttons in the current scene or in showing Popup windows.
 */
package com.bradetia;

import com.bradetia.core.SaveData;
import com.bradetia.core.SaveManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.stage.Popup;
import javafx.stage.Window;

/**
 * Starts JavaFX once for all tests, runs work on its thread and finds nodes by type and text.
 */
public final class GameTestSupport {
    /**
     * Read and written only inside synchronized startFx; Platform.startup throws if the toolkit is
     * already running, so this flag makes repeated calls harmless.
     */
    private static boolean started = false;

    private GameTestSupport() {
    }

    public static synchronized void startFx() throws InterruptedException {
        if (!started) {
            CountDownLatch latch = new CountDownLatch(1);
            Platform.startup(latch::countDown);
            // Blocks until the startup runnable has run on the FX thread, so the next lines and
            // any runLater find a live toolkit.
            latch.await();
            // Without this, hiding the last test Stage would end the toolkit and later tests could
            // no longer queue work.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /**
     * Waits long enough for player.interact(), which holds the JavaFX thread for about 5.5 s.
     */
    public static <T> T onFx(Callable<T> work) throws Exception {
        // The FutureTask carries either the result or the thrown exception back; get rethrows a
        // failure wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        // Gives up with a TimeoutException after 30 s.
        return task.get(30, TimeUnit.SECONDS);
    }

    public static void runFx(Runnable work) throws Exception {
        onFx(() -> {
            work.run();
            return null;
        });
    }

    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is evaluated on the FX thread so it reads UI state there. It is checked
        // before the deadline, so a condition that turns true is still accepted after the timeout
        // has passed; otherwise it retries every 50 ms.
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Every node of the type under root, in layout order; scroll and split pane contents count.
     */
    public static <T extends Node> List<T> findAll(Node root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /**
     * Depth-first, each node before its children. ScrollPane and SplitPane are tested ahead of the
     * general Parent case, so their content and items are walked directly and once rather than
     * through the skin nodes.
     */
    private static <T extends Node> void collect(Node node, Class<T> type, List<T> found) {
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node instanceof ScrollPane scrollPane) {
            if (scrollPane.getContent() != null) {
                collect(scrollPane.getContent(), type, found);
            }
        } else if (node instanceof SplitPane splitPane) {
            splitPane.getItems().forEach(item -> collect(item, type, found));
        } else if (node instanceof Parent parent) {
            parent.getChildrenUnmodifiable().forEach(child -> collect(child, type, found));
        }
    }

    public static List<String> texts(Node root) {
        // Labeled covers labels and buttons alike; a node with no text contributes null.
        return findAll(root, Labeled.class).stream().map(Labeled::getText).toList();
    }

    /**
     * Takes the first match in layout order; the failure message lists every visible text to show
     * what the screen actually held.
     */
    public static Button button(Node root, String text) {
        return findAll(root, Button.class).stream()
                .filter(button -> text.equals(button.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("No button " + text + " in " + texts(root)));
    }

    /**
     * The root of the showing popup that holds a label with this text, or null.
     */
    public static Node popupWith(String text) {
        // Returns the first matching content node, or null when no showing popup has the text;
        // waitUntil relies on that null while a result is pending.
        for (Window window : Window.getWindows()) {
            if (window instanceof Popup popup && popup.isShowing()) {
                for (Node content : popup.getContent()) {
                    if (texts(content).contains(text)) {
                        return content;
                    }
                }
            }
        }
        return null;
    }

    public static boolean anyPopupShowing() {
        return Window.getWindows().stream().anyMatch(window -> window instanceof Popup && window.isShowing());
    }

    /**
     * Tests share one SaveManager; this forgets completed levels and stars.
     */
    public static void clearProgress() {
        // Swaps in empty maps on the shared in-memory SaveData; nothing is written to the save
        // file here.
        SaveData saveData = SaveManager.getInstance().getSaveData();
        saveData.setCompletedLevels(new HashMap<>());
        saveData.setLevelStars(new HashMap<>());
    }
}
