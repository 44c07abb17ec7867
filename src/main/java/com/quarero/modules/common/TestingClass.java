/*
 * Holds a status code and a value as two public strings.
 */
package com.quarero.modules.common;

public class TestingClass {
    public String statuscode;
    public String value;
}
