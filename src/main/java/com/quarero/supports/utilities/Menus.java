/*
 * Exposes the platform's home button id as a menu item id.
 */
package com.quarero.supports.utilities;

import android.annotation.SuppressLint;

/**
 * Menu item ids.
 *
 */
public class Menus {

    @SuppressLint("InlinedApi")
    public static final int HOME = android.R.id.home;

}
