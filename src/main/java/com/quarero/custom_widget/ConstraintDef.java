package com.quarero.custom_widget;

import android.support.constraint.ConstraintSet;

/**
 * One row of a ConstraintDefGroup: where a direct child of a SuperSwipeLayout goes and how big it
 * is. It is not a view; SuperSwipeLayout turns the rows into a ConstraintSet.
 *
 * Values: -1 (ConstraintSet.UNSET) leaves a slot unset, and in a size slot keeps the view's
 * current size. 0 is the parent in an anchor slot and MATCH_CONSTRAINT in a size slot. -2 is the
 * neighbour in the group: in topToBottom the bottom of the previous view (the parent top for the
 * first view), in bottomToTop the top of the next view (the parent bottom for the last view).
 * Sizes above 0 are in dp; margins are in px, as given by getDimension. A margin of -1 is 0.
 *
 * The 1- and 3-int forms stack the view under the previous view of its group (the parent top for
 * the first view) between the group's left and right ids. Their height has no bottom anchor, so a
 * MATCH_CONSTRAINT height is closed onto the top anchor, which collapses the view to zero height:
 * (id, 0, 0) hides a view that a mode does not use.
 */
public class ConstraintDef {

    /** The neighbour in the group; equals WRAP_CONTENT, so it is only read in anchor slots. */
    static final int NEIGHBOUR = -2;

    private final int viewId;
    private final int width;
    private final int height;
    private final boolean stacked;

    private int leftAnchor = ConstraintSet.UNSET;
    private int leftMargin = ConstraintSet.UNSET;
    private int topToTop = ConstraintSet.UNSET;
    private int topToBottom = ConstraintSet.UNSET;
    private int topMargin = ConstraintSet.UNSET;
    private int rightAnchor = ConstraintSet.UNSET;
    private int rightMargin = ConstraintSet.UNSET;
    private int bottomToTop = ConstraintSet.UNSET;
    private int bottomToBottom = ConstraintSet.UNSET;
    private int bottomMargin = ConstraintSet.UNSET;

    /**
     * Stacks the view in its group and keeps its size.
     */
    public ConstraintDef(int viewId) {
        this(viewId, ConstraintSet.UNSET, ConstraintSet.UNSET);
    }

    /**
     * Stacks the view in its group with the given size.
     */
    public ConstraintDef(int viewId, int width, int height) {
        this.viewId = viewId;
        this.width = width;
        this.height = height;
        this.stacked = true;
    }

    /**
     * Places the view by explicit anchors only; unset anchors stay unconnected.
     */
    public ConstraintDef(int viewId, int width, int height,
                         int leftAnchor, int leftMargin,
                         int topToTop, int topToBottom, int topMargin,
                         int rightAnchor, int rightMargin,
                         int bottomToTop, int bottomToBottom, int bottomMargin) {
        this.viewId = viewId;
        this.width = width;
        this.height = height;
        this.stacked = false;
        this.leftAnchor = leftAnchor;
        this.leftMargin = leftMargin;
        this.topToTop = topToTop;
        this.topToBottom = topToBottom;
        this.topMargin = topMargin;
        this.rightAnchor = rightAnchor;
        this.rightMargin = rightMargin;
        this.bottomToTop = bottomToTop;
        this.bottomToBottom = bottomToBottom;
        this.bottomMargin = bottomMargin;
    }

    int getViewId() {
        return viewId;
    }

