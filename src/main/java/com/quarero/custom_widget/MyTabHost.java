package com.quarero.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.quarero.R;

import java.util.ArrayList;

/**
 * Tab host that keeps one indicator view per tab, in the order tabs are added, so list index i
 * always matches tab index i.
 */
public class MyTabHost extends TabHost implements TabHost.OnTabChangeListener
{
	private ArrayList<TabHostIndicatorView> listIndicator = new ArrayList<>();
    private MyOnTabChangeListener myOnTabChangeListener;

	/**
	 * Constructor.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public MyTabHost(Context context)
	{
		super(context);

		// Registers itself so every tab switch restyles the indicators. Callers should use
		// setMyOnTabChangedListener; replacing this listener stops the restyling.
		setOnTabChangedListener(this);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * <p>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public MyTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnTabChangedListener(this);
	}

	/**
	 * Create a new tab in this tab host.
	 * 
	 * @param tabName title and tag of the new tab
	 */
	public void newTab(String tabName)
	{
		// The indicator is inflated without a parent. initView must run before setTitle, because
		// it looks up the text views that setTitle writes to.
		TabHostIndicatorView indicator = (TabHostIndicatorView) LayoutInflater.from(getContext()).inflate(R.layout.tabhost_indicator, null, false);
		indicator.initView();
		indicator.setTitle(tabName);

		TabSpec tabSpec = this.newTabSpec(tabName);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(new EmptyTabFactory());
		// The indicator is stored before addTab, because adding the first tab selects it and fires
		// onTabChanged. That handler must already find the indicator to style it.
		listIndicator.add(indicator);
		this.addTab(tabSpec);
	}

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
    }

    public void onTabChanged(String tabName)
	{
		tabChanged();
	}

    public void setMyOnTabChangedListener(MyOnTabChangeListener listener) {
        this.myOnTabChangeListener = listener;
    }

    /**
     * Marks only the indicator at the current index as selected and every other one as unselected.
     * The outer listener, if set, is told afterwards.
     */
    private void tabChanged() {
		int selectedIndex = getCurrentTab();
		for(int i =0; i < listIndicator.size(); i++) {
            TabHostIndicatorView indicator = listIndicator.get(i);
            if (selectedIndex == i) {
                indicator.select();
            } else{
				indicator.unselect();
			}
		}

        if (myOnTabChangeListener != null) {
            myOnTabChangeListener.onTabChanged(selectedIndex);
        }
	}


	private class EmptyTabFactory implements TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			return new View(getContext());
		}

	}

    public interface MyOnTabChangeListener {
        public void onTabChanged(int position);
    }
}
