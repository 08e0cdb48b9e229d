package com.bradetia.entities;

import com.bradetia.core.AudioManager;
import com.bradetia.core.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero moved by the player's program; one instance is shared by every level of a GameState.
 */
public class Player extends GameObject {
    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
     * A new player faces DOWN with 100 health and an empty inventory.
     */
    private Direction direction = Direction.DOWN;
    private int health = 100;
    private final List<Item> inventory = new ArrayList<>();
    private boolean interactedWithComputer = false;

    public Player(int x, int y) {
        super(x, y);
    }

    /**
     * Turns to face the direction, then walks up to steps cells, stopping before a wall or the grid
     * edge; returns whether the player moved at all.
     */
    public boolean move(Direction direction, Level level, int steps) {
        // Set before the loop, so a refused or zero-step move still turns the player.
        this.direction = direction;
        boolean moved = false;
        // Zero or negative steps skip the loop: nothing moves and the result is false.
        for (int i = 0; i < steps; i++) {
            int newX = x;
            int newY = y;
            switch (direction) {
                case UP: newY--; break;
                case DOWN: newY++; break;
                case LEFT: newX--; break;
                case RIGHT: newX++; break;
            }
            // The first blocked step ends the whole move. For example, RIGHT 3 from x=0 with a
            // wall at x=2 stops at x=1 and still returns true.
            if (level.isWall(newX, newY)) {
                break;
            }
            x = newX;
            y = newY;
            moved = true;
        }
        return moved;
    }

    /**
     * Placing the player starts a new attempt, so an earlier interaction no longer counts.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.interactedWithComputer = false;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /**
     * The live list; anything added here counts as held but skips the pendrive total and the
     * sound.
     */
    public List<Item> getInventory() {
        return inventory;
    }

    public void collectItem(Item item) {
        inventory.add(item);
        // Every item goes into the inventory, but only pendrives raise the shared total.
        if (item.getType() == Item.Type.PENDRIVE) {
            Item.setTotalPendrivesCollected(Item.getTotalPendrivesCollected() + 1);
        }
        AudioManager.getInstance().playSound("item");
    }

    public void clearInventory() {
        inventory.clear();
    }

    public void interact() {
        interactedWithComputer = true;
    }

    public boolean hasInteractedWithComputer() {
        return interactedWithComputer;
    }

    public boolean collidesWith(GameObject other) {
        // Same cell only; the kind of object is not considered.
        return x == other.getX() && y == other.getY();
    }
}
