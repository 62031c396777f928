/*
 * Keeps the app's local data in one SQLite file under the app's files directory: the bookshelf,
 * reading history, saved websites, bookmarks, search records, and an offline cache of books,
 * chapters, comic images and videos. init has to run first, because it opens the database and
 * creates any missing tables; every method that touches a table dereferences db with !!. Most
 * writes first check for a matching row and then either insert or update, so duplicates are kept
 * out by the code, not by table constraints. Cached rows link by id: cache_chapter.cache_id and
 * cache_comic_img.bookId hold cache_book._id, and cache_comic_img.chapterId holds
 * cache_chapter._id. Rows are read back by column position, so the readers depend on the column
 * order declared in init.
 */
package com.talnodex.yuelai.utils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.bean.ChapterCacheBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.ComicImgBean
import com.talnodex.yuelai.bean.VideoLoadBean
import com.talnodex.yuelai.bean.WebSiteBean
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Has no instance state; every call goes through the companion object, so the whole process shares
 * one database handle.
 */
class SqlDataUtils {

    companion object {

        /**
         * Stays null until init assigns it; each later call reuses this one handle.
         */
        private var db: SQLiteDatabase? = null
        /**
         * Log tag used by only some of the methods; others pass their own literal tags.
         */
        var TAG = "SqlDataUtils"

        /**
         * Each "create table if not exists" is skipped when the table is already there, so a
         * column added to one of these statements never reaches an existing database file. SQLite
         * uses type affinity, so sizes such as integer(4) or varchar(50) are not enforced.
         */
        fun init(context: Context) {
            // Calling init again opens a new handle and replaces db. bookshelf and read_history
            // share one eleven-column layout (_id, web_id, b_type, b_name, b_img, c_name,
            // c_list_url, c_add_url, c_index, page_index, addTime), and selectShelf and
            // selectReadHistory read it by index 0 to 10.
            db = SQLiteDatabase.openOrCreateDatabase("${context.filesDir}/reading.db3", null)
            //图片尺寸
            db!!.execSQL("create table if not exists comic_read_img(" +
                    "_id integer primary key autoincrement, " +
                    "imgUrl varchar(100), " +
                    "width integer(4), " +
                    "height integer(4))")
            //书架
            db!!.execSQL("create table if not exists bookshelf(_id integer primary key autoincrement, " +
                    " web_id integer(4), " +
                    " b_type integer(2), " +
                    " b_name varchar(100), " +
                    "b_img varchar(100), " +
                    "c_name varchar(100), " +
                    "c_list_url varchar(50), " +
                    "c_add_url varchar(50), " +
                    "c_index integer(4), " +
                    "page_index integer(4), " +
                    " addTime date(20))")
            //阅读历史
            db!!.execSQL(
                "create table if not exists read_history(_id integer primary key autoincrement, " +
                        " web_id integer(4), " +
                        " b_type integer(2), " +
                        " b_name varchar(100), " +
                        "b_img varchar(100), " +
                        "c_name varchar(100), " +
                        "c_list_url varchar(50), " +
                        "c_add_url varchar(50), " +
                        "c_index integer(4), " +
                        "page_index integer(4), " +
                        " addTime date(20))"
            )
            //网站数据库
            db!!.execSQL("create table if not exists website_table( " +
                    "_id integer primary key autoincrement, " +
                    "url varchar(100), " +
                    "name varchar(50), " +
                    "w_state integer(2))")
            //书签数据
            db!!.execSQL(
                "create table if not exists bookmark( " +
                        "_id integer primary key autoincrement, " +
                        "web_url varchar(100), " +
                        "b_name varchar(50), " +
                        "c_name varchar(50), " +
                        "c_index integer(6), " +
                        "add_time varchar(50))"
            )
            //下载数据库
            db!!.execSQL(
                "create table if not exists cache_book( " +
                        "_id integer primary key autoincrement, " +
                        "web_name varchar(50), " +
                        "web_id integer(4), " +
                        "cache_type integer(6), " +
                        "name varchar(50), " +
                        "img_url varchar(100), " +
                        "add_time varchar(50))"
            )
            // Chapter cache rows: c_state is 0 when addCacheList inserts the row and becomes 1
            // once the chapter is cached. chapter_num holds the expected number of comic images
            // for that chapter. Readers take c_state from index 7 and c_text from index 5, so this
            // column order has to stay.
            db!!.execSQL(
                "create table if not exists cache_chapter( " +
                        "_id integer primary key autoincrement, " +
                        "cache_id integer(6), " +
                        "c_url varchar(100), " +
                        "c_name varchar(50), " +
                        "c_index integer(6), " +
                        "c_text text, " +
                        "chapter_num integer(6), " +
                        "c_state integer(2))"
            )
            // One row per comic image of a cached chapter; addComicImg inserts state 0 and
            // setComicImgState sets it to 1 once the image is done.
            db!!.execSQL(
                "create table if not exists cache_comic_img( " +
                        "_id integer primary key autoincrement, " +
                        "bookId integer(6), " +
                        "chapterId integer(6), " +
                        "img_index integer(6), " +
                        "url varchar(100), " +
                        "state integer(6), " +
                        "c_content text)"
            )
            // Video download rows are keyed in practice by httpUrl. fileNumber is the expected
            // total and loadNumber counts finished parts, and selectVidLoad compares the two.
            // addLoadVideo writes a millisecond Long into add_time.
            db!!.execSQL(
                "create table if not exists cache_video( " +
                        "_id integer primary key autoincrement, " +
                        "name varchar(50), " +
                        "pic varchar(100), " +
                        "webId integer(6), " +
                        "httpUrl text, " +
                        "pathUrl text, " +
                        "fileNumber integer(6), " +
                        "loadNumber integer(6), " +
                        "add_time varchar(50))"
            )
            //搜索数据库
            db!!.execSQL(
                "create table if not exists search_record( " +
                        "_id integer primary key autoincrement, " +
                        "search_name varchar(50), " +
                        "web_id integer(4), " +
                        "web_name varchar(50), " +
                        "b_type integer(4), " +
                        "b_name varchar(50), " +
                        "new_name varchar(50), " +
                        "img_url varchar(100), " +
                        "author varchar(50), " +
                        "details text, " +
                        "b_state varchar(50), " +
                        "classify varchar(50))"
            )
            // Recent search terms grouped by type; addSeekRecord keeps each name/type pair at most
            // once.
            db!!.execSQL(
                "create table if not exists seek_record( " +
                        "_id integer primary key autoincrement, " +
                        "name varchar(50), " +
                        "type varchar(50) )"
            )
        }

        /**
         * Has no duplicate check, so one url can have several rows; getImg reads the last row its
         * query returns. Any exception is swallowed after printing a message.
         */
        fun setImgData(url: String, width: Int, height: Int) {
            try {
                val vc = ContentValues()
                vc.put("imgUrl", url)
                vc.put("width", width)
                vc.put("height", height)
                db!!.insert("comic_read_img", null, vc)
            } catch (e: Exception) {
                println("保存图片大小失败")
            }
        }

        //更新当前章节的阅读页码
        fun updateShelf(book: BookBean) {
            // c_name and b_name are bound as arguments, while the numbers are spliced in as quoted
            // text; the integer affinity of those columns stores '3' as 3. Setting addTime to the
            // current millisecond moves the book to the top of selectShelf, which sorts by addTime
            // desc. web_id is not part of the match, so every row with that name and type is
            // changed.
            db!!.execSQL(
                "UPDATE bookshelf SET " +
                        " c_name=? , " +
                        " c_index = '" + book.chapter_index + "' , " +
                        "  page_index = '" + book.page_index + "'," +
                        "  addTime = '" + Date().time + "' " +
                        "WHERE b_name=? and b_type = '" + book.book_read_type + "'",
                arrayOf(book.new_chapter, book.name)
            )
            // execSQL returns nothing, so this only logs the text of the Unit object, not a row
            // count.
            LogUtils.log("sqlData", "${Unit}")
        }

        /**
         * Matches on b_name alone, so shelf rows of every type with that name get the new chapter,
         * web_id and chapter-list url. page_index goes back to 0 and addTime is left unchanged, so
         * the shelf order stays the same.
         */
        fun updateShelfById(book: BookBean) {
            db!!.execSQL(
                "UPDATE bookshelf SET " +
                        "c_name=?," +
                        "c_index='" + book.chapter_index + "'," +
                        "web_id = '" + book.web_id + "', " +
                        "c_list_url = ?," +
                        "page_index = '0' " +
                        "WHERE b_name=? ",
                arrayOf(book.new_chapter, book.chapter_list_url, book.name)
            )
        }

        //更新书架中该书（name + type）的章节目录地址
        fun updateBookShelfUrl(name: String, url: String, type: Int) {
            // All three values are bound; the Int type goes into the argument array as Any.
            db!!.execSQL("UPDATE bookshelf SET c_list_url = ? WHERE b_name = ? and b_type = ?", arrayOf<Any>(url, name, type))
        }

        //修改收藏网站数据
        fun updateWebsite(data: WebSiteBean) {
            LogUtils.log("update_data", "修改状态：" + data.web_state)
            // The state value is written into the SQL text and the url is bound. This changes
            // every row with that url, which addWebsite keeps to at most one.
            db!!.execSQL("UPDATE website_table SET w_state='${data.web_state}' WHERE url=?", arrayOf(data.web_url))
        }

        fun delReadHistory(type: Int) {
            // The type is bound as text; because b_type has integer affinity, SQLite converts '1'
            // to 1 before comparing, so the rows still match.
            db!!.delete("read_history", "b_type = ?", arrayOf(type.toString()))
        }

        //保存数据
        fun addSeekRecord(name: String, type: String) {
            // Deleting before inserting gives a repeated entry a new, higher _id. For example,
            // with a(_id 1) and b(_id 2), adding a again deletes 1 and inserts 3, so
            // selectRecordByType lists a before b.
            db!!.delete("seek_record", "name = ? and type = ?", arrayOf(name, type))
            val vc = ContentValues()
            vc.put("name", name)
            vc.put("type", type)
            db!!.insert("seek_record", null, vc)
        }

        //查询全部分类的记录
        fun selectRecordByType(type: String): ArrayList<String> {
            val list = ArrayList<String>()
            // An empty type skips the query and returns an empty list.
            if (type != "") {
                val cursor =
                    db!!.rawQuery("select name,_id from seek_record where type = ? order by _id desc", arrayOf(type))
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0))
                }
                cursor.close()
            } else {
                LogUtils.log(TAG, "查询类型为空")
            }
            return list
        }

        /**
         * Removes every search term of one type; other types are untouched.
         */
        fun deleteRecordByType(type: String) {
            db!!.delete("seek_record", "type = ?", arrayOf(type))

        }

        /**
         * Clears the search tables and the book, chapter and comic-image caches. cache_video,
         * bookshelf, read_history, bookmark, website_table and comic_read_img are left as they
         * are. There is no transaction, so an exception stops the remaining deletes and is only
         * logged.
         */
        fun deleteAllCache() {
            try {
                db!!.delete("seek_record", null, null)
                db!!.delete("search_record", null, null)
                db!!.delete("cache_book", null, null)
                db!!.delete("cache_chapter", null, null)
                db!!.delete("cache_comic_img", null, null)
            } catch (e: Exception) {
                LogUtils.log(TAG, "清理数据库缓存异常")
            }
        }

        //删除缓存书籍及其章节和漫画图片，书籍和章节都删除成功才返回 true
        fun deleteCacheBook(id: Int): Boolean {
            // Deletes the book, then its chapters, then its comic images. It returns true only
            // when both the book and at least one chapter were removed, so a cached book with no
            // chapters is deleted but still reports false. Image rows are removed whatever their
            // count.
            try {
                val bookNum = db!!.delete("cache_book", "_id = ?", arrayOf(id.toString()))
                val chapterNum = db!!.delete("cache_chapter", "cache_id = ?", arrayOf(id.toString()))
                db!!.delete("cache_comic_img", "bookId = ?", arrayOf(id.toString()))
                if (bookNum > 0 && chapterNum > 0) {
                    return true
                }
            } catch (e: Exception) {
                LogUtils.log("sqlDataUtils", "删除缓存异常")
            }
            return false
        }

        //查询网站是否收藏
        fun selectWebsite(url: String): Int {
            // Returns the w_state column (index 3) of the first matching row, -1 when the url is
            // not stored, and 0 for an empty url without querying. Because a stored state can also
            // be 0, a result of 0 does not tell the two apart.
            return if (url != "") {
                val cursor = db!!.rawQuery("select * from website_table where url = ?", arrayOf(url))
                if (cursor.moveToFirst()) {
                    val data = cursor.getInt(3)
                    cursor.close()
                    return data
                }
                cursor.close()
                -1
            } else 0
        }

        //查询网站是否收藏
        private fun selectWebsiteNum(url: String): Int {
            // Returns how many rows have this url; addWebsite inserts only when the count is 0.
            val cursor = db!!.rawQuery("select * from website_table where url = ?", arrayOf(url))
            val data = cursor.count
            cursor.close()
            return data
        }

        //查询所有网站数据
        fun selectAllWebsite() {
            // Writes every website row to the log and returns nothing.
            val cursor = db!!.rawQuery("select * from website_table ", null)
            LogUtils.log("result_all", cursor.count.toString())
            while (cursor.moveToNext()) {
                LogUtils.log(
                    "result_all",
                    "_id: ${cursor.getInt(0)}   地址：${cursor.getString(1)}  名字： ${cursor.getString(2)}  状态： ${cursor.getInt(3)}"
                )
            }
            cursor.close()
        }

        /**
         * Maps columns 0 to 7 of cache_video by position; add_time (index 8) is not read.
         */
        fun getVideoLoad(): List<VideoLoadBean> {
            val list = ArrayList<VideoLoadBean>()
            val cursor = db!!.rawQuery("select * from cache_video", null)
            while (cursor.moveToNext()) {
                val v = VideoLoadBean()
                v.vid = cursor.getLong(0)
                v.vodName = cursor.getString(1)
                v.vodPic = cursor.getString(2)
                v.webId = cursor.getInt(3)
                v.vodNetworkUrl = cursor.getString(4)
                v.vodUrl = cursor.getString(5)
                v.fileNumber = cursor.getInt(6)
                v.loadNumber = cursor.getInt(7)
                list.add(v)
            }
            cursor.close()
            return list
        }

        /**
         * When no row has this id, the result is a new VideoLoadBean with its default fields, not
         * null.
         */
        fun getVideoLoadById(id: Int): VideoLoadBean {
            val vod = VideoLoadBean()
            val cursor = db!!.rawQuery("select * from cache_video where _id = '$id'", null)
            if (cursor.moveToFirst()) {
                vod.vid = cursor.getLong(0)
                vod.vodName = cursor.getString(1)
                vod.vodPic = cursor.getString(2)
                vod.webId = cursor.getInt(3)
                vod.vodNetworkUrl = cursor.getString(4)
                vod.vodUrl = cursor.getString(5)
                vod.fileNumber = cursor.getInt(6)
                vod.loadNumber = cursor.getInt(7)
            }
            return vod
        }

        /**
         * Returns pathUrl of the first row with this network url, or an empty string when there is
         * none.
         */
        fun selectVideoPath(url: String): String {
            val cursor = db!!.rawQuery("select pathUrl from cache_video where httpUrl = ? ", arrayOf(url))
            return if (cursor.moveToFirst()) {
                val result = cursor.getString(0)
                cursor.close()
                result
            } else ""
        }

        /**
         * Writes the total only while the stored fileNumber is still 0, so the first nonzero call
         * wins. For example, stored 0 and num 12 gives 12; a later call with 15 leaves it at 12.
         * If no row matches, nothing changes.
         */
        fun updateFileNUmber(url: String, num: Int) {
            val cursor = db!!.rawQuery("select fileNumber from cache_video where httpUrl = ?", arrayOf(url))
            if (cursor.moveToFirst()) {
                val load = cursor.getInt(0)
                cursor.close()
                if (load == 0) {
                    val vc = ContentValues()
                    vc.put("fileNumber", num)
                    db!!.update("cache_video", vc, "httpUrl = ?", arrayOf(url))
                }
            }
        }

        /**
         * Reads loadNumber, adds one and writes it back, then returns the new value. For example,
         * 4 is stored as 5 and 5 is returned. With no matching row, the count starts from 0, 1 is
         * returned and the update changes no row.
         */
        fun updateLoadNumber(url: String): Int {
            val vc = ContentValues()
            var load = 0
            val cursor = db!!.rawQuery("select loadNumber from cache_video where httpUrl = ?", arrayOf(url))
            if (cursor.moveToFirst()) {
                load = cursor.getInt(0)
                cursor.close()
            }
            load++
            vc.put("loadNumber", load)
            db!!.update("cache_video", vc, "httpUrl = ? ", arrayOf(url))
            return load
        }

        fun updateLoadPath(url: String, path: String) {
            val vc = ContentValues()
            vc.put("pathUrl", path)
            db!!.update("cache_video", vc, "httpUrl = ? ", arrayOf(url))
        }

        /**
         * Reports true when loadNumber has reached fileNumber. A row fresh from addLoadVideo has
         * both at 0, so it reports true until updateFileNUmber stores a nonzero total. A missing
         * row gives false.
         */
        fun selectVidLoad(url: String): Boolean {
            val cursor = db!!.rawQuery("select fileNumber,loadNumber from cache_video where httpUrl = ?", arrayOf(url))
            return if (cursor.moveToFirst()) {
                val total = cursor.getInt(0)
                val num = cursor.getInt(1)
                cursor.close()
                total == num
            } else false
        }

        /**
         * Removes only the cache_video row; files at pathUrl are not touched here.
         */
        fun deleteVidLoad(id: Int) {
            db!!.delete("cache_video", "_id = ?", arrayOf(id.toString()))
        }

        //查询书架中是否已有该书
        fun isBookOnShelf(name: String, type: Int): Boolean {
            // The name is bound and the type is written into the SQL text; any matching row
            // counts, whatever its web_id.
            val cursor =
                db!!.rawQuery("select * from bookshelf where b_name = ? and b_type = '" + type + "'", arrayOf(name))
            val data = cursor.count > 0
            cursor.close()
            return data
        }

        //查询全部书架数据
        fun selectShelf(type: String): MutableList<BookBean>? {
            // Gives null for an empty type and a list, possibly empty, otherwise;
            // selectReadHistory gives an empty list in both cases. Rows come newest first by
            // addTime. addTime (index 10) is only logged, not stored on the bean.
            val cursor = if (type != "") {
                db!!.rawQuery("select * from bookshelf where b_type = ? order by addTime desc", arrayOf(type))
            } else null
            val list = ArrayList<BookBean>()
            if (cursor != null) {
                println("查询结果数量 ${cursor.count}")
                while (cursor.moveToNext()) {
                    val book = BookBean()
                    book.id = cursor.getLong(0)
                    book.web_id = cursor.getInt(1)
                    book.book_read_type = cursor.getInt(2)
                    book.name = cursor.getString(3)
                    book.book_img = cursor.getString(4)
                    book.new_chapter = cursor.getString(5)
                    book.chapter_list_url = cursor.getString(6)
                    book.web_add_url = cursor.getString(7)
                    book.chapter_index = cursor.getInt(8)
                    book.page_index = cursor.getInt(9)
                    LogUtils.log("dataUtils", "添加时间 ${cursor.getLong(10)}")
                    list.add(book)
                }
                cursor.close()
                return list
            }
            return null
        }

        /**
         * Returns 1 whenever the delete call finishes, even if no row matched, and 0 only when it
         * throws.
         */
        fun deleteShelf(name: String, type: String): Int {
            var err = 1
            try {
                db!!.delete("bookshelf", "b_name = ? and b_type = ?", arrayOf(name, type))
            } catch (e: Exception) {
                err = 0
                LogUtils.log("deleteShelf", "书架删除异常$e")
            }

            return err
        }

        fun addWebsite(data: WebSiteBean): Int {
            // Returns 1 after inserting a url not yet stored. It returns 0 when the url already
            // exists or the insert throws, so 0 does not mean failure alone.
            return if (selectWebsiteNum(data.web_url) == 0) {
                try {
                    val vc = ContentValues()
                    vc.put("url", data.web_url)
                    vc.put("name", data.web_name)
                    vc.put("w_state", data.web_state)
                    db!!.insert("website_table", null, vc)
                    1
                } catch (e: Exception) {
                    println("保存书库失败")
                    0
                }
            } else 0
        }

        fun addShelf(book: BookBean): Int {
            // A book already on the shelf (same name and type) goes through updateShelf and gives
            // 0. A new book is inserted with addTime set to now and gives 1, and a failed insert
            // also gives 0.
            return if (isBookOnShelf(book.name, book.book_read_type)) {
                updateShelf(book)
                0
            } else {
                try {
                    val vc = ContentValues()
                    vc.put("web_id", book.web_id)
                    vc.put("b_type", book.book_read_type)
                    vc.put("b_name", book.name)
                    vc.put("b_img", book.book_img)
                    vc.put("c_name", book.new_chapter)
                    vc.put("c_index", book.chapter_index)
                    vc.put("c_list_url", book.chapter_list_url)
                    vc.put("c_add_url", book.web_add_url)
                    vc.put("page_index", book.page_index)
                    vc.put("addTime", Date().time)
                    db!!.insert("bookshelf", null, vc)
                    1
                } catch (e: Exception) {
                    println("保存书库失败")
                    0
                }
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun addBookmark(data: BookBean): Boolean {
            // The duplicate check matches web_url, name and chapter index. False comes back both
            // when the bookmark already exists and when the insert throws. add_time is stored as
            // formatted text with two spaces between date and time, and selectAllBookmark returns
            // it as end_time.
            return if (!selectBookmarkByName(data)) {
                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd  HH:mm")
                    val curDate = Date(System.currentTimeMillis())
                    val timeStr = formatter.format(curDate)
                    val vc = ContentValues()
                    vc.put("web_url", data.web_url)
                    vc.put("b_name", data.name)
                    vc.put("c_name", data.new_chapter)
                    vc.put("c_index", data.chapter_index)
                    vc.put("add_time", timeStr)
                    db!!.insert("bookmark", null, vc)
                    true
                } catch (e: Exception) {
                    println("保存书签失败")
                    false
                }
            } else false
        }

        /**
         * Returns true unless the delete throws, even when no row had this id.
         */
        fun deleteBookmark(id: Int): Boolean {
            return try {
                db!!.delete("bookmark", "_id = ?", arrayOf(id.toString()))
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * The chapter index is bound as text and compared against the integer c_index column,
         * which converts it. The deleted-row count is logged, but any completed call returns true.
         */
        fun deleteBookmark(data: BookBean): Boolean {
            return try {
                val del = arrayOf(data.web_url, data.name, data.chapter_index.toString())
                val dr = db!!.delete("bookmark", "web_url = ? and b_name = ? and c_index = ?", del)
                LogUtils.log("sqlData", "删除状态：$dr")
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * True when a bookmark exists for this exact web_url, book name and chapter index;
         * addBookmark uses it to avoid duplicates.
         */
        fun selectBookmarkByName(data: BookBean): Boolean {
            LogUtils.log("selectBookmarkByName", "请求判断参数：${data.web_url}  -- ${data.name}   --- ${data.chapter_index}")
            val cursor =
                db!!.rawQuery(
                    "select * from bookmark where web_url = ? and b_name = ? and c_index = '${data.chapter_index}'",
                    arrayOf(data.web_url, data.name)
                )
            val result = cursor.count > 0
            cursor.close()
            return result
        }

        /**
         * Returns every bookmark of one book. The query has no order by clause, so SQLite sets the
         * order. Only _id, c_name (index 3), c_index (index 4) and the add_time text (index 5) are
         * copied onto each Chapter.
         */
        fun selectAllBookmark(data: BookBean): MutableList<Chapter> {
            val cursor =
                db!!.rawQuery("select * from bookmark where web_url = ? and b_name = ?", arrayOf(data.web_url, data.name))
            LogUtils.log("selectAllBookmark", cursor.count.toString())
            val list = ArrayList<Chapter>()
            while (cursor.moveToNext()) {
                LogUtils.log(
                    "result_all",
                    "_id: ${cursor.getInt(0)}   地址：${cursor.getString(1)}  名字： ${cursor.getString(2)}  章节名字： ${cursor.getString(
                        3
                    )}  章节下标： ${cursor.getInt(4)}  添加时间： ${cursor.getString(5)}"
                )
                val chapter = Chapter()
                chapter.id = cursor.getLong(0)
                chapter.name = cursor.getString(3)
                chapter.chapter_index = cursor.getInt(4)
                chapter.end_time = cursor.getString(5)
                list.add(chapter)
            }
            cursor.close()
            return list
        }

        /**
         * Joins each chapter to its cached book through cache_id = cache_book._id and matches by
         * book name and chapter index. It returns the first row's text. The result is an empty
         * string both when no row matches and when the chapter row exists but its text is still
         * the empty value addCacheList stores.
         */
        fun selectChapterCache(name: String, index: Int): String {
            val cursor =
                db!!.rawQuery(
                    "select cache_chapter.c_text " +
                            "from cache_chapter,cache_book where  cache_book.name = ? " +
                            "and cache_chapter.c_index = $index and cache_chapter.cache_id = cache_book._id",
                    arrayOf(name)
                )
            LogUtils.log("selectChapterCache", cursor.count.toString())
            return if (cursor.count > 0) {
                cursor.moveToFirst()
                LogUtils.log("selectChapterCache", "内容查询结果：${cursor.getString(0)}")
                cursor.getString(0)
            } else {
                cursor.close()
                ""
            }
        }

        /**
         * Returns the new row id, or 0 when a row with this network url already exists. Both
         * counters start at 0 so updateFileNUmber and updateLoadNumber can take over.
         */
        fun addLoadVideo(video: VideoLoadBean): Long {
            return if (!isVideoExist(video.vodNetworkUrl)) {
                val vc = ContentValues()
                vc.put("name", video.vodName)
                vc.put("pic", video.vodPic)
                vc.put("webId", video.webId)
                vc.put("httpUrl", video.vodNetworkUrl)
                vc.put("pathUrl", video.vodUrl)
                vc.put("fileNumber", 0)
                vc.put("loadNumber", 0)
                vc.put("add_time", Date().time)
                db!!.insert("cache_video", null, vc)
            } else 0
        }

        @SuppressLint("SimpleDateFormat")
        fun addCacheBook(book: BookBean): Int {
            // The web_name column receives book.web_url, which is what selectCacheByUrl matches
            // on. The returned id becomes cache_id in addCacheList rows. 0 means the book was
            // already cached or the insert threw. add_time is text such as yyyy-MM-dd HH:mm, which
            // selectAllCacheBook sorts on.
            return if (!selectCacheByUrl(book)) {
                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    val curDate = Date(System.currentTimeMillis())
                    val timeStr = formatter.format(curDate)
                    val vc = ContentValues()
                    vc.put("web_name", book.web_url)
                    vc.put("web_id", book.web_id)
                    vc.put("cache_type", book.book_read_type)
                    vc.put("name", book.name)
                    vc.put("img_url", book.book_img)
                    vc.put("add_time", timeStr)
                    val id = db!!.insert("cache_book", null, vc)
                    LogUtils.log("addCacheBook", "缓存插入ID $id")
                    id.toInt()
                } catch (e: Exception) {
                    println("新增缓存失败")
                    0
                }
            } else 0
        }

        /**
         * A new history row gets addTime set to now; c_add_url is not written, and
         * selectReadHistory does not read it.
         */
        fun addReadHistory(book: BookBean) {
            // The existence check and the update match the same row: b_name, web_id and b_type,
            // so the same name read from another site or as another kind gets a row of its own.
            // The update leaves addTime alone, so history order reflects when the book was first
            // added.
            if (isReadHistory(book.name, book.web_id, book.book_read_type)) {
                // Only the chapter name, chapter index and page index change; the book name and
                // chapter name are bound, and the numbers are written into the SQL text.
                db!!.execSQL(
                    "UPDATE read_history SET " +
                            "c_name = ?," +
                            "c_index = '${book.chapter_index}', " +
                            "page_index = '${book.page_index}'" +
                            "where web_id = '${book.web_id}' " +
                            "and b_name = ? and b_type = '${book.book_read_type}'",
                    arrayOf(book.new_chapter, book.name)
                )
                LogUtils.log("sqlDataaddReadHistory", "${Unit}")
            } else {
                val vc = ContentValues()
                vc.put("web_id", book.web_id)
                vc.put("b_type", book.book_read_type)
                vc.put("b_name", book.name)
                vc.put("b_img", book.book_img)
                vc.put("c_name", book.new_chapter)
                vc.put("c_index", book.chapter_index)
                vc.put("c_list_url", book.chapter_list_url)
                vc.put("page_index", book.page_index)
                vc.put("addTime", Date().time)
                db!!.insert("read_history", null, vc)
            }
        }


        /**
         * Stores the expected image count for one cache_chapter row. num is bound as text, and the
         * column's integer affinity stores numeric text as a number so setComicImgState can
         * compare it with a count.
         */
        fun updateComicChapterState(id: Int, num: String) {
            LogUtils.log("updateComicChapterState", "修改章节数量参数$id -- $num")
            db!!.execSQL("UPDATE cache_chapter SET chapter_num=? WHERE _id= '$id'", arrayOf(num))
            LogUtils.log("updateComicChapterState", "修改结果：${Unit}")
        }

        /**
         * Marks the images with this url as done, but only rows still at state 0 change, and the
         * changed-row count is logged. It then checks whether the chapter those images belong to
         * now has all its images done.
         */
        fun setComicImgState(url: String) {
            var cid = 0
            val vc = ContentValues()
            vc.put("state", 1)
            LogUtils.log("setComicImgState", "修改状态:${db!!.update("cache_comic_img", vc, "url = ? and state = 0", arrayOf(url))}")
            //标记成修改成功后再判断章节图片数量
            val cb = db!!.rawQuery("select chapterId from cache_comic_img where url = ?", arrayOf(url))
            // Only the first matching row's chapterId is used. The check runs even when the update
            // above changed nothing, and the c_state = 0 condition below makes a repeat completion
            // a no-op.
            if (cb.moveToFirst()) {
                cid = cb.getInt(0)
                cb.close()
                //查询当前章节已缓存的图片数量
                val cursor = db!!.rawQuery(
                    "select count(*) from (select _id,chapter_num from cache_chapter where _id = '$cid') as cha," +
                            "(select count(_id) as img_num from cache_comic_img where chapterId = '$cid' and state = 1 ) as c_img " +
                            "where cha.chapter_num = c_img.img_num", null
                )
                // The inner join returns a row only when chapter_num equals the number of done
                // images. For example, with chapter_num 20, the 20th finished image makes the
                // count 1 and the chapter's c_state becomes 1; at 19 done the count is 0. A
                // chapter_num still at 0 never equals the count once one image is done.
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        LogUtils.log("setComicImgState", "章节查询状态${cursor.getInt(0)}")
                        LogUtils.log("setComicImgState", "修改章节ID $cid")
                        val vv = ContentValues()
                        vv.put("c_state", 1)
                        LogUtils.log(
                            "setComicImgState",
                            "修改章节结果 ${db!!.update("cache_chapter", vv, "_id = '$cid' and c_state = 0", null)}"
                        )
                    }
                    cursor.close()
                }
            }
        }

        /**
         * Images with a zero mid or zid are ignored. The duplicate check uses book id, chapter id
         * and page index together, and new rows start at state 0 for setComicImgState.
         */
        fun addComicImg(comic: ComicBean) {
            if (comic.mid != 0 && comic.zid != 0) {
                if (!isComicImg(comic)) {
                    LogUtils.log("addComicImg", "插入漫画图片")
                    val gc = ContentValues()
                    gc.put("bookId", comic.mid)
                    gc.put("chapterId", comic.zid)
                    gc.put("img_index", comic.read_page)
                    gc.put("url", comic.comicPic)
                    gc.put("state", 0)
                    LogUtils.log("addComicImg", "漫画缓存插入记录" + db!!.insert("cache_comic_img", null, gc))
                } else {
                    LogUtils.log("addComicImg", "漫画图片已经存在")
                }
            }
        }

        /**
         * A new search result is inserted and its row id returned. For an existing one, new_name
         * and details are rewritten only when the latest chapter name has changed, and 0 is
         * returned. That update does not filter on b_type, so rows of every type with the same
         * search term, name and site change. Any exception gives 0.
         */
        fun addSearchRecord(data: BookBean, search_name: String): Int {
            return try {
                if (!isSearchRecordExist(data, search_name)) {
                    val vc = ContentValues()
                    vc.put("search_name", search_name)
                    vc.put("web_id", data.web_id)
                    vc.put("web_name", data.book_source)
                    vc.put("b_name", data.name)
                    vc.put("b_type", data.book_read_type)
                    vc.put("new_name", data.new_chapter)
                    vc.put("img_url", data.book_img)
                    vc.put("author", data.author)
                    vc.put("details", data.describe)
                    vc.put("b_state", data.book_state)
                    vc.put("classify", data.classify)
                    val id = db!!.insert("search_record", null, vc)
                    LogUtils.log("search_record", "缓存插入ID $id")
                    id.toInt()
                } else {
                    //判断是否章节发生变化
                    if (!selectSearchIsNewChapter(data, search_name)) {

                        db!!.execSQL(
                            "UPDATE search_record SET " +
                                    "new_name=? , " +
                                    "details=? " +
                                    "WHERE search_name = ? and b_name = ? and web_id = '${data.web_id}'",
                            arrayOf(data.new_chapter, data.describe, search_name, data.name)
                        )
                        LogUtils.log("search_record", "修改结果：${Unit}")

                    }
                    0
                }

            } catch (e: Exception) {
                println("新增搜索记录失败")
                0
            }
        }

        /**
         * True when the stored row already holds this latest chapter name, meaning nothing
         * changed. A count query returns exactly one row, so the count check only guards an empty
         * cursor. An exception gives false, which makes addSearchRecord run its update.
         */
        fun selectSearchIsNewChapter(data: BookBean, search_name: String): Boolean {
            try {
                val cursor = db!!.rawQuery(
                    "select count(_id) from search_record " +
                            "where search_name = ? and b_name = ? " +
                            "and b_type = '${data.book_read_type}' and new_name = ? and web_id = '${data.web_id}'",
                    arrayOf(search_name, data.name, data.new_chapter)
                )
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    val num = cursor.getInt(0)
                    cursor.close()
                    return num > 0
                }
            } catch (e: Exception) {

            }
            return false
        }

        /**
         * Matches search term, type, name and site; any exception is treated as "not present", so
         * addSearchRecord then inserts.
         */
        private fun isSearchRecordExist(data: BookBean, search_name: String): Boolean {
            try {
                val cursor = db!!.rawQuery(
                    "select count(_id) from search_record " +
                            "where search_name = ? and b_type = '${data.book_read_type}' and b_name = ? and web_id = '${data.web_id}'",
                    arrayOf(search_name, data.name)
                )
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    val num = cursor.getInt(0)
                    cursor.close()
                    return num > 0
                }
            } catch (e: Exception) {

            }
            return false
        }

        /**
         * Collects the image urls of one cached chapter; with no order by clause, SQLite sets
         * their order. The cast relies on image still holding the ArrayList assigned just above.
         */
        fun getComicImg(cid: Int): ComicBean {
            val comic = ComicBean()
            comic.image = ArrayList()
            val cursor = db!!.rawQuery("select url from cache_comic_img where chapterId = '$cid'", null)
            while (cursor.moveToNext()) {
                (comic.image as ArrayList<String>).add(cursor.getString(0))
            }
            cursor.close()
            LogUtils.log("getComicImg", "漫画缓存返回$comic")
            return comic
        }

        /**
         * Stores the text and marks the chapter cached in one statement, then reads the row back
         * only for logging. The method returns false on every path, so its result says nothing
         * about success.
         */
        fun updateChapterCache(id: Int, text: String): Boolean {
            db!!.execSQL("UPDATE cache_chapter SET c_text=? , c_state = 1 WHERE _id='$id'", arrayOf(text))
            LogUtils.log("updateChapterCache", "修改结果：${Unit}")

            val cursor = db!!.rawQuery("select c_text,c_state from cache_chapter where _id='$id' ", null)
            if (cursor.moveToFirst()) {
                LogUtils.log("updateChapterCache", "  内容：${cursor.getString(0)}  状态： ${cursor.getInt(1)}")
                cursor.close()
            }
            return false
        }

        /**
         * add_time holds yyyy-MM-dd HH:mm text, whose lexical order matches time order, so desc
         * gives newest first. For example, 2-digit months keep 09 before 10. Column 1 (web_name)
         * holds the web url written by addCacheBook.
         */
        fun selectAllCacheBook(type: Int): List<BookBean> {
            val cursor =
                db!!.rawQuery("select * from cache_book where cache_type = '$type' order by add_time desc", null)
            val list = ArrayList<BookBean>()
            while (cursor.moveToNext()) {
                LogUtils.log(
                    "cache_book",
                    "_id: ${cursor.getInt(0)}   网址：${cursor.getString(1)}  网站ID：${cursor.getInt(2)}  类型： ${cursor.getString(3)}  书名字： ${cursor.getString(
                        4
                    )}  封面地址： ${cursor.getString(5)}"
                )
                val book = BookBean()
                book.id = cursor.getLong(0)
                book.web_url = cursor.getString(1)
                book.web_id = cursor.getInt(2)
                book.book_read_type = cursor.getInt(3)
                book.name = cursor.getString(4)
                book.book_img = cursor.getString(5)
                list.add(book)
            }
            cursor.close()
            return list
        }

        //查询是否已缓存该书
        fun selectCacheByUrl(book: BookBean): Boolean {
            val cursor =
                db!!.rawQuery("select count(_id) from cache_book where web_name = ? and name = ? ", arrayOf(book.web_url, book.name))
            return if (cursor.moveToFirst()) {
                val total = cursor.getInt(0)
                cursor.close()
                return total > 0
            } else {
                false
            }
        }

        /**
         * type defaults to 1. When nothing matches, the returned bean keeps its default id and
         * web_id.
         */
        fun selectCacheByName(name: String, type: Int = 1): BookBean {
            val cursor = db!!.rawQuery("select _id,web_id from cache_book where name = ? and cache_type = '$type'", arrayOf(name))
            val book = BookBean()
            if (cursor.count > 0 && cursor.moveToFirst()) {
                book.id = cursor.getLong(0)
                book.web_id = cursor.getInt(1)
                cursor.close()
            }
            return book
        }

        /**
         * Reads every cached chapter of every book; chapter_num (index 6) is not copied.
         */
        fun selectAllChapterList(): List<ChapterCacheBean> {
            val cursor = db!!.rawQuery("select * from cache_chapter ", null)
            LogUtils.log("selectChapterCacheList", cursor.count.toString())
            val list = ArrayList<ChapterCacheBean>()
            while (cursor.moveToNext()) {
                val chapter = ChapterCacheBean()
                chapter.id = cursor.getInt(0)
                chapter.b_id = cursor.getInt(1)
                chapter.url = cursor.getString(2)
                chapter.c_name = cursor.getString(3)
                chapter.c_index = cursor.getInt(4)
                chapter.c_state = cursor.getInt(7)
                chapter.c_text = cursor.getString(5)
                list.add(chapter)
            }
            cursor.close()
            return list
        }

        /**
         * Lists the chapters of one cached book with url, name, index and c_state, but not the
         * text; no order by clause is given.
         */
        fun selectChapterCacheList(id: Int): MutableList<Chapter> {
            val cursor =
                db!!.rawQuery("select * from cache_chapter where cache_id = '$id' ", null)
            LogUtils.log("selectChapterCacheList", cursor.count.toString())
            val list = ArrayList<Chapter>()
            while (cursor.moveToNext()) {
                val chapter = Chapter()
                chapter.id = cursor.getLong(0)
                chapter.bid = cursor.getInt(1)
                chapter.chapter_url = cursor.getString(2)
                chapter.name = cursor.getString(3)
                chapter.chapter_index = cursor.getInt(4)
                chapter.c_state = cursor.getInt(7)
                list.add(chapter)
            }
            cursor.close()
            return list
        }

        /**
         * A lighter form of the chapter list: only _id, name and c_state, enough to show which
         * chapters are cached.
         */
        fun selectChapterCacheCatalog(id: Int): MutableList<Chapter> {
            val cursor =
                db!!.rawQuery("select _id,c_name,c_state from cache_chapter where cache_id = '$id' ", null)
            LogUtils.log("selectChapterCacheList", cursor.count.toString())
            val list = ArrayList<Chapter>()
            while (cursor.moveToNext()) {
                val chapter = Chapter()
                chapter.id = cursor.getLong(0)
                chapter.name = cursor.getString(1)
                chapter.c_state = cursor.getInt(2)
                list.add(chapter)
            }
            cursor.close()
            return list
        }

        /**
         * Returns c_state only when it equals the requested state, else 0. With state 1, a cached
         * chapter gives 1 and an uncached one gives 0. With the default 0, both cases give 0.
         */
        fun selectCacheState(id: Int, state: Int = 0): Int {
            val cursor =
                db!!.rawQuery("select c_state from cache_chapter where _id = '$id' and c_state = '$state' ", null)
            return if (cursor.moveToFirst()) {
                val result = cursor.getInt(0)
                cursor.close()
                result
            } else 0
        }

        /**
         * Counts the chapters of one book whose c_state is 1.
         */
        fun selectCacheChapterNum(id: Int): Int {
            val cursor =
                db!!.rawQuery("select count(_id) from cache_chapter where cache_id = '$id' and c_state = 1", null)
            return if (cursor.moveToFirst()) {
                val result = cursor.getInt(0)
                cursor.close()
                result
            } else 0
        }

        /**
         * Skips a chapter whose book id and index already exist and returns 0 for it. Otherwise it
         * returns the new row id, with empty text and state 0 until updateChapterCache fills it
         * in.
         */
        fun addCacheList(book: ChapterCacheBean): Long {
            return if (!selectChapterCache(book)) {
                val vc = ContentValues()
                vc.put("cache_id", book.b_id)
                vc.put("c_url", book.url)
                vc.put("c_name", book.c_name)
                vc.put("c_index", book.c_index)
                vc.put("c_text", "")
                vc.put("c_state", 0)
                vc.put("chapter_num", 0)
                db!!.insert("cache_chapter", null, vc)
            } else 0
        }

        /**
         * True when this book already has a row at this chapter index; any exception is read as
         * "not present".
         */
        fun selectChapterCache(book: ChapterCacheBean): Boolean {
            return try {
                val cursor = db!!.rawQuery(
                    "select count(_id) from cache_chapter " +
                            "where cache_id = '" + book.b_id + "' and c_index = '" + book.c_index + "' ", null
                )
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    val num = cursor.getInt(0)
                    cursor.close()
                    return num > 0
                }
                false
            } catch (e: Exception) {
                false
            }

        }

        /**
         * Used by addLoadVideo so each network url gets at most one cache_video row.
         */
        private fun isVideoExist(http: String): Boolean {
            val cursor = db!!.rawQuery("select count(_id) from cache_video where httpUrl = ? ", arrayOf(http))
            return if (cursor.moveToFirst()) {
                val result = cursor.getInt(0)
                cursor.close()
                return result > 0
            } else false
        }

        /**
         * Checks the same three values that addComicImg writes, so a page is inserted once per
         * book and chapter.
         */
        private fun isComicImg(comic: ComicBean): Boolean {
            val cursor = db!!.rawQuery(
                "select count(_id) from cache_comic_img where bookId = '${comic.mid}' " +
                        "and chapterId = '${comic.zid}' and img_index = ${comic.read_page}", null
            )
            return if (cursor.moveToFirst()) {
                val result = cursor.getInt(0)
                cursor.close()
                return result > 0
            } else false
        }

        /**
         * With an empty url every row is queried; otherwise only rows for that url. moveToLast
         * takes the last row returned, so among duplicates from setImgData the last one read gives
         * width (index 2) and height (index 3). No rows gives null.
         */
        @SuppressLint("Recycle")
        fun getImg(url: String = ""): ComicImgBean? {
            val cursor =
                if (url == "") db!!.rawQuery("select * from comic_read_img", null)
                else db!!.rawQuery("select * from comic_read_img where imgUrl = ?", arrayOf(url))
            if (cursor.moveToLast()) {
                return ComicImgBean(cursor.getInt(2), cursor.getInt(3))
            }
            return null
        }

        /**
         * Matches on b_name, web_id and b_type together.
         */
        private fun isReadHistory(name: String, webId: Int, type: Int): Boolean {
            // webId and type are bound as text; the integer affinity of web_id and b_type converts
            // them before comparing.
            val cursor = db!!.rawQuery("select count(_id) from read_history where b_name = ? and web_id = ? and b_type = ?",
                arrayOf(name, webId.toString(), type.toString()))
            var total = 0
            if (cursor.count > 0 && cursor.moveToFirst()) {
                total = cursor.getInt(0)
            }
            cursor.close()
            return total > 0
        }

        /**
         * Newest first by addTime, which only the insert in addReadHistory sets. An empty type
         * gives an empty list without querying.
         */
        fun selectReadHistory(type: String): List<BookBean> {
            val cursor = if (type != "") {
                db!!.rawQuery("select * from read_history where b_type = ? order by addTime desc", arrayOf(type))
            } else null
            val list = ArrayList<BookBean>()
            if (cursor != null) {
                println("查询结果数量 ${cursor.count}")
                while (cursor.moveToNext()) {
                    val book = BookBean()
                    book.id = cursor.getLong(0)
                    book.web_id = cursor.getInt(1)
                    book.book_read_type = cursor.getInt(2)
                    book.name = cursor.getString(3)
                    book.book_img = cursor.getString(4)
                    book.new_chapter = cursor.getString(5)
                    book.chapter_list_url = cursor.getString(6)
                    book.chapter_index = cursor.getInt(8)
                    book.page_index = cursor.getInt(9)
                    LogUtils.log("dataUtils", "添加时间 ${cursor.getLong(10)}")
                    list.add(book)
                }
                cursor.close()
            }
            return list
        }

        /**
         * Looks up stored search results by book name, site and type. Column 3 (web_name) becomes
         * book_source, and b_type (index 4) is skipped. An empty cursor gives an empty list.
         */
        fun selectSourceListByName(name: String, web_id: Int, type: Int): List<BookBean> {
            val cursor = db!!.rawQuery(
                "select * from search_record where b_name = ?  and web_id = '$web_id' and b_type = '$type'",
                arrayOf(name)
            )
            val list = ArrayList<BookBean>()
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val book = BookBean()
                    book.web_id = cursor.getInt(2)
                    book.book_source = cursor.getString(3)
                    book.name = cursor.getString(5)
                    book.new_chapter = cursor.getString(6)
                    book.book_img = cursor.getString(7)
                    book.author = cursor.getString(8)
                    book.describe = cursor.getString(9)
                    list.add(book)
                }
                cursor.close()
            }
            return list
        }

        /**
         * Same mapping as selectSourceListByName, but keyed by the search term, and it also copies
         * state (index 10) and classify (index 11).
         */
        fun selectSearchByName(name: String, web_id: Int, type: Int): List<BookBean> {
            val cursor = db!!.rawQuery(
                "select * from search_record where search_name = ?  and web_id = '$web_id' and b_type = '$type'",
                arrayOf(name)
            )
            val list: MutableList<BookBean> = ArrayList()
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val book = BookBean()
                    book.web_id = cursor.getInt(2)
                    book.book_source = cursor.getString(3)
                    book.name = cursor.getString(5)
                    book.new_chapter = cursor.getString(6)
                    book.book_img = cursor.getString(7)
                    book.author = cursor.getString(8)
                    book.describe = cursor.getString(9)
                    book.book_state = cursor.getString(10)
                    book.classify = cursor.getString(11)
                    list.add(book)
                }
                cursor.close()
            }
            return list
        }
        
    }
}
