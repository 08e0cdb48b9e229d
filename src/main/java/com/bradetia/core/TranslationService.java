/*
 * Keeps one shared table that maps string keys to display text per language, and returns the text
 * for whichever language was last chosen. The private constructor calls initTranslations, which
 * uses addTranslation to register English and Portuguese text for every key constant, before
 * getInstance hands out the instance. Callers then read text through getText, which uses
 * currentLanguage. addTranslation stays public, so entries can be added or replaced later. Every
 * caller of getInstance shares the same table and current language, so a setLanguage call changes
 * the result of every later lookup.
 */
package com.bradetia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Translation service for the game
 */
public class TranslationService {
    /**
     * Stays null until the first getInstance call, which fills it. After that, the same object is
     * returned for the life of the class.
     */
    private static TranslationService instance;
    /**
     * English is the starting language. Text that is looked up before any setLanguage call comes
     * from the English entries.
     */
    private GameLanguage currentLanguage = GameLanguage.ENGLISH;
    /**
     * The outer map is keyed by translation key, and each inner map holds one string per language.
     * Every key therefore has its own inner map, created the first time addTranslation sees that
     * key.
     */
    private final Map<String, Map<GameLanguage, String>> translations = new HashMap<>();

    // Translation keys
    public static final String TITLE = "title";
    /**
     * The key constants are used both when the text is registered and when it is looked up.
     * Changing a constant's string value keeps both sides matched, but any caller that passes a
     * literal key string would then miss and get a MISSING_TEXT marker.
     */
    public static final String PLAY = "play";
    public static final String EXIT = "exit";
    public static final String SETTINGS = "settings";
    public static final String BACK = "back";
    public static final String SAVE = "save";
    public static final String GAME_LANGUAGE = "game_language";
    public static final String PROGRAMMING_LANGUAGE = "programming_language";
    public static final String GAME_DESCRIPTION = "game_description";
    public static final String RUN = "run";
    public static final String CLEAR = "clear";
    public static final String CODE_EDITOR = "code_editor";
    public static final String CONSOLE_OUTPUT = "console_output";
    public static final String WELCOME_MESSAGE = "welcome_message";
    public static final String PLAYER_STATS = "player_stats";
    public static final String HEALTH = "health";
    public static final String INVENTORY = "inventory";
    public static final String EMPTY = "empty";
    public static final String TOTAL_PENDRIVES = "total_pendrives";
    public static final String PENDRIVE_COLLECTED = "pendrive_collected";
    public static final String AVAILABLE_COMMANDS = "available_commands";
    public static final String NO_COMMANDS = "no_commands";
    public static final String EXECUTING = "executing";
    public static final String SELECT_CHAPTER = "select_chapter";
    public static final String SELECT_LEVEL = "select_level";
    public static final String CHAPTER = "chapter";
    public static final String LEVEL = "level";
    public static final String START = "start";
    public static final String ONE_SHOT_REMINDER = "one_shot_reminder";
    public static final String TRY_AGAIN_ONE_SHOT = "try_again_one_shot";
    public static final String LEVEL_FAILED = "level_failed";
    public static final String TRY_AGAIN_BUTTON = "try_again_button";
    public static final String GAME_OVER_MESSAGE = "game_over_message";
    public static final String GAME_OVER = "game_over";
    /**
     * The registered text for this key contains a %d placeholder, and getText returns it
     * unformatted. The caller must format it, for example String.format(getText(LEVEL_LOADED), 2)
     * gives "Level 2 loaded!" in English.
     */
    public static final String LEVEL_LOADED = "level_loaded";
    public static final String CHAPTER_COMPLETED = "chapter_completed";
    public static final String LEVEL_COMPLETED = "level_completed";
    public static final String CONTINUE_BUTTON = "continue_button";
    public static final String ALREADY_EXECUTING = "already_executing";
    public static final String RESPOND_TO_POPUP = "respond_to_popup";
    public static final String LEVELS_COMPLETED = "levels_completed";
    public static final String COMPLETED = "completed";
    public static final String NOT_COMPLETED = "not_completed";
    public static final String CHAPTER1_NAME = "chapter1_name";
    public static final String CHAPTER1_DESC = "chapter1_desc";
    public static final String LEVEL1_OBJECTIVE = "level1_objective";
    public static final String LEVEL2_OBJECTIVE = "level2_objective";
    public static final String LEVEL_OBJECTIVE = "level_objective";
    public static final String PRIMARY_OBJECTIVE = "primary_objective";
    public static final String SECONDARY_OBJECTIVES = "secondary_objectives";
    public static final String OBJECTIVE_REACH_EXIT = "objective_reach_exit";
    public static final String OBJECTIVE_MAX_LINES = "objective_max_lines";
    public static final String OBJECTIVE_COLLECT_ITEM = "objective_collect_item";
    public static final String OBJECTIVE_AVOID_ENEMIES = "objective_avoid_enemies";
    public static final String STARS = "stars";
    public static final String STARS_EARNED = "stars_earned";
    public static final String TOTAL_STARS = "total_stars";
    public static final String OBJECTIVE_COMPLETED = "objective_completed";
    public static final String OBJECTIVE_FAILED = "objective_failed";

