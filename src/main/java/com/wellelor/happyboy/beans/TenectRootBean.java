/*
 * Outermost wrapper whose only content is a TenectResponse, which is null until set.
 */
package com.wellelor.happyboy.beans;

public class TenectRootBean {
    private TenectResponse Response;

    public TenectResponse getResponse() {
        return Response;
    }

    public void setResponse(TenectResponse response) {
        Response = response;
    }
}
