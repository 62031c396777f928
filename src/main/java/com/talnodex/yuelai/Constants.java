/*
 * Holds one shared constant, DEFAULT_ID, whose value is zero.
 */
package com.talnodex.yuelai;

public class Constants {
    public static final int DEFAULT_ID = 0;
}