    // Private constructor for singleton
    private TranslationService() {
        // The table is fully filled before the constructor returns, so the instance from
        // getInstance never holds a partly built table.
        initTranslations();
    }

    /**
     * Get the singleton instance
     * @return TranslationService instance
     */
    public static TranslationService getInstance() {
        // Only the first call builds the service and runs initTranslations. Every later call skips
        // this branch and returns the object stored earlier.
        if (instance == null) {
            instance = new TranslationService();
        }
        return instance;
    }

    /**
     * Initialize all translations
     */
    private void initTranslations() {
        // Menu translations
        addTranslation(TITLE, GameLanguage.ENGLISH, "Script Hero");
        // The Portuguese title is the same text as the English one. It is still registered, so a
        // Portuguese lookup finds it directly instead of going through the English fallback in
        // getText.
        addTranslation(TITLE, GameLanguage.PORTUGUESE, "Script Hero");
        addTranslation(PLAY, GameLanguage.ENGLISH, "PLAY");
        addTranslation(PLAY, GameLanguage.PORTUGUESE, "JOGAR");
        addTranslation(EXIT, GameLanguage.ENGLISH, "EXIT");
        addTranslation(EXIT, GameLanguage.PORTUGUESE, "SAIR");
        addTranslation(SETTINGS, GameLanguage.ENGLISH, "SETTINGS");
        addTranslation(SETTINGS, GameLanguage.PORTUGUESE, "CONFIGURAÇÕES");

        // Settings translations
        addTranslation(BACK, GameLanguage.ENGLISH, "Back");
        addTranslation(BACK, GameLanguage.PORTUGUESE, "Voltar");
        addTranslation(SAVE, GameLanguage.ENGLISH, "Save");
        addTranslation(SAVE, GameLanguage.PORTUGUESE, "Salvar");
        addTranslation(GAME_LANGUAGE, GameLanguage.ENGLISH, "Game Language");
        addTranslation(GAME_LANGUAGE, GameLanguage.PORTUGUESE, "Idioma do Jogo");
        addTranslation(PROGRAMMING_LANGUAGE, GameLanguage.ENGLISH, "Programming Language");
        addTranslation(PROGRAMMING_LANGUAGE, GameLanguage.PORTUGUESE, "Linguagem de Programação");
        addTranslation(GAME_DESCRIPTION, GameLanguage.ENGLISH, "Learn programming concepts in a fun way!");
        addTranslation(GAME_DESCRIPTION, GameLanguage.PORTUGUESE, "Aprenda conceitos de programação de forma divertida!");

        // Game screen translations
        addTranslation(RUN, GameLanguage.ENGLISH, "RUN");
        addTranslation(RUN, GameLanguage.PORTUGUESE, "EXECUTAR");
        addTranslation(CLEAR, GameLanguage.ENGLISH, "CLEAR");
        addTranslation(CLEAR, GameLanguage.PORTUGUESE, "LIMPAR");
        addTranslation(CODE_EDITOR, GameLanguage.ENGLISH, "Code Editor");
        addTranslation(CODE_EDITOR, GameLanguage.PORTUGUESE, "Editor de Código");
        addTranslation(CONSOLE_OUTPUT, GameLanguage.ENGLISH, "Console Output");
        addTranslation(CONSOLE_OUTPUT, GameLanguage.PORTUGUESE, "Saída do Console");
        addTranslation(WELCOME_MESSAGE, GameLanguage.ENGLISH, "Welcome to the game! Write a program to solve each level in ONE execution.");
        addTranslation(WELCOME_MESSAGE, GameLanguage.PORTUGUESE, "Bem-vindo ao jogo! Escreva um programa para resolver cada nível em UMA única execução.");

        // Command execution messages
        addTranslation(AVAILABLE_COMMANDS, GameLanguage.ENGLISH, "Available commands:");
        addTranslation(AVAILABLE_COMMANDS, GameLanguage.PORTUGUESE, "Comandos disponíveis:");
        addTranslation(NO_COMMANDS, GameLanguage.ENGLISH, "No commands to execute.");
        addTranslation(NO_COMMANDS, GameLanguage.PORTUGUESE, "Não há comandos para executar.");
        addTranslation(EXECUTING, GameLanguage.ENGLISH, "--- Executing Program ---");
        addTranslation(EXECUTING, GameLanguage.PORTUGUESE, "--- Executando Programa ---");

        // Chapter and level selector
        addTranslation(SELECT_CHAPTER, GameLanguage.ENGLISH, "Select Chapter");
        addTranslation(SELECT_CHAPTER, GameLanguage.PORTUGUESE, "Selecione o Capítulo");
        addTranslation(SELECT_LEVEL, GameLanguage.ENGLISH, "Select Level");
        addTranslation(SELECT_LEVEL, GameLanguage.PORTUGUESE, "Selecione o Nível");
        addTranslation(CHAPTER, GameLanguage.ENGLISH, "Chapter");
        addTranslation(CHAPTER, GameLanguage.PORTUGUESE, "Capítulo");
        addTranslation(LEVEL, GameLanguage.ENGLISH, "Level");
        addTranslation(LEVEL, GameLanguage.PORTUGUESE, "Nível");
        addTranslation(START, GameLanguage.ENGLISH, "START");
        addTranslation(START, GameLanguage.PORTUGUESE, "INICIAR");

        // One-shot messages
        addTranslation(ONE_SHOT_REMINDER, GameLanguage.ENGLISH, "Remember: You must reach the computer AND interact with it in ONE code execution!");
        addTranslation(ONE_SHOT_REMINDER, GameLanguage.PORTUGUESE, "Lembre-se: Você deve chegar ao computador E interagir com ele em UMA única execução de código!");
        addTranslation(TRY_AGAIN_ONE_SHOT, GameLanguage.ENGLISH, "Try again! You need to both reach the computer AND use the interact() command in one code execution.");
        addTranslation(TRY_AGAIN_ONE_SHOT, GameLanguage.PORTUGUESE, "Tente novamente! Você precisa chegar ao computador E usar o comando interact() em uma única execução de código.");

        // Popup translations
        addTranslation(LEVEL_FAILED, GameLanguage.ENGLISH, "Level Failed!");
        addTranslation(LEVEL_FAILED, GameLanguage.PORTUGUESE, "Falha no Nível!");
        addTranslation(TRY_AGAIN_BUTTON, GameLanguage.ENGLISH, "TRY AGAIN");
        addTranslation(TRY_AGAIN_BUTTON, GameLanguage.PORTUGUESE, "TENTAR NOVAMENTE");
        addTranslation(GAME_OVER_MESSAGE, GameLanguage.ENGLISH, "You were defeated! Try again.");
        addTranslation(GAME_OVER_MESSAGE, GameLanguage.PORTUGUESE, "Você foi derrotado! Tente novamente.");
        addTranslation(GAME_OVER, GameLanguage.ENGLISH, "Game Over! Try again.");
        addTranslation(GAME_OVER, GameLanguage.PORTUGUESE, "Fim de Jogo! Tente novamente.");

        // Level completion
        addTranslation(LEVEL_LOADED, GameLanguage.ENGLISH, "Level %d loaded!");
        // Both language variants of a formatted key must keep the same placeholders in the same
        // order, because the caller passes the same arguments whichever language is active.
        addTranslation(LEVEL_LOADED, GameLanguage.PORTUGUESE, "Nível %d carregado!");
        addTranslation(CHAPTER_COMPLETED, GameLanguage.ENGLISH, "Congratulations! You completed all levels in this chapter!");
        addTranslation(CHAPTER_COMPLETED, GameLanguage.PORTUGUESE, "Parabéns! Você completou todos os níveis deste capítulo!");
        addTranslation(LEVEL_COMPLETED, GameLanguage.ENGLISH, "Level Completed!");
        addTranslation(LEVEL_COMPLETED, GameLanguage.PORTUGUESE, "Nível Concluído!");
        addTranslation(CONTINUE_BUTTON, GameLanguage.ENGLISH, "CONTINUE");
        addTranslation(CONTINUE_BUTTON, GameLanguage.PORTUGUESE, "CONTINUAR");

        // Console messages
        addTranslation(ALREADY_EXECUTING, GameLanguage.ENGLISH, "Already executing a program!");
        addTranslation(ALREADY_EXECUTING, GameLanguage.PORTUGUESE, "Já estou executando um programa!");
        addTranslation(RESPOND_TO_POPUP, GameLanguage.ENGLISH, "Please respond to the popup first.");
        addTranslation(RESPOND_TO_POPUP, GameLanguage.PORTUGUESE, "Por favor, responda ao popup primeiro.");

        // Levels completed UI
        addTranslation(LEVELS_COMPLETED, GameLanguage.ENGLISH, "levels completed");
        addTranslation(LEVELS_COMPLETED, GameLanguage.PORTUGUESE, "níveis concluídos");
        addTranslation(COMPLETED, GameLanguage.ENGLISH, "Completed");
        addTranslation(COMPLETED, GameLanguage.PORTUGUESE, "Concluído");
        addTranslation(NOT_COMPLETED, GameLanguage.ENGLISH, "Not completed");
        addTranslation(NOT_COMPLETED, GameLanguage.PORTUGUESE, "Não concluído");

        // Chapter 1 content
        addTranslation(CHAPTER1_NAME, GameLanguage.ENGLISH, "Chapter 1: Introduction");
        addTranslation(CHAPTER1_NAME, GameLanguage.PORTUGUESE, "Capítulo 1: Introdução");
        addTranslation(CHAPTER1_DESC, GameLanguage.ENGLISH, "Learn the basics of programming");
        addTranslation(CHAPTER1_DESC, GameLanguage.PORTUGUESE, "Aprenda os conceitos básicos de programação");
        addTranslation(LEVEL1_OBJECTIVE, GameLanguage.ENGLISH, "Collect the pendrive and interact with the computer");
        addTranslation(LEVEL1_OBJECTIVE, GameLanguage.PORTUGUESE, "Colete o pendrive e interaja com o computador");
        addTranslation(LEVEL2_OBJECTIVE, GameLanguage.ENGLISH, "Avoid the enemy, collect the pendrive and interact with the computer");
        addTranslation(LEVEL2_OBJECTIVE, GameLanguage.PORTUGUESE, "Evite o inimigo, colete o pendrive e interaja com o computador");

        // Objective-related translations
        addTranslation(LEVEL_OBJECTIVE, GameLanguage.ENGLISH, "Objective");
        addTranslation(LEVEL_OBJECTIVE, GameLanguage.PORTUGUESE, "Objetivo");
        addTranslation(PRIMARY_OBJECTIVE, GameLanguage.ENGLISH, "Primary Objective");
        addTranslation(PRIMARY_OBJECTIVE, GameLanguage.PORTUGUESE, "Objetivo Principal");
        addTranslation(SECONDARY_OBJECTIVES, GameLanguage.ENGLISH, "Secondary Objectives");
        addTranslation(SECONDARY_OBJECTIVES, GameLanguage.PORTUGUESE, "Objetivos Secundários");

        // Specific objective descriptions
        addTranslation(OBJECTIVE_REACH_EXIT, GameLanguage.ENGLISH, "Interact with the computer");
        addTranslation(OBJECTIVE_REACH_EXIT, GameLanguage.PORTUGUESE, "Interaja com o computador");
        // The limit of 3 lines is written into the text itself, with no placeholder. Showing a
        // different limit means editing both the English and the Portuguese strings.
        addTranslation(OBJECTIVE_MAX_LINES, GameLanguage.ENGLISH, "Complete with 3 lines or less");
        addTranslation(OBJECTIVE_MAX_LINES, GameLanguage.PORTUGUESE, "Complete com 3 linhas ou menos");
        addTranslation(OBJECTIVE_COLLECT_ITEM, GameLanguage.ENGLISH, "Collect the pendrive");
        addTranslation(OBJECTIVE_COLLECT_ITEM, GameLanguage.PORTUGUESE, "Colete o pendrive");
        addTranslation(OBJECTIVE_AVOID_ENEMIES, GameLanguage.ENGLISH, "Avoid taking damage");
        addTranslation(OBJECTIVE_AVOID_ENEMIES, GameLanguage.PORTUGUESE, "Evite receber dano");

        // Star-related translations
        addTranslation(STARS, GameLanguage.ENGLISH, "Stars");
        addTranslation(STARS, GameLanguage.PORTUGUESE, "Estrelas");
        // The 3 is fixed in the text and only the earned count is filled in. For example,
        // String.format(getText(STARS_EARNED), 2) gives "Stars Earned: 2/3" in English and
        // "Estrelas Conquistadas: 2/3" in Portuguese.
        addTranslation(STARS_EARNED, GameLanguage.ENGLISH, "Stars Earned: %d/3");
        addTranslation(STARS_EARNED, GameLanguage.PORTUGUESE, "Estrelas Conquistadas: %d/3");
        addTranslation(TOTAL_STARS, GameLanguage.ENGLISH, "Total Stars: %d");
        addTranslation(TOTAL_STARS, GameLanguage.PORTUGUESE, "Total de Estrelas: %d");

        // Objective completion status
        addTranslation(OBJECTIVE_COMPLETED, GameLanguage.ENGLISH, "✓ Completed");
        // The check and cross marks, like the accented Portuguese letters, are non-ASCII. They
        // only show correctly if the source is compiled with an encoding that matches the file.
        addTranslation(OBJECTIVE_COMPLETED, GameLanguage.PORTUGUESE, "✓ Concluído");
        addTranslation(OBJECTIVE_FAILED, GameLanguage.ENGLISH, "✗ Failed");
        addTranslation(OBJECTIVE_FAILED, GameLanguage.PORTUGUESE, "✗ Falhou");

        // Player stats and inventory
        addTranslation(PLAYER_STATS, GameLanguage.ENGLISH, "Player Stats");
        addTranslation(PLAYER_STATS, GameLanguage.PORTUGUESE, "Estatísticas do Jogador");
        addTranslation(HEALTH, GameLanguage.ENGLISH, "Health");
        addTranslation(HEALTH, GameLanguage.PORTUGUESE, "Saúde");
        addTranslation(INVENTORY, GameLanguage.ENGLISH, "Inventory");
        addTranslation(INVENTORY, GameLanguage.PORTUGUESE, "Inventário");
        addTranslation(EMPTY, GameLanguage.ENGLISH, "Empty");
        addTranslation(EMPTY, GameLanguage.PORTUGUESE, "Vazio");
        addTranslation(TOTAL_PENDRIVES, GameLanguage.ENGLISH, "Total Pendrives Collected");
        addTranslation(TOTAL_PENDRIVES, GameLanguage.PORTUGUESE, "Total de Pendrives Coletados");
        addTranslation(PENDRIVE_COLLECTED, GameLanguage.ENGLISH, "New Pendrive Collected!");
        addTranslation(PENDRIVE_COLLECTED, GameLanguage.PORTUGUESE, "Novo Pendrive Coletado!");
    }

