/*
 * Stand-in for q.rorbin's badgeview library, which no reachable registry serves: the Badge calls
 * MainActivity makes.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    /** null or "0" hides the badge, "" shows a dot, any other text is drawn in it. */
    Badge setBadgeText(String text);

    Badge bindTarget(View targetView);
}
