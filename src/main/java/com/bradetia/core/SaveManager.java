/*
 * Keeps one SaveData for the whole game and persists it with Java object serialization to save.dat
 * in a .bradetia folder under the user's home directory. The first getInstance call builds the
 * instance, which creates the folder if needed and loads the file or falls back to defaults. Most
 * setters write through to SaveData and then rewrite the file at once, while loadGame and saveGame
 * also sync the translation language and Item's static pendrive count. I/O failures are logged or
 * printed and never thrown to callers.
 */
package com.bradetia.core;

import com.bradetia.entities.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Class to manage save data persistence
 */
public class SaveManager {
    private static SaveManager instance;
    private static final Logger LOGGER = Logger.getLogger(SaveManager.class.getName());
    
    /**
     * Ends with a separator so SAVE_DIR + SAVE_FILE forms the full file path.
     */
    private static final String SAVE_DIR = System.getProperty("user.home") + File.separator + ".bradetia" + File.separator;
    private static final String SAVE_FILE = "save.dat";
    
    private SaveData saveData;
    private final File saveFile;
    
    /**
     * The saveFile field is assigned last, which works only because loadSaveData builds its own
     * File instead of reading the field.
     */
    private SaveManager() {
        createSaveDirIfNeeded();
        loadSaveData();
        saveFile = new File(SAVE_DIR + SAVE_FILE);
    }
    
    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        return instance;
    }
    
    private void createSaveDirIfNeeded() {
        Path saveDirPath = Paths.get(SAVE_DIR);
        if (!Files.exists(saveDirPath)) {
            try {
                Files.createDirectories(saveDirPath);
                LOGGER.info("Created save directory: " + SAVE_DIR);
            } catch (IOException e) {
                // A failure here is only logged; loading then finds no file and uses defaults, and
                // each later save logs its own failure.
                LOGGER.log(java.util.logging.Level.SEVERE, "Failed to create save directory", e);
            }
        }
    }
    
    private void loadSaveData() {
        File saveFile = new File(SAVE_DIR + SAVE_FILE);
        if (saveFile.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(saveFile))) {
                // A damaged stream or a missing class lands in the catch below and gives default
                // data.
                saveData = (SaveData) ois.readObject();
                // Inicializar levelStars si no existe (para compatibilidad con saves antiguos)
                if (saveData.getLevelStars() == null) {
                    // Files written before the star map existed deserialize with a null
                    // levelStars; an empty map lets star lookups and markLevelCompleted work on
                    // them.
                    saveData.setLevelStars(new HashMap<>());
                    LOGGER.info("Migrated old save file to new format with stars system");
                }
                LOGGER.info("Loaded save data from: " + saveFile.getAbsolutePath());
            } catch (IOException | ClassNotFoundException e) {
                LOGGER.log(java.util.logging.Level.SEVERE, "Failed to load save data", e);
                saveData = new SaveData(); // Create new save data if loading fails
            }
        } else {
            saveData = new SaveData(); // Create new save data if file doesn't exist
            LOGGER.info("No save file found, creating new save data");
        }
    }
    
    public void save() {
        File saveFile = new File(SAVE_DIR + SAVE_FILE);
        // Overwrites the whole file with the current SaveData; unlike saveGame it does not copy
        // Item's pendrive count first.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(saveFile))) {
            oos.writeObject(saveData);
            LOGGER.info("Saved game data to: " + saveFile.getAbsolutePath());
        } catch (IOException e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Failed to save game data", e);
        }
    }
    
    public SaveData getSaveData() {
        return saveData;
    }
    
    public void markLevelCompleted(int chapterId, int levelId, int stars) {
        saveData.markLevelCompleted(chapterId, levelId, stars);
        // Stored stars change only when the new count is higher, but the file is rewritten on
        // every call.
        save();
    }
    
    public boolean isLevelCompleted(int chapterId, int levelId) {
        return saveData.isLevelCompleted(chapterId, levelId);
    }
    
    public int getLevelStars(int chapterId, int levelId) {
        return saveData.getLevelStars(chapterId, levelId);
    }
    
    public int getTotalStars() {
        return saveData.getTotalStars();
    }
    
    public int getChapterStars(int chapterId) {
        return saveData.getChapterStars(chapterId);
    }
    
    public void setGameLanguage(GameLanguage language) {
        saveData.setGameLanguage(language);
        save();
    }
    
    public void setProgrammingLanguage(ProgrammingLanguage language) {
        saveData.setProgrammingLanguage(language);
        save();
    }
    
    public void setCurrentLevel(int chapterId, int levelId) {
        saveData.setCurrentChapterId(chapterId);
        saveData.setCurrentLevelId(levelId);
        save();
    }
    
    public int getCurrentChapterId() {
        return saveData.getCurrentChapterId();
    }
    
    public int getCurrentLevelId() {
        return saveData.getCurrentLevelId();
    }
    
    public GameLanguage getGameLanguage() {
        return saveData.getGameLanguage();
    }
    
    public ProgrammingLanguage getProgrammingLanguage() {
        return saveData.getProgrammingLanguage();
    }
    
    public int getChapterProgress(int chapterId) {
        return saveData.getChapterProgress(chapterId);
    }

    public void loadGame() {
        try {
            // With no file present nothing changes, neither the in-memory data nor the language.
            if (saveFile.exists()) {
                try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(saveFile))) {
                    SaveData loadedData = (SaveData) ois.readObject();
                    saveData = loadedData;
                    // Restore game state
                    TranslationService.getInstance().setLanguage(loadedData.getGameLanguage());
                    // Restores Item's static pendrive counter from the saved total so in-game
                    // counting resumes from it.
                    Item.resetPendrivesCollected();
                    Item.setTotalPendrivesCollected(loadedData.getTotalPendrivesCollected());
                }
            }
        } catch (Exception e) {
            System.err.println("Error loading game: " + e.getMessage());
            // Any failure, even one after the data was read and assigned, replaces it with
            // defaults.
            saveData = new SaveData(); // Create new save data if loading fails
        }
    }
    
    public void saveGame() {
        try {
            // Update pendrive count before saving
            saveData.setTotalPendrivesCollected(Item.getTotalPendrivesCollected());
            
            // Item's static count was copied in just above, so the written file carries the
            // current pendrive total.
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(saveFile))) {
                oos.writeObject(saveData);
            }
        } catch (Exception e) {
            System.err.println("Error saving game: " + e.getMessage());
        }
    }
}
