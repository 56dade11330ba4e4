/*
 * Names one sub-directory of a source by its source name, display name and index. Unlike MusicDir,
 * these setters store null as given. toString prints all three fields, as in MusicSubType
 * [SourceName=..., TypeName=..., TypeUrl=...].
 */
package com.wellelor.happyboy.model;

/**
 * 超强点子目录
 */
public class MusicSubType {
    private String SourceName; //类型标识
    private String TypeName; //子目录名称
    private String TypeUrl;  //子目录索引

    public String getSourceName() {
        return SourceName;
    }

    public String getTypeName() {
        return TypeName;
    }

    public String getTypeUrl() {
        return TypeUrl;
    }

    public void setSourceName(String strSourceName) {
        this.SourceName = strSourceName;
    }

    public void setTypeName(String strTypeName) {
        this.TypeName = strTypeName;
    }

    public void setTypeUrl(String strTypeUrl) {
        this.TypeUrl = strTypeUrl;
    }

    @Override
    public String toString() {
        return "MusicSubType [SourceName=" + SourceName + ", TypeName=" + TypeName + ", TypeUrl=" + TypeUrl + "]";
    }

}
