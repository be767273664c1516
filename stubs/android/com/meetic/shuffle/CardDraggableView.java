/*
 * Stand-in for meetic's shuffle CardDraggableView, which no reachable registry serves: a card of the
 * stack, covered by the left or right overlay colour as it is dragged that way.
 */
package com.meetic.shuffle;

import android.content.Context;
import android.view.View;

import com.meetic.dragueur.DraggableView;

public class CardDraggableView extends DraggableView {

    private final View overlay;
    private int overlayLeft, overlayRight;

    public CardDraggableView(Context context, View content) {
        super(context);
        addView(content);
        overlay = new View(context);
        overlay.setAlpha(0);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOverlayColors(int left, int right) {
        overlayLeft = left;
        overlayRight = right;
    }

    void showOverlay(float percentX) {
        overlay.setBackgroundColor(percentX < 0 ? overlayLeft : overlayRight);
        overlay.setAlpha(Math.abs(percentX));
    }
}
