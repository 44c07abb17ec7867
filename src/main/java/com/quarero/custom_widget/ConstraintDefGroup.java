package com.quarero.custom_widget;

import android.support.constraint.ConstraintSet;

import java.util.ArrayList;

/**
 * An ordered column of ConstraintDef rows, top to bottom, between a left and a right id (usually
 * guidelines). The order gives each row its neighbours: a stacked row goes under the row before
 * it. A group may be empty, and its ids then stay unset.
 */
public class ConstraintDefGroup extends ArrayList<ConstraintDef> {

    private int leftViewId = ConstraintSet.UNSET;
    private int rightViewId = ConstraintSet.UNSET;

    public void setLeftViewId(int leftViewId) {
        this.leftViewId = leftViewId;
    }

    public void setRightViewId(int rightViewId) {
        this.rightViewId = rightViewId;
    }

    /**
     * Writes every row into the set, first to last.
     */
    void applyTo(ConstraintSet set, float density) {
        for (int i = 0; i < size(); i++) {
            int previousViewId = i > 0 ? get(i - 1).getViewId() : ConstraintSet.PARENT_ID;
            int nextViewId = i < size() - 1 ? get(i + 1).getViewId() : ConstraintSet.PARENT_ID;
            get(i).applyTo(set, previousViewId, nextViewId, leftViewId, rightViewId, density);
        }
    }
}
