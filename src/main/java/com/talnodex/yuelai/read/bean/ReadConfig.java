/*
 * Holds the reader's display settings (colors, text size, typeface, line space, page mode, night
 * mode, background bitmap) in one static instance that is backed by the "read" SharedPreferences.
 * init must run before any other method, because every accessor dereferences the instance and the
 * preferences handle, and the bitmap setters also use the context that init saves. Each setter
 * changes the field in memory and then writes it with apply. The text and background colors are
 * stored as indexes into the resource arrays below, not as color values.
 */
package com.talnodex.yuelai.read.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.annotation.IntDef;
import androidx.core.content.res.ResourcesCompat;

import com.talnodex.yuelai.R;
import com.talnodex.yuelai.utils.QUtils;
import com.talnodex.yuelai.utils.ScreenUtils;

public class ReadConfig {

    @IntDef({PageMode.PAGE_MODE_SIMULATION, PageMode.PAGE_MODE_SLIDE, PageMode.PAGE_MODE_COVER, PageMode.PAGE_MODE_NONE})
    public @interface PageMode {
        int PAGE_MODE_SIMULATION = 0;//仿真
        int PAGE_MODE_SLIDE = 1;//平移
        int PAGE_MODE_COVER = 2; //覆盖
        int PAGE_MODE_NONE = 3;//无交互
    }

    /**
     * Index stored by setBgColor; setTheme writes the same index here as into tvColor.
     */
    private int bgColor;        //  背景颜色
    /**
     * Index into arrTvColor, not a color value.
     */
    private int tvColor;        //  字体颜色
    private int tvSize;         //  字体尺寸
    /**
     * Scaled background in use; built lazily by getBgBitmap or replaced by the setters.
     */
    private Bitmap bgBitmap;    //夜间模式等背景Bitmap
    private boolean nightLight; //  是否是夜间模式
    private int pageMode;       //  翻页的的模式
    private String tvFaceName;  //  字体
    /**
     * Line spacing in pixels; init defaults it to 20dp converted to pixels.
     */
    private int space;          //  间隔

    /**
     * Context from the most recent init, used to load and scale the background drawables.
     */
    private static Context mContext;

    private static ReadConfig readConfig;
    private static SharedPreferences sharedPreferences;
    private static final String BG_COLOR = "bgColor";
    private static final String TV_COLOR = "tvColor";
    private static final String TV_SIZE = "tvSize";
    private static final String BG_BITMAP = "bgBitmap";
    private static final String NIGHT_LIGHT = "nightLight";
    private static final String PAGE_MODE = "pageMode";
    private static final String TV_FACE = "tvFace";
    private static final String SPACE = "space";

    /**
     * Text size stays between 12 and 48, moving 2 at a time, and resets to 20.
     */
    private static final int tvSizeBigger = 48;
    private static final int tvSizeStep = 2;
    private static final int tvSizeNormal = 20;
    private static final int tvSizeSmaller = 12;

    private static final int nightBgColor = R.color.read_night_bg;
    private static final int nightBgDrawable = R.mipmap.read_night_bg;
    private static final int nightTvColor = R.color.read_night_tvColor;
//背景色数组
    private static final int[] arrBgColor = new int[]{ R.color.read_bg_1,
            R.color.read_bg_2,R.color.read_bg_3,R.color.read_bg_4,R.color.read_bg_5};
    //字体颜色数组
    private static final int[] arrTvColor = new int[]{ R.color.read_font_1, R.color.read_font_2,
            R.color.read_font_3, R.color.read_font_4, R.color.read_font_5,R.color.read_font_6,
            R.color.read_font_7,R.color.read_font_8,R.color.read_font_9,R.color.read_font_10,
            R.color.read_font_11,R.color.read_font_12,R.color.read_font_13
    };

