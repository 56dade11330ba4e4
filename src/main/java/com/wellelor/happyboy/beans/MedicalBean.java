/*
 * Serializable patient record made of string, int and boolean fields with plain getters and
 * setters, plus a toString that renders it as one comma-separated line of Chinese labels. The two
 * visit dates can be set either as a ready string or built from year, month and day parts.
 * toString always emits name, sex, age, both flags, both dates and the creation date. It adds each
 * other text field only when that field is non-empty.
 */
package com.wellelor.happyboy.beans;

import android.text.TextUtils;

import app.calendar.DateUtils2;

import java.io.Serializable;

public class MedicalBean implements Serializable {
    /**
     * An explicit serialVersionUID makes Java serialization use 1L instead of a value computed
     * from the class shape, so adding a field alone does not make older serialized streams
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int Id;
    /**
     * Age is an int, so an unset age is 0 and toString prints "0".
     */
    private int Age;
    private String AilDate;
    private String ChiefComplaint;
    private String CreateTime;
    private String Creater;
    private String Diagnosis;
    private String DoctorComments;
    private String Ethnicity;
    private String Hofpi;
    private String Imaging;
    private String License;
    private String Marriage;
    private String Occupation;
    private String Passwd;
    private String PastHistory;
    private String PatiCond;
    private String PatientName;
    private String Phone;
    private String Referral;
    private String SeeDoctorDate;
    private String Sex;
    private String Treatment;
    private String UserId;
    private boolean Inherit;//有无遗传史
    private boolean IsPublic;//公开与否

    /**
     * Stores the string as given; the three-part overload further down builds the value instead.
     */
    public void setAilDate(String ailDate) {
        AilDate = ailDate;
    }

    public void setSeeDoctorDate(String seeDoctorDate) {
        SeeDoctorDate = seeDoctorDate;
    }

    public String toString() {
        // Fields printed without a check are appended even when null, and StringBuilder renders
        // null as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("患者姓名:");
        sb.append(PatientName);
        sb.append(", 性别:");
        sb.append(Sex);
        sb.append(", 年龄:");
        sb.append(Age);
        // TextUtils.isEmpty is true for null and for "", so either case drops both the label and
        // the value.
        if (!TextUtils.isEmpty(Phone)) {
            sb.append(", 电话:");
            sb.append(Phone);
        }
        if (!TextUtils.isEmpty(Ethnicity)) {
            sb.append(", 民族:");
            sb.append(Ethnicity);
        }
        if (!TextUtils.isEmpty(Marriage)) {
            sb.append(", 婚姻状况:");
            sb.append(Marriage);
        }
        if (!TextUtils.isEmpty(Occupation)) {
            sb.append(", 职业:");
            sb.append(Occupation);
        }
        sb.append(", ");
        // Inherit true gives "有遗传史" and false gives "无遗传史". A false IsPublic adds the "不" prefix,
        // so true and false together yield ", 有遗传史, 不公开".
        sb.append(Inherit ? "有" : "无");
        sb.append("遗传史");
        sb.append(", ");
        sb.append(IsPublic ? "" : "不");
        sb.append("公开");
        // Both dates are printed raw, in whatever form a setter stored them.
        sb.append(", 就诊日期:");
        sb.append(SeeDoctorDate);
        sb.append(", 发病日期:");
        sb.append(AilDate);
        if (!TextUtils.isEmpty(ChiefComplaint)) {
            sb.append(", 主诉:");
            sb.append(ChiefComplaint);
        }
        if (!TextUtils.isEmpty(Hofpi)) {
            sb.append(", 现病史:");
            sb.append(Hofpi);
        }
        if (!TextUtils.isEmpty(PastHistory)) {
            sb.append(", 既往史:");
            sb.append(PastHistory);
        }
        if (!TextUtils.isEmpty(PatiCond)) {
            sb.append(", 详细病情:");
            sb.append(PatiCond);
        }
        if (!TextUtils.isEmpty(Imaging)) {
            sb.append(", 影像学检查:");
            sb.append(Imaging);
        }
        if (!TextUtils.isEmpty(Diagnosis)) {
            sb.append(", 初步诊断:");
            sb.append(Diagnosis);
        }
        if (!TextUtils.isEmpty(Treatment)) {
            sb.append(", 治疗方案:");
            sb.append(Treatment);
        }
        if (!TextUtils.isEmpty(Referral)) {
            sb.append(", 复诊批注:");
            sb.append(Referral);
        }
        if (!TextUtils.isEmpty(DoctorComments)) {
            sb.append(", 医生批注:");
            sb.append(DoctorComments);
        }
        if (!TextUtils.isEmpty(Creater)) {
            sb.append(", 创建者:");
            sb.append(Creater);
        }
        sb.append(", 创建日期:");
        // Only CreateTime passes through DateUtils2.formatJsonDate; its result is appended as
        // returned.
        sb.append(DateUtils2.formatJsonDate(CreateTime));
        return sb.toString();
    }

