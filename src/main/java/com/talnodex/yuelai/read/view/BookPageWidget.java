package com.talnodex.yuelai.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talnodex.yuelai.read.animation.AnimationProvider;
import com.talnodex.yuelai.read.animation.CurlProvider;
import com.talnodex.yuelai.read.animation.StaticProvider;
import com.talnodex.yuelai.read.bean.ReadConfig;
import com.talnodex.yuelai.utils.ScreenUtils;

/**
 * The reader's page view. DrawView paints the page being left into getCurPage() and the page
 * being turned to into getNextPage(); this view shows them and turns pages by touch: a tap on the
 * middle third asks for the menu, a tap on the left or right third or a horizontal swipe turns
 * back or forward. The turn is drawn by a read/animation provider chosen from the page mode
 * (StaticProvider for PAGE_MODE_NONE, CurlProvider otherwise). When idle, the next-page bitmap
 * holds the page on screen.
 */
public class BookPageWidget extends View {

    /**
     * prePage and nextPage prepare the two bitmaps and answer whether there is a page to turn to.
     */
    public interface TouchListener {
        void center();

        boolean prePage();

        boolean nextPage();

        void cancel();
    }

    private final int screenWidth;
    private final int screenHeight;
    private Bitmap curPage;
    private Bitmap nextPage;
    private AnimationProvider animationProvider;
    private int providerMode = -1;
    private final Scroller scroller;
    private final int touchSlop;
    private TouchListener touchListener;

    private boolean animating;
    private boolean touching;
    private boolean isMove;
    private boolean isNext;
    private boolean cancelPage;
    private boolean noNext;
    private float downX;
    private float lastX;

    public BookPageWidget(Context context) {
        this(context, null);
    }

    public BookPageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels + ScreenUtils.INSTANCE.getStateHeight();
        curPage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        nextPage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        useProvider();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public Bitmap getCurPage() {
        return curPage;
    }

    public Bitmap getNextPage() {
        return nextPage;
    }

    /**
     * True while a page is dragged or still sliding.
     */
    public boolean isAnimating() {
        return animating;
    }

    public void release() {
        curPage.recycle();
        nextPage.recycle();
    }

    /**
     * Picks the provider for the saved page mode, keeping the current one when the mode is unchanged.
     */
    private void useProvider() {
        int mode = ReadConfig.getPageMode();
        if (mode == providerMode) return;
        providerMode = mode;
        if (mode == ReadConfig.PageMode.PAGE_MODE_NONE) {
            animationProvider = new StaticProvider(curPage, nextPage, screenWidth, screenHeight);
        } else {
            animationProvider = new CurlProvider(curPage, nextPage, screenWidth, screenHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curPage.isRecycled()) return;
        if (animating) {
            animationProvider.drawAnimation(canvas);
        } else {
            animationProvider.drawStatic(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null) return true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A turn still sliding is completed first, so the new touch starts from a settled page.
                if (animating) {
                    scroller.abortAnimation();
                    finishAnimation();
                }
                useProvider();
                touching = true;
                downX = x;
                lastX = x;
                isMove = false;
                noNext = false;
                cancelPage = false;
                animationProvider.setTouchDown(x, y);
                animationProvider.setTouchPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove) {
                    if (Math.abs(x - downX) <= touchSlop) break;
                    isMove = true;
                    isNext = x < downX;
                    startTurn();
                }
                if (noNext) break;
                // Moving back against the turn's direction at release cancels it.
                cancelPage = isNext ? x > lastX : x < lastX;
                lastX = x;
                animationProvider.setTouchPoint(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (!isMove) {
                    if (x > screenWidth / 3f && x < screenWidth * 2 / 3f) {
                        touchListener.center();
                        break;
                    }
                    isNext = x >= screenWidth / 2f;
                    startTurn();
                }
                if (noNext) break;
                if (cancelPage) touchListener.cancel();
                // The providers read "running" as a cancelled turn: the page slides back and the
                // current page stays.
                animationProvider.setRunning(cancelPage);
                animationProvider.startAnimation(scroller);
                postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void startTurn() {
        noNext = isNext ? !touchListener.nextPage() : !touchListener.prePage();
        if (noNext) return;
        animationProvider.setDirection(isNext ? AnimationProvider.Direction.next : AnimationProvider.Direction.pre);
        animating = true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            animationProvider.setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (animating && !touching) {
            finishAnimation();
        }
    }

    private void finishAnimation() {
        if (animationProvider.isRunning()) {
            // A cancelled turn leaves the current page on screen, so it becomes the shown bitmap.
            new Canvas(nextPage).drawBitmap(curPage, 0, 0, null);
            animationProvider.setRunning(false);
        }
        animating = false;
        postInvalidate();
    }
}
