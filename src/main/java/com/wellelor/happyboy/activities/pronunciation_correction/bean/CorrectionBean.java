/*
 * Serializable holder for one text-replacement entry: the source text, its replacement, a rules
 * flag, a sort position and an enabled flag, exposed only through plain getters and setters. The
 * boolean accessors drop the field's "is" prefix, so setRules writes isRules and setUse writes
 * isUse.
 */
package com.wellelor.happyboy.activities.pronunciation_correction.bean;

import java.io.Serializable;

public class CorrectionBean implements Serializable{

    // 源文本
    private String sourceText;
    // 替换文本
    private String replaceText;
    private boolean isRules;
    // 排列序号
    private int sort;
    // 是否启用
    private boolean isUse;

    public String getReplaceText() {
        return replaceText;
    }

    public int getSort() {
        return sort;
    }

    public String getSourceText() {
        return sourceText;
    }

    public boolean isRules() {
        return isRules;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setReplaceText(String replaceText) {
        this.replaceText = replaceText;
    }

    public void setRules(boolean rules) {
        isRules = rules;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setUse(boolean use) {
        isUse = use;
    }
}