    //背景图片数组
    public static final int[] arrBgDrawable = new int[]{R.mipmap.bg_motif_01,R.mipmap.bg_motif_02,R.mipmap.bg_motif_03,
            R.mipmap.bg_motif_04,R.mipmap.bg_motif_05,R.mipmap.bg_motif_06,
            R.mipmap.bg_motif_07,R.mipmap.bg_motif_08,R.mipmap.bg_motif_09,R.mipmap.bg_motif_10,
            R.mipmap.bg_motif_11,R.mipmap.bg_motif_12,R.mipmap.bg_motif_13};

    /**
     * 切换白天黑夜模式
     */
    public static void changeNightLight() {
        // The new mode is saved before the background is swapped.
        setNightLight(!readConfig.nightLight);
        if (readConfig.nightLight) {
            //夜间模式
            setBgNight();
        } else
            //白天还原
            setBgBitmap(sharedPreferences.getInt(BG_BITMAP, 0));
    }

    public static void getBgColor() {
    }

    public static int getBgDrawableId(){
        // The stored index must stay within arrBgDrawable.
        return arrBgDrawable[sharedPreferences.getInt(BG_BITMAP,0)];
    }
    /**
     * 得到背景的bitmap
     *
     * @return
     */
    public static Bitmap getBgBitmap() {
        // Built on first use from the saved index, or from 0 if none is saved.
        if (readConfig.bgBitmap == null)
            setBgBitmap(sharedPreferences.getInt(BG_BITMAP, 0));
        return readConfig.bgBitmap;
    }

    /**
     * 获取行间距
     *
     * @return
     */
    public static float getLineSpace() {
        return readConfig.space;
    }

    /**
     * 是否是夜间模式
     *
     * @return
     */
    public static boolean getNight() {
        return readConfig.nightLight;
    }

    public static int getPageMode() {
        return readConfig.pageMode;
    }

    /**
     * 得到字体颜色
     *
     * @return
     */
    public static int getTvColor(Context context) {
        //判断是否夜间  返回
        if (readConfig.nightLight) {
            // Night mode overrides the chosen text color.
            return ResourcesCompat.getColor(context.getResources(), nightTvColor,null);
        }
        return ResourcesCompat.getColor(context.getResources(), arrTvColor[readConfig.tvColor],null);
    }

    /**
     * 得到内容字体尺寸
     *
     * @return
     */
    public static int getTvSize() {
        return readConfig.tvSize;
    }

    /***
     * 将sp值的字体尺寸转换为px值
     *
     * @param context
     * @return
     */
    public static float getTvSizePx(Context context) {
        // Converts from sp using the display metrics and cuts off the fraction, so at a scaled
        // density of 2.75, 15sp gives 41.0 rather than 41.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, readConfig.tvSize, context.getResources().getDisplayMetrics());
    }

    public static String getTypeface() {
        return readConfig.tvFaceName;
    }
    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // A second call keeps the same instance but reloads every field from preferences.
        if (readConfig == null)
            readConfig = new ReadConfig();

