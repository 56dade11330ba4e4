// Stand-in for xUtils3's org.xutils.x (outside code, not served by a registry): the
// application holder and the HTTP manager, called members only.
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;
    private static HttpManager http;

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static synchronized HttpManager http() {
        if (http == null) {
            http = new HttpManager();
        }
        return http;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
