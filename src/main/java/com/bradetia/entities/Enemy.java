/*
 * Defines a grid enemy whose Type fixes both its damage and how many update calls pass between its
 * moves. Level code calls update once per tick. update counts a cooldown down and, when it runs
 * out, lets the type choose a movement. Movement picks random directions and accepts a step only
 * where the level reports no wall.
 */
package com.bradetia.entities;

import com.bradetia.core.Level;

import java.util.Random;

public class Enemy extends GameObject {
    /**
     * Each constant holds the number of update calls between moves and a damage value; PATROL, for
     * example, moves once every 20 updates and carries damage 5.
     */
    public enum Type {
        STATIC(0, 10),
        PATROL(20, 5),
        TRACKER(15, 15);

        private final int movementCooldown;
        private final int damage;

        Type(int movementCooldown, int damage) {
            this.movementCooldown = movementCooldown;
            this.damage = damage;
        }

        public int getMovementCooldown() {
            return movementCooldown;
        }

        public int getDamage() {
            return damage;
        }
    }

    private final Type type;
    private final int damage;
    /**
     * Counts down once per update; it starts at 0, so the very first update already moves the
     * enemy.
     */
    private int movementCooldown;
    private final Random random;

    public Enemy(int x, int y, Type type) {
        super(x, y);
        this.type = type;
        this.damage = type.getDamage();
        this.random = new Random();
        this.movementCooldown = 0;
    }

    /**
     * Decrements first, moves when the count is at or below zero, then reloads the type's
     * cooldown. For PATROL, the reload sets 20, the next 19 calls bring it to 1, and the 20th
     * reaches 0 and moves again. STATIC has cooldown 0, so it enters the branch on every call, but
     * its move does nothing.
     */
    public void update(Level level) {
        movementCooldown--;
        if (movementCooldown <= 0) {
            moveAccordingToType(level);
            movementCooldown = type.getMovementCooldown();
        }
    }

    private void moveAccordingToType(Level level) {
        switch (type) {
            case STATIC:
                // Static enemies don't move
                break;
            case PATROL:
                // Try to move in random directions until one succeeds
                Player.Direction[] directions = Player.Direction.values();
                boolean moved = false;
                // Directions are drawn with replacement, so a blocked direction can be drawn
                // again; after four failed draws the enemy stays in place until its next move.
                for (int i = 0; i < 4 && !moved; i++) {
                    Player.Direction dir = directions[random.nextInt(directions.length)];
                    moved = tryMove(dir, level);
                }
                break;
            case TRACKER:
                // Single attempt in a random direction
                Player.Direction[] dirs = Player.Direction.values();
                tryMove(dirs[random.nextInt(dirs.length)], level);
                break;
        }
    }

    /**
     * Only level.isWall decides whether the target cell is free. On success x and y are changed in
     * place and true is returned, which ends the patrol loop.
     */
    private boolean tryMove(Player.Direction direction, Level level) {
        int newX = x;
        int newY = y;
        switch (direction) {
            case UP: newY--; break;
            case DOWN: newY++; break;
            case LEFT: newX--; break;
            case RIGHT: newX++; break;
        }
        if (!level.isWall(newX, newY)) {
            x = newX;
            y = newY;
            return true;
        }
        return false;
    }

    public int getDamage() {
        return damage;
    }

    public Type getType() {
        return type;
    }
}
