/*
 * Mutable record of public fields whose toString prints only name, so a null name shows as
 * TtsEngineInfo{name=null}.
 */
package com.wellelor.happyboy.beans;

public class TtsEngineInfo{
    public String label;
    public String name;
    public int icon;
    public int priority;
    public boolean system;

    @Override
    public String toString() {
        return "TtsEngineInfo{" +
                "name=" + name +
                '}';
    }
}
