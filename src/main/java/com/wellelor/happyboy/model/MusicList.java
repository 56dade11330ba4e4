/*
 * Serializable entry for one song or playlist in a source. It holds the source name, the song
 * name, a URL field that may hold a song link, a playlist link or a search term, and the page.
 * Page defaults to "1"; toString prints all four fields in a bracketed form.
 */
package com.wellelor.happyboy.model;

import java.io.Serializable;

public class MusicList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String SourceName;
    private String AudioName;
    private String AudioUrl;
    private String Page = "1";

    public String getAudioName() {
        return AudioName; //歌曲名称
    }

    public String getAudioUrl() {
        return AudioUrl; //歌曲链接、歌单链接或搜索词
    }

    public String getPage() {
        return Page; //用户输入的页号，默认为1
    }

    public String getSourceName() {
        return SourceName;
    }

    public void setAudioName(String strAudioName) {
        this.AudioName = strAudioName;
    }

    public void setAudioUrl(String strAudioUrl) {
        this.AudioUrl = strAudioUrl;
    }

    public void setPage(String strPage) {
        // A null page is ignored, so Page keeps "1" or the last value set.
        if (strPage == null) {
            return;
        }
        this.Page = strPage;
    }

    public void setSourceName(String strSourceName) {
        this.SourceName = strSourceName;
    }

    @Override
    public String toString() {
        return "MusicList [SourceName=" + SourceName + ", AudioName=" + AudioName + ", AudioUrl=" + AudioUrl
                + ", Page=" + Page + "]";
    }

}
