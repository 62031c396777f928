/*
 * Singleton Runnable whose run body is empty, so running it changes nothing.
 */
package com.talnodex.yuelai.comic.ui

object InitSetAdRunnable : Runnable {
    override fun run() {
    }
}
