/*
 * Mutable record of a book file: name, path, size, FileCode, character size, EPUB flag and
 * HexName.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

public class TxtFileMsg {
    public String FileName;
    public String FilePath;
    public  long FileSize;
    public String FileCode;
    public int FileCharSize;
    public  boolean isEpub;
    public  String HexName;
}
