/*
 * Holds one page of a paged list reply, built from its JSON object by toPage; after that, only
 * datas can be replaced.
 */
package com.cy.xiaoyouquan.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * One page of a paged list: {pageNo, pageSize, totalPage, datas}.
 */
public class Page {
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private JSONArray datas;

    /**
     * fastjson's getIntValue gives 0 for a missing or null key, so an absent totalPage reads as 0;
     * getJSONArray gives null, so datas may be null.
     */
    public static Page toPage(JSONObject json) {
        Page page = new Page();
        page.pageNo = json.getIntValue("pageNo");
        page.pageSize = json.getIntValue("pageSize");
        page.totalPage = json.getIntValue("totalPage");
        page.datas = json.getJSONArray("datas");
        return page;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public JSONArray getDatas() {
        return datas;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }
}
