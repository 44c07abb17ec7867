/*
 * Declares left- and right-swipe hooks whose bodies do nothing.
 */
package com.quarero.modules.common;

public class SwipeHandler {
    public void swipeLeft() {
    }

    public void swipeRight() {
    }
}
