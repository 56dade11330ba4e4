/*
 * Converts JSON array strings into lists of medical case beans and advice beans. Both methods cast
 * the parsed list to ArrayList, walk it in order and, for each element, copy only keys whose
 * values are non-empty strings, converting numeric keys with Integer.parseInt, flags with
 * Boolean.parseBoolean and, for case records, the two dates through DateUtils2.formatJsonDate.
 * Each returned list has exactly one entry per parsed element, in the same order.
 */
package com.wellelor.happyboy.parser;

import android.text.TextUtils;

import com.wellelor.happyboy.beans.MedicalBean;
import com.wellelor.happyboy.beans.MedicalProposalBean;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.DateUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医疗信息解析类
 * 
 * @ClassName: MedicalParser
 */
public class MedicalParser {
	/**
	 * 解析病例数据
	 */
	public List<MedicalBean> getMedical(String data) {
		// The cast needs jsonToListMap to return an ArrayList at runtime; any other List type
		// raises ClassCastException here.
		ArrayList<Map<String, String>> items = (ArrayList<Map<String, String>>) JsonUtils
				.jsonToListMap(data);
		ArrayList<MedicalBean> medicals = new ArrayList<MedicalBean>();
		for (Map<String, String> item : items) {

			// medical is reset to null on each pass, so a null element produces a null entry in
			// the output rather than being skipped.
			MedicalBean medical = null;
			if (null != item) {
				medical = new MedicalBean();
				if (!TextUtils.isEmpty(item.get("Id"))) {
					// Id and Age throw NumberFormatException on text such as "12a"; nothing here
					// catches it, so one bad element aborts the whole parse.
					medical.setId(Integer.parseInt(item.get("Id")));
				}
				if (!TextUtils.isEmpty(item.get("License"))) {
					medical.setLicense(item.get("License"));
				}
				if (!TextUtils.isEmpty(item.get("PatientName"))) {
					medical.setPatientName(item.get("PatientName"));
				}
				if (!TextUtils.isEmpty(item.get("Sex"))) {
					medical.setSex(item.get("Sex"));
				}
				if (!TextUtils.isEmpty(item.get("Age"))) {
					medical.setAge(Integer.parseInt(item.get("Age")));
				}
				if (!TextUtils.isEmpty(item.get("Phone"))) {
					medical.setPhone(item.get("Phone"));
				}
				if (!TextUtils.isEmpty(item.get("Ethnicity"))) {
					medical.setEthnicity(item.get("Ethnicity"));
				}
				if (!TextUtils.isEmpty(item.get("Marriage"))) {
					medical.setMarriage(item.get("Marriage"));
				}
				if (!TextUtils.isEmpty(item.get("Occupation"))) {
					medical.setOccupation(item.get("Occupation"));
				}
				if (!TextUtils.isEmpty(item.get("Inherit"))) {
					// parseBoolean yields true only for "true" in any letter case; "1" or "yes"
					// set false.
					medical.setInherit(Boolean.parseBoolean(item.get("Inherit")));
				}
				if (!TextUtils.isEmpty(item.get("AilDate"))) {
					// AilDate and SeeDoctorDate pass through formatJsonDate before being stored,
					// unlike CreateTime, which is kept as the raw string.
					medical.setAilDate(DateUtils2
							.formatJsonDate(item.get("AilDate")));
				}
				if (!TextUtils.isEmpty(item.get("SeeDoctorDate"))) {
					medical.setSeeDoctorDate(DateUtils2
							.formatJsonDate(item.get("SeeDoctorDate")));
				}
				if (!TextUtils.isEmpty(item.get("ChiefComplaint"))) {
					medical.setChiefComplaint(item.get("ChiefComplaint"));
				}
				if (!TextUtils.isEmpty(item.get("Hofpi"))) {
					medical.setHofpi(item.get("Hofpi"));
				}
				if (!TextUtils.isEmpty(item.get("PastHistory"))) {
					medical.setPastHistory(item.get("PastHistory"));
				}
				if (!TextUtils.isEmpty(item.get("PatiCond"))) {
					medical.setPatiCond(item.get("PatiCond"));
				}
				if (!TextUtils.isEmpty(item.get("Imaging"))) {
					medical.setImaging(item.get("Imaging"));
				}
				if (!TextUtils.isEmpty(item.get("Diagnosis"))) {
					medical.setDiagnosis(item.get("Diagnosis"));
				}
				if (!TextUtils.isEmpty(item.get("Treatment"))) {
					medical.setTreatment(item.get("Treatment"));
				}
				if (!TextUtils.isEmpty(item.get("Referral"))) {
					medical.setReferral(item.get("Referral"));
				}
				if (!TextUtils.isEmpty(item.get("DoctorComments"))) {
					medical.setDoctorComments(item.get("DoctorComments"));
				}
				if (!TextUtils.isEmpty(item.get("IsPublic"))) {
					medical.setIsPublic(Boolean.parseBoolean(item
							.get("IsPublic")));
				}
				if (!TextUtils.isEmpty(item.get("Creater"))) {
					medical.setCreater(item.get("Creater"));
				}
				if (!TextUtils.isEmpty(item.get("CreateTime"))) {
					medical.setCreateTime(item.get("CreateTime"));
				}
			}
			// Added outside the null check, so callers must expect null entries.
			medicals.add(medical);
		}
		return medicals;
	}

	/**
	 * 解析病例建议信息
	 */
	public List<MedicalProposalBean> getMedicalProposal(String data) {
		// Same ArrayList cast and per-element pattern as getMedical, including null entries for
		// null elements.
		ArrayList<Map<String, String>> items = (ArrayList<Map<String, String>>) JsonUtils
				.jsonToListMap(data);
		ArrayList<MedicalProposalBean> medicals = new ArrayList<MedicalProposalBean>();
		for (Map<String, String> item : items) {
			MedicalProposalBean medical = null;
			if (null != item) {
				medical = new MedicalProposalBean();
				if (!TextUtils.isEmpty(item.get("License"))) {
					medical.setLicense(item.get("License"));
				}
				if (!TextUtils.isEmpty(item.get("UserId"))) {
					medical.setUserId(item.get("UserId"));
				}
				if (!TextUtils.isEmpty(item.get("Passwd"))) {
					medical.setPasswd(item.get("Passwd"));
				}
				if (!TextUtils.isEmpty(item.get("Id"))) {
					// Id and chId are parsed as int; the key chId starts lower-case, unlike the
					// other keys, and must match the JSON exactly since map lookup is
					// case-sensitive.
					medical.setId(Integer.parseInt(item.get("Id")));
				}
				if (!TextUtils.isEmpty(item.get("chId"))) {
					medical.setChId(Integer.parseInt(item.get("chId")));
				}
				if (!TextUtils.isEmpty(item.get("Proposal"))) {
					medical.setProposal(item.get("Proposal"));
				}
				if (!TextUtils.isEmpty(item.get("ProposalName"))) {
					medical.setProposalName(item.get("ProposalName"));
				}
				if (!TextUtils.isEmpty(item.get("ProposalDate"))) {
					// ProposalDate is stored as received, without the date formatting used for
					// case records.
					medical.setProposalDate(item.get("ProposalDate"));
				}
			}
			medicals.add(medical);
		}
		return medicals;
	}
}
