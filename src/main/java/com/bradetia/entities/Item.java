package com.bradetia.entities;

/**
 * Collectable object on the grid; the static total counts pendrives collected across all levels.
 */
public class Item extends GameObject {
    public enum Type {
        PENDRIVE
    }

    /**
     * Static, so one count shared by every level and every Item; Player.collectItem adds one per
     * pendrive.
     */
    private static int totalPendrivesCollected = 0;

    private final Type type;

    public Item(int x, int y, Type type) {
        super(x, y);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public static int getTotalPendrivesCollected() {
        return totalPendrivesCollected;
    }

    /**
     * Overwrites the count with no range check, so any int, negative included, is kept.
     */
    public static void setTotalPendrivesCollected(int total) {
        totalPendrivesCollected = total;
    }

    public static void resetPendrivesCollected() {
        totalPendrivesCollected = 0;
    }
}
