/*
 * Checked exception that carries only a detail message.
 */
package com.quarero.modules.common;

public class NoDataException extends Exception {

    public NoDataException(String detailMessage) {
        super(detailMessage);
    }
}
