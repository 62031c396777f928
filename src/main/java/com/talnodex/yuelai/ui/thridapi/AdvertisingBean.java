/*
 * Serializable data holder for one advertising entry, carrying numeric ids, an Android key, name,
 * target url, picture and url type through plain getters and setters. The FID_ constants name the
 * values 1 through 16 that fid can be compared against, but nothing in the class ties fid to them.
 */
package com.talnodex.yuelai.ui.thridapi;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, adding, removing or retyping fields changes the class's Java
 * serialization identity.
 */
public class AdvertisingBean implements Serializable {
    /**
     * Unset int fields default to 0 and String fields to null; an fid of 0 matches none of the
     * FID_ constants.
     */
    private int aid;
    private String android_key;
    private int fid;
    private int cid;
    private int sid;
    private String name;
    private String url;
    private String pic;
    private int did;
    /**
     * url_type is an unconstrained int, and unlike fid the class defines no named values for it.
     */
    private int url_type;

    /**
     * fid is a plain int, so setFid accepts values outside 1 to 16 without complaint.
     */
    public static final int FID_START = 1;//开屏
    public static final int FID_BANNER = 2;//banner

    public static final int FID_BOOK_SHELF = 3;//书架
    public static final int FID_BOOK_CONTENT = 4;//书籍介绍
    public static final int FID_READ = 5;//读书
    public static final int FID_USER = 6;//个人
    public static final int FID_SEARCH = 7;//搜索
    public static final int FID_CHECK_IN = 8;//签到
    public static final int FID_READ_LAST = 9;//读书最后
    public static final int FID_FRESH = 10;//新手
    public static final int FID_DOUBLE = 11;//翻倍
    public static final int FID_CITY = 12;//同城
    public static final int FID_NEW_CASH = 13;//新人提现
    public static final int FID_INVITATION = 14;//邀请
    public static final int FID_VIDEO = 15;//看视频
    public static final int FID_ANSWER = 16;//答题

    public int getAid() {
        return aid;
    }

    public String getAndroid_key() {
        return android_key;
    }

    public int getCid() {
        return cid;
    }

    public int getDid() {
        return did;
    }

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getSid() {
        return sid;
    }

    public String getUrl() {
        return url;
    }

    public int getUrl_type() {
        return url_type;
    }


    /**
     * Setters store values as given, with no null or range checks.
     */
    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setAndroid_key(String android_key) {
        this.android_key = android_key;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }
}
