// Stand-in for the SwipeMenuListView library's SwipeMenuListView (not served by any registry here).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows open a menu when swiped left. The adapter given to setAdapter is wrapped:
 * every row becomes a horizontal LinearLayout holding the adapter's own row view and one
 * ImageView per SwipeMenuItem. The item views are hidden until the row is swiped left, and then
 * sit beside the (narrowed) row. A swipe right, or a touch anywhere but the open menu, closes it.
 * At most one row is open at a time. A tap on an item calls the OnMenuItemClickListener with the
 * row position, the row's menu and the item index; when the listener returns false the row
 * closes.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    /** Adapter position of the open row, or INVALID_POSITION. */
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Rows built so far have no (or another creator's) menu: build them again.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof MenuAdapter) {
            ((MenuAdapter) adapter).rebuildMenus();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeMenu();
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiping = false;
                downPosition = pointToPosition((int) x, (int) y);
                // A touch that does not land on the open menu closes it.
                if (openPosition != INVALID_POSITION && !isOnOpenMenu(downPosition, x)) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        // The list gives up this gesture: no scroll, press state or item click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // Any leftward swipe past the touch slop opens the menu here. The library
                    // instead lets the row follow the finger and opens or closes the menu
                    // depending on how far the row was dragged or flung.
                    if (x < downX) {
                        openMenu(downPosition);
                    } else if (downPosition == openPosition) {
                        closeMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnOpenMenu(int position, float x) {
        if (position != openPosition) {
            return false;
        }
        MenuRow row = rowAt(position);
        return row != null && x >= row.getLeft() + row.content.getRight();
    }

    private MenuRow rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void openMenu(int position) {
        if (position == openPosition) {
            return;
        }
        closeMenu();
        MenuRow row = rowAt(position);
        if (row != null && row.hasItems()) {
            openPosition = position;
            row.setOpen(true);
        }
    }

    private void closeMenu() {
        if (openPosition != INVALID_POSITION) {
            MenuRow row = rowAt(openPosition);
            openPosition = INVALID_POSITION;
            if (row != null) {
                row.setOpen(false);
            }
        }
    }

    private void onItemViewClick(MenuRow row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen && row.position == openPosition) {
            closeMenu();
        }
    }

    /**
     * One list row: the wrapped adapter's view, then the menu item views.
     */
    private class MenuRow extends LinearLayout {

        View content;
        SwipeMenu menu;
        int menuGeneration = -1;
        int position;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            int height = LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp.height >= 0) {
                height = lp.height;
            }
            addView(view, 0, new LayoutParams(0, height, 1f));
        }

        void setMenu(SwipeMenu newMenu) {
            // Drop the old item views, keep the content.
            while (getChildCount() > 1) {
                removeViewAt(1);
            }
            menu = newMenu;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                // Each item shows only its background and icon. The library's item view also shows
                // the item's title text beneath the icon.
                ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                if (item.getBackground() != null) {
                    itemView.setBackground(item.getBackground());
                }
                if (item.getIcon() != 0) {
                    itemView.setImageResource(item.getIcon());
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemViewClick(MenuRow.this, index);
                    }
                });
                itemView.setVisibility(GONE);
                addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        boolean hasItems() {
            return getChildCount() > 1;
        }

        /**
         * The item views appear and disappear at once. The library slides its menu open and shut
         * with an animation instead.
         */
        void setOpen(boolean open) {
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(open ? VISIBLE : GONE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Items keep their widths, unless together they are wider than the row: then they
            // share the row in proportion to their widths.
            if (menu != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int available = MeasureSpec.getSize(widthMeasureSpec);
                List<SwipeMenuItem> items = menu.getMenuItems();
                int total = 0;
                for (SwipeMenuItem item : items) {
                    total += item.getWidth();
                }
                for (int i = 0; i < items.size() && i + 1 < getChildCount(); i++) {
                    int width = items.get(i).getWidth();
                    if (total > available) {
                        width = width * available / total;
                    }
                    getChildAt(i + 1).getLayoutParams().width = width;
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Passes everything through to the caller's adapter, except that each row view is put in a
     * MenuRow.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;
        private int menuGeneration;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        void rebuildMenus() {
            menuGeneration++;
            closeMenu();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof MenuRow) {
                    bindMenu((MenuRow) child);
                }
            }
        }

        private void bindMenu(MenuRow row) {
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            row.setMenu(menu);
            row.menuGeneration = menuGeneration;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            View oldContent = null;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                oldContent = row.content;
            } else {
                row = new MenuRow(parent.getContext());
            }
            row.setContent(adapter.getView(position, oldContent, parent));
            if (row.menuGeneration != menuGeneration) {
                bindMenu(row);
            }
            row.position = position;
            row.setOpen(position == openPosition);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
