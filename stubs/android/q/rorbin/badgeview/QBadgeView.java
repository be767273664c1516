/*
 * Stand-in for q.rorbin's QBadgeView, which no reachable registry serves: a circle with a text drawn
 * over the view it is bound to, at the given gravity and offset, hidden when there is no text.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {

    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX, offsetY;
    private String text;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        background.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        setVisibility(text == null || text.equals("0") ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A ViewGroup target gets the badge as its own child here, whereas the library's
        // QBadgeView wraps every target in a container within its parent.
        if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).addView(this, params);
        } else {
            ViewGroup parent = (ViewGroup) targetView.getParent();
            int index = parent.indexOfChild(targetView);
            parent.removeView(targetView);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(targetView);
            container.addView(this, params);
            parent.addView(container, index, targetView.getLayoutParams());
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = text == null || text.isEmpty() ? dp(4) : dp(8);
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x = horizontal == Gravity.LEFT ? offsetX + radius : horizontal == Gravity.RIGHT ? getWidth() - offsetX - radius : getWidth() / 2f;
        float y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() - offsetY - radius : offsetY + radius;
        canvas.drawCircle(x, y, radius, background);
        if (text != null && !text.isEmpty()) {
            canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