    /**
     * Joins the parts with hyphens and adds no padding or checks. ("1", "2", "3") gives "1-2-3",
     * and a null part becomes "null".
     */
    public void setAilDate(String year, String month, String day) {
        AilDate = year + "-" + month + "-" + day;
    }

    /**
     * Same joining rule as the AilDate overload above.
     */
    public void setSeeDoctorDate(String year, String month, String day) {
        SeeDoctorDate = year + "-" + month + "-" + day;
    }

    /**
     * Static accessor for the serialization constant; it returns 1L whatever the instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getAge() {
        return Age;
    }

    public String getAilDate() {
        return AilDate;
    }

    public String getChiefComplaint() {
        return ChiefComplaint;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCreater() {
        return Creater;
    }

    public String getDiagnosis() {
        return Diagnosis;
    }

    public String getDoctorComments() {
        return DoctorComments;
    }

    public String getEthnicity() {
        return Ethnicity;
    }

    public String getHofpi() {
        return Hofpi;
    }

    public int getId() {
        return Id;
    }

    public String getImaging() {
        return Imaging;
    }

    public String getLicense() {
        return License;
    }

    public String getMarriage() {
        return Marriage;
    }

    public String getOccupation() {
        return Occupation;
    }

    public String getPasswd() {
        return Passwd;
    }

    public String getPastHistory() {
        return PastHistory;
    }

    public String getPatiCond() {
        return PatiCond;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getReferral() {
        return Referral;
    }

    public String getSeeDoctorDate() {
        return SeeDoctorDate;
    }

    public String getSex() {
        return Sex;
    }

    public String getTreatment() {
        return Treatment;
    }

    public String getUserId() {
        return UserId;
    }


    /**
     * Inherit defaults to false, so toString prints "无" until it is set.
     */
    public boolean isInherit() {
        return Inherit;
    }

    /**
     * The getter keeps the field's Is prefix, giving the name isIsPublic.
     */
    public boolean isIsPublic() {
        return IsPublic;
    }

    /**
     * Accepts any int, including negatives; no range is enforced here.
     */
    public void setAge(int age) {
        Age = age;
    }

    public void setChiefComplaint(String chiefComplaint) {
        ChiefComplaint = chiefComplaint;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setCreater(String creater) {
        Creater = creater;
    }

    public void setDiagnosis(String diagnosis) {
        Diagnosis = diagnosis;
    }

    public void setDoctorComments(String doctorComments) {
        DoctorComments = doctorComments;
    }

    public void setEthnicity(String ethnicity) {
        Ethnicity = ethnicity;
    }

    public void setHofpi(String hofpi) {
        Hofpi = hofpi;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setImaging(String imaging) {
        Imaging = imaging;
    }

    /**
     * Changes only the "有" or "无" choice in toString.
     */
    public void setInherit(boolean inherit) {
        Inherit = inherit;
    }

    /**
     * Changes only whether toString adds the "不" prefix.
     */
    public void setIsPublic(boolean isPublic) {
        IsPublic = isPublic;
    }

    public void setLicense(String license) {
        License = license;
    }

    public void setMarriage(String marriage) {
        Marriage = marriage;
    }

    public void setOccupation(String occupation) {
        Occupation = occupation;
    }

    public void setPasswd(String passwd) {
        Passwd = passwd;
    }

    public void setPastHistory(String pastHistory) {
        PastHistory = pastHistory;
    }

    public void setPatiCond(String patiCond) {
        PatiCond = patiCond;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setReferral(String referral) {
        Referral = referral;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setTreatment(String treatment) {
        Treatment = treatment;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

}
