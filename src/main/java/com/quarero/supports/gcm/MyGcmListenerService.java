/*
 * Declares an empty class with no fields or methods.
 */
package com.quarero.supports.gcm;

public class MyGcmListenerService {
}
