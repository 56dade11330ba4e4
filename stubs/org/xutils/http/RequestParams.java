// Stand-in for xUtils3's org.xutils.http.RequestParams (outside code): the URL, headers, body
// files and download target of one request.
package org.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object[]> bodyFiles = new LinkedHashMap<>();
    private boolean multipart;
    private boolean autoRename;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * In this stub a second header with the same name replaces the first, unlike xUtils3, where
     * addHeader keeps both and setHeader replaces.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addBodyParameter(String name, File file, String contentType) {
        bodyFiles.put(name, new Object[] { file, contentType });
    }

    public Map<String, Object[]> getBodyFiles() {
        return bodyFiles;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }
}
