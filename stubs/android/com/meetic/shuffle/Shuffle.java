/*
 * Stand-in for meetic's Shuffle, which no reachable registry serves: a stack of cards made by an
 * adapter, the top one swiped left or right by the finger or by swipeLeft/swipeRight, each exit
 * reported to the listeners with the adapter position already moved past the card that left.
 */
package com.meetic.shuffle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meetic.dragueur.Direction;
import com.meetic.dragueur.DraggableView;

import java.util.ArrayList;
import java.util.List;

public class Shuffle extends FrameLayout {

    public interface Listener {
        void onViewScrolled(DraggableView draggableView, float percentX, float percentY);

        void onViewChanged(int position);

        void onViewExited(DraggableView draggableView, Direction direction);

        void onScrollStarted();

        void onScrollFinished();
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private Shuffle shuffle;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH viewHolder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            if (shuffle != null) shuffle.showStack();
        }
    }

    public static class ShuffleSettings {
        private final float differenceTranslationY;

        ShuffleSettings(float differenceTranslationY) {
            this.differenceTranslationY = differenceTranslationY;
        }

        public float getDifferenceTranslationY() {
            return differenceTranslationY;
        }
    }

    private static final int STACK_SIZE = 3;
    private static final float STACK_SCALE = 0.05f;

    private final List<Listener> listeners = new ArrayList<>();
    private final ShuffleSettings settings;
    private Adapter adapter;
    private ShuffleViewAnimator viewAnimator = new ShuffleViewAnimator();
    private CardDraggableView firstDraggableView;
    private int position;
    private boolean exiting;

    public Shuffle(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new ShuffleSettings(8 * getResources().getDisplayMetrics().density);
    }

    public void setShuffleAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.shuffle = this;
        position = 0;
        showStack();
    }

    public void setViewAnimator(ShuffleViewAnimator viewAnimator) {
        this.viewAnimator = viewAnimator;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public ShuffleSettings getShuffleSettings() {
        return settings;
    }

    public CardDraggableView getFirstDraggableView() {
        return firstDraggableView;
    }

    public int getCurrentAdapterPosition() {
        return position;
    }

    public void swipeLeft(int duration) {
        exit(Direction.LEFT, duration);
    }

    public void swipeRight(int duration) {
        exit(Direction.RIGHT, duration);
    }

    /** Lays out the cards from the current position, the top one last so it is drawn in front. */
    @SuppressWarnings("unchecked")
    private void showStack() {
        removeAllViews();
        firstDraggableView = null;
        int end = Math.min(position + STACK_SIZE, adapter.getItemCount());
        for (int i = end - 1; i >= position; i--) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            final CardDraggableView card = new CardDraggableView(getContext(), holder.itemView);
            int depth = i - position;
            card.setScaleX(1 - depth * STACK_SCALE);
            card.setScaleY(1 - depth * STACK_SCALE);
            card.setTranslationY(depth * settings.getDifferenceTranslationY());
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            firstDraggableView = card;
        }
        if (firstDraggableView != null) {
            firstDraggableView.setDragListener(new DraggableView.DragListener() {
                @Override
                public void onDrag(DraggableView view, float percentX, float percentY) {
                    firstDraggableView.showOverlay(percentX);
                    for (Listener listener : listeners) listener.onViewScrolled(view, percentX, percentY);
                }

                @Override
                public void onDragStarted(DraggableView view) {
                    for (Listener listener : listeners) listener.onScrollStarted();
                }

                @Override
                public void onReleased(DraggableView view, Direction exit) {
                    for (Listener listener : listeners) listener.onScrollFinished();
                    if (exit != null) exit(exit, 200);
                }
            });
        }
    }

    private void exit(final Direction direction, int duration) {
        if (adapter == null || position >= adapter.getItemCount() || exiting) return;
        exiting = true;
        final CardDraggableView card = firstDraggableView;
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        card.animate().translationX(direction == Direction.LEFT ? -width * 1.5f : width * 1.5f).setDuration(duration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        exiting = false;
                        position++;
                        showStack();
                        if (viewAnimator.scaleUp(direction)) {
                            for (int i = 0; i < getChildCount(); i++) {
                                View child = getChildAt(i);
                                float scale = child.getScaleX();
                                child.setScaleX(scale - STACK_SCALE);
                                child.setScaleY(scale - STACK_SCALE);
                                child.animate().scaleX(scale).scaleY(scale).setDuration(150);
                            }
                        }
                        for (Listener listener : listeners) listener.onViewExited(card, direction);
                        if (position < adapter.getItemCount()) {
                            for (Listener listener : listeners) listener.onViewChanged(position);
                        }
                    }
                });
    }
}
