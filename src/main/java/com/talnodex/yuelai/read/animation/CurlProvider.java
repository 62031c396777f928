/*
 * Draws a horizontal page turn where one page slides over the other and follows the finger. A
 * narrow shadow runs along the moving edge. startAnimation scrolls the touch x to one end of the
 * turn, choosing the end from the direction and the running flag.
 */
package com.talnodex.yuelai.read.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

public class CurlProvider extends AnimationProvider {

    /**
     * Field initializers run after the superclass constructor, so width and height are already set
     * here. The rects start as the full page, and only srcRect.left and dstRect.right change
     * afterward.
     */
    private Rect srcRect = new Rect(0, 0, width, height);
    private Rect dstRect = new Rect(0, 0, width, height);
    /**
     * Linear gradient from left to right, ending fully transparent.
     */
    private GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x0});

    public CurlProvider(Bitmap currentPage, Bitmap nextPage, int width, int height) {
        super(currentPage, nextPage, width, height);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void drawAnimation(Canvas canvas) {
        if (getDirection().equals(Direction.next)) {
            // Example with width 1000, touch-down 800 and touch 500: offsetX is 700, so the
            // current page's right 700 pixels fill the screen's left 700 over the next page. The
            // cap keeps a rightward drag from exceeding full width.
            int offsetX = (int) (width - touchDownX + touchPoint.x);
            if (offsetX > width) {
                offsetX = width;
            }
            srcRect.left = width - offsetX;
            dstRect.right = offsetX;

            canvas.drawBitmap(nextPage, 0, 0, null);
            canvas.drawBitmap(currentPage, srcRect, dstRect, null);

            drawShadow(offsetX, canvas);
        } else {
            // The next page enters from the left. At touch x 300, its right 300 pixels cover the
            // screen's left 300 over the current page.
            srcRect.left = (int) (width - touchPoint.x);
            dstRect.right = (int) touchPoint.x;

            canvas.drawBitmap(currentPage, 0, 0, null);
            canvas.drawBitmap(nextPage, srcRect, dstRect, null);

            drawShadow((int) touchPoint.x, canvas);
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

    @Override
    public void startAnimation(Scroller scroller) {
        int dx;
        // Example: for next with running set, offset 700 gives dx 300, back to full width; without
        // running, dx is -700, down to zero. Other directions scroll x to 0 when running and to
        // width when not.
        if (getDirection().equals(Direction.next)) {
            if (isRunning()) {
                int offsetWidth = (int) (width - touchDownX + touchPoint.x);
                if (offsetWidth > width) {
                    offsetWidth = width;
                }
                dx = width - offsetWidth;
            } else {
                dx = (int) -(touchPoint.x + (width - touchDownX));
            }
        } else {
            if (!isRunning()) {
                dx = (int) (width - touchPoint.x);
            } else {
                dx = (int) -touchPoint.x;
            }
        }
        // Duration scales with distance, up to 400 ms for a full width. dx 300 of 1000 gives 120
        // ms, using integer division by width.
        int duration = 400 * Math.abs(dx) / width;
        scroller.startScroll((int) touchPoint.x, 0, dx, 0, duration);
    }

    /**
     * 绘制阴影
     */
    public void drawShadow(int offsetX, Canvas canvas) {
        // A 30-pixel strip starting at the moving edge, full height.
        shadowDrawable.setBounds(offsetX, 0, offsetX + 30, height);
        shadowDrawable.draw(canvas);
    }

}
