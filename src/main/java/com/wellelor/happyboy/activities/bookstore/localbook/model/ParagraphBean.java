/*
 * One paragraph's text with its index, page number and character offset, all public and mutable.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

public class ParagraphBean {
    public   String content;       // 段落文本内容
    public   int paragraphIndex;          // 段落索引
    public   int pageIndex;           // 段落所属页码
    public   int charIndex;             // 字符偏移
}
