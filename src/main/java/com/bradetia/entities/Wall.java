/*
 * A game object that holds only the grid position passed to GameObject.
 */
package com.bradetia.entities;

public class Wall extends GameObject {
    public Wall(int x, int y) {
        super(x, y);
    }
}