    /**
     * Add a translation
     * @param key Translation key
     * @param language Game language
     * @param text Translated text
     */
    public void addTranslation(String key, GameLanguage language, String text) {
        // computeIfAbsent creates the inner language map the first time a key appears. put then
        // replaces any text already stored for that key and language, so a later call for the same
        // pair overrides the built-in text. A null text is stored as null, and getText treats that
        // the same as having no entry.
        translations.computeIfAbsent(key, k -> new HashMap<>())
                .put(language, text);
    }

    /**
     * Get text for current language
     * @param key Translation key
     * @return Translated text for current language, the English text as fallback,
     *         or a MISSING_TEXT/MISSING_TRANSLATION marker if none exists
     */
    public String getText(String key) {
        // A key that was never registered has no inner map. For example, getText("foo") returns
        // "MISSING_TEXT[foo]" rather than null, so the marker shows up on screen instead of
        // causing an exception.
        Map<GameLanguage, String> langMap = translations.get(key);
        if (langMap == null) {
            return "MISSING_TEXT[" + key + "]";
        }

        // The key exists, but this language may have no text for it. The same happens when the
        // current language was set to null, since HashMap.get(null) finds no entry here.
        String text = langMap.get(currentLanguage);
        if (text == null) {
            // Try fallback to English
            text = langMap.get(GameLanguage.ENGLISH);
            // This point is reached only when the key exists but has text for neither the current
            // language nor English. For example, a key added only in Portuguese, looked up while
            // English is active, returns "MISSING_TRANSLATION[key]".
            if (text == null) {
                return "MISSING_TRANSLATION[" + key + "]";
            }
        }

        // The string returned is exactly as registered, with any placeholders left for the caller
        // to fill in.
        return text;
    }

    /**
     * Set the current language
     * @param language New language
     */
    public void setLanguage(GameLanguage language) {
        // The value is not checked. The change takes effect at each caller's next getText call,
        // and text fetched earlier is not updated, so screens must fetch their text again to show
        // the new language.
        this.currentLanguage = language;
    }

    /**
     * Get the current language
     * @return Current language
     */
    public GameLanguage getCurrentLanguage() {
        // Returns the language that getText tries first. It is English until setLanguage is
        // called.
        return currentLanguage;
    }
}
