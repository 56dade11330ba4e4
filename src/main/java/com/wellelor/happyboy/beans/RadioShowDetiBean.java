/*
 * Serializable record of five strings, Title, Url, Date, StartDate and EndDate, each exposed by a
 * getter and setter.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class RadioShowDetiBean implements Serializable {
    /**
     * The date values are kept as raw strings. Nothing here parses or compares them, so StartDate
     * is not required to come before EndDate.
     */
    private String Date;
    private String EndDate;
    private String StartDate;
    private String Title;
    private String Url;

    public String getDate() {
        return Date;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return Url;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
