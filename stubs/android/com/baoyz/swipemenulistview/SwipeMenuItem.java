// Stand-in for the SwipeMenuListView library's SwipeMenuItem (not served by any registry here).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a background, a width in pixels and an icon resource.
 */
public class SwipeMenuItem {

    private Drawable background;
    private int width;
    private int icon;

    /**
     * The context is not kept: SwipeMenuListView builds the item's view with its own context.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /** Drawable resource id shown centred in the item; 0 for none. */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
