/*
 * Serializable record of one download: file name, directory and URL, size and progress counters,
 * speed, remaining time, an error message, a creation time string and an id. It also holds two UI
 * flags and an int state. Most fields are public as well as having getters and setters, so callers
 * may write them directly. The setters add no checks.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class DownloadBean implements Serializable {
    /**
     * id is private and reads 0 until setId is called.
     */
    private int id;
    private String CreateDatetime;
    public String fileName;
    public String fileDir;
    public String errorMsg;

    /**
     * Speed is a float, which keeps about seven significant digits.
     */
    public float downloadSpeed;
    public String url;
    public long remainTime;
    /**
     * Sizes are longs, so values past Integer.MAX_VALUE fit. Nothing here ties downloadedSize to
     * fileSize.
     */
    public long fileSize;
    public long downloadedSize;
    private boolean isSelect;//是否选择该文件
    private boolean isShow; //在界面中是否显示选择框
    /**
     * Every new instance starts with state 1, and setState accepts any int without checking it.
     */
    private int state=1;
    public String getCreateDatetime() {
        return CreateDatetime;
    }

    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateDatetime(String CreateDatetime) {
        this.CreateDatetime = CreateDatetime;
    }


    public void setDownloadSpeed(float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
    public void setState(int state){
        this.state=state;
    }

    public int getState() {
        return state;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
