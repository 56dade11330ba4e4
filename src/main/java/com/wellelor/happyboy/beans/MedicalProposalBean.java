/*
 * Serializable record of one proposal. It holds two int ids, the strings UserId, License and
 * Passwd, and the proposal's name, text and date. A toString prints the proposer name, the text
 * and the formatted date.
 */
package com.wellelor.happyboy.beans;

import app.calendar.DateUtils2;

import java.io.Serializable;

public class MedicalProposalBean implements Serializable {
    /**
     * Fixed at 1L, so serialization does not derive the UID from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private int chId;
    private int Id;
    private String License;
    private String Passwd;
    private String Proposal;
    private String ProposalDate;
    private String ProposalName;
    private String UserId;

    /**
     * String concatenation prints a null ProposalName or Proposal as "null"; only ProposalDate
     * goes through DateUtils2.formatJsonDate.
     */
    public String toString() {
        return "建议者:" + ProposalName + ", 建议内容:" + Proposal + ", 建议日期:"
                + DateUtils2.formatJsonDate(ProposalDate);
    }

    public int getChId() {
        return chId;
    }

    public int getId() {
        return Id;
    }

    public String getLicense() {
        return License;
    }

    public String getPasswd() {
        return Passwd;
    }

    public String getProposal() {
        return Proposal;
    }

    public String getProposalDate() {
        return ProposalDate;
    }

    public String getProposalName() {
        return ProposalName;
    }

    public String getUserId() {
        return UserId;
    }

    /**
     * chId and Id are separate ints and both read 0 until their setters run.
     */
    public void setChId(int chId) {
        this.chId = chId;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setLicense(String license) {
        License = license;
    }

    public void setPasswd(String passwd) {
        Passwd = passwd;
    }

    public void setProposal(String proposal) {
        Proposal = proposal;
    }

    public void setProposalDate(String proposalDate) {
        ProposalDate = proposalDate;
    }

    public void setProposalName(String proposalName) {
        ProposalName = proposalName;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

}
