/*
 * Stand-in for ittianyu's BottomNavigationViewEx, which no reachable registry serves: a design
 * BottomNavigationView with the calls MainActivity makes, done through the design library's own API.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Item animations are those of BottomNavigationView; with false, they stay as they are. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        return this;
    }

    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    public BottomNavigationViewEx setTextVisibility(boolean visibility) {
        setLabelVisibilityMode(visibility ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        return this;
    }

    /** Sizes in dp. */
    public BottomNavigationViewEx setIconSize(float width, float height) {
        // Width and height become one square size, the larger of the two (24 by 20 dp gives 24 dp
        // square), whereas the library sizes each icon's width and height separately.
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(width, height), getResources().getDisplayMetrics()));
        return this;
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) ((BottomNavigationMenuView) getChildAt(0)).getChildAt(position);
    }

    public ImageView getIconAt(int position) {
        return (ImageView) getBottomNavigationItemView(position).findViewById(android.support.design.R.id.icon);
    }

    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
