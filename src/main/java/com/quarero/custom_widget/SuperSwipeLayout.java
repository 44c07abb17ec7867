package com.quarero.custom_widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.View;

import com.quarero.R;

import java.util.ArrayList;

/**
 * A ConstraintLayout whose children are placed by its listener: on the first layout, on each
 * orientation change and on reConstraintViews() it asks the listener for constraint groups for the
 * current DeviceDef and applies them through a ConstraintSet, calling preReConstraint before and
 * afterReConstraint after.
 *
 * It also holds a collapsible drag view, the direct child with id video_frame. While closed the
 * drag view is gone (zero height). Opened, it shows at its layout height, or at 16:9 of its width
 * when the layout gives it none, and the listener gets its id to fill it. A layout without a drag
 * view reports -1.
 */
public class SuperSwipeLayout extends ConstraintLayout {

    public interface SwipeLayoutListener {
        /**
         * The drag view was opened; viewId is its id, or -1 when the layout has none.
         */
        void onDragViewOpen(int viewId);

        void onDragViewClose();

        void preReConstraint();

        void afterReConstraint();

        /**
         * The groups to apply for this device state; null applies nothing.
         */
        ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceDef);
    }

    private static final String DRAG_VIEW_RATIO = "H,16:9";

    private SwipeLayoutListener dragViewSwipeListener;
    private boolean dragViewOpen = false;
    /** Set by setDragViewHeihgtToZero: the drag view stays gone even while open. */
    private boolean dragViewCollapsed = false;
    /** The drag view's fixed height from the layout, or 0 when it has none. */
    private int dragViewNormalHeight = 0;
    /** The orientation the groups were last applied for. */
    private int appliedOrientation = Configuration.ORIENTATION_UNDEFINED;

    public SuperSwipeLayout(Context context) {
        super(context);
    }

    public SuperSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View dragView = getDragView();
        if (dragView != null) {
            if (dragView.getLayoutParams() != null && dragView.getLayoutParams().height > 0) {
                dragViewNormalHeight = dragView.getLayoutParams().height;
            }
            // Closed until toggled open.
            dragView.setVisibility(View.GONE);
        }
    }

    public void setDragViewSwipeListener(SwipeLayoutListener listener) {
        this.dragViewSwipeListener = listener;
        // The groups are applied on the next layout.
        appliedOrientation = Configuration.ORIENTATION_UNDEFINED;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applying before measuring lets this pass already use the new constraints.
        if (dragViewSwipeListener != null && appliedOrientation != getResources().getConfiguration().orientation) {
            reConstraintViews();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != appliedOrientation) {
            requestLayout();
        }
    }

    /**
     * Asks the listener for its groups now and applies them. Without a listener nothing happens.
     */
    public void reConstraintViews() {
        SwipeLayoutListener listener = dragViewSwipeListener;
        if (listener == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        appliedOrientation = configuration.orientation;

        listener.preReConstraint();
        ArrayList<ConstraintDefGroup> groups = listener.getConstraintViews(new DeviceDef(configuration));

        giveChildrenIds();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        float density = getResources().getDisplayMetrics().density;
        if (groups != null) {
            for (ConstraintDefGroup group : groups) {
                if (group != null) {
                    group.applyTo(constraintSet, density);
                }
            }
        }
        applyDragViewState(constraintSet);
        constraintSet.applyTo(this);

        listener.afterReConstraint();
    }

    public boolean isDragViewOpen() {
        return dragViewOpen;
    }

    /**
     * Opens a closed drag view and closes an open one.
     */
    public void toggle() {
        if (dragViewOpen) {
            closeDragView();
        } else {
            openDragView();
        }
    }

    private void openDragView() {
        dragViewOpen = true;
        dragViewCollapsed = false;
        // The groups depend on the open state, and the container must be shown before the
        // listener fills it.
        reConstraintViews();
        if (dragViewSwipeListener == null) {
            applyDragViewVisibility();
        }
        View dragView = getDragView();
        if (dragViewSwipeListener != null) {
            dragViewSwipeListener.onDragViewOpen(dragView == null ? View.NO_ID : dragView.getId());
        }
    }

    /**
     * Closes an open drag view; a closed one is left alone.
     */
    public void closeDragView() {
        if (!dragViewOpen) {
            return;
        }
        dragViewOpen = false;
        if (dragViewSwipeListener != null) {
            dragViewSwipeListener.onDragViewClose();
        }
        reConstraintViews();
        if (dragViewSwipeListener == null) {
            applyDragViewVisibility();
        }
    }

    /**
     * Collapses the drag view at once, whether open or not, until it is set back to normal or
     * opened again.
     */
    public void setDragViewHeihgtToZero() {
        dragViewCollapsed = true;
        applyDragViewVisibility();
    }

    /**
     * Undoes setDragViewHeihgtToZero: an open drag view shows again at its normal height.
     */
    public void setDragViewHeightToNornal() {
        dragViewCollapsed = false;
        applyDragViewVisibility();
    }

    private boolean isDragViewShown() {
        return dragViewOpen && !dragViewCollapsed;
    }

    private void applyDragViewVisibility() {
        View dragView = getDragView();
        if (dragView != null) {
            dragView.setVisibility(isDragViewShown() ? View.VISIBLE : View.GONE);
        }
    }

    private void applyDragViewState(ConstraintSet constraintSet) {
        View dragView = getDragView();
        if (dragView == null) {
            return;
        }
        int id = dragView.getId();
        if (isDragViewShown()) {
            constraintSet.setVisibility(id, ConstraintSet.VISIBLE);
            if (dragViewNormalHeight > 0) {
                constraintSet.constrainHeight(id, dragViewNormalHeight);
            } else {
                constraintSet.constrainHeight(id, ConstraintSet.MATCH_CONSTRAINT);
                constraintSet.setDimensionRatio(id, DRAG_VIEW_RATIO);
            }
        } else {
            constraintSet.setVisibility(id, ConstraintSet.GONE);
        }
    }

    /**
     * The drag view must be a direct child, since only those take part in the constraint set.
     */
    private View getDragView() {
        View dragView = findViewById(R.id.video_frame);
        return dragView != null && dragView.getParent() == this ? dragView : null;
    }

    /**
     * ConstraintSet refuses children without an id.
     */
    private void giveChildrenIds() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
        }
    }
}
