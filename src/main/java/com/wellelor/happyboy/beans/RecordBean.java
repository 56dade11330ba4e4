/*
 * Serializable wrapper around a single Record string, exposed through one getter and setter pair.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class RecordBean implements Serializable {
    private String Record;

    public String getRecord() {
        return Record;
    }

    public void setRecord(String record) {
        Record = record;
    }
}
