/*
 * Splits one chapter's text lines into fixed-size pages and tracks which page is showing. setLines
 * must be called first, then setCountLine, which sets the lines per page and works out the page
 * total. The navigation methods then move the zero-based index and slice the matching lines out of
 * the list. Most moves save the prior index in lastIndex so that cancel can undo one step.
 */
package com.talnodex.yuelai.read.bean;

import com.talnodex.yuelai.utils.CatchUtils;
import com.talnodex.yuelai.utils.QUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Page {

    /**
     * Zero-based page number; getIndex reports it one-based.
     */
    int index;
    /**
     * Total pages from setCountLine, counting one extra page when an ad was requested.
     */
    int count;

    public String chapterName;

    /**
     * Index before the last recorded move; -1 until something records it, so cancel before that
     * sets index to -1.
     */
    int lastIndex = -1;

    List<String> lines;

    /**
     * Lines per page; must be positive before any paging method divides by it.
     */
    int countLine;

    /**
     * 添加偏移
     */
    public int addIndex() {
        lastIndex = index;
        return ++index;
    }

    /**
     * 撤销偏移
     */
    public void cancel() {
        index = lastIndex;
    }

    public void getAdvEndIndex() {
        // Puts index one past the last text page: 25 lines at 10 per page gives 24/10+1 = 3, while
        // text pages are 0 to 2.
        index = (lines.size() - 1) / countLine + 1;
    }

    public int getCount() {
        return count;
    }

    public List<String> getCurrentLine() {
        int start = (index) * countLine;
        List<String> result = new ArrayList<>();
        // The last page may be short, so copy only what remains after start.
        int number = Math.min(countLine, lines.size() - (start));
        for (int i = 0 ; i < number ; i++){
            result.add(lines.get(start + i));
        }
        return result;
    }

    public List<String> getEndLines() {
        lastIndex = index;
        // Jumps to the last text page; 25 lines at 10 per page gives index 2.
        index = (lines.size() - 1) / countLine;

        int end = lines.size() - index * countLine;

        List<String> result = new ArrayList<>();
        // A single page holds every line, so the whole list is copied.
        if (lines.size() <= end)
            result.addAll(lines);
        else {
            for (int i = lines.size() - end; i < lines.size(); i++) {
                result.add(lines.get(i));
            }
        }
        return result;
    }

    public List<String> getFirstLines() {
        lastIndex = index;
        index = 0;

        List<String> result = new ArrayList<>();
        for (int i = 0, size = Math.min(lines.size(), countLine); i < size; i++) {
            result.add(lines.get(i));
        }
        return result;
    }

    public int  getIndex() {
        return index + 1;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public List<String>  getNextLine(boolean record) {
        int last;
        // Index of the last text page: an exact multiple of countLine would otherwise overshoot by
        // one.
        if (lines.size() % countLine == 0)
            last = lines.size() / countLine - 1;
        else
            last = lines.size() / countLine;
        // Null means there is no following text page.
        if (index >= last)
            return null;

        if (record) lastIndex = index;
        index++;
        int start = (index) * countLine;
        List<String> result = new ArrayList<>();
        int number = Math.min(countLine, lines.size() - (start));
        for (int i = 0; i < number; i++){
            result.add(lines.get(start + i));
        }
        // Without record this is only a peek: index goes back to where it was.
        if (!record) index--;
        return result;
    }

    public List<String>  getPreLines(boolean record) {
        // Null at the first page, and also when index equals count.
        if ((index<=0) || (index==count))
            return null;

        if (record) lastIndex = index;

        index--;
        int start = index * countLine;
        List<String> result = new ArrayList<>();
        for (int i = 0; i < countLine; i++) {
            if (start + i >= lines.size())
                break;
            result.add(lines.get(start + i));
        }
        // Without record the index is restored, so the call only previews the earlier page.
        if (!record)
            index++;
        return result;
    }

    public boolean isShowAd(){
        long time = CatchUtils.Companion.getAdTime();
        long dqtime = new Date().getTime() / 1000;
        // True while the seconds elapsed since the stored ad time are fewer than getAdsTime from
        // the init bean.
        if (QUtils.Companion.getInitBean().getAdsTime() > dqtime - time) {
            return true;
        } else {
            return false;
        }
    }

    public void setCountLine(int countLine,boolean isAd) {
        this.countLine = countLine;
        // Fewer lines than one page still counts as one page.
        if (lines.size() < countLine)
            this.count = 1;
        else {
            // Rounds up: 25 lines at 10 per page gives 2, plus 1 for the remainder, so 3; with
            // isAd it becomes 4.
            this.count = lines.size() / countLine;
            if ((lines.size() % countLine)!=0)
                this.count++;
        }
        if(isAd){
            this.count++;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }



}
