/*
 * Lays chapter text out into lines and pages and paints those pages onto the current and next
 * bitmaps of a BookPageWidget. openChapter clears pageCache, builds a Page for one chapter with
 * buildPage and draws it, then asks the handler registered as "read" to load each neighbouring
 * chapter that exists (message 1003). turnForward and turnBack either move within the cached Page
 * of currentChapterIndex or cross into the adjacent cached chapter, and cancelLoad rolls a started
 * turn back using loadedIndex. initPaints must run before any layout because it sets contentWidth
 * and linesPerPage, and setPageWidget must be called before anything draws.
 */
package com.talnodex.yuelai.read.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.talnodex.yuelai.R;
import com.talnodex.yuelai.bean.Chapter;
import com.talnodex.yuelai.read.bean.Page;
import com.talnodex.yuelai.read.bean.ReadConfig;
import com.talnodex.yuelai.utils.FontUtils;
import com.talnodex.yuelai.utils.QUtils;
import com.talnodex.yuelai.utils.ScreenUtils;
import com.talnodex.yuelai.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DrawView {
    private static final String TAG = "DrawView";

    /**
     * The annotation type only groups these int constants for the static loadState;
     * drawLoadingState shows a message for LOADING and FAIL and an empty string for FINISH.
     */
    public @interface DrawState {
        int LOADING = 1;
        int FINISH = 2;
        int FAIL = 3;
    }

    // 1 after turning forward into the next chapter, 2 after turning back into the previous one
    public int pageState = 1;

    /**
     * The "HH:mm" clock shown in the footer; refreshTime redraws only when the formatted text
     * changes, so at most once a minute.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Starts as a blank RGB_565 bitmap of screen width by pageHeight from initPaints, and each
     * drawTextPage replaces it with ReadConfig.getBgBitmap(); drawAdPage paints whichever one was
     * set last.
     */
    private Bitmap backgroundBitmap;
    /**
     * Set from outside and drawn only on ad pages, at overlayView's left and top; release recycles
     * it and sets it to null.
     */
    public Bitmap overlayBitmap;
    public View overlayView;

    private Rect drawRect;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint loadingPaint;

    private Paint fillPaint;
    /**
     * Chapter index to laid-out Page. Only openChapter clears it; loadPage and loadChapter replace
     * an entry with a new Page, which drops that chapter's page position.
     */
    private Map<Integer, Page> pageCache = new HashMap<>();
    public List<Chapter> chapters;
    private BookPageWidget pageWidget;
    private Activity activity;
    /**
     * Static, so every DrawView instance shares one load state.
     */
    private static int loadState;

    private int currentChapterIndex;

    /**
     * Top of the text area; drawTextPage adds one line step before the first baseline, so text
     * starts one step below this value.
     */
    private float contentTop;

    private float screenWidth;
    private float pageHeight;
    private float horizontalPadding;
    private float stateHeight;
    private float bottomMargin;

    private float contentHeight;
    private float contentWidth;
    private int linesPerPage;
    private float lineSpacing;
    private int footerTextSize;

    private float borderWidth;
    private Paint footerPaint;
    private RectF batteryOuter = new RectF();
    private RectF batteryInner = new RectF();
    private int batteryLevel;
    private String timeText;

    /**
     * Stays -1 until openChapter runs, which isStarted and checkPageTurn check. Each turn records
     * the chapter it started from here so cancelLoad can restore it.
     */
    private int loadedIndex = -1;
    private int displayedPage = 0;
    /**
     * When true, the last page of a chapter is painted by drawAdPage (background, footer and
     * overlay) in place of text.
     */
    private boolean endLinesMode = true;
    private int advStart = 0;
    private int advCount = 0;

    public List<String> currentLines;

    /**
     * pageWidget is not set yet, so initPaints runs with refresh false; refreshing here would draw
     * onto a null widget.
     */
    public DrawView(Activity activity, int bottombarheight) {
        this.activity = activity;
        initPaints(false, bottombarheight);
        drawRect = new Rect(0, 0, (int) contentWidth, 300);
    }

    /**
     * Whole lines that fit in contentHeight, truncated; with contentHeight 1500, text size 48 and
     * lineSpacing 12 this gives 1500 / 60 = 25.
     */
    private void updateLinesPerPage() {
        linesPerPage = (int) (contentHeight / (ReadConfig.getTvSizePx(activity) + lineSpacing));
    }

    private void drawAdPage(Bitmap current, int page, int pageCount, String chapName) {
        Canvas canvas = new Canvas(current);

        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        drawFooter(canvas, page, pageCount, chapName);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, overlayView.getLeft(), overlayView.getTop(), null);
        }
    }

    /**
     * Baselines advance by text size plus lineSpacing before each line is drawn: with contentTop
     * 150, size 48 and spacing 12, the first three baselines are 210, 270 and 330.
     */
    private void drawTextPage(Bitmap current, List<String> curLines, String chapName, int page, int pageCount) {
        Canvas canvas = new Canvas(current);

        // Reloading the background, size and colour from ReadConfig on every call makes theme and
        // size changes show on the next redraw without rebuilding paints.
        backgroundBitmap = ReadConfig.getBgBitmap();
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        textPaint.setTextSize(ReadConfig.getTvSizePx(activity));

        textPaint.setColor(ReadConfig.getTvColor(activity));
        System.out.println((curLines));
        currentLines = curLines;
        float drawLocation = contentTop;
        if (curLines != null) {
            for (int i = 0; i < curLines.size(); i++) {
                String line = curLines.get(i);
                drawLocation += ReadConfig.getTvSizePx(activity) + lineSpacing;
                // Lines whose index is at least advStart and below advCount get a filled bar drawn
                // under their baseline before the text itself.
                if (advCount > 0 && i >= advStart && i < advCount) {

                    drawAdvLine(canvas, line, drawLocation);
                }

                // x is horizontalPadding / 2 because contentWidth is screenWidth minus
                // horizontalPadding, so this centres the text block.
                canvas.drawText(line, horizontalPadding / 2, drawLocation, textPaint);
                System.out.println(textPaint +"内容的宽度：" +canvas.getWidth());
            }
        }
        drawFooter(canvas, page, pageCount, chapName);
        // postInvalidate schedules a redraw of the widget and, unlike invalidate, may be called
        // from a thread other than the UI thread.
        pageWidget.postInvalidate();
    }

    /**
     * Lays out the battery outline at bottom left, the clock to its right, "page/count" at bottom
     * right, and the chapter name at top left just below the status bar.
     */
    private void drawFooter(Canvas canvas, int page, int pageCount, String chapName) {

        float level = ((float) batteryLevel / 100);
        float left = horizontalPadding / 2;
        float batteryWidth = QUtils.Companion.dip2px(activity, 20f) - borderWidth;
        float nameLeft = horizontalPadding / 2;
        float pinTopSpace = QUtils.Companion.dip2px(activity, 10f);
        float pinHeight = pinTopSpace;

        footerPaint.setColor(ReadConfig.getTvColor(activity));

        // The outer box is 10dp tall (pinHeight) and 20dp minus borderWidth wide, and its bottom
        // sits bottomMargin above the page bottom.
        batteryOuter.set(left, this.pageHeight - pinHeight - bottomMargin, left + batteryWidth, this.pageHeight - bottomMargin);
        batteryInner.set(batteryOuter.left + borderWidth, this.pageHeight - pinHeight - bottomMargin + borderWidth
                , batteryOuter.left + batteryWidth - borderWidth, this.pageHeight - bottomMargin - borderWidth);

        // Clipping with DIFFERENCE lets the filled outer rect paint only outside the inner box,
        // which leaves an outline borderWidth thick; restore removes the clip before the fill is
        // drawn.
        canvas.save();
        canvas.clipRect(batteryInner, Region.Op.DIFFERENCE);
        canvas.drawRect(batteryOuter, footerPaint);
        canvas.restore();

        // The inset on both sides must happen before right is recomputed, because width() reads
        // the narrowed box. The fill then spans batteryLevel/100 of that width: 60 on a 40 px box
        // fills 24 px, and 0 leaves it empty.
        batteryInner.left += borderWidth;
        batteryInner.right -= borderWidth;
        batteryInner.right = batteryInner.left + level * (batteryInner.width());
        batteryInner.top += borderWidth;
        batteryInner.bottom -= borderWidth;
        canvas.drawRect(batteryInner, footerPaint);

        // The terminal nub reuses batteryInner: borderWidth wide, just right of the outer box, and
        // shortened by pinWidth / 4 at top and bottom from the fill's already inset edges
        // (pinWidth is 5dp).
        int pinWidth = QUtils.Companion.dip2px(activity, 10f) / 2;
        batteryInner.left = batteryOuter.right;
        batteryInner.top += pinWidth / 4f;
        batteryInner.right = batteryInner.left + borderWidth;
        batteryInner.bottom -= pinWidth / 4f;

        canvas.drawRect(batteryInner, footerPaint);
        canvas.drawText(timeText, batteryInner.right + QUtils.Companion.dip2px(activity, 10f), pageHeight - pinTopSpace, footerPaint);

        // Records the page number on every footer draw, so it also follows ad pages.
        displayedPage = page;
        String pageTxt = page + "/" + pageCount;
        float pageTxtWidth = footerPaint.measureText(pageTxt);
        // Subtracting the measured width right-aligns the text so it ends horizontalPadding / 2
        // from the right edge.
        canvas.drawText(pageTxt, screenWidth - horizontalPadding / 2 - pageTxtWidth, pageHeight - pinTopSpace, footerPaint);
       // The name is cut by QUtils.subString with limit 24, and its baseline sits footerTextSize
       // plus 10dp below the status bar height.
       canvas.drawText(QUtils.Companion.subString(chapName,24), nameLeft, stateHeight + footerTextSize + QUtils.Companion.dip2px(activity, 10f), footerPaint);
    }

    /**
     * Draws centred text onto bmp without clearing it first, so the message appears over whatever
     * the bitmap already holds.
     */
    private void drawLoadingState(Bitmap bmp) {
        Canvas canvas = new Canvas(bmp);
        Canvas canvas1 = new Canvas(backgroundBitmap);
        String text = "";
        switch (loadState) {
            case DrawState.LOADING:
                text = "加载中...";
                break;
            case DrawState.FAIL:
                text = "加载失败!";
                break;
            default:
                break;
        }
        loadingPaint.setColor(ReadConfig.getTvColor(activity));
        loadingPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect(0, 0, ScreenUtils.INSTANCE.getDmWidth(), ScreenUtils.INSTANCE.getHeight(activity));
        Paint.FontMetricsInt fontMetrics = loadingPaint.getFontMetricsInt();
        // Centres the glyph box vertically: for a 2000 px rect with font top -44 and bottom 12,
        // the baseline is (2000 + 44 - 12) / 2 = 1016.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        loadingPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, loadingPaint);
        pageWidget.postInvalidate();
    }

    /**
     * Out-of-range indices are ignored, so callers can pass index - 1 and index + 1 at the ends of
     * the list. A handler must be registered under "read" for the message to be sent.
     */
    private void preloadChapter(int index) {
        if (index >= 0 && index < chapters.size()) {
            Message msg = Message.obtain();
            msg.what = 1003;
            msg.arg1 = index;
            QUtils.handlers.get("read").sendMessage(msg);
        }
    }

    public static int getLoadState() {
        return loadState;
    }

    private List<String> getCurrentLines() {
        return currentLines;
    }

    /**
     * Returns 0 after drawing, 1 when at chapter 0 with a page index different from its count, and
     * 2 when the previous chapter is not in pageCache yet. A null from getPreLines(false) sends
     * the turn into the previous chapter.
     */
    public int turnBack() {
        if (pageCache.get(currentChapterIndex).getPreLines(false) == null) {
            if (currentChapterIndex == 0
                    && pageCache.get(currentChapterIndex).getIndex() != pageCache.get(currentChapterIndex).getCount()) {
                return 1;
            } else if (pageCache.get(currentChapterIndex - 1) == null) {
                return 2;
            }
            // Saved before anything moves so cancelLoad can put currentChapterIndex back.
            loadedIndex = currentChapterIndex;
            // Rebuilds the previous chapter with the current text size and spacing, replacing its
            // cached Page.
            loadPage(currentChapterIndex - 1, false);
            // The current bitmap gets the page being left; the next bitmap gets the previous
            // chapter's end lines, or an ad page in endLinesMode.
            drawTextPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getCurrentLine(),
                    pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
            if (!endLinesMode) {
                List<String> lastLines = pageCache.get(currentChapterIndex - 1).getEndLines();

                drawTextPage(pageWidget.getNextPage(), lastLines, pageCache.get(currentChapterIndex - 1).chapterName, pageCache.get(currentChapterIndex - 1).getIndex(), pageCache.get(currentChapterIndex - 1).getCount());
            } else {
                pageCache.get(currentChapterIndex - 1).getAdvEndIndex();

                drawAdPage(pageWidget.getNextPage(), pageCache.get(currentChapterIndex - 1).getIndex(), pageCache.get(currentChapterIndex - 1).getCount(), pageCache.get(currentChapterIndex).chapterName);
            }
            // Decremented only after drawing, because the draw calls above read the old index;
            // pageState 2 marks a backward chapter change.
            currentChapterIndex--;
            preloadChapter(currentChapterIndex - 1);
            pageState = 2;
        } else {
            // Within the chapter, the current bitmap is repainted first, as an ad page when on the
            // last page in endLinesMode. Java evaluates arguments left to right, so the footer
            // numbers below are read after getPreLines(true) has run.
            loadedIndex = currentChapterIndex;
            if (pageCache.get(currentChapterIndex).getIndex() == pageCache.get(currentChapterIndex).getCount()
                    && endLinesMode) {

                drawAdPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount(), pageCache.get(currentChapterIndex).chapterName);
            } else {

                drawTextPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getCurrentLine(),
                        pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
            }
            drawTextPage(pageWidget.getNextPage(), pageCache.get(currentChapterIndex).getPreLines(true), pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
        }
        return 0;
    }

    /**
     * Repaints both bitmaps with the current page of the current chapter without moving it.
     * Returns early while that chapter is not cached, for example before openChapter.
     */
    public void refreshPages() {
        if (pageCache.get(currentChapterIndex) == null) {
            return;
        }
        if (pageCache.get(currentChapterIndex).getIndex() == pageCache.get(currentChapterIndex).getCount()
                && endLinesMode) {

            drawAdPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getIndex(),
                    pageCache.get(currentChapterIndex).getCount(), pageCache.get(currentChapterIndex).chapterName);
            drawAdPage(pageWidget.getNextPage(), pageCache.get(currentChapterIndex).getIndex(),
                    pageCache.get(currentChapterIndex).getCount(), pageCache.get(currentChapterIndex).chapterName);
        } else {

            drawTextPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getCurrentLine(), pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
            drawTextPage(pageWidget.getNextPage(), pageCache.get(currentChapterIndex).getCurrentLine(), pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
        }
    }

    public void setPageWidget(BookPageWidget pageWidget) {
        this.pageWidget = pageWidget;
    }

    /**
     * An empty name keeps the current typeface; a font file that fails to load resets textPaint to
     * the default typeface. Only redraws; it does not rebuild line breaks.
     */
    public void setTypeface(boolean needrefresh) {

        String typeface = ReadConfig.getTypeface();
        if (!typeface.equals("")) {
            String fontPath = QUtils.Companion.getFontPath(activity, typeface);
            try {
                Typeface font = Typeface.createFromFile(fontPath);
                textPaint.setTypeface(font);
            } catch (Exception e) {
                textPaint.setTypeface(null);
                LogUtils.error(TAG, "设置字体异常");
            }

        }
        if (needrefresh) refreshPages();
    }

    public void setEndLinesMode(boolean endLinesMode) {
        this.endLinesMode = endLinesMode;
    }

    public void setAdvRange(int start, int count) {
        advStart = start;
        advCount = count;

        refreshPages();
    }

    /**
     * The bar runs from start to contentWidth, 12 to 14 px below the baseline, with zero corner
     * radius. The indent uses integer division: 8 spaces at size 48 give padding/2 + 96, while 3
     * spaces give 3/4 = 0 and no indent.
     */
    public void drawAdvLine(Canvas canvas, String line, float drawLocation) {

        int countStr = FontUtils.Companion.countStr(line, " ");
        System.out.println("长度：" + line.length() + " 绘制内容：" + line + " 空格数量" + countStr + "  字体大小：" + textPaint.getTextSize());
        float start = countStr > 0 ? (horizontalPadding / 2 + countStr / 4 * textPaint.getTextSize()) : horizontalPadding / 2;
        RectF advRectCenter = new RectF(start, 12 + drawLocation,
                contentWidth, 14 + drawLocation);
        canvas.drawRoundRect(advRectCenter, 0f, 0f, fillPaint);
    }

    /**
     * Redraws only when the level changes and no page animation is running; a change skipped
     * during animation shows on the next redraw.
     */
    public void setBatteryLevel(int level) {
        if (batteryLevel != level) {
            batteryLevel = level;
            if (pageWidget.isAnimating()) return;
            refreshPages();
        }
    }

    /**
     * Same rule as the battery, with a null check on pageWidget so it can run before
     * setPageWidget.
     */
    public void refreshTime() {
        String newTime = timeFormat.format(new Date());
        if (!timeText.equals(newTime)) {
            timeText = newTime;
            if (pageWidget != null && !pageWidget.isAnimating()) {
                refreshPages();
            }
        }
    }

    /**
     * Uses whatever linesPerPage and text size are current; unlike loadPage it rereads neither
     * from ReadConfig.
     */
    public void loadChapter(int index){
        pageCache.put(index, buildPage(chapters.get(index).getText(),chapters.get(index).getName()));
    }
    /**
     * Splits text into display lines at "\n", "\r\n" or width overflow, then lets the Page cut
     * them into pages of linesPerPage. The last partial line is always added, so empty text gives
     * one empty line and a trailing "\n" gives a trailing empty line.
     */
    public Page buildPage(String text,String chapName){
        Page page = new Page();
        page.chapterName = chapName;
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        float width = 0,left;
        int i = 0;
        // Each character is measured and appended until the line would reach contentWidth.
        // Every character is read, the last one too; the "\r\n" lookahead checks it is in range.
        for (i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
                if (ch == '\n') {
                    lines.add(line.toString());

                    line.delete(0, line.length());
                    width = 0;
                } else if (ch == '\r' && i + 1 < text.length() && text.charAt(i+1) == '\n') {
                    lines.add(line.toString());
                    line.delete(0, line.length());
                    width = 0;
                    i++;
                } else {
                    width += textPaint.measureText(ch + "");
                    left = contentWidth - width;
                    // Breaks before the character that would bring width to contentWidth or past
                    // it: with contentWidth 1000 and 49 px glyphs, 20 glyphs make 980, the 21st
                    // makes 1029, so 20 stay and the new line starts at 49.
                    if (left <= 0) {
                        lines.add(line.toString());
                        line.delete(0, line.length());
                        line.append(ch);
                        width = textPaint.measureText(ch + "");
                        continue;
                    }
                    line.append(ch);
                }
            }
        lines.add(line.toString());
        page.setLines(lines);
        page.setCountLine(linesPerPage,endLinesMode);
        return page;
    }
    /**
     * Before openChapter has run, loadedIndex is -1, so this sets currentChapterIndex to -1.
     */
    public void cancelLoad(){
        // Restores the chapter recorded when the last turn started and cancels its page move; a
        // turn into another chapter moved no page of the restored one.
        boolean sameChapter = currentChapterIndex == loadedIndex;
        currentChapterIndex = loadedIndex;
        if (sameChapter && pageCache.get(currentChapterIndex) != null) {
            pageCache.get(currentChapterIndex).cancel();
        }
    }
    /**
     * Rereads text size and line spacing from ReadConfig before layout so a new size or spacing
     * changes the line breaks; buildPage already calls setCountLine, and the call below repeats it
     * with the same values.
     */
    public void loadPage(int index, boolean refreshing ) {
        LogUtils.debug("page:", "--------------------" + index);
        textPaint.setTextSize(ReadConfig.getTvSizePx(activity));
        lineSpacing = ReadConfig.getLineSpace();
        updateLinesPerPage();
        pageCache.put(index, buildPage(chapters.get(index).getText(),chapters.get(index).getName()));
        pageCache.get(index).setCountLine(linesPerPage, endLinesMode);

        if (refreshing) {
            refreshPages();
        }
    }

    public void release() {
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        if (pageWidget != null) {
            pageWidget.release();
        }
    }

    /**
     * Returns the chapter index, the same value as getCurrentIndex, not a page number.
     */
    public int getCurrentPage() {
        return currentChapterIndex;
    }

    public int getChapterId() {
        return chapters.get(currentChapterIndex).getZid();
    }

    public int getCurrentIndex() {
        return currentChapterIndex;
    }

    /**
     * Treats page index 1 as the first page of a chapter.
     */
    public boolean isFirstPage() {
        return pageCache.get(currentChapterIndex).getIndex() == 1;
    }

    public boolean isLastPage() {
        return pageCache.get(currentChapterIndex).getIndex() == pageCache.get(currentChapterIndex).getCount();
    }

    public int getDisplayedPage() {
        return displayedPage;
    }

    public int getAdvCount() {
        return advCount;
    }

    public boolean isStarted() {
        return loadedIndex != -1;
    }

    /**
     * Works out page geometry: pageHeight is display height minus bottombarheight plus the status
     * bar height. With pageHeight 2200, state height 80, 20dp = 60 and footer text height 40,
     * contentTop is 180 and contentHeight is 2200 - 180 - 40 - 60 = 1920.
     */
    public void initPaints(boolean refresh, int bottombarheight) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight() - bottombarheight;
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        timeText = timeFormat.format(new Date());
        stateHeight = ScreenUtils.INSTANCE.getStateHeight();
        bottomMargin = QUtils.Companion.dip2px(activity, 10f);
        screenWidth = ScreenUtils.INSTANCE.getDmWidth();
        int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
        pageHeight = height + statusBarHeight;
        horizontalPadding = QUtils.Companion.dip2px(activity, 32f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ReadConfig.getTvSizePx(activity));
        textPaint.setColor(ReadConfig.getTvColor(activity));
        textPaint.setSubpixelText(true);

        // textPaint must already exist here because setTypeface sets its typeface; false avoids
        // redrawing before any page exists.
        setTypeface(false);
        backgroundPaint = new Paint();

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ReadConfig.getTvSizePx(activity));
        textPaint.setColor(ReadConfig.getTvColor(activity));
        textPaint.setSubpixelText(true);

        loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingPaint.setTextAlign(Paint.Align.LEFT);
        loadingPaint.setTextSize(ReadConfig.getTvSizePx(activity));
        loadingPaint.setColor(ReadConfig.getTvColor(activity));
        loadingPaint.setSubpixelText(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        borderWidth = activity.getResources().getDimension(R.dimen.reading_board_battery_border_width);

        footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerTextSize = QUtils.Companion.sp2px(activity, 12);
        footerPaint.setTextSize(footerTextSize);
        footerPaint.setTextAlign(Paint.Align.LEFT);
        footerPaint.setColor(ReadConfig.getTvColor(activity));

        Paint.FontMetrics fontMetrics = footerPaint.getFontMetrics();
        float footerHeight = fontMetrics.descent - fontMetrics.ascent;

        contentTop = ScreenUtils.INSTANCE.getStateHeight() + QUtils.Companion.dip2px(activity, 20f) + footerHeight;
        contentWidth = screenWidth - horizontalPadding;
        contentHeight = pageHeight - contentTop - footerHeight - QUtils.Companion.dip2px(activity, 20f);

        System.out.println(pageHeight + "   高度对比   " + height);

        // Placeholder background sized to the page; drawTextPage swaps in the configured bitmap.
        backgroundBitmap = Bitmap.createBitmap(ScreenUtils.INSTANCE.getDmWidth(), (int) pageHeight, Bitmap.Config.RGB_565);
        lineSpacing = ReadConfig.getLineSpace();
        updateLinesPerPage();
        if (refresh) {
            refreshPages();
        }
    }

    /**
     * Sets the shared state to LOADING and paints the message on both bitmaps.
     */
    public void showLoading() {
        loadState = DrawState.LOADING;
        drawLoadingState(pageWidget.getCurPage());
        drawLoadingState(pageWidget.getNextPage());
    }

    /**
     * When the last chapter change went backwards, loadedIndex is above currentChapterIndex and
     * turnForward runs; in every other case, including equal indices, turnBack runs.
     */
    public void checkPageTurn() {
        if (loadedIndex == -1) {
            return;
        }

        if (loadedIndex > currentChapterIndex) {

            turnForward();
        } else {

            turnBack();
        }
    }

    /**
     * Returns 1 at the last chapter and 2 when the next chapter is not cached yet. The chapter is
     * crossed when getNextLine(false) is null and the page index is not count - 1. Any exception
     * is caught and 0 is returned.
     */
    public int turnForward() {
        try {
            if (pageCache.get(currentChapterIndex).getNextLine(false) == null
                    && pageCache.get(currentChapterIndex).getIndex() != pageCache.get(currentChapterIndex).getCount() - 1) {
                if (currentChapterIndex >= chapters.size() - 1) {
                    return 1;
                } else if (pageCache.get(currentChapterIndex + 1) == null) {
                    return 2;
                }
                loadedIndex = currentChapterIndex;
                loadPage(currentChapterIndex + 1, false);
                // The page being left is drawn as text, or as an ad page in endLinesMode; the next
                // bitmap gets the first lines of the next chapter.
                if (!endLinesMode) {

                    drawTextPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getCurrentLine(),
                            pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
                } else {
                    drawAdPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getIndex(),
                            pageCache.get(currentChapterIndex).getCount(), pageCache.get(currentChapterIndex).chapterName);
                }
                List<String> firstLines = pageCache.get(currentChapterIndex + 1).getFirstLines();

                drawTextPage(pageWidget.getNextPage(), firstLines, pageCache.get(currentChapterIndex + 1).chapterName, pageCache.get(currentChapterIndex + 1).getIndex(), pageCache.get(currentChapterIndex + 1).getCount());
                // Incremented only after drawing, then the chapter after the new one is requested;
                // pageState 1 marks a forward chapter change.
                currentChapterIndex++;
                preloadChapter(currentChapterIndex + 1);
                pageState = 1;
            } else {
                loadedIndex = currentChapterIndex;
                drawTextPage(pageWidget.getCurPage(), pageCache.get(currentChapterIndex).getCurrentLine(), pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
                // When the next page is the chapter's last (index equals count - 1) in
                // endLinesMode, addIndex advances the Page and the next bitmap shows the ad page
                // instead of text.
                if (pageCache.get(currentChapterIndex).getIndex() == pageCache.get(currentChapterIndex).getCount() - 1
                        && endLinesMode) {
                    pageCache.get(currentChapterIndex).addIndex();
                    drawAdPage(pageWidget.getNextPage(), pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount(), pageCache.get(currentChapterIndex).chapterName);
                } else {
                    drawTextPage(pageWidget.getNextPage(), pageCache.get(currentChapterIndex).getNextLine(true), pageCache.get(currentChapterIndex).chapterName, pageCache.get(currentChapterIndex).getIndex(), pageCache.get(currentChapterIndex).getCount());
                }
            }
        } catch (Exception ignored) {
        }
        return 0;

    }

    /**
     * Replaces the chapter list and drops every cached Page, then paints both bitmaps with the
     * same page: the first when isNext, otherwise the last. loadedIndex is set to chapterIdx, so
     * isStarted becomes true.
     */
    public void openChapter(List<Chapter> chapters, int chapterIdx, boolean isNext) {
        this.chapters = chapters;
        loadedIndex = chapterIdx;
        pageCache.clear();
        loadState = DrawState.FINISH;
        currentChapterIndex = chapterIdx;
        pageCache.put(chapterIdx, buildPage(chapters.get(chapterIdx).getText(), chapters.get(chapterIdx).getName()));
        System.out.println("当前章节信息" + pageCache);
        if (isNext) {

            drawTextPage(pageWidget.getCurPage(), pageCache.get(chapterIdx).getFirstLines(), pageCache.get(chapterIdx).chapterName, pageCache.get(chapterIdx).getIndex(), pageCache.get(chapterIdx).getCount());
            drawTextPage(pageWidget.getNextPage(), pageCache.get(chapterIdx).getFirstLines(), pageCache.get(chapterIdx).chapterName, pageCache.get(chapterIdx).getIndex(), pageCache.get(chapterIdx).getCount());
        } else {

            drawTextPage(pageWidget.getCurPage(), pageCache.get(chapterIdx).getEndLines(), pageCache.get(chapterIdx).chapterName, pageCache.get(chapterIdx).getIndex(), pageCache.get(chapterIdx).getCount());
            drawTextPage(pageWidget.getNextPage(), pageCache.get(chapterIdx).getEndLines(), pageCache.get(chapterIdx).chapterName, pageCache.get(chapterIdx).getIndex(), pageCache.get(chapterIdx).getCount());
        }
        preloadChapter(chapterIdx - 1);
        preloadChapter(chapterIdx + 1);
    }
}
