// Part of the stand-in server (see StubServer): one JSON method of the appApi service
// (http://service.example/ServiceApi/Api/appApi/<method>), class stubserver.appapi.<method>.
// params: the GET query, or the keys of the POSTed {"Param": "<JSON>"}; the answer is the reply
// line, usually Json.status(...).
package stubserver;

import java.util.Map;

public interface JsonMethod {
    String answer(Map<String, String> params) throws Exception;
}
