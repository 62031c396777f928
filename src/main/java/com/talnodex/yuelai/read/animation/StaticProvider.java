/*
 * Switches pages with no motion. Both draw methods paint one whole bitmap at the origin: the
 * current page while running is set, and the next page otherwise.
 */
package com.talnodex.yuelai.read.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Scroller;

public class StaticProvider extends AnimationProvider {
    public StaticProvider(Bitmap currentPage, Bitmap nextPage, int width, int height) {
        super(currentPage, nextPage, width, height);
    }

    @Override
    public void drawAnimation(Canvas canvas) {
        if (isRunning()) {
            canvas.drawBitmap(currentPage, 0, 0, null);
        } else {
            canvas.drawBitmap(nextPage, 0, 0, null);
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        if (isRunning()) {
            canvas.drawBitmap(currentPage, 0, 0, null);
        } else {
            canvas.drawBitmap(nextPage, 0, 0, null);
        }
    }

    /**
     * Starts no scroll, leaving the Scroller untouched.
     */
    @Override
    public void startAnimation(Scroller scroller) {

    }
}
