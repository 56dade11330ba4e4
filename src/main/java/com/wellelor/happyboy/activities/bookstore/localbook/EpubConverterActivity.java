/*
 * Converts a local e-book into a UTF-8 text file plus a chapter JSON file, then opens the reader
 * on them. `onCreate` resolves a file path and hands it to a single background thread running
 * `convertBook`. For mobi/azw inputs, `convertBook` first has `LibMobi` produce an EPUB and
 * renames it. `writeBookText` builds a `TocNode` tree from the EPUB navigation, writes each spine
 * document's text and records each chapter's byte range. `buildChapterJson` then maps those ranges
 * to paragraph indexes via `buildChapters`. UI updates are posted back to the main thread through
 * `handler`.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SDCardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longluo.ebookreader.libs.LibMobi;

import app.media2.UriPathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import html.HtmlParser;

import epub.EpubBook;
import epub.ItemType;
import epub.EpubResource;
import epub.SpineItem;
import epub.NavPoint;

import app.zip.EpubReader;

public class EpubConverterActivity extends BaseActivity {

    // ================= UI =================
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * One worker thread, so conversions queued by this activity run one after another and never
     * touch the same output files at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every UI change from the worker goes through this main-looper handler, because views may
     * only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        // shutdown() stops new tasks but lets a running conversion finish; its later posts to
        // handler still reach this activity's views.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("文件管理");
        setContentView(R.layout.activity_epub_converter);

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.status_text);

        statusText.setText("正在解析文件，请稍候...");

        // The "path" extra wins; the intent's data Uri is only consulted when that extra is null
        // or empty.
        String filePath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(filePath)) {
            Uri uri = getIntent().getData();
            if (uri == null) {
                statusText.setText("数据无效");
                finish();
                return;
            }
            filePath = UriPathUtils.resolvePath(this, uri);
        }
        // Also catches a Uri that `UriPathUtils.resolvePath` could not turn into a file path.
        if (filePath == null) {
            statusText.setText("没有发现可用文件");
            finish();
            return;
        }

        String finalFilePath = filePath;
        executor.execute(() -> convertBook(finalFilePath));
    }

    // ================= 核心转换 =================

    private void convertBook(String filePath) {
        // Any exception in conversion, parsing or file output ends here and is shown through
        // showParseError; earlier output files are left as they are.
        try {
            String fmtName = new File(filePath).getName();
            // The suffix match is case-sensitive and has no dot, so "book.MOBI" is read directly
            // as an EPUB.
            boolean needEpub =
                    filePath.endsWith("mobi")
                            || filePath.endsWith("azw3")
                            || filePath.endsWith("azw")
                            || filePath.endsWith("azw4");
            if (needEpub) {
                String name = stripExtension(fmtName);
                // Only the first 40 characters are kept, and that shortened name also becomes
                // baseName for every output file.
                if (name.length() > 40) {
                    name = name.subSequence(0, 40).toString();
                }
                File dir = new File(
                        Environment.getExternalStorageDirectory(),
                        "快乐保益/已转换的书籍"
                );
                if (!dir.exists())
                    dir.mkdirs();
                LibMobi.convertToEpub(filePath, new File(dir, name).getAbsolutePath());
                // The code expects the converted book at the name doubled plus ".epub". For "My
                // Book.azw3" it checks for "My BookMy Book.epub", and a missing file is reported
                // as a failed conversion.
                File file = new File(dir, name + name + ".epub");
                if (!file.exists()) {
                    handler.post(this::showConvertFailed);
                    return;
                }
                filePath = file.getAbsolutePath();
                File convertedFile = new File(filePath);
                String convertedName = convertedFile.getName();
                fmtName = convertedFile.getName().replace(convertedName, name + ".epub");
                Log.i("EpubConverter", "name = " + fmtName);
                // Renames the doubled name to the plain one, e.g. "My BookMy Book.epub" becomes
                // "My Book.epub", so fmtName and the real file agree.
                filePath = filePath.replace(name + name, name);
                file.renameTo(new File(filePath));
                filePath = new File(filePath).getPath();
            }
            // From here on every output is named after baseName, e.g. "My Book.txt" and "My
            // Book_toc.json" in the same directory.
            String baseName = stripExtension(fmtName);
            File outDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "快乐保益/已转换的书籍"
            );
            if (!outDir.exists())
                outDir.mkdirs();
            File txtFile = new File(outDir, baseName + ".txt");
            File chapterJson = new File(outDir, baseName + "_toc.json");
            File chapterTempJson = new File(outDir, baseName + "_toc_temp.json");
            EpubReader reader = new EpubReader();
            EpubBook book;
            try (FileInputStream in = new FileInputStream(filePath)) {
                book = reader.readEpub(in);
            }
            // ===== pass 1：写 txt + 收集目录 =====
            List<TocNode> toc = writeBookText(book, txtFile);
            String tocJson = new Gson().toJson(toc);
            // The tree goes through a temporary JSON file, and buildChapterJson reads it back from
            // disk rather than using the list in memory.
            writeString(chapterTempJson, tocJson);
            // ===== 构建最终章节 JSON =====
            buildChapterJson(txtFile, chapterTempJson, chapterJson);
            chapterTempJson.delete();
            // Posted before the cleanup below, so the reader may already be starting while the
            // intermediate files are deleted.
            handler.post(() -> openReader(txtFile, baseName, chapterJson));
            // Removes the intermediate mobi/epub copies named after baseName in the output
            // directory; the source book at its own path is not targeted.
            if (needEpub) {
                SDCardUtils.deleteSDFile(
                        Environment.getExternalStorageDirectory() + "/快乐保益/已转换的书籍",
                        baseName + ".mobi");
                SDCardUtils.deleteSDFile(
                        Environment.getExternalStorageDirectory() + "/快乐保益/已转换的书籍",
                        baseName + ".epub");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> showParseError(e));
        }
    }


    // ================= 写 txt + 目录 =================

    private List<TocNode> writeBookText(EpubBook book, File txtFile)
            throws IOException {
        // tocNodes holds the tree in reading order; anchorToToc groups nodes by the href of the
        // document they point into, and several nodes may share one document.
        List<TocNode> tocNodes = new ArrayList<>();
        Map<String, List<TocNode>> anchorToToc = new HashMap<>();
        // ---------- 从 TOC 构建 ----------
        if (book.getTableOfContents() != null)
            buildTocNodes(book.getTableOfContents().getNavPoints(), tocNodes, anchorToToc);
        // ---------- TOC 失败兜底 ----------
        if (anchorToToc.isEmpty()) {
            // Fallback when no navigation entry was registered. Each XHTML spine document becomes
            // one top-level node, appended after any nodes already built. idx counts only the
            // documents added, so untitled ones become "章节 1", "章节 2" and so on.
            int idx = 1;
            for (SpineItem spine : book.getSpine().getSpineItems()) {
                EpubResource r = spine.getResource();
                if (r == null)
                    continue;
                if (r.getItemType() != ItemType.XHTML)
                    continue;
                String title = r.getTitle();
                if (title == null || title.trim().isEmpty())
                    title = "章节 " + idx;
                TocNode n = new TocNode(title);
                if (r.getHref() == null)
                    continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    anchorToToc.computeIfAbsent(r.getHref(), k -> new ArrayList<>()).add(n);
                tocNodes.add(n);
                idx++;
            }
        }
        final int totalSpine = book.getSpine().getSpineItems().size();
        int spineIndex = 0;
        TocNode lastWrittenToc = null;
        // txtPos is the UTF-8 byte length written so far, so every offset stored in a TocNode is
        // an absolute byte position in the text file.
        long txtPos = 0L;
        try (FileOutputStream fos = new FileOutputStream(txtFile)) {
            for (SpineItem spine : book.getSpine().getSpineItems()) {
                spineIndex++;
                EpubResource res = spine.getResource();
                if (res == null)
                    continue;
                // The '#fragment' is cut off so the lookup key matches hrefs registered without a
                // fragment.
                String href = res.getHref();
                if (href != null) {
                    int i = href.indexOf('#');
                    if (i != -1)
                        href = href.substring(0, i);
                }
                List<TocNode> entries = anchorToToc.get(href);
                // Only a document shared by two or more navigation entries is split by anchors; a
                // single entry is handled as a whole-document chapter.
                boolean hasAnchor = entries != null && entries.size() > 1;
                byte[] bytes;
                if (hasAnchor) {
                    // ----- 页内锚点章节 -----
                    // 构建锚点 → TocNode 映射
                    Map<String, TocNode> idMap = new HashMap<>();
                    // Entries without an anchor are left out. If two entries share an anchor, the
                    // later one replaces the earlier, and that earlier entry keeps startOffset -1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        entries.forEach(node -> {
                            String anchor = node.anchor;
                            if (anchor != null)
                                idMap.put(anchor, node);
                        });
                    }
                    // 只写整个章节一次
                    StringBuilder sb = new StringBuilder();
                    // The whole document is written once, and appendNodeText records each anchor's
                    // byte offset relative to the start of this document's text.
                    Document doc = HtmlParser.parse(new String(res.getData(), res.getEncoding()));
                    appendNodeText(doc, idMap.keySet(), idMap, sb);

                    bytes = sb.toString().getBytes(StandardCharsets.UTF_8);

                    // 计算各 TocNode.startOffset（绝对偏移）
                    List<TocNode> validNodes = new ArrayList<>();
                    // Nodes still at -1 had no matching anchor in the document and are left out of
                    // offset assignment.
                    for (TocNode n : entries) {
                        if (n.startOffset >= 0)
                            validNodes.add(n);
                    }
                    // 根据偏移排序
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Sorting by relative offset makes each node's end the next node's start.
                        // The sort only happens from API 24 up; on older versions the entries stay
                        // in navigation order.
                        validNodes.sort(Comparator.comparingLong(n -> n.startOffset));
                    }
                    // Example: txtPos 1000, anchors at relative 0 and 200, 500 text bytes. The
                    // nodes get starts 1000 and 1200 and ends 1200 and 1500. A chapter from an
                    // earlier document with an end below 1000 is extended to 1000.
                    for (int i = 0; i < validNodes.size(); i++) {
                        TocNode curr = validNodes.get(i);
                        // 当前章节起始位置
                        curr.startOffset += txtPos;
                        // 上一个节点终点
                        if (lastWrittenToc != null && lastWrittenToc.endOffset < curr.startOffset)
                            lastWrittenToc.endOffset = curr.startOffset;
                        // 当前节点终点
                        if (i + 1 < validNodes.size())
                            curr.endOffset = validNodes.get(i + 1).startOffset + txtPos;
                        else
                            curr.endOffset = txtPos + bytes.length;
                        lastWrittenToc = curr;
                    }
                } else {
                    // ----- 普通章节 -----
                    TocNode entryNode = null;
                    // Only the first entry for a document marks its start here; the previous
                    // chapter ends exactly where this one begins.
                    if (entries != null && !entries.isEmpty())
                        entryNode = entries.get(0);
                    if (entryNode != null) {
                        if (lastWrittenToc != null)
                            lastWrittenToc.endOffset = txtPos;
                        entryNode.startOffset = txtPos;
                        lastWrittenToc = entryNode;
                    }
                    String text = "";
                    // Resources that are neither XHTML nor HTML still advance the progress but
                    // contribute no text.
                    if (res.getItemType() == ItemType.XHTML
                            || res.getItemType() == ItemType.HTML) {
                        text = extractPlainText(new String(res.getData(), res.getEncoding()));
                        if (entryNode != null) {
                            String prefixTitle = entryNode.title;
                            if (prefixTitle != null) {
                                prefixTitle = prefixTitle.trim();
                                // When the text starts with the chapter title (case-insensitive),
                                // the title is removed. With title "Chapter 1" and text "CHAPTER
                                // 1\nIt was…", only "It was…" is kept, so the heading is not
                                // repeated.
                                if (!prefixTitle.isEmpty() &&
                                        text.regionMatches(true, 0, prefixTitle, 0, prefixTitle.length())) {
                                    text = text.substring(prefixTitle.length()).trim();
                                }
                            }
                        }
                    }
                    bytes = text.getBytes(StandardCharsets.UTF_8);
                }
                // Empty documents write nothing, not even the separator, so a chapter starting
                // there shares its offset with the following text.
                if (bytes.length > 0) {
                    fos.write(bytes);
                    txtPos += bytes.length;
                    byte[] SPLIT_MARK = "\n".getBytes(StandardCharsets.UTF_8);
                    fos.write(SPLIT_MARK);
                    txtPos += SPLIT_MARK.length;
                }
                // Example: after the 3rd of 8 spine items the bar shows 37, since the float result
                // 37.5 is truncated.
                int progress = (int) (((float) spineIndex / totalSpine) * 100);
                handler.post(() -> updateProgress(progress));
            }
            // The last chapter that received a start position ends at the final byte count,
            // including the trailing newline.
            if (lastWrittenToc != null)
                lastWrittenToc.endOffset = txtPos;
        }
        // 清理空目录节点
        pruneEmptyNodes(tocNodes);
        // Pruning has already dropped nodes without children whose range is empty, such as
        // navigation entries that were never registered and kept 0 to 0.
        return tocNodes;
    }


    /**
     * Walks the DOM depth-first and appends visible text, with one newline after block elements
     * and <br>. When it reaches an element whose id, or <a> name, is a known anchor, it stores the
     * UTF-8 byte length built so far in that node's startOffset.
     */
    private void appendNodeText(
            Node node,
            Set<String> anchors,
            Map<String, TocNode> idMap,
            StringBuilder sb) {
        // Non-breaking spaces become plain spaces, so the written text uses only ordinary blanks.
        if (node instanceof TextNode) {
            sb.append(((TextNode) node).text().replace('\u00A0', ' '));
        } else if (node instanceof Element) {
            Element el = (Element) node;
            String id = el.id().trim();
            if (id.isEmpty() && el.tagName().equalsIgnoreCase("a"))
                id = el.attr("name").trim();
            // The offset is taken before the element's children are appended, so the chapter
            // starts at the anchored heading's own text.
            if (!id.isEmpty() && anchors.contains(id)) {
                TocNode tocNode = idMap.get(id);
                if (tocNode != null) {
                    // ===== 先处理行首换行 + 空格 =====
                    while (sb.length() > 0 && " \t".indexOf(sb.charAt(sb.length() - 1)) != -1)
                        sb.setLength(sb.length() - 1);

                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                        sb.append('\n');
                    // ===== 再记录真实章节起始位置 =====
                    byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                    // Example: the buffer holds "Intro  " when the anchor is met. The trailing
                    // blanks are trimmed and a newline is added, giving "Intro\n", so the offset
                    // is 6 bytes.
                    tocNode.startOffset = bytes.length; // 相对偏移
                }
            }
            // Children are visited before the block newline, so nested anchors get offsets inside
            // their parent's text.
            for (Node child : el.childNodes())
                appendNodeText(child, anchors, idMap, sb);
            // Trailing spaces and tabs are trimmed first, so a line never ends in blanks before
            // its newline.
            if (el.isBlock() || el.tagName().equalsIgnoreCase("br")) {
                while (sb.length() > 0 && " \t".indexOf(sb.charAt(sb.length() - 1)) != -1)
                    sb.setLength(sb.length() - 1);
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                    sb.append('\n');
            }
        }
    }


    /**
     * Turns the byte-range tree into Chapter objects with paragraph indexes and writes them as the
     * final chapter JSON. The text file must already be complete, because paragraph offsets are
     * measured by reading it back.
     */
    private void buildChapterJson(File txtFile, File chapterTempJson, File chapterFinalJson) throws IOException {
        Gson gson = new Gson();
        // ===== 🔹 读取 TOC 树 =====
        Type type = new TypeToken<ArrayList<TocNode>>() {
        }.getType();
        List<TocNode> toc;
        try (FileReader fileReader = new FileReader(chapterTempJson)) {
            toc = gson.fromJson(fileReader, type);
        }
        // ===== 🔹 建段落索引 =====
        List<Long> paragraphOffsets = new ArrayList<>();
        // paragraphOffsets.get(i) is the byte start of paragraph i, and the list ends with one
        // extra entry for the end of the file. Example: "Ab\n\nCd\n" gives texts ["Ab","Cd"] and
        // offsets [0,4,7], because the blank line moved the second start from 3 to 4.
        List<String> paragraphText = new ArrayList<>();
        long offset = 0L;
        paragraphOffsets.add(0L);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(txtFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    // The reader skips blank lines: they are no paragraph, the next one starts after them.
                    offset += 1;
                    paragraphOffsets.set(paragraphOffsets.size() - 1, offset);
                    continue;
                }
                paragraphText.add(line);
                offset += line.getBytes(StandardCharsets.UTF_8).length + 1;
                paragraphOffsets.add(offset);
            }
        }

        // ===== 🔹 构建最终章节树 =====
        int[] globalChapterIndex = new int[]{0};
        // The counter sits in a one-element array so the recursive buildChapters calls share it
        // and number chapters across the whole tree.
        String json = gson.toJson(
                buildChapters(toc, paragraphOffsets, paragraphText, globalChapterIndex)
        );
        writeString(chapterFinalJson, json);

    }

    /**
     * Returns the index of the last paragraph whose start is at or before offset. It relies on
     * paragraphOffsets rising strictly, which the blank-line overwrite keeps.
     */
    private int findParagraphIndex(List<Long> paragraphOffsets, long offset) {
        int idx = Collections.binarySearch(paragraphOffsets, offset);
        // Example: offsets [0,4,7] and offset 5. binarySearch returns -3 (insertion point 2), so
        // -(-3)-2 gives paragraph 1; an offset below every start gives 0.
        return Math.max(0, idx < 0 ? -idx - 2 : idx);
    }


    /**
     * A chapter in the navigation tree. startOffset is inclusive and endOffset exclusive, both in
     * UTF-8 bytes of the text file; -1 marks a registered entry whose start has not been found
     * yet.
     */
    private final static class TocNode {
        public transient String anchor; // HTML 锚点 ID
        public String title;
        /**
         * Nodes created without a linked resource keep 0 for both ends, so pruning removes them
         * unless they have children.
         */
        public long startOffset = 0;
        public long endOffset = 0;
        public List<TocNode> children = new ArrayList<>();

        public TocNode(String title) {
            this.title = title;
        }
    }

    /**
     * Plain-text extraction for whole-document chapters. <br> and <p> boundaries become line
     * breaks, and the result has no blank lines and no leading or trailing whitespace.
     */
    private String extractPlainText(String html) {
        if (html == null)
            return "";
        Document doc = HtmlParser.parse(html);
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
        // doc.text() collapses all whitespace, so a literal backslash-n marker is added here and
        // turned into a real newline afterwards.
        doc.select("br").append("\\n");
        doc.select("p").append("\\n");
        // The regex folds every run of whitespace that contains a newline into one "\n", so "a
        // \n\n  b" becomes "a\nb".
        String text = doc.text()
                .replace("\\n", "\n")
                .replaceAll("(\\s*\\n\\s*)+", "\n")
                .trim();
        return text;
    }


    /**
     * Mirrors the NavPoint hierarchy into TocNodes and registers every entry with a resource href
     * under that href, children included. Those entries get startOffset -1 so offsets can be
     * assigned in spine order later.
     */
    private void buildTocNodes(
            List<NavPoint> points,
            List<TocNode> out,
            Map<String, List<TocNode>> map) {
        if (points == null)
            return;
        for (NavPoint p : points) {
            TocNode n = new TocNode(p.getTitle());
            out.add(n);
            // Entries without a resource still appear in the tree but are never matched to text.
            if (p.getResource() != null && p.getResource().getHref() != null) {
                String anchor = p.getResource().getHref();
                // 记录 HTML 锚点
                n.anchor = (p.getFragmentId() == null ? null : p.getFragmentId().trim());
                // 初始 offset 先置 -1，后续在同步插入时填充
                n.startOffset = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    map.computeIfAbsent(anchor, k -> new ArrayList<>()).add(n);
            }
            if (p.getChildren() != null && !p.getChildren().isEmpty())
                buildTocNodes(p.getChildren(), n.children, map);
        }
    }

    /**
     * Removes childless nodes whose range is empty (start at or after end), including parents left
     * empty once their children are removed.
     */
    private void pruneEmptyNodes(List<TocNode> nodes) {
        if (nodes == null || nodes.isEmpty())
            return;

        // Walking backwards lets remove(i) run without shifting the indexes still to be visited.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            TocNode node = nodes.get(i);

            // 先处理子节点
            pruneEmptyNodes(node.children);

            // 如果当前节点本身为空目录且没有子节点，则移除
            if (node.children.isEmpty() && node.startOffset >= node.endOffset) {
                nodes.remove(i);
            }
        }
    }


    // ================= 工具 =================

    private String stripExtension(String file) {
        // Only the last dot counts, so "a.b.epub" becomes "a.b", and a name without a dot is
        // returned unchanged.
        int i = file.lastIndexOf('.');
        return i == -1 ? file : file.substring(0, i);
    }

    /**
     * Replaces any existing file with the UTF-8 bytes of text.
     */
    private void writeString(File file, String text) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs on the main thread through handler.post from the worker.
     */
    private void updateProgress(int percent) {
        progressBar.setProgress(percent);
        statusText.setText("进度" + percent + "% ");
    }

    private void showConvertFailed() {
        statusText.setText("MOBI/AZW 转换 EPUB 失败。");
    }

    private void showParseError(Exception e) {
        statusText.setText("解析异常: " + e.getMessage());
    }

    // ================= 构建带正文章节列表 =================
    private List<Chapter> buildChapters(
            List<TocNode> tree,
            List<Long> paragraphOffsets,
            List<String> paragraphText,
            int[] globalChapterIndex) {
        // Null and empty both yield an empty list, which ends the recursion at leaf nodes.
        if (tree == null || tree.isEmpty())
            return new ArrayList<>();
        List<Chapter> list = new ArrayList<>();
        for (TocNode node : tree) {
            Chapter chapter = new Chapter();
            chapter.Title = node.title;
            // Numbers are given in pre-order: a parent takes its number before its children, so
            // siblings further down come after all of a parent's descendants.
            chapter.Index = globalChapterIndex[0]++;
            chapter.IsEpub = true;
            // The byte offset is cast to int, so values above Integer.MAX_VALUE would wrap.
            chapter.StartIndex = (int) node.startOffset;
            chapter.StartParagraphIndex = findParagraphIndex(paragraphOffsets, node.startOffset);
            // The end byte is exclusive, so the search uses endOffset - 1, the last byte that
            // belongs to the chapter. Example: range 4 to 7 over offsets [0,4,7] gives paragraph 1
            // for both ends.
            chapter.EndParagraphIndex = findParagraphIndex(paragraphOffsets, node.endOffset > 0 ? node.endOffset - 1 : 0);
            if (chapter.EndParagraphIndex < chapter.StartParagraphIndex)
                chapter.EndParagraphIndex = chapter.StartParagraphIndex;
            int wordCount = 0;
            // The count is the sum of String.length() over the chapter's paragraphs. It stays zero
            // when an index falls on the trailing end-of-file entry, which has no paragraph text.
            if (chapter.StartParagraphIndex >= 0 &&
                    chapter.EndParagraphIndex >= chapter.StartParagraphIndex &&
                    chapter.EndParagraphIndex < paragraphText.size()) {
                for (int i = chapter.StartParagraphIndex; i <= chapter.EndParagraphIndex; i++) {
                    String text = paragraphText.get(i);
                    if (text != null)
                        wordCount += text.length();
                }
            }
            chapter.WordCount = wordCount;
            chapter.Children = buildChapters(node.children, paragraphOffsets, paragraphText, globalChapterIndex);
            list.add(chapter);
        }
        return list;
    }

    /**
     * Hands the text path, display name and chapter JSON path to LocalBookReadActivity and closes
     * this screen, so going back skips the converter.
     */
    private void openReader(File txtFile,
                            String originalName,
                            File chapterData) {
        progressBar.setProgress(100);
        statusText.setText("解析成功");
        Intent intent = new Intent(this, LocalBookReadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("txtPath", txtFile.getAbsolutePath());
        bundle.putString("txtNames", originalName + ".txt");
        bundle.putString("tocPath", chapterData.getAbsolutePath());
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

}
