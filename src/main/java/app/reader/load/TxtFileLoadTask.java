/*
 * Reads a plain text file from a file path or a content URI and fills caller-supplied containers
 * with paragraphs, chapters and fixed-size pages. startLoading creates the containers, takes the
 * chapter matcher from the reader context and calls loadFile. Only when loadFile reports success
 * are the containers published to the context and onSuccess called; otherwise onFailure is called.
 * loadFile reads line by line and skips empty lines. It detects chapter headings on each line,
 * slices the accumulated text into pages and finally sets each chapter's last paragraph.
 */
package app.reader.load;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.PageData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.ParagraphData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

import app.util.EncodingUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.reader2.ChapterSource;
import app.reader2.LoadCallback;
import app.reader2.ParagraphStore;
import app.reader2.ReaderLauncher;

import app.media2.TxtFileOpener;

/**
 * 读取TXT内容；段落、章节和分页列表作为数据容器入参填充，不会作为返回值
 */
public class TxtFileLoadTask implements ReaderLauncher {

    private String tag = "FileDataLoadTask";
    /**
     * Taken from the reader context on each startLoading; when null, matchChapter falls back to
     * its built-in heading pattern.
     */
    private ChapterSource chapterMatcher;

    /**
     * Returns true only after the whole file was read; any exception is printed and false is
     * returned, possibly leaving the containers half filled.
     */
    private Boolean loadFile(Context context, Uri uri, TxtFileMsg msg, String fileCode, ParagraphStore paragraphData, ArrayList<Chapter> chapters, ArrayList<PageData> pages){
            BufferedReader reader = null;
            Boolean loaded = false;
            FileInputStream fis = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;

            try {
                if (uri == null) {
                    File file = new File(msg.FilePath);
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), fileCode));
                } else {
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                    fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                    // 根据文件内容检测编码
                    byte[] bytes = readStreamBytes(fis);
                    fileCode = EncodingUtil.detectBytes(bytes);
                    // The first stream was consumed by the detection read, so the content is
                    // opened again from the start for decoding.
                    inputStream = context.getContentResolver().openInputStream(uri);
                    inputStreamReader = new InputStreamReader(inputStream, fileCode);
                    reader = new BufferedReader(inputStreamReader);
                }
                int charCount = 0;
                int paraIndex = 0;//段落序号
                int chapterCount = 0;//章节数
                String line;
                int maxSentenceLength = TxtFileOpener.maxSentenceLength;
                // Text carried over between lines until it fills a page; after each line is
                // handled it is shorter than maxSentenceLength.
                String sentence = "";
                while ((line = reader.readLine()) != null) {
                    int len = line.length();
                    charCount += len;
                    if (len > 0) {
                        sentence += (line + "\n");
                        if (!msg.isEpub) {//取章节
                            // Called before addParagraph, so getCharNum gives the character offset
                            // where this line starts and paraIndex gives its paragraph index.
                            Chapter chapter = matchChapter(line,paragraphData.getCharNum(),paraIndex, chapterCount);
                            if (chapter != null) {
                                chapterCount++;
                                chapters.add(chapter);
                            }
                        }
                        paraIndex++;
                        //取段落 每段一行
                        paragraphData.addParagraph(line + "\n");
                        len = sentence.length();
                        // Example with maxSentenceLength 100: a 250-character sentence yields two
                        // 100-character pages and keeps 50, while exactly 100 left over is emitted
                        // by the check below and cleared.
                        while (len > maxSentenceLength) {
                            String pageText = sentence.substring(0, maxSentenceLength);
                            pages.add(createPage(pageText));
                            sentence = sentence.substring(maxSentenceLength, len);
                            len = sentence.length();
                        }
                        if (len == maxSentenceLength) {
                            pages.add(createPage(sentence));
                            sentence = "";
                        }
                    }
                }
                msg.FileCharSize = charCount;
                // A file with no non-empty lines yields no pages.
                if (!TextUtils.isEmpty(sentence)) {//结尾剩余内容当作一页
                    pages.add(createPage(sentence));
                }
                setChapterEndIndexes(chapters, paragraphData.getParagraphNum());
                reader.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        // loaded is never set to true, so reaching here means failure.
        return loaded;
    }

    private static byte[] readStreamBytes(FileInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8000];
        while (true) {
            // Reads in chunks of up to 8000 bytes until read returns -1 at end of stream.
            int len = in.read(buffer, 0, 8000);
            if (len != -1) {
                out.write(buffer, 0, len);
            } else {
                return out.toByteArray();
            }
        }
    }

    /**
     * 匹配章节
     */
    private Chapter matchChapter(String aLine, int paraStartIndex, int paraSeqInChapter, int chapterIndex) {
        if (chapterMatcher == null) {
            // Matches only when 第 follows optional leading whitespace, then 1 to 9 characters,
            // then one of the listed marker characters. For example, a line beginning 第12章
            // matches, while a line with 第 only in the middle does not, because of the ^ anchor.
            // The contains test lets most lines skip the regex.
            if ((aLine.trim().startsWith("第")
                    || aLine.contains("第"))
                    && Pattern.compile("(^\\s*第)(.{1,9})[章节卷集部篇回页](\\s*)").matcher(aLine).find()) {
                return new Chapter(paraStartIndex, chapterIndex, aLine,
                        paraSeqInChapter, paraSeqInChapter, 0, aLine.length());
            }
            return null;
        } else {
            return chapterMatcher.getChapter(aLine, paraSeqInChapter);
        }
    }

    private void setChapterEndIndexes(ArrayList<Chapter> chapters, int paraSize) {
        if (chapters == null || chapters.size() <= 0) {
            return;
        }
        int nChapterSize = chapters.size();
        for (int i = 0; i < nChapterSize; i++) {//计算每章自己的最后段
            Chapter chapter = chapters.get(i);
            if (i + 1 < nChapterSize) {//自己不是最后节点
                Chapter nextChapter = chapters.get(i + 1);
                // The loop runs forward, so the next chapter's end index has not been overwritten
                // yet and still holds the value it was given when created.
                int end = nextChapter.getEndParagraphIndex() - 1;
                int start = chapter.getStartParagraphIndex();
                // Keeps end from falling below start, e.g. when the next chapter's value is not
                // after this chapter's start.
                if (end < start) {
                    end = start;
                }
                chapter.setEndParagraphIndex(end);
                continue;
            }
            //最后节点
            int end = paraSize - 1;
            // With no paragraphs, paraSize 0 would give -1, so the end is clamped to 0.
            if (end < 0) {
                end = 0;
            }
            chapter.setEndParagraphIndex(end);
        }
    }

    public PageData createPage(String content){
        PageData page = new PageData();
        page.pageContent = content;
        return page;
    }

    @Override
    public void startLoading(final LoadCallback loadCallback, TxtReaderContext readerContext){
        // Each call gets fresh containers, while chapterMatcher is instance state that each call
        // replaces.
        ParagraphData paragraphData = new ParagraphData() ;
        chapterMatcher = readerContext.getChapterMatcher();
        ArrayList<Chapter> chapters = new ArrayList<>();
        ArrayList<PageData> pages = new ArrayList<>();
        String fileCode = readerContext.getFileMsg().FileCode;
        Boolean loaded = loadFile(readerContext.context, readerContext.uri, readerContext.getFileMsg(), fileCode,  paragraphData, chapters, pages);
        if (loaded){
            readerContext.setPages(pages);
            readerContext.setParagraphData(paragraphData);//不做拆分
            readerContext.setChapters(chapters);
            // Marked done only after pages, paragraphs and chapters are all set.
            readerContext.setInitDone(true);
            loadCallback.onSuccess();
        }else{
            loadCallback.onFailure("读取文件失败");
        }
    }

}
