package com.bradetia.entities;

/**
 * Anything that stands on one cell of the level grid.
 */
public class GameObject {
    /**
     * Grid cell coordinates; y grows downward, since DOWN adds one to y.
     */
    protected int x;
    protected int y;

    public GameObject(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
