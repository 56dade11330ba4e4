package app.data;

import android.net.Uri;

import java.io.File;

/**
 * A legacy download task (table "download"): display name, local path (uri), source url, state
 * ("downloading", "pause", "downloaded"), bytes done and total, thread id and source type.
 */
public class PreferenceIdentity {
    private String name;
    private String uri;
    private String url;
    private String downloadState;
    private long downloaded;
    private long totalLength;
    private int threadId;
    private String sourceType;

    /**
     * A task given only a url (ReaderActivity's) is named after its last path segment, decoded,
     * without the extension.
     */
    public String getName() {
        String last = name == null && url != null ? Uri.parse(url).getLastPathSegment() : null;
        return last == null ? name : last.replaceFirst("\\.[^.]*$", "");
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A task given only one address uses it for both: ReaderActivity sets only url, and rows read
     * back from the table have only uri.
     */
    public String getUri() {
        return uri != null ? uri : url;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDownloadUrl() {
        return url != null ? url : uri;
    }

    public String getUrl() {
        return getDownloadUrl();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    /** Name of the stored file (the last part of the local path). */
    public String getFileName() {
        return uri == null ? null : new File(uri).getName();
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
