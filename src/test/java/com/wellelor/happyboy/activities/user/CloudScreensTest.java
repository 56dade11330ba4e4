/*
 * Robolectric tests that drive the feedback, points-exchange and cloud-memo screens, and the cloud
 * text service, for a signed-in user against the stub server that the Server rule runs. Every test
 * starts from the account that start() signs in, with 125 points and 3 coins, and stop() clears
 * the cached user afterwards. Screens open from the intent that row builds for a menu entry, and
 * input goes in through type. Results are read from toasts or from list adapters, with await
 * polling until the asynchronous server replies arrive.
 */
package com.wellelor.happyboy.activities.user;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.row;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.cloud.CloudTransmitService;
import com.wellelor.happyboy.activities.cloud.MemoActivity;
import com.wellelor.happyboy.activities.cloud.MemoEditActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.aidl.HappyBoy;
import app.aidl.HappyBoyCallback;

/** Feedback, points and the cloud memos and text of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudScreensTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own rule instance
     * wrapped around it.
     */
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void start() {
        // The points test depends on these numbers: 125 points allow at most 12 coins, and the 3
        // coins rise to 8.
        signIn("{\"UserId\":\"13800000000\",\"Passwd\":\"abc123\",\"Integral\":125,\"Amount\":3}");
    }

    @After
    public void stop() {
        // Clears the static cached user so this sign-in does not carry into the next test.
        UserSettings.userInfo = null;
    }

    /**
     * Renders one row through the adapter with no recycled view and reads its text. It assumes
     * every row view is a TextView and throws ClassCastException otherwise.
     */
    private static String text(ListView list, int position) {
        return String.valueOf(((android.widget.TextView) list.getAdapter().getView(position, null, list)).getText());
    }

    @Test
    public void feedbackHistoryWithRepliesAndNewFeedback() throws Exception {
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, row("我要反馈")).setup().get();
        ListView list = feedback.findViewById(R.id.user_feedback_list);
        // The stub history holds one entry, and waiting on the count covers the asynchronous load.
        await(() -> list.getAdapter().getCount() == 1);
        // The day digit is left open with \d, so the entry's exact timestamp is not pinned; the
        // sender line comes before the text and the service reply follows.
        assertTrue(text(list, 0).matches("(?s)13800000000:2023-11-1\\d:\n朗读太快了;\n客服:2023-11-1\\d:\n可以在设置里调慢语速"));
        // Sending with an empty box is refused with a prompt toast.
        feedback.findViewById(R.id.user_feedback_send).performClick();
        assertEquals("请输入您想反馈的内容", toast());
        type(feedback, R.id.user_feedback_edit, "希望增加书签");
        feedback.findViewById(R.id.user_feedback_send).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // The new entry is appended last, and its text ends with the typed content after the
        // sender and time header.
        assertTrue(text(list, 1).endsWith(":\n希望增加书签"));
    }

    @Test
    public void pointsAreExchangedForCoinsAndKept() throws Exception {
        UserIntegralActivity points = Robolectric.buildActivity(UserIntegralActivity.class, row("积分兑换")).setup().get();
        // Exchanging with an empty amount is refused.
        points.findViewById(R.id.user_integreal_exchange).performClick();
        assertEquals("请输入要兑换的金币数", toast());
        // 13 coins are refused because 125 points allow at most 12, which is 125 / 10 rounded down
        // at 10 points per coin.
        type(points, R.id.user_integreal_edit, "13");
        points.findViewById(R.id.user_integreal_exchange).performClick();
        assertEquals("帐户积分不足，最多可兑换12个", toast());
        type(points, R.id.user_integreal_edit, "5");
        points.findViewById(R.id.user_integreal_exchange).performClick();
        // 5 coins cost 50 points, taking 125 down to 75 and raising the coins from 3 to 8.
        await(() -> "兑换成功".equals(toast()));
        assertEquals("您当前积分:75.0", ((android.widget.TextView) points.findViewById(R.id.user_integral_current)).getText().toString());
        // Clearing the static cache before calling getUserInfo checks that the new totals are kept
        // beyond the cached object the screen used.
        UserSettings.userInfo = null;
        assertEquals(75.0, UserSettings.getUserInfo(points).getIntegral(), 0);
        assertEquals(8.0, UserSettings.userInfo.getAmount(), 0);
    }

    @Test
    public void fewerThanTenPointsBuyNoCoin() {
        // Signs in again with only 5 points, which is less than the 10 that one coin costs, so
        // exchanging all is refused.
        signIn("{\"UserId\":\"13800000000\",\"Passwd\":\"abc123\",\"Integral\":5}");
        UserIntegralActivity points = Robolectric.buildActivity(UserIntegralActivity.class, row("积分兑换")).setup().get();
        points.findViewById(R.id.user_integreal_all).performClick();
        assertEquals("帐户积分不足", toast());
    }

    @Test
    public void memosAreAddedEditedAndDeleted() throws Exception {
        // The controller is kept so the test can pause and resume the list screen after each edit,
        // which loads the list again.
        ActivityController<MemoActivity> controller = Robolectric.buildActivity(MemoActivity.class, row("云备忘录")).setup();
        MemoActivity memos = controller.get();
        ListView list = memos.findViewById(R.id.include_listview);
        // Row 0 is the add entry, and the memos follow from position 1.
        list.getAdapter().getView(0, null, list).performClick();
        MemoEditActivity add = AccountScreensTest.next(memos, MemoEditActivity.class);
        // Saving without a title is refused.
        add.findViewById(R.id.memo_save_button).performClick();
        assertEquals("标题不能为空", toast());
        type(add, R.id.memo_title_edit, "买菜");
        type(add, R.id.memo_contents_edit, "西红柿两斤");
        add.findViewById(R.id.memo_save_button).performClick();
        // The editor finishes once the save completes, and await polls for that.
        await(add::isFinishing);
        controller.pause().resume();
        await(() -> list.getAdapter().getCount() == 2);
        // Items read back as the title followed by a space, so the check uses startsWith.
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).startsWith("买菜 "));

        // Clicking the memo at position 1 reopens the editor filled in with that memo.
        list.performItemClick(null, 1, 1);
        MemoEditActivity edit = AccountScreensTest.next(memos, MemoEditActivity.class);
        // The title field holds the stored text, including its trailing space.
        assertEquals("买菜 ", String.valueOf(((android.widget.EditText) edit.findViewById(R.id.memo_title_edit)).getText()));
        type(edit, R.id.memo_title_edit, "买水果");
        edit.findViewById(R.id.memo_save_button).performClick();
        await(edit::isFinishing);
        controller.pause().resume();
        await(() -> String.valueOf(list.getAdapter().getItem(1)).startsWith("买水果 "));

        // A long press asks for confirmation, and the positive button deletes the memo, leaving
        // only the add row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void otherAppsStoreAndFetchTheCloudText() throws Exception {
        // Creates the cloud text service in-process and casts its binder straight to the HappyBoy
        // interface.
        CloudTransmitService service = Robolectric.buildService(CloudTransmitService.class).create().get();
        HappyBoy binder = (HappyBoy) service.onBind(new Intent());
        List<Object> answers = new ArrayList<>();
        // Collects each callback in arrival order, so the final assert checks both content and
        // order.
        HappyBoyCallback callback = new HappyBoyCallback.HappyBoyCallbackStub() {
            @Override
            public void onStateChanged(boolean enable) {
                answers.add(enable);
            }

            @Override
            public void onMessage(String message) {
                answers.add(message);
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        // Registering with a name stores that text and answers once through onStateChanged with
        // true.
        binder.registerNamedCallback("会议改到三点", callback);
        await(() -> answers.size() == 1);
        // A plain registration then fetches the stored text through onMessage.
        binder.registerCallback(callback);
        await(() -> answers.size() == 2);
        assertEquals(List.of(true, "会议改到三点"), answers);
    }
}
