package com.bradetia.core;

/**
 * Clase que representa un objetivo de nivel que puede ser completado por el jugador
 */
public class LevelObjective {
    /**
     * Translation key looked up elsewhere, not display text.
     */
    private final String descriptionKey; // Clave de traducción para la descripción
    private final ObjectiveType type;
    /**
     * Stored for callers; evaluateCompletion does not read it and treats the primary and the
     * secondary list by position alone.
     */
    private final boolean isRequired; // Si es requerido para completar el nivel o es opcional para una estrella adicional
    
    public enum ObjectiveType {
        REACH_EXIT,      // Llegar a la computadora de salida
        COLLECT_ITEM,    // Recoger un pendrive
        MAX_LINES,       // Completar con menos de X líneas de código
        AVOID_ENEMIES    // No ser eliminado por enemigos
    }
    
    public LevelObjective(String descriptionKey, ObjectiveType type, boolean isRequired) {
        this.descriptionKey = descriptionKey;
        this.type = type;
        this.isRequired = isRequired;
    }
    
    public String getDescriptionKey() {
        return descriptionKey;
    }
    
    public ObjectiveType getType() {
        return type;
    }
    
    public boolean isRequired() {
        return isRequired;
    }
}
