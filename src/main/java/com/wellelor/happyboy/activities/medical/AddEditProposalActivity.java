/*
 * Creates or edits a text proposal attached to a case history and sends it as JSON to a SOAP
 * service. onCreate picks the mode from the intent, defaulting to alter when the extra is missing
 * or empty. In alter mode it shows the proposal bean passed under "keyDetailsInfo". Confirm
 * requires non-empty text, then submitProposal fills the bean through fillProposalFromForm and
 * executes a request named by the action type. Success closes the screen, and onDestroy cancels a
 * pending task.
 */
package com.wellelor.happyboy.activities.medical;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.MedicalBean;
import com.wellelor.happyboy.beans.MedicalProposalBean;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.DateUtils2;
import app.calendar.ToastUtils;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class AddEditProposalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Service method name. It also selects edit mode when it equals "AlterCaseHistoryProposal".
     */
    private String actionType;
    private EditText contentEdit;
    private Button cancelButton;
    private Button confirmButton;
    private MedicalProposalBean proposalBean;
    private SoapRetryTask saveTask;

    /**
     * Credentials, author name and the case history id (from the MedicalBean that the intent
     * carries under "keyDetailsInfo") are set only on a newly created bean. An edited bean keeps
     * its own. Content and date are refreshed on every submit.
     */
    private void fillProposalFromForm() {
        if (this.proposalBean == null) {
            this.proposalBean = new MedicalProposalBean();
            this.proposalBean.setLicense("YOUR_LICENSE_KEY");
            this.proposalBean.setUserId(UserSettings.userInfo.getUserId());
            this.proposalBean.setPasswd(UserSettings.userInfo.getPasswd());
            this.proposalBean.setProposalName(UserSettings.userInfo.getUserName());
            // In create mode the "keyDetailsInfo" extra must hold a MedicalBean. In alter mode
            // onCreate reads the same key as a MedicalProposalBean, so the caller must supply the
            // type that matches the mode.
            this.proposalBean.setChId(((MedicalBean) getIntent().getSerializableExtra("keyDetailsInfo")).getId());
        }
        this.proposalBean.setProposal(this.contentEdit.getText().toString().trim());
        // The date is always today's, formatted as yyyy-MM-dd, so saving an edited proposal
        // restamps it.
        this.proposalBean.setProposalDate(DateUtils2.formatMillis(DateUtils2.clampedNowMillis(), "yyyy-MM-dd"));
    }

    private void bindViews() {
        this.contentEdit = findViewById(R.id.medical_proposal_edit_content);
        this.confirmButton = findViewById(R.id.user_bottom_confirm);
        this.cancelButton = findViewById(R.id.user_bottom_cancel);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    private void submitProposal() {
        this.saveTask = new SoapRetryTask(this, new SoapCallback() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showLongToast(AddEditProposalActivity.this.getApplicationContext(), "提交失败");
            }

            @Override
            public void onSuccess(SoapObject soapObject) {
                ToastUtils.showLongToast(AddEditProposalActivity.this.getApplicationContext(), "提交成功");
                AddEditProposalActivity.this.finish();
            }
        });
        fillProposalFromForm();
        SoapObject request = this.saveTask.newRequest(this.actionType);
        // No separate License property is sent here; any license goes inside the bean's JSON.
        request.addProperty("JsonStr", JsonUtils.toJson(this.proposalBean));
        this.saveTask.execute(new SoapObject[]{request});
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel finishes at once, confirm submits only when the trimmed content is non-empty, and
        // other ids are ignored.
        if (id != R.id.user_bottom_cancel) {
            if (id == R.id.user_bottom_confirm) {
                if (TextUtils.isEmpty(this.contentEdit.getText().toString().trim())) {
                    ToastUtils.showLongToast(this, "内容不能为空");
                    return;
                } else {
                    submitProposal();
                    return;
                }
            }
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.medical_activity_proposal_add_edit);
        this.actionType = getIntent().getStringExtra("KEY_ADD_OR_ALTER");
        // A missing or empty extra falls back to alter mode, which then needs a
        // MedicalProposalBean under "keyDetailsInfo".
        if (TextUtils.isEmpty(this.actionType)) {
            this.actionType = "AlterCaseHistoryProposal";
        }
        // Views are bound before showProposal runs, so contentEdit exists when it is filled.
        bindViews();
        if (this.actionType.equals("AlterCaseHistoryProposal")) {
            this.proposalBean = (MedicalProposalBean) getIntent().getSerializableExtra("keyDetailsInfo");
            showProposal();
            setTitle("修改建议");
            return;
        }
        setTitle("创建建议");
    }

    @Override
    protected void onDestroy() {
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Needs proposalBean set. It is only reached in alter mode, right after the bean is read from
     * the intent.
     */
    private void showProposal() {
        this.contentEdit.setText(this.proposalBean.getProposal());
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }
}
