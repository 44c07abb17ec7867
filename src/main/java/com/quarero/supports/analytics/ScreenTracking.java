/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarero.supports.analytics;

public class ScreenTracking {
}
