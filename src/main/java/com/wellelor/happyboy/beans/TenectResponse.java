/*
 * Holds a request id and a list of TenectTextDetections, and TenectRootBean wraps it as its
 * Response field. Unlike most beans here, it is not Serializable.
 */
package com.wellelor.happyboy.beans;

import java.util.ArrayList;

public class TenectResponse {
    private String RequestId;
    private ArrayList<TenectTextDetections> TextDetections;

    public String getRequestId() {
        return RequestId;
    }

    public ArrayList<TenectTextDetections> getTextDetections() {
        return TextDetections;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public void setTextDetections(ArrayList<TenectTextDetections> textDetections) {
        TextDetections = textDetections;
    }
}
