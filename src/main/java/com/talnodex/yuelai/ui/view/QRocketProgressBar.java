/*
 * Horizontal progress bar view that paints a full-width rounded track, then a rounded fill whose
 * right edge follows progress out of maxProgress. It also draws a percentage label right-aligned
 * inside the fill and a rocket bitmap just past the fill's end. setCurrent stores the value and
 * requests a redraw from any thread. onDraw recomputes all geometry from the current size on each
 * pass, reusing the same RectF fields. onMeasure keeps the parent's width and makes the height at
 * least the text height plus 5dp.
 */
package com.talnodex.yuelai.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talnodex.yuelai.R;

public class QRocketProgressBar extends View {

    /**
     * Measured against maxProgress, which is fixed at 100, so callers pass a percentage. No
     * clamping is applied.
     */
    private float         progress;
    private float         maxProgress;
    private int           borderColor;
    private int           progressColor;
    private RectF         progressRect;
    /**
     * Corner radius in pixels, converted once from 30dp in the constructor.
     */
    private int           cornerRadius;
    private Paint         textPaint;
    private int           textColor;
    private Paint         progressPaint;
    private Bitmap        rocketBitmap;
    private RectF         iconRect;

    public QRocketProgressBar(Context context) {
        this( context,null);
    }

    public QRocketProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.maxProgress=100;
        this.borderColor= ResourcesCompat.getColor(context.getResources(),R.color.book_city_basic_border,null);
        this.progressColor=ResourcesCompat.getColor(context.getResources(),R.color.theme_color,null);
        this.textColor=ResourcesCompat.getColor(context.getResources(),R.color.white,null);
        this.progressRect=new RectF();
        // left and top stay at 0. onDraw only changes right and bottom.
        progressRect.left=0;
        progressRect.top=0;
        iconRect=new RectF();
        iconRect.top=dp2px(2);
        this.cornerRadius=dp2px(30);
        this.progressPaint=new Paint();
        this.progressPaint.setDither(true);
        this.progressPaint.setAntiAlias(true);
        this.textPaint=new Paint();
        this.textPaint.setDither(true);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(getTextSizePx());
        this.textPaint.setColor(this.textColor);
        this.rocketBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_progress);
    }

    /**
     * Uses the spec size only under EXACTLY, and the default for AT_MOST and UNSPECIFIED. The
     * result is never below the default, so an exact 10px height against a 24px text height still
     * measures 24px.
     */
    private int measureSize(int spec,float defaultSize){
        int mode= MeasureSpec.getMode(spec);
        int size= MeasureSpec.getSize(spec);
        float res=0;
        switch (mode){
            case MeasureSpec.EXACTLY:
                res=size;
                break;
            default:
                res=defaultSize;
        }
        return (int)Math.max(res,defaultSize);
    }

    private int getTextSizePx(){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14, getContext().getResources().getDisplayMetrics());
    }
    /**
     * Rounds to the nearest pixel. At density 2.75, dp2px(13) is 13×2.75+0.5 = 36.25, truncated to
     * 36.
     */
    public int dp2px(float value){
        float scale= getContext().getResources().getDisplayMetrics().density;
        return (int) (value*scale+0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.progressPaint.setColor(this.borderColor);
        // The track covers the whole view first, and then the same progressRect is reused for the
        // fill by narrowing its right edge.
        this.progressRect.right= getWidth();
        this.progressRect.bottom= getHeight();
        canvas.drawRoundRect(progressRect,this.cornerRadius,this.cornerRadius,progressPaint);
        // The fill width is the progress fraction of the view width. For example, progress 40 in a
        // 300px view ends the fill at 120px.
        this.progressRect.right=getWidth()*(this.progress/this.maxProgress);
        this.progressPaint.setColor(this.progressColor);
        canvas.drawRoundRect(this.progressRect,this.cornerRadius,this.cornerRadius,progressPaint);

        //绘制文字
        String percent=((int)((this.progress/this.maxProgress)*100))+"%";
        // The label uses the same fraction truncated to an int, so progress 40.9 shows as 40%.
        float textW=this.textPaint.measureText(percent);
        Paint.FontMetrics fontMetrics=this.textPaint.getFontMetrics();
        // This offset runs from the vertical centre to the baseline: half the font's full height
        // minus its descent. Adding it to the view's middle centres the glyph box vertically.
        float baseline=(fontMetrics.bottom-fontMetrics.top)/2-fontMetrics.bottom;
        float textY=getHeight()/2f+baseline;
        // The text's right end sits 13dp left of the fill's right edge, so it moves along with the
        // fill.
        canvas.drawText(percent,progressRect.right-dp2px(13)-textW,textY,this.textPaint);

        //绘制图标
        this.iconRect.bottom=getHeight()-dp2px(2);
        this.iconRect.left=this.progressRect.right+dp2px(8);
        this.iconRect.right=rocketBitmap.getWidth();
        // The rocket is drawn at its decoded bitmap size, 8dp right of the fill's end and centred
        // vertically, using the progress paint.
        canvas.drawBitmap(rocketBitmap,this.progressRect.right+dp2px(8),(getHeight()-this.rocketBitmap.getHeight())/2f,this.progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       //计算出文字高度
        Paint.FontMetrics fontMetrics=this.textPaint.getFontMetrics();
        // The minimum height is the font's full top-to-bottom height plus 5dp.
        float height=fontMetrics.bottom-fontMetrics.top+dp2px(5);
        setMeasuredDimension(getMeasuredWidth(),measureSize(heightMeasureSpec,height));

    }

    /**
     * postInvalidate allows calls off the UI thread, and the redraw then happens later on the UI
     * thread.
     */
    public void setCurrent(float current){
        progress=current;
        postInvalidate();
    }
}
