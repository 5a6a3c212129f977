/*
 * Holds one page of a paged list as parsed by JsonUtil, with setters so a page can be filled in
 * code and written back with toJsonString.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * One page of a list: {"pageIndex":1,"pages":3,"total":25,"data":[...]}. pageIndex starts at 1.
 */
public class Page {
    public int pageIndex;
    public int pages;
    public int total;
    /**
     * Left as Object, so Gson fills it with maps and lists, and whole numbers inside come back as
     * Long under JsonUtil's number policy.
     */
    public Object data;

    public static Page parseFromJson(String json) {
        return JsonUtil.fromJson(json, Page.class);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public Object getData() {
        return data;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
