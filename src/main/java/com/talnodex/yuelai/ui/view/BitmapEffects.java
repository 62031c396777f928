/*
 * Static bitmap helpers that share no state: a RenderScript blur run on a tenth-size copy, a
 * two-colour vertical gradient painted into a bitmap and set on an ImageView, and a rounded-corner
 * copy scaled to a target size. Each method draws into a new or caller-supplied bitmap through a
 * Canvas or through RenderScript allocations.
 */
package com.talnodex.yuelai.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.Objects;

public class BitmapEffects {
    //模糊前的缩小比例
    private static final float DOWN_SCALE = 0.1f;

    /**
     * Returns null when RenderScript cannot be created, and otherwise returns the blurred small
     * bitmap rather than one at the source size. The radius goes straight to ScriptIntrinsicBlur,
     * which accepts values above 0 up to 25.
     */
    public static Bitmap blur(Context context, Bitmap src, float radius) {
        Bitmap smallBitmap = Bitmap.createScaledBitmap(src,
                Math.round(src.getWidth() * DOWN_SCALE),
                Math.round(src.getHeight() * DOWN_SCALE),
                false);
        // dest starts as a copy of the small bitmap, so the output allocation matches the input in
        // size and config.
        Bitmap dest = Bitmap.createBitmap(smallBitmap);

        RenderScript renderScript;

        try {
            renderScript = RenderScript.create(context);
        } catch (Exception exception) {
            return null;
        }

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, dest);

        blur.setRadius(radius);
        blur.setInput(inAlloc);
        blur.forEach(outAlloc);
        // Copies the blur result from the output allocation back into dest before the allocations
        // and the RenderScript context are destroyed.
        outAlloc.copyTo(dest);
        inAlloc.destroy();
        outAlloc.destroy();
        blur.destroy();
        renderScript.destroy();
        return dest;
    }

    public static void applyGradient(int color1, int color2, Bitmap mutable, ImageView imageView) {
        int[] colors = new int[2];
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        colors[0] = color1;
        colors[1] = color2;

        // When no bitmap is supplied, one is created at the ImageView's size, so the view must
        // already be laid out with a non-zero width and height.
        if (mutable == null) {
            mutable = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_4444);
        }

        canvas.setBitmap(mutable);
        // Clears earlier pixels first, so a reused bitmap shows no old content through translucent
        // gradient colours.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The gradient runs from color1 at the top edge to color2 at the bottom edge, and CLAMP
        // holds the end colours outside that span.
        paint.setShader(new LinearGradient(0, 0, 0, mutable.getHeight(),
                colors[0], colors[1], Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, mutable.getWidth(), mutable.getHeight());
        canvas.drawRect(rect, paint);
        imageView.setImageBitmap(mutable);
    }


    public static Bitmap toRoundedBitmap(@NonNull Bitmap bitmap,int width,int height,int r) {

        Objects.requireNonNull(bitmap, "Bitmap can't be null");
        //缩放
        float sx = width*1.0f/bitmap.getWidth();
        float sy = height*1.0f/bitmap.getHeight();
        // The scale factors above stretch each axis on its own, so aspect ratio is not kept. For
        // example, a 200×100 source drawn into 100×100 gives sx 0.5 and sy 1.0.
        Matrix matrix=new Matrix();
        matrix.setScale(sx,sy);

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);

        //绘制
        RectF rectF = new RectF(0, 0, width, height);

        // Only the rounded rectangle is painted, so pixels outside the corner arcs stay
        // transparent in the ARGB_8888 result.
        canvas.drawRoundRect(rectF, r, r, paint);
        return bm;
    }
}
