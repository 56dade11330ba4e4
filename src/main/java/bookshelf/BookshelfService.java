/*
 * Adds and removes books on the user's remote bookshelf through SOAP requests run by
 * SoapRetryTask, with variants that report the result as a toast. addBookshelf looks the user up
 * through UserSettings.getUserInfo(context) and opens UserLoginActivity instead of sending when no
 * user id is found. deleteBookshelf reads the static UserSettings.userInfo and just returns in
 * that case. Each sent request carries the user id and password beside the book data.
 */
package bookshelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.util.JsonUtils;

import org.ksoap2.serialization.SoapObject;

import app.ui.ToastUtil;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class BookshelfService {
    private Context context;

    public BookshelfService(Context context) {
        this.context = context;
    }

    public void addBookshelf(final BookInfoBean bookInfo, final SoapCallback callback) {
        final UserInfoBean user = UserSettings.getUserInfo(context);
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            context.startActivity(new Intent(context, UserLoginActivity.class));
            return;
        }

        // Writes the user id into the caller's bookInfo before it is serialised to strJson, so the
        // sent JSON holds its owner.
        bookInfo.setUserId(user.getUserId());
        SoapRetryTask task = new SoapRetryTask(context, callback);
        SoapObject object = task.newRequest("AddBookshelf");
        object.addProperty("License", "YOUR_LICENSE_KEY");
        object.addProperty("UserId", user.getUserId());
        object.addProperty("Passwd", user.getPasswd());
        object.addProperty("strJson", JsonUtils.toJson(bookInfo));
        task.execute(object);
    }

    /**
     * Removes the shelf entry matched by url. With no user id it neither opens the login screen
     * nor calls callback.
     */
    public void deleteBookshelf(final String url, final SoapCallback callback) {
        final UserInfoBean user = UserSettings.userInfo;
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }

        SoapRetryTask task = new SoapRetryTask(context, callback);
        SoapObject object = task.newRequest("DeleteBookshelf");
        object.addProperty("License", "YOUR_LICENSE_KEY");
        object.addProperty("UserId", UserSettings.userInfo.getUserId());
        object.addProperty("Passwd", UserSettings.userInfo.getPasswd());
        object.addProperty("Url", url);
        task.execute(object);
    }

    /**
     * Toasts the server's error text on failure and the str_add_success string on success. If the
     * login screen opens instead, neither toast appears.
     */
    public void addBookshelfAndNotify(final BookInfoBean bookInfo) {
        addBookshelf(bookInfo, new SoapCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showMessage(context, error);
            }

            @Override
            public void onSuccess(SoapObject result) {
                ToastUtil.showMessage(context, context.getString(R.string.str_add_success));
            }
        });
    }

    public void deleteBookshelfAndNotify(final String url) {
        deleteBookshelf(url, new SoapCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showMessage(context, error);
            }

            @Override
            public void onSuccess(SoapObject result) {
                // Success shows a fixed deletion message rather than a string resource.
                ToastUtil.showMessage(context, "已删除");
            }
        });
    }
}
