package common;

import http.HttpUtils2;

/** The account API's transport: POSTs a JSON body and returns the reply text (null on failure). */
public class HttpClient2 {

    public static String post(String url, String json) {
        return HttpUtils2.post(url, json, null);
    }
}
