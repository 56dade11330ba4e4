/*
 * Sends add and delete requests for the signed-in user's reading records to a SOAP service, each
 * run through a SoapRetryTask. Each request method reads the static UserSettings.userInfo and
 * returns without sending when no user id is set. Otherwise it names the remote operation with
 * newRequest, adds the license, user id, password and record URL, and executes the task. The
 * single-argument variants pass null as the callback.
 */
package bookshelf;

import android.content.Context;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.util.JsonUtils;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class BookRecordService {
    private Context context;

    public BookRecordService(Context context) {
        this.context = context;
    }

    /**
     * Deletes the record matched by url. Without a user or user id it returns before any request
     * exists, so callback is never called.
     */
    public void deleteRecordWithCallback(final String url, final SoapCallback callback) {
        final UserInfoBean userInfo = UserSettings.userInfo;
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }

        SoapRetryTask task = new SoapRetryTask(context, callback);
        SoapObject object = task.newRequest("DeleteBookRecord");
        object.addProperty("License", "YOUR_LICENSE_KEY");
        object.addProperty("UserId", UserSettings.userInfo.getUserId());
        object.addProperty("Passwd", UserSettings.userInfo.getPasswd());
        object.addProperty("Url", url);
        task.execute(object);
    }

    public void addRecordWithCallback(final BookInfoBean bookInfo, final SoapCallback callback) {
        // With no user or an empty user id, this returns silently and the callback is never
        // called. The user id is set on bookInfo before serialisation so that
        // strJson carries it.
        final UserInfoBean userInfo = UserSettings.userInfo;
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        bookInfo.setUserId(UserSettings.userInfo.getUserId());
        SoapRetryTask task = new SoapRetryTask(context, callback, false);
        SoapObject object = task.newRequest("AddBookRecord");
        object.addProperty("License", "YOUR_LICENSE_KEY");
        object.addProperty("UserId", UserSettings.userInfo.getUserId());
        object.addProperty("Passwd", UserSettings.userInfo.getPasswd());
        object.addProperty("Url", bookInfo.getUrl());
        object.addProperty("strJson", JsonUtils.toJson(bookInfo));
        task.execute(object);
    }

    /**
     * Same as deleteRecordWithCallback, with null passed as the callback.
     */
    public void deleteRecord(final String url) {
        deleteRecordWithCallback(url, null);
    }

    public void addRecord(BookInfoBean bookInfo) {
        addRecordWithCallback(bookInfo, null);
    }
}
