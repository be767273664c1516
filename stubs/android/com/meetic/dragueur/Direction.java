/*
 * Stand-in for meetic's dragueur library, which no reachable registry serves: where a card left.
 */
package com.meetic.dragueur;

public enum Direction {
    LEFT, RIGHT, TOP, BOTTOM
}
