package com.talnodex.yuelai.utils

import android.widget.TextView

class FontUtils {
    companion object {
        /** Draws the view's text in bold without changing its typeface. */
        fun setTextBold(textView: TextView) {
            textView.paint.isFakeBoldText = true
            textView.invalidate()
        }

        /**
         * Removes script and style blocks and every other HTML tag. Spaces and line breaks are
         * kept, so indented paragraphs stay as they were.
         */
        fun delHTMLTag(htmlStr: String): String {
            return htmlStr
                .replace(Regex("<script[^>]*?>[\\s\\S]*?</script>", RegexOption.IGNORE_CASE), "")
                .replace(Regex("<style[^>]*?>[\\s\\S]*?</style>", RegexOption.IGNORE_CASE), "")
                .replace(Regex("<[^>]+>"), "")
        }

        /** How many times sub occurs in str, without overlaps. An empty sub gives 0. */
        fun countStr(str: String, sub: String): Int {
            if (sub.isEmpty()) return 0
            var count = 0
            var index = str.indexOf(sub)
            while (index != -1) {
                count++
                index = str.indexOf(sub, index + sub.length)
            }
            return count
        }
    }
}
