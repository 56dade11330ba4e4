/*
 * Splits text into sentences using terminators chosen by a stored preference, and finds the
 * opening sentence of the next page that completes a sentence cut off at the end of a page.
 * isSentenceEnd reads the "text_cut_way" preference on every call. splitSentences calls it for
 * each character and numbers the pieces in order, and nextPageLeadSentence uses both.
 */
package app.media2;

import android.content.Context;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.bookstore.localbook.model.PageData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.SentenceBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.lib.utils.SPUtils;

import java.util.ArrayList;

public class SentenceSplitter {



    /*
    * 该函数判断是否为断句符
    * 设置分句方式的sp文件，key:local_book:text_cut_way 有两种可选值: 1:句号的分句方法; 2:换行分句  默认1
    */
    public static boolean isSentenceEnd(Context context, char c) {
        // 全部在这里判断是否为断句
        // 这里可添加条件来判断，是句号的分句方法还是换行分句方法
        boolean isPeriodMethod = ((String) SPUtils.get(context, "local_book", "text_cut_way", "1")).equals("1");
        if (isPeriodMethod) {
            if (c == '。' || c == '？' || c == '！' || c == '?' || c == '!' || c == ';') {
                return true;
            }
        } else {
            if (c == '\n') {
                return true;
            }
        }
        return false;
    }



    /*
    * 对传入的内容进行句子分割
    */
    public static ArrayList<SentenceBean> splitSentences(Context context, String text) {
        ArrayList<SentenceBean> sentences = null;
        if (!TextUtils.isEmpty(text)) {
            int count = text.length();
            // Sized to the text length, since each character can close at most one sentence.
            String[] arrays = new String[count];
            int i, start, stored;
            // start is where the current sentence starts and stored is how many are stored.
            // Each sentence keeps its terminator, and text after the last terminator becomes a
            // final sentence: "ab。cd" gives "ab。" and "cd".
            for (i = 0, start = 0, stored = 0; i < count; i++) {
                char stopChar = text.charAt(i);

                // 全部在这里判断是否为断句
                if (isSentenceEnd(context, stopChar)) {
                    try {
                        arrays[stored] = text.substring(start, i + 1);
                        start = i + 1;
                    } catch (Exception e) {
                        arrays[stored] = text.substring(start, i);
                        start = i;
                    }
                    stored++;
                } else {
                    // Text after the last terminator is closed into a final sentence when the last
                    // character is reached.
                    if (i == count - 1) {
                        try {
                            arrays[stored] = text.substring(start, i + 1);
                            start = i + 1;
                        } catch (Exception e) {
                            arrays[stored] = text.substring(start, i);
                            start = i;
                        }
                        stored++;
                    }
                }
            }
            sentences = new ArrayList<SentenceBean>();
            for (int p = 0; p < stored; p++) {
                SentenceBean sentence = new SentenceBean();
                sentence.setIndex(p);
                sentence.setContent(arrays[p]);
                sentences.add(sentence);
            }
        }
        // Returns null, not an empty list, for null or empty text.
        return sentences;
    }

    /*
     * 判断当前页最后一句话以及下页第一句话组成的句子，如果长度在500以内，就返回下页第一句话
     */
    public static String nextPageLeadSentence(Context context, String curPageContent, TxtReaderContext ctx, int curPage) {
        if (TextUtils.isEmpty(curPageContent)) {
            return "";
        }
        // A current page that already ends on a terminator needs no continuation, so "" is
        // returned.
        String last = curPageContent.substring(curPageContent.length() - 1);
        if (TextUtils.isEmpty(last)) {
            return "";
        }
        char lastChar = last.charAt(0);
        if (isSentenceEnd(context, lastChar)) {
            return "";
        }
        // Only the first sentence of the following page is considered.
        PageData nextPage = ctx.getPages().get(curPage + 1);
        ArrayList<SentenceBean> sentences = splitSentences(context, nextPage.pageContent);
        if (sentences == null || sentences.size() <= 0) {
            return "";
        }
        // For example, a 480-character page plus a 30-character lead sentence makes 510, over the
        // limit, so "" is returned.
        if ((curPageContent + sentences.get(0).getContent()).length() > 500) {
            return "";
        }
        return sentences.get(0).getContent();
    }
}