    /**
     * Replaces the view's anchors in the set with this row's.
     *
     * @param previousViewId the previous view of the group, or PARENT_ID for the first
     * @param nextViewId     the next view of the group, or PARENT_ID for the last
     * @param groupLeftId    the group's left id, UNSET meaning the parent
     * @param groupRightId   the group's right id, UNSET meaning the parent
     * @param density        display density, for sizes in dp
     */
    void applyTo(ConstraintSet set, int previousViewId, int nextViewId, int groupLeftId, int groupRightId, float density) {
        set.clear(viewId, ConstraintSet.LEFT);
        set.clear(viewId, ConstraintSet.RIGHT);
        set.clear(viewId, ConstraintSet.TOP);
        set.clear(viewId, ConstraintSet.BOTTOM);
        set.clear(viewId, ConstraintSet.START);
        set.clear(viewId, ConstraintSet.END);
        set.clear(viewId, ConstraintSet.BASELINE);

        int left = margin(leftMargin);
        int right = margin(rightMargin);

        if (stacked) {
            connectLeft(set, groupLeftId == ConstraintSet.UNSET ? ConstraintSet.PARENT_ID : groupLeftId, 0);
            connectRight(set, groupRightId == ConstraintSet.UNSET ? ConstraintSet.PARENT_ID : groupRightId, 0);
            connectTopToBottomOf(set, previousViewId, 0);
            if (height == ConstraintSet.MATCH_CONSTRAINT) {
                // Nothing below to stretch to: the bottom goes where the top is.
                if (previousViewId == ConstraintSet.PARENT_ID) {
                    set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                } else {
                    set.connect(viewId, ConstraintSet.BOTTOM, previousViewId, ConstraintSet.BOTTOM, 0);
                }
            }
        } else {
            if (leftAnchor != ConstraintSet.UNSET) {
                connectLeft(set, leftAnchor, left);
            }
            if (rightAnchor != ConstraintSet.UNSET) {
                connectRight(set, rightAnchor, right);
            }
            int top = margin(topMargin);
            if (topToTop != ConstraintSet.UNSET) {
                set.connect(viewId, ConstraintSet.TOP, topToTop, ConstraintSet.TOP, top);
            } else if (topToBottom == NEIGHBOUR) {
                connectTopToBottomOf(set, previousViewId, top);
            } else if (topToBottom != ConstraintSet.UNSET) {
                set.connect(viewId, ConstraintSet.TOP, topToBottom, ConstraintSet.BOTTOM, top);
            }
            int bottom = margin(bottomMargin);
            if (bottomToBottom != ConstraintSet.UNSET) {
                set.connect(viewId, ConstraintSet.BOTTOM, bottomToBottom, ConstraintSet.BOTTOM, bottom);
            } else if (bottomToTop == NEIGHBOUR) {
                if (nextViewId == ConstraintSet.PARENT_ID) {
                    set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottom);
                } else {
                    set.connect(viewId, ConstraintSet.BOTTOM, nextViewId, ConstraintSet.TOP, bottom);
                }
            } else if (bottomToTop != ConstraintSet.UNSET) {
                set.connect(viewId, ConstraintSet.BOTTOM, bottomToTop, ConstraintSet.TOP, bottom);
            }
        }
        // Relative margins win over left/right ones when the layout params resolve, so they get
        // the same values.
        set.setMargin(viewId, ConstraintSet.START, stacked ? 0 : left);
        set.setMargin(viewId, ConstraintSet.END, stacked ? 0 : right);

        if (width != ConstraintSet.UNSET) {
            set.constrainWidth(viewId, size(width, density));
        }
        if (height != ConstraintSet.UNSET) {
            set.constrainHeight(viewId, size(height, density));
        }
    }

    private void connectLeft(ConstraintSet set, int anchor, int margin) {
        set.connect(viewId, ConstraintSet.LEFT, anchor,
                anchor == ConstraintSet.PARENT_ID ? ConstraintSet.LEFT : ConstraintSet.RIGHT, margin);
    }

    private void connectRight(ConstraintSet set, int anchor, int margin) {
        set.connect(viewId, ConstraintSet.RIGHT, anchor,
                anchor == ConstraintSet.PARENT_ID ? ConstraintSet.RIGHT : ConstraintSet.LEFT, margin);
    }

    private void connectTopToBottomOf(ConstraintSet set, int previousViewId, int margin) {
        if (previousViewId == ConstraintSet.PARENT_ID) {
            set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin);
        } else {
            set.connect(viewId, ConstraintSet.TOP, previousViewId, ConstraintSet.BOTTOM, margin);
        }
    }

    private static int margin(int value) {
        return value < 0 ? 0 : value;
    }

    private static int size(int value, float density) {
        return value > 0 ? Math.round(value * density) : value;
    }
}
