package com.quarero.modules.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height, in px, from a start value to an end value.
 */
public class SizeChangeAnimation extends Animation {

    private final View view;
    private int startHeight;
    private int endHeight;

    public SizeChangeAnimation(View view) {
        this.view = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Until setHeights is called the height stays where it is.
        this.startHeight = params == null ? view.getHeight() : params.height;
        this.endHeight = this.startHeight;
    }

    public void setHeights(int startHeight, int endHeight) {
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = startHeight + Math.round((endHeight - startHeight) * interpolatedTime);
            view.setLayoutParams(params);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
