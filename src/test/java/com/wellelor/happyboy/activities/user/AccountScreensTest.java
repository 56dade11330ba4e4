/*
 * Runs the account screens against the account data of StoreTesting.Server. The server's JSON
 * files are read directly to check what each action changed: users.json for accounts and sms.json
 * for the code recorded per phone. Signed-in state comes from StoreTesting.signIn and is cleared
 * before and after each test, and stored() reads the user record the app keeps in shared
 * preferences. Most tests open a screen, fill fields by id and press a button. They then wait for
 * a toast or for the screen to finish, and follow the next started Intent to the following screen.
 * The last two tests drive the login ping that starting the main menu sends through
 * UserIntegralService.
 */
package com.wellelor.happyboy.activities.user;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.ksoap2.serialization.SoapObject;

/** The account jobs from the main menu, through the account API of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountScreensTest {
    /**
     * The account that centre() signs in as with password abc123, which the server data accepts.
     */
    static final String PHONE = "13800000000";
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void start() {
        UserSettings.userInfo = null;
    }

    @After
    public void stop() {
        UserSettings.userInfo = null;
    }

    public static Intent row(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds the Intent the main menu would start for the row with this text.
        return main.intentFor(MainActivityTest.rows(main).indexOf(text));
    }

    /**
     * Returns the saved user record, or an empty string once the app has cleared it.
     */
    static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(UserSettings.SHARED_USER, Context.MODE_PRIVATE)
                .getString(UserSettings.USER_INFO, "");
    }

    JsonObject account(String id) throws Exception {
        JsonObject users = JsonParser.parseString(read("account/users.json")).getAsJsonObject();
        // Returns null for an id the server no longer holds, which is how tests check that an
        // account was moved or removed.
        return users.has(id) ? users.getAsJsonObject(id) : null;
    }

    /** The code the SMS stand-in "sent" to the phone. */
    String smsCode(String phone) throws Exception {
        // Throws if no code was recorded for the phone, because get then returns null.
        return JsonParser.parseString(read("account/sms.json")).getAsJsonObject().get(phone).getAsString();
    }

    private String read(String path) throws Exception {
        // Reads from the server's data directory as UTF-8 on every call, so each check sees the
        // state the server last wrote.
        return new String(Files.readAllBytes(new File(server.dir, path).toPath()), StandardCharsets.UTF_8);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Consumes the next started Intent and builds that screen fully. It fails if a different
        // screen was started.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private UserCentreActivity centre() throws Exception {
        signIn("{\"UserId\":\"" + PHONE + "\",\"Passwd\":\"abc123\",\"Mode\":\"1\"}");
        UserCentreActivity centre = Robolectric.buildActivity(UserCentreActivity.class, row("用户中心")).setup().get();
        // The centre loads the profile from the server, so the test waits until the account view
        // shows the nickname from users.json.
        await(() -> String.valueOf(((android.widget.TextView) centre.findViewById(R.id.account)).getText()).contains("小明"));
        return centre;
    }

    @Test
    public void loginFromTheMemoRowWhenSignedOut() throws Exception {
        Activity memo = Robolectric.buildActivity(com.wellelor.happyboy.activities.cloud.MemoActivity.class, row("云备忘录"))
                .create().get();
        assertTrue(memo.isFinishing());
        UserLoginActivity login = next(memo, UserLoginActivity.class);
        // An empty phone number is refused locally, so its toast can be read at once. The wrong
        // password needs the server's answer and is awaited.
        login.findViewById(R.id.user_login_login).performClick();
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.user_login_name, PHONE);
        type(login, R.id.user_login_password, "wrong1");
        login.findViewById(R.id.user_login_login).performClick();
        await(() -> "账号或密码错误".equals(toast()));
        type(login, R.id.user_login_password, "abc123");
        login.findViewById(R.id.user_login_login).performClick();
        // A good login finishes the screen and stores both the user and a non-empty bbs token.
        await(login::isFinishing);
        assertEquals(PHONE, UserSettings.getUserInfo(login).getUserId());
        assertFalse(UserSettings.getBbsUserToken(login).isEmpty());
    }

    @Test
    public void registerWithTheSmsCodeThenSignedIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.user_login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_phone, "13900000001");
        register.findViewById(R.id.register_get_code).performClick();
        await(() -> "验证码已发送".equals(toast()));
        type(register, R.id.register_password, "pass123");
        type(register, R.id.register_password_again, "pass123");
        // Registering without the SMS code is refused before any request. With the code, the
        // screen finishes with result code 100, and the new account is both on the server and
        // stored locally.
        register.findViewById(R.id.register_action).performClick();
        assertEquals("验证码不可为空", toast());
        type(register, R.id.register_msg_code, smsCode("13900000001"));
        register.findViewById(R.id.register_action).performClick();
        await(register::isFinishing);
        assertEquals(100, shadowOf(register).getResultCode());
        assertEquals("pass123", account("13900000001").get("Passwd").getAsString());
        assertTrue(stored().contains("13900000001"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.user_login_forget).performClick();
        UserPasswordForgetActivity forget = next(login, UserPasswordForgetActivity.class);
        type(forget, R.id.user_forget_id, PHONE);
        forget.findViewById(R.id.register_get_code).performClick();
        await(() -> "验证码已发送".equals(toast()));
        type(forget, R.id.user_forget_password, "fresh99");
        type(forget, R.id.user_forget_password_copy, "fresh99");
        // Picks a code that always differs from the one sent, so the first reset attempt fails
        // with the wrong-code toast.
        type(forget, R.id.register_msg_code, "000000".equals(smsCode(PHONE)) ? "111111" : "000000");
        forget.findViewById(R.id.user_find_pw_bt).performClick();
        await(() -> "验证码错误".equals(toast()));
        type(forget, R.id.register_msg_code, smsCode(PHONE));
        forget.findViewById(R.id.user_find_pw_bt).performClick();
        await(forget::isFinishing);
        assertEquals("fresh99", account(PHONE).get("Passwd").getAsString());
    }

    @Test
    public void centreShowsTheAccountAndEditsNicknameAndSex() throws Exception {
        UserCentreActivity centre = centre();
        assertEquals("性别：男", ((android.widget.TextView) centre.findViewById(R.id.user_sex)).getText().toString());
        centre.findViewById(R.id.user_centre_edit).performClick();
        UserEditInfoActivity edit = next(centre, UserEditInfoActivity.class);
        assertEquals("小明", ((EditText) edit.findViewById(R.id.user_edit_name)).getText().toString());
        type(edit, R.id.user_edit_name, "小红");
        ((android.widget.RadioButton) edit.findViewById(R.id.user_sex_woman)).setChecked(true);
        // The new name and sex are saved to the server account, and its stored fields are checked
        // after the screen finishes.
        edit.findViewById(R.id.user_bottom_confirm).performClick();
        await(edit::isFinishing);
        assertEquals("小红", account(PHONE).get("NickName").getAsString());
        assertEquals("女", account(PHONE).get("Sex").getAsString());
    }

    @Test
    public void passwordChangeThenSignedInAgain() throws Exception {
        UserCentreActivity centre = centre();
        centre.findViewById(R.id.user_centre_modify_pwd).performClick();
        UserPasswordModifyActivity modify = next(centre, UserPasswordModifyActivity.class);
        // An empty old password is refused at once. A full form updates both the server's password
        // and the locally stored one.
        modify.findViewById(R.id.user_bottom_confirm).performClick();
        assertEquals("原密码不能为空", toast());
        type(modify, R.id.user_modify_old, "abc123");
        type(modify, R.id.user_modify_new, "new456");
        type(modify, R.id.user_modify_new_copy, "new456");
        modify.findViewById(R.id.user_bottom_confirm).performClick();
        await(modify::isFinishing);
        assertEquals("new456", account(PHONE).get("Passwd").getAsString());
        assertEquals("new456", UserSettings.getUserInfo(modify).getPasswd());
    }

    @Test
    public void phoneChangeWithTheSmsCodeSignsOut() throws Exception {
        UserCentreActivity centre = centre();
        centre.findViewById(R.id.user_centre_modify_phone).performClick();
        ChangePhoneActivity change = next(centre, ChangePhoneActivity.class);
        type(change, R.id.user_change_phone_new_phone, "13700000002");
        change.findViewById(R.id.user_change_phone_get_code).performClick();
        await(() -> "验证码已发送".equals(toast()));
        type(change, R.id.user_change_phone_pw, "abc123");
        type(change, R.id.user_change_phone_msg_code, smsCode("13700000002"));
        // Changing the phone moves the account to the new number and drops the old entry. The
        // local user record is cleared, which signs the user out.
        change.findViewById(R.id.user_change_phone_btn).performClick();
        await(change::isFinishing);
        assertEquals(100, shadowOf(change).getResultCode());
        assertEquals("小明", account("13700000002").get("NickName").getAsString());
        assertEquals(null, account(PHONE));
        assertEquals("", stored());
    }

    @Test
    public void oldAccountIsImportedIntoTheSignedInOne() throws Exception {
        UserCentreActivity centre = centre();
        centre.findViewById(R.id.import_old_account).performClick();
        AccountSyncActivity sync = next(centre, AccountSyncActivity.class);
        sync.findViewById(R.id.user_bottom_confirm).performClick();
        assertEquals("原帐号不能为空", toast());
        type(sync, R.id.user_asyc_old_id, "oldbob");
        type(sync, R.id.user_asyc_old_pw, "old123");
        // Importing merges the old account's points and memos into the signed-in one, then removes
        // the old account from the server.
        sync.findViewById(R.id.user_bottom_confirm).performClick();
        await(sync::isFinishing);
        assertEquals(165, account(PHONE).get("Integral").getAsInt());
        assertEquals("旧便签", account(PHONE).getAsJsonArray("Memos").get(0).getAsJsonObject().get("Title").getAsString());
        assertEquals(null, account("oldbob"));
    }

    @Test
    public void signedOutCentreReportsIt() throws Exception {
        UserCentreActivity centre = Robolectric.buildActivity(UserCentreActivity.class, row("用户中心")).setup().get();
        // Signed out, the centre shows the login toast, and its edit button then refuses with its
        // own toast.
        await(() -> "请先登录".equals(toast()));
        centre.findViewById(R.id.user_centre_edit).performClick();
        assertEquals("用户信息为空，无法编辑", toast());
    }

    /**
     * Runs the login ping that the main menu starts and returns the server's answer to it,
     * or null when it sent nothing. The request is held back and run here so that its answer,
     * which the service ignores, can be read. Background data is on, as on every device since
     * Android 4.0 (Robolectric's default is off).
     */
    private static String loginPing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        List<Runnable> sent = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the ping's request can be taken out and
        // run here.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = shadowOf((Application) app).getNextStartedService();
        assertEquals(UserIntegralService.class.getName(), start.getComponent().getClassName());
        // Starting the main menu starts UserIntegralService, and onHandleIntent is called directly
        // on the built service with that Intent.
        Robolectric.buildService(UserIntegralService.class, start).create().get().onHandleIntent(start);
        if (sent.isEmpty()) {
            return null;
        }
        // The queued Runnable is the task's FutureTask. Running it and calling get yields the SOAP
        // response, whose first property holds the server's answer.
        FutureTask<?> request = (FutureTask<?>) sent.get(0);
        request.run();
        return ((SoapObject) request.get()).getProperty(0).toString();
    }

    @Test
    public void mainMenuPingsTheServerWithTheSignedInUser() throws Exception {
        signIn("{\"UserId\":\"" + PHONE + "\",\"Passwd\":\"abc123\"}");
        // For a signed-in user the server answers "true".
        assertEquals("true", loginPing());
    }

    @Test
    public void signedOutLoginPingSendsNothing() throws Exception {
        // Signed out, the service queues no request at all, so the helper returns null.
        assertEquals(null, loginPing());
    }
}
