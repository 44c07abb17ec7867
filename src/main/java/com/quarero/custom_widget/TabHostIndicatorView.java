/*
 * Tab indicator layout that holds two text views showing one title: a plain one for the unselected
 * state and a bold one for the selected state. initView must be called after the children exist
 * and before setTitle, select or unselect, because those methods use the fields it fills.
 */
package com.quarero.custom_widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.R;

public class TabHostIndicatorView extends LinearLayout{
	private TextView title;
	private TextView titleSelected;

	public TabHostIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		titleSelected = (TextView) findViewById(R.id.titleSelected);
	}

	public void setTitle(String titleText) {
		setTitle(titleText, null);
	}

	/**
	 * A null titleText leaves both texts unchanged, and a null titleSelected makes the selected
	 * view show titleText.
	 */
	public void setTitle(String titleText, String titleSelected) {
		if (titleText != null) {
			if (titleSelected == null) {
				titleSelected = titleText;
			}
			title.setText(titleText);
			this.titleSelected.setText(titleSelected);
			
		}
	}
	
	public void select() {
		title.setVisibility(View.GONE);
		titleSelected.setVisibility(View.VISIBLE);
		titleSelected.setTypeface(null, Typeface.BOLD);
		title.setTypeface(null, Typeface.NORMAL);
		titleSelected.setBackgroundResource(R.drawable.tab_selected);
		title.setBackgroundResource(R.drawable.tab_unselected);
	}
	
	/**
	 * Typefaces and backgrounds are set the same way as in select, so only the visibility of the
	 * two views differs.
	 */
	public void unselect() {
		title.setVisibility(View.VISIBLE);
		titleSelected.setVisibility(View.GONE);
		titleSelected.setTypeface(null, Typeface.BOLD);
		title.setTypeface(null, Typeface.NORMAL);
		titleSelected.setBackgroundResource(R.drawable.tab_selected);
		title.setBackgroundResource(R.drawable.tab_unselected);
	}
}
