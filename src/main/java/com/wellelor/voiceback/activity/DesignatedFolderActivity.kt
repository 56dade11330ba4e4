/*
 * Lets the user pick one file from a folder. onCreate reads the "path" and "type" extras, and
 * filterFiles collects the folder's direct children whose names end with any of the given
 * suffixes. sortFiles orders them newest first, and FileAdapter shows their names in the list.
 * Tapping a row returns that file's path under "path" with result code 2. An optional "hint" extra
 * shows or hides a hint panel.
 */
package com.wellelor.voiceback.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.wellelor.boyinfo.R
import com.wellelor.lib.activity.BaseActivity
import ids.ViewIds
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import java.util.Locale

class DesignatedFolderActivity : BaseActivity() {
    private var adapter: FileAdapter? = null
    private val files = ArrayList<File>()//文件列表
    /**
     * Stays null until onCreate runs. filterFiles dereferences it with !!, so the "type" extra
     * must be present whenever the folder contains files.
     */
    private var typeList: ArrayList<String>? = null//存放要筛选的文件类型

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_designated_folder)
        setTitle(getString(R.string.file_list))
        typeList = intent.getStringArrayListExtra("type")//获取要筛选的文件类型
        // files is filled before the adapter is attached, so the list shows the entries without
        // needing a data-change notification.
        filterFiles()//筛选指定类型的文件
        adapter = FileAdapter()
        (findCachedView(ViewIds.fileListView) as ListView).setAdapter(adapter)
        (findCachedView(ViewIds.fileListView) as ListView).setOnItemClickListener { parent, view, position, id ->
            returnPath(
                parent,
                view,
                position,
                id
            )
        } //监听列表项被点击
        val hint = intent.getStringExtra("hint") //提示信息
        // isEmpty treats null and "" alike, so a missing extra hides the panel.
        if (TextUtils.isEmpty(hint)) {
            (findCachedView(ViewIds.hintLayout) as LinearLayout).setVisibility(View.GONE)
        } else {
            (findCachedView(ViewIds.hintLayout) as LinearLayout).setVisibility(View.VISIBLE)
            (findCachedView(ViewIds.hintTextView) as TextView).setText(hint)
        }
    }

    private fun returnPath(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val intent = Intent()
        // position indexes files directly, matching getItem and getItemId, which also use the
        // position.
        intent.putExtra("path", files[position].path)
        setResult(2, intent)
        finish()
    }

    /**
     * 按照文件修改时间对文件进行排序，最新的在前
     */
    fun sortFiles() {
        // Returns 1 when file1 is older, so older files sort later. For example, times 100 and 200
        // put the 200 file first. sortWith is stable, so files with equal times keep their listing
        // order.
        this.files.sortWith(
            (Comparator<File> { file1, file2 ->
                if (file1.lastModified() < file2.lastModified()) {
                    1
                } else if (file1.lastModified() == file2.lastModified()) {
                    0
                } else {
                    -1
                }
            }))
    }

    /**
     * 筛选指定类型的文件
     */
    private fun filterFiles() {
        // The "path" extra must be present, because the File constructor rejects a null path.
        val file = File(intent.getStringExtra("path"))
        if (!file.exists()) {
            Toast.makeText(applicationContext, "没有发现文件", Toast.LENGTH_SHORT).show()
            return
        }
        // listFiles returns null when the path is not a readable directory. That case and an empty
        // folder show the same toast. Only direct children are checked; subfolders are not
        // searched.
        val listedFiles = file.listFiles()
        if (listedFiles == null || listedFiles.isEmpty()) {
            Toast.makeText(applicationContext, "没有发现文件", Toast.LENGTH_SHORT).show()
            return
        }
        for (child in listedFiles) {
            if (child.isFile) {
                for (j in 0 until typeList!!.size) {
                    // This is a suffix test on the lowercased name and type, so case is ignored.
                    // With ".txt", "A.TXT" matches and "a.txt.bak" does not.
                    if (child.name.lowercase(Locale.getDefault())
                            .endsWith(typeList!![j].lowercase(Locale.getDefault()))
                    ) { //检测文件类型是否在指定的范围类
                        files.add(child)//添加到文件列表中
                        // The break ensures a name matching several suffixes is added only once.
                        break
                    }
                }
            }
        }
        // The early returns above skip this call, which leaves files empty and the list blank.
        sortFiles()
    }

    inner class FileAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return files.size
        }

        override fun getItem(position: Int): File {
            return files[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            val view: View
            val holder: ViewHolder
            // Recycled rows carry the ViewHolder stored in their tag at inflation, so findViewById
            // runs once per inflated row.
            if (convertView == null) {
                view = LayoutInflater.from(this@DesignatedFolderActivity)
                    .inflate(R.layout.item_textview, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.textView.text = getItem(position).name
            return view
        }

        inner class ViewHolder(private val itemView: View) {

            val textView: TextView =
                itemView.findViewById(R.id.textview)

        }

    }

    /**
     * Maps view ids to views. Only views that were found are stored, and they are held for the
     * life of this activity.
     */
    val viewCache = mutableMapOf<Int, View>()

    // Caches only views that were found
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
