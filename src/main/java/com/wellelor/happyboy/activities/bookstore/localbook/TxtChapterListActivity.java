/*
 * Shows a book's table of contents from a JSON file and reads chapter bytes from a separate
 * content file. onCreate parses the JSON with Gson into a JsonTocNode tree. refreshList flattens
 * the expanded part of the tree into chapterItems, the same list the adapter shows. Taps return
 * through onChapterClick. A node with children toggles isExpanded and the list is rebuilt, while a
 * leaf has its byte range read from the content file.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.model.JsonTocNode;
import com.wellelor.lib.activity.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.reader.TocItem;

/** 目录信息显示. */
public class TxtChapterListActivity extends BaseActivity
        implements TxtChapterAdapter.OnChapterClickListener {

    private TxtChapterAdapter adapter;
    private String contentFilePath;
    private List<JsonTocNode> tocNodes;
    private final List<TocItem> chapterItems = new ArrayList<>();

    // 递归展开已展开层级的目录结构
    private void flattenToc(List<JsonTocNode> nodes, int depth) {
        // Builds the list depth-first, each parent before its children. If A is expanded with
        // children A1 and A2, followed by B, the result is A(0), A1(1), A2(1), B(0). Collapsed
        // nodes keep their children's isExpanded flags, so reopening A restores its open subtree.
        if (nodes == null) {
            return;
        }
        for (JsonTocNode node : nodes) {
            chapterItems.add(new TocItem(node, depth));
            if (node.isExpanded) { // 如果节点被展开
                if (node.children != null) { // 递归展开子节点
                    flattenToc(node.children, depth + 1);
                }
            }
        }
    }

    private String readFileText(String tocFilePath) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Adds '\n' after every line, including the last. FileReader decodes with the platform
        // default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(tocFilePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    // 刷新列表数据
    private void refreshList() {
        // flattenToc only appends, so without this clear every row would be duplicated.
        chapterItems.clear(); // 清空原有数据
        flattenToc(tocNodes, 0); // 重新展平数据
        adapter.notifyDataSetChanged(); // 刷新适配器
    }

    @Override
    public void onChapterClick(TocItem item) {
        // 如果有子节点，展开或折叠该节点
        if (item.node.children != null && !item.node.children.isEmpty()) {
            // The flag is stored on the parsed node, so it survives each rebuild.
            item.node.isExpanded = !item.node.isExpanded;
            refreshList();
        } else {
            // 如果没有子节点，读取该章节在内容文件中的数据
            try {
                File contentFile = new File(contentFilePath);
                // A chapter is the byte range [start, end) of the content file. If end is below
                // start, the array size is negative. If the range runs past the end of the file,
                // readFully fails. Both cases end in the toast.
                byte[] data = new byte[(int) (item.node.end - item.node.start)];
                try (RandomAccessFile accessFile = new RandomAccessFile(contentFile, "r")) {
                    accessFile.seek(item.node.start);
                    accessFile.readFully(data); // 读取指定区间数据
                }
                String content =
                        new String(data, StandardCharsets.UTF_8); // 按UTF-8解码
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "章节加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("目录信息");
        setContentView(R.layout.activity_txt_chapter_list);
        Intent intent = getIntent();

        // 获取内容文件path
        contentFilePath = intent.getStringExtra("contentFilePath");

        // 获取目录文件path
        String tocFilePath = intent.getStringExtra("tocFilePath");
        if (tocFilePath == null) {
            finish();
            return;
        }

        // 读取目录文件内容并解析成Java对象列表
        try {
            String tocJson = readFileText(tocFilePath);
            Type type = new TypeToken<ArrayList<JsonTocNode>>() {
            }.getType();
            Gson gson = new Gson();
            // Gson returns null for an empty file. flattenToc then returns early and the list
            // stays empty.
            tocNodes = gson.fromJson(tocJson, type);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view_chapters);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TxtChapterAdapter(this, chapterItems, this);
        recyclerView.setAdapter(adapter);
        // 初始化数据
        refreshList();
    }
}
