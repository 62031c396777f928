/*
 * Base for page-turn effects that draw a current and a next page bitmap onto a canvas. A caller
 * records the touch-down point, the moving touch point, a direction and a running flag through the
 * setters, and subclasses read these. drawAnimation draws a frame of the turn, drawStatic draws a
 * still page, and startAnimation launches a Scroller from the touch point toward the end of the
 * turn.
 */
package com.talnodex.yuelai.read.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.Scroller;

public abstract class AnimationProvider {
    public enum Animation {
        none, curl, slide, shift
    }

    /**
     * isHorizontal is true for none, next and pre, and false for up and down.
     */
    public enum Direction {
        none(true),
        next(true),
        pre(true),
        up(false),
        down(false);

        public final boolean isHorizontal;

        Direction(boolean value) {
            this.isHorizontal = value;
        }
    }

    protected float cornerRadius;

    protected int cornerX;

    protected int cornerY;

    /**
     * Where the gesture began. CurlProvider measures the drag distance from this x.
     */
    protected float touchDownX;

    protected float touchDownY;

    /**
     * Latest touch position, updated in place by setTouchPoint rather than replaced.
     */
    protected PointF touchPoint = new PointF();

    protected Bitmap currentPage;

    protected Bitmap nextPage;

    /**
     * Subclasses draw both bitmaps at the origin and treat width and height as the full page size,
     * including for scroll duration.
     */
    protected int width;

    protected int height;

    protected Direction currentDirection;


    public abstract void drawAnimation(Canvas canvas);

    public abstract void drawStatic(Canvas canvas);

    public abstract void startAnimation(Scroller scroller);

    /**
     * 记录当前动画方向
     */
    private Direction direction = Direction.none;

    /**
     * 当前是否在执行动画
     */
    private boolean running = false;


    /**
     * 构造指定宽高的实例
     */
    public AnimationProvider(Bitmap currentPage, Bitmap nextPage, int width, int height) {
        this.currentPage = currentPage;
        this.nextPage = nextPage;
        this.width = width;
        this.height = height;
    }

    /**
     * 当前是否在执行动画
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 当前动画展示的方向
     */
    public Direction getDirection() {
        return direction;
    }

    /**
     * 标记当前是否运行翻动动画
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 设置当前动画方向
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * 设置用户触摸时起始位置
     */
    public void setTouchDown(float x, float y) {
        this.touchDownX = x;
        this.touchDownY = y;
    }

    /**
     * 设置当前用户触摸点位置
     */
    public void setTouchPoint(float x, float y) {
        this.touchPoint.x = x;
        this.touchPoint.y = y;
    }

}
