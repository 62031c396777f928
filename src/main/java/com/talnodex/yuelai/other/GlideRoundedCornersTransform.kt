/*
 * Glide transformation that lets CenterCrop produce the cropped bitmap, then paints it through a
 * BitmapShader into a fresh pooled ARGB_8888 bitmap, filling only a rounded-rectangle path so
 * pixels outside the rounded corners stay transparent. The radius is turned from dp into pixels
 * once, at construction. equals, hashCode and updateDiskCacheKey all build on radius and
 * cornerType, so Glide caches each combination separately.
 */
package com.talnodex.yuelai.other

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.security.MessageDigest

/**
 * Centre-crops the image, then rounds the corners named by cornerType with a radius of radiusDp.
 * A radius of 0 leaves a plain centre crop.
 */
class GlideRoundedCornersTransform(
    context: Context,
    radiusDp: Float,
    private val cornerType: CornerType
) : CenterCrop() {
    /**
     * Pixels, not dp: 8dp on a screen of density 2.75 gives a radius of 22.
     */
    private val radius: Float = radiusDp * context.resources.displayMetrics.density

    enum class CornerType {
        ALL, RIGHT
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = super.transform(pool, toTransform, outWidth, outHeight)
        if (radius <= 0f) return source
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = radius
        // Radii pairs run top-left, top-right, bottom-right, bottom-left.
        val radii = when (cornerType) {
            CornerType.ALL -> floatArrayOf(r, r, r, r, r, r, r, r)
            // Top-left and bottom-left get a radius of 0, so only the right edge is rounded.
            CornerType.RIGHT -> floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f)
        }
        val path = Path()
        // The path spans the whole bitmap; only its corners are cut, and those pixels stay
        // unpainted.
        path.addRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radii, Path.Direction.CW)
        Canvas(result).drawPath(path, paint)
        return result
    }

    override fun equals(other: Any?): Boolean {
        return other is GlideRoundedCornersTransform && other.radius == radius && other.cornerType == cornerType
    }

    override fun hashCode(): Int {
        return ID.hashCode() + radius.hashCode() * 31 + cornerType.ordinal
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key uses the pixel radius, so one dp value gives different keys on different
        // densities, such as 22.0 with RIGHT.
        messageDigest.update("$ID$radius$cornerType".toByteArray())
    }

    companion object {
        private const val ID = "com.talnodex.yuelai.other.GlideRoundedCornersTransform"
    }
}
