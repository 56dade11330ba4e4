/*
 * Shows and edits the list of pronunciation correction rules, each holding a source text, a
 * replacement text, a regex flag and an enabled flag. Stored JSON is read through
 * CorrectionManager into allCorrectionBeans and copied into visibleCorrectionBeans, which backs
 * the list adapter and is narrowed by a debounced search. Adding and editing go through
 * NewPronunciationCorrectionActivity and come back in onActivityResult. Import picks a .txt file,
 * parses it on an AsyncTask and merges the new rules, while export writes the same two-space text
 * format. Every data change ends in saveCorrections, which copies visibleCorrectionBeans over
 * allCorrectionBeans, renumbers sort and persists the JSON.
 */
package com.wellelor.happyboy.activities.pronunciation_correction

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.wellelor.boyinfo.R
import com.wellelor.happyboy.activities.BaseActivity
import com.wellelor.happyboy.activities.pronunciation_correction.bean.CorrectionBean
import com.wellelor.lib.utils.TimeUtil
import com.wellelor.voiceback.activity.DesignatedFolderActivity
import com.google.gson.reflect.TypeToken

import app.correction.CorrectionManager
import app.dialog.LoadingDialog
import storage.AppPaths
import app.ui.ToastUtil
import app.util.DialogHelper
import app.util.JsonUtils2

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections

/**
 * 发音修正设置Activity
 */

class PronunciationCorrectionSettingActivity : BaseActivity(), TextWatcher {

    /**
     * Rows currently shown. The adapter holds this same list, so it is changed in place and
     * followed by notifyDataSetChanged. saveCorrections treats it as the set to store.
     */
    private val visibleCorrectionBeans = ArrayList<CorrectionBean>()
    /**
     * Every loaded rule regardless of the search box. Search results are picked from it, and the
     * import duplicate check and search-mode positions refer to it.
     */
    private val allCorrectionBeans = ArrayList<CorrectionBean>() // 全集

    private var adapter: CorrectionAdapter? = null
    private var progressDialog: LoadingDialog? = null

    /**
     * Runs the search on the main thread when the delayed message with what 0 from
     * afterTextChanged arrives, with the keyword in obj.
     */
    private val searchHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                val keyWord = msg.obj as String

                // The visible list is rebuilt from scratch on each search, so earlier results
                // never linger.
                visibleCorrectionBeans.clear()
                adapter!!.notifyDataSetChanged()
                if (keyWord.length > 0) {
                    val length = allCorrectionBeans.size
                    for (i in 0 until length) {
                        val sourceText = allCorrectionBeans[i]
                                .sourceText!!
                        // Case-sensitive substring match on either text. For example, keyword "ab"
                        // keeps a rule with source "xaby" or replacement "ab", but not one with
                        // "AB".
                        if (sourceText.contains(keyWord, false)
                                || allCorrectionBeans[i].replaceText!!.contains(keyWord, false)) {
                            visibleCorrectionBeans.add(allCorrectionBeans[i])
                        }
                    }
                }