        sharedPreferences = context.getSharedPreferences("read", Context.MODE_PRIVATE);
        readConfig.bgColor = sharedPreferences.getInt(BG_COLOR, 0);
        readConfig.tvColor = sharedPreferences.getInt(TV_COLOR, 0);
        readConfig.tvSize = sharedPreferences.getInt(TV_SIZE, tvSizeNormal);
        readConfig.nightLight = sharedPreferences.getBoolean(NIGHT_LIGHT, false);
        readConfig.pageMode = sharedPreferences.getInt(PAGE_MODE, PageMode.PAGE_MODE_SIMULATION);
        readConfig.tvFaceName = sharedPreferences.getString(TV_FACE,"");
        // The default spacing is 20dp in pixels, for example 40 at density 2.
        readConfig.space = sharedPreferences.getInt(SPACE,QUtils.Companion.dip2px(context,20));
        mContext = context;
    }

    /**
     * 还原字体尺寸
     *
     * @return
     */
    public static boolean normalTvSize() {
        // Returns false when nothing changed, so the caller can skip a redraw.
        if (readConfig.tvSize == tvSizeNormal)
            return false;
        readConfig.tvSize = tvSizeNormal;
        setTvSize();
        return true;
    }

    /**
     * 增加字体尺寸
     *
     * @return
     */
    public static boolean plusTvSize() {
        // A check of >= rather than == still stops growth at 48; for example 46 steps to 48, and a
        // further call returns false.
        if (readConfig.tvSize >= tvSizeBigger)
            return false;
        readConfig.tvSize += tvSizeStep;
        setTvSize();
        return true;
    }

    /**
     * 减小字体尺寸
     *
     * @return
     */
    public static boolean reduceTvSize() {
        // Stops at 12; 14 steps down to 12, and a further call returns false.
        if (readConfig.tvSize <= tvSizeSmaller)
            return false;
        readConfig.tvSize -= tvSizeStep;
        setTvSize();
        return true;
    }

    /**
     * 设置背景一张的bitmap
     */
    public static void setBgBitmap(int index) {
        //赋予新的背景
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The target height adds ScreenUtils.getStateHeight() to the display height, so the bitmap
        // covers the full screen.
        int dmHeight = windowManager.getDefaultDisplay().getHeight() + ScreenUtils.INSTANCE.getStateHeight();
        BitmapDrawable bmpDraw = (BitmapDrawable) mContext.getResources().getDrawable(arrBgDrawable[index]);
        readConfig.bgBitmap = QUtils.Companion.imageScale(bmpDraw, ScreenUtils.INSTANCE.getDmWidth(), dmHeight);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the index is stored; the bitmap is rebuilt from it after a restart.
        editor.putInt(BG_BITMAP, index);
        editor.apply();
    }

    /**
     * 设置颜色背景
     *
     * @param color
     */
    public static void setBgColor(int color) {
        readConfig.bgColor = color;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(BG_COLOR, color);
        editor.apply();
    }

    /**
     * 设置背景一整张夜间的bitmap
     */
    public static void setBgNight() {
        WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // Scaled the same way as setBgBitmap, but nothing is saved, so the day background index is
        // unchanged.
        int dmHeight = mWindowManager.getDefaultDisplay().getHeight() + ScreenUtils.INSTANCE.getStateHeight();
        BitmapDrawable bmpDraw = (BitmapDrawable) mContext.getResources().getDrawable(nightBgDrawable);
        readConfig.bgBitmap = QUtils.Companion.imageScale(bmpDraw, ScreenUtils.INSTANCE.getDmWidth(), dmHeight);
    }

    /**
     * 设置夜间模式
     *
     * @param flag
     */
    public static void setNightLight(boolean flag) {
        readConfig.nightLight = flag;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NIGHT_LIGHT, readConfig.nightLight);
        editor.apply();
    }

    public static void setPageMode(@PageMode int pageMode) {
        readConfig.pageMode = pageMode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PAGE_MODE, pageMode);
        editor.apply();
    }

    public static boolean setSpace(int space) {
        // Returns false and writes nothing if the spacing is unchanged.
        if (readConfig.space == space)
            return false;
        readConfig.space = space;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SPACE, readConfig.space);
        editor.apply();
        return true;
    }

    public static void setTheme(int index) {
        //索引相同保证背景和字体颜色匹配
        setTvColor(index);
        setBgColor(index);
    }

    /**
     * 设置字体颜色
     *
     * @param index
     */
    public static void setTvColor(int index) {
        readConfig.tvColor = index;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TV_COLOR, index);
        editor.apply();
    }

    /**
     * 设置内容字体尺寸
     */
    private static void setTvSize() {
        // Only saves the value; callers change tvSize and then call this.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TV_SIZE, readConfig.tvSize);
        editor.apply();
    }

    public static void setTypeface(String tf) {
        readConfig.tvFaceName = tf;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TV_FACE, readConfig.tvFaceName);
        editor.apply();
    }
}
