package com.quarero.custom_widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Image getter for Html.fromHtml on row titles. Titles carry no pictures, so an img tag is
 * replaced by an empty drawable of zero size instead of the placeholder box Html draws for a
 * null drawable.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        Drawable empty = new ColorDrawable(Color.TRANSPARENT);
        empty.setBounds(0, 0, 0, 0);
        return empty;
    }
}
