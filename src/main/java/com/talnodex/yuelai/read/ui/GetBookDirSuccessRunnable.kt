/*
 * Opens the saved chapter when the chapter list has entries, using the first chapter's URL if none
 * was saved, and loads it with refresh.
 */
package com.talnodex.yuelai.read.ui

class GetBookDirSuccessRunnable(private val loader: GetBookDirRunnable): Runnable {
    override fun run() {
        if(loader.activity.mChapterList.size>0){
            if(loader.activity.readData.chapter_url==""){
                loader.activity.readData.chapter_url=loader.activity.mChapterList[0].chapter_url
            }
            loader.activity.getReadText(loader.activity.readData.chapter_url,loader.activity.readData.chapter_index,true)
        }
    }
}
