/*
 * Search request for a source: keyword, page count and query mode, each kept as a String with no
 * defaults. Nothing is parsed or checked here, so a non-numeric PageQty is stored unchanged.
 */
package com.wellelor.happyboy.model;

/**
 * 超强点搜索歌曲
 */
public class MusicSearch {
    private String SourceName;
    private String Query; //查询关键字
    private String PageQty; //查询页数
    private String QueryType; //点击查询方式

    public String getPageQty() {
        return PageQty;
    }

    public String getQuery() {
        return Query;
    }

    public String getQueryType() {
        return QueryType;
    }

    public String getSourceName() {
        return SourceName;
    }

    public void setPageQty(String strPageQty) {
        this.PageQty = strPageQty;
    }

    public void setQuery(String strQuery) {
        this.Query = strQuery;
    }

    public void setQueryType(String strQueryType) {
        this.QueryType = strQueryType;
    }

    public void setSourceName(String strSourceName) {
        this.SourceName = strSourceName;
    }
}
