/*
 * Holds a book's text as indexed paragraphs, with character and paragraph totals, adding one
 * paragraph at a time and clearing everything.
 */
package app.reader2;

import com.wellelor.happyboy.activities.bookstore.localbook.model.ParagraphBean;

public interface ParagraphStore {

	/**
	 * 根据坐标获取段落内容
	 */
	ParagraphBean getParagraph(int paragraphIndex);

	/**
	 * 添加段落
	 */
	void addParagraph(String paragraph);

	/**
	 * 获取总字数
	 */
	int getCharNum();

	/**
	 * 获取段落总数
	 */
	int getParagraphNum();

	/**
	 * 清空所有的阅读内容
	 */
	void Clear();

}
