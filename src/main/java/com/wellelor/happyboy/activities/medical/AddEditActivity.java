/*
 * Lets the user create a new case history or edit an existing one, then submits it to a SOAP
 * service. onCreate binds the views, which preset both date triples to today. In edit mode it then
 * overwrites the form from the MedicalBean passed in the intent, through fillFormFromBean. Date
 * buttons open pickers through onClick, and the confirm button validates name and age.
 * submitCaseHistory then copies the form back into the same bean with fillBeanFromForm, serializes
 * it to JSON and sends it under the method name held in actionType. The save task is kept in a
 * field so onDestroy can cancel it.
 */
package com.wellelor.happyboy.activities.medical;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.MedicalBean;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.DateUtils2;
import app.calendar.PickerLists;
import app.calendar.ToastUtils;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class AddEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SOAP method name read from the intent extra "KEY_ADD_OR_ALTER". onCreate compares it with
     * "AlterCaseHistory" to pick edit mode, and submitCaseHistory passes it unchanged to
     * newRequest.
     */
    private String actionType;
    /**
     * In edit mode this is the bean from the intent. In create mode it stays null until the first
     * submit, when fillBeanFromForm creates it. Later submits reuse and overwrite the same
     * instance.
     */
    private MedicalBean bean;
    private Button ailDateDayButton;
    private Button ailDateMonthButton;
    private Button ailDateYearButton;
    private EditText ageEdit;
    private EditText chiefComplaintEdit;
    private Button confirmButton;
    private Button cancelButton;
    private EditText diagnosisEdit;
    private EditText doctorCommentsEdit;
    private EditText ethnicityEdit;
    private EditText hofpiEdit;
    private EditText imagingEdit;
    private CheckBox inheritCheckBox;
    private EditText treatmentEdit;
    private EditText nameEdit;
    private EditText occupationEdit;
    private EditText pastHistoryEdit;
    private EditText patiCondEdit;
    private EditText phoneEdit;
    private RadioGroup marriageGroup;
    private CheckBox publicCheckBox;
    private EditText referralEdit;
    private Button seeDoctorDayButton;

    private Button seeDoctorMonthButton;
    private Button seeDoctorYearButton;
    private RadioGroup sexGroup;
    /**
     * Holds only the most recently started save. Each confirm replaces it, so onDestroy cancels
     * the last one only.
     */
    private SoapRetryTask saveTask;

    /**
     * Looks up every input and attaches this activity as the click listener for the six date
     * buttons and the confirm and cancel buttons, whose ids onClick dispatches on.
     */
    private void bindViews() {
        this.nameEdit = findViewById(R.id.medical_edit_name);
        this.ageEdit = findViewById(R.id.medical_edit_age);
        this.phoneEdit = findViewById(R.id.medical_edit_phone);
        this.ethnicityEdit = findViewById(R.id.medical_edit_ethnicity);
        this.occupationEdit = findViewById(R.id.medical_edit_occupation);
        this.chiefComplaintEdit = findViewById(R.id.medical_edit_ChiefComplaint);
        this.hofpiEdit = findViewById(R.id.medical_edit_Hofpi);
        this.pastHistoryEdit = findViewById(R.id.medical_edit_PastHistory);
        this.patiCondEdit = findViewById(R.id.medical_edit_PatiCond);
        this.imagingEdit = findViewById(R.id.medical_edit_Imaging);
        this.diagnosisEdit = findViewById(R.id.medical_edit_Diagnosis);
        this.treatmentEdit = findViewById(R.id.medical_edit_Treatment);
        this.referralEdit = findViewById(R.id.medical_edit_Referral);
        this.doctorCommentsEdit = findViewById(R.id.medical_edit_doctor_comments);
        this.ailDateYearButton = findViewById(R.id.meddical_AilDate_y);
        this.ailDateMonthButton = findViewById(R.id.meddical_AilDate_m);
        this.ailDateDayButton = findViewById(R.id.meddical_AilDate_d);
        this.seeDoctorYearButton = findViewById(R.id.meddical_see_doctor_y);
        this.seeDoctorMonthButton = findViewById(R.id.meddical_see_doctor_m);
        this.seeDoctorDayButton = findViewById(R.id.meddical_see_doctor_d);
        this.confirmButton = findViewById(R.id.user_bottom_confirm);
        this.cancelButton = findViewById(R.id.user_bottom_cancel);
        this.sexGroup = findViewById(R.id.medical_edit_sex);
        this.marriageGroup = findViewById(R.id.medical_edit_marriage);
        this.inheritCheckBox = findViewById(R.id.medical_edit_inherit);
        this.publicCheckBox = findViewById(R.id.medical_edit_open);
        // Both date triples start at the current date, each part formatted separately from
        // clampedNowMillis. In edit mode fillFormFromBean runs afterwards and replaces them only
        // when the bean has that date.
        this.ailDateYearButton.setText(DateUtils2.formatMillis(
                DateUtils2.clampedNowMillis(), "yyyy"));
        this.ailDateMonthButton.setText(DateUtils2.formatMillis(
                DateUtils2.clampedNowMillis(), "MM"));
        this.ailDateDayButton.setText(DateUtils2.formatMillis(
                DateUtils2.clampedNowMillis(), "dd"));
        this.seeDoctorYearButton.setText(DateUtils2.formatMillis(
                DateUtils2.clampedNowMillis(), "yyyy"));
        this.seeDoctorMonthButton.setText(DateUtils2.formatMillis(
                DateUtils2.clampedNowMillis(), "MM"));
        this.seeDoctorDayButton.setText(DateUtils2.formatMillis(
                DateUtils2.clampedNowMillis(), "dd"));
        this.ailDateYearButton.setOnClickListener(this);
        this.ailDateMonthButton.setOnClickListener(this);
        this.ailDateDayButton.setOnClickListener(this);
        this.seeDoctorYearButton.setOnClickListener(this);
        this.seeDoctorMonthButton.setOnClickListener(this);
        this.seeDoctorDayButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Copies every form field into the bean, creating the bean on first use, and trims text before
     * storing it. The credentials and creator name are taken from UserSettings.userInfo on each
     * call, so they overwrite whatever an edited bean carried with the signed-in user's values at
     * submit time.
     */
    private void fillBeanFromForm() {
        if (this.bean == null) {
            this.bean = new MedicalBean();
        }
        // Integer.parseInt needs the trimmed age text to be a decimal integer. Before this runs,
        // onClick only checks that it is non-empty and not exactly "0".
        this.bean.setAge(Integer.parseInt(this.ageEdit.getText().toString().trim()));
        this.bean.setLicense("YOUR_LICENSE_KEY");
        this.bean.setChiefComplaint(this.chiefComplaintEdit.getText().toString().trim());
        this.bean.setDiagnosis(this.diagnosisEdit.getText().toString().trim());
        this.bean.setDoctorComments(this.doctorCommentsEdit.getText().toString().trim());
        this.bean.setEthnicity(this.ethnicityEdit.getText().toString().trim());
        this.bean.setHofpi(this.hofpiEdit.getText().toString().trim());
        this.bean.setImaging(this.imagingEdit.getText().toString().trim());
        this.bean.setOccupation(this.occupationEdit.getText().toString().trim());
        this.bean.setPastHistory(this.pastHistoryEdit.getText().toString().trim());
        this.bean.setPatiCond(this.patiCondEdit.getText().toString().trim());
        this.bean.setPatientName(this.nameEdit.getText().toString().trim());
        this.bean.setPhone(this.phoneEdit.getText().toString().trim());
        this.bean.setReferral(this.referralEdit.getText().toString().trim());
        this.bean.setTreatment(this.treatmentEdit.getText().toString().trim());
        // Dates go in as the three button texts (year, month, day), exactly as the pickers or
        // bindViews left them.
        this.bean.setAilDate(this.ailDateYearButton.getText().toString().trim(), this.ailDateMonthButton.getText().toString().trim(), this.ailDateDayButton.getText().toString().trim());
        this.bean.setSeeDoctorDate(this.seeDoctorYearButton.getText().toString().trim(), this.seeDoctorMonthButton.getText().toString().trim(), this.seeDoctorDayButton.getText().toString().trim());
        // When neither radio button is checked, the sex is left as it was: unchanged for an edited
        // bean, the bean's default for a new one. The marriage group below follows the same rule.
        if (this.sexGroup.getCheckedRadioButtonId() == R.id.medical_sex_boy) {
            this.bean.setSex("男");
        } else if (this.sexGroup.getCheckedRadioButtonId() == R.id.medical_sex_woman) {
            this.bean.setSex("女");
        }
        if (this.marriageGroup.getCheckedRadioButtonId() == R.id.medical_marriage_yes) {
            this.bean.setMarriage("已婚");
        } else if (this.marriageGroup.getCheckedRadioButtonId() == R.id.medical_marriage_no) {
            this.bean.setMarriage("未婚");
        }
        // Check boxes are always written, so an edited bean takes their current state.
        this.bean.setInherit(this.inheritCheckBox.isChecked());
        this.bean.setIsPublic(this.publicCheckBox.isChecked());
        this.bean.setUserId(UserSettings.userInfo.getUserId());
        this.bean.setPasswd(UserSettings.userInfo.getPasswd());
        this.bean.setCreater(UserSettings.userInfo.getUserName());
    }

    /**
     * Steps run in this order: build the task, copy the form into the bean, then serialize. The
     * JSON therefore reflects the form at the moment of confirming. Success shows a toast and
     * closes the screen. Failure shows a toast and leaves the form open.
     */
    private void submitCaseHistory() {
        // The callback closes the screen only on success. On failure the form stays open with its
        // input, and confirming again builds a new task.
        this.saveTask = new SoapRetryTask(this, new SoapCallback() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showLongToast(AddEditActivity.this.getApplicationContext(), "提交失败");
            }

            @Override
            public void onSuccess(SoapObject soapObject) {
                ToastUtils.showLongToast(AddEditActivity.this.getApplicationContext(), "提交成功");
                AddEditActivity.this.finish();
            }
        });
        fillBeanFromForm();
        // The request name is the action type, so the mode chosen in onCreate decides which
        // service method receives the JSON.
        SoapObject fetch = this.saveTask.newRequest(this.actionType);
        fetch.addProperty("License", "YOUR_LICENSE_KEY");
        // JsonStr carries the whole bean, including the credentials that fillBeanFromForm copied
        // in.
        fetch.addProperty("JsonStr", JsonUtils.toJson(this.bean));
        this.saveTask.execute(new SoapObject[]{fetch});
    }

    /**
     * Writes the bean back into the form for edit mode, and does nothing without a bean. Empty
     * text fields are skipped so those views keep their layout defaults. Age is always written, so
     * an age of 0 appears as "0".
     */
    private void fillFormFromBean() {
        if (this.bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(this.bean.getPatientName())) {
            this.nameEdit.setText(this.bean.getPatientName());
        }
        this.ageEdit.setText(this.bean.getAge() + "");
        if (!TextUtils.isEmpty(this.bean.getPhone())) {
            this.phoneEdit.setText(this.bean.getPhone());
        }
        if (!TextUtils.isEmpty(this.bean.getEthnicity())) {
            this.ethnicityEdit.setText(this.bean.getEthnicity());
        }
        if (!TextUtils.isEmpty(this.bean.getOccupation())) {
            this.occupationEdit.setText(this.bean.getOccupation());
        }
        if (!TextUtils.isEmpty(this.bean.getChiefComplaint())) {
            this.chiefComplaintEdit.setText(this.bean.getChiefComplaint());
        }
        if (!TextUtils.isEmpty(this.bean.getHofpi())) {
            this.hofpiEdit.setText(this.bean.getHofpi());
        }
        if (!TextUtils.isEmpty(this.bean.getPastHistory())) {
            this.pastHistoryEdit.setText(this.bean.getPastHistory());
        }
        if (!TextUtils.isEmpty(this.bean.getPatiCond())) {
            this.patiCondEdit.setText(this.bean.getPatiCond());
        }
        if (!TextUtils.isEmpty(this.bean.getImaging())) {
            this.imagingEdit.setText(this.bean.getImaging());
        }
        if (!TextUtils.isEmpty(this.bean.getDiagnosis())) {
            this.diagnosisEdit.setText(this.bean.getDiagnosis());
        }
        if (!TextUtils.isEmpty(this.bean.getTreatment())) {
            this.treatmentEdit.setText(this.bean.getTreatment());
        }
        if (!TextUtils.isEmpty(this.bean.getReferral())) {
            this.referralEdit.setText(this.bean.getReferral());
        }
        if (!TextUtils.isEmpty(this.bean.getDoctorComments())) {
            this.doctorCommentsEdit.setText(this.bean.getDoctorComments());
        }
        // A stored date is read in yyyy-MM-dd form and split into its year, month and day parts
        // for the three buttons. An empty date keeps the current-date values set in bindViews.
        if (!TextUtils.isEmpty(this.bean.getAilDate())) {
            this.ailDateYearButton.setText(DateUtils2.reformatDate(this.bean.getAilDate(), "yyyy-MM-dd", "yyyy"));
            this.ailDateMonthButton.setText(DateUtils2.reformatDate(this.bean.getAilDate(), "yyyy-MM-dd", "MM"));
            this.ailDateDayButton.setText(DateUtils2.reformatDate(this.bean.getAilDate(), "yyyy-MM-dd", "dd"));
        }
        if (!TextUtils.isEmpty(this.bean.getSeeDoctorDate())) {
            this.seeDoctorYearButton.setText(DateUtils2.reformatDate(this.bean.getSeeDoctorDate(), "yyyy-MM-dd", "yyyy"));
            this.seeDoctorMonthButton.setText(DateUtils2.reformatDate(this.bean.getSeeDoctorDate(), "yyyy-MM-dd", "MM"));
            this.seeDoctorDayButton.setText(DateUtils2.reformatDate(this.bean.getSeeDoctorDate(), "yyyy-MM-dd", "dd"));
        }
        // Any non-empty sex other than the first literal checks the second radio button. The
        // marriage block below does the same with its own two literals.
        if (!TextUtils.isEmpty(this.bean.getSex())) {
            if (this.bean.getSex().equals("男")) {
                ((RadioButton) findViewById(R.id.medical_sex_boy)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.medical_sex_woman)).setChecked(true);
            }
        }
        if (!TextUtils.isEmpty(this.bean.getMarriage())) {
            if (this.bean.getMarriage().equals("已婚")) {
                ((RadioButton) findViewById(R.id.medical_marriage_yes)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.medical_marriage_no)).setChecked(true);
            }
        }
        // Check boxes are set unconditionally from the bean's booleans.
        this.inheritCheckBox.setChecked(this.bean.isInherit());
        this.publicCheckBox.setChecked(this.bean.isIsPublic());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.meddical_AilDate_d:
                // The day picker receives the current year and month text of the same triple,
                // along with the day button it writes to. The month picker gets the year text and
                // the month button.
                PickerLists.showDayPickerForButton(this, 65281, this.ailDateYearButton.getText().toString(), this.ailDateMonthButton.getText().toString(), this.ailDateDayButton);
                return;
            case R.id.meddical_AilDate_m:
                PickerLists.showMonthPickerForButton(this, 65281, this.ailDateYearButton.getText().toString(), this.ailDateMonthButton);
                return;
            case R.id.meddical_AilDate_y:
                PickerLists.showYearPickerForButton(this, this.ailDateYearButton);
                return;
            default:
                switch (id) {
                    case R.id.meddical_see_doctor_d:
                        PickerLists.showDayPickerForButton(this, 65281, this.seeDoctorYearButton.getText().toString(), this.seeDoctorMonthButton.getText().toString(), this.seeDoctorDayButton);
                        return;
                    case R.id.meddical_see_doctor_m:
                        PickerLists.showMonthPickerForButton(this, 65281, this.seeDoctorYearButton.getText().toString(), this.seeDoctorMonthButton);
                        return;
                    case R.id.meddical_see_doctor_y:
                        PickerLists.showYearPickerForButton(this, this.seeDoctorYearButton);
                        return;
                    default:
                        switch (id) {
                            case R.id.user_bottom_cancel:
                                finish();
                                return;
                            case R.id.user_bottom_confirm:
                                // Validation stops at the first failing rule and shows a toast.
                                // The patient name must be non-empty after trimming, then the age
                                // must be non-empty and not the literal "0". Only when both pass
                                // is anything sent.
                                if (TextUtils.isEmpty(this.nameEdit.getText().toString().trim())) {
                                    ToastUtils.showLongToast(this, "患者姓名不能为空");
                                    return;
                                } else if (TextUtils.isEmpty(this.ageEdit.getText().toString().trim()) || TextUtils.equals(this.ageEdit.getText().toString().trim(), "0")) {
                                    ToastUtils.showLongToast(this, "年龄不能为空并大于0");
                                    return;
                                } else {
                                    submitCaseHistory();
                                    return;
                                }
                            default:
                                return;
                        }
                }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.medical_activity_add_edit);
        bindViews();
        this.actionType = getIntent().getStringExtra("KEY_ADD_OR_ALTER");
        // Any action type other than "AlterCaseHistory" is treated as create: no bean is loaded
        // and the form keeps its defaults. The intent must carry the extra, since equals is called
        // on it directly.
        if (this.actionType.equals("AlterCaseHistory")) {
            setTitle("修改病历");
            this.bean = (MedicalBean) getIntent().getSerializableExtra("keyDetailsInfo");
            fillFormFromBean();
            return;
        }
        setTitle("创建病历");
    }

    @Override
    protected void onDestroy() {
        // Cancels the last save task, if one was started, passing true to allow interrupting it.
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }
}
