/*
 * Stand-in for meetic's shuffle ShuffleViewAnimator, which no reachable registry serves: whether the
 * cards left in the stack grow to their new place when a card is pushed each way.
 */
package com.meetic.shuffle;

import com.meetic.dragueur.Direction;

public class ShuffleViewAnimator {

    private boolean left, right, top, bottom;

    public ShuffleViewAnimator setPushLeftAnimateViewStackScaleUp(boolean animate) {
        left = animate;
        return this;
    }

    public ShuffleViewAnimator setPushRightAnimateViewStackScaleUp(boolean animate) {
        right = animate;
        return this;
    }

    public ShuffleViewAnimator setPushTopAnimateViewStackScaleUp(boolean animate) {
        top = animate;
        return this;
    }

    public ShuffleViewAnimator setPushBottomAnimateViewStackScaleUp(boolean animate) {
        bottom = animate;
        return this;
    }

    boolean scaleUp(Direction direction) {
        switch (direction) {
            case LEFT: return left;
            case RIGHT: return right;
            case TOP: return top;
            default: return bottom;
        }
    }
}
