/*
 * Shared integer codes for a mode setting, from none (0) up to third (3).
 */
package com.talnodex.yuelai.read.utils;

public interface ReadConstants {
    int MODE_NONE = 0;
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD = 3;
}
