package com.bradetia;

import com.bradetia.core.AudioManager;
import com.bradetia.core.GameApplication;

import javafx.application.Application;

/**
 * Entry point kept separate from the Application subclass; it hands startup to GameApplication
 * through launch.
 */
public class Main {

    public static void main(String[] args) {
        // Create a desktop window to launch the app
        Application.launch(GameApplication.class, args);
        // The window is closed by now; let the idle sound threads end so the program exits
        AudioManager.getInstance().dispose();
    }
}
