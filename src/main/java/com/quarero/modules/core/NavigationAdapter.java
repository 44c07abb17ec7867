/*
 * Builds the navigation drawer rows in code and binds them to the caller's list of DrawerItem
 * objects, which the adapter keeps rather than copies. getView picks the row kind from the item,
 * reuses convertView when it is of that kind, and rebinds title, icons and checked styling on
 * every call. The checked state lives on the items themselves: setChecked and resetarCheck change
 * it and call notifyDataSetChanged so the visible rows redraw. getMenuPosition turns an item id
 * into the position that setChecked takes.
 */
package com.quarero.modules.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.supports.utilities.StyleUtil;

import java.util.List;

/**
 * Rows of the navigation drawer: section headers (title only) and menu items (icon, title and an
 * optional flag icon). The checked menu item is highlighted in the app's color. The rows are built
 * in code.
 */
public class NavigationAdapter extends BaseAdapter {

    /**
     * ListView uses these values as indexes of its recycling pools, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MENU = 1;

    private final Context context;
    private final List<DrawerMenu.DrawerItem> items;

    public NavigationAdapter(Context context, List<DrawerMenu.DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows an empty drawer.
        return items == null ? 0 : items.size();
    }

    @Override
    public DrawerMenu.DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each TYPE constant above.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? TYPE_HEADER : TYPE_MENU;
    }

    /** Headers only group the items; they cannot be chosen. */
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    /** Unchecks every item. */
    public void resetarCheck() {
        if (items != null) {
            for (DrawerMenu.DrawerItem item : items) {
                item.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setChecked(int position, boolean checked) {
        // A position outside the list, such as the -1 from getMenuPosition, changes no item but
        // still refreshes the list.
        if (items != null && position >= 0 && position < items.size()) {
            items.get(position).setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /** The position of the item with this id, or -1 when there is none. */
    public int getMenuPosition(String id) {
        if (items != null && id != null) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenu.DrawerItem item = getItem(position);
        if (item.isHeader()) {
            // Menu rows are LinearLayouts, so only a recycled header passes this check.
            TextView header = (convertView instanceof TextView) ? (TextView) convertView : createHeaderView();
            header.setText(item.getTitle());
            return header;
        }

        // Menu rows carry their MenuRow as a tag, set in createMenuRow, so the child views come
        // back without a lookup; a header TextView has no such tag, so a new row is built for it.
        MenuRow row = (convertView != null && convertView.getTag() instanceof MenuRow)
                ? (MenuRow) convertView.getTag() : createMenuRow();
        row.title.setText(item.getTitle());
        row.icon.setImageDrawable(item.getIconDrawer());
        // GONE rather than INVISIBLE, so without an icon the title moves left into the icon's 24dp
        // plus its 16dp margin.
        row.icon.setVisibility(item.getIconDrawer() == null ? View.GONE : View.VISIBLE);
        row.flag.setImageDrawable(item.getFlag_iconDrawer());
        row.flag.setVisibility(item.getFlag_iconDrawer() == null ? View.GONE : View.VISIBLE);
        // Both branches set the background and the typeface, because a recycled row still shows
        // the styling of the item it last displayed.
        if (item.isChecked()) {
            int color = context.getResources().getColor(StyleUtil.getGeneralColor());
            // Alpha 0x40 is 64/255, a tint of about 25%: a general color of 0xFF2196F3 becomes
            // 0x402196F3.
            row.layout.setBackgroundColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)));
            row.title.setTypeface(null, Typeface.BOLD);
        } else {
            row.layout.setBackgroundColor(Color.TRANSPARENT);
            row.title.setTypeface(null, Typeface.NORMAL);
        }
        return row.layout;
    }

    private int dp(int value) {
        // Converts dp to px for the current screen density, for example dp(16) on a density of 2.0
        // gives 32 px. The cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private TextView createHeaderView() {
        TextView header = new TextView(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32)));
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(16), 0, dp(16), 0);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setTypeface(null, Typeface.BOLD);
        header.setAllCaps(true);
        header.setTextColor(Color.DKGRAY);
        header.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        return header;
    }

    private MenuRow createMenuRow() {
        MenuRow row = new MenuRow();
        row.layout = new LinearLayout(context);
        row.layout.setOrientation(LinearLayout.HORIZONTAL);
        row.layout.setGravity(Gravity.CENTER_VERTICAL);
        row.layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        row.layout.setPadding(dp(16), 0, dp(16), 0);

        row.icon = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(16);
        row.layout.addView(row.icon, iconParams);

        row.title = new TextView(context);
        row.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.title.setTextColor(Color.BLACK);
        row.title.setSingleLine(true);
        // A width of 0 with weight 1 gives the title all the space left between the icon and the
        // flag.
        row.layout.addView(row.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        row.flag = new ImageView(context);
        row.layout.addView(row.flag, new LinearLayout.LayoutParams(dp(24), dp(24)));

        // getView reads this tag to tell a reusable menu row from a header.
        row.layout.setTag(row);
        return row;
    }

    private static class MenuRow {
        LinearLayout layout;
        ImageView icon;
        TextView title;
        ImageView flag;
    }
}
