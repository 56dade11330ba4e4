/*
 * Hands every run the MuPDF Cookie created with the task, through which rendering can be watched
 * or aborted. release destroys the Cookie once, and later calls do nothing.
 */
package app.pdf;

import com.artifex.mupdf.fitz.Cookie;

public abstract class CookieTask<Params, Result> implements BackgroundTask<Params, Result> {

    private Cookie cookie;

    public CookieTask() {
        this.cookie = new Cookie();
    }

    @Override
    public final Result run(Params... params) {
        return runWithCookie(cookie, params);
    }

    public abstract Result runWithCookie(Cookie cookie, Params... params);

    @Override
    public void release() {
        if (cookie == null)
            return;
        cookie.destroy();
        cookie = null;
    }

}
