/*
 * Pairs the dirJson string with an int position through getters and setters. position starts at 0,
 * and nothing here checks its range.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class RadioPlayListBean implements Serializable {
    private String dirJson;

    private int position;

    public String getDirJson() {
        return dirJson;
    }

    public int getPosition() {
        return position;
    }

    public void setDirJson(String dirJson) {
        this.dirJson = dirJson;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
