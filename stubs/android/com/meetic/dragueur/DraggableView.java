/*
 * Stand-in for meetic's dragueur DraggableView, which no reachable registry serves: a card that the
 * finger drags sideways, at most maxDragPercentageX of its width, and that leaves left or right
 * when it is let go past half of that.
 */
package com.meetic.dragueur;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DraggableView extends FrameLayout {

    public interface DragListener {
        void onDrag(DraggableView view, float percentX, float percentY);

        void onDragStarted(DraggableView view);

        void onReleased(DraggableView view, Direction exit);
    }

    private float maxDragPercentageX = 1f;
    private float downX, downY;
    private DragListener dragListener;

    public DraggableView(Context context) {
        super(context);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setMaxDragPercentageX(float maxDragPercentageX) {
        this.maxDragPercentageX = maxDragPercentageX;
    }

    /** How far the card is dragged, from -1 (fully left) to 1 (fully right). */
    public float getPercentX() {
        float max = getWidth() * maxDragPercentageX;
        return max == 0 ? 0 : Math.max(-1f, Math.min(1f, getTranslationX() / max));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawX() - downX) > Math.abs(event.getRawY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                if (dragListener != null) dragListener.onDragStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                float max = getWidth() * maxDragPercentageX;
                setTranslationX(Math.max(-max, Math.min(max, event.getRawX() - downX)));
                if (dragListener != null) dragListener.onDrag(this, getPercentX(), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float percent = getPercentX();
                Direction exit = percent <= -0.5f ? Direction.LEFT : percent >= 0.5f ? Direction.RIGHT : null;
                if (exit == null) {
                    setTranslationX(0);
                    if (dragListener != null) dragListener.onDrag(this, 0, 0);
                }
                if (dragListener != null) dragListener.onReleased(this, exit);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