                // 解决关闭搜索是不刷新列表
                if (visibleCorrectionBeans.size == 0 && TextUtils.isEmpty(keyWord)) {
                    // An empty keyword skips the loop above and would leave nothing visible, so
                    // the full set is shown again.
                    visibleCorrectionBeans.addAll(allCorrectionBeans)
                }
                adapter!!.notifyDataSetChanged()
                // Shows either the empty-state label or the list, never both.
                if (visibleCorrectionBeans.size == 0) {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                }
                if (visibleCorrectionBeans.size > 0) {
                    findViewById<ListView>(R.id.listview).visibility = View.VISIBLE
                } else {
                    findViewById<ListView>(R.id.listview).visibility = View.GONE
                }
            }
        }
    }
    /**
     * Kept so onDestroy can cancel a running import.
     */
    private var importTask: LoadCorrectionsTask? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                   after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                               count: Int) {
    }

    /**
     * Search box listener. It hides the add button while a keyword is entered and debounces the
     * search.
     */
    override fun afterTextChanged(s: Editable?) {
        val text = findViewById<EditText>(R.id.mEtSearch).text

        if (text.length > 0) {
            findViewById<Button>(R.id.ibtn_add).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.ibtn_add).visibility = View.VISIBLE
        }
        // Dropping the pending message means only the last keystroke within 500 ms triggers a
        // search. Typing "a", "b" and "c" quickly runs a single search for "abc".
        if (searchHandler.hasMessages(0)) {
            searchHandler.removeMessages(0)
        }
        val msg = Message()
        msg.what = 0
        msg.obj = findViewById<EditText>(R.id.mEtSearch).text.toString()
        searchHandler.sendMessageDelayed(msg, 500)
    }

    /**
     * Adapter over visibleCorrectionBeans that renders each rule as one text row.
     */
    inner class CorrectionAdapter(private val context: Context,
                                  private val beans: ArrayList<CorrectionBean>) : BaseAdapter() {

        override fun getCount(): Int {
            return beans.size
        }

        override fun getItem(position: Int): CorrectionBean {
            return beans[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?,
                             parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            // A new row is inflated only when no recycled view is handed in, and its TextView is
            // cached in the view tag for reuse.
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_textview, null)
                holder.textView = view.findViewById(R.id.textview)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            val bean = getItem(position)
            val sbStr = StringBuffer()
            var sourceText = bean.sourceText
            var replaceText = bean.replaceText
            // An empty replacement uses the one-argument correction_2 text, otherwise correction_1
            // with both texts. The enabled or closed state follows on a new line.
            if (replaceText!!.length == 0) {
                sbStr.append(getString(R.string.correction_2, sourceText))
            } else {
                sbStr.append(getString(R.string.correction_1, sourceText, replaceText))
            }
            sbStr.append("，\n")
            if (bean.isUse) {
                sbStr.append(getString(R.string.enabled))
            } else {
                sbStr.append(getString(R.string.closed))
            }
            holder.textView!!.text = sbStr.toString()
            return view
        }

        inner class ViewHolder {
            var textView: TextView? = null
        }
    }

    /**
     * Fills both lists from the stored JSON and sets the empty-state views. It runs from onCreate
     * after the adapter exists, since it calls notifyDataSetChanged on it.
     */
    private fun loadCorrections() {
        val json = CorrectionManager.getInstance(this)
                .readCorrectionFile()
        // An empty string, or a null or empty parse result, leaves both lists empty and shows the
        // no-data label.
        if (!TextUtils.isEmpty(json)) {
            val corrections = JsonUtils2.fromJson(json,
                    CorrectionListTypeToken())
            if (corrections != null && corrections.size > 0) {
                visibleCorrectionBeans.addAll(corrections)
                allCorrectionBeans.addAll(visibleCorrectionBeans)
                adapter!!.notifyDataSetChanged()
            }
        }
        if (visibleCorrectionBeans.size == 0) {
            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
        }
        if (visibleCorrectionBeans.size > 0) {
            findViewById<ListView>(R.id.listview).visibility = View.VISIBLE
        } else {
            findViewById<ListView>(R.id.listview).visibility = View.GONE
        }

        // Creates the export and import folder if it is missing. mkdir creates only that last
        // directory level.
        val dir = File(AppPaths.DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
    }

    /**
     * 导入
     */
    private fun onImportClick(view: View) {
        // Opens the folder picker, limited to .txt files and starting in AppPaths.DIR. The chosen
        // path comes back in onActivityResult under request code 2.
        val intent = Intent(this,
                DesignatedFolderActivity::class.java)
        val type = ArrayList<String>()
        type.add(".txt")
        intent.putExtra("type", type)
        intent.putExtra("hint",
                getString(R.string.correction_import_hint))
        intent.putExtra("path", AppPaths.DIR)
        startActivityForResult(intent, 2)
    }

    /**
     * 导出
     *
     */
    private fun exportCorrections(fileName: String) {
        // Builds the text that LoadCorrectionsTask reads back. A note line comes first, then one
        // rule per line: source, replacement, regex flag and enabled flag, separated by two
        // spaces, with the flags written as the shi or fou strings.
        val sb = StringBuffer()
        sb.append("备注说明：此为示例读屏朗读修正文本。一行一条规则，每个参数之间用两个空格分开。参数顺序为：源文本、替换文本、是否为正则、是否启用。 举例：示例读屏  示例读屏  否  是\n")
        var i = 0
        val beanCount = allCorrectionBeans.size
        while (i < beanCount) {
            val bean = allCorrectionBeans[i]
            sb.append(bean.sourceText)
            sb.append("  ")
            sb.append(bean.replaceText)
            sb.append("  ")
            if (bean.isRules) {
                sb.append(getString(R.string.shi))
            } else {
                sb.append(getString(R.string.fou))
            }
            sb.append("  ")
            if (bean.isUse) {
                sb.append(getString(R.string.shi))
            } else {
                sb.append(getString(R.string.fou))
            }
            sb.append("\n")
            i++
        }
        try {
            val dir = File(AppPaths.DIR)
            if (!dir.exists()) {
                dir.mkdir()
            }
            // The name is used as given with .txt appended. An existing file of that name is
            // overwritten, because FileOutputStream truncates it.
            val newFile = File(AppPaths.DIR + "/" + fileName
                    + ".txt")
            if (!newFile.exists()) {
                newFile.createNewFile()
            }
            // use closes the stream even if writing throws. Any failure in this block, including
            // folder or file creation, ends in the export-failure toast.
            FileOutputStream(newFile).use { fileOutputStream ->
                val bytes = sb.toString().toByteArray(Charsets.UTF_8)
                fileOutputStream.write(bytes)
                fileOutputStream.flush()
            }
            // The success toast reports the count of allCorrectionBeans, which is the number of
            // rule lines written.
            ToastUtil
                    .showMessage(
                            applicationContext,
                            getString(R.string.export_text_num_success,
                                    allCorrectionBeans.size))
        } catch (e: Exception) {
            ToastUtil.showMessage(applicationContext,
                    getString(R.string.export_failure))
        }
    }

    /**
     * Reads a file in the export format off the main thread and returns only rules not already
     * present. onPostExecute merges them.
     */
    inner class LoadCorrectionsTask : AsyncTask<String, String, ArrayList<CorrectionBean>>() {
        override fun doInBackground(vararg params: String): ArrayList<CorrectionBean> {
            val beans = ArrayList<CorrectionBean>()
            try {
                val file = File(params[0])
                if (!file.exists()) {
                    return beans
                }
                // Reads with the platform default charset, while export writes UTF-8.
                val inputStream = FileInputStream(file)
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                try {
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        // Lines with fewer than four two-space-separated fields are skipped, as is
                        // the note line, and fields past the fourth are ignored. For example, "abc
                        // xyz  shi" has three fields and is dropped.
                        val fields = line.split("  ")
                        if (fields.size < 4 || fields[0]
                                        .startsWith("备注说明：")) {
                            continue
                        }
                        var exist = false
                        // A rule counts as a duplicate when both source and replacement equal an
                        // existing rule. Flags are not compared, and repeats within the same file
                        // are not checked against each other.
                        for (bean in allCorrectionBeans) {
                            if (bean.sourceText == fields[0] && bean.replaceText == fields[1]) {
                                exist = true
                                break
                            }
                        }
                        if (exist) {
                            continue
                        }
                        val bean = CorrectionBean()
                        bean.sourceText = fields[0]
                        bean.replaceText = fields[1]
                        // Any value other than the shi string, including fou or a typo, reads as
                        // false.
                        bean.isRules = fields[2] == getString(R.string.shi)
                        bean.isUse = fields[3] == getString(R.string.shi)
                        beans.add(bean)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                bufferedReader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return beans
        }

        /**
         * Runs on the main thread. It closes the loading dialog, appends the new rules, shows the
         * full list and saves it.
         */
        override fun onPostExecute(result: ArrayList<CorrectionBean>) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismissIfShowing()
                }
            }
            if (result.size > 0) {
                allCorrectionBeans.addAll(result)
                visibleCorrectionBeans.clear()
                // The visible list is reset to the full set before saving, because saveCorrections
                // copies visibleCorrectionBeans over allCorrectionBeans.
                visibleCorrectionBeans.addAll(allCorrectionBeans)
                adapter!!.notifyDataSetChanged()

                saveCorrections()
                if (allCorrectionBeans.size > 0) {
                    findViewById<TextView>(R.id.tv_no_data)
                            .visibility = View.GONE
                    findViewById<ListView>(R.id.listview).visibility = View.VISIBLE
                }
            }
            // The toast reports only newly added rules, so a file made only of duplicates reports
            // zero.
            ToastUtil.showMessage(applicationContext,
                    getString(R.string.import_text_num_success, result.size))
        }
    }

    // 保存
    private fun saveCorrections() {
        // Makes visibleCorrectionBeans the stored set: it replaces allCorrectionBeans, each rule's
        // sort becomes its position, and the JSON goes to CorrectionManager. An empty list is
        // saved as an empty string, which loadCorrections reads as no rules.
        allCorrectionBeans.clear()
        if (visibleCorrectionBeans.size == 0) {
            CorrectionManager.getInstance(this).saveCorrections("")
        } else {
            allCorrectionBeans.addAll(visibleCorrectionBeans)
            for (i in visibleCorrectionBeans.indices) {
                // sort records list order, so three rules get 0, 1 and 2.
                visibleCorrectionBeans[i].sort = i
            }
            val result = JsonUtils2.toJson(visibleCorrectionBeans)
            CorrectionManager.getInstance(this)
                    .saveCorrections(result)
        }
    }

    /**
     * Captures the generic list type so JsonUtils2 can parse the stored JSON into CorrectionBean
     * objects.
     */
    internal class CorrectionListTypeToken : TypeToken<ArrayList<CorrectionBean>>()
    /**
     * Handles two results. Request 0 with result 1 comes from the editor and carries index and the
     * edited bean. Request 2 with result 2 comes from the folder picker and carries the file path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        if (requestCode == 0 && resultCode == 1 && data != null) {
            val index = data.getIntExtra("index", -1)
            val bean = data
                    .getSerializableExtra("data") as CorrectionBean
            // Index -1 comes from onAddClick and appends a new rule. Any other index replaces the
            // rule at that position.
            if (index == -1) {
                visibleCorrectionBeans.add(bean)
            } else {
                visibleCorrectionBeans[index] = bean
            }
            adapter!!.notifyDataSetChanged()
            saveCorrections()
            if (visibleCorrectionBeans.size == 0) {
                findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            }
            if (visibleCorrectionBeans.size > 0) {
                findViewById<ListView>(R.id.listview).visibility = View.VISIBLE
            } else {
                findViewById<ListView>(R.id.listview).visibility = View.GONE
            }
        } else if (requestCode == 2 && resultCode == 2 && data != null) {
            val path = data.getStringExtra("path")
            // The loading dialog stays up until LoadCorrectionsTask.onPostExecute dismisses it.
            progressDialog = LoadingDialog(getActivity())
            progressDialog!!.show()
            importTask = LoadCorrectionsTask()
            importTask!!.execute(path)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pronunciation_correction_setting)
        title = getString(R.string.pronunciation_correction)
        // The adapter wraps visibleCorrectionBeans itself, so in-place changes to that list appear
        // after notifyDataSetChanged.
        adapter = CorrectionAdapter(this, visibleCorrectionBeans)
        findViewById<ListView>(R.id.listview).adapter = adapter
        findViewById<Button>(R.id.ibtn_add).setOnClickListener { view -> onAddClick(view) }
        findViewById<Button>(R.id.btn_import).setOnClickListener { view -> onImportClick(view) }
        findViewById<Button>(R.id.btn_export).setOnClickListener { view -> onExportClick(view) }
        findViewById<ListView>(R.id.listview).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                     position: Int, id: Long) {
                val text = findViewById<EditText>(R.id.mEtSearch).text
                // With a keyword entered, the clicked position refers to the filtered list. So the
                // position of the matching rule (same source and replacement) in
                // allCorrectionBeans goes to the editor instead. The search is then cleared, and
                // afterTextChanged restores the full visible list that the returned index applies
                // to.
                if (text.length != 0) {
                    // Stays 0 if no rule matches.
                    var newPosition = 0
                    for (i in 0 until allCorrectionBeans.size) {
                        if (visibleCorrectionBeans[position]
                                        .sourceText == allCorrectionBeans[i]
                                        .sourceText && visibleCorrectionBeans[position]
                                        .replaceText == allCorrectionBeans[i]
                                        .replaceText
                        ) {
                            newPosition = i
                            break
                        }
                    }
                    openEditor(visibleCorrectionBeans[position], newPosition)
                    findViewById<EditText>(R.id.mEtSearch).setText("")
                } else {
                    openEditor(visibleCorrectionBeans[position], position)
                }
            }
        }
        findViewById<ListView>(R.id.listview).onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?,
                                         position: Int, id: Long): Boolean {
                val text = findViewById<EditText>(R.id.mEtSearch).text
                // During a search, delete is the only long-press action. The position is mapped
                // into allCorrectionBeans as for a click, and DeleteSearchResultListener removes
                // the rule there.
                if (text.length != 0) {
                    var newPosition = 0
                    for (i in 0 until allCorrectionBeans.size) {
                        if (visibleCorrectionBeans[position]
                                        .sourceText == allCorrectionBeans[i]
                                        .sourceText && visibleCorrectionBeans[position]
                                        .replaceText == allCorrectionBeans[i]
                                        .replaceText
                        ) {
                            newPosition = i
                            break
                        }
                    }
                    DialogHelper.createSimpleDialog(
                            getActivity(),
                            null,
                            getString(R.string.sure_delete_current_select),
                            getString(R.string.dialog_commit),
                            getString(R.string.dialog_cancle),
                            DeleteSearchResultListener(
                                    this@PronunciationCorrectionSettingActivity,
                                    newPosition), null).show()
                } else {
                    // Without a keyword the visible and full lists hold the same rules, so the row
                    // position is used directly.
                    showItemActions(position)
                }
                return true
            }
        }
        // Loading needs the adapter created above.
        loadCorrections()
        findViewById<EditText>(R.id.mEtSearch).addTextChangedListener(this)
    }

    /**
     * Deletes by a position in allCorrectionBeans, then rebuilds the visible list from the full
     * set before saving, since saveCorrections stores visibleCorrectionBeans.
     */
    internal class DeleteSearchResultListener(
            private val activity: PronunciationCorrectionSettingActivity,
            private val index: Int) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.allCorrectionBeans.removeAt(index)
            activity.visibleCorrectionBeans.clear()
            activity.visibleCorrectionBeans.addAll(activity.allCorrectionBeans)
            activity.adapter!!.notifyDataSetChanged()
            activity.saveCorrections()
            // Clearing the search triggers afterTextChanged, which shows the add button again and
            // reruns the debounced search on an empty keyword.
            activity.findViewById<EditText>(R.id.mEtSearch).setText("")
            ToastUtil.showResMessage(activity.applicationContext,
                    R.string.deleled_successful)
        }

    }

    /**
     * Cancelling the AsyncTask keeps onPostExecute from running after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (importTask != null) {
            importTask!!.cancel(true)
        }
    }

    /**
     * Back with a keyword in the search box clears the search and consumes the key instead of
     * leaving the screen.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val text = findViewById<EditText>(R.id.mEtSearch).text
            if (text.length > 0) {
                findViewById<EditText>(R.id.mEtSearch).setText("")
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onMenuItemSelected(id: Int) {
    }

    private fun onAddClick(view: View) {
        // No bean and index -1 make the editor result an appended rule.
        openEditor(null, -1)
    }

    private fun onExportClick(view: View) {
        showExportDialog()
    }

    /**
     * Asks for the export file name. It is prefilled with the app name, the feature name and the
     * current time to the minute, and the text is selected on focus so typing replaces it.
     */
    private fun showExportDialog() {
        val convertView: View = LayoutInflater.from(this).inflate(
            R.layout.ll_edittext, null)
        val et_rename = convertView
            .findViewById<EditText>(R.id.edit_text)
        et_rename.setSelectAllOnFocus(true)
        val defaultName = (getString(R.string.app_name) + "-"
                + getString(R.string.pronunciation_correction) + "-" + TimeUtil
            .getTime(System.currentTimeMillis(),
                "yyyy年MM月dd日HH时mm分"))
        et_rename.setText(defaultName)
        et_rename.setHint(getString(R.string.please_rename_export_file))

        // An empty name only shows a toast. Otherwise exportCorrections writes the file.
        DialogHelper.createDialog(this, null, getString(R.string.correction_path), getString(R.string.dialog_commit), getString(R.string.dialog_cancle), { _, _ ->
            if (et_rename.text
                    .isEmpty()) {
                ToastUtil.showResMessage(applicationContext,
                    R.string.content_cannot_be_empty)
            } else {
                exportCorrections(et_rename.text
                    .toString())
            }
        }, null, convertView).show()
    }

    /**
     * Lists every other rule as a target for moving the rule at currentSelectItem. The chosen
     * index refers to this shortened list, not to visibleCorrectionBeans.
     */
    private fun showInsertPositionDialog(
            currentSelectItem: Int) {
        val cloneCorrectionBeans = ArrayList<CorrectionBean>()
        cloneCorrectionBeans.addAll(visibleCorrectionBeans)
        cloneCorrectionBeans.removeAt(currentSelectItem)
        val names = Array<String>(cloneCorrectionBeans.size) { "" }
        for (i in cloneCorrectionBeans.indices) {
            if (cloneCorrectionBeans[i].replaceText!!.isEmpty()) {
                names[i] = getString(R.string.correction_2,
                    cloneCorrectionBeans[i].sourceText)
            } else {
                names[i] = getString(R.string.correction_1,
                    cloneCorrectionBeans[i].sourceText,
                    cloneCorrectionBeans[i].replaceText)
            }
        }
        DialogHelper
            .createListDialog(
                getActivity(),
                getString(R.string.select_insert_location),
                names
            ) { dialog, which ->
                onInsertPositionSelected(currentSelectItem, dialog, which)
            }
    }

    /**
     * Long-press menu when no search is active. Item 0 starts the move flow, item 1 asks to
     * confirm deleting the rule at index, and other items do nothing.
     */
    private fun showItemActions(index: Int) {
        val items = resources.getStringArray(R.array.function_1)
        DialogHelper.createListDialog(getActivity(),
                getString(R.string.function_select), items, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    0 -> showInsertPositionDialog(index)
                    1 -> DialogHelper.createSimpleDialog(getActivity(), null, getString(R.string.sure_delete_current_select), getString(R.string.dialog_commit), getString(R.string.dialog_cancle), DeleteCorrectionListener(this@PronunciationCorrectionSettingActivity, index), null).show()
                    else -> {
                    }
                }
            }
        })
    }

    private fun onInsertPositionSelected(
        currentSelectItem: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        showSortDialog(currentSelectItem, which)
    }

    /**
     * Asks how to place the rule relative to the chosen target and passes the choice to
     * onSortWaySelected.
     */
    private fun showSortDialog(currentSelectItem: Int,
                               insertPosition: Int) {
        DialogHelper.createListDialog(getActivity(),
                getString(R.string.select_sort_way),
                resources.getStringArray(R.array.web_sort_way)) { dialog, which ->
            onSortWaySelected(currentSelectItem, insertPosition, dialog,
                which
            )
        }
    }

    /**
     * Worked example: with rules [A, B, C, D], moving B (currentSelectItem 1) and picking C, which
     * is index 1 in the shortened list [A, C, D]. Choice 0 inserts at 1, giving [A, B, C, D].
     * Choice 1 inserts at 2, giving [A, C, B, D].
     */
    private fun onSortWaySelected(currentSelectItem: Int,
                                  insertPosition: Int, dialog: DialogInterface, which: Int) {
        when (which) {
            0, 1 -> {
                val beans = ArrayList<CorrectionBean>()
                beans.addAll(visibleCorrectionBeans)
                // insertPosition already indexes the list without the moved rule. Removing it
                // first makes insertPosition the target's slot and insertPosition + 1 the slot
                // after it.
                beans.removeAt(currentSelectItem)
                beans.add(if (which == 0) insertPosition else insertPosition + 1,
                    visibleCorrectionBeans[currentSelectItem])
                visibleCorrectionBeans.clear()
                visibleCorrectionBeans.addAll(beans)
                adapter!!.notifyDataSetChanged()
                saveCorrections()
            }
            2 -> {
                // Swap works on the full list, so a target index at or after the moved rule goes
                // up by one to undo its removal from the shortened list. In the example, picking D
                // (index 2) swaps positions 1 and 3, giving [A, D, C, B]. Picking A (index 0)
                // swaps positions 1 and 0.
                Collections.swap(
                        visibleCorrectionBeans,
                        currentSelectItem,
                        if (insertPosition >= currentSelectItem) insertPosition + 1 else insertPosition)
                adapter!!.notifyDataSetChanged()
                saveCorrections()
            }
            3 -> dialog.cancel()
            else -> {
            }
        }
    }

    /**
     * Starts the editor with request code 0. index is where onActivityResult puts the returned
     * bean, with -1 meaning append, and bean is null for a new rule.
     */
    private fun openEditor(bean: CorrectionBean?, position: Int) {
        val intent = Intent(getActivity(),
            NewPronunciationCorrectionActivity::class.java)
        intent.putExtra("index", position)
        intent.putExtra("data", bean)
        startActivityForResult(intent, 0)
    }

    /**
     * Deletes by a position in visibleCorrectionBeans. It is only offered from showItemActions
     * when no search is active, when that list holds every rule, and saveCorrections then copies
     * the shortened list into allCorrectionBeans.
     */
    inner class DeleteCorrectionListener(
            private val activity: PronunciationCorrectionSettingActivity,
            private val index: Int) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.visibleCorrectionBeans.removeAt(index)
            activity.adapter!!.notifyDataSetChanged()
            activity.saveCorrections()
            ToastUtil.showResMessage(activity.applicationContext,
                    R.string.deleled_successful)
        }

    }

}
