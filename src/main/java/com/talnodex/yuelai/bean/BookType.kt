/*
 * Groups books under one category with an id, name, count and cover list, and accepts comic-keyed
 * JSON through the alternate names.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

class BookType {
    var id: Int = 0
    /**
     * Has no initializer, so the (id, name) constructor sets it, and the other two constructors
     * delegate to that one.
     */
    var name: String
    @SerializedName(value = "book_num", alternate = ["comic_num"])
    var bookNum = 0
    //书籍封面
    @SerializedName(value = "book_pic", alternate = ["comic_pic"])
    var bookPic: List<String>? = null

    @SerializedName(value = "book", alternate = ["comic"])
    var books: List<Book>? = null

    constructor(id: Int, name: String) {
        this.id = id
        this.name = name
    }

    constructor() : this(0, "")
    constructor(books: List<Book>?) : this(0, "") {
        this.books = books
    }


}
