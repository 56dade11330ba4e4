/*
 * End-to-end Robolectric checks of the housekeeper finance and massage screens against
 * StoreTesting.Server. Each check signs in as 13800000000, drives screens by clicks, picks and
 * typing, waits for a toast or a finishing activity, and then reads the user's JSON store file to
 * see what was saved. seed puts rows into that file before a screen loads them, store reads the
 * file back, side opens one side of the hub from the main menu, and pick taps a row of the latest
 * dialog.
 */
package com.wellelor.happyboy.activities.housekeeper;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.next;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.row;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The housekeeper jobs from the main menu's hub, through the stand-in server's CloudSeneschaln service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HouseKeeperJobsTest {
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();
    private File store;

    @Before
    public void start() throws Exception {
        // The store file is named after the UserId that is signed in on the next line.
        store = new File(server.dir, "housekeeper/13800000000.json");
        signIn("{\"UserId\":\"13800000000\",\"Passwd\":\"abc123\"}");
    }

    @After
    public void stop() {
        // Clears the static session so the next check starts signed out.
        UserSettings.userInfo = null;
    }

    private JsonObject store() throws Exception {
        // Reads the whole file as UTF-8 and parses it as a JSON object. Files.readAllBytes throws
        // if the file does not exist yet.
        return JsonParser.parseString(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Adds entries dated now to a list of the user's store, as earlier runs of the app would have. */
    private void seed(String list, String... entries) throws Exception {
        // The named array must already be in the file: getAsJsonArray returns null for a missing
        // key, and add would then throw.
        JsonObject data = store();
        // Stamping "now" in the screens' yyyy-MM-dd HH:mm:ss form puts every seeded row inside
        // "today" queries. Creater ties each row to the signed-in user.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String entry : entries) {
            JsonObject e = JsonParser.parseString(entry).getAsJsonObject();
            e.addProperty("CreateTime", now);
            e.addProperty("Creater", "13800000000");
            data.getAsJsonArray(list).add(e);
        }
        // The whole object is written back, replacing the file, before any screen reads it.
        Files.write(store.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The hub from the main menu, then one of its sides. */
    private static Activity side(int button) {
        // row("管家") supplies the same intent the main menu uses for that entry.
        HouseKeeperActivity hub = Robolectric.buildActivity(HouseKeeperActivity.class, row("管家")).setup().get();
        hub.findViewById(button).performClick();
        // Any id other than massage_stat is taken to mean the financial side.
        return button == R.id.massage_stat ? next(hub, StatisticalHomeActivity.class) : next(hub, FinancialManagerActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of the open PopupMenuDialog. */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        list.performItemClick(null, position, position);
    }

    private StatisticalHomeActivity massageHome() throws Exception {
        StatisticalHomeActivity home = (StatisticalHomeActivity) side(R.id.massage_stat);
        // Waits for the commission-mode label to show "固定提成", so the server's setting has loaded
        // before a check taps anything.
        await(() -> text(home, R.id.fm_setting).contains("固定提成"));
        return home;
    }

    @Test
    public void incomeIsRecordedUnderThePickedType() throws Exception {
        Activity manager = side(R.id.financial_manager);
        manager.findViewById(R.id.financial_register).performClick();
        FinancialRegisterActivity register = next(manager, FinancialRegisterActivity.class);
        // The default type label must appear before saving; otherwise the save would race the type
        // list loading.
        await(() -> text(register, R.id.financial_register_select).equals("收支类型(餐饮)"));
        register.findViewById(R.id.financial_register_save).performClick();
        // Saving with an empty amount is refused with a toast, and nothing is written.
        await(() -> "金额必须大于0".equals(toast()));
        ((CheckBox) register.findViewById(R.id.financial_register_income)).setChecked(true);
        // Checking the income box switches the type label at once, from "餐饮" to "工资", with no wait
        // needed.
        assertEquals("收支类型(工资)", text(register, R.id.financial_register_select));
        type(register, R.id.financial_register_money, "5000");
        type(register, R.id.financial_register_note, "十二月");
        register.findViewById(R.id.financial_register_save).performClick();
        await(() -> "保存成功".equals(toast()));
        JsonObject log = store().getAsJsonArray("Logs").get(0).getAsJsonObject();
        // TypeId 1 is the income type that label showed.
        assertEquals(1, log.get("TypeId").getAsInt());
        assertEquals(5000, log.get("Amount").getAsInt());
    }

    @Test
    public void todaysIncomeIsQueriedAndARecordEdited() throws Exception {
        // Two rows dated now are seeded. Id 7 is income (TypeId 1, 5000) and Id 8 is TypeId 2 with
        // 30.
        seed("Logs", "{\"Id\":7,\"TypeId\":1,\"Amount\":5000,\"Remark\":\"十二月\"}",
                "{\"Id\":8,\"TypeId\":2,\"Amount\":30,\"Remark\":\"午饭\"}");
        Activity manager = side(R.id.financial_manager);
        manager.findViewById(R.id.financial_query).performClick();
        FinancialQueryActivity query = next(manager, FinancialQueryActivity.class);
        query.findViewById(R.id.financial_query_assign).performClick();
        // An empty date is rejected synchronously by its length check.
        assertEquals("日期长度不规范，请重新输入", toast());
        ((CheckBox) query.findViewById(R.id.financial_query_income)).setChecked(true);
        query.findViewById(R.id.financial_query_tyday).performClick();
        FinancialActivity day = next(query, FinancialActivity.class);
        // Both totals count today's rows: 5000.0 income and 30.0 expense.
        await(() -> text(day, R.id.fm_statistical_day).equals("总收入：5000.0\n总支出：30.0"));
        ((CheckBox) day.findViewById(R.id.fm_statistical_detail)).setChecked(true);
        ListView rows = day.findViewById(R.id.common_list_view);
        // With the income box checked, the detail list shows only row 7.
        await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        FinancialRegisterActivity edit = next(day, FinancialRegisterActivity.class);
        // The edit form is prefilled from the row, and the amount shows as "5000.0".
        await(() -> text(edit, R.id.financial_register_money).equals("5000.0"));
        type(edit, R.id.financial_register_money, "5200");
        edit.findViewById(R.id.financial_register_save).performClick();
        // An edit ends by finishing the form rather than with a toast. The store keeps TypeId 1
        // and takes the new amount, 5200.
        await(edit::isFinishing);
        JsonObject log = store().getAsJsonArray("Logs").get(0).getAsJsonObject();
        assertEquals(1, log.get("TypeId").getAsInt());
        assertEquals(5200, log.get("Amount").getAsInt());
    }

    @Test
    public void aRecordAtMidnightOnTheFirstCountsInTheMonth() throws Exception {
        JsonObject data = store();
        // The pattern's "01 00:00:00" are literal characters in SimpleDateFormat, so the row is
        // stamped at the first instant of the current month. The file is written directly because
        // seed would overwrite CreateTime with the current time.
        data.getAsJsonArray("Logs").add(JsonParser.parseString("{\"Id\":7,\"TypeId\":1,\"Amount\":5000,\"Creater\":\"13800000000\",\"CreateTime\":\""
                + new SimpleDateFormat("yyyy-MM-01 00:00:00").format(new Date()) + "\"}"));
        Files.write(store.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Activity manager = side(R.id.financial_manager);
        manager.findViewById(R.id.financial_query).performClick();
        FinancialQueryActivity query = next(manager, FinancialQueryActivity.class);
        query.findViewById(R.id.financial_query_month).performClick();
        FinancialActivity month = next(query, FinancialActivity.class);
        // Only the income part is checked. The row at the month's first instant must be counted as
        // in the month.
        await(() -> text(month, R.id.fm_statistical_day).startsWith("总收入：5000.0"));
    }

    @Test
    public void anExpenseTypeIsAdded() throws Exception {
        Activity manager = side(R.id.financial_manager);
        manager.findViewById(R.id.financial_type_manager).performClick();
        FinancialTypeActivity types = next(manager, FinancialTypeActivity.class);
        ListView list = types.findViewById(R.id.common_list_view);
        // Two types exist before the new one is added.
        await(() -> list.getAdapter().getCount() == 2);
        types.findViewById(R.id.financial_new).performClick();
        FinancialTypeEditActivity edit = next(types, FinancialTypeEditActivity.class);
        edit.findViewById(R.id.financial_update).performClick();
        assertEquals("名称不能为空", toast());
        type(edit, R.id.financial_type_name, "交通");
        ((CheckBox) edit.findViewById(R.id.financial_type_expend)).setChecked(true);
        edit.findViewById(R.id.financial_update).performClick();
        await(() -> "保存成功".equals(toast()));
        // The new type is appended as the third entry. Checking the expend box stores Mode 2.
        JsonObject added = store().getAsJsonArray("Types").get(2).getAsJsonObject();
        assertEquals("交通", added.get("Name").getAsString());
        assertEquals(2, added.get("Mode").getAsInt());
    }

    @Test
    public void massageJobKeepsTheBellCodeWhenACategoryIsUnpriced() throws Exception {
        StatisticalHomeActivity home = massageHome();
        home.findViewById(R.id.fm_today_register).performClick();
        MassageRegisterActivity register = next(home, MassageRegisterActivity.class);
        // The default service label must load before the pickers are used.
        await(() -> text(register, R.id.fm_register_select_service).equals("服务项目(全身按摩)"));
        register.findViewById(R.id.fm_register_select_service).performClick();
        // pick(1) selects the second service, and the later pick(1) selects the second way.
        pick(1);
        register.findViewById(R.id.fm_register_way).performClick();
        pick(1);
        register.findViewById(R.id.fm_register_save).performClick();
        // Saving without a clock count is refused synchronously.
        assertEquals("请输入钟数", toast());
        type(register, R.id.fm_register_clock_num, "2");
        register.findViewById(R.id.fm_register_save).performClick();
        await(() -> "登记成功".equals(toast()));
        JsonObject job = store().getAsJsonArray("Cash").get(0).getAsJsonObject();
        // After those picks and 2 clocks, the row stores ServiceId 4, BellId 3 and Amount 90.
        assertEquals(4, job.get("ServiceId").getAsInt());
        assertEquals(3, job.get("BellId").getAsInt());
        assertEquals(90, job.get("Amount").getAsInt());
    }

    @Test
    public void todaysFixedCommissionsAreCounted() throws Exception {
        // Seeded rows: two in Mode "1" for ServiceId 3 and BellId 1, with Qty 2 at 120 and Qty 1
        // at 60, and one in Mode "2" with Qty 1 at 50.
        seed("Cash", "{\"Id\":9,\"Mode\":\"1\",\"ServiceId\":3,\"BellId\":1,\"Qty\":2,\"Amount\":120,\"Remark\":\"\"}",
                "{\"Id\":10,\"Mode\":\"1\",\"ServiceId\":3,\"BellId\":1,\"Qty\":1,\"Amount\":60,\"Remark\":\"\"}",
                "{\"Id\":11,\"Mode\":\"2\",\"ServiceId\":4,\"BellId\":2,\"Qty\":1,\"Amount\":50,\"Remark\":\"\"}");
        StatisticalHomeActivity home = massageHome();
        home.findViewById(R.id.fm_statistical_query).performClick();
        MassageStatisticalActivity query = next(home, MassageStatisticalActivity.class);
        query.findViewById(R.id.statistical_query_tyday).performClick();
        StatisticalActivity day = next(query, StatisticalActivity.class);
        // 3.0 = 2 + 1 and 180.0 = 120 + 60, so the Mode "2" row is left out of today's totals
        // under the fixed-mode setting.
        await(() -> text(day, R.id.fm_statistical_day).equals("总钟数：3.0\n总金额：180.0"));
        ((CheckBox) day.findViewById(R.id.fm_statistical_count)).setChecked(true);
        ListView rows = day.findViewById(R.id.common_list_view);
        // The count view shows the two fixed rows, which share service and bell, as one line. The
        // detail view then lists both rows.
        await(() -> rows.getAdapter().getCount() == 1);
        ((CheckBox) day.findViewById(R.id.fm_statistical_detail)).setChecked(true);
        await(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        MassageRegisterActivity edit = next(day, MassageRegisterActivity.class);
        // Row 0 is the Qty 2 record, shown as "2.0".
        await(() -> text(edit, R.id.fm_register_clock_num).equals("2.0"));
        type(edit, R.id.fm_register_clock_num, "3");
        edit.findViewById(R.id.fm_register_save).performClick();
        await(edit::isFinishing);
        JsonObject job = store().getAsJsonArray("Cash").get(0).getAsJsonObject();
        assertEquals(3, job.get("Qty").getAsInt());
        // Raising Qty to 3 recomputes the amount at 60 per clock (120 / 2), giving 180.
        assertEquals(180, job.get("Amount").getAsInt());
    }

    @Test
    public void commissionModeIsSavedOnTheServer() throws Exception {
        StatisticalHomeActivity home = massageHome();
        home.findViewById(R.id.fm_setting).performClick();
        // Row 2 of the mode menu shows "手动提成" and is stored as Setting "2".
        pick(2);
        await(() -> text(home, R.id.fm_setting).equals("提成模式设置(手动提成)"));
        assertEquals("2", store().get("Setting").getAsString());
    }

    /** With 所有提成 set, 今日登记 starts in fixed mode: the price comes from the bell, no amount is asked. */
    @Test
    public void bothModesStartTheRegisterInFixedMode() throws Exception {
        StatisticalHomeActivity home = massageHome();
        home.findViewById(R.id.fm_setting).performClick();
        pick(0);
        // The label text ends with a space inside the parentheses, so the match must be exact.
        await(() -> text(home, R.id.fm_setting).equals("提成模式设置(所有提成 )"));
        home.findViewById(R.id.fm_today_register).performClick();
        MassageRegisterActivity register = next(home, MassageRegisterActivity.class);
        await(() -> text(register, R.id.fm_register_select_service).equals("服务项目(全身按摩)"));
        type(register, R.id.fm_register_clock_num, "2");
        register.findViewById(R.id.fm_register_save).performClick();
        await(() -> "登记成功".equals(toast()));
        JsonObject job = store().getAsJsonArray("Cash").get(0).getAsJsonObject();
        assertEquals("1", job.get("Mode").getAsString());
        // Two clocks in fixed mode store Mode "1" and Amount 120, priced from the bell with no
        // amount typed.
        assertEquals(120, job.get("Amount").getAsInt());
    }

    @Test
    public void aServiceItemIsAddedWithItsPrices() throws Exception {
        StatisticalHomeActivity home = massageHome();
        home.findViewById(R.id.fm_service_manager).performClick();
        ServiceManagerActivity items = next(home, ServiceManagerActivity.class);
        // Two items exist before the new one is added.
        await(() -> ((ListView) items.findViewById(R.id.common_list_view)).getAdapter().getCount() == 2);
        items.findViewById(R.id.servce_add).performClick();
        ServiceItemActivity item = next(items, ServiceItemActivity.class);
        item.findViewById(R.id.servce_update).performClick();
        // Saving with an empty name is refused with a toast before anything is written.
        assertEquals("服务名称不能为空", toast());
        type(item, R.id.service_name, "拔罐");
        type(item, R.id.service_round_clock, "35");
        item.findViewById(R.id.servce_update).performClick();
        await(item::isFinishing);
        JsonArray stored = store().getAsJsonArray("Items");
        assertEquals("拔罐", stored.get(2).getAsJsonObject().get("ServiceName").getAsString());
        // The value typed into service_round_clock is stored as LunZhong on the appended third
        // item.
        assertEquals(35, stored.get(2).getAsJsonObject().get("LunZhong").getAsInt());
    }
}
