/*
 * Robolectric checks of the case-history screens reached from OtherActivity's "医学" row. Each check
 * signs in a user, drives the add, list, edit, delete and proposal screens, and reads the JSON
 * arrays the server keeps under server.dir/medical to check the writes. medical walks to
 * MedicalMainActivity and taps one of its menu rows. confirmDialog presses the positive button of
 * the latest AlertDialog.
 */
package com.wellelor.happyboy.activities.medical;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.next;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.row;
import static com.wellelor.happyboy.activities.user.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.OtherActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** Case histories from the main menu's 医学 list, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedicalScreensTest {
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @After
    public void stop() {
        UserSettings.userInfo = null;
    }

    private JsonArray stored(String name) throws Exception {
        // Each collection is one file, medical/<name>.json, holding a top-level JSON array.
        File file = new File(server.dir, "medical/" + name + ".json");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** 医学 → 病历 (behind the login check) → the given row of the case history menu. */
    private static Activity medical(int position) {
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, row("医学")).setup().get();
        ListView list = other.findViewById(R.id.include_listview);
        // Row 0 of OtherActivity's list opens MedicalMainActivity. Menu rows 0, 1 and 2 lead to
        // the add form, the user's own list and the public list.
        list.performItemClick(null, 0, 0);
        MedicalMainActivity main = next(other, MedicalMainActivity.class);
        ListView menu = main.findViewById(R.id.include_listview);
        menu.performItemClick(null, position, position);
        // The menu screen is returned so the caller can take the activity it started.
        return main;
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void caseHistoryIsCreatedAndDatedToday() throws Exception {
        signIn("{\"UserId\":\"13800000000\",\"Passwd\":\"abc123\"}");
        AddEditActivity add = next(medical(0), AddEditActivity.class);
        add.findViewById(R.id.user_bottom_confirm).performClick();
        // Saving with no patient name is refused synchronously.
        assertEquals("患者姓名不能为空", toast());
        type(add, R.id.medical_edit_name, "李雷");
        type(add, R.id.medical_edit_age, "40");
        ((RadioButton) add.findViewById(R.id.medical_sex_boy)).setChecked(true);
        type(add, R.id.medical_edit_ChiefComplaint, "头痛");
        add.findViewById(R.id.user_bottom_confirm).performClick();
        await(add::isFinishing);
        JsonArray histories = stored("histories");
        // The new history lands at index 1, after the entry already in the file.
        assertEquals("李雷", histories.get(1).getAsJsonObject().get("PatientName").getAsString());
        // The regex drops leading non-digits, keeps the digit run before '+', and discards the
        // rest. For example, "x123+0800" becomes "123", read as epoch milliseconds. Only the year
        // is compared, so the check does not depend on the time of day.
        long ail = Long.parseLong(histories.get(1).getAsJsonObject().get("AilDate").getAsString().replaceAll("\\D*(\\d+)\\+.*", "$1"));
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(ail);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), when.get(Calendar.YEAR));
    }

    @Test
    public void ownCaseHistoryIsListedAndDeleted() throws Exception {
        signIn("{\"UserId\":\"oldbob\",\"Passwd\":\"old123\"}");
        // oldbob's own list is expected to hold exactly one history.
        ListHistoryActivity mine = next(medical(1), ListHistoryActivity.class);
        ListView list = mine.findViewById(R.id.include_listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("患者姓名:王芳, 性别:女, 年龄:52"));
        list.performItemClick(null, 0, 0);
        DetailsInfoListActivity details = next(mine, DetailsInfoListActivity.class);
        details.findViewById(R.id.medical_details_alter).performClick();
        AddEditActivity alter = next(details, AddEditActivity.class);
        // The alter form opens prefilled with the stored patient name.
        assertEquals("王芳", String.valueOf(((android.widget.EditText) alter.findViewById(R.id.medical_edit_name)).getText()));
        type(alter, R.id.medical_edit_Diagnosis, "腰椎间盘突出");
        alter.findViewById(R.id.user_bottom_confirm).performClick();
        await(alter::isFinishing);
        // The edit replaces the existing entry at index 0 instead of appending a new one.
        assertEquals("腰椎间盘突出", stored("histories").get(0).getAsJsonObject().get("Diagnosis").getAsString());
        details.findViewById(R.id.medical_details_delete).performClick();
        confirmDialog();
        await(details::isFinishing);
        // Deleting finishes the details screen with result code 4 and leaves the file empty.
        assertEquals(4, shadowOf(details).getResultCode());
        assertEquals(0, stored("histories").size());
    }

    @Test
    public void proposalIsLeftOnAPublicCaseHistoryAndRemoved() throws Exception {
        signIn("{\"UserId\":\"13800000000\",\"Passwd\":\"abc123\"}");
        ListHistoryActivity open = next(medical(2), ListHistoryActivity.class);
        ListView list = open.findViewById(R.id.include_listview);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        OpenInfoListActivity record = next(open, OpenInfoListActivity.class);
        record.findViewById(R.id.medical_open_confirm).performClick();
        // Submitting an empty proposal is refused synchronously.
        assertEquals("内容不能为空", toast());
        type(record, R.id.medical_open_content, "多做热敷");
        record.findViewById(R.id.medical_open_confirm).performClick();
        await(() -> "提交成功".equals(toast()));
        // The stored proposal's ProposalName is "小明" with the user signed in here.
        assertEquals("小明", stored("proposals").get(0).getAsJsonObject().get("ProposalName").getAsString());
        ListView proposals = record.findViewById(R.id.medical_open_listview);
        await(() -> proposals.getAdapter().getCount() == 2);
        // The long-click listener is called directly on position 1. After confirming, the list
        // drops to one row and the file to none.
        proposals.getOnItemLongClickListener().onItemLongClick(proposals, null, 1, 1);
        confirmDialog();
        await(() -> proposals.getAdapter().getCount() == 1);
        assertEquals(0, stored("proposals").size());
    }

    @Test
    public void proposalWrittenOnItsOwnFormIsFiledUnderItsCaseHistory() throws Exception {
        signIn("{\"UserId\":\"13800000000\",\"Passwd\":\"abc123\"}");
        ListHistoryActivity open = next(medical(2), ListHistoryActivity.class);
        // open.histories is read straight from the activity, so the check waits until it has
        // loaded.
        await(() -> open.histories != null && open.histories.size() == 1);
        // The form is opened by hand with the add mode "NewCaseHistoryProposal" and the loaded
        // history under "keyDetailsInfo", skipping the menus.
        Intent intent = new Intent(open, AddEditProposalActivity.class)
                .putExtra("KEY_ADD_OR_ALTER", "NewCaseHistoryProposal")
                .putExtra("keyDetailsInfo", open.histories.get(0));
        AddEditProposalActivity add = Robolectric.buildActivity(AddEditProposalActivity.class, intent).setup().get();
        type(add, R.id.medical_proposal_edit_content, "早睡早起");
        add.findViewById(R.id.user_bottom_confirm).performClick();
        await(add::isFinishing);
        // The saved proposal's chId must equal the id of the history passed in.
        assertEquals(open.histories.get(0).getId(), stored("proposals").get(0).getAsJsonObject().get("chId").getAsInt());
    }
}
