/*
 * Tree node for a JSON table of contents, with a title, start and end positions stored as longs, a
 * word count and child nodes; anchor and isExpanded are transient.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

import java.util.ArrayList;
import java.util.List;

public class JsonTocNode {
    public String title;

    // 核心：起始和结束位置
    public long start = 0;
    public long end = 0;
    public int wordCount=0;
    public transient String anchor;
    public List<JsonTocNode> children = new ArrayList<>();

    // UI 状态（不参与 JSON 序列化）
    public transient boolean isExpanded = false;

    public JsonTocNode(String title) {
        this.title = title;
    }
}
