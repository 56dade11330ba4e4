/*
 * Wraps one words string as a public field, null until assigned.
 */
package com.wellelor.happyboy.beans;

public class VivoOcrWord {
    public String words;
}
