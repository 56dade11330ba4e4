/*
 * Edits one pronunciation correction rule, either new or existing. When launched with an "index"
 * extra other than -1, it fills the checkboxes and text fields from the CorrectionBean in "data";
 * otherwise the form starts blank. The save button checks the input, copies the fields into the
 * bean, and returns it with the same index under result code 1. Views are fetched through
 * findCachedView, which keeps each view after its first successful lookup.
 */
package com.wellelor.happyboy.activities.pronunciation_correction

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import app.ui.ToastUtil
import com.wellelor.boyinfo.R
import com.wellelor.happyboy.activities.pronunciation_correction.bean.CorrectionBean
import com.wellelor.lib.activity.BaseActivity
import ids.ViewIds

class NewPronunciationCorrectionActivity : BaseActivity(), View.OnClickListener {

    private var correction: CorrectionBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pronunciation_correction)
        val index = intent.getIntExtra("index", -1)
        if (index != -1) {//修改规则
            setTitle(getString(R.string.update_pronunciation_correction))
            // Callers that pass an index must also pass a CorrectionBean under "data", because
            // this cast does not accept null.
            correction = intent.getSerializableExtra("data") as CorrectionBean //获取被修改的纠音规则
            (findCachedView(ViewIds.useCheckBox) as CheckBox).isChecked = correction!!.isUse
            (findCachedView(ViewIds.rulesCheckBox) as CheckBox).isChecked = correction!!.isRules
            (findCachedView(ViewIds.sourceTextEdit) as EditText).setText(correction!!.sourceText)
            (findCachedView(ViewIds.replaceTextEdit) as EditText).setText(correction!!.replaceText)
        } else {
            setTitle(getString(R.string.new_pronunciation_correction))
        }
        (findCachedView(ViewIds.saveButton) as Button).setOnClickListener(this) //添加和修改按钮
    }

    override fun onClick(v: View) {
        val sourceText = (findCachedView(ViewIds.sourceTextEdit) as EditText).text.toString()//原字
        val replaceText = (findCachedView(ViewIds.replaceTextEdit) as EditText).text.toString()//发音
        if (TextUtils.isEmpty(sourceText)) {
            ToastUtil.showMessage(
                applicationContext,
                (findCachedView(ViewIds.sourceTextEdit) as EditText).hint.toString()
            )
            return
        }
        // The comparison is exact and case-sensitive. An empty replacement passes, as long as the
        // source text is not empty.
        if (sourceText == replaceText) {
            ToastUtil.showMessage(applicationContext, "内容不可一样")
            return
        }
        // New rules get sort -1. An edited bean keeps whatever sort value it arrived with.
        if (correction == null) {
            correction = CorrectionBean()
            correction!!.sort = -1
        }
        correction!!.sourceText = sourceText
        correction!!.replaceText = replaceText
        correction!!.isRules = (findCachedView(ViewIds.rulesCheckBox) as CheckBox).isChecked
        correction!!.isUse = (findCachedView(ViewIds.useCheckBox) as CheckBox).isChecked
        val intent = Intent()
        intent.putExtra("data", correction)
        // The index is echoed back unchanged, so -1 marks a new rule and any other value
        // identifies the rule that was opened for editing.
        intent.putExtra("index", getIntent().getIntExtra("index", -1))
        activity.setResult(1, intent)
        finish()
    }

    /**
     * Maps view ids to views for the lifetime of this activity.
     */
    val viewCache = mutableMapOf<Int, View>()

    // Caches only views that were found
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            // A null result is not stored, so later calls for the same id try the lookup again.
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
