package com.talnodex.yuelai.read.ui

import com.talnodex.yuelai.ui.view.GetDialog

/**
 * Answers GetDialog's click callback; a click at any position changes nothing.
 */
class RemoveAdClickListener : GetDialog.OnClick {
    override fun click(position:Int) {

    }
}
