/*
 * Dialog click handler that ignores the clicked position and does nothing.
 */
package com.talnodex.yuelai.comic.ui

import com.talnodex.yuelai.ui.view.GetDialog

class RemoveAdClickListener : GetDialog.OnClick {
    override fun click(position: Int) {
    }
}
